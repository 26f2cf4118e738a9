/*
 * Shows the contact_us string resource under the contact-us title.
 */
package com.nordetor.dmczyytbkt.user;

import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.R;

public class ContactUsActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("联系我们");
        content_tv.setText(R.string.contact_us);
    }
}
