/*
 * Shows the user_yinsi string resource under the user privacy policy title.
 */
package com.nordetor.dmczyytbkt.user;

import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.R;

public class UserYinsiActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("用户隐私政策");
        content_tv.setText(R.string.user_yinsi);
    }
}
