// Stand-in for AllenVersionChecker v2's DownloadBuilder
// (com.allenliu.versionchecklib.v2.builder.DownloadBuilder): downloads the file at the update's
// url with okhttp3 into the app's external files (else cache) dir, off the main thread, telling
// its progress in a notification when asked. Installing the file is left to the user.
package com.allenliu.versionchecklib.v2.builder;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadBuilder {
    private static final String TAG = "VersionChecker";
    private static final String CHANNEL = "version_download";
    private static final int NOTIFICATION_ID = 0x7e5;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final UIData uiData;
    private boolean showNotification;

    public DownloadBuilder(UIData uiData) {
        this.uiData = uiData;
    }

    /** This stand-in shows no dialog while downloading. */
    public DownloadBuilder setShowDownloadingDialog(boolean show) {
        return this;
    }

    public DownloadBuilder setShowNotification(boolean show) {
        showNotification = show;
        return this;
    }

    /**
     * The library starts its own download service from here; this stub runs the download as a
     * single okhttp3 call with no service behind it.
     */
    public void executeMission(Context context) {
        final Context app = context.getApplicationContext();
        final HttpUrl url = uiData.downloadUrl == null ? null : HttpUrl.parse(uiData.downloadUrl);
        if (url == null) {
            Log.w(TAG, "no valid download url: " + uiData.downloadUrl);
            showState(app, "下载失败", android.R.drawable.stat_notify_error);
            return;
        }
        File dir = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = app.getCacheDir();
        }
        List<String> segments = url.pathSegments();
        String name = segments.get(segments.size() - 1);
        final File target = new File(dir, name.isEmpty() ? "update.apk" : name);
        showState(app, "正在下载…", android.R.drawable.stat_sys_download);
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "download of " + url + " failed", e);
                showState(app, "下载失败", android.R.drawable.stat_notify_error);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    save(response, target);
                    showState(app, "下载完成：" + target.getAbsolutePath(),
                            android.R.drawable.stat_sys_download_done);
                } catch (IOException e) {
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Writes the body beside the target first, so a broken download never replaces a whole file. */
    private static void save(Response response, File target) throws IOException {
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            throw new IOException("HTTP " + response.code());
        }
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File part = new File(dir, target.getName() + ".part");
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(part);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
        if (target.exists() && !target.delete() || !part.renameTo(target)) {
            part.delete();
            throw new IOException("cannot write " + target);
        }
    }

    private void showState(Context app, String state, int icon) {
        if (!showNotification) {
            return;
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "版本更新", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(uiData.title)
                .setContentText(state)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(state + "\n" + uiData.content))
                .build());
    }
}
