// Stand-in for the maker's common library's ad button: an image button that asks the attached
// activity to show its interstitial; hidden (space kept) while ads are off.
package com.cysano.common.ad.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

import com.cysano.common.base.BaseActivity;
import com.cysano.common.config.ad.AdConfig;

public class AdButton extends AppCompatImageButton implements View.OnClickListener {

    private Activity attachedActivity;

    public AdButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setVisibility(AdConfig.adEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (attachedActivity instanceof BaseActivity) {
            ((BaseActivity) attachedActivity).showAd();
        }
    }
}
