package com.mellario.songcutter.pro.util;

import com.cysano.common.preferences.Preferences;
import com.cysano.common.retention.RewardManager;

import java.util.Calendar;

public class RewardUtil {

    /**
     * Runs on the first resume of each MainActivity. Reward state is read from Preferences on
     * every query, so there is nothing to load here.
     */
    public static void init() {
    }

    /**
     * The check is delegated entirely to RewardManager.
     */
    public static boolean hasReward() {
        return RewardManager.getInstance().isRewardedToday();
    }

    private static boolean hasRewardKey(String rewardKey) {
        return RewardManager.getInstance().isRewarded(rewardKey);
    }

    public static boolean isRemoveOneThirdRewarded() {
        return hasRewardKey("REWARD_REMOVE_ONE_THIRD__LEY");
    }

    public static boolean isRemoveTwoThirdsRewarded() {
        return hasRewardKey("REWARD_REMOVE_TWO_THIRDS_LEY");
    }

    public static boolean isRemoveAllBannerRewarded() {
        return hasRewardKey("REWARD_REMOVE_ALL_BANNER_AD_KEY");
    }

    /**
     * Daily counter stored under "TODAY_TIMES_" plus the day key. It reads 0 when nothing is
     * stored yet.
     */
    public static int getTodayTimes() {
        String key = "TODAY_TIMES_" +getTodayKey();
        return (Integer) Preferences.getInstance().getValue(key, 0);
    }

    public static void incrementTodayTimes() {
        int todayTimes = getTodayTimes();
        todayTimes++;
        String key = "TODAY_TIMES_" +getTodayKey();
        Preferences.getInstance().putValue(key,todayTimes);
    }

    /**
     * The key joins year, month and day with '-', so each day has its own. Calendar.MONTH is
     * zero-based.
     */
    public static String getTodayKey() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR );
        int month = c.get(Calendar.MONTH );
        int day = c.get(Calendar.DAY_OF_MONTH);
        //年-月-日
        String key = year + "-" + month + "-" + day;
        return key;
    }


}
