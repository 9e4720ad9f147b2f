package com.zf.photoprint;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.belsara.element.Users;
import com.lzy.okgo.OkGo;
import com.zf.utils.UserUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import http.net.http.netType;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's Robolectric tests: a fresh replacement server on the port the app's setting
 * names, waits that let the HTTP answers reach the main looper (Robolectric's PAUSED mode), and the
 * steps every area's tests take: server calls, a login, test pictures, the tabs, the next screen, texts.
 */
public abstract class AppTestSupport {
    private static final OkHttpClient HTTP = new OkHttpClient();
    protected StubServer server;
    protected final Application app = RuntimeEnvironment.getApplication();
    protected long uid;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(new URL(netType.http_url).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The replacement server's catalogue, to change for one test. */
    protected static JSONObject catalog() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/catalog.json")), StandardCharsets.UTF_8));
    }

    /** Starts the (stopped) server again on that catalogue. */
    protected void startServer(JSONObject catalog) throws Exception {
        Path file = Files.write(Files.createTempFile("catalog", ".json"), catalog.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.catalog", file.toString());
        try {
            startServer();
        } finally {
            System.clearProperty("stubserver.catalog");
        }
    }

    /** One form POST to the server, as the app makes it; a "file" key sends a JPEG of that colour. */
    protected static JSONObject api(String... kv) throws Exception {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i].equals("file"))
                body.addFormDataPart("file", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"),
                        image(Integer.parseInt(kv[i + 1]), 40, 30, Bitmap.CompressFormat.JPEG)));
            else
                body.addFormDataPart(kv[i], kv[i + 1]);
        try (okhttp3.Response r = HTTP.newCall(new Request.Builder().url(netType.http_url).post(body.build()).build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** A guest account on the server, logged in on the app. */
    protected void login() throws Exception {
        Users u = new Users();
        u.id = uid = api("type", "post_speciallogin", "uid", "guest" + System.nanoTime(), "usertype", "0").getLong("userid");
        UserUtils.SetLoginData(app, u);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A picture of one colour made for the test. */
    protected static byte[] image(int color, int width, int height, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** A PNG of one colour in the app's cache. */
    protected Uri photo(String name, int color) throws Exception {
        File file = new File(app.getCacheDir(), name + ".png");
        Files.write(file.toPath(), image(color, 60, 40, Bitmap.CompressFormat.PNG));
        return Uri.fromFile(file);
    }

    /** MainActivity, the agreement accepted, its calls finished. */
    protected static MainActivity openMain() {
        UserUtils.SetPriDocument(RuntimeEnvironment.getApplication(), 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps a bottom tab (0 home, 1 mall, 2 comments, 3 cart, 4 me) and returns the view of the fragment it shows. */
    protected static View tab(MainActivity main, int position, Class<? extends Fragment> kind) {
        ((BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        settle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (kind.isInstance(f))
                return f.getView();
        throw new AssertionError("no tab " + kind);
    }

    /** The screen `from` started last, which must be a `kind`. */
    protected static Intent started(Activity from, Class<?> kind) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(kind.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    /** Opens the screen `from` started last, which must be a `kind`. */
    protected <T extends Activity> T next(Activity from, Class<T> kind) {
        return open(started(from, kind));
    }

    /** Opens the screen an Intent names, as the system does, and lets its calls finish. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                    .setup().get();
            settle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The TextView showing exactly that text (fails when there is none). */
    protected static TextView find(View view, String text) {
        TextView found = search(view, text);
        assertNotNull(text, found);
        return found;
    }

    private static TextView search(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = search(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the title bar's menu item of that name. */
    protected static void clickMenu(Activity activity, String name) {
        ((View) find(activity.getWindow().getDecorView(), name).getParent()).performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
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
