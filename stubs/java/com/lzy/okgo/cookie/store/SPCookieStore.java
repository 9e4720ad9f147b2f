// Stand-in for OkGo 3's SPCookieStore (com.lzy.okgo.cookie.store.SPCookieStore): cookies kept in
// SharedPreferences, one entry per host holding its cookies in Set-Cookie form.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {
    private static final String PREFS = "okgo_cookie";

    private final SharedPreferences prefs;
    /** host -> (name@domain/path -> cookie) */
    private final Map<String, Map<String, Cookie>> cookies = new HashMap<>();

    public SPCookieStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (!(entry.getValue() instanceof Set)) {
                continue;
            }
            HttpUrl hostUrl = new HttpUrl.Builder().scheme("http").host(entry.getKey()).build();
            Map<String, Cookie> hostCookies = new LinkedHashMap<>();
            for (Object line : (Set<?>) entry.getValue()) {
                Cookie cookie = Cookie.parse(hostUrl, String.valueOf(line));
                if (cookie != null) {
                    hostCookies.put(key(cookie), cookie);
                }
            }
            cookies.put(entry.getKey(), hostCookies);
        }
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> newCookies) {
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies == null) {
            hostCookies = new LinkedHashMap<>();
            cookies.put(url.host(), hostCookies);
        }
        for (Cookie cookie : newCookies) {
            hostCookies.put(key(cookie), cookie);
        }
        // a cookie sent again already expired is the server's way of deleting it
        long now = System.currentTimeMillis();
        Set<String> lines = new HashSet<>();
        for (Iterator<Cookie> it = hostCookies.values().iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() <= now) {
                it.remove();
            } else {
                lines.add(cookie.toString());
            }
        }
        // Unlike the library, which writes each cookie as its own serialized entry, this stub
        // keeps one string set of Set-Cookie lines per host, and the constructor reads back only
        // values that are Sets.
        prefs.edit().putStringSet(url.host(), lines).apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        Map<String, Cookie> hostCookies = cookies.get(url.host());
        if (hostCookies != null) {
            long now = System.currentTimeMillis();
            for (Cookie cookie : hostCookies.values()) {
                if (cookie.expiresAt() > now && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    private static String key(Cookie cookie) {
        return cookie.name() + "@" + cookie.domain() + cookie.path();
    }
}
