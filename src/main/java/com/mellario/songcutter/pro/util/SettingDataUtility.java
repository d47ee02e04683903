/*
 * Builds the settings list data as a single group. It is a map with a GROUP_TITLE string and a
 * GROUP_DATA list of child labels.
 */
package com.mellario.songcutter.pro.util;

import android.content.Context;

import com.cysano.alipaycommon.base.AliPayCommonConfig;
import com.cysano.common.rate.AppRater;
import com.mellario.songcutter.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingDataUtility {
    public static ArrayList buildSettingData(Context context) {
        ArrayList<HashMap<String, Object>> data = new ArrayList<>();

        HashMap<String, Object> group = new HashMap<>();
        group.put("GROUP_TITLE", context.getResources().getString(R.string.setting_group_zero));

        ArrayList<String> child = new ArrayList<>();
        // The VIP entry appears only when payment is not turned off, and the rate entry only when
        // rating is enabled. So there are one to three children, and the feedback label is always
        // present. Positions shift with these flags.
        if(!AliPayCommonConfig.sharedCommonConfig.shouldNoPay) {
            child.add("VIP专享（限时降价）");
        }
        child.add(context.getResources().getString(R.string.setting_group_zero_child_zero));
        if(AppRater.sharedInstance.isRateEnabled()) {
            child.add(context.getResources().getString(R.string.setting_group_zero_child_one));
        }
        group.put("GROUP_DATA", child);
        data.add(group);
        return data;
    }
}
