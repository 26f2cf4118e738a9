/*
 * Static helpers: random lowercase alphanumeric strings used as nonces and authorization states,
 * the request signature used by AsyncHttpPost, and a market link to this app's store page.
 */
package com.nordetor.dmczyytbkt.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nordetor.dmczyytbkt.DataSave;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class Transformfunc {
    private static final String NUM_SMALL_LETTERS = "0123456789abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    public static String getNumSmallLetter(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            // Each character is drawn from 36 digits and letters, so n characters give 36^n
            // possible values; n of 0 yields an empty string.
            sb.append(NUM_SMALL_LETTERS.charAt(random.nextInt(NUM_SMALL_LETTERS.length())));
        }
        return sb.toString();
    }

    /** Sorted k=v pairs joined by &amp;, then &amp;sign=MD5(them + key); type 1 starts with ?. */
    public static String Signal(Map<String, String> map, int type) throws Exception {
        StringBuilder plain = new StringBuilder();
        // TreeMap sorts the keys, so the same map always produces the same text. For example,
        // {time=5, api=3} becomes api=3&time=5.
        for (Map.Entry<String, String> e : new TreeMap<>(map).entrySet()) {
            plain.append(plain.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + DataSave.sign_key).getBytes("UTF-8"));
        // %032X writes the digest as 32 upper-case hex digits and restores the leading zeros that
        // BigInteger drops.
        return (type == 1 ? "?" : "") + plain + "&sign=" + String.format("%032X", new BigInteger(1, md5));
    }

    public static void gotoAppDetail(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
    }
}
