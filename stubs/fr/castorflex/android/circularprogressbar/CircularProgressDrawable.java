/*
 * Stands in for fr.castorflex.android.circularprogressbar.CircularProgressDrawable (the
 * CircularProgressBar library, served only as an Android AAR): the indeterminate spinner drawable
 * that ProgressSpiner sets on the busy ProgressBar. Only what ProgressSpiner calls is here: the
 * Builder with sweep speed and stroke width, and a drawable that draws a turning arc.
 */
package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public class CircularProgressDrawable extends Drawable implements Animatable {

    /**
     * Degrees the arc turns per millisecond at sweep speed 1: one turn in 1.2 seconds.
     */
    public static final float DEGREES_PER_MS = 0.3f;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public final float sweepSpeed;
    public final float strokeWidth;
    public boolean running;
    public long startTime;

    public CircularProgressDrawable(int color, float sweepSpeed, float strokeWidth) {
        this.sweepSpeed = sweepSpeed;
        this.strokeWidth = strokeWidth;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        float inset = strokeWidth / 2f + 0.5f;
        bounds.set(rect.left + inset, rect.top + inset, rect.right - inset, rect.bottom - inset);
    }

    /**
     * The arc starts where time has turned it and grows and shrinks between 30 and 270 degrees
     * once per turn.
     */
    @Override
    public void draw(Canvas canvas) {
        float elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
        // One speed drives both the turn and the sweep here, while the library sets the rotation
        // speed apart from the sweep speed.
        float angle = (elapsed * DEGREES_PER_MS * sweepSpeed) % 360f;
        float phase = angle / 360f;
        // The arc swings between fixed 30 and 270 degrees here, while the library's Builder lets
        // the smallest and largest sweep angles be set.
        float sweep = 30f + 240f * (phase < 0.5f ? phase * 2f : (1f - phase) * 2f);
        canvas.drawArc(bounds, angle - 90f, sweep, false, paint);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public static class Builder {
        /**
         * No Builder method sets the color here, unlike the library's Builder, which has color and
         * colors; every spinner built here draws in this default.
         */
        public int color = 0xff33b5e5;
        public float sweepSpeed = 1f;
        public float strokeWidth;

        public Builder(Context context) {
            strokeWidth = 4f * context.getResources().getDisplayMetrics().density;
        }

        public Builder sweepSpeed(float sweepSpeed) {
            this.sweepSpeed = sweepSpeed;
            return this;
        }

        public Builder strokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(color, sweepSpeed, strokeWidth);
        }
    }
}
