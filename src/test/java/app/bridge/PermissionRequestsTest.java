package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static welnofen.filetransfer.syncdata.fonego.BridgeHost.app;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util2.PermissionHelper;

import java.time.Duration;

import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/** Job 12: load, check, grant and settings of the phone's permissions, over the socket. */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestsTest extends BridgeHost.Session {

    public String answer(String option, String type, String result, String state) {
        return "{\"type\":\"" + type + "\",\"option\":\"" + option + "\",\"result\":\"" + result + "\",\"state\":\"" + state + "\"}";
    }

    @Test
    public void loadsChecksGrantsAndOpensSettings() throws Exception {
        assertEquals(answer("load", "ContactPermission", "false", "finished"), pc.request("1", "permission://load?type=ContactPermission"));
        assertEquals(answer("grant", "ContactPermission", "false", "loading"), pc.request("2", "permission://grant?type=ContactPermission"));
        assertEquals(PermissionHelper.PermissionActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(answer("check", "ContactPermission", "false", "loading"), pc.request("3", "permission://check?type=ContactPermission"));
        // 59 s of main-looper time ends the pending check, so it now answers finished, still
        // false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(answer("check", "ContactPermission", "false", "finished"), pc.request("4", "permission://check?type=ContactPermission"));

        // With these three granted, loading ContactPermission answers true.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_CONTACTS);
        assertEquals(answer("load", "ContactPermission", "true", "finished"), pc.request("5", "permission://load?type=ContactPermission"));
        assertEquals(answer("grant", "MessagePermission", "true", "finished"), pc.request("6", "permission://grant?type=MessagePermission"));
        // An unknown type answers the text null.
        assertEquals("null", pc.request("7", "permission://load?type=Other"));

        // setting opens the system's application details screen for this package.
        assertEquals("{\"option\":\"setting\"}", pc.request("8", "permission://setting"));
        Intent settings = shadowOf(app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app().getPackageName(), settings.getDataString());
    }
}
