/*
 * Shows ready-made dialogs and reports back through DialogCallBack: either an alert with two
 * buttons or a progress wait dialog. Both go through show, which applies the cancelable flag and
 * routes a cancel to onCancelDialog with the caller's tag. It then shows the dialog and returns it
 * so the caller can dismiss it later.
 */
package com.nordetor.dmczyytbkt.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogMaker {

    /**
     * The caller's tag comes back unchanged, so one callback can tell several dialogs apart.
     */
    public interface DialogCallBack {
        void onButtonClicked(Dialog dialog, int which, Object tag);

        void onCancelDialog(Dialog dialog, Object tag);
    }

    /** Shows an alert whose buttons btns[0] and btns[1] report which 0 and 1; AlertDialog buttons always dismiss. */
    public static Dialog showCommonAlertDialog(Activity activity, String title, String content, String[] btns,
                                               final DialogCallBack callBack, boolean cancelable,
                                               boolean dismissAfterClick, final Object tag) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positive button, btns[1], maps to 1 and any other button to 0, so callers
                // see 0 or 1 instead of Android's negative button constants.
                callBack.onButtonClicked((Dialog) dialog, which == DialogInterface.BUTTON_POSITIVE ? 1 : 0, tag);
            }
        };
        return show(new AlertDialog.Builder(activity).setTitle(title).setMessage(content)
                .setNegativeButton(btns[0], listener).setPositiveButton(btns[1], listener).create(), callBack, cancelable, tag);
    }

    public static Dialog showCommonWaitDialog(Activity activity, String message, DialogCallBack callBack,
                                              boolean cancelable, Object tag) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(message);
        return show(dialog, callBack, cancelable, tag);
    }

    /**
     * callBack must be non-null whenever the dialog can be cancelled, because onCancel calls it
     * directly.
     */
    private static Dialog show(final Dialog dialog, final DialogCallBack callBack, boolean cancelable, final Object tag) {
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callBack.onCancelDialog(dialog, tag);
            }
        });
        dialog.show();
        return dialog;
    }
}
