// Stand-in for OkGo 3's HttpsUtils (com.lzy.okgo.https.HttpsUtils): the no-argument form hands
// back the system's own socket factory, so certificates are checked as usual.
package com.lzy.okgo.https;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpsUtils {
    public static SSLSocketFactory getSslSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
