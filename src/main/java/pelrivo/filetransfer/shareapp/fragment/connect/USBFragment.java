/*
 * Runs the USB connection screen, which has guidance, connecting, failure and success panels, of
 * which showConnecting and showGuidance make one visible. showConnecting records the start time,
 * posts a TimeoutRunnable, marks the activity busy and shows the connecting panel. showGuidance
 * returns to the guidance panel and resets the activity's connection. Retry leads back to
 * guidance, and the two links switch the activity to the QR or PIN connect type.
 */
package pelrivo.filetransfer.shareapp.fragment.connect;

import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.ConnectActivity;

import runnable.TimeoutRunnable;

public class USBFragment extends BaseFragment {
    // 等待超时时间
    private static final int CONNECT_TIMEOUT = 30 * 1000;

    /**
     * Assigned only by initActivity; the click handler and both show methods dereference it.
     */
    public ConnectActivity activity;

    @BindView(R.id.scroll_guidance)
    public NestedScrollView scrollGuidance;

    @BindView(R.id.scroll_state_ing)
    public NestedScrollView scroll_connect_ing;

    @BindView(R.id.scroll_state_failure)
    public NestedScrollView scroll_connect_failure;

    @BindView(R.id.scroll_state_success)
    public NestedScrollView scroll_state_success;

    // 重连
    @BindView(R.id.tv_try)
    public TextView tvTry;
    @BindView(R.id.tv_cancel)
    public TextView tvCancel;
    @BindView(R.id.iv_loading)
    public ImageView iv_loading;
    // 二连推荐
    @BindView(R.id.tv_recommend_1)
    public TextView tvRecommend1;
    @BindView(R.id.tv_recommend_2)
    public TextView tvRecommend2;

    // 开始时间
    public long startTime = -1;

    /**
     * Made with the fragment and never replaced, so it is bound to the looper of the thread that
     * built the fragment.
     */
    public final Handler handler = new Handler();

    @OnClick({R.id.tv_try, R.id.tv_recommend_1, R.id.tv_recommend_2})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Retry returns to the guidance panel and does not start a connection itself.
            case R.id.tv_try:
                showGuidance();
                break;
            case R.id.tv_recommend_1:
                // The USB screen links to the QR type (first link) and the PIN type (second link).
                activity.switchConnectType(ConnectActivity.ConnectType.WIFI_QR_TYPE);
                break;
            case R.id.tv_recommend_2:
                activity.switchConnectType(ConnectActivity.ConnectType.WIFI_PIN_TYPE);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isEventBusEnabled() {
        return false;
    }

    @Override
    public void onViewCreated(View view) {
        Glide.with(this).
                load(R.drawable.loading).into(iv_loading);
        // setFlags replaces the paint's whole flag set with only the underline flag rather than
        // adding to it.
        tvRecommend1.setText(getResources().getString(R.string.qr_connect_hint));
        tvRecommend1.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRecommend2.setText(getResources().getString(R.string.pin_connect_hint_));
        tvRecommend2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void initActivity() {
        // Fails with a ClassCastException if the host activity is not a ConnectActivity.
        activity = (ConnectActivity) getActivity();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_usb;
    }

    /**
     * Set Connection State
     */
    public void showConnecting() {
        // The view check comes first, so before the view exists neither startTime nor the timeout
        // is set.
        if (!isViewCreated) return;
        // 初始化开始时间并启动计时器
        startTime = System.currentTimeMillis();
        // The runnable fires after 30 * 1000 = 30000 ms; each call posts another, and none are
        // removed here.
        handler.postDelayed(new TimeoutRunnable(this), CONNECT_TIMEOUT);
        activity.isIdle = false;
        scrollGuidance.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_state_success.setVisibility(View.GONE);
        scroll_connect_ing.setVisibility(View.VISIBLE);
        tvCancel.setVisibility(View.GONE);
    }

    public void showGuidance() {
        if (!isViewCreated) return;
        // Already on guidance means no reset, so retry while guidance is showing leaves the
        // activity's connection alone.
        if (scrollGuidance.getVisibility() == View.VISIBLE) {
            return;
        }
        scroll_connect_ing.setVisibility(View.GONE);
        scroll_connect_failure.setVisibility(View.GONE);
        scroll_state_success.setVisibility(View.GONE);
        scrollGuidance.setVisibility(View.VISIBLE);
        activity.resetConnection();
    }
}
