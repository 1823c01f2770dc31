/*
 * Shows the guide for connecting to a PC: a title bar with back, two instruction lines whose last
 * sentence becomes a tappable link, and a hidden panel (rlPc) with a sized icon and copy buttons.
 * setupViews uses the ButterKnife-bound fields, and it looks up rlPc by hand, so onBackPressed and
 * the link clicks need setupViews to have run. The first instruction link reveals the panel and
 * the second opens the system tethering settings. Back closes the panel before it finishes the
 * screen.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.util.AppUtils;

import app.util2.ConnectEvent;
import org.greenrobot.eventbus.EventBus;
import app.util2.ToastUtil;

import app.callback.PcGuidanceClickListener;

import app.base.BaseTransferActivity;

import config.AppConstants;

import pelrivo.filetransfer.shareapp.R;

public class PcGuidanceActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout flBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_connect)
    public TextView tvConnect;
    @BindView(R.id.tv_friend)
    public TextView tvFriend;
    @BindView(R.id.tv_hot)
    public TextView tvHot;

    /**
     * Not bound by ButterKnife; it is assigned in setupViews and read by the link click and
     * onBackPressed, so it stays null until setupViews runs.
     */
    public RelativeLayout rlPc;

    /**
     * One handler for the three bound clicks, chosen by view id; any other id falls through and
     * does nothing.
     */
    @OnClick({R.id.fl_back, R.id.tv_connect, R.id.tv_contact})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.tv_connect:
                // Posts the PC capture mode on the default EventBus before finishing, so
                // subscribers registered at that moment receive it as this screen closes.
                EventBus.getDefault().post(new ConnectEvent(AppConstants.CaptureMode.Capture_Pc));
                finish();
                break;
            case R.id.tv_contact:
                Uri uri = Uri.parse("mailto:feedback@databridge.example");
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                // addressing.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_EMAIL, "feedback@databridge.example");
                startActivity(Intent.createChooser(intent, "Please select feedback mode："));
                break;
        }
    }

    @Override
    public void setupViews() {
        flBack.setVisibility(View.VISIBLE);
        tvTitle.setText(getResources().getString(R.string.connect_pc));
        // Trimmed before styling, and buildLinkText's click compares this trimmed text with the
        // guidance strings; without LinkMovementMethod the ClickableSpan would not receive taps.
        tvFriend.setText(buildLinkText(tvFriend.getText().toString().trim()));
        tvFriend.setMovementMethod(LinkMovementMethod.getInstance());
        tvHot.setText(buildLinkText(tvHot.getText().toString().trim()));
        tvHot.setMovementMethod(LinkMovementMethod.getInstance());
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        rlPc = findViewById(R.id.rl_pc);
        ImageView iconPc = findViewById(R.id.iv_icon_pc);
        // Square icon a third of the screen width minus 30 px, e.g. a 1080 px wide screen gives
        // 330 px per side; these are LinearLayout params, so the icon's parent has to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth/3 - 30, screenWidth/3 - 30);
        // 20 dp converted to pixels so the gap scales with screen density.
        params.topMargin = AppUtils.dpToPx(this, 20.0F);
        iconPc.setLayoutParams(params);
        // One listener class serves the cancel button and both copy buttons, which are told apart
        // by the integer 0, 1 or 2 passed with this activity.
        findViewById(R.id.fl_cancel_pc).setOnClickListener(new PcGuidanceClickListener(this, 0));
        TextView tv_hint_pc = findViewById(R.id.tv_hint_pc);
        StringBuilder sb = new StringBuilder();
        // The hint is a fixed label followed by the localized platform name in parentheses.
        sb.append("DataBridge (").append(getResources().getString(R.string.platform_pc)).append(")");
        tv_hint_pc.setText(sb.toString());
        findViewById(R.id.tv_copy_url_1).setOnClickListener(new PcGuidanceClickListener(this, 1));
        findViewById(R.id.tv_copy_url_2).setOnClickListener(new PcGuidanceClickListener(this, 2));
    }

    /**
     * Copies content to the clipboard and confirms with a toast; if the clipboard service is
     * unavailable, nothing is copied and no message appears.
     */
    public final void copyText(String content) {
        ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cbm != null) {
            cbm.setText(content);
            ToastUtil.show(this, getResources().getString(R.string.str_copy_success));
        }
    }


    // Turns the part after the last period into a blue, underlined, clickable link.
    public final SpannableString buildLinkText(String text) {
        // The link runs from just after the last period to the end: for "Step one. Tap here" the
        // period is at index 8, so start is 9 and " Tap here" is linked, leading space included;
        // with no period lastIndexOf gives -1 and the whole text is linked; text ending in a
        // period gives start equal to end and an empty range.
        int start = text.lastIndexOf(".") + 1;
        final int end = text.length();
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The click picks its action by comparing the whole text it was built from with
                // the two guidance strings, so text that matches neither is styled as a link but
                // does nothing when tapped.
                if (text.equals(getResources().getString(R.string.str_pc_guidance1))) {
                    rlPc.setVisibility(View.VISIBLE);
                } else if (text.equals(getResources().getString(R.string.str_pc_guidance2))) {
                    try {
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setAction(Intent.ACTION_MAIN);
                        // Explicit component in the system settings app; if that activity is
                        // missing or not exported on a device, startActivity throws and the
                        // failure toast is shown instead.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(PcGuidanceActivity.this, getResources().getString(R.string.enter_hs_failure));
                    }
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // All three spans share one range and exclusive flags, so text inserted at either edge is
        // not styled.
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onBackPressed() {
        // Back hides the panel when it is open, and closes the screen only when the panel is
        // already hidden.
        if (rlPc.getVisibility() == View.VISIBLE) {
            rlPc.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pc_guidance;
    }

}
