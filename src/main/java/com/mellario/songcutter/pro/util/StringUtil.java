/*
 * Formats a duration given in milliseconds as mm:ss, or as hh:mm:ss when hours are counted.
 */
package com.mellario.songcutter.pro.util;

import android.util.Log;

import java.util.Locale;

public class StringUtil {
    public static String formatDuration(float duration) {
        int second = 0;
        int minute = 0;
        int hour = 0;
        float totalSecond = duration / 1000f;
        String result = "";
        second = (int) totalSecond;
        minute = second / 60;
        // Hours are split out only when the minutes exceed 60. 125,000 ms gives "02:05", 3,700,000
        // ms gives "01:01:40", and exactly 3,600,000 ms gives "60:00".
        if(minute>60){
            hour = minute/60;
            Log.v("=====点击小时======","大于一小时"+hour);
            minute = minute % 60;
        }
        second = ((int) totalSecond) % 60;
        if(hour!=0){
            result =String.format(Locale.CHINA,"%02d:%02d:%02d", hour,minute,second);}
        else{
        result = String.format(Locale.CHINA, "%02d:%02d",minute,second);
        }
        return result;
    }
}
