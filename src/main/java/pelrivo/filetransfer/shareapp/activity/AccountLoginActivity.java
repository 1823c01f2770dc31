/*
 * Runs the email and password sign-in screen: onClick checks the two fields, posts them as a
 * multipart form to the API base URL through OkHttp, and turns the JSON reply into either an error
 * message or a stored UserInfo followed by a move to MainActivity. OkHttp callbacks arrive on a
 * worker thread, so from there toasts, the loading dialog, the email error label and the timeout
 * countdown are driven through messageHandler codes 1 to 5. Each attempt restarts a countdown that
 * shows a timeout toast after about 45 seconds unless responseReceived was set by either callback
 * first. Files delivered over EventBus before sign-in are kept in shareFileList and handed to
 * MainActivity on success.
 */
package pelrivo.filetransfer.shareapp.activity;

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

import app.base.BaseTransferActivity;
import app.util.AppUtils;
import app.util2.FileListHolder;
import app.util2.SerializedPrefs;
import app.util2.ToastUtil;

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

import app.config.UserState;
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

public class AccountLoginActivity extends BaseTransferActivity {

    @BindView(R.id.fl_back)
    public FrameLayout fl_back;

    @BindView(R.id.tv_title)
    public TextView tv_title;

    @BindView(R.id.et_email)
    public EditText etEmail;

    @BindView(R.id.et_pwd)
    public EditText etPwd;

    @BindView(R.id.tv_forget)
    public TextView tvForget;

    @BindView(R.id.tv_register)
    public TextView tvRegister;

    @BindView(R.id.tv_login)
    public TextView tvLogin;

    @BindView(R.id.fl_email_cancel)
    public FrameLayout fl_email_cancel;

    @BindView(R.id.fl_pwd_state)
    public FrameLayout fl_pwd_state;

    @BindView(R.id.iv_pwd_state)
    public ImageView iv_pwd_state;

    @BindView(R.id.rl_root)
    public RelativeLayout rl_root;


    @BindView(R.id.tv_error_email)
    public TextView tv_error_email;
    @BindView(R.id.tv_error_pwd)
    public TextView tv_error_pwd;
    @BindView(R.id.rl_pwd)
    public RelativeLayout rl_pwd;

    /*默认为不显示密码*/
    public boolean passwordVisible = false;

    public NetworkChecker networkHelper;
    public OkHttpClient httpClient;

    /**
     * Seconds left before the timeout toast; each run of CountdownRunnable takes one off, and it
     * goes back to 45 when the countdown ends or is restarted by code 5.
     */
    public int countdownSeconds = 45;
    /**
     * The single countdown in flight, or null; code 5 cancels it before posting a new one, so
     * repeated login taps never leave two runnables ticking.
     */
    public CountdownRunnable countdownTask;

