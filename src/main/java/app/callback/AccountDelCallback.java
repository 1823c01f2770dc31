/*
 * Handles the reply to an account deletion request for AccountDelActivity. Both callbacks first
 * send empty message 2 to the activity's dialogHandler. Only a successful reply whose JSON map
 * holds exactly one "error" entry goes further, and it branches on that code. "0" swaps the
 * deletion layout for the success layout and overwrites the stored login user. "21308" runs
 * AccountDelHintTask in mode 1 on the UI thread. Every other outcome ends in showDelFailure.
 */
package app.callback;

import android.view.View;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import app.analytics.Analytics;
import app.util.AppUtils;
import app.util2.SerializedPrefs;
import pelrivo.filetransfer.shareapp.activity.AccountDelActivity;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 注销账号请求与回调处理
 */
public class AccountDelCallback implements Callback {
    /**
     * Every branch uses this activity's handler, views and failure helper, so the callback holds
     * it for as long as the call is pending.
     */
    private final AccountDelActivity activity;

    public AccountDelCallback(AccountDelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // okhttp calls onFailure on a connection failure, timeout or cancellation, and all of
        // these take the same failure path as a bad reply.
        activity.dialogHandler.sendEmptyMessage(2);
        AccountDelActivity.showDelFailure(activity);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        activity.dialogHandler.sendEmptyMessage(2);
        ResponseBody body = response.body();
        if (body != null) {
            // 获取请求的结果消息
            String strMsg = body.string();
            // A non-success status also goes to showDelFailure without reading the body text.
            if (response.isSuccessful()) {
                // 解析json
                Map<String, Object> map = AppUtils.jsonToMap(strMsg);
                // The reply must have exactly one key, so {"error":0,"msg":"x"} is a failure even
                // though it carries "error".
                if (map == null || map.size() != 1) {
                    // JSON解析错误，或有数据丢失
                    AccountDelActivity.showDelFailure(activity);
                }
                else {
                    // Because the map has one entry, this loop runs once. A single key other than
                    // "error" fails.
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("error")) {
                            // 获取错误码
                            String minorCode = String.valueOf(entry.getValue());
                            // 记录返回的错误码统计
                            Analytics.getInstance().logEvent("USER_DEL_ERROR", "USER_DEL_ERROR_CODE", minorCode);
                            // A null value becomes the text "null" through String.valueOf, so it
                            // falls to the last else and fails.
                            if (minorCode.equals("0")) {
                                // request success
                                activity.runOnUiThread(() -> { activity.llDel.setVisibility(View.GONE); activity.llDelSuccess.setVisibility(View.VISIBLE); });

                                // 清空登录的账号
                                UserInfo emptyUser = new UserInfo(Long.valueOf(-1), null,
                                        null, null, 0);
                                // The stored user is replaced by one with id -1 and null fields,
                                // not removed, so later reads of "KEY_LOGIN_USER" get an object
                                // rather than null.
                                SerializedPrefs.writeSerializable(activity, "KEY_LOGIN_USER", emptyUser);
                            }
                            else if (minorCode.equals("21308")) {
                                // Mode 1 is not 0, so AccountDelHintTask takes its default branch
                                // and picks the hint from email_valid.
                                activity.runOnUiThread(new AccountDelHintTask(activity, 1));
                            }
                            else {
                                AccountDelActivity.showDelFailure(activity);
                            }
                        }
                        else {
                            AccountDelActivity.showDelFailure(activity);
                        }
                    }
                }
            }
            else {
                AccountDelActivity.showDelFailure(activity);
            }
        }
        else {
            AccountDelActivity.showDelFailure(activity);
        }
    }
}
