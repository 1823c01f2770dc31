/*
 * Adds no behaviour of its own: the avatar reply goes through ProfileCallback's handling
 * unchanged.
 */
package app.callback;

import com.mobie.lib_tool.bean.UserInfo;

import pelrivo.filetransfer.shareapp.activity.MainActivity;

/**
 * Answer to the act=avatar request of the main screen: handled as in ProfileCallback, which stores
 * the "avatar_data" of the reply with the user.
 */
public class AvatarCallback extends ProfileCallback {
    /**
     * Both arguments go unchanged to ProfileCallback.
     */
    public AvatarCallback(MainActivity activity, UserInfo user) {
        super(activity, user);
    }
}
