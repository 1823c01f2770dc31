/*
 * Lets a signed-in user change their nickname. The typed name is posted as a multipart form to the
 * API base URL, and the JSON reply decides what happens next: the name is saved, an inline error
 * is shown, or the user is sent back to login. The stored login record under KEY_LOGIN_USER is
 * both the precondition (it needs a non-empty email and an expiry check result of 1) and what gets
 * updated on success. The network callbacks never touch views directly; they post numbered
 * messages to messageHandler, which shows or hides the progress dialog, toasts, or sets the error
 * text.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import pelrivo.filetransfer.shareapp.R;

import app.util.AppUtils;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;
import app.base.BaseTransferActivity;

import app.analytics.Analytics;
import config.DeviceInfo;
import api.ApiClientFactory;
import network.NetworkChecker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountNickActivity extends BaseTransferActivity {
    @BindView(R.id.et_nick)
    public EditText etNick;
    @BindView(R.id.tv_update)
    public TextView tvUpdate;
    @BindView(R.id.fl_nick_cancel)
    public FrameLayout fl_nick_cancel;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_error_nick)
    public TextView tv_error_nick;

    /**
     * Used only in onFailure, to choose between the network error text and the generic failure
     * text.
     */
    public NetworkChecker networkChecker;
    /**
     * Stays null until initViews sets it; while it is null, the update click returns right after
     * the progress dialog is shown.
     */
    public OkHttpClient httpClient;

    // 1: show progress dialog, 2: hide it, 3: toast, 4: inline nick error
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
                    ToastUtil.show(AccountNickActivity.this, String.valueOf(msg.obj));
                    break;
                case 4:
                    showNickError(String.valueOf(msg.obj));
                    break;
            }
        }
    };

    /**
     * Replaces the stored login with a placeholder whose id is -1 and whose email is null. Any
     * later update click then fails the email check and comes back here. It then queues the
     * re-login toast, opens AccountLoginActivity and closes this screen.
     */
    public final void redirectToLogin() {
        SerializedPrefs.writeSerializable(AccountNickActivity.this, "KEY_LOGIN_USER",
                new UserInfo(
                        -1L,
                        null,
                        null,
                        null, 0
                ));

        Message message = new Message();
        message.what = 3;
        message.obj = getResources().getString(R.string.error_login_agein);
        messageHandler.sendMessage(message);
        startActivity(new Intent(this, AccountLoginActivity.class));
        finish();
    }

    @OnClick({
            R.id.tv_update,
            R.id.fl_nick_cancel,
            R.id.fl_back
    })
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_update:
                ToastUtil.hideKeyboard(this);
                // This read may return null when no login is saved; the null case and the
                // empty-email case both go to the else branch, which redirects to login.
                UserInfo userInfo = (UserInfo) SerializedPrefs.readSerializable(
                        AccountNickActivity.this,
                        "KEY_LOGIN_USER"
                );
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                    // Only a compareDate result of exactly 1 lets the update go ahead; any other
                    // value is handled like an expired session.
                    long expire = ToastUtil.compareDate(userInfo.getExpire(), ToastUtil.getCurrentDate());
                    if (expire != 1) {
                        redirectToLogin();
                        return;
                    }

                    // The text is trimmed, so a name made only of spaces counts as empty and is
                    // rejected before any request is sent.
                    String nick = etNick.getText().toString().trim();
                    if (TextUtils.isEmpty(nick)) {
                        showNickError(getResources().getString(R.string.error_email_format));
                        return;
                    }
                    // This clears the message but leaves tv_error_nick visible, because
                    // showNickError only ever makes the line visible.
                    showNickError("");

                    // Message 2 hides the dialog again at the start of both network callbacks.
                    messageHandler.sendEmptyMessage(1);

                    if (httpClient == null) {
                        return;
                    }
                    // The form carries the action name, the device uuid, the stored user id and
                    // token, and the new name.
                    MultipartBody.Builder formBuild = new MultipartBody.Builder();
                    formBuild.setType(MultipartBody.FORM);
                    formBuild.addFormDataPart("act", "profile_update");
                    formBuild.addFormDataPart("uuid", DeviceInfo.uuid);
                    formBuild.addFormDataPart("user_id", String.valueOf(userInfo.getUser_id()));
                    formBuild.addFormDataPart("token", userInfo.getToken());
                    formBuild.addFormDataPart("name", nick);
                    MultipartBody formBody = formBuild.build();

                    Request.Builder requestBuilder = new Request.Builder();
                    requestBuilder.addHeader("User-Agent", "FileShare/1.0");
                    requestBuilder.url(ApiClientFactory.baseUrl);
                    requestBuilder.method("POST", formBody);
                    Request request = requestBuilder.build();
                    Call call = httpClient.newCall(request);
                    // enqueue runs the callbacks on an OkHttp worker thread, which is why they
                    // report through messageHandler instead of calling view methods.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            messageHandler.sendEmptyMessage(2);
                            if (!networkChecker.isNetworkAvailable()) {
                                showToast(AccountNickActivity.this, getResources().getString(R.string.error_network));
                            } else {
                                showToast(AccountNickActivity.this, getResources().getString(R.string.error_request_failure));
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The dialog is hidden before the body is read, so every outcome below
                            // closes it, including an IOException thrown by string().
                            messageHandler.sendEmptyMessage(2);
                            ResponseBody nickDataResponseBody = response.body();

                            if (nickDataResponseBody != null) {
                                // The body is read before the status check; string() consumes it,
                                // so it can be read only once.
                                String nickDataResult = nickDataResponseBody.string();
                                if (!response.isSuccessful()) {
                                    showToast(AccountNickActivity.this, getResources().getString(R.string.error_request_failure));
                                    return;
                                }

                                // Only a reply that parses to exactly one entry is interpreted,
                                // and the break after the loop body stops at that entry. For
                                // example, a single entry error whose value prints as "0" takes
                                // the success path. A single entry under any other key, a map with
                                // two keys, or a failed parse shows the generic failure toast.
                                Map<String, Object> resultMap = AppUtils.jsonToMap(nickDataResult);
                                if (resultMap != null && resultMap.size() == 1) {
                                    for (Map.Entry<String, Object> entry : resultMap.entrySet()) {
                                        if (entry.getKey().equals("error")) {
                                            // The value is turned into text so it can be matched
                                            // against the string cases below; it is also logged as
                                            // an analytics event before branching.
                                            String errorCode = String.valueOf(entry.getValue());
                                            Analytics.getInstance().logEvent("USER_NICK_ERROR", "USER_NICK_ERROR_CODE", errorCode);

                                            switch (errorCode) {
                                                case "0":
                                                    // The email of the userInfo read before the request
                                                    // is checked again. On success the new name is set
                                                    // on that same object, it is written back under
                                                    // KEY_LOGIN_USER, and the screen closes.
                                                    if (!TextUtils.isEmpty(userInfo.getEmail())) {
                                                        showToast(AccountNickActivity.this, getResources().getString(R.string.success_nick));

                                                        userInfo.setName(nick);
                                                        SerializedPrefs.writeSerializable(
                                                                AccountNickActivity.this,
                                                                "KEY_LOGIN_USER",
                                                                userInfo
                                                        );

                                                        finish();
                                                    }
                                                    break;
                                                // These codes, like 21205 and 21207, end without any
                                                // message to the user; the dialog was already hidden
                                                // above.
                                                case "21200":
                                                case "21201":
                                                case "21202":
                                                case "21203":
                                                    break;
                                                case "21204":
                                                    // This is sent as message 4 so the inline error text
                                                    // is set on the handler's thread rather than on the
                                                    // callback thread.
                                                    Message message = new Message();
                                                    message.what = 4;
                                                    message.obj = getResources().getString(R.string.error_name_too_lang);
                                                    messageHandler.sendMessage(message);
                                                    break;
                                                case "21205":
                                                    break;
                                                case "21206":
                                                    // Code 21206 discards the stored login and goes to
                                                    // the login screen.
                                                    redirectToLogin();
                                                    break;
                                                case "21207":
                                                    break;
                                            }
                                        } else {
                                            showToast(AccountNickActivity.this, getResources().getString(R.string.error_request_failure));
                                        }
                                        break;
                                    }
                                } else {
                                    showToast(AccountNickActivity.this, getResources()
                                            .getString(R.string.error_request_failure));
                                }
                            } else {
                                showToast(AccountNickActivity.this, getResources()
                                        .getString(R.string.error_request_failure));
                            }
                        }
                    });
                } else {
                    redirectToLogin();
                }
                break;
            case R.id.fl_nick_cancel:
                // Clearing the text fires afterTextChanged, which makes the clear button visible
                // again, so GONE is set after setText to keep the button hidden.
                etNick.setText("");
                fl_nick_cancel.setVisibility(View.GONE);
                break;
            case R.id.fl_back:
                finish();
                break;
        }
    }

    /**
     * Makes the error line visible before setting its text; passing an empty string clears the
     * message without hiding the line.
     */
    public final void showNickError(String msg) {
        if (tv_error_nick.getVisibility() != View.VISIBLE) {
            tv_error_nick.setVisibility(View.VISIBLE);
        }
        tv_error_nick.setText(msg);
    }

    /**
     * Static helper that wraps content in a what=3 message, so a toast can be requested from any
     * thread.
     */
    public static void showToast(AccountNickActivity accountNickActivity, String content) {
        Message message = new Message();
        message.what = 3;
        message.obj = content;
        accountNickActivity.messageHandler.sendMessage(message);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_nick;
    }

    @Override
    public void initViews() {
        // Both objects the update request depends on are created here and nowhere else.
        this.networkChecker = new NetworkChecker(this);
        this.httpClient = ApiClientFactory.getClient();
        tv_title.setText(getResources().getString(R.string.profile_nick));
        fl_back.setVisibility(View.VISIBLE);

        etNick.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence s, int start,
                    int count, int after
            ) {

            }

            @Override
            public void onTextChanged(
                    CharSequence s, int start,
                    int before, int count
            ) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change, including deleting down to empty, shows the clear button.
                fl_nick_cancel.setVisibility(View.VISIBLE);
            }
        });
    }
}
