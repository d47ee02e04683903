/*
 * TranslationView subclass with a constructor that layout XML inflation can use. It adds no
 * behaviour, and its layout override only calls the parent.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.util.AttributeSet;

public class ClipView extends TranslationView {

    public ClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}
