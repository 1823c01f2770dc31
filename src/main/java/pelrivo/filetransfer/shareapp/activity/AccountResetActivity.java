/*
 * Runs a two-step password reset screen. One button posts the email to request a verification
 * code, and another posts the email, code and new password to complete the reset. Both requests
 * are multipart POSTs to the same base URL, told apart by their "act" field. Their OkHttp
 * callbacks run off the main thread, so they report back through messageHandler messages instead
 * of touching views directly. A reply counts only when the response is successful and its JSON
 * parses to a single "error" entry, whose value picks the message shown; the send button is locked
 * by a self-reposting countdown that grows longer after three send attempts.
 */
package pelrivo.filetransfer.shareapp.activity;

import android.annotation.SuppressLint;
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

import java.io.IOException;
import java.util.Map;

import pelrivo.filetransfer.shareapp.R;

import app.util2.ToastUtil;

import app.base.BaseTransferActivity;

import app.analytics.Analytics;

import app.util.AppUtils;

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

/**
 * The view fields are filled in by the binding class before onViewClicked can run; networkMonitor
 * and httpClient are created in initViews.
 */
public class AccountResetActivity extends BaseTransferActivity {
    @BindView(R.id.et_email)
    public EditText etEmail;
    @BindView(R.id.et_pwd_new)
    public EditText etPwdNew;
    @BindView(R.id.et_code)
    public EditText etCode;
    @BindView(R.id.tv_send)
    public TextView tv_send;
    @BindView(R.id.fl_code_cancel)
    public FrameLayout fl_code_cancel;
    @BindView(R.id.fl_state_pwd)
    public FrameLayout fl_state_pwd;
    @BindView(R.id.iv_state_pwd)
    public ImageView iv_state_pwd;
    @BindView(R.id.fl_back)
    public FrameLayout fl_back;
    @BindView(R.id.tv_title)
    public TextView tv_title;
    @BindView(R.id.tv_error_email)
    public TextView tv_error_email;
    @BindView(R.id.tv_error_code)
    public TextView tv_error_code;
    @BindView(R.id.tv_error_pwd)
    public TextView tv_error_pwd;
    @BindView(R.id.rl_root)
    public RelativeLayout rl_root;
    @BindView(R.id.tv_reset)
    public TextView tv_reset;

    /**
     * Read only after a request fails, to choose between the network message and the generic
     * failure message.
     */
    public NetworkChecker networkMonitor;
    /**
     * Set in initViews; both request branches return early if it is still null, after they have
     * already changed the UI state.
     */
    public OkHttpClient httpClient;

    /**
     * Value of countdownSeconds at which the countdown stops and the send label comes back.
     */
    public static final int COUNTDOWN_END = 0;

    /**
     * Seconds left on the send lock. It is decremented before display, so the first tick shows "59
     * S"; it is reset to 60 or 1800 when a countdown finishes.
     */
    public int countdownSeconds = 60;
    /**
     * Incremented on every accepted send click, whether or not a request is then made; nothing in
     * this class resets it.
     */
    public int sendCount = 0;
    /**
     * Tracks whether the new password is currently shown as plain text; flipped after each
     * eye-button click.
     */
    public boolean passwordVisible = false;

