package com.zf.utils;

import android.content.Context;

/**
 * Reads and writes one key of a private preferences file.
 */
public class SharedPreferencesUtil {

    public static String getStringConfig(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setConfig(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    /**
     * The value must have been written with putLong, as UserUtils.SetLoginData does.
     */
    public static long getLongConfig(Context context, String file, String key, long defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }
}
