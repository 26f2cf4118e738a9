/*
 * Holds process-wide state: the single application instance, the shared user record m_User, and
 * the list of live activities. BaseActivity adds to that list on create and removes from it on
 * destroy, so finishAllActivity and AppExit can close every registered screen.
 */
package com.nordetor.dmczyytbkt.application;

import android.app.Activity;
import android.app.Application;
import android.os.Process;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    public static NewUserInfo m_User = new NewUserInfo();
    private static MyApplication instance;
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null until the application's onCreate
        // has run.
        instance = this;
        x.Ext.init(this);
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        // Looping over a copy keeps the loop independent of any removeActivity calls made by
        // finishing screens.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    public void AppExit() {
        finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
