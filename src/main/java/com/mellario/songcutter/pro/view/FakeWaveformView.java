/*
 * Image view that draws a music clip's waveform as line segments in a settable colour and reports
 * single taps. Height comes from onSizeChanged and from a global-layout listener. onDraw fetches
 * points from the Music for that height on first use and caches them until setMusic clears them.
 * Touches go to a gesture detector that exists only after setWaveformListener is called. Its
 * single-tap handler passes the tap x to the waveform listener and then fires the plain click
 * listener. onTouchEvent returns true for every event, so the view consumes every touch sequence.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import com.mellario.songcutter.pro.bean.Music;

public class FakeWaveformView extends AppCompatImageView {
    private Paint paint;
    private Context context;
    private Music music;
    private int strokeWidth = 1;
    private int viewHeight;
    private int color = Color.YELLOW;
    private GestureDetectorCompat gestureDetector;

    private WaveformListener waveformListener;
    private ViewOnClickListener viewClickListener;
    float[] points;

    public FakeWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        this.context = context;
        paint = new Paint();
        paint.setColor(color);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // The listener stays registered and refreshes viewHeight after every global layout pass,
        // not only on size changes.
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewHeight = getHeight();
            }
        });
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // music is dereferenced without a null check, so setMusic must have been called before the
        // view first draws.
        if (points == null) {
            points = this.music.getWaveformPoints(context, viewHeight);
        }
        if (points != null) {
            //一次调用绘制所有线段
            Log.d("VadView", "onDraw: " + music.getName() + " 绘制了");
            canvas.drawLines(points, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no detector yet, touches are still consumed but nothing is reported.
        if (gestureDetector != null)
            gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * The paint has to be updated too, because onDraw reads the paint and not the color field.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setMusic(Music music) {
        this.music = music;
        points = null;
        invalidate();
    }

    /**
     * This listener is only invoked from the gesture detector, so it has no effect until
     * setWaveformListener has also been called.
     */
    public void setViewOnClickListener(ViewOnClickListener listener) {
        this.viewClickListener = listener;
    }

    /**
     * Each call builds a new GestureDetectorCompat, replacing the previous one along with any
     * pending gesture state.
     */
    public void setWaveformListener(WaveformListener waveformListener) {
        this.waveformListener = waveformListener;
        //手势检测器
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Log.d("VadView", "onSingleTapUp: ");
                if (FakeWaveformView.this.waveformListener != null) {
                    int pointerIndex = e.getActionIndex();
                    Log.d("VadView", "onSingleTapUp: " + pointerIndex);
                    // The x is in this view's coordinates, read from the pointer of the up event
                    // that completed the tap.
                    float x = e.getX(pointerIndex);
                    FakeWaveformView.this.waveformListener.onWaveformTap(x);
                }
                if (viewClickListener != null) {
                    viewClickListener.onClick();
                }
                return true;
            }

        });
    }

    //波形图事件监听
    public interface WaveformListener {
        /**
         * 当波形图被点击时回调
         *
         * @param x 点击x坐标
         */
        void onWaveformTap(float x);
    }

    public interface ViewOnClickListener {
        void onClick();
    }
}
