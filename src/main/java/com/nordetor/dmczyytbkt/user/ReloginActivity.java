/*
 * Re-login screen whose button starts the same WeChat authorization as LoginActivity, with the
 * state prefix ReLogin instead of UserLogin.
 */
package com.nordetor.dmczyytbkt.user;

import android.view.View;

import com.nordetor.dmczyytbkt.LoginActivity;
import com.nordetor.dmczyytbkt.PlainActivity;

public class ReloginActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("重新登录");
        showButton("微信登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.sendAuth(ReloginActivity.this, "ReLogin");
            }
        });
    }
}
