/*
 * Runs the account sign-up screen: it checks the email, password and confirmation fields in order,
 * posts a multipart registration form with OkHttp, and reacts to the server's JSON reply. Network
 * callbacks run off the main thread, so dialog and toast changes go through the shared handler as
 * numbered messages. A file list received over the event bus is kept in shareFileList and handed
 * on to MainActivity when registration succeeds. initView must run before any register click,
 * since it creates the HTTP client and the network checker that the request path relies on.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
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

import com.mobie.lib_tool.bean.FileInfo;
import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import pelrivo.filetransfer.shareapp.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.util2.FileListHolder;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import app.base.BaseTransferActivity;

import app.util.AppUtils;

import config.ActivityFlags;
import config.AppConstants;
import config.DeviceInfo;

import api.ApiClientFactory;

import com.google.gson.Gson;

import network.NetworkChecker;

import app.analytics.Analytics;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountRegisterActivity extends BaseTransferActivity {
    @BindView(R.id.et_email)
    public EditText etEmail;
    @BindView(R.id.et_pwd)
    public EditText etPwd;
    @BindView(R.id.et_confirm)
    public EditText etConfirm;
    @BindView(R.id.fl_cancel_email)
    public FrameLayout flCancelEmail;
    @BindView(R.id.fl_state_pwd)
    public FrameLayout fl_state_pwd;
    @BindView(R.id.iv_state_pwd)
    public ImageView ivStatePwd;
    @BindView(R.id.fl_state_confirm)
    public FrameLayout fl_state_confirm;
    @BindView(R.id.iv_state_confirm)
    public ImageView ivStatePwdConfirm;
    @BindView(R.id.tv_policy)
    public TextView tv_policy;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.rl_root)
    public RelativeLayout rl_root;
    @BindView(R.id.tv_register)
    public TextView tv_register;
    @BindView(R.id.tv_error_email)
    public TextView tv_error_email;
    @BindView(R.id.tv_error_pwd)
    public TextView tv_error_pwd;
    @BindView(R.id.tv_error_confirm)
    public TextView tv_error_confirm;
    @BindView(R.id.rl_confirm)
    public RelativeLayout rl_confirm;
    //1 显示加载框，2 隐藏加载框，3 提示，4 邮箱错误提示
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Work posted from OkHttp's background threads lands here, on the looper of the thread
            // that created the activity, so the dialog and error views are only touched there.
            // Unknown codes are ignored.
            switch (msg.what) {
                case 1:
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
                    ToastUtil.show(AccountRegisterActivity.this, String.valueOf(msg.obj));
                    break;
                case 4:
                    showEmailError(String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Static wrapper that turns the text into a code-3 message, so a toast can be raised from the
     * network callback thread without touching views directly.
     */
    public static void showToast(AccountRegisterActivity accountRegisterActivity, String message) {
        Message msg = new Message();
        msg.what = 3;
        msg.obj = message;
        accountRegisterActivity.handler.sendMessage(msg);
    }

    /**
     * 保存上一个页面分享文件列表
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOuterShareFile(FileListHolder event) {
        //当前页面，则保存外部分享列表
        if (AppConstants.currentActivityName.equalsIgnoreCase(this.getClass().getSimpleName())) {
            // The list is kept only while AppConstants names this class as the current screen, so
            // lists posted for other screens are ignored. It is later forwarded to MainActivity
            // after a successful registration.
            shareFileList = event.files;
        }
    }

    /**
     * Consulted only in onFailure, to tell an offline device apart from other request failures.
     */
    public NetworkChecker networkChecker;
    /**
     * Stays null until initView runs; a register click made without a client stops before building
     * any request.
     */
    public OkHttpClient httpClient;
    /**
     * False means the field is masked. Each toggle click reads the current value, switches the
     * transformation and icon, then flips the flag.
     */
    public boolean pwdVisible = false;
    public boolean confirmVisible = false;
    /**
     * Set by the event subscriber and cleared in onDestroy; null or empty means MainActivity is
     * started without share extras.
     */
    public List<FileInfo> shareFileList = null;

    /**
     * ButterKnife's binding class routes clicks on all six listed views to this one method, which
     * then branches on the view id.
     */
    @OnClick({R.id.fl_back, R.id.fl_cancel_email, R.id.fl_state_pwd, R.id.fl_state_confirm, R.id.tv_policy, R.id.tv_register})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_cancel_email:
                // The email watcher's afterTextChanged fires on this setText and makes the clear
                // button visible again, so hiding it must come after clearing the text.
                etEmail.setText("");
                flCancelEmail.setVisibility(View.GONE);
                break;
            case R.id.fl_state_pwd:
                // A second click undoes the first: the masking transformation is restored when the
                // field is shown, and replaced with the plain-text one when it is masked.
                if (pwdVisible) {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivStatePwd.setImageResource(2131165364);
                } else {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivStatePwd.setImageResource(2131165365);
                }
                pwdVisible = !pwdVisible;
                break;
            case R.id.fl_state_confirm:
                if (confirmVisible) {
                    etConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ivStatePwdConfirm.setImageResource(2131165364);
                } else {
                    etConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ivStatePwdConfirm.setImageResource(2131165365);
                }
                confirmVisible = !confirmVisible;
                break;
            case R.id.tv_policy:
                // Opens WebActivity, which receives the page title and address as "title" and
                // "url" extras.
                Bundle targetBundle = new Bundle();
                targetBundle.putString("title", getString(R.string.policy_click_hint));
                targetBundle.putString("url", "https://www.appvendor.example/privacy-policy/");
                Intent webIntent = new Intent(this, WebActivity.class);
                webIntent.putExtras(targetBundle);
                startActivity(webIntent);
                break;
            case R.id.tv_register:
                // Checks run in a fixed order: email empty, email format, password empty,
                // confirmation empty, then password match. Each failure returns at once, so only
                // the first problem is shown. Each check that passes clears that field's message
                // with an empty string.
                ToastUtil.hideKeyboard(this);
                // Values are trimmed before checking, so " abc " and "abc" count as equal
                // passwords.
                String email = etEmail.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();
                String confirm = etConfirm.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    showEmailError(getResources().getString(R.string.error_email_null));
                    return;
                }
                showEmailError("");
                if (!AppUtils.isValidEmail(email)) {
                    showEmailError(getResources().getString(R.string.error_email_format));
                    return;
                }
                showEmailError("");
                if (TextUtils.isEmpty(pwd)) {
                    String errorText = getResources().getString(R.string.error_password_null);
                    // The password error view is shown and written directly here rather than
                    // through a helper. When the check passes, its text is set to "" rather than
                    // hiding the view.
                    if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                        tv_error_pwd.setVisibility(View.VISIBLE);
                    }
                    tv_error_pwd.setText(errorText);
                    return;
                }
                if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                    tv_error_pwd.setVisibility(View.VISIBLE);
                }
                tv_error_pwd.setText("");
                if (TextUtils.isEmpty(confirm)) {
                    showConfirmError(getResources().getString(R.string.error_password_null));
                    return;
                }
                showConfirmError("");
                if (!pwd.equals(confirm)) {
                    showConfirmError(getResources().getString(R.string.error_password_n_equal));
                    return;
                }
                showConfirmError("");
                // Shows the loading dialog before the request starts; each response and failure
                // path later sends code 2 to hide it.
                handler.sendEmptyMessage(1);
                if (null == httpClient) {
                    return;
                }
                // The form carries four parts: act, uuid, email and password. The confirmation
                // value is sent as the password, which is equal to pwd after the match check.
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                builder.addFormDataPart("act", "register");
                builder.addFormDataPart("uuid", DeviceInfo.uuid);
                builder.addFormDataPart("email", email);
                builder.addFormDataPart("password", confirm);
                MultipartBody body = builder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("User-Agent", "ShareApp/1.0");
                requestBuilder.url(ApiClientFactory.baseUrl);
                requestBuilder.method("POST", body);
                Request request = requestBuilder.build();
                // enqueue returns at once; OkHttp later calls exactly one of onFailure or
                // onResponse on one of its worker threads.
                Call call = httpClient.newCall(request);
                Callback callback = new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Hides the dialog first, then shows the offline message if no network is
                        // available, and the generic request-failure message otherwise.
                        handler.sendEmptyMessage(2);
                        if (!networkChecker.isNetworkAvailable()) {
                            showToast(AccountRegisterActivity.this, getResources().getString(R.string.error_network));
                            return;
                        }
                        showToast(AccountRegisterActivity.this, getResources().getString(R.string.error_request_failure));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody body = response.body();
                        if (null != body) {
                            // The body is read into a string once, because the same text is parsed
                            // twice below: into a map, and into UserInfo on success.
                            String bodyString = body.string();
                            if (response.isSuccessful()) {
                                Map<String, Object> result = AppUtils.jsonToMap(bodyString);
                                if (result != null) {
                                    // A map with exactly one entry is treated as an error reply. A
                                    // body such as {"error":"20106"} shows the already-registered
                                    // message under the email field. A single entry with any other
                                    // key shows the generic failure toast instead.
                                    if (result.size() == 1) {
                                        for (Map.Entry<String, Object> entry : result.entrySet()) {
                                            if (entry.getKey().equals("error")) {
                                                String errorCode = String.valueOf(entry.getValue());
                                                Analytics.getInstance().logEvent("USER_REGISTER_ERROR", "USER_REGISTER_ERROR_CODE", errorCode);
                                                handler.sendEmptyMessage(2);
                                                // Only these two codes produce a message. Any other
                                                // code is logged to analytics and simply hides the
                                                // dialog.
                                                switch (errorCode) {
                                                    case "20103":
                                                        Message message = new Message();
                                                        message.what = 4;
                                                        message.obj = getResources().getString(R.string.error_email_format);
                                                        handler.sendMessage(message);
                                                        break;
                                                    case "20106":
                                                        Message mesg = new Message();
                                                        mesg.what = 4;
                                                        mesg.obj = getResources().getString(R.string.error_account_already_register);
                                                        handler.sendMessage(mesg);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                handler.sendEmptyMessage(2);
                                                showToast(AccountRegisterActivity.this, getResources().getString(R.string.error_request_failure));
                                            }
                                        }
                                        return;
                                    }
                                    // Reached when the map has zero entries or more than one, and
                                    // both cases count as success. The whole body is then read as
                                    // a UserInfo and stored under KEY_LOGIN_USER before the app
                                    // moves on.
                                    handler.sendEmptyMessage(2);
                                    showToast(AccountRegisterActivity.this, getResources().getString(R.string.success_register));
                                    UserInfo user = new Gson().fromJson(bodyString, UserInfo.class);
                                    SerializedPrefs.writeSerializable(AccountRegisterActivity.this, "KEY_LOGIN_USER", user);
                                    // The share list is forwarded only when it is non-empty;
                                    // otherwise MainActivity starts without extras.
                                    if (shareFileList != null && !shareFileList.isEmpty()) {
                                        Intent intent = new Intent(AccountRegisterActivity.this, MainActivity.class);
                                        intent.putExtra("KEY_SHARE_FILEINFO_LIST", (Serializable) shareFileList);
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(AccountRegisterActivity.this, MainActivity.class);
                                        startActivity(intent);
                                    }
                                    // Clears the pending-login flag and then closes this screen
                                    // after starting MainActivity.
                                    ActivityFlags.loginPending = false;
                                    finish();
                                    return;
                                }
                            }
                        }
                        // Reached when the body is null, the status is not successful, or the map
                        // could not be built; all three cases show the generic failure toast.
                        handler.sendEmptyMessage(2);
                        showToast(AccountRegisterActivity.this, getResources().getString(R.string.error_request_failure));
                    }
                };
                call.enqueue(callback);
                break;
            default:
                break;
        }
    }

    /**
     * Makes the confirmation error view visible and then sets its text. Passing "" blanks the
     * message but leaves the view visible.
     */
    public final void showConfirmError(String str) {
        if (tv_error_confirm.getVisibility() != View.VISIBLE) {
            tv_error_confirm.setVisibility(View.VISIBLE);
        }
        tv_error_confirm.setText(str);
    }

    /**
     * Works the same way for the email field. It is called both from the click handler and through
     * handler code 4 for server-reported errors.
     */
    public final void showEmailError(String str) {
        if (tv_error_email.getVisibility() != View.VISIBLE) {
            tv_error_email.setVisibility(View.VISIBLE);
        }
        tv_error_email.setText(str);
    }

    @Override
    public boolean isEdgeToEdge() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the forwarded file list when the screen is destroyed.
        shareFileList = null;
    }

    /**
     * 注册界面
     */
    @Override
    public void initView() {
        // Both objects must exist before the first register click, because the request path
        // returns early without a client and onFailure calls networkChecker.
        networkChecker = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();

        fl_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.str_register));
        //邮箱改变
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each of the three watchers only ever shows its button, even when the field
                // becomes empty. Only the clear-email click hides a button again.
                flCancelEmail.setVisibility(View.VISIBLE);
            }
        });
        //密码框改变
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                fl_state_pwd.setVisibility(View.VISIBLE);
            }
        });
        //确认改变
        etConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                fl_state_confirm.setVisibility(View.VISIBLE);
            }
        });
        //禁止长按事件
        etPwd.setLongClickable(false);
        // Together with the long-click setting, this stops both password fields from offering
        // selection of their contents.
        etPwd.setTextIsSelectable(false);
        etConfirm.setLongClickable(false);
        etConfirm.setTextIsSelectable(false);
        // Paint.setFlags replaces every flag on the paint with underline alone; it does not add
        // underline to the existing flags.
        tv_policy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public int getLayoutId() {
        // Layout inflated by the base activity; it must contain every id that the binding class
        // looks up.
        return R.layout.activity_account_register;
    }

}
