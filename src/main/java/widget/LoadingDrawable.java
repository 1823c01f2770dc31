/*
 * While running, draw() calls invalidateSelf(), so each frame asks for the next. start() records
 * the time and asks for the first redraw. stop() only clears the flag: the next draw paints the
 * arc at angle 0 and asks for no further frame.
 */
package widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner: a three-quarter arc drawn with paint that turns once a second while running.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    public boolean running;
    public long startTime;

    public LoadingDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A tenth of the shorter side, never under 2 px: 48x48 bounds give a stroke of 4.8.
        float stroke = Math.max(2f, Math.min(bounds.width(), bounds.height()) / 10f);
        paint.setStrokeWidth(stroke);
        // Inset by the stroke width so the stroked line, which spreads to both sides of the path,
        // stays inside the bounds.
        arcBounds.set(bounds.left + stroke, bounds.top + stroke, bounds.right - stroke, bounds.bottom - stroke);
        // Elapsed ms modulo 1000, times 0.36, gives degrees: 250 ms is 90 degrees and 1000 ms is
        // back to 0.
        float angle = running ? (SystemClock.uptimeMillis() - startTime) % 1000 * 0.36f : 0f;
        canvas.drawArc(arcBounds, angle, 270f, false, paint);
        if (running) {
            invalidateSelf();
        }
    }

    @Override
    public void start() {
        // A second start while running keeps the first start time, so the arc does not jump.
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return 48;
    }

    @Override
    public int getIntrinsicHeight() {
        return 48;
    }
}
