/*
 * Hands out track colours from a fixed cycle of six, using one shared static index.
 */
package com.mellario.songcutter.pro.util;

import android.content.Context;
import android.graphics.Color;

/**
 * 音轨颜色：第一条音轨用第一种颜色，之后依次循环取下一种
 */
public class ColorUtil {
    private static final int[] TRACK_COLORS = {
            Color.parseColor("#FF4081"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#FF9800"),
            Color.parseColor("#9C27B0"),
            Color.parseColor("#00BCD4")
    };
    private static int index = 0;

    public static int getFirstTrackColor(Context context) {
        // Resetting to 0 means the next getTrackColor returns the second colour.
        index = 0;
        return TRACK_COLORS[index];
    }

    public static int getTrackColor(Context context) {
        // The index advances before the read, so calls after getFirstTrackColor give indexes 1, 2,
        // 3, 4, 5 and then 0 again.
        index = (index + 1) % TRACK_COLORS.length;
        return TRACK_COLORS[index];
    }
}
