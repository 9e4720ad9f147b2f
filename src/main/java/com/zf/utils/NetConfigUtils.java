/*
 * Keeps one process-wide map of app configuration values. init() creates the map, stores the
 * package version name under clientVer and then loads entries from a netConfig.properties file.
 * setConfig can change values later, except keys listed in debugConfigMap. The typed getters all
 * read through getConfig, which returns null until init() or setConfig has created the map, so
 * before that every getter gives back its default. A separate helper checks whether any network is
 * active.
 */
package com.zf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class NetConfigUtils {
    public static final String CONFIG_CLIENT_VER = "clientVer";
    /**
     * Application context set by init(), or by setConfig's context argument when it is still null.
     */
    public static Context appContext;
    /**
     * Null until init() or the first setConfig call, and isInit() tests exactly that. Values
     * loaded from properties are Strings; values from setConfig keep whatever type was passed.
     */
    private static Map<String, Object> configMap;
    /**
     * Any key in this map is blocked from setConfig writes. Only getPropertiesInfo fills it, and
     * only when isDebug is true.
     */
    private static Map<String, Object> debugConfigMap;
    private static TelephonyManager telephonyManager;

    public static boolean isInit() {
        return configMap != null;
    }

    public static void init(Context context) {
        // The application context is stored so that the static field does not keep the short-lived
        // component passed in as context.
        appContext = context.getApplicationContext();
        // An existing map is reused, so values set before init() survive unless the version name
        // or the properties file replaces them.
        if (configMap == null) {
            configMap = new HashMap();
        }
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        }
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version is stored before the properties are read, so a clientVer entry in
            // netConfig.properties replaces it.
            setConfig(CONFIG_CLIENT_VER, pinfo.versionName, false);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        readProperties(appContext);
    }

    /**
     * Accepts an Integer or a non-empty digits-only String. A Long, an empty or negative string
     * like "-5", or any other type yields defaultValue. A digits-only string beyond int range
     * makes Integer.valueOf throw NumberFormatException.
     */
    public static int getIntConfig(String key, int defaultValue) {
        Object config = getConfig(key);
        if (config == null) {
            return defaultValue;
        }
        if (config instanceof Integer) {
            return ((Integer) config).intValue();
        }
        if ((config instanceof String) && !TextUtils.isEmpty((String) config) && TextUtils.isDigitsOnly((String) config)) {
            return Integer.valueOf((String) config).intValue();
        }
        return defaultValue;
    }

    /**
     * Only "true" counts as true, ignoring case and surrounding spaces (for example "TRUE "). Any
     * other string gives defaultValue, not false, so the string "false" with a default of true
     * returns true.
     */
    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        Object config = getConfig(key);
        if (config == null) {
            return defaultValue;
        }
        if (config instanceof Boolean) {
            return ((Boolean) config).booleanValue();
        }
        if ((config instanceof String) && "true".equals(((String) config).toLowerCase().trim())) {
            return true;
        }
        return defaultValue;
    }

    /**
     * defaultValue is unboxed, so a null default throws NullPointerException whenever it is
     * returned. A stored Integer or an empty string is not accepted and gives the default.
     */
    public static long getLongConfig(String key, Long defaultValue) {
        Object config = getConfig(key);
        if (config == null) {
            return defaultValue.longValue();
        }
        if (config instanceof Long) {
            return ((Long) config).longValue();
        }
        if ((config instanceof String) && !TextUtils.isEmpty((String) config) && TextUtils.isDigitsOnly((String) config)) {
            return Long.valueOf((String) config).longValue();
        }
        return defaultValue.longValue();
    }

    /**
     * Any non-null value is turned into a string, for example a stored Integer 5 becomes "5".
     */
    public static String getStringConfig(String key, String defaultValue) {
        Object config = getConfig(key);
        if (config == null) {
            return defaultValue;
        }
        return config.toString();
    }

    /**
     * Returns null both for a missing key and before the map exists, but logs only in the second
     * case.
     */
    public static Object getConfig(String key) {
        if (configMap != null) {
            return configMap.get(key);
        }
        Log.e("iMusic", "the net config(" + key + ") was not initialized, do init() before using NetConfig");
        return null;
    }

    /**
     * No context is passed, so appContext is left as it is.
     */
    public static void setConfig(String key, Object value, boolean isSyncConfig) {
        setConfig(null, key, value, isSyncConfig);
    }

    public static void setConfig(Context context, String key, Object value, boolean isSyncConfig) {
        // A null or empty key is ignored without any error.
        if (key != null && key.length() != 0) {
            if (configMap == null) {
                configMap = new HashMap();
            }
            // Keys loaded as debug config are never overwritten
            if (debugConfigMap == null || !debugConfigMap.containsKey(key)) {
                configMap.put(key, value);
            } else {
                return;
            }
            // The context only fills appContext when none is set. This step is skipped when the
            // key was blocked, because that branch has already returned.
            if (context != null && appContext == null) {
                appContext = context.getApplicationContext();
            }
        }
    }

    /**
     * A null context gives false. A network that is still connecting counts as connected.
     */
    public static boolean isNetworkConnectivity(Context context) {
        boolean connected = false;
        if (context == null) {
            return false;
        }
        NetworkInfo nw = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (nw != null && nw.isConnectedOrConnecting()) {
            connected = true;
        }
        return connected;
    }

    private static void readProperties(Context context) {
        try {
            // First source is a classpath resource found through the class loader. If the asset
            // file below also exists it is loaded second, and its values replace any keys with the
            // same names.
            InputStream in = NetConfigUtils.class.getClassLoader().getResourceAsStream("assets/netConfig.properties");
            if (in != null) {
                getPropertiesInfo(in, false);
                in.close();
            }
            // Listing the asset root first means open() is only called when the file exists.
            if (Arrays.asList(context.getAssets().list("")).contains("netConfig.properties")) {
                in = context.getAssets().open("netConfig.properties");
                if (in != null) {
                    getPropertiesInfo(in, false);
                    in.close();
                }
            }
        } catch (IOException e1) {
            // An IOException from either source stops the rest of the loading, so some keys may be
            // missing.
            e1.printStackTrace();
        }
    }

    /**
     * Stores every property as a String through String.valueOf, replacing existing keys without
     * checking debugConfigMap. The typed getters then parse these strings, so "30" gives 30 from
     * getIntConfig.
     */
    private static void getPropertiesInfo(InputStream inputStream, boolean isDebug) {
        Properties p = new Properties();
        try {
            p.load(inputStream);
            Enumeration<?> names = p.propertyNames();
            while (names.hasMoreElements()) {
                String strKey = (String) names.nextElement();
                // configMap must not be null here; readProperties is only reached from init(),
                // after the map has been created.
                configMap.put(strKey, String.valueOf(p.get(strKey)));
                if (isDebug) {
                    if (debugConfigMap == null) {
                        debugConfigMap = new HashMap();
                    }
                    debugConfigMap.put(strKey, String.valueOf(p.get(strKey)));
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
}
