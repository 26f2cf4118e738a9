package com.nordetor.dmczyytbkt;

import android.app.Application;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Starts the app with the stand-in server and prints the launcher's screen: mvn -B test -Dtest=Start */
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlainActivity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        System.out.println(text(launcher.title_tv) + "\n[" + text(launcher.action_bt) + "]");
    }
}