    /**
     * One handler for the five clickable views wired by the binding class; each case picks its
     * work by view id.
     */
    @OnClick({R.id.tv_reset, R.id.tv_send, R.id.fl_back, R.id.fl_state_pwd, R.id.fl_code_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_send: {
                ToastUtil.hideKeyboard(this);
                String email = etEmail.getText().toString().trim();
                // Emptiness is checked before format so the user gets the more specific message;
                // each check that passes clears the error text.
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
                // During a countdown the label reads like "42 S", so this comparison ignores send
                // clicks until the countdown restores the send text.
                String sendText = tv_send.getText().toString().trim();
                if (sendText.equals(getResources().getString(R.string.str_send))) {
                    // start the resend countdown
                    messageHandler.sendEmptyMessage(8);

                    // The countdown has already started and the count rises even when the client
                    // is missing and nothing is sent.
                    sendCount += 1;
                    if (httpClient == null) return;

                    // The "act" field selects the first step on the server; the device uuid and
                    // the address travel as form parts.
                    MultipartBody.Builder body = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("act", "reset_password_step1")
                            .addFormDataPart("uuid", DeviceInfo.uuid)
                            .addFormDataPart("email", email);

                    MultipartBody formBody = body.build();
                    Request request = new Request.Builder().addHeader("User-Agent", "TransferApp/1.0")
                            .url(ApiClientFactory.baseUrl)
                            .method("POST", formBody)
                            .build();
                    Call call = httpClient.newCall(request);
                    // The call is enqueued asynchronously and both callbacks run on an OkHttp
                    // thread, which is why every UI change below goes through messageHandler.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            String msg;
                            // Network state is read at the moment of failure, so an offline device
                            // gets the network message instead of the generic one.
                            if (networkMonitor.isNetworkAvailable()) {
                                msg = getResources().getString(R.string.error_request_failure);
                            } else {
                                msg = getResources().getString(R.string.error_network);
                            }
                            showMessage(AccountResetActivity.this, msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                // The body is read into a string before the status check; a
                                // non-successful status still ends in the generic failure toast.
                                String result = responseBody.string();
                                if (response.isSuccessful()) {
                                    Map<String, Object> map = AppUtils.jsonToMap(result);
                                    // Only a one-entry object is accepted, so the loop below runs
                                    // once. Any other shape, or a parse that yields null, gets the
                                    // generic failure toast.
                                    if (map != null && map.size() == 1) {
                                        for (Map.Entry<String, Object> entry : map.entrySet()) {
                                            String key = entry.getKey();
                                            if (key.equals("error")) {
                                                String msg = "";
                                                String error = String.valueOf(entry.getValue());
                                                // "0" toasts success, while 20702, 20704 and 20706
                                                // put their text under the email field through
                                                // message 4. Any other code shows nothing and leaves
                                                // the countdown running.
                                                switch (error) {
                                                    case "0":
                                                        msg = getResources().getString(R.string.success_email);
                                                        showMessage(AccountResetActivity.this, msg);
                                                        break;
                                                    default:
                                                        break;
                                                    case "20702": {
                                                        Message message = new Message();
                                                        message.what = 4;
                                                        message.obj = getResources().getString(R.string.error_email_format);
                                                        messageHandler.sendMessage(message);
                                                        break;
                                                    }
                                                    case "20704": {
                                                        Message message = new Message();
                                                        message.what = 4;
                                                        message.obj = getResources().getString(R.string.error_account_n_exist);
                                                        messageHandler.sendMessage(message);
                                                        break;
                                                    }
                                                    case "20706": {
                                                        Message message = new Message();
                                                        message.what = 4;
                                                        message.obj = getResources().getString(R.string.error_send_fail);
                                                        messageHandler.sendMessage(message);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                // A single entry under any key other than "error" is
                                                // reported as a failed request.
                                                String msg = getResources().getString(R.string.error_request_failure);
                                                showMessage(AccountResetActivity.this, msg);
                                            }
                                        }
                                    } else {
                                        showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                                    }
                                } else {
                                    showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                                }
                            } else {
                                showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                            }
                        }
                    });
                }
                break;
            }
            case R.id.tv_reset: {
                ToastUtil.hideKeyboard(this);
                String code = etCode.getText().toString().trim();
                String emailAddress = etEmail.getText().toString().trim();
                String pwdNew = etPwdNew.getText().toString().trim();

                // Only emptiness is checked here, and an empty address gets the format message
                // rather than the empty-field message.
                if (TextUtils.isEmpty(emailAddress)) {
                    showEmailError(getResources().getString(R.string.error_email_format));
                    return;
                }
                showEmailError("");

                if (TextUtils.isEmpty(code)) {
                    String msg = getResources().getString(R.string.str_error_code);
                    // Both outcomes make the code error label visible; a present code just sets
                    // its text empty, so the label keeps its space.
                    if (tv_error_code.getVisibility() != View.VISIBLE) {
                        tv_error_code.setVisibility(View.VISIBLE);
                    }
                    tv_error_code.setText(msg);
                    return;
                } else {
                    if (tv_error_code.getVisibility() != View.VISIBLE) {
                        tv_error_code.setVisibility(View.VISIBLE);
                    }
                    tv_error_code.setText("");
                }

                // Same pattern as the code check: the label is made visible, with the message on
                // empty input and empty text otherwise.
                if (TextUtils.isEmpty(pwdNew)) {
                    String msg = getResources().getString(R.string.error_password_null);
                    if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                        tv_error_pwd.setVisibility(View.VISIBLE);
                    }
                    tv_error_pwd.setText(msg);
                    return;
                } else {
                    if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                        tv_error_pwd.setVisibility(View.VISIBLE);
                    }
                    tv_error_pwd.setText("");
                }

