package app.callback;

import com.mobie.lib_tool.bean.UserInfo;

import java.io.IOException;
import java.util.Map;

import app.util2.SerializedPrefs;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * Answer to the act=avatar request of the main screen: the Base64 avatar under "avatar_data" is
 * stored with the user and the header is redrawn. Errors are handled as in ProfileCallback.
 */
public class AvatarCallback implements Callback {
    public final MainActivity activity;
    public final UserInfo user;

    public AvatarCallback(MainActivity activity, UserInfo user) {
        this.activity = activity;
        this.user = user;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The header keeps the stored avatar.
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Map<String, Object> map = ProfileCallback.readMap(activity, response);
        if (map == null || map.get("avatar_data") == null) {
            return;
        }
        user.setAvatar_data(String.valueOf(map.get("avatar_data")));
        SerializedPrefs.writeSerializable(activity, "KEY_LOGIN_USER", user);
        activity.uiHandler.sendEmptyMessage(1);
    }
}
