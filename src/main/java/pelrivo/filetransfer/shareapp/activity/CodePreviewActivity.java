/*
 * Shows a QR code that encodes this device's details as JSON, plus a second QR code for a fixed
 * web address inside an overlay (rl_gp). initViews builds a SubCmdDeviceInfo from the static
 * DeviceInfo values and the app name, serialises it and renders it at two thirds of the screen
 * width. onClick, wired by the generated binding, opens or closes the overlay, copies a store
 * address to the clipboard, or posts a capture event and closes. Both bitmaps are kept in fields
 * so onDestroy can recycle them.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.SubCmdDeviceInfo;

import pelrivo.filetransfer.shareapp.R;

import app.util.AppUtils;
import app.util2.ConnectEvent;
import org.greenrobot.eventbus.EventBus;
import app.util2.ToastUtil;

import app.base.BaseTransferActivity;

import qrcode.QrCodeUtil;
import config.AppConstants;
import config.DeviceInfo;

public class CodePreviewActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.iv_code_preview)
    public ImageView ivCodePreview;
    @BindView(R.id.iv_gp_preview)
    public ImageView ivGPPreview;
    @BindView(R.id.rl_gp)
    public RelativeLayout rl_gp;
    /**
     * Either field stays null if its bitmap was never made; onDestroy checks for that.
     */
    public Bitmap qrBitmap, gpQrBitmap;

    /**
     * One handler serves six ids; tv_copy and tv_url fall through to the same clipboard branch.
     */
    @OnClick({R.id.fl_back,R.id.fl_cancel,R.id.tv_qr_scan,
            R.id.tv_url, R.id.tv_copy, R.id.tv_gp})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.tv_qr_scan:
                EventBus.getDefault().post(new ConnectEvent(AppConstants.CaptureMode.Capture_Phone));
                finish();
                break;
            case R.id.tv_gp:
                rl_gp.setVisibility(View.VISIBLE);
                break;
            case R.id.fl_cancel:
                rl_gp.setVisibility(View.GONE);
                break;
            case R.id.tv_copy:
            case R.id.tv_url:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // getSystemService may return null; the copy and its confirmation toast are
                // skipped in that case.
                if (clipboard != null) {
                    clipboard.setText("https://play.google.com/store/apps/details?id=pelrivo.filetransfer.shareapp");
                    ToastUtil.show(CodePreviewActivity.this, getResources().getString(R.string.str_copy_success));
                }
                break;
        }
    }

    @Override
    public void initViews() {
        tvTitle.setText(getResources().getString(R.string.my_qr_code));
        fl_back.setVisibility(View.VISIBLE);
        SubCmdDeviceInfo info = new SubCmdDeviceInfo(
                getResources().getString(R.string.app_name),
                "Android", DeviceInfo.deviceName,
                DeviceInfo.deviceId, DeviceInfo.ipAddress,
                DeviceInfo.port, DeviceInfo.portXfer, 3);
        int width = getResources().getDisplayMetrics().widthPixels;
        String json_str = AppUtils.toJsonString(info);
        // If serialisation yields an empty string, no bitmap is made, qrBitmap stays null and the
        // image view keeps whatever the layout gave it.
        if (!TextUtils.isEmpty(json_str)) {
            // Integer division runs before the multiply: a 1080 px screen gives 360 * 2 = 720 px,
            // and 1000 px gives 333 * 2 = 666 px.
            qrBitmap = QrCodeUtil.createQrBitmap(json_str, width / 3 * 2);
            ivCodePreview.setImageBitmap(qrBitmap);
        }

        // The second code is drawn at half the screen width and its view sized to the same square,
        // for example 540 by 540 on a 1080 px screen.
        android.widget.LinearLayout.LayoutParams params =
                new android.widget.LinearLayout.LayoutParams(width / 2, width / 2);
        ivGPPreview.setLayoutParams(params);
        gpQrBitmap = QrCodeUtil.createQrBitmap("https://www.vendor.example/download-app/", width / 2);
        ivGPPreview.setImageBitmap(gpQrBitmap);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_code_preview;
    }


    @Override
    public void onBackPressed() {
        // Back first closes the overlay if it is open, and only leaves the screen when it is
        // already hidden.
        if(rl_gp.getVisibility()==View.VISIBLE){
            rl_gp.setVisibility(View.GONE);
        }else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check avoids recycling a bitmap twice, and nulling the field lets the
        // pixel memory go with it.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
        if (gpQrBitmap != null && !gpQrBitmap.isRecycled()) {
            gpQrBitmap.recycle();
            gpQrBitmap = null;
        }
    }
}
