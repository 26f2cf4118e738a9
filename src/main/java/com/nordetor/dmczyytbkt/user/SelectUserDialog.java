/*
 * Builds a non-cancelable list dialog from the server's paid-book array. The constructor keeps
 * only entries whose two numbers are both positive, and Show labels each entry as
 * A<id>-B<dutyCode>. Picking an entry stores its id and book in MyApplication.m_User, closes every
 * registered activity, and starts LoginActivity again.
 */
package com.nordetor.dmczyytbkt.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.nordetor.dmczyytbkt.LoginActivity;
import com.nordetor.dmczyytbkt.application.MyApplication;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** Lets a returning user choose one of the paid books that the server lists, [[dutyCode, id], ...]. */
public class SelectUserDialog {
    private final Activity activity;
    private final List<int[]> books = new ArrayList<>();

    public SelectUserDialog(Activity activity, JSONArray items) {
        this.activity = activity;
        for (int i = 0; i < items.length(); i++) {
            JSONArray item = items.optJSONArray(i);
            // optInt with a default of 0 turns missing or non-numeric values into 0, which the
            // positive check then drops. For example, [[56,78],[0,9],[35,13]] keeps two entries.
            int dutyCode = item.optInt(0, 0);
            int id = item.optInt(1, 0);
            if (dutyCode > 0 && id > 0) {
                books.add(new int[]{dutyCode, id});
            }
        }
    }

    public void Show() {
        String[] names = new String[books.size()];
        for (int i = 0; i < names.length; i++) {
            // For example, entry {56, 78} becomes A78-B56: the id comes first, then the book
            // number.
            names[i] = "A" + books.get(i)[1] + "-B" + books.get(i)[0];
        }
        new AlertDialog.Builder(activity).setTitle("请选择要使用的账号").setCancelable(false)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.m_User.m_ID = books.get(which)[1];
                        MyApplication.m_User.m_CurBookid = books.get(which)[0];
                        dialog.dismiss();
                        // The new LoginActivity registers only in its own onCreate, after
                        // finishAllActivity has run, so it is not closed with the rest.
                        MyApplication.getInstance().finishAllActivity();
                        activity.startActivity(new Intent(activity.getApplicationContext(), LoginActivity.class));
                    }
                }).show();
    }
}
