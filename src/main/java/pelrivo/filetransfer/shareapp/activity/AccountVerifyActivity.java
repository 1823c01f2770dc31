/*
 * Lets a logged-in user confirm an email address in two server round trips. The send button posts
 * a form with act "email_validate_step1" to have a code mailed, and the verify button posts
 * "email_validate_step2" with the typed code. Both paths first check the UserInfo that initViews
 * read from SerializedPrefs and its expiry, and fall back to forceLogout, which overwrites the
 * saved user and opens the login screen. OkHttp callbacks report through the handler's message
 * codes, so the dialog, toasts and error labels are updated from the handler's thread. Each
 * accepted send press starts a CountdownTask on the same handler, and the send button ignores
 * presses until its label is back to the send text.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import app.util.AppUtils;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

import app.base.BaseTransferActivity;

import config.DeviceInfo;
import api.ApiClientFactory;
import network.NetworkChecker;

import pelrivo.filetransfer.shareapp.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AccountVerifyActivity extends BaseTransferActivity {
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_send)
    public TextView tv_send;
    @BindView(R.id.ll_code)
    public LinearLayout ll_code;
    @BindView(R.id.tv_error_code)
    public TextView tv_error_code;
    @BindView(R.id.et_code)
    public EditText etCode;
    @BindView(R.id.tv_error_email)
    public TextView tv_error_email;
    @BindView(R.id.et_email)
    public EditText etEmail;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.rl_root)
    public RelativeLayout rl_root;
    /**
     * Set in initViews; when null, both click paths stop after their UI steps without sending
     * anything.
     */
    public OkHttpClient httpClient;
    public NetworkChecker networkMonitor;
    /**
     * Read from prefs in initViews and checked by both click paths; a successful verify changes it
     * and writes it back under "KEY_LOGIN_USER".
     */
    public UserInfo userInfo;
    /**
     * Last trimmed address taken from etEmail by either button; a successful verify copies it into
     * userInfo.
     */
    public String email;
    /**
     * Counts send presses that passed validation and the label check, including ones whose request
     * is never sent or fails; CountdownTask reads it to choose the next wait.
     */
    public int sendCount = 0;
    /**
     * Decremented before it is shown, so a 60 start first displays "59 S"; reset to 60 or 1800
     * when it reaches zero.
     */
    public int countdownSeconds = 60;
    /**
     * Non-null while a countdown is running; message 6 checks it so a second press cannot start a
     * second countdown.
     */
    public CountdownTask countdownTask;
    // 1: show loading, 2: hide loading, 3: toast, 4: email error, 6: start resend countdown
    public final Handler handler = new Handler() {
        // The handler is created with no Looper argument, so it uses the looper of the thread that
        // builds the activity; messages sent from network threads are handled there.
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
                    ToastUtil.show(AccountVerifyActivity.this, String.valueOf(msg.obj));
                    break;
                case 4:
                    showEmailError(String.valueOf(msg.obj));
                    break;
                case 6:
                    // A task already running means the countdown is in progress, so nothing new is
                    // posted.
                    if (countdownTask == null) {
                        countdownTask = new CountdownTask();
                        handler.post(countdownTask);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Wraps text in message 3 so the OkHttp callbacks can raise a toast through the handler
     * instead of calling ToastUtil themselves.
     */
    public static void showToast(AccountVerifyActivity accountVerifyActivity, String msg) {
        Message message = new Message();
        message.what = 3;
        message.obj = msg;
        accountVerifyActivity.handler.sendMessage(message);
    }

    @OnClick({R.id.fl_back, R.id.tv_send, R.id.tv_verify})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.tv_send: {
                ToastUtil.hideKeyboard(this);
                // A missing user or one with no saved email cannot be verified, so the session is
                // dropped.
                if (userInfo == null || TextUtils.isEmpty(userInfo.getEmail())) {
                    forceLogout();
                    return;
                }
                // Any compareDate result other than 1 for the saved expiry against the current
                // date is treated as an ended session.
                long dataDiffer1 = ToastUtil.compareDate(userInfo.getExpire(), ToastUtil.getCurrentDate());
                if (dataDiffer1 != 1) {
                    forceLogout();
                    return;
                }
                email = etEmail.getText().toString().trim();
                if (TextUtils.isEmpty(email) || !AppUtils.isValidEmail(email)) {
                    String text = getResources().getString(R.string.error_email_format);
                    showEmailError(text);
                    return;
                }
                // Clears the error text from an earlier attempt; the label stays visible with
                // empty text.
                showEmailError("");
                String sendButtonText = tv_send.getText().toString().trim();
                // While a countdown runs the label reads like "42 S", so it no longer equals the
                // send text and the press is ignored.
                if (!sendButtonText.equals(getResources().getString(R.string.str_send))) {
                    return;
                }
                // The countdown starts before the request is built, so the button is locked even
                // when httpClient is null or the request later fails.
                handler.sendEmptyMessage(6);
                sendCount++;
                if (httpClient == null) {
                    return;
                }
                MultipartBody.Builder verifyEmailParams = new MultipartBody.Builder();
                verifyEmailParams.setType(MultipartBody.FORM);
                verifyEmailParams.addFormDataPart("act", "email_validate_step1");
                verifyEmailParams.addFormDataPart("uuid", DeviceInfo.uuid);
                verifyEmailParams.addFormDataPart("user_id", String.valueOf(userInfo.getUser_id()));
                verifyEmailParams.addFormDataPart("token", userInfo.getToken());
                verifyEmailParams.addFormDataPart("email", email);
                MultipartBody formBody = verifyEmailParams.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("User-Agent", "DemoClient/1.0");
                requestBuilder.url(ApiClientFactory.baseUrl);
                requestBuilder.method("POST", formBody);
                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);
                // enqueue runs the request asynchronously and calls back on an OkHttp thread,
                // which is why results go through showToast and handler messages.
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (!networkMonitor.isNetworkAvailable()) {
                            showToast(AccountVerifyActivity.this, getResources().getString(R.string.error_network));
                        } else {
                            showToast(AccountVerifyActivity.this, getResources().getString(R.string.error_request_failure));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String msg;
                        ResponseBody body = response.body();
                        if (body == null) {
                            msg = getResources().getString(R.string.error_request_failure);
                            showToast(AccountVerifyActivity.this, msg);
                            return;
                        }
                        String data = body.string();
                        if (response.isSuccessful()) {
                            Map<String, Object> map = AppUtils.jsonToMap(data);
                            // The reply must be a JSON object with exactly one key: {"error":0}
                            // passes, while {"error":0,"msg":"x"} has two keys and only gets the
                            // generic failure toast.
                            if (map == null || map.size() != 1) {
                                msg = getResources().getString(R.string.error_request_failure);
                                showToast(AccountVerifyActivity.this, msg);
                                return;
                            }
                            // msg is reset for each entry, so a key other than "error" ends in the
                            // failure toast. Code "0" breaks out of the switch to toast the
                            // success text; the listed codes use continue, which skips the toast
                            // below and shows their text under the email field instead, and
                            // unknown codes continue with no feedback.
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                msg = getResources().getString(R.string.error_request_failure);
                                if (entry.getKey().equals("error")) {
                                    String errorCode = String.valueOf(entry.getValue());
                                    switch (errorCode) {
                                        case "0":
                                            msg = getResources().getString(R.string.success_email);
                                            break;
                                        case "20504":
                                            // The server code for a rejected session ends the
                                            // login just as the local expiry check does.
                                            forceLogout();
                                            continue;
                                        case "20507":
                                            Message message = new Message();
                                            message.what = 4;
                                            message.obj = getResources().getString(R.string.str_verifyed);
                                            handler.sendMessage(message);
                                            continue;
                                        case "20509":
                                            Message message1 = new Message();
                                            message1.what = 4;
                                            message1.obj = getResources().getString(R.string.error_send_fail);
                                            handler.sendMessage(message1);
                                            continue;
                                        case "20510":
                                            Message message2 = new Message();
                                            message2.what = 4;
                                            message2.obj = getResources().getString(R.string.error_email_format);
                                            handler.sendMessage(message2);
                                            continue;
                                        case "20511":
                                            Message message3 = new Message();
                                            message3.what = 4;
                                            message3.obj = getResources().getString(R.string.error_account_already_register);
                                            handler.sendMessage(message3);
                                            continue;
                                        default:
                                            continue;
                                    }
                                }
                                // Reached for code "0" and for a single key that is not "error".
                                showToast(AccountVerifyActivity.this, msg);
                            }
                            return;
                        }
                        // A non-2xx status still has its body read above, but only the generic
                        // failure text is shown.
                        msg = getResources().getString(R.string.error_request_failure);
                        showToast(AccountVerifyActivity.this, msg);
                    }
                });
                break;
            }
            // Unlike send, this path checks empty email and bad format separately so each gets its
            // own message, and it also requires a code.
            case R.id.tv_verify: {
                ToastUtil.hideKeyboard(this);
                if (userInfo == null || TextUtils.isEmpty(userInfo.getEmail())) {
                    forceLogout();
                    return;
                }
                long dataDiffer2 = ToastUtil.compareDate(userInfo.getExpire(), ToastUtil.getCurrentDate());
                if (dataDiffer2 != 1) {
                    forceLogout();
                    return;
                }
                email = etEmail.getText().toString().trim();
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    String text = getResources().getString(R.string.error_email_null);
                    showEmailError(text);
                    return;
                } else {
                    showEmailError("");
                }
                if (!AppUtils.isValidEmail(email)) {
                    String text = getResources().getString(R.string.error_email_format);
                    showEmailError(text);
                    return;
                } else {
                    showEmailError("");
                }
                if (TextUtils.isEmpty(code)) {
                    String text = getResources().getString(R.string.str_error_code);
                    // The code error label is made visible in both branches; a non-empty code
                    // leaves it visible with empty text.
                    if (tv_error_code.getVisibility() != View.VISIBLE) {
                        tv_error_code.setVisibility(View.VISIBLE);
                    }
                    tv_error_code.setText(text);
                    return;
                } else {
                    if (tv_error_code.getVisibility() != View.VISIBLE) {
                        tv_error_code.setVisibility(View.VISIBLE);
                    }
                    tv_error_code.setText("");
                }
                // The loading dialog is hidden by message 2 from either callback.
                handler.sendEmptyMessage(1);
                if (httpClient == null) {
                    return;
                }
                // Same form as the send request except for the act value and the code sent as
                // "token_validate" in place of the email.
                MultipartBody.Builder verifyEmailParams = new MultipartBody.Builder();
                verifyEmailParams.setType(MultipartBody.FORM);
                verifyEmailParams.addFormDataPart("act", "email_validate_step2");
                verifyEmailParams.addFormDataPart("uuid", DeviceInfo.uuid);
                verifyEmailParams.addFormDataPart("user_id", String.valueOf(userInfo.getUser_id()));
                verifyEmailParams.addFormDataPart("token", userInfo.getToken());
                verifyEmailParams.addFormDataPart("token_validate", code);
                MultipartBody formBody = verifyEmailParams.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("User-Agent", "DemoClient/1.0");
                requestBuilder.url(ApiClientFactory.baseUrl);
                requestBuilder.method("POST", formBody);
                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Hides the dialog from message 1 before reporting the failure.
                        handler.sendEmptyMessage(2);
                        if (!networkMonitor.isNetworkAvailable()) {
                            showToast(AccountVerifyActivity.this, getResources().getString(R.string.error_network));
                        } else {
                            showToast(AccountVerifyActivity.this, getResources().getString(R.string.error_request_failure));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Hidden before any parsing, so every outcome of onResponse, including a
                        // null body or a bad map, removes the dialog.
                        handler.sendEmptyMessage(2);
                        String msg;
                        ResponseBody body = response.body();
                        if (body == null) {
                            msg = getResources().getString(R.string.error_request_failure);
                            showToast(AccountVerifyActivity.this, msg);
                            return;
                        }
                        String data = body.string();
                        if (response.isSuccessful()) {
                            Map<String, Object> map = AppUtils.jsonToMap(data);
                            if (map == null || map.size() != 1) {
                                msg = getResources().getString(R.string.error_request_failure);
                                showToast(AccountVerifyActivity.this, msg);
                                return;
                            }
                            for (Map.Entry<String, Object> entry : map.entrySet()) {
                                msg = getResources().getString(R.string.error_request_failure);
                                if (entry.getKey().equals("error")) {
                                    String errorCode = String.valueOf(entry.getValue());
                                    switch (errorCode) {
                                        case "0":
                                            // On success the saved user gets the address just
                                            // entered and an email_valid of 1, is written back to
                                            // prefs, and the screen closes; with no user email
                                            // nothing happens and the loop continues.
                                            if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                                                msg = getResources().getString(R.string.success_verify);
                                                showToast(AccountVerifyActivity.this, msg);
                                                userInfo.setEmail(email);
                                                userInfo.setEmail_valid(1);
                                                SerializedPrefs.writeSerializable(AccountVerifyActivity.this, "KEY_LOGIN_USER", userInfo);
                                                finish();
                                            }
                                            continue;
                                        // 20605 drops the session and 20607 breaks out to toast
                                        // the verify failure text; any other code continues
                                        // silently.
                                        case "20605":
                                            forceLogout();
                                            continue;
                                        case "20607":
                                            msg = getResources().getString(R.string.error_verify_fail);
                                            break;
                                        default:
                                            continue;
                                    }
                                }
                                showToast(AccountVerifyActivity.this, msg);
                            }
                            return;
                        }
                        msg = getResources().getString(R.string.error_request_failure);
                        showToast(AccountVerifyActivity.this, msg);
                    }
                });
                break;
            }
        }
    }

    /**
     * Makes the email error label visible if needed and sets its text, so passing "" clears the
     * message but keeps the label shown.
     */
    public final void showEmailError(String text) {
        if (tv_error_email.getVisibility() != View.VISIBLE) {
            tv_error_email.setVisibility(View.VISIBLE);
        }
        tv_error_email.setText(text);
    }

    /**
     * Overwrites the saved login with a new UserInfo built from -1 and null values, queues the
     * re-login toast as message 3, opens AccountLoginActivity and finishes this screen.
     */
    public final void forceLogout() {
        SerializedPrefs.writeSerializable(AccountVerifyActivity.this, "KEY_LOGIN_USER", new UserInfo(-1L, null, null, null, 0));
        String text = getResources().getString(R.string.error_login_agein);
        Message message = new Message();
        message.what = 3;
        message.obj = text;
        handler.sendMessage(message);
        startActivity(new Intent(AccountVerifyActivity.this, AccountLoginActivity.class));
        finish();
    }

    /**
     * Builds the network helpers, loads the saved user and pre-fills the email field when that
     * user has an email.
     */
    @Override
    public void initViews() {
        fl_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.str_verify));
        networkMonitor = new NetworkChecker(this);
        // Both click paths return early while this is null, so a failed lookup means no requests
        // are sent.
        httpClient = ApiClientFactory.getClient();
        userInfo = (UserInfo) SerializedPrefs.readSerializable(this, "KEY_LOGIN_USER");
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
            etEmail.setText(userInfo.getEmail());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_verify;
    }

    @Override
    public void onDestroy() {
        // A running countdown stops with the screen.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    /**
     * Each run lowers the count, posts itself again one second later and shows "N S" on the send
     * button. Starting from 60, the 60th run reaches zero: the label goes back to the send text,
     * the pending re-post is removed, the task reference is cleared so message 6 can make a new
     * one, and the count is reset to 60 after one or two sends or 1800 after three or more.
     */
    public class CountdownTask implements Runnable {
        @Override
        public void run() {
            countdownSeconds--;
            // Re-posting happens before the zero check, so the removeCallbacks call below is what
            // actually ends the loop.
            handler.postDelayed(this, 1000);
            tv_send.setText(countdownSeconds + " S");
            if (countdownSeconds == 0) {
                tv_send.setText(getResources().getString(R.string.str_send));
                handler.removeCallbacks(countdownTask);
                countdownTask = null;
                // longer wait once the code has been sent three or more times
                countdownSeconds = sendCount >= 3 ? 1800 : 60;
            }
        }
    }
}
