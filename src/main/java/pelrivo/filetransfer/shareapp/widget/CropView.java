/*
 * Keeps two rectangles in view coordinates: imageRect, where the drawable is fitted, and
 * frameRect, the square crop frame. layoutImage computes both lazily from onDraw once the view has
 * a size, and onTouchEvent only ever moves frameRect. getCropImage maps frameRect back to the
 * drawable's intrinsic pixels using the ratio of intrinsic width to imageRect width. A caller that
 * swaps imageDrawable needs to set isImageChanged so both rectangles are recomputed.
 */
package pelrivo.filetransfer.shareapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows imageDrawable fitted into the crop area (the view width by showHeight) with a square
 * frame of side imageWidth over it. The frame starts in the centre and can be dragged within the
 * image; outside the frame the image is dimmed. getCropImage returns the part under the frame.
 */
public class CropView extends View {
    public Drawable imageDrawable;
    /**
     * Upper bound, in view pixels, for the frame side. It applies only when both imageWidth and
     * imageHeight are positive; the side is then at most the smaller of the two. Otherwise the
     * frame fills the shorter side of the fitted image.
     */
    public float imageWidth;
    public float imageHeight;
    /**
     * Set when a new or changed image is given; the next draw lays out the image and frame again.
     */
    public boolean isImageChanged;

    /**
     * Zero, or a value not below the view height, means the whole view height is used.
     */
    private int showHeight;
    private final RectF imageRect = new RectF();
    private final RectF frameRect = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position. Each move shifts the frame by the delta from here, then updates it.
     */
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height in px of the area the image is fitted into.
     */
    public void setShowHeight(int height) {
        showHeight = height;
    }

    /**
     * Fit-inside scaling centred in the area. Example: a 2000×1000 drawable in a 1000×800 area
     * gives scale min(0.5, 0.8) = 0.5, so the image is 1000×500 at top 150. The frame is then a
     * 500 px square centred on it, or smaller if imageWidth or imageHeight is smaller.
     */
    private void layoutImage() {
        float areaWidth = getWidth();
        float areaHeight = showHeight > 0 && showHeight < getHeight() ? showHeight : getHeight();
        float width = imageDrawable.getIntrinsicWidth();
        float height = imageDrawable.getIntrinsicHeight();
        float scale = Math.min(areaWidth / width, areaHeight / height);
        float left = (areaWidth - width * scale) / 2;
        float top = (areaHeight - height * scale) / 2;
        imageRect.set(left, top, left + width * scale, top + height * scale);
        float side = Math.min(imageRect.width(), imageRect.height());
        if (imageWidth > 0 && imageHeight > 0) {
            side = Math.min(side, Math.min(imageWidth, imageHeight));
        }
        frameRect.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a drawable is set and the view has been measured, because
        // layoutImage needs the width and height.
        if (imageDrawable == null || getWidth() == 0 || getHeight() == 0) return;
        // An empty imageRect means layout has never run, so the first draw lays out even if
        // isImageChanged was never set.
        if (isImageChanged || imageRect.isEmpty()) {
            layoutImage();
            isImageChanged = false;
        }
        // Bounds are reset on every draw because getCropImage sets the drawable's bounds to its
        // intrinsic size.
        imageDrawable.setBounds(Math.round(imageRect.left), Math.round(imageRect.top),
                Math.round(imageRect.right), Math.round(imageRect.bottom));
        imageDrawable.draw(canvas);
        // dim everything outside the frame
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four bands (above, below, left and right of the frame) cover the rest of the view
        // without painting over the frame area.
        canvas.drawRect(0, 0, getWidth(), frameRect.top, paint);
        canvas.drawRect(0, frameRect.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frameRect.top, frameRect.left, frameRect.bottom, paint);
        canvas.drawRect(frameRect.right, frameRect.top, getWidth(), frameRect.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        // A 2 dp outline, converted to px with the display density.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFFFFFFFF);
        canvas.drawRect(frameRect, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches before layout, or without an image, fall through to View's default handling.
        if (imageDrawable == null || frameRect.isEmpty()) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // the frame follows the finger but never leaves the image
                float dx = Math.max(imageRect.left - frameRect.left, Math.min(imageRect.right - frameRect.right, event.getX() - lastX));
                float dy = Math.max(imageRect.top - frameRect.top, Math.min(imageRect.bottom - frameRect.bottom, event.getY() - lastY));
                frameRect.offset(dx, dy);
                // The raw finger position is stored even when the move was clamped, so dragging
                // back moves the frame at once instead of first undoing the overshoot.
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The square of the image under the frame, at the image's own resolution. Before the view has
     * been laid out it is the centre square of the image.
     */
    public Bitmap getCropImage() {
        // Renders the drawable at its intrinsic size (at least 1×1) into an ARGB bitmap, so the
        // crop is taken at the drawable's own resolution rather than the screen scale.
        int width = Math.max(1, imageDrawable.getIntrinsicWidth());
        int height = Math.max(1, imageDrawable.getIntrinsicHeight());
        Bitmap source = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        imageDrawable.setBounds(0, 0, width, height);
        imageDrawable.draw(canvas);
        int side;
        int x;
        int y;
        if (imageRect.isEmpty()) {
            side = Math.min(width, height);
            x = (width - side) / 2;
            y = (height - side) / 2;
        } else {
            // scale converts view px to intrinsic px. Example: a 2000 px wide drawable shown 1000
            // px wide gives 2, so a 500 px frame 100 px from the image's left edge crops a 1000 px
            // square starting at x = 200.
            float scale = width / imageRect.width();
            side = Math.max(1, Math.round(frameRect.width() * scale));
            x = Math.round((frameRect.left - imageRect.left) * scale);
            y = Math.round((frameRect.top - imageRect.top) * scale);
        }
        // Rounding can push the square past the bitmap edge. side is therefore capped at the
        // smaller dimension, and x and y are clamped so that x + side ≤ width and y + side ≤
        // height, as createBitmap requires.
        side = Math.min(side, Math.min(width, height));
        x = Math.max(0, Math.min(x, width - side));
        y = Math.max(0, Math.min(y, height - side));
        return Bitmap.createBitmap(source, x, y, side, side);
    }
}