    /**
     * Cleared before each request and set by onFailure or onResponse; when the countdown reaches
     * zero it decides whether the timeout toast is shown.
     */
    public boolean responseReceived = false;


    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * constructs the activity; the codes are 1 show loading, 2 dismiss loading, 3 toast msg.obj, 4
     * email error with msg.obj, 5 restart the countdown.
     */
    public final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Does nothing when the base class has no loadingDialog, and show is skipped if
                // the dialog is already up, so repeated 1s are harmless.
                case 1:
                    //loading
                    if (loadingDialog == null) {
                        return;
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                case 2:
                    if (loadingDialog == null) {
                        return;
                    }
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 3:
                    ToastUtil.show(AccountLoginActivity.this, String.valueOf(msg.obj));
                    break;
                // Lets the network callback set the email error label, since the view is then
                // changed on the handler's thread rather than on the OkHttp one.
                case 4:
//                    email 格式错误
                    String emailMessage = String.valueOf(msg.obj);
                    showEmailError(emailMessage);
                    break;
                // Cancels any running countdown and puts the count back to 45 before posting a
                // fresh runnable, whose first tick runs as soon as the handler gets to it.
                case 5:
                    if (countdownTask != null) {
                        messageHandler.removeCallbacks(countdownTask);
                        countdownTask = null;
                        countdownSeconds = 45;
                    }
                    countdownTask = new CountdownRunnable();
                    messageHandler.post(countdownTask);
                    break;
            }
        }
    };

    /**
     * 接收分享的文件集合
     */
    public List<FileInfo> shareFileList = null;


    /**
     * EventBus delivers on the main thread; the list is kept only when
     * AppConstants.currentActivityName equals this class's simple name, ignoring case, so events
     * arriving while another screen is current are dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyOuterShareFile(FileListHolder shareHolder) {
        if (AppConstants.currentActivityName.equalsIgnoreCase(this.getClass().getSimpleName())) {
            shareFileList = shareHolder.files;
        }
    }


    /**
     * One handler for every bound click; the wiring from each view to this method is in
     * AccountLoginActivity_ViewBinding.
     */
    @OnClick({R.id.fl_back, R.id.fl_pwd_state, R.id.tv_forget, R.id.tv_register, R.id.tv_login, R.id.fl_email_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_email_cancel:
                etEmail.setText("");
                // setText above fires the email TextWatcher at once, which makes this button
                // visible, so hiding it has to come after the clear.
                fl_email_cancel.setVisibility(View.GONE);
                break;
            case R.id.fl_pwd_state:
//                密码状态显示
                if (passwordVisible) {
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_pwd_state.setImageResource(2131165364);
                } else {
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_pwd_state.setImageResource(2131165365);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.tv_forget:
                openActivity(AccountResetActivity.class);
                break;
            case R.id.tv_register:
                openActivity(AccountRegisterActivity.class);
                break;
            case R.id.tv_login:
                // Drops any toast still on screen so an old error does not linger over the new
                // attempt.
                ToastUtil.cancel(this);
                String email = etEmail.getText().toString().trim();
                String pwd = etPwd.getText().toString().trim();

                // Checks run in the order empty email, email format, empty password; the first
                // failure shows its message and returns before any countdown or request starts,
                // and each passed email check clears the email label with an empty string.
                if (TextUtils.isEmpty(email)) {
                    String emailMessage = getResources().getString(R.string.error_email_null);
                    showEmailError(emailMessage);
                    return;
                } else {
//                    有数据了，重置错误信息
                    showEmailError("");
                }
                if (!AppUtils.isValidEmail(email)) {
                    String emailMessage = getResources().getString(R.string.error_email_format);
                    showEmailError(emailMessage);
                    return;
                } else {
                    showEmailError("");
                }
                if (TextUtils.isEmpty(pwd)) {
                    String pwdMessage = getResources().getString(R.string.error_password_null);
                    if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                        tv_error_pwd.setVisibility(View.VISIBLE);
                    }
                    tv_error_pwd.setText(pwdMessage);
                    return;
                }
                // The password label is left visible once shown; on valid input only its text is
                // emptied.
                if (tv_error_pwd.getVisibility() != View.VISIBLE) {
                    tv_error_pwd.setVisibility(View.VISIBLE);
                }
                /*空数据重置*/
                tv_error_pwd.setText("");
//                倒计时开始
                responseReceived = false;
                messageHandler.sendEmptyMessage(5);
                messageHandler.sendEmptyMessage(1);
                if (httpClient == null) {
                    return;
                }
                /*使用网络请求*/
                MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
                bodyBuilder.setType(MultipartBody.FORM);
                bodyBuilder.addFormDataPart("act", "login");
                bodyBuilder.addFormDataPart("uuid", DeviceInfo.uuid);
                bodyBuilder.addFormDataPart("email", email);
                bodyBuilder.addFormDataPart("password", pwd);

                MultipartBody body = bodyBuilder.build();

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.addHeader("User-Agent", "FileShare/1.0");
                requestBuilder.url(ApiClientFactory.baseUrl);
                requestBuilder.method("POST", body);
                Request request = requestBuilder.build();
                Call call = httpClient.newCall(request);
                // These callbacks run on an OkHttp worker thread, which is why they reach the UI
                // only through messageHandler and showToast.
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        messageHandler.sendEmptyMessage(2);
                        responseReceived = true;
                        // Chooses between the no-network and the generic failure message by asking
                        // networkHelper at the moment of failure.
                        if (!networkHelper.isNetworkAvailable()) {
                            showToast(AccountLoginActivity.this, getResources().getString(R.string.error_network));
                        } else {
                            showToast(AccountLoginActivity.this, getResources().getString(R.string.error_request_failure));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Set before parsing, so the countdown ends silently even if the reply
                        // turns out to be an error.
                        responseReceived = true;
                        messageHandler.sendEmptyMessage(2);
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // The body can be read only once, so the string is kept in
                            // requestResult for both the error scan and the UserInfo parse.
                            String requestResult = responseBody.string();
                            if (response.isSuccessful()) {
//                                请求响应成功，处理请求结果
                                Map<String, Object> dataMap = AppUtils.jsonToMap(requestResult);
                                if (dataMap != null) {
                                    // A map with exactly one entry is taken as an error reply; any
                                    // other non-null map, even an empty one, is taken as success.
                                    // For example {"error":"20206"} lands here and shows the login
                                    // error toast.
                                    if (dataMap.size() == 1) {
//                                        获取错误信息
                                        for (Map.Entry<String, Object> entry : dataMap.entrySet()) {
                                            // Only an entry named error is read as a code; a
                                            // single entry under any other key gives the generic
                                            // failure toast.
                                            if (entry.getKey().equals("error")) {
                                                // String.valueOf of whatever jsonToMap produced for
                                                // the value; the switch compares that exact text
                                                // with the case labels.
                                                String code = String.valueOf(entry.getValue());
                                                Analytics.getInstance().logEvent("USER_LOGIN_ERROR", "USER_LOGIN_ERROR_CODE", code);
                                                messageHandler.sendEmptyMessage(2);
                                                // Only 20203 (email format label, through code 4)
                                                // and 20206 (login error toast) show anything; every
                                                // other code is only logged above.
                                                switch (code) {
                                                    case "20200":
                                                        break;
                                                    case "20201":
                                                        break;
                                                    case "20202":
                                                        break;
                                                    case "20203":
                                                        Message message = new Message();
                                                        message.what = 4;
                                                        message.obj = getResources().getString(R.string.error_email_format);
                                                        messageHandler.sendMessage(message);
                                                        break;
                                                    case "20205":
                                                        break;
                                                    case "20206":
                                                        showToast(AccountLoginActivity.this, getResources().getString(R.string.error_login));
                                                        break;
                                                    case "20207":
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else {
                                                showToast(AccountLoginActivity.this, getResources().getString(R.string.error_request_failure));
                                            }
                                        }
                                    } else {
//                                        登录成功
                                        messageHandler.sendEmptyMessage(2);
                                        // The whole reply is mapped onto UserInfo by Gson and
                                        // saved under KEY_LOGIN_USER before the next screen opens.
                                        UserInfo userInfo = new Gson().fromJson(requestResult, UserInfo.class);
                                        /*把服务器鉴权解析的用户信息进行存本地*/
                                        SerializedPrefs.writeSerializable(AccountLoginActivity.this, "KEY_LOGIN_USER", userInfo);
                                        // With no shared files MainActivity opens plainly;
                                        // otherwise the list goes as the KEY_SHARE_FILEINFO_LIST
                                        // extra, and the cast succeeds only if the list object
                                        // itself is Serializable.
                                        if (shareFileList == null || shareFileList.isEmpty()) {
                                            openActivity(MainActivity.class);
                                        } else {
                                            Intent intent = new Intent(AccountLoginActivity.this, MainActivity.class);
                                            intent.putExtra("KEY_SHARE_FILEINFO_LIST", (Serializable) shareFileList);
                                            startActivity(intent);
                                        }
                                        // Set only after MainActivity has been started, and before
                                        // this screen finishes: the main screen refreshes the new user.
                                        UserState.isRefreshLoginUser = true;
                                        finish();
                                    }
                                    // Returning here keeps a parsed reply from also reaching the
                                    // generic failure toast below, which is left for non-2xx
                                    // statuses and bodies that jsonToMap did not turn into a map.
                                    return;
                                }
                            }
                            showToast(AccountLoginActivity.this, getResources().getString(R.string.error_request_failure));
                        } else {
                            showToast(AccountLoginActivity.this, getResources().getString(R.string.error_request_failure));
                        }
                    }
                });
                break;
        }
    }

    /**
     * Static helper for the OkHttp callbacks: the toast is shown by messageHandler case 3 on the
     * handler's thread, not on the calling thread.
     */
    public static void showToast(AccountLoginActivity accountLoginActivity, String errorMessage) {
        Message message = new Message();
        message.what = 3;
        message.obj = errorMessage;
        accountLoginActivity.messageHandler.sendMessage(message);
    }


    /**
     * Starts cls with a plain intent and leaves this screen on the back stack.
     */
    public final void openActivity(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }


    /**
     * Makes the email label visible if needed and sets its text; callers pass an empty string to
     * clear the error while the label stays in the layout.
     */
    public final void showEmailError(String emailMessage) {
        if (tv_error_email.getVisibility() != View.VISIBLE) {
            tv_error_email.setVisibility(View.VISIBLE);
        }
        tv_error_email.setText(emailMessage);
    }

    @Override
    public void onDestroy() {
        // A running countdown stops with the screen.
        messageHandler.removeCallbacks(countdownTask);
        super.onDestroy();
        shareFileList = null;
    }


    @Override
    public void initViews() {
        // Sets up the network checker and the OkHttp client used by the login branch; a null
        // client makes that branch return before building a request.
        networkHelper = new NetworkChecker(this);
        httpClient = ApiClientFactory.getClient();
        fl_back.setVisibility(View.VISIBLE);
        tv_title.setText(getResources().getString(R.string.tv_login));
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button after any edit, including one that empties the field;
                // only a click on the clear button hides it again.
                fl_email_cancel.setVisibility(View.VISIBLE);
            }
        });
        etPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reveals the show-password toggle once the password is edited; nothing in this
                // class hides it again.
                fl_pwd_state.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_login;
    }

    /*请求超时倒计时，无响应时提示超时*/
    public class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            // Each run ticks once and reschedules itself one second later; the first run comes
            // straight from code 5's post, so starting at 45 the count reaches 0 on the 45th run,
            // about 44 seconds after the tap.
            countdownSeconds--;
            messageHandler.postDelayed(this, 1000);
            if (countdownSeconds == 0) {
                // Removing the callback after postDelayed cancels the tick just scheduled, which
                // ends the loop; resetting to 45 gives the next attempt a full count.
                messageHandler.removeCallbacks(countdownTask);
                countdownTask = null;
                countdownSeconds = 45;
                // The timeout toast appears only if neither callback has run yet; after a reply
                // the countdown still runs out, but silently.
                if (!responseReceived) showToast(AccountLoginActivity.this, getResources().getString(R.string.error_over_time));
            }
        }
    }

}
