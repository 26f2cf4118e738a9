/*
 * Robolectric base class for the app tests. Before each test it starts a local server that uses
 * the app's sign key and points both base URLs at it. It also resets the shared user to id 12 with
 * book 34 and clears the last recorded WeChat request. After each test the server stops. The
 * helpers launch activities from intents, follow the last started activity, poll the main looper
 * until a condition holds, and read or tap rows of HomeMyActivity's menu by title.
 */
package com.nordetor.dmczyytbkt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.application.NewUserInfo;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** User 12 with book 34, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(DataSave.sign_key);
        // Vendor calls and WeChat API calls both reach the same local address.
        DataSave.vendor_url = DataSave.wx_api_url = server.url();
        // A fresh user stops state such as m_WXstate or a chosen book from leaking between tests.
        MyApplication.m_User = new NewUserInfo();
        MyApplication.m_User.m_ID = 12;
        MyApplication.m_User.m_CurBookid = 34;
        WXAPIFactory.lastReq = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launch(Intent intent) throws Exception {
        // Takes the class from the intent's component, so an intent from nextStarted can be
        // launched directly. setup drives the activity through create, start and resume.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static <T extends Activity> T follow() throws Exception {
        return launch(nextStarted());
    }

    /** Runs the main looper until the condition holds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about five seconds), so background HTTP callbacks
        // can post to the main looper and then run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static String text(TextView view) {
        return view.getText().toString();
    }

    protected static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh from the adapter, with no recycled view.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    protected static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(text(row.findViewById(R.id.tv)));
        }
        return titles;
    }

    protected static void tap(HomeMyActivity home, String title) {
        // Taps the row whose title matches. An unknown title gives index -1, and get then throws.
        rows(home.listview).get(titles(home.listview).indexOf(title)).performClick();
    }

    protected static <T extends Activity> T open(HomeMyActivity home, String title) throws Exception {
        tap(home, title);
        return follow();
    }
}
