/*
 * Reads the screen size from display metrics and measures the width a view asks for.
 */
package com.mellario.songcutter.pro.util;

import android.content.Context;
import android.view.View;

/**
 * 屏幕和视图尺寸
 */
public class ViewSizeUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 视图的宽度；尚未布局的视图先按内容测量
     */
    public static int getViewWidth(View view) {
        // Measuring with UNSPECIFIED in both directions gives the width the content wants, not the
        // laid-out width, and it replaces the view's current measured size.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredWidth();
    }
}
