// Stand-in for the maker's payment library's configuration and billing: it answers "unpaid".
// The app never marks the product valid: only a test's own call to setProductValidForTest does;
// every pay() ends in payFailure on the main thread and never marks anything paid.
package com.cysano.alipaycommon.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AliPayCommonConfig {

    private static final String PREFS_NAME = "alipaycommon";
    private static final String KEY_VALID = "product_valid";
    private static final String KEY_DEAD_TIME = "dead_time";
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public static AliPayCommonConfig sharedCommonConfig = new AliPayCommonConfig();
    public static String APPID;
    public static String RSA2_PRIVATE;

    public boolean shouldNoPay = false;
    public double ONEMONTH_PRICE;
    public double THREEMONTH_PRICE;
    public double ONEYEAR_PRICE;

    /** Nothing here uses the order information. */
    public void setOrderInformation(String title, String channel) {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getProductIsValid(Context context) {
        return prefs(context).getBoolean(KEY_VALID, false);
    }

    /** For tests only: the app never calls this. Paid until one month from now, or unpaid. */
    public void setProductValidForTest(Context context, boolean valid) {
        String deadTime = valid ? new SimpleDateFormat(TIME_FORMAT, Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)) : "";
        prefs(context).edit().putBoolean(KEY_VALID, valid).putString(KEY_DEAD_TIME, deadTime).apply();
    }

    /** End of the subscription as "yyyy-MM-dd HH:mm:ss", or "" when there is none. */
    public String getDeadTime(Context context) {
        return prefs(context).getString(KEY_DEAD_TIME, "");
    }

    /** No payment service here: always reports failure on the main thread. */
    public void pay(String product, Activity activity, final PayCallBack callBack) {
        final String message = "支付不可用: " + product;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.payFailure(message);
            }
        });
    }

    /** The device clock as "yyyy-MM-dd HH:mm:ss". */
    public String getCurrentTime() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(new Date(System.currentTimeMillis()));
    }
}
