/*
 * Lets a logged-in user change their account password. Three password fields are checked locally,
 * then an OkHttp multipart POST sends the old and new password with the stored user id, token and
 * device uuid. onViewClicked drives both the checks and the request. The asynchronous OkHttp
 * callbacks show toasts, field errors and the loading dialog only by posting numbered messages to
 * handler, which applies them on the thread that created the activity. Success or an expired
 * session overwrites the stored login record with an empty one and opens AccountLoginActivity; eye
 * icons beside each field toggle masking.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import pelrivo.filetransfer.shareapp.R;

import app.analytics.Analytics;
import app.base.BaseTransferActivity;
import config.DeviceInfo;
import api.ApiClientFactory;
import network.NetworkChecker;
import app.util.AppUtils;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountPwdUpdateActivity extends BaseTransferActivity {

    /**
     * Both are created in initView and used by the update request: the checker only picks the
     * failure toast text, and a null client stops the request before it is built.
     */
    public NetworkChecker networkChecker;
    public OkHttpClient httpClient;
    @BindView(R.id.et_pwd_old)
    public EditText etPwdOld;
    @BindView(R.id.et_pwd_new)
    public EditText etPwdNew;
    @BindView(R.id.et_pwd_confirm)
    public EditText etPwdConfirm;
    @BindView(R.id.rl_old)
    public RelativeLayout rl_old;

    @BindView(R.id.fl_state_old)
    public FrameLayout fl_state_old;
    @BindView(R.id.iv_state_old)
    public ImageView ivStateOld;
    @BindView(R.id.tv_error_old)
    public TextView tvErrorOld;

    @BindView(R.id.fl_state_new)
    public FrameLayout fl_state_new;
    @BindView(R.id.iv_state_new)
    public ImageView ivStateNew;
    @BindView(R.id.tv_error_new)
    public TextView tvErrorNew;

    @BindView(R.id.fl_state_confirm)
    public FrameLayout fl_state_confirm;
    @BindView(R.id.iv_state_confirm)
    public ImageView ivStateConfirm;
    @BindView(R.id.tv_error_confirm)
    public TextView tvErrorConfirm;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    /**
     * False means the field is masked. Each tap on the matching eye frame swaps the transformation
     * and icon, then flips the flag, so flag and display stay in step.
     */
    public boolean oldPwdVisible = false;
    public boolean newPwdVisible = false;
    public boolean confirmPwdVisible = false;


    /**
     * Message codes: 1 shows the loading dialog, 2 dismisses it, 3 toasts msg.obj, 4 and 5 put
     * msg.obj in the old and new password error lines. Callbacks from other threads use these
     * codes instead of touching views.
     */
    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Checking isShowing makes repeated show or dismiss requests harmless, so code
                    // 2 can be sent on every response path without tracking state.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    ToastUtil.show(AccountPwdUpdateActivity.this, String.valueOf(msg.obj));
                    break;
                case 4:
                    showOldError(String.valueOf(msg.obj));
                    break;
                case 5:
                    showNewError(String.valueOf(msg.obj));
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_pwd_update;
    }

    @Override
    public void initView() {
        // The client comes from ApiClientFactory; if it returns null, the update click returns
        // before any request is built.
        networkChecker = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();
        fl_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.update_pwd));
        // Each watcher only reveals its eye toggle after the first edit. The frame is never hidden
        // again, even if the field is cleared.
        etPwdOld.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fl_state_old.setVisibility(View.VISIBLE);
            }
        });
        etPwdNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fl_state_new.setVisibility(View.VISIBLE);
            }
        });
        etPwdConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                fl_state_confirm.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * One handler for the back button, the update button and the three eye toggles, dispatched by
     * view id.
     */
    @OnClick({R.id.fl_state_old,R.id.fl_state_new,R.id.fl_state_confirm,R.id.fl_back,R.id.tv_update})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.tv_update:
                // Inputs are trimmed, so a field holding only spaces counts as empty and
                // surrounding spaces are never sent.
                ToastUtil.hideKeyboard(this);
                String pwdOld = etPwdOld.getText().toString().trim();
                String pwdNew = etPwdNew.getText().toString().trim();
                String pwdConfirm = etPwdConfirm.getText().toString().trim();
                // With no stored user or an empty email the else branch below sends the user to
                // log in. A record written by redirectToLogin has a null email, so it takes that
                // branch.
                UserInfo user = (UserInfo) SerializedPrefs.readSerializable(this, "KEY_LOGIN_USER");
                if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                    // Any compareDate result other than 1 between the expiry and the current date
                    // is treated as an expired session.
                    if (ToastUtil.compareDate(user.getExpire(), ToastUtil.getCurrentDate()) != 1) {
                        redirectToLogin();
                        return;
                    }
                    // 现密码
                    if (TextUtils.isEmpty(pwdOld)) {
                        showOldError(getResources().getString(R.string.error_password_null));
                        return;
                    }
                    // Passing "" clears the message but leaves the error line visible with empty
                    // text.
                    showOldError("");
                    // 新密码
                    if (TextUtils.isEmpty(pwdNew)) {
                        showNewError(getResources().getString(R.string.error_password_null));
                        return;
                    }
                    showNewError("");
                    // 确认密码
                    if (TextUtils.isEmpty(pwdConfirm)) {
                        showConfirmError(getResources().getString(R.string.error_password_null));
                        return;
                    }
                    // Checked only after all three fields are non-empty. A stale confirm error
                    // from an earlier attempt is not cleared on this path.
                    if (pwdNew.equals(pwdOld)) {
                        showNewError(getResources().getString(R.string.error_new_equal_old));
                        return;
                    }
                    showNewError("");
                    // 确认密码
                    if (!pwdNew.equals(pwdConfirm)) {
                        showConfirmError(getResources().getString(R.string.error_password_n_equal));
                        return;
                    }
                    showConfirmError("");

                    // The loading dialog is shown before the null-client check, so the check comes
                    // after the dialog is already up.
                    handler.sendEmptyMessage(1);
                    if (httpClient == null) return;

                    MultipartBody.Builder formBuilder = new MultipartBody.Builder();
                    // By this point pwdConfirm equals pwdNew, so new_password carries the new
                    // password. The token and user_id come from the stored login record.
                    formBuilder.setType(MultipartBody.FORM)
                            .addFormDataPart("act", "passwd")
                            .addFormDataPart("uuid", DeviceInfo.uuid)
                            .addFormDataPart("user_id",String.valueOf(user.getUser_id()))
                            .addFormDataPart("token", user.getToken())
                            .addFormDataPart("password", pwdOld)
                            .addFormDataPart("new_password", pwdConfirm);
                    MultipartBody formBody = formBuilder.build();

                    Request.Builder requestBuilder = new Request.Builder();
                    // POST to the shared base URL; the "act" form field selects the password
                    // operation.
                    requestBuilder.addHeader("User-Agent", "FileShare/1.0").url(ApiClientFactory.baseUrl).method("POST", formBody);
                    Request request = requestBuilder.build();

                    Call call = httpClient.newCall(request);
                    // OkHttp runs these callbacks off the main thread, so each reports through
                    // handler messages or showToast. Every path first sends code 2 to close the
                    // loading dialog.
                    Callback callback = new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            handler.sendEmptyMessage(2);
                            // The network check only chooses the toast text: no connection gives
                            // the network error, otherwise the generic request failure.
                            showToast(AccountPwdUpdateActivity.this, !networkChecker.isNetworkAvailable() ? getResources().getString(R.string.error_network) : getResources().getString(R.string.error_request_failure));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            handler.sendEmptyMessage(2);
                            ResponseBody body = response.body();
                            if (body != null) {
                                // string() reads the whole body and may throw IOException, which
                                // escapes onResponse after the dialog has already been dismissed.
                                String result = body.string();
                                // Only a present body with isSuccessful() true reaches JSON parsing. Every
                                // other case falls through to the request-failure toast below.
                                if (response.isSuccessful()) {
                                    Map<String, Object> map = AppUtils.jsonToMap(result);
                                    if (map != null) {
                                        // A single-key map is an error reply: key "error" carries
                                        // a code, any other single key gives the generic failure
                                        // toast. Maps with zero or two or more keys take the
                                        // success branch.
                                        if (map.size() == 1) {
                                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                                if (entry.getKey().equals("error")) {
                                                    String errorCode = String.valueOf(entry.getValue());
                                                    // Codes other than the three below are only logged.
                                                    Analytics.getInstance().logEvent("USER_PWD_UPDATE_ERROR", "USER_PWD_UPDATE_ERROR_CODE", errorCode);
                                                    // Example: {"error":"20408"} gives errorCode
                                                    // "20408", a code-4 message and the
                                                    // wrong-old-password text under the old field.
                                                    // "20406" sends the user to log in, "20409" flags
                                                    // new equal to old, and any other code shows
                                                    // nothing.
                                                    switch (errorCode) {
                                                        case "20406":
                                                            redirectToLogin();
                                                            break;
                                                        case "20408": {
                                                            Message msg = new Message();
                                                            msg.what = 4;
                                                            msg.obj = getResources().getString(R.string.error_pwd_old);
                                                            handler.sendMessage(msg);
                                                            break;
                                                        }
                                                        case "20409": {
                                                            Message msg = new Message();
                                                            msg.what = 5;
                                                            msg.obj = getResources().getString(R.string.error_new_equal_old);
                                                            handler.sendMessage(msg);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    showToast(AccountPwdUpdateActivity.this, getResources().getString(R.string.error_request_failure));
                                                }
                                            }
                                        } else {
                                            // Success ends the session: the stored user is
                                            // overwritten with the empty record and the login
                                            // screen opens, so the user must sign in again with
                                            // the new password.
                                            showToast(AccountPwdUpdateActivity.this,getResources().getString(R.string.success_update));
                                            SerializedPrefs.writeSerializable(AccountPwdUpdateActivity.this, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, 0));
                                            startActivity(new Intent(AccountPwdUpdateActivity.this, AccountLoginActivity.class));
                                            finish();
                                        }
                                    } else {
                                        showToast(AccountPwdUpdateActivity.this,getResources().getString(R.string.error_request_failure));
                                    }
                                    // Returning here means the shared failure toast below runs
                                    // only for a missing body or isSuccessful() false.
                                    return;
                                }
                            }
                            // Reached only when the body is null or the status is not successful,
                            // because the successful branch returns above.
                            showToast(AccountPwdUpdateActivity.this,getResources().getString(R.string.error_request_failure));
                        }
                    };
                    call.enqueue(callback);

                } else {
                    redirectToLogin();
                }
                break;
            case R.id.fl_state_old:
                // Toggling from visible restores masking with the crossed eye. Toggling from
                // masked shows plain text with the open eye.
                if(oldPwdVisible){
                    etPwdOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivStateOld.setImageResource(R.drawable.ic_state_eye_no);
                }else {
                    etPwdOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  //允许显示密码.
                    ivStateOld.setImageResource(R.drawable.ic_state_eye);
                }
                oldPwdVisible = !oldPwdVisible;
                break;
            case R.id.fl_state_new:
                if(newPwdVisible){
                    etPwdNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivStateNew.setImageResource(R.drawable.ic_state_eye_no);
                }else {
                    etPwdNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  //允许显示密码.
                    ivStateNew.setImageResource(R.drawable.ic_state_eye);
                }
                newPwdVisible = !newPwdVisible;
                break;
            case R.id.fl_state_confirm:
                if(confirmPwdVisible){
                    etPwdConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivStateConfirm.setImageResource(R.drawable.ic_state_eye_no);
                }else {
                    etPwdConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  //允许显示密码.
                    ivStateConfirm.setImageResource(R.drawable.ic_state_eye);
                }
                confirmPwdVisible = !confirmPwdVisible;
                break;
        }
    }
    /**
     * Each show*Error method makes its error line visible if needed and sets the text. An empty
     * string clears the message but does not hide the line.
     */
    public final void showOldError(String error) {
        if(tvErrorOld.getVisibility() != View.VISIBLE){
            tvErrorOld.setVisibility(View.VISIBLE);
        }
        tvErrorOld.setText(error);
    }
    public final void showConfirmError(String error) {
        if(tvErrorConfirm.getVisibility() != View.VISIBLE){
            tvErrorConfirm.setVisibility(View.VISIBLE);
        }
        tvErrorConfirm.setText(error);
    }

    public final void showNewError(String error) {
        if(tvErrorNew.getVisibility() != View.VISIBLE){
            tvErrorNew.setVisibility(View.VISIBLE);
        }
        tvErrorNew.setText(error);
    }

    /**
     * Writes the empty placeholder user (id -1, null strings, 0) so later reads fail the email
     * check, toasts via the handler, opens the login screen and finishes. It is also called from
     * the OkHttp callback thread on error 20406.
     */
    public final void redirectToLogin(){
        SerializedPrefs.writeSerializable(this, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, 0));
        String msg = getResources().getString(R.string.error_login_agein);
        showToast(AccountPwdUpdateActivity.this,msg);
        startActivity(new Intent(this, AccountLoginActivity.class));
        finish();
    }
    /**
     * Static so the anonymous callback can toast by posting code 3 to the activity's handler
     * rather than calling ToastUtil off the main thread.
     */
    public static void showToast(AccountPwdUpdateActivity context, String msg){
        Message message = new Message();
        message.what = 3;
        message.obj = msg;
        context.handler.sendMessage(message);
    }
}
