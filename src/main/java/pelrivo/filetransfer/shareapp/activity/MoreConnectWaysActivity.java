/*
 * Shows a menu of further connection methods and suffixes each option's label with " >". Each tap
 * becomes navigation: the USB, PIN and QR rows open ConnectActivity with a connect_type extra,
 * scanning posts a ConnectEvent through EventHelper, and showing a code opens CodePreviewActivity.
 * Every handled tap ends by closing this screen. The fields and click routing are filled by
 * MoreConnectWaysActivity_ViewBinding according to the @BindView and @OnClick annotations.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import pelrivo.filetransfer.shareapp.R;

import app.base.BaseTransferActivity;

import config.AppConstants;

import app.util2.ConnectEvent;
import app.util2.EventHelper;

public class MoreConnectWaysActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout flBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.tv_code_scan)
    public TextView tvCodeScan;
    @BindView(R.id.tv_code_show)
    public TextView tvCodeShow;
    @BindView(R.id.tv_usb)
    public TextView tvUsb;
    @BindView(R.id.tv_pin)
    public TextView tvPin;
    @BindView(R.id.tv_code)
    public TextView tvCode;
    @Override
    public int getLayoutId() {
        return R.layout.activity_more_ways;
    }

    @Override
    public void setupTexts() {
        tvTitle.setText(getResources().getString(R.string.more_ways_));
        flBack.setVisibility(View.VISIBLE);
        // Appends to whatever text the layout supplied, so running this twice on the same views
        // would add a second " >".
        tvCodeScan.setText(tvCodeScan.getText().toString()+" >");
        tvCodeShow.setText(tvCodeShow.getText().toString()+" >");
        tvUsb.setText(tvUsb.getText().toString()+" >");
        tvPin.setText(tvPin.getText().toString()+" >");
        tvCode.setText(tvCode.getText().toString()+" >");
    }

    /**
     * Passes the chosen method under the "connect_type" key; for example, a tap on ll_usb yields
     * connect_type "USB". It then finishes this activity itself, which is why its callers return
     * instead of breaking.
     */
    public final void openConnect(String type) {
        Intent mIntent = new Intent(this, ConnectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("connect_type", type);
        mIntent.putExtras(bundle);
        startActivity(mIntent);
        finish();
    }

    @OnClick({R.id.fl_back, R.id.ll_code_scan, R.id.ll_code_show, R.id.ll_usb, R.id.ll_pin, R.id.ll_code})
    public void onViewClicked(View view) {
        Intent intent = null;
        switch (view.getId()) {
            // The back, scan and show-code cases break to the shared finish() at the end; the
            // openConnect cases return because openConnect has already finished.
            case R.id.fl_back:
                break;
            case R.id.ll_code_scan:
                EventHelper.post(new ConnectEvent(AppConstants.CaptureMode.Capture_Phone));
                break;
            case R.id.ll_code_show:
                intent = new Intent(this, CodePreviewActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_usb:
                openConnect("USB");
                return;
            case R.id.ll_pin:
                openConnect("PIN_CODE");
                return;
            case R.id.ll_code:
                openConnect("QR_CODE");
                return;
            default:
                return;
        }
        finish();
    }
}
