/*
 * Flips the stored auto-play-audio preference with the single button. The label is rebuilt from
 * the stored value after each flip, so it shows on (开) or off (关) as SharedUtils holds it.
 */
package com.nordetor.dmczyytbkt.set;

import android.view.View;

import com.nordetor.dmczyytbkt.PlainActivity;
import com.nordetor.dmczyytbkt.util.SharedUtils;

public class SettingsActivity extends PlainActivity {

    @Override
    protected void initData() {
        super.initData();
        title_tv.setText("用户练习音频设置");
        showButton(label(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedUtils.putAutoPlayAudio(SettingsActivity.this, !SharedUtils.getAutoPlayAudio(SettingsActivity.this));
                action_bt.setText(label());
            }
        });
    }

    private String label() {
        return "练习时自动播放音频：" + (SharedUtils.getAutoPlayAudio(this) ? "开" : "关");
    }
}
