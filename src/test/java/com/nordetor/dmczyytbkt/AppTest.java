/*
 * End-to-end tests of the app screens against the local server: WeChat login and re-login, the
 * user-centre menu and its rows, payment and order checks, settings, cache clearing and the text
 * screens. Each test drives activities through AppHarness and inspects the last WeChat request
 * that WXAPIFactory recorded. It then waits for the toasts, dialogs or text changes produced by
 * asynchronous server replies. Several tests append /moved to vendor_url to make server calls fail
 * and then check the failure text.
 */
package com.nordetor.dmczyytbkt;

import static com.tencent.mm.sdk.openapi.WXAPIFactory.account;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.text.format.Formatter;
import android.widget.ImageView;

import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.util.SharedUtils;
import com.nordetor.dmczyytbkt.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;

public class AppTest extends AppHarness {

    /**
     * Consumes the next started intent, so successive calls check successive starts in order.
     */
    private static void assertStarted(Class<?> type) {
        assertEquals(type.getName(), nextStarted().getComponent().getClassName());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Matches on a prefix. String.valueOf turns a missing toast into the text null, which
        // keeps the check false until a toast appears.
        await(() -> String.valueOf(getTextOfLatestToast()).startsWith(text));
    }

    /** -1 taps the positive button, -2 the negative one. */
    private static void tapDialog(int button) {
        getLatestAlertDialog().getButton(button).performClick();
        // Runs whatever the click posted to the main looper before the test reads any state.
        idleMainLooper();
    }

    private static boolean killed() {
        // True once Process.killProcess was recorded for this process id, which AppExit calls.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    @Test
    public void loginSavesOpenIdThenLauncherOpensUserCentreAndOtherAnswersFail() throws Exception {
        // Without a stored openid, the login screen shows its WeChat button instead of forwarding.
        PlainActivity login = launch(LoginActivity.class);
        assertEquals("微信登录", text(login.action_bt));
        login.action_bt.performClick();
        SendAuth.Req req = (SendAuth.Req) WXAPIFactory.lastReq;
        assertEquals("snsapi_userinfo", req.scope);
        // The state must be UserLogin plus eight word characters and must equal the value kept in
        // the shared user.
        assertTrue(req.state.matches("UserLogin\\w{8}") && req.state.equals(MyApplication.m_User.m_WXstate));
        // The intent started in answer to the request. It is reused below with extra fields to
        // vary the answer.
        Intent answer = nextStarted();
        Activity entry = launch(answer);
        // The answer screen saves the test account's openid once the server exchange finishes.
        await(() -> account.equals(SharedUtils.getWXOpenId(entry)));
        // After 1.5 seconds of main-looper time, the answer screen and the screen it started have
        // both finished, and HomeMyActivity is the next start.
        idleMainLooper(1500, MILLISECONDS);
        assertTrue(entry.isFinishing() && follow().isFinishing());
        assertStarted(HomeMyActivity.class);

        // A wx_code of expired makes the server refuse. The failure toast shows and the openid
        // saved earlier stays.
        Activity refused = launch(answer.putExtra("wx_code", "expired"));
        awaitToast("微信认证失败！");
        assertTrue(refused.isFinishing() && account.equals(SharedUtils.getWXOpenId(refused)));

        // With the stored state cleared, the answer's state no longer matches, and the
        // verification-failed toast shows.
        MyApplication.m_User.m_WXstate = "";
        launch(answer);
        assertEquals("微信验证失败。", getTextOfLatestToast());
        // An answer carrying wx_errcode -4 only finishes the screen.
        assertTrue(launch(answer.putExtra("wx_errcode", -4)).isFinishing());
    }

    /**
     * Opens the re-login row from the user centre, taps WeChat login, checks the ReLogin state,
     * and launches the answer screen.
     */
    private Activity relogin() throws Exception {
        ((PlainActivity) open(launch(HomeMyActivity.class), "重新登录")).action_bt.performClick();
        assertTrue(MyApplication.m_User.m_WXstate.matches("ReLogin\\w{8}"));
        return follow();
    }

    @Test
    public void reloginIsGuestOrChoosesAPaidBookOrFails() throws Exception {
        // With no paid books, re-login ends in the not-paid toast and a return to LoginActivity.
        relogin();
        awaitToast("登录成功。您还没有付费");
        assertStarted(LoginActivity.class);

        // Of three books, the one with book number 0 is dropped, leaving two items labelled
        // A<id>-B<book> in the order added.
        server.addPaidBook(account, 56, 78);
        server.addPaidBook(account, 0, 9);
        server.addPaidBook(account, 35, 13);
        relogin();
        await(() -> getLatestAlertDialog() != null);
        assertArrayEquals(new String[]{"A78-B56", "A13-B35"}, shadowOf(getLatestAlertDialog()).getItems());
        // Choosing the second item stores user 13 and book 35, then returns to LoginActivity.
        shadowOf(getLatestAlertDialog()).clickOnItem(1);
        assertEquals(13, MyApplication.m_User.m_ID);
        assertEquals(35, MyApplication.m_User.m_CurBookid);
        assertStarted(LoginActivity.class);

        // A wrong path makes the server lookup fail. The info-failed toast shows and the answer
        // screen finishes.
        DataSave.vendor_url += "/moved";
        Activity entry = relogin();
        awaitToast("微信获取信息失败。");
        assertTrue(entry.isFinishing());
    }

    @Test
    public void userCentreShowsUserAndItsMenu() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        assertEquals("个人中心", text(home.title_tv));
        // The name line reads A<id>-B<book>, here A12-B34 from the user the harness sets.
        assertEquals("A12-B34", text(home.findViewById(R.id.name_tv)));
        assertEquals("版本：com.nordetor.dmczyytbkt  V1.0.2", text(home.findViewById(R.id.version_tv)));
        List<String> menu = Arrays.asList("APP激活", "我的订单", "重新登录", "用户练习音频设置", "清除缓存", "用户服务协议",
                "用户隐私政策", "联系我们", "下载更新", "推荐给朋友");
        assertEquals(menu, titles(home.listview));

        // commit writes synchronously, so the next launch reads iffree as 1. With m_checkstatus
        // also set, only the five middle rows remain and the second list gets no adapter.
        home.getSharedPreferences("userinfo", 0).edit().putInt("iffree", 1).commit();
        MyApplication.m_User.m_checkstatus = true;
        home = launch(HomeMyActivity.class);
        assertEquals(menu.subList(3, 8), titles(home.listview));
        assertNull(home.listview2.getAdapter());
    }

