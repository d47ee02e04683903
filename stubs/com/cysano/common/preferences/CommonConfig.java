// Stand-in for the maker's common library's configuration holder: the ad/channel settings the
// application assigns at start-up. Nothing here reads them.
package com.cysano.common.preferences;

public class CommonConfig {

    public static CommonConfig sharedCommonConfig = new CommonConfig();

    public String GM_APP_ID;
    public String FB_NATIVE_AD_ID;
    public String GM_BANNER_AD_ID;
    public String GM_NEWS_AD_ID;
    public String GM_FULLSCREEN_VIDEO_AD_ID;
    public String GM_INTERSTITIAL_AD_ID;
    public String GM_REWARDED_VIDEO_AD_ID;

    public String XIAOMI_FULLSCREEN_AD_APPID;
    public String XIAOMI_FULLSCREEN_AD_BANNER_ID;
    public String XIAOMI_FULLSCREEN_AD_BLOCK_ID;
    public String XIAOMI_FULLSCREEN_AD_INTERSTITIAL_ID;
    public String XIAOMI_FULLSCREEN_AD_NATIVE_ID;
    public String OPPO_FULLSCREEN_AD_APPID;
    public String OPPO_FULLSCREEN_AD_INTERSTITIAL_ID;

    public String channelAppId;
    public String channelSplashAdId;
    public String channelBannerAdId;
    public String channelNativeAdId;
    public String channelInterstitialAdId;
    public String channelFullScreenAdId;
    public String channelRewardedVideoAdId;

    public int curSplashPlatformNum;
    public String[] noAdPhoneList;

    public boolean shouldUseFBAd;
    public boolean shouldUseMoPubAd;
    public boolean shouldUseGMAd;
    public boolean isShopHide;
    public boolean isToB;
    public boolean defaultBuy;

    public String ability_youmeng_key;
    public String ability_json_oSS;
    public String ability_json_secret;
}
