package app.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static welnofen.filetransfer.syncdata.fonego.BridgeHost.app;

import android.Manifest;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import welnofen.filetransfer.syncdata.fonego.BridgeHost;

/** Jobs 8-10: contact queries, contacts from XML and groups, over the socket. */
@RunWith(RobolectricTestRunner.class)
public class ContactRequestsTest extends BridgeHost.Session {

    /**
     * Queries the contacts data table. Uri.encode keeps the quotes and spaces of the where clause
     * intact inside the URI, and blobs names data15 as the column sent back as text.
     */
    public String query(String what, String cols, String where) throws Exception {
        return pc.request("1", "contact://" + what + "?uri=" + Uri.encode("content://com.android.contacts/data")
                + "&cols=" + cols + "&where=" + Uri.encode(where) + "&blobs=data15");
    }

    @Test
    public void addsUpdatesQueriesAndDeletesContacts() throws Exception {
        // Reading contacts needs READ_CONTACTS, so it is granted before any query.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        String contact = "<contacts><contact><account_name value=\"me\"/><account_type value=\"local\"/>"
                + "<disp_name value=\"Ann Lee\"/><phone number=\"555\" type=\"2\"/></contact></contacts>";
        // Adding one contact with one phone answers the new raw contact id, 1.
        assertEquals("raw:1", pc.request("1", "contact://add_contact?detail=" + Uri.encode(contact)));
        String phones = "mimetype='vnd.android.cursor.item/phone_v2'";
        assertEquals("{\"cols\":[\"raw_contact_id\",\"data1\"],\"rows\":[[\"1\",\"555\"]]}", query("raw_query", "raw_contact_id,data1", phones));

        String update = "<contacts><contact><phone _id=\"2\" data1=\"556\"/><photo _id=\"0\">AQID</photo></contact></contacts>";
        assertEquals("raw:ok", pc.request("2", "contact://update_contact?id=1&detail=" + Uri.encode(update)));
        // A non-numeric _id makes the whole update fail. The query after it still shows 556, from
        // the update that succeeded.
        String badRow = "<contacts><contact><phone _id=\"x2\" data1=\"557\"/></contact></contacts>";
        assertEquals("raw:failed", pc.request("2", "contact://update_contact?id=1&detail=" + Uri.encode(badRow)));
        assertEquals("{\"cols\":[\"raw_contact_id\",\"data1\"],\"rows\":[[\"1\",\"556\"]]}", query("raw_query", "raw_contact_id,data1", phones));
        assertEquals("{\"cols\":[\"data15\"],\"rows\":[[\"AQID\"]]}", query("blob_query", "data15", "mimetype='vnd.android.cursor.item/photo'"));

        // After the delete, the raw_contacts table has no rows left.
        assertEquals("raw:ok", pc.request("3", "contact://delete_contact?id=1"));
        assertEquals("{\"cols\":[\"_id\"],\"rows\":[]}", new JSONObject(pc.request("4", "contact://raw_query?uri="
                + Uri.encode("content://com.android.contacts/raw_contacts") + "&cols=_id")).toString());

        // Unclosed XML answers invalid format, an empty id answers failed, and an unknown command
        // answers an empty string.
        assertEquals("raw:invalid format", pc.request("5", "contact://add_contact?detail=" + Uri.encode("<contacts")));
        assertEquals("raw:failed", pc.request("6", "contact://delete_contact?id="));
        assertEquals("", pc.request("7", "contact://nothing"));
    }

    @Test
    public void reportsARefusedContactsPermission() throws Exception {
        // Renames READ_CONTACTS in the package's requested permissions, so the query meets a
        // refused permission and answers JSON whose error is not granted.
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf(Manifest.permission.READ_CONTACTS)] = "refused";
        JSONObject result = new JSONObject(query("raw_query", "_id", ""));
        assertEquals("not granted", result.getString("error"));
    }

    @Test
    public void managesGroups() throws Exception {
        // contacts=4 also makes contact 4 a member of the new group, which is why the membership
        // query lists 4 as well as 5.
        assertEquals("raw:1", pc.request("1", "contact://add_group?name=Friends&account_name=me&account_type=local&contacts=4"));
        assertEquals("raw:ok", pc.request("2", "contact://rename_group?id=1&name=Pals"));
        // Renaming a group id that does not exist fails.
        assertEquals("raw:failed", pc.request("3", "contact://rename_group?id=9&name=X"));
        String groups = pc.request("4", "contact://raw_query?uri=" + Uri.encode("content://com.android.contacts/groups") + "&cols=_id,title");
        assertEquals("{\"cols\":[\"_id\",\"title\"],\"rows\":[[\"1\",\"Pals\"]]}", groups);
        assertEquals("raw:ok", pc.request("5", "contact://contact_to_group?contact_id=5&group_id=1"));
        String members = "mimetype='vnd.android.cursor.item/group_membership'";
        assertEquals("{\"cols\":[\"raw_contact_id\",\"data1\"],\"rows\":[[\"4\",\"1\"],[\"5\",\"1\"]]}", query("raw_query", "raw_contact_id,data1", members));
        // Both members go in one request. A second removal of 4 fails because 4 is no longer a
        // member.
        assertEquals("raw:ok", pc.request("6", "contact://remove_contact_from_group?contact_id=4,5&group_id=1"));
        assertEquals("raw:failed", pc.request("7", "contact://remove_contact_from_group?contact_id=4&group_id=1"));
        assertEquals("raw:ok", pc.request("8", "contact://delete_group?id=1"));
        assertFalse(pc.request("9", "contact://raw_query?uri=" + Uri.encode("content://com.android.contacts/groups") + "&cols=_id").contains("[\"1\"]"));
    }
}
