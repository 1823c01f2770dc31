/*
 * Shows the guide for connecting another phone: a title bar, two instruction lines whose last
 * sentence is a tappable link, and a hidden panel (rl_gp) holding a QR code and a copyable app
 * store link. setupViews styles the links, sizes the preview to half the screen width and draws
 * the QR bitmap into it, and onDestroy recycles that bitmap. The first instruction link reveals
 * the panel and the second opens the system tethering settings. The cancel button or back hides
 * the panel before back will finish the screen.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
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

import qrcode.QrCodeUtil;

import app.util2.ToastUtil;

import app.base.BaseTransferActivity;

import pelrivo.filetransfer.shareapp.R;

public class PhoneGuidanceActivity extends BaseTransferActivity {
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_connect)
    public TextView tvConnect;
    @BindView(R.id.tv_friend)
    public TextView tvFriend;
    @BindView(R.id.tv_hot)
    public TextView tvHot;
    @BindView(R.id.iv_gp_preview)
    public ImageView ivGPPreview;
    @BindView(R.id.rl_gp)
    public RelativeLayout rl_gp;
    /**
     * Created in setupViews and owned by this activity; onDestroy recycles it and sets it to null.
     */
    public Bitmap qrBitmap;

    @OnClick({R.id.fl_back, R.id.tv_connect, R.id.tv_contact, R.id.fl_cancel, R.id.tv_copy, R.id.tv_url})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
            // Back and connect both just close the screen.
            case R.id.tv_connect:
                finish();
                break;
            // The copy button and the URL text both copy the same fixed link; if the clipboard
            // service is unavailable, nothing happens.
            case R.id.tv_copy: case R.id.tv_url:
                ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (cbm != null) {
                    cbm.setText("https://play.google.com/store/apps/details?id=databridge.filetransfer.shareapp");
                    ToastUtil.show(PhoneGuidanceActivity.this, getResources().getString(R.string.str_copy_success));
                }
                break;
            case R.id.fl_cancel:
                rl_gp.setVisibility(View.GONE);
                break;
            case R.id.tv_contact:
                Uri uri = Uri.parse("mailto:feedback@databridge.example");
                // Email chooser built the same way as on the PC guidance screen.
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                intent.putExtra(Intent.EXTRA_EMAIL, "feedback@databridge.example");
                startActivity(Intent.createChooser(intent, "Please select feedback mode："));
                break;
        }
    }

    @Override
    public void setupViews() {
        tv_title.setText(getResources().getString(R.string.connect_phone));
        fl_back.setVisibility(View.VISIBLE);
        // Trimmed before styling, and buildLinkText's click compares this trimmed text with the
        // guidance strings; LinkMovementMethod is needed for the span to receive taps.
        tvFriend.setText(buildLinkText(tvFriend.getText().toString().trim()));
        tvFriend.setMovementMethod(LinkMovementMethod.getInstance());
        tvHot.setText(buildLinkText(tvHot.getText().toString().trim()));
        tvHot.setMovementMethod(LinkMovementMethod.getInstance());
        int itemWidth = getResources().getDisplayMetrics().widthPixels;
        // Square preview half the screen width, e.g. 540 px on a 1080 px wide screen, and the QR
        // bitmap is generated with that same size value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth/2, itemWidth/2);
        ivGPPreview.setLayoutParams(params);
        qrBitmap = QrCodeUtil.createQrBitmap("https://www.databridge.example/download-app/", itemWidth/2);
        ivGPPreview.setImageBitmap(qrBitmap);
    }

    // Turns the part after the last period into a blue, underlined, clickable link.
    public final SpannableString buildLinkText(String text) {
        // The linked range is everything after the last period; with no period start is 0 and the
        // whole text is linked, and text ending in a period gives an empty range.
        int start = text.lastIndexOf(".") + 1;
        final int end = text.length();
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The action is chosen by matching the full built text against the app guidance
                // strings; any other text gets the link styling but no action.
                if (text.equals(getResources().getString(R.string.str_app_guidance1))) {
                    rl_gp.setVisibility(View.VISIBLE);
                } else if (text.equals(getResources().getString(R.string.str_app_guidance2))) {
                    try {
                        Intent intent = new Intent();
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setAction(Intent.ACTION_MAIN);
                        // Explicit component in the system settings app; if it can't be started,
                        // the exception is caught and a failure toast is shown.
                        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$TetherSettingsActivity"));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(PhoneGuidanceActivity.this, getResources().getString(R.string.enter_hs_failure));
                    }
                }
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLUE), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onBackPressed() {
        // Back closes the open panel first; only a second back finishes the screen.
        if (rl_gp.getVisibility() == View.VISIBLE) {
            rl_gp.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_phone_guidance;
    }

    @Override
    public void onDestroy() {
        // Checked for null and for already-recycled state so recycle runs at most once, and this
        // happens before super.onDestroy.
        if (null != qrBitmap && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        super.onDestroy();
    }
}
