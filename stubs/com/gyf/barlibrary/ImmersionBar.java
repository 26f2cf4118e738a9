// Stand-in for the ImmersionBar library (com.gyf.barlibrary), which no registry serves: a transparent
// status bar and the title bar padded below it. keyboardEnable does nothing.
package com.gyf.barlibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ImmersionBar {
    private final Activity activity;
    private View titleBar;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar titleBar(int viewId) {
        titleBar = activity.findViewById(viewId);
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (titleBar != null) {
            Resources res = activity.getResources();
            int id = res.getIdentifier("status_bar_height", "dimen", "android");
            // Only the top padding grows here; the library also enlarges a fixed-height title bar
            // by the status bar height.
            titleBar.setPadding(titleBar.getPaddingLeft(), titleBar.getPaddingTop() + (id > 0 ? res.getDimensionPixelSize(id) : 0),
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }
}
