/*
 * Subscription purchase screen. onCreate inflates the layout, binds the views, makes this activity
 * the one click listener for all five clickable views, and fills the status line from the shared
 * payment config. Each plan button passes its plan key, the activity and payCallback to
 * AliPayCommonConfig.pay, and the callback reports the outcome. Only a successful payment returns
 * RESULT_OK and closes the screen. MainActivity.showSubscribeDialog opens this screen with
 * startActivityForResult.
 */
package com.mellario.songcutter.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.alipaycommon.base.PayCallBack;
import com.mellario.songcutter.R;
import com.mellario.songcutter.pro.util.StatusBarUtility;

public class DingyueActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView backButton;
    TextView oneYearPayView;
    TextView threeMonthPayView;
    TextView oneMonthPayView;
    TextView validityText;

    LinearLayout explanationLayout;

    private void setListeners() {
        explanationLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        oneYearPayView.setOnClickListener(this);
        threeMonthPayView.setOnClickListener(this);
        oneMonthPayView.setOnClickListener(this);
    }

    private void bindViews() {
        explanationLayout = findViewById(R.id.dingyueshuoming);
        backButton = findViewById(R.id.iv_back);
        oneYearPayView = findViewById(R.id.oneYear_pay);
        threeMonthPayView = findViewById(R.id.threeMonth_pay);
        oneMonthPayView = findViewById(R.id.oneMonth_pay);
        validityText = findViewById(R.id.shijianduan);
    }


    @Override
    public void onClick(View v) {
        // Dispatches on view id. The pay cases differ only in the plan key string, so adding a
        // plan needs a view id, a case here and a listener registration in setListeners.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.oneMonth_pay:
                AliPayCommonConfig.sharedCommonConfig.pay("oneMonth", this, payCallback);
                break;
            case R.id.threeMonth_pay:
                AliPayCommonConfig.sharedCommonConfig.pay("threeMonth", this, payCallback);
                break;
            case R.id.oneYear_pay:
                AliPayCommonConfig.sharedCommonConfig.pay("oneYear", this, payCallback);
                break;

            case R.id.dingyueshuoming:
                DingyueActivity.this.startActivity(new Intent(DingyueActivity.this, DingYueShuoMingActivity.class));
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        StatusBarUtility.setStatusBarColor(this, R.color.toolbar_color);
        setContentView(R.layout.activity_dingyue);
        // bindViews must run after setContentView and before setListeners and the validity text,
        // because both use the fields it fills.
        bindViews();
        setListeners();

        // With a valid subscription, the deadline from the payment config is appended to the
        // label. Otherwise a fixed promotional line is shown.
        if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(this)) {
            validityText.setText("订阅有效期：" + AliPayCommonConfig.sharedCommonConfig.getDeadTime(this));
        } else {
            validityText.setText("VIP限时降价：订阅提供以下时间段");
        }

    }


    /**
     * Created together with the activity instance, so it exists before any click can happen.
     * onClick passes this same instance to every pay call.
     */
    private PayCallBack payCallback = new PayCallBack() {

        @Override
        public void paySuccess() {

            Toast.makeText(DingyueActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
            // RESULT_OK lets a caller that used startActivityForResult react to the purchase.
            // Failure sets no result and leaves the screen open for another try.
            DingyueActivity.this.setResult(Activity.RESULT_OK);
            DingyueActivity.this.finish();
        }

        @Override
        public void payFailure(String errMsg) {
            Toast.makeText(DingyueActivity.this, "购买失败", Toast.LENGTH_SHORT).show();
        }


    };
}
