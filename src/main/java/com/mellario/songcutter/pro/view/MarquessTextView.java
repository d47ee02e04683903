/*
 * Text view whose focus report is driven by an external flag. Every constructor marks the view
 * selected, and isFocused returns the value set through setMarquess instead of the view's real
 * focus.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Description : 跑马灯文本控件
 */
public class MarquessTextView extends AppCompatTextView {

    private boolean marquess;

    private void initMarquee() {
        // Selected state lets a text view run its marquee without holding focus.
        setSelected(true);
    }

    public MarquessTextView(Context context) {
        super(context);
        initMarquee();
    }

    public MarquessTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee();
    }

    public MarquessTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initMarquee();
    }

    @Override
    public boolean isFocused() {
        return marquess;
    }

    /**
     * Only changes what isFocused reports; it does not redraw or restart anything by itself.
     */
    public void setMarquess(boolean marquess) {
        this.marquess = marquess;
    }
}
