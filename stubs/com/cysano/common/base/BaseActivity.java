// Stand-in for the maker's common library's base activity: once the subclass has set its content,
// puts a plain placeholder banner into the subclass's banner container when it wants one;
// showAd() stands in for an interstitial and only logs.
package com.cysano.common.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    private static final int BANNER_HEIGHT_DP = 50;

    private boolean bannerAdded;

    /** The view the banner goes into; null means no banner. */
    protected ViewGroup getBannerViewContainer() {
        return null;
    }

    /** Whether a banner is wanted in the container. */
    protected boolean shouldShowBannerView() {
        return true;
    }

    /** Whether showAd() may show an interstitial. */
    protected boolean shouldShowInterstitialAd() {
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (bannerAdded) {
            return;
        }
        ViewGroup container = getBannerViewContainer();
        if (container != null && shouldShowBannerView()) {
            TextView banner = new TextView(this);
            banner.setText("广告");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.DKGRAY);
            banner.setBackgroundColor(Color.LTGRAY);
            int height = (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density + 0.5f);
            container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            bannerAdded = true;
        }
    }

    public void showAd() {
        if (shouldShowInterstitialAd()) {
            Log.d(TAG, "showAd: no interstitial ads in this build");
        }
    }
}
