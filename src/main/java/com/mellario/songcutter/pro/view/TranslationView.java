/*
 * Base view that turns touches into drag and press callbacks. onTouchEvent first feeds an optional
 * gesture detector, then tracks one active pointer. DOWN reports a drag start, and each MOVE adds
 * the pointer's movement to a running offset and reports it. UP reports either a long-press
 * release or a drag end, then zeroes the offset. If the tracked finger lifts while another stays
 * down, tracking moves to the other finger. The detector, created by setLongPressListener, sets
 * the long-press flag that UP reads, and it reports single taps.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mellario.songcutter.pro.bean.Music;

/**
 * Description : 投影区域的View控件
 */
public class TranslationView extends View {
    /**
     * pointerId is -1 whenever no drag is tracked. posX and posY hold the offset accumulated since
     * ACTION_DOWN, not an absolute position; UP and CANCEL reset them.
     */
    private int pointerId = -1;
    private float lastTouchX;
    private float lastTouchY;
    private float posX = 0;
    private float posY = 0;
    private Music fragmentMusic;
    /**
     * Set by the detector's onLongPress during a gesture and cleared on UP or CANCEL. It decides
     * which callback UP sends.
     */
    private boolean longPressed = false;
    private Music sourceMusic;
    private TranslationListener translationListener;
    private GestureDetectorCompat gestureDetector;
    private LongPressListener longPressListener;
    private Context context;

    public TranslationView(Context context) {
        super(context);
        setup(context);
    }

    public TranslationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
    }

    public Music getFragmentMusic() {
        return fragmentMusic;
    }

    public Music getSourceMusic() {
        return sourceMusic;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // The detector sees each event before the switch, so onSingleTapUp fires before
        // onTranslationEnd for the same UP.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = ev.getActionIndex();
                final float x = ev.getX(pointerIndex);
                final float y = ev.getY(pointerIndex);

                // Remember where we started (for dragging)
                lastTouchX = x;
                lastTouchY = y;
                // Start is reported before pointerId is saved, so the listener cannot rely on a
                // tracked pointer yet.
                if (translationListener != null) {
                    translationListener.onTranslationStart(this);
                }
                Log.d("LastTouch", "mLastTouchX: " + x + "mLastTouchY: " + y);
                // Save the ID of this pointer (for dragging)
                pointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        ev.findPointerIndex(pointerId);

                // findPointerIndex returns -1 when the tracked id is not in this event, for
                // example after CANCEL set it to -1. Such moves are skipped.
                if (pointerIndex >= 0) {//成功找到id对应touch点索引

                    final float x = ev.getX(pointerIndex);
                    final float y = ev.getY(pointerIndex);

                    // Calculate the distance moved
                    final float dx = x - lastTouchX;
                    final float dy = y - lastTouchY;

                    // For example, DOWN at x=100 and then moves to 110 and 125 report posX 10 and
                    // then 25: the total since DOWN, not the step.
                    posX += dx;
                    posY += dy;
                    if (translationListener != null) {
                        translationListener.onTranslating(this, posX, posY);
                    }

                    // Remember this touch position for the next move event
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                pointerId = -1;
                // A long press replaces the drag end. translationListener gets no end callback for
                // this gesture, even though it may have had a start and several moves.
                if (longPressed) {
                    if (longPressListener != null) {
                        longPressListener.onLongPressRelease(this);
                    }
                    posX = 0;
                    posY = 0;
                    longPressed = false;
                } else {
                    if (translationListener != null) {
                        translationListener.onTranslationEnd(this);
                    }
                    posX = 0;
                    posY = 0;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture ends with no release callback, and the next one starts from 0.
                pointerId = -1;
                posX = 0;
                posY = 0;
                longPressed = false;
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
                    // The replacement is index 1 if the lifted pointer was index 0, otherwise
                    // index 0. Resetting lastTouch to it stops posX from jumping by the distance
                    // between the fingers.
                    float x = ev.getX(newPointerIndex);
                    float y = ev.getY(newPointerIndex);

                    lastTouchX = x;
                    lastTouchY = y;
                    this.pointerId = ev.getPointerId(newPointerIndex);
                }
                break;
            }
        }
        return true;
    }

    public void setFragmentMusic(Music fragmentMusic) {
        this.fragmentMusic = fragmentMusic;
    }

    /**
     * Each call builds a new detector that replaces any previous one. Until this is called, long
     * presses are not detected, so UP always takes the drag-end branch.
     */
    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;

        //手势检测器
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // The flag is set whether or not a listener is present, so UP still skips
                // onTranslationEnd.
                if (TranslationView.this.longPressListener != null) {
                    TranslationView.this.longPressListener.onLongPress(TranslationView.this);
                }
                longPressed = true;
                super.onLongPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("TranslationView", "onSingleTapUp: ");
                if (TranslationView.this.longPressListener != null) {
                    // The x is in this view's coordinates.
                    float x = e.getX(e.getActionIndex());
                    TranslationView.this.longPressListener.onSingleTap(TranslationView.this, x);
                }
                // onTouchEvent ignores the detector's result, so this return value does not change
                // event handling.
                return true;
            }
        });
    }

    /**
     * Stored only; this class never reads either music itself.
     */
    public void setSourceMusic(Music sourceMusic) {
        this.sourceMusic = sourceMusic;
    }

    public void setTranslationListener(TranslationListener translationListener) {
        this.translationListener = translationListener;
    }

    /**
     * onTranslating's x and y carry the running offsets, not touch coordinates.
     */
    public interface TranslationListener {
        //拖拽开始时回调
        /*拖拽开始*/
        void onTranslationStart(TranslationView translationView);

        /*拖拽中*/
        void onTranslating(TranslationView translationView, float x, float y);

        /*拖拽结束*/
        void onTranslationEnd(TranslationView translationView);
    }

    //手势事件监听器
    public interface LongPressListener {
        /**
         * Fires from the detector while the finger is still down, so drag moves may continue to be
         * reported afterwards.
         */
        void onLongPress(View view);

        void onSingleTap(View view, float x);

        /**
         * Sent on the UP that ends a long-pressed gesture, in place of onTranslationEnd. A
         * cancelled gesture gets neither.
         */
        void onLongPressRelease(View view);
    }


}
