// Stand-in for the maker's common library's rate button: an image button that opens
// AppRater's rate dialog on the attached activity when clicked.
package com.cysano.common.rate;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.View;

public class AppRateButton extends AppCompatImageButton implements View.OnClickListener {

    private Activity attachedActivity;

    public AppRateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() == null) {
            setImageResource(android.R.drawable.btn_star_big_off);
        }
        setOnClickListener(this);
    }

    public void setAttachedActivity(Activity activity) {
        attachedActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppRater.sharedInstance.canRate()) {
            AppRater.sharedInstance.showRateDialog(attachedActivity != null ? attachedActivity : getContext());
        }
    }
}
