/*
 * Builds an AlertDialog with a title, a message, a custom view and two buttons, but does not show
 * it; the caller shows it. Each argument is passed straight to the builder.
 */
package com.nordetor.dmczyytbkt.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class BaseDialog {
    public static AlertDialog getDialog(Context context, String title, String message, View view,
                                        String positive, DialogInterface.OnClickListener positiveListener,
                                        String negative, DialogInterface.OnClickListener negativeListener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(view)
                .setPositiveButton(positive, positiveListener).setNegativeButton(negative, negativeListener).create();
    }
}
