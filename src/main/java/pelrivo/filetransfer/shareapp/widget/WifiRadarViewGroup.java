/*
 * Draws four concentric rings in onDraw. setDevices lays out one pill-shaped TextView per device
 * as a centred child, shifted by translation onto a polar position. Each label's click goes
 * through an AdapterItemClickListener built with this view and a one-based index, so index i + 1
 * maps back to devices.get(i). setDevices reads the current size, so if both sides are still 0
 * every label sits on the centre.
 */
package pelrivo.filetransfer.shareapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import java.util.List;

import app.ui.AdapterItemClickListener;

/**
 * The radar of nearby devices on the home screen: rings drawn around the centre and one tappable
 * label per device placed on them. Taps go to AdapterItemClickListener with the device's one-based
 * position; listener is the screen that handles them.
 */
public class WifiRadarViewGroup extends FrameLayout {

    /**
     * Marks the screen that handles the radar taps.
     */
    public interface OnRadarClickListener {
    }

    public OnRadarClickListener listener;
    /**
     * Stroke-only, 2 px wide, so the rings are outlines.
     */
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WifiRadarViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A FrameLayout skips onDraw by default; clearing willNotDraw lets the rings be drawn.
        setWillNotDraw(false);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2);
        ringPaint.setColor(Color.parseColor("#4D2196F3"));
    }

    public void setOnRadarClickListener(OnRadarClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the labels: device i sits at a fixed angle on one of the three rings, coloured by
     * platform (pc or phone).
     */
    public void setDevices(List<SubCmdDeviceInfo> devices) {
        // Old labels are removed on each call, so the list passed in fully replaces the previous
        // one.
        removeAllViews();
        // The smaller side bounds the layout. If one side is still 0, the larger one is used
        // instead.
        int size = Math.min(getWidth(), getHeight());
        if (size == 0) {
            size = Math.max(getWidth(), getHeight());
        }
        for (int i = 0; i < devices.size(); i++) {
            SubCmdDeviceInfo device = devices.get(i);
            TextView label = new TextView(getContext());
            label.setText(device.getDeviceName());
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            label.setSingleLine(true);
            // 6 dp in px. The labels get 12 dp of horizontal padding, 6 dp of vertical padding and
            // an 18 dp corner radius.
            int padding = (int) (6 * getResources().getDisplayMetrics().density);
            label.setPadding(padding * 2, padding, padding * 2, padding);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(padding * 3);
            // Only the platform value "pc" gets the first colour. Any other value, including null,
            // gets the second.
            background.setColor(Color.parseColor("pc".equals(device.getPlatform()) ? "#FF9800" : "#2196F3"));
            label.setBackground(background);
            // Each device turns a further 137.5° from −90°, which is straight up on screen because
            // y grows downward. Device 0 sits at −90°, device 1 at 47.5°, device 2 at 185°.
            double angle = Math.toRadians(i * 137.5 - 90);
            // The radius factor cycles 0.45, 0.65, 0.85 of half the size. With size 1000, devices
            // 0, 1, 2 and 3 sit 225, 325, 425 and again 225 px from the centre.
            double radius = size / 2.0 * (0.45 + 0.2 * (i % 3));
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            label.setTranslationX((float) (radius * Math.cos(angle)));
            label.setTranslationY((float) (radius * Math.sin(angle)));
            label.setOnClickListener(new AdapterItemClickListener(this, i + 1));
            addView(label, lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float max = Math.min(cx, cy);
        // Rings sit at a quarter, a half, three quarters and all of the shorter half-side. Labels
        // at 0.45–0.85 of half the size fall between them.
        for (int ring = 1; ring <= 4; ring++) {
            canvas.drawCircle(cx, cy, max * ring / 4f, ringPaint);
        }
    }
}
