package pelrivo.filetransfer.shareapp.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.mobie.lib_tool.bean.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util2.SerializedPrefs;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * The stored session survives the start only while its expiry is later than now; a past or unreadable
     * expiry replaces it by the logged-out user (id -1).
     */
    @Test
    public void storedSessionIsKeptOnlyBeforeItsExpiry() {
        assertEquals(5L, userAfterLaunch(",\"expire\":\"2099-12-31 23:59:59\"").getUser_id());
        assertEquals(-1L, userAfterLaunch(",\"expire\":\"2001-01-01 00:00:00\"").getUser_id());
        assertEquals(-1L, userAfterLaunch(",\"expire\":\"soon\"").getUser_id());
        assertEquals(-1L, userAfterLaunch("").getUser_id());
    }

    private static UserInfo userAfterLaunch(String expire) {
        Context app = RuntimeEnvironment.getApplication();
        // as the account server's reply is read (AccountLoginActivity)
        UserInfo user = new Gson().fromJson("{\"user_id\":5,\"email\":\"a@b.c\",\"token\":\"t\"" + expire + "}", UserInfo.class);
        SerializedPrefs.writeSerializable(app, "KEY_LOGIN_USER", user);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return SerializedPrefs.readSerializable(app, "KEY_LOGIN_USER");
    }
}
