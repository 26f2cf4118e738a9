/*
 * Shows the user_xieyi string resource under the user service agreement title.
 */
package com.nordetor.dmczyytbkt.user;

import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.R;

public class UserXieyiActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("用户服务协议");
        content_tv.setText(R.string.user_xieyi);
    }
}
