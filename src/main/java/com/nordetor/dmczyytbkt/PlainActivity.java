/*
 * Shared one-screen layout with a title, a text body, an optional action button, and a left back
 * area that finishes the screen. Subclasses fill title_tv and content_tv in initData and call
 * showButton to reveal and wire the button.
 */
package com.nordetor.dmczyytbkt;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_plain)
public abstract class PlainActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    protected TextView title_tv;
    @ViewInject(R.id.left_ll)
    protected LinearLayout left_ll;
    @ViewInject(R.id.content_tv)
    protected TextView content_tv;
    @ViewInject(R.id.action_bt)
    protected Button action_bt;

    @Override
    protected void setListener() {
        super.setListener();
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        // Passes the toolbar to ImmersionBar so the title bar is laid out with the status bar in
        // mind, replacing the plain init in BaseActivity.
        ImmersionBar.with(this).titleBar(R.id.toolbar).init();
    }

    /**
     * Sets the label, makes the button visible and replaces any earlier listener. Screens that
     * never call this keep the button's layout visibility.
     */
    protected void showButton(String text, View.OnClickListener listener) {
        action_bt.setText(text);
        action_bt.setVisibility(View.VISIBLE);
        action_bt.setOnClickListener(listener);
    }
}
