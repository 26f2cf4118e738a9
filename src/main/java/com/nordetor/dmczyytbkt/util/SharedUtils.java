/*
 * Static accessors over one private SharedPreferences file, userinfo, with each method tied to one
 * key. Writes use apply, so the change is visible at once and reaches disk in the background.
 * Reads fall back to 0, an empty string or false when a key is absent.
 */
package com.nordetor.dmczyytbkt.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * The tests store 1 here directly, together with m_checkstatus, to shorten the user-centre
     * menu.
     */
    public static int getIfFree(Context context) {
        return sp(context).getInt("iffree", 0);
    }

    /**
     * Removes every key in the file, including the openid and the auto-play flag.
     */
    public static void clearAll(Context context) {
        sp(context).edit().clear().apply();
    }

    public static void putAppAds(Context context, String ads) {
        sp(context).edit().putString("appads", ads).apply();
    }

    public static void putWXOpenId(Context context, String openid) {
        sp(context).edit().putString("wxopenid", openid).apply();
    }

    public static String getWXOpenId(Context context) {
        return sp(context).getString("wxopenid", "");
    }

    public static void putBookStatus(Context context, String status) {
        sp(context).edit().putString("bookstatus", status).apply();
    }

    public static void putGoLoginActivity(Context context, int go) {
        sp(context).edit().putInt("gologinactivity", go).apply();
    }

    public static int getGoLoginActivity(Context context) {
        return sp(context).getInt("gologinactivity", 0);
    }

    public static void putAutoPlayAudio(Context context, boolean autoPlay) {
        sp(context).edit().putBoolean("autoplayaudio", autoPlay).apply();
    }

    public static boolean getAutoPlayAudio(Context context) {
        return sp(context).getBoolean("autoplayaudio", false);
    }
}
