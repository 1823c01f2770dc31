package app.callback;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import app.util.AppUtils;
import app.util2.SerializedPrefs;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * Answer to the act=profile request of the main screen (and, through AvatarCallback, to act=avatar).
 * A reply with the single entry "error" is an error (21007: the token is no longer valid, so the
 * user is logged out); any other reply carries profile fields or the Base64 "avatar_data", which
 * update the stored user before the header is redrawn.
 */
public class ProfileCallback implements Callback {
    public final MainActivity activity;
    public final UserInfo user;

    public ProfileCallback(MainActivity activity, UserInfo user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The header keeps the stored profile.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null || !response.isSuccessful()) {
            return;
        }
        Map<String, Object> map = AppUtils.jsonToMap(body.string());
        if (map == null) {
            return;
        }
        if (map.size() == 1 && map.containsKey("error")) {
            if ("21007".equals(String.valueOf(map.get("error")))) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.forceLogout(activity);
                    }
                });
            }
            return;
        }
        if (map.get("name") != null) {
            user.setName(String.valueOf(map.get("name")));
        }
        if (map.get("email") != null) {
            user.setEmail(String.valueOf(map.get("email")));
        }
        if (map.get("email_valid") != null) {
            user.setEmail_valid(Integer.parseInt(String.valueOf(map.get("email_valid"))));
        }
        if (map.get("avatar_data") != null) {
            user.setAvatar_data(String.valueOf(map.get("avatar_data")));
        }
        SerializedPrefs.writeSerializable(activity, "KEY_LOGIN_USER", user);
        activity.uiHandler.sendEmptyMessage(1);
    }
}
