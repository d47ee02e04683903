/*
 * RecyclerView that refuses to intercept a move when the finger travels more horizontally than
 * vertically, or while the long-press or slide-move flag is set. This leaves those drags to the
 * child views. All other events go to the normal RecyclerView interception.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {

    private int lastTouchX;
    private int lastTouchY;
    private boolean longPressMode = false;

    private boolean slideMoveMode = false;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Raw screen coordinates keep the DOWN and MOVE positions in one coordinate space for the
        // delta comparison.
        int y = (int) e.getRawY();
        int x = (int) e.getRawX();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                //横向滑动、长按模式或滑动模式开启时不拦截事件
                if (Math.abs(x - lastTouchX) > Math.abs(y - lastTouchY) || longPressMode || slideMoveMode) {
                    // For example, a move 30 px sideways and 10 px down returns false here,
                    // leaving the drag to the child. A move 10 sideways and 30 down falls through
                    // to the default check.
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Both flags stay set until the caller clears them. While either is on, no move is
     * intercepted.
     */
    public void setLongPress(boolean longPress) {
        this.longPressMode = longPress;
    }

    public void setSlideMove(boolean slideMode) {
        this.slideMoveMode = slideMode;
    }
}
