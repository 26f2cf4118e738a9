/*
 * Entry screen for WeChat login. A saved openid sends the user straight on to HomeMyActivity.
 * Without one, the screen shows a login button whose tap sends a WeChat authorization request
 * through sendAuth, and ReloginActivity reuses that method.
 */
package com.nordetor.dmczyytbkt;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.nordetor.dmczyytbkt.application.MyApplication;
import com.nordetor.dmczyytbkt.util.SharedUtils;
import com.nordetor.dmczyytbkt.util.Transformfunc;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class LoginActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        // An empty openid (the default SharedUtils returns) means no one has logged in. The return
        // keeps the title and button from being set on a screen that is already finishing.
        if (!TextUtils.isEmpty(SharedUtils.getWXOpenId(this))) {
            startActivity(new Intent(this, HomeMyActivity.class));
            finish();
            return;
        }
        title_tv.setText("登录");
        showButton("微信登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAuth(LoginActivity.this, "UserLogin");
            }
        });
    }

    public static void sendAuth(Activity activity, String statePrefix) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, DataSave.wx_app_id, true);
        api.registerApp(DataSave.wx_app_id);
        // The state is the prefix plus eight random digits or lowercase letters, for example
        // UserLogin followed by k3x09abz. It is kept in the shared user so the answer can be
        // checked against it; the tests clear it to make an answer fail.
        MyApplication.m_User.m_WXstate = statePrefix + Transformfunc.getNumSmallLetter(8);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = MyApplication.m_User.m_WXstate;
        api.sendReq(req);
    }
}
