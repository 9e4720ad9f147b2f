package com.zf.photoprint;

import android.os.Looper;

import com.lzy.okgo.OkGo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.net.URL;
import java.util.concurrent.Callable;

import http.net.http.netType;
import okhttp3.Dispatcher;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: a fresh replacement server on the port the app's setting
 * names, and waits that let the HTTP answers reach the main looper (Robolectric's PAUSED mode).
 */
public abstract class AppTestSupport {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new URL(netType.http_url).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until no HTTP call is in flight and nothing is left to run. */
    public static void settle() {
        waitFor(() -> {
            Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
            return d.runningCallsCount() == 0 && d.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    ShadowLooper.idleMainLooper();
                    if (condition.call())
                        return;
                }
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("timed out waiting");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
