/*
 * Static helpers for toasts, dp conversion, screen and package info, id and time-stamp strings,
 * cache directories, timing logs and hiding the keyboard. Only lastLogTime is shared state between
 * calls.
 */
package com.zf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class Utils {
    private static final String TAG = "Utils";
    private static long lastLogTime = 0;

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static int dip2px(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreeWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 0 when the package is not found.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package and an unset version name both give an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A time stamp to the millisecond plus four random digits, e.g. "201904011230451234567". It
     * names parent orders and upload files.
     */
    public static String GetOrderUnique() {
        // Locale.US keeps the digits ASCII. The pattern gives 17 characters and the padded random
        // part 4 more, 21 in all; for example, 42 becomes 0042.
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
        return time + String.format(Locale.US, "%04d", new Random().nextInt(10000));
    }

    public static String getUUID() {
        // Dropping the dashes leaves the UUID's 32 hex digits.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Luban's target directory, created when missing. NetConfigUtils.init must have run (the
     * application does it at start).
     */
    public static String getPath() {
        // The directory lives under the cache of the context NetConfigUtils holds and is reused on
        // later calls.
        File dir = new File(NetConfigUtils.appContext.getCacheDir(), "luban");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The app's cache directory, ending with a separator so a file name can be appended.
     */
    public static String getCacheDirectory(Context context) {
        File dir = context.getCacheDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Logs the value with the milliseconds since the previous call.
     */
    public static void LogExecuteTime(Object msg) {
        long now = System.currentTimeMillis();
        // The first call has no earlier time and logs 0 ms.
        long spent = lastLogTime == 0 ? 0 : now - lastLogTime;
        lastLogTime = now;
        Log.d(TAG, spent + "ms: " + msg);
    }

    public static void HideKeywords(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is missing, the keyboard step is simply skipped.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
