/*
 * Handles the reply to an avatar upload from AccountInfoActivity and carries the user and the
 * avatar data that was sent. On a connection failure it shows either a network error or a request
 * error, depending on NetworkChecker. A successful reply with exactly one "error" entry is logged
 * to Analytics and branched on its code. Code "0" stores the new avatar in the saved login user
 * and sends message 4 to uiHandler. A malformed or unsuccessful reply shows the generic
 * request-failure text.
 */
package app.callback;

import android.text.TextUtils;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import app.analytics.Analytics;
import app.util.AppUtils;
import app.util2.SerializedPrefs;
import pelrivo.filetransfer.shareapp.R;
import pelrivo.filetransfer.shareapp.activity.AccountInfoActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 上传头像到服务端，接收回调处理
 */
public class AvatarUploadCallback implements Callback {
    private final AccountInfoActivity activity;
    /**
     * This is the caller's object, and it is changed in place on success, so the caller sees the
     * new avatar as well.
     */
    private final UserInfo user;
    /**
     * avatarData is only written into user when the server answers "0"; until then the user keeps
     * its old avatar.
     */
    private final String avatarData;

    public AvatarUploadCallback(AccountInfoActivity activity, UserInfo user, String avatarData) {
        this.activity = activity;
        this.user = user;
        this.avatarData = avatarData;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.uiHandler.sendEmptyMessage(2);
        String showMsg;
        // Network availability is checked after the failure, which separates having no connection
        // from a request that failed on a working network.
        if (!activity.networkChecker.isNetworkAvailable()) {
            showMsg = activity.getResources().getString(R.string.error_network);
        } else {
            showMsg = activity.getResources().getString(R.string.error_request_failure);
        }
        activity.showMessage(showMsg);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // As in onFailure, message 2 closes the loading dialog first, whatever the reply.
        activity.uiHandler.sendEmptyMessage(2);
        ResponseBody body = response.body();
        String showMsg;
        if (body != null) {
            // 请求到的结果消息
            String strMsg = body.string();
            if (response.isSuccessful()) {
                Map<String, Object> map = AppUtils.jsonToMap(strMsg);
                // The same shape rule as for deletion applies: anything other than exactly one key
                // shows the generic error and returns early.
                if (map == null || map.size() != 1) {
                    // JSON解析错误，或有数据丢失
                    showMsg = activity.getResources().getString(R.string.error_request_failure);
                    activity.showMessage(showMsg);
                    return;
                }
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    if (entry.getKey().equals("error")) {
                        // 服务端返回的结果代码
                        String minorCode = String.valueOf(entry.getValue());
                        // 记录返回的错误码统计
                        Analytics.getInstance().logEvent("USER_HEADRE_ERROR", "USER_HEADRE_ERROR_CODE", minorCode);
                        // Codes not listed end silently.
                        switch (minorCode) {
                            // If the email is empty, nothing is saved and message 4 is not sent,
                            // so the stored user keeps its old avatar.
                            case "0":
                                // 邮箱不为空时才更新
                                if (!TextUtils.isEmpty(user.getEmail())) {
                                    // 更新用户资料中的头像数据
                                    user.setAvatar_data(avatarData);
                                    // 保存用户资料
                                    SerializedPrefs.writeSerializable(activity, "KEY_LOGIN_USER", user);
                                    // Message 4 follows the write. apply() has already updated the
                                    // shared preferences in memory, so code that reads
                                    // "KEY_LOGIN_USER" next sees the new avatar.
                                    activity.uiHandler.sendEmptyMessage(4);
                                }
                                break;
                            case "21005":
                                // Code 21005 shows the picture-too-large text and 21007 calls
                                // logoutAndRelogin, with no extra message.
                                activity.showMessage(activity.getResources().getString(R.string.error_pic_too_large));
                                break;
                            case "21007":
                                activity.logoutAndRelogin();
                                break;
                            default:
                                break;
                        }
                    } else {
                        showMsg = activity.getResources().getString(R.string.error_request_failure);
                        activity.showMessage(showMsg);
                    }
                }
            } else {
                showMsg = activity.getResources().getString(R.string.error_request_failure);
                activity.showMessage(showMsg);
            }
        } else {
            showMsg = activity.getResources().getString(R.string.error_request_failure);
            activity.showMessage(showMsg);
        }
    }
}