    @Test
    public void downloadRowOpensSignedLink() throws Exception {
        tap(launch(HomeMyActivity.class), "下载更新");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String link = intent.getDataString();
        // The signed text is everything between ? and &sign=. Its MD5, computed together with
        // sign_key, must equal the sign parameter.
        String plain = link.substring(link.indexOf('?') + 1, link.indexOf("&sign="));
        // The pattern fixes the field order as sorted keys, with funcid 99 and userid 12.
        assertTrue(link.matches("https://app.appvendor.example/v3/Ufiles/downloadmax\\?api=3&appid=com.nordetor.dmczyytbkt"
                + "&appversion=100002&funcid=99&innerversion=10000200&nonce=\\w{6}&time=\\d+&userid=12&sign=\\w+"));
        byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + DataSave.sign_key).getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), Uri.parse(link).getQueryParameter("sign"));
    }

    @Test
    public void shareRowSendsWebPageAndIsAnsweredShared() throws Exception {
        // Opening the share row sends a web-page message to WeChat. The answer screen shows the
        // shared toast and finishes.
        Activity answer = open(launch(HomeMyActivity.class), "推荐给朋友");
        WXMediaMessage message = ((SendMessageToWX.Req) WXAPIFactory.lastReq).message;
        assertTrue(message.mediaObject.webpageUrl.startsWith("https://mp.weixin.qq.com/mp/homepage?"));
        // The title and description are compared as one concatenated string.
        assertEquals("推荐下载 推荐下载学习助手App", message.title + message.description);
        assertTrue(message.thumbData.length > 0);
        assertEquals("分享成功", getTextOfLatestToast());
        assertTrue(answer.isFinishing());
    }

    @Test
    public void qrImageIsWrittenOnceAndShown() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        assertEquals(Arrays.asList("学习助手App"), titles(home.listview2));
        assertNotNull(((ImageView) rows(home.listview2).get(0).findViewById(R.id.icon_iv)).getDrawable());
        File qr = new File(home.getFilesDir(), "img_appqcode.jpg");
        assertTrue(qr.length() > 0);
        // After the file is overwritten with one byte, a relaunch leaves it at one byte, so the
        // image is written only when it is missing.
        Files.write(qr.toPath(), new byte[]{1});
        launch(HomeMyActivity.class);
        assertEquals(1, qr.length());
    }

    @Test
    public void exitAndUnregisterAskFirstAndBackFinishes() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        home.findViewById(R.id.logout_bt).performClick();
        // Declining keeps both the screen and the process alive, and confirming finishes the
        // screen and kills the process.
        tapDialog(-2);
        assertFalse(home.isFinishing() || killed());
        home.findViewById(R.id.logout_bt).performClick();
        tapDialog(-1);
        assertTrue(home.isFinishing() && killed());
        // Resets the recorded kill so the next exit check starts clean.
        ShadowProcess.reset();

        // With an openid stored, unregistering clears it at once but kills the process only after
        // about a second of main-looper time.
        SharedUtils.putWXOpenId(home, "o1");
        home = launch(HomeMyActivity.class);
        home.findViewById(R.id.useroff_bt).performClick();
        tapDialog(-1);
        assertEquals("", SharedUtils.getWXOpenId(home));
        assertFalse(killed());
        idleMainLooper(1000, MILLISECONDS);
        assertTrue(home.isFinishing() && killed());

        home = launch(HomeMyActivity.class);
        // The left back area finishes the screen.
        home.findViewById(R.id.left_ll).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void activationSendsAPayRequestThatWeChatLeavesUnpaid() throws Exception {
        PlainActivity pay = open(launch(HomeMyActivity.class), "APP激活");
        assertEquals("当前书号：B34", text(pay.content_tv));
        pay.action_bt.performClick();
        // The pay order comes from the server through a background callback, hence the wait.
        await(() -> WXAPIFactory.lastReq instanceof PayReq);
        // The server's prepay id ends with the current book number, B34.
        assertTrue(((PayReq) WXAPIFactory.lastReq).prepayId.endsWith("B34"));
        // The WeChat answer screen started next finishes on its own, leaving the order unpaid.
        assertTrue(follow().isFinishing());
        // A moved path makes the order request fail, giving PayDemoActivity's failure toast.
        DataSave.vendor_url += "/moved";
        pay.action_bt.performClick();
        awaitToast("获取支付订单失败");
    }

    /**
     * Launches WXPayEntryActivity with wx_type set to 5 and drives it through setup.
     */
    private static ActivityController<WXPayEntryActivity> payResult() {
        return Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtra("wx_type", 5)).setup();
    }

    @Test
    public void payResultChecksTheOrder() throws Exception {
        // Unpaid case: a problem toast after two seconds, then 2.5 seconds later the screen
        // finishes and LoginActivity starts.
        ActivityController<WXPayEntryActivity> pay = payResult();
        idleMainLooper(2000, MILLISECONDS);
        awaitToast("支付出现问题");
        idleMainLooper(2500, MILLISECONDS);
        assertTrue(pay.get().isFinishing());
        assertStarted(LoginActivity.class);

        // Paid case: a dialog shows while the order is checked, then the activated toast appears
        // and bookstatus is stored as 1.
        server.setPaid(34);
        pay = payResult();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        idleMainLooper(2000, MILLISECONDS);
        awaitToast("已成功激活");
        assertEquals("1", pay.get().getSharedPreferences("userinfo", 0).getString("bookstatus", ""));
        // Confirming sets gologinactivity to 1 and opens the store page for this package.
        tapDialog(-1);
        assertEquals(1, SharedUtils.getGoLoginActivity(pay.get()));
        assertEquals("market://details?id=com.nordetor.dmczyytbkt", nextStarted().getDataString());
        // Pausing and resuming, as on return from the store, leads on to LoginActivity after a
        // second.
        pay.pause().resume();
        idleMainLooper(1000, MILLISECONDS);
        assertStarted(LoginActivity.class);
    }

    private static void assertOrder(HomeMyActivity home, String text) throws Exception {
        // Opens a fresh order screen each time and waits for its text to match.
        PlainActivity order = open(home, "我的订单");
        await(() -> text(order.content_tv).equals(text));
    }

    @Test
    public void ordersShowWhetherTheBookIsActivated() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        // Checked in turn: unpaid, then paid, then a broken path.
        assertOrder(home, "书号 B34：未激活");
        server.setPaid(34);
        assertOrder(home, "书号 B34：已激活");
        DataSave.vendor_url += "/moved";
        assertOrder(home, "订单查询失败，请稍后再试。");
    }

    @Test
    public void audioSettingIsStoredAndShownAgain() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        PlainActivity settings = open(home, "用户练习音频设置");
        // The default is off. One tap stores on, and a newly opened settings screen reads it back.
        assertEquals("练习时自动播放音频：关", text(settings.action_bt));
        settings.action_bt.performClick();
        assertEquals("练习时自动播放音频：开", text(((PlainActivity) open(home, "用户练习音频设置")).action_bt));
    }

    @Test
    public void clearDeletesCacheAndQrImage() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        File qr = new File(home.getFilesDir(), "img_appqcode.jpg");
        // 5000 bytes in the cache plus the QR file written at launch make up the first size. After
        // clearing, the size is 0, and the next user-centre launch writes the QR image again.
        Files.write(new File(home.getCacheDir(), "page").toPath(), new byte[5000]);
        PlainActivity clear = open(home, "清除缓存");
        assertEquals("缓存大小：" + Formatter.formatFileSize(home, 5000 + qr.length()), text(clear.content_tv));
        clear.action_bt.performClick();
        assertEquals("缓存大小：" + Formatter.formatFileSize(home, 0), text(clear.content_tv));
        launch(HomeMyActivity.class);
        assertTrue(qr.length() > 0);
    }

    @Test
    public void textScreensShowTheirTexts() throws Exception {
        HomeMyActivity home = launch(HomeMyActivity.class);
        String[] titles = {"用户服务协议", "用户隐私政策", "联系我们"};
        // Each title and its resource share an index, so each screen is checked against its own
        // text.
        int[] texts = {R.string.user_xieyi, R.string.user_yinsi, R.string.contact_us};
        for (int i = 0; i < 3; i++) {
            PlainActivity screen = open(home, titles[i]);
            assertEquals(titles[i], text(screen.title_tv));
            assertEquals(home.getString(texts[i]), text(screen.content_tv));
        }
    }
}
