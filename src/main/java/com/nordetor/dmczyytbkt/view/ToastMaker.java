/*
 * Shows short or long toasts through the xUtils application context, so callers need no Context of
 * their own.
 */
package com.nordetor.dmczyytbkt.view;

import android.widget.Toast;

import org.xutils.x;

public class ToastMaker {
    public static void showShortToast(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String text) {
        Toast.makeText(x.app(), text, Toast.LENGTH_LONG).show();
    }
}