                // show the loading dialog
                messageHandler.sendEmptyMessage(6);

                if (httpClient == null) return;

                // The second step carries the code as "token_validate" and the new password, along
                // with the same uuid and email form parts as the first step.
                MultipartBody.Builder body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("act", "reset_password_step2")
                        .addFormDataPart("uuid", DeviceInfo.uuid)
                        .addFormDataPart("email", emailAddress)
                        .addFormDataPart("token_validate", code)
                        .addFormDataPart("new_password", pwdNew);

                MultipartBody formBody = body.build();
                Request request = new Request.Builder().addHeader("User-Agent", "TransferApp/1.0")
                        .url(ApiClientFactory.baseUrl)
                        .method("POST", formBody)
                        .build();
                Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The dialog is hidden on failure as well, so each completed call closes
                        // the dialog that message 6 opened before enqueueing.
                        messageHandler.sendEmptyMessage(2);
                        String msg;
                        if (networkMonitor.isNetworkAvailable()) {
                            msg = getResources().getString(R.string.error_request_failure);
                        } else {
                            msg = getResources().getString(R.string.error_network);
                        }
                        showMessage(AccountResetActivity.this, msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // hide the loading dialog
                        messageHandler.sendEmptyMessage(2);
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            String result = responseBody.string();
                            if (response.isSuccessful()) {
                                Map<String, Object> map = AppUtils.jsonToMap(result);
                                // Same acceptance rule as the first step: exactly one entry, keyed
                                // "error".
                                if (map != null && map.size() == 1) {
                                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                                        String key = entry.getKey();
                                        if (key.equals("error")) {
                                            String msg = "";
                                            String error = String.valueOf(entry.getValue());
                                            // Every reply code is logged, including "0" (success).
                                            Analytics.getInstance().logEvent("USER_PWD_RESET_ERROR", "USER_PWD_RESET_ERROR_CODE", error);
                                            // "0" closes the screen after queueing the success
                                            // toast. 20802 marks the email field, 20806 toasts a
                                            // verification failure, and other codes show nothing.
                                            switch (error) {
                                                case "0":
                                                    msg = getResources().getString(R.string.success_reset);
                                                    showMessage(AccountResetActivity.this, msg);
                                                    finish();
                                                    break;
                                                default:
                                                    break;
                                                case "20802": {
                                                    msg = getResources().getString(R.string.error_email_format);
                                                    Message message = new Message();
                                                    message.what = 4;
                                                    message.obj = msg;
                                                    messageHandler.sendMessage(message);
                                                    break;
                                                }
                                                case "20806":
                                                    msg = getResources().getString(R.string.error_verify_fail);
                                                    showMessage(AccountResetActivity.this, msg);
                                                    break;
                                            }
                                        } else {
                                            String msg = getResources().getString(R.string.error_request_failure);
                                            showMessage(AccountResetActivity.this, msg);
                                        }
                                    }
                                } else {
                                    showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                                }
                            } else {
                                showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                            }
                        } else {
                            showMessage(AccountResetActivity.this, getResources().getString(R.string.error_request_failure));
                        }
                    }
                });
                break;
            }
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_state_pwd:
                // The current state decides the switch: a visible password is masked and gets the
                // closed-eye icon, and a masked one is shown as plain text with the open-eye icon.
                if (passwordVisible) {
                    etPwdNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_state_pwd.setImageResource(R.drawable.draw_close_eye);
                } else {
                    etPwdNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_state_pwd.setImageResource(R.drawable.draw_open_eye);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.fl_code_cancel:
                // Clearing the text fires the code watcher, which makes this button visible again,
                // so the hide must come after setText.
                etCode.setText("");
                fl_code_cancel.setVisibility(View.GONE);
                break;
        }
    }

    // 2: hide dialog, 3: toast, 4: email error text, 6: show dialog, 8: start countdown
    @SuppressLint("HandlerLeak")
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    // The visibility guards make repeated show or hide messages harmless, and a
                    // null loadingDialog is skipped.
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
                    // msg.obj holds the text set by showMessage; String.valueOf turns a null obj
                    // into "null" instead of failing.
                    ToastUtil.show(AccountResetActivity.this, String.valueOf(msg.obj));
                    break;
                case 4:
                    showEmailError(String.valueOf(msg.obj));
                    break;
                case 8:
                    // Only one countdown may run. A second message 8 while one is active is
                    // ignored, so the label never ticks twice per second.
                    if (countdownTask == null) {
                        countdownTask = new CountdownTask();
                        messageHandler.post(countdownTask);
                    }
                    break;
            }
        }
    };

    /**
     * Non-null while a countdown is running; the task sets it back to null when it reaches zero.
     */
    public CountdownTask countdownTask;

    /**
     * Each run decrements, reschedules itself one second later and updates the label. Starting
     * from 60, the sixtieth run comes about 59 seconds after the first and brings the value to 0.
     */
    public class CountdownTask implements Runnable {
        @Override
        public void run() {
            countdownSeconds--;
            // Rescheduling happens before the zero check, so at zero the pending post has to be
            // removed again below.
            messageHandler.postDelayed(this, 1000);
            tv_send.setText(countdownSeconds + " S");
            if (countdownSeconds == COUNTDOWN_END) {
                String msg = getResources().getString(R.string.str_send);
                tv_send.setText(msg);
                messageHandler.removeCallbacks(countdownTask);
                countdownTask = null;
                // longer wait after three or more send attempts
                if (sendCount < 3) {
                    countdownSeconds = 60;
                } else {
                    countdownSeconds = 60 * 30;
                }
            }
        }
    }

    /**
     * Static helper that can be called from any thread: it wraps the text in a message 3 so the
     * toast is shown by the handler.
     */
    public static void showMessage(AccountResetActivity activity, String msg) {
        Message message = new Message();
        message.what = 3;
        message.obj = msg;
        activity.messageHandler.sendMessage(message);
    }

    /**
     * Makes the email error label visible and sets its text; passing "" clears the message but
     * leaves the label visible. It runs on the main thread, either directly or through message 4.
     */
    public final void showEmailError(String error) {
        if (tv_error_email.getVisibility() != View.VISIBLE) {
            tv_error_email.setVisibility(View.VISIBLE);
        }
        tv_error_email.setText(error);
    }

    @Override
    public void initViews() {
        // Creates the network checker and client that the click branches depend on, then shows the
        // back button and the title.
        networkMonitor = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();
        fl_back.setVisibility(View.VISIBLE);
        String reset = getResources().getString(R.string.reset_account);
        tv_title.setText(reset);

        // Any edit, including clearing the field, makes the clear button visible; only a click on
        // that button hides it again.
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fl_code_cancel.setVisibility(View.VISIBLE);
            }
        });
        // Any edit to the new password reveals the eye toggle, and nothing in this class hides it
        // again.
        etPwdNew.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fl_state_pwd.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Layout whose ids the binding class looks up for this screen.
        return R.layout.activity_account_reset;
    }

    @Override
    public void onDestroy() {
        // A running countdown stops with the screen.
        messageHandler.removeCallbacks(countdownTask);
        super.onDestroy();
    }
}
