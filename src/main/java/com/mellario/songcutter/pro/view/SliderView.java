package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 * Image that reports a drag as the horizontal offset from where the touch went down.
 */
public class SliderView extends AppCompatImageView {
    private float lastTouchX;
    private float lastTouchY;
    private int pointerId = -1;
    /**
     * Offset accumulated since ACTION_DOWN and reset on ACTION_UP and ACTION_CANCEL; not an
     * absolute position.
     */
    private float posX = 0;
    private float posY = 0;
    private SliderListener sliderListener;
    private Context context;
    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Remember where we started (for dragging)
                lastTouchX = x;
                lastTouchY = y;
                if (sliderListener != null) {
                    sliderListener.onSliderStart(this, x);
                }
                // Save the ID of this pointer (for dragging)
                pointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                Log.d("SliderView", "onTouchEvent: ");
                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        ev.findPointerIndex(pointerId);

                // findPointerIndex gives -1 when the tracked id is absent, for example after
                // CANCEL set it to -1; such moves are dropped.
                if (pointerIndex >= 0) {//成功找到id对应touch点索引

                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // Calculate the distance moved
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;
                    Log.d("SliderView", "dx = x - mLastTouchX: " + x + " - " + lastTouchX);
                    // Example: a touch down at x 100 that moves to 130 and then to 125 reports
                    // offsets of 30 and then 25.
                    posX += dx;
                    posY += dy;
                    Log.d("SliderView", "mPosX: " + posX);
                    if (sliderListener != null) {
                        sliderListener.onSliderMove(this, posX);
                    }


                    // Remember this touch position for the next move event
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                pointerId = -1;
                // The end callback gets the final offset before it is reset.
                if (sliderListener != null) {
                    sliderListener.onSliderEnd(this, posX);
                }
                posX = 0;
                posY = 0;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                pointerId = -1;
                posX = 0;
                posY = 0;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = ev.getActionIndex();
                final int pointerId = ev.getPointerId(pointerIndex);
                //重置新的事件轨迹追踪点, 这样第二个手指的点就不是从老的点开始追踪的
                if (pointerId == this.pointerId) {
                    // This was our active pointer going up. Continue
                    // tracking from the other pointer's position.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Picks index 1 or 0, so it follows the other finger only when exactly two are
                    // down.
                    float x = ev.getX(newPointerIndex);
                    float y = ev.getY(newPointerIndex);
                    lastTouchX = x;
                    lastTouchY = y;
                    this.pointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        // Consuming every event, DOWN included, keeps the later MOVE and UP events coming to this
        // view.
        return true;
    }

    public interface SliderListener {
        void onSliderStart(SliderView sliderView, float x);

        void onSliderMove(SliderView sliderView, float x);

        void onSliderEnd(SliderView sliderView, float x);
    }

    public void setSliderListener(SliderListener sliderListener) {
        this.sliderListener = sliderListener;
    }
}
