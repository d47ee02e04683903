/*
 * Sets up the subscription explanation screen by supplying the base class's hooks. It returns 0
 * for the back button resource and the navigation bar colour, plus three feature lines: unlimited
 * audio clipping, unlimited song merging and removal of the bottom ads.
 */
package com.mellario.songcutter.pro.activity;

import android.os.Bundle;

import com.cysano.alipaycommon.acitivity.SubscribeToIllustrate;

public class DingYueShuoMingActivity extends SubscribeToIllustrate {

    @Override
    public int getBackBtnResId() {
        return 0;
    }

    @Override
    public int getNavigationbarColor() {
        return 0;
    }

    @Override
    public String[] getTexts() {
        String[] texts = {
                "不限次数剪辑音频",
                "不限次数合并歌曲",
                "移除底部广告，完美体验"
        };

        return texts;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
