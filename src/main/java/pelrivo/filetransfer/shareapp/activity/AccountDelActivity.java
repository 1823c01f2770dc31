/*
 * Screen for deleting the logged-in account after the user re-enters the password. setupWindow
 * loads the saved UserInfo and fills both hint texts, or closes the screen when none is stored.
 * onViewClicked checks the password and connectivity, shows the loading dialog through
 * dialogHandler, and posts a multipart form request whose response goes to AccountDelCallback.
 * showDelFailure lets that callback report a failure back on the UI thread.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.UserInfo;

import pelrivo.filetransfer.shareapp.R;

import app.base.DialogActivity;
import app.callback.AccountDelCallback;
import app.callback.AccountDelHintTask;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import config.DeviceInfo;

import api.ApiClientFactory;

import network.NetworkChecker;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AccountDelActivity extends DialogActivity {
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.ll_del)
    public LinearLayout llDel;
    @BindView(R.id.ll_del_success)
    public LinearLayout llDelSuccess;
    @BindView(R.id.tv_del_hint)
    public TextView tvDelHint;
    @BindView(R.id.tv_del_success_hint)
    public TextView tvDelSuccessHint;
    @BindView(R.id.et_pwd)
    public EditText etPwd;
    @BindView(R.id.tv_input_hint)
    public TextView tvInputHint;

    /**
     * Read from preferences in setupWindow. Its id and token authenticate the delete request, and
     * its email fills both hints.
     */
    public UserInfo userInfo;


    public NetworkChecker networkHelper;
    public OkHttpClient httpClient;

    /**
     * Message 1 shows the inherited loadingDialog and message 2 hides it. The isShowing checks
     * mean a repeated show or hide message does nothing.
     */
    public final Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (null != loadingDialog && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    };


    @Override
    public void setupWindow() {
        tvTitle.setText(getResources().getString(R.string.del_user));
        fl_back.setVisibility(View.VISIBLE);
        // Stored under "KEY_LOGIN_USER". A missing entry closes the screen, because the hints and
        // the request need the user's email, id and token.
        userInfo = (UserInfo) SerializedPrefs.readSerializable(this, "KEY_LOGIN_USER");
        if (null != userInfo) {
            tvDelHint.setText(getResources().getString(R.string.del_user_hint, userInfo.getEmail()));
            tvDelSuccessHint.setText(getResources().getString(R.string.del_user_success_hint, userInfo.getEmail()));
        } else {
            finish();
        }

        networkHelper = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_del;
    }

    @OnClick({R.id.fl_back, R.id.tv_ok, R.id.tv_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
            case R.id.tv_ok:
                finish();
                break;
            case R.id.tv_del:
                ToastUtil.hideKeyboard(this);
                // Input made only of whitespace trims to empty and is rejected with the input
                // hint, and no network call is made.
                String pwd = etPwd.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    tvInputHint.setVisibility(View.VISIBLE);
                    tvInputHint.setText(getResources().getString(R.string.input_hint_1));
                    return;
                }

                // With no connection, the error goes into the same hint view and nothing is sent.
                if (networkHelper.isNetworkAvailable()) {
                    dialogHandler.sendEmptyMessage(1);
                    // Posts act "delete_account", the device uuid, the user id, the token and the
                    // typed password to ApiClientFactory.baseUrl, with a fixed User-Agent header.
                    Call call = httpClient.newCall(new Request.Builder().addHeader("User-Agent", "TransferClient/1.0").url(ApiClientFactory.baseUrl).method("POST", new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("act", "delete_account").addFormDataPart("uuid", DeviceInfo.uuid).addFormDataPart("user_id", String.valueOf(userInfo.getUser_id())).addFormDataPart("token", userInfo.getToken()).addFormDataPart("password", pwd).build()).build());
                    // enqueue returns at once, and OkHttp delivers the response to
                    // AccountDelCallback on a worker thread, not the main thread.
                    call.enqueue(new AccountDelCallback(this));
                } else {
                    tvInputHint.setVisibility(View.VISIBLE);
                    tvInputHint.setText(getResources().getString(R.string.error_network));
                }
                break;
        }
    }


    /**
     * Static, so the callback needs only the activity reference. The hint task goes through
     * runOnUiThread because the caller may be off the main thread.
     */
    public static void showDelFailure(AccountDelActivity activity) {
        activity.runOnUiThread(new AccountDelHintTask(activity, 0));
    }
}
