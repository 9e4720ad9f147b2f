/*
 * Saves the logged-in user's id, nickname and avatar, plus an int privacy-agreement flag, in the
 * "photoprint" SharedPreferences file, and keeps a copy of the id in a static field. SetLoginData
 * writes the user and logout resets the values. The getters read them back with 0 or "" as
 * defaults, so an id of 0 means nobody is logged in. Some reads go through SharedPreferencesUtil
 * and others go to SharedPreferences directly, but they use the same file name and keys.
 */
package com.zf.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belsara.element.Users;

public class UserUtils {
    public static final String CONFIG_NAME = "photoprint";
    public static final String USER_AVATAR = "user_avatar_new";
    public static final String USER_ID = "user_id_new";
    public static final String USER_NAME = "user_name_new";
    public static final String USER_PRI_AGREEE = "user_priDocument_agree";
    /**
     * Only SetLoginData and logout change this field. Nothing here reads it from preferences, so
     * it stays 0 in a new process until SetLoginData runs, even though getLoginUserId returns the
     * stored id.
     */
    public static long userid = 0;

    public static String getLoginUserName(Context context) {
        return SharedPreferencesUtil.getStringConfig(context, CONFIG_NAME, USER_NAME, "");
    }

    public static void setLoginUserName(Context context, String name) {
        SharedPreferencesUtil.setConfig(context, CONFIG_NAME, USER_NAME, name);
    }

    public static long getLoginUserId(Context context) {
        return SharedPreferencesUtil.getLongConfig(context, CONFIG_NAME, USER_ID, 0L);
    }

    public static void SetLoginData(Context context, Users user) {
        userid = user.id;
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(USER_ID, user.id);
        editor.putString(USER_NAME, user.nickname);
        editor.putString(USER_AVATAR, user.avatar);
        // commit() writes all three values in one step and blocks until they are saved.
        editor.commit();
    }

    /**
     * Never returns null; when logged out it returns a Users with id 0 and empty name and avatar.
     */
    public static Users getLoginUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE);
        long user_id = sp.getLong(USER_ID, 0);
        String user_name = sp.getString(USER_NAME, "");
        String user_avatar = sp.getString(USER_AVATAR, "");
        Users user = new Users();
        user.id = user_id;
        user.nickname = user_name;
        user.avatar = user_avatar;
        return user;
    }

    public static void logout(Context context) {
        userid = 0;
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
        // The values are overwritten instead of removed, so the getters return the same results as
        // for a user who never logged in.
        editor.putLong(USER_ID, 0);
        editor.putString(USER_AVATAR, "");
        editor.putString(USER_NAME, "");
        editor.commit();
    }

    public static void SetPriDocument(Context context, int agree) {
        SharedPreferences.Editor editor = context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(USER_PRI_AGREEE, agree);
        editor.commit();
    }

    /**
     * Returns 0 when no value has been saved yet.
     */
    public static int getPriDocument(Context context) {
        return context.getSharedPreferences(CONFIG_NAME, Context.MODE_PRIVATE).getInt(USER_PRI_AGREEE, 0);
    }
}
