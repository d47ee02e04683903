/*
 * Draggable TranslationView that draws a music clip's waveform as white line segments. setMusic
 * stores the clip, drops any cached points and requests a redraw. onDraw then asks the Music for
 * points sized to the height recorded in onSizeChanged and draws them in one drawLines call.
 * Nothing is drawn until a music is set.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.mellario.songcutter.pro.bean.Music;

public class FakeWaveformTranslationView extends TranslationView {
    private Paint paint = new Paint();
    private int strokeWidth = 1;
    private Context context;
    private final float density;
    private Music music;
    private float[] points;
    private int viewHeight;

    public FakeWaveformTranslationView(Context context) {
        super(context);
        this.context = context;
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        density = this.context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are computed on the first draw after music is set, and then reused for every
        // later draw.
        if (points == null && music != null) {
            points = this.music.getWaveformPoints(context, viewHeight);
        }
        if (points != null) {
            canvas.drawLines(points, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only used for the next point computation. A resize alone does not clear cached points,
        // so they keep the old height until setMusic is called again.
        this.viewHeight = h;
    }

    /**
     * Passing null clears the points, so the view draws nothing from then on.
     */
    public void setMusic(Music music) {
        this.music = music;
        points = null;
        invalidate();
    }
}
