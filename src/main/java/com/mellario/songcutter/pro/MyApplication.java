/*
 * Sets up process-wide state when the application starts. The constructor stores the instance in a
 * static field that getAppContext hands out, and onLowMemory replaces it. onCreate sets one-time
 * preference flags on the first launch. It then fills the shared CommonConfig and
 * AliPayCommonConfig objects with ad IDs, ad-network switches, keys and prices, and lets a valid
 * purchase turn ads off. Common.init is called last.
 */
package com.mellario.songcutter.pro;

import android.app.Application;
import android.content.Context;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.Common;
import com.cysano.common.preferences.CommonConfig;
import com.mellario.songcutter.pro.util.SharePreferenceUtil;

public class MyApplication extends Application {


    /**
     * Static so any code can reach a Context without holding one; it is null until the constructor
     * runs.
     */
    private static Context appContext;

    /**
     * Assigning here, not in onCreate, makes the context available from construction, before
     * onCreate runs.
     */
    public MyApplication() {
        appContext = this;

    }

    /**
     * Returns null if called before the application object is constructed.
     */
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * onCreate calls this only on the first launch, so this value is written once and later
     * changes to it are not overwritten at startup.
     */
    private void enableSetAlertDialog() {
        SharePreferenceUtil.saveBoolean("IS_SHOW_SET_ALERT_DIALOG", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is written true in the same branch, so the branch runs only while the stored
        // flag reads false; on later starts both flags are left alone.
        if (!SharePreferenceUtil.loadBoolean("IS_FIRST_SETUP")) {
            SharePreferenceUtil.saveBoolean("IS_FIRST_SETUP", true);
            enableSetAlertDialog();
        }

        // The config is one shared object, so every later reader of
        // CommonConfig.sharedCommonConfig sees these writes.
        CommonConfig.sharedCommonConfig.GM_APP_ID = "YOUR_ADMOB_APP_ID";
        CommonConfig.sharedCommonConfig.FB_NATIVE_AD_ID = "YOUR_NATIVE_AD_UNIT_ID";
        CommonConfig.sharedCommonConfig.GM_BANNER_AD_ID = "";
        CommonConfig.sharedCommonConfig.GM_NEWS_AD_ID = "";
        CommonConfig.sharedCommonConfig.GM_FULLSCREEN_VIDEO_AD_ID = "";
        CommonConfig.sharedCommonConfig.GM_INTERSTITIAL_AD_ID = "";
        CommonConfig.sharedCommonConfig.GM_REWARDED_VIDEO_AD_ID = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

        CommonConfig.sharedCommonConfig.XIAOMI_FULLSCREEN_AD_APPID = "YOUR_XIAOMI_APP_ID";
        CommonConfig.sharedCommonConfig.XIAOMI_FULLSCREEN_AD_BANNER_ID = "YOUR_XIAOMI_BANNER_ID";
        CommonConfig.sharedCommonConfig.XIAOMI_FULLSCREEN_AD_BLOCK_ID = "YOUR_XIAOMI_BLOCK_ID";
        CommonConfig.sharedCommonConfig.XIAOMI_FULLSCREEN_AD_INTERSTITIAL_ID = "YOUR_XIAOMI_INTERSTITIAL_ID";
        CommonConfig.sharedCommonConfig.XIAOMI_FULLSCREEN_AD_NATIVE_ID = "";
        CommonConfig.sharedCommonConfig.OPPO_FULLSCREEN_AD_APPID = "YOUR_OPPO_APP_ID";
        CommonConfig.sharedCommonConfig.OPPO_FULLSCREEN_AD_INTERSTITIAL_ID = "YOUR_OPPO_INTERSTITIAL_ID";

        // 按下载渠道选择广告ID
        CommonConfig.sharedCommonConfig.channelAppId = "YOUR_CHANNEL_APP_ID";
        // These defaults stay unless a channel block below matches; each block rewrites all seven
        // channel fields, including channelAppId above.
        CommonConfig.sharedCommonConfig.channelSplashAdId = "YOUR_DEFAULT_SPLASH_AD_ID";
        CommonConfig.sharedCommonConfig.channelBannerAdId = "YOUR_DEFAULT_BANNER_AD_ID";
        CommonConfig.sharedCommonConfig.channelNativeAdId = "";
        CommonConfig.sharedCommonConfig.channelInterstitialAdId = "";
        CommonConfig.sharedCommonConfig.channelFullScreenAdId = "YOUR_DEFAULT_FULLSCREEN_AD_ID";
        CommonConfig.sharedCommonConfig.channelRewardedVideoAdId = "YOUR_DEFAULT_REWARDED_VIDEO_AD_ID";
        // Each test compares two fixed strings, so its outcome never changes at run time: the
        // oppo, vivo and huawei blocks are skipped.
        if ("oppo".equalsIgnoreCase("baidu")) {
            CommonConfig.sharedCommonConfig.channelAppId = "YOUR_CHANNEL_APP_ID";
            CommonConfig.sharedCommonConfig.channelSplashAdId = "YOUR_OPPO_SPLASH_AD_ID";
            CommonConfig.sharedCommonConfig.channelBannerAdId = "";
            CommonConfig.sharedCommonConfig.channelNativeAdId = "";
            CommonConfig.sharedCommonConfig.channelInterstitialAdId = "";
            CommonConfig.sharedCommonConfig.channelFullScreenAdId = "YOUR_OPPO_FULLSCREEN_AD_ID";
            CommonConfig.sharedCommonConfig.channelRewardedVideoAdId = "YOUR_OPPO_REWARDED_VIDEO_AD_ID";
        }
        if ("vivo".equalsIgnoreCase("baidu")) {
            CommonConfig.sharedCommonConfig.channelAppId = "YOUR_CHANNEL_APP_ID";
            CommonConfig.sharedCommonConfig.channelSplashAdId = "YOUR_VIVO_SPLASH_AD_ID";
            CommonConfig.sharedCommonConfig.channelBannerAdId = "";
            CommonConfig.sharedCommonConfig.channelNativeAdId = "";
            CommonConfig.sharedCommonConfig.channelInterstitialAdId = "";
            CommonConfig.sharedCommonConfig.channelFullScreenAdId = "YOUR_VIVO_FULLSCREEN_AD_ID";
            CommonConfig.sharedCommonConfig.channelRewardedVideoAdId = "YOUR_VIVO_REWARDED_VIDEO_AD_ID";
        }
        if ("huawei".equalsIgnoreCase("baidu")) {
            CommonConfig.sharedCommonConfig.channelAppId = "YOUR_CHANNEL_APP_ID";
            CommonConfig.sharedCommonConfig.channelSplashAdId = "YOUR_HUAWEI_SPLASH_AD_ID";
            CommonConfig.sharedCommonConfig.channelBannerAdId = "";
            CommonConfig.sharedCommonConfig.channelNativeAdId = "";
            CommonConfig.sharedCommonConfig.channelInterstitialAdId = "";
            CommonConfig.sharedCommonConfig.channelFullScreenAdId = "YOUR_HUAWEI_FULLSCREEN_AD_ID";
            CommonConfig.sharedCommonConfig.channelRewardedVideoAdId = "YOUR_HUAWEI_REWARDED_VIDEO_AD_ID";
        }
        // This comparison holds, so its values replace the defaults and are the channel IDs in
        // effect.
        if ("baidu".equalsIgnoreCase("baidu")) {
            CommonConfig.sharedCommonConfig.channelAppId = "YOUR_CHANNEL_APP_ID";
            CommonConfig.sharedCommonConfig.channelSplashAdId = "YOUR_BAIDU_SPLASH_AD_ID";
            CommonConfig.sharedCommonConfig.channelBannerAdId = "";
            CommonConfig.sharedCommonConfig.channelNativeAdId = "";
            CommonConfig.sharedCommonConfig.channelInterstitialAdId = "";
            CommonConfig.sharedCommonConfig.channelFullScreenAdId = "YOUR_BAIDU_FULLSCREEN_AD_ID";
            CommonConfig.sharedCommonConfig.channelRewardedVideoAdId = "YOUR_BAIDU_REWARDED_VIDEO_AD_ID";
        }
        CommonConfig.sharedCommonConfig.curSplashPlatformNum = -1;
        CommonConfig.sharedCommonConfig.noAdPhoneList = new String[]{"2C7051C179D611A65CB34AED3255F136", "9E8A18C2A04EA50F41F258354D86601F", "7D08A034F6946BED1E0EF80F61A71124", "1FB61E9F3F955A3DEF1F1DCA2CD2C510", "226FF93D678B6499DF2DAA0AE56802F1", "181F363C876857CE4F79750F6A10D3AA", "0B309AE48FF11184EF7F091456C97114", "B5AC7BCDB4D323F1AFD6BE0EF7D787C9"};
        // By default, MoPub and GM ads are on, FB ads are off, and the shop is hidden; a valid
        // purchase below can switch all three networks off.
        CommonConfig.sharedCommonConfig.shouldUseFBAd = false;
        CommonConfig.sharedCommonConfig.shouldUseMoPubAd = true;
        CommonConfig.sharedCommonConfig.shouldUseGMAd = true;
        CommonConfig.sharedCommonConfig.isShopHide = true;
        CommonConfig.sharedCommonConfig.isToB = false;
        CommonConfig.sharedCommonConfig.defaultBuy = false;
            CommonConfig.sharedCommonConfig.ability_youmeng_key = "YOUR_UMENG_APP_KEY";
            CommonConfig.sharedCommonConfig.ability_json_oSS = "YOUR_OSS_KEY";
            CommonConfig.sharedCommonConfig.ability_json_secret = "YOUR_OSS_SECRET";


        // The strings differ, so shouldNoPay is not set here and the payment setup in the else
        // branch runs.
        if("baidu".equalsIgnoreCase("googlePlay")){
            AliPayCommonConfig.sharedCommonConfig.shouldNoPay = true;
        }else{
            //appid
            AliPayCommonConfig.APPID = "YOUR_ALIPAY_APP_ID";
            AliPayCommonConfig.RSA2_PRIVATE = "YOUR_RSA2_PRIVATE_KEY";
            // The channel passed here, "baidu", is the one whose block set the channel IDs above.
            AliPayCommonConfig.sharedCommonConfig.setOrderInformation("音频剪辑","baidu");
            AliPayCommonConfig.sharedCommonConfig.ONEMONTH_PRICE = 2.99;
            AliPayCommonConfig.sharedCommonConfig.THREEMONTH_PRICE = 6.99;
            AliPayCommonConfig.sharedCommonConfig.ONEYEAR_PRICE = 25.99;
            // This is also a comparison of fixed strings that fails, so the shop-visibility branch
            // is skipped and the next branch sets ads from the purchase state.
            if("samsung".equalsIgnoreCase("baidu")) {
                if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MyApplication.this)) {
                    CommonConfig.sharedCommonConfig.isShopHide = false;
                }else {
                    CommonConfig.sharedCommonConfig.isShopHide = true;
                }
            }else{
                // A valid product turns off all three ad networks and keeps the shop hidden;
                // otherwise the defaults set earlier stay, so MoPub and GM ads remain on.
                if (AliPayCommonConfig.sharedCommonConfig.getProductIsValid(MyApplication.this)) {
                    CommonConfig.sharedCommonConfig.shouldUseFBAd = false;
                    CommonConfig.sharedCommonConfig.shouldUseMoPubAd = false;
                    CommonConfig.sharedCommonConfig.shouldUseGMAd = false;
                    CommonConfig.sharedCommonConfig.isShopHide = true;
                }
            }

        }
        // Called after every write above, so anything it reads from the shared configs already
        // holds these values.
        Common.init(this);
    }

    /**
     * Refreshes the cached context with the application context.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        appContext = getApplicationContext();
    }
}
