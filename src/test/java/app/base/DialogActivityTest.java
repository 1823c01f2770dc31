/*
 * Runs two activities through their lifecycles with Robolectric and checks the shared state that
 * their common base keeps in AppConstants and EventBus. The first activity's steps are asserted in
 * order, because each flag changes at a given lifecycle step.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mobie.lib_tool.bean.FileInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import app.util2.EventHelper;
import app.util2.FileListHolder;
import config.AppConstants;
import pelrivo.filetransfer.shareapp.activity.AccountRegisterActivity;
import pelrivo.filetransfer.shareapp.activity.ClientActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    /**
     * AccountRegisterActivity keeps shared files posted to it only while it is the resumed activity named in
     * AppConstants: it must be registered after create, published on resume, and unregistered on destroy.
     * ClientActivity has no @Subscribe method and must start all the same (EventBus refuses to register it).
     */
    @Test
    public void subscribersGetEventsUntilDestroyAndResumedActivityIsPublished() {
        // setup() runs create, start and resume, so the resumed-state fields can be checked right
        // after it.
        ActivityController<AccountRegisterActivity> register = Robolectric.buildActivity(AccountRegisterActivity.class).setup();
        AccountRegisterActivity activity = register.get();
        assertEquals("AccountRegisterActivity", AppConstants.type);
        assertEquals("AccountRegisterActivity", AppConstants.currentActivity);
        assertTrue(AppConstants.isActive);
        List<FileInfo> files = Collections.singletonList(new FileInfo("a.jpg", "/sdcard/a.jpg", 2, 1));
        EventHelper.post(new FileListHolder(files));
        // assertSame, not assertEquals: the activity must keep the posted list object itself.
        // Checking right after post expects it to be delivered on this thread before post returns.
        assertSame(files, activity.shareFileList);
        register.pause();
        assertFalse(AppConstants.isActive);
        register.stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(activity));

        ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class).setup();
        // The second activity checks that the base still publishes type and isActive when it does
        // not register.
        assertFalse(EventBus.getDefault().isRegistered(client.get()));
        assertEquals("ClientActivity", AppConstants.type);
        assertTrue(AppConstants.isActive);
        client.pause().stop().destroy();
    }
}
