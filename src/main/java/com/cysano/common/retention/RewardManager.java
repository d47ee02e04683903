package com.cysano.common.retention;

import com.cysano.common.preferences.Preferences;

import java.util.Calendar;

public class RewardManager {

    public static final String TAG = RewardManager.class.getCanonicalName();

    private static final RewardManager INSTANCE = new RewardManager();
    private Preferences preferences = Preferences.getInstance();

    private RewardManager() {

    }

    public static RewardManager getInstance() {
        return INSTANCE;
    }

    /**
     * Key for the current day: year, month and day of month, joined with '-'.
     */
    private String getTodayKey() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0. The parts are joined, not added, so no two days share a
        // key. For example, 29 February 2024 (month 1) gives "2024-1-29".
        String todayKey = year + "-" + month + "-" + date;
        return todayKey;
    }

    public boolean isRewarded(String key) {
        return (Boolean) preferences.getValue(key, Boolean.valueOf(false));
    }

    public boolean isRewardedToday() {
        // Computed on each call, so the key follows the current day.
        String key = getTodayKey();
        return (Boolean) preferences.getValue(key, Boolean.valueOf(false));

    }
}
