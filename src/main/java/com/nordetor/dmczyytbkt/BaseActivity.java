/*
 * Sets the start order that every screen built on this class follows: it registers with the
 * application's activity list, injects the layout and views, styles the status bar, and then runs
 * the initView, initData and setListener hooks that subclasses override. onDestroy unregisters the
 * screen.
 */
package com.nordetor.dmczyytbkt;

import android.app.Activity;
import android.os.Bundle;

import com.gyf.barlibrary.ImmersionBar;
import com.nordetor.dmczyytbkt.application.MyApplication;

import org.xutils.x;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        // Injection has to come before the hooks, because subclasses read injected view fields
        // inside them.
        x.view().inject(this);
        initImmersionBar();
        initView();
        initData();
        setListener();
    }

    protected void initImmersionBar() {
        ImmersionBar.with(this).init();
    }

    protected void initView() {
    }

    protected void initData() {
    }

    protected void setListener() {
    }

    @Override
    protected void onDestroy() {
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
