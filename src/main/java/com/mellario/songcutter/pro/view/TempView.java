/*
 * Plain view that draws a source music's waveform as white line segments and also stores a
 * fragment music. setSourceMusic with a non-null value clears the cached points, decodes that
 * music's background image resource into a bitmap, copies its position and requests a redraw.
 * onDraw then computes the points once, for the height from onSizeChanged, and reuses them.
 */
package com.mellario.songcutter.pro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.mellario.songcutter.pro.bean.Music;
import com.mellario.songcutter.pro.bean.Position;

public class TempView extends View {
    private Music fragmentMusic;
    private Music sourceMusic;
    private int viewHeight;
    private float[] points;
    private Context context;
    private int strokeWidth = 1;

    private Paint paint = new Paint();

    private Position position;

    private final float density;

    private Bitmap bitmap;

    public TempView(Context context) {
        super(context);
        this.context = context;
        paint.setColor(Color.WHITE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        density = this.context.getResources().getDisplayMetrics().density;
    }

    public Music getFragmentMusic() {
        return fragmentMusic;
    }

    public Music getSourceMusic() {
        return sourceMusic;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points are computed on the first draw after a source music is set, and then reused for
        // every later draw.
        if (points == null && sourceMusic != null) {
            points = this.sourceMusic.getWaveformPoints(context, viewHeight);
        }
        if (points != null) {
            canvas.drawLines(points, paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewHeight = h;
    }


    /**
     * Stored only; the fragment music takes no part in drawing.
     */
    public void setFragmentMusic(Music fragmentMusic) {
        this.fragmentMusic = fragmentMusic;
    }

    public void setSourceMusic(Music music) {
        this.sourceMusic = music;
        // Passing null clears the field but keeps the old points and requests no redraw, so the
        // previous waveform keeps being drawn.
        if (music != null) {
            points = null;
            // Decoded on the calling thread each time a non-null source is set.
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), this.sourceMusic.getBackgroundImage());
            this.position = this.sourceMusic.getPosition();
            invalidate();
        }
    }
}
