/*
 * Turns command URIs into contacts-provider work and answers with a string. The URI host names the
 * command and its query parameters carry the arguments. Adding contacts parses an XML detail
 * document and builds one list of operations for all contacts: a raw-contact insert followed by
 * Data inserts that back-reference that insert's position. The list is applied in a single
 * applyBatch, and the reply lists the new raw contact ids. Updating a contact writes individual
 * Data rows chosen by an _id attribute, each with its own resolver call. Group commands create,
 * rename and delete groups and change memberships. Contacts and groups that arrive without an
 * account fall back to the static default account, which loadDefaultAccount fills lazily.
 */
package app.bridge;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import app.util2.ToastUtil;
import welnofen.filetransfer.syncdata.fonego.FoneService;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContactXmlImporter {

    /**
     * Shared by every call that needs an account fallback. Both are filled only by
     * loadDefaultAccount, and it is called again only while defaultAccountName is null or empty,
     * so one successful lookup serves all later requests.
     */
    public static String defaultAccountType;
    public static String defaultAccountName;

    /**
     * Pairs a Data column with whether the XML attribute text is converted with Integer.parseInt
     * before being stored. If the flag is false, the raw string is stored unchanged.
     */
    public static class FieldMapping {
        public String column;
        public boolean isNumeric;

        public FieldMapping(String c) {
            column = c;
            isNumeric = false;
        }

        public FieldMapping(String c, boolean v) {
            column = c;
            isNumeric = v;
        }
    }

    public ContactXmlImporter() {}

    /**
     * Adds one Data insert to ops for each tagName element found anywhere below root, since
     * getElementsByTagName searches all descendants. refRawContactId is the index in ops of the
     * raw-contact insert. For example, <phone number="555" type="2"/> with the phone mapping
     * becomes one row with NUMBER "555" and TYPE as the integer 2; label and primary are absent,
     * so they are left out. A non-numeric value for a numeric field throws NumberFormatException
     * to the caller.
     */
    public static void addMappedRows(
            Element root,
            ArrayList<ContentProviderOperation> ops,
            int refRawContactId,
            String mimeType,
            String tagName,
            Map<String, FieldMapping> mapping) {

        NodeList phones = root.getElementsByTagName(tagName);

        for (int i = 0; i < phones.getLength(); ++i) {
            if (phones.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }

            Element phone = (Element)phones.item(i);
            // The back reference fills RAW_CONTACT_ID at applyBatch time from the id produced by
            // the operation at refRawContactId. That insert must therefore already be in ops,
            // earlier in the same batch.
            ContentProviderOperation.Builder builder
                    = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, refRawContactId)
                    .withValue(ContactsContract.Data.MIMETYPE, mimeType);

            boolean emptyContact = true;
            Iterator<String> it = mapping.keySet().iterator();
            // HashMap key order is unspecified. It does not matter here because every key writes a
            // different column.
            for (int j = 0; j < mapping.size(); ++j) {
                String name = it.next();
                FieldMapping field = mapping.get(name);

                String tmp = phone.getAttribute(name);
                Object value = tmp;
                // getAttribute returns an empty string for a missing attribute, so missing and
                // empty attributes are skipped alike. An element with no usable attribute adds no
                // row at all.
                if (tmp.length() > 0) {
                    String columnName = field.column;
                    if (field.isNumeric) {
                        value = Integer.parseInt(tmp);
                    }
                    builder.withValue(columnName, value);
                    emptyContact = false;
                }
            }
            if (!emptyContact)
                ops.add(builder.build());
        }
    }

    /**
     * Dispatches on the URI host. raw_query and blob_query return their query result as is.
     * Unknown commands, and query commands without cols, return an empty string. Every other
     * command returns "raw:" followed by its result.
     */
    public static String handleQuery(Uri uri) {
        String path = uri.getHost();
        // The "uri" parameter names what to query and is passed on to ToastUtil unchanged. where
        // and order become the selection and sort order.
        String table = uri.getQueryParameter("uri");
        String columnNames = uri.getQueryParameter("cols");
        String where = uri.getQueryParameter("where");
        String sortOrder = uri.getQueryParameter("order");

        // every case that leaves the switch through break answers with "raw:" + result
        String result = "invalid format";
        switch (path) {
            case "raw_query":
                if (columnNames == null || columnNames.length() <= 0) {
                    return "";
                }
                // cols is a comma-separated list. "*" or an empty first entry turns the projection
                // into null, which asks for every column. For example, cols="_id,title" gives two
                // columns and cols="*" gives null.
                String[] projection = columnNames.split(",");
                if (projection.length == 0 || projection[0].length() == 0 || projection[0].equals("*")) {
                    projection = null;
                }
                // An empty where or order becomes null, so the query runs with no selection or
                // sort rather than an empty clause.
                if (where != null && where.length() == 0) {
                    where = null;
                }
                if (sortOrder != null && sortOrder.length() == 0) {
                    sortOrder = null;
                }

                JSONObject results = ToastUtil.queryToJson(
                        table, projection, where, sortOrder
                );

                // checkPermission returns PERMISSION_DENIED (-1) when READ_CONTACTS is not held.
                // In that case an "error" key is added to the JSON so the caller can tell a denied
                // read from an empty result.
                PackageManager pm = FoneService.appContext.getPackageManager();
                if (pm.checkPermission(Manifest.permission.READ_CONTACTS, FoneService.appContext.getPackageName()) == -1) {
                    try {
                        Log.e("FoneGo", " not granted");
                        results.put("error", "not granted");
                    } catch (Exception e) {
                        ErrorLogger.logError("can not handle json exception: ", e, "FoneGo");
                    }
                }

                // Returned without the "raw:" prefix that the switch-exit path adds.
                return results.toString();

            case "blob_query":
                if (columnNames == null || columnNames.length() <= 0) {
                    return "";
                }

                String[] projection1 = columnNames.split(",");
                if (projection1.length == 0 || projection1[0].length() == 0 || projection1[0].equals("*")) {
                    projection1 = null;
                }
                if (where != null && where.length() == 0) {
                    where = null;
                }
                if (sortOrder != null && sortOrder.length() == 0) {
                    sortOrder = null;
                }

                // The blobs parameter is forwarded unchanged, and its meaning is defined by
                // ToastUtil.queryWithBlobs.
                String blobs = uri.getQueryParameter("blobs");
                return ToastUtil.queryWithBlobs(
                        table, projection1, where, sortOrder, blobs
                );

            // The detail XML holds <contact> elements. Each carries optional <account_name value>
            // and <account_type value> children, name elements such as <given_name value>, data
            // elements such as <phone number type>, and an optional <photo value> holding a file
            // path on the device.
            case "add_contact": {
                String detailInfo = uri.getQueryParameter("detail");

                Log.v("FoneGo", "contact detail: " + detailInfo);

                Document parsedDoc = null;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        // Refusing DOCTYPE declarations keeps the parser from processing entity
                        // and DTD declarations in the caller-supplied detail text.
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // the platform parser does not support this feature
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    // A missing detail parameter makes getBytes throw. That exception and any
                    // parse error lead to the break, so the reply is "raw:invalid format".
                    parsedDoc = builder.parse(new ByteArrayInputStream(detailInfo.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    Log.v("FoneGo", "Exception while pars detail info: " + e);
                    break;
                }
                try {
                    Element root = parsedDoc.getDocumentElement();
                    NodeList contacts = root.getElementsByTagName("contact");
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    for (int i = 0; i < contacts.getLength(); ++i) {
                        if (contacts.item(i).getNodeType() != Node.ELEMENT_NODE) {
                            Log.e("FoneGo", "Something wrong in contact info");
                            continue;
                        }

                        Element contact = (Element)contacts.item(i);
                        String contactAccountName = null;
                        String contactAccountType = null;
                        // Only the first account_name and the first account_type element count,
                        // and only their value attributes. Both must be present and non-empty, or
                        // both are replaced by the defaults below.
                        NodeList accountNameNodes = contact.getElementsByTagName("account_name");
                        NodeList accountTypeNodes = contact.getElementsByTagName("account_type");
                        if (accountNameNodes != null && accountNameNodes.getLength() > 0 &&
                                accountTypeNodes != null && accountTypeNodes.getLength() > 0) {
                            if (accountNameNodes.item(0).getNodeType() == Node.ELEMENT_NODE) {
                                Element accountNameNode = (Element)accountNameNodes.item(0);
                                contactAccountName = accountNameNode.getAttribute("value");
                            }
                            if (accountTypeNodes.item(0).getNodeType() == Node.ELEMENT_NODE) {
                                Element accountTypeNode = (Element)accountTypeNodes.item(0);
                                contactAccountType = accountTypeNode.getAttribute("value");
                            }
                        }

                        // The default may still be null if loadDefaultAccount finds nothing. The
                        // raw contact is then inserted with null account values.
                        if (contactAccountName == null || contactAccountName.length() == 0 ||
                                contactAccountType == null || contactAccountType.length() == 0) {
                            if (defaultAccountName == null || defaultAccountName.length() == 0) {
                                loadDefaultAccount();
                            }
                            contactAccountName = defaultAccountName;
                            contactAccountType = defaultAccountType;
                        }

                        ContentProviderOperation.Builder builder
                                = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, contactAccountType)
                                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, contactAccountName);

                        operations.add(builder.build());
                        // rawId is the index of the raw-contact insert just appended. It must be
                        // taken right now, before the helpers append rows that back-reference it.
                        // For example, if the first contact produces a name row and two phone rows
                        // at indices 1 to 3, the second contact's raw insert lands at index 4.
                        final int rawId = operations.size() - 1;

                        // Each helper appends zero or more Data inserts tied to rawId.
                        // Numeric-attribute errors from any helper abort the whole request through
                        // the outer catch.
                        addName(contact, operations, rawId);
                        addPhones(contact, operations, rawId);
                        addEvents(contact, operations, rawId);
                        // NOT Supported: Group Membership
                        addEmails(contact, operations, rawId);
                        addIdentities(contact, operations, rawId);
                        addIms(contact, operations, rawId);
                        addNicknames(contact, operations, rawId);
                        addNotes(contact, operations, rawId);
                        addOrganizations(contact, operations, rawId);
                        addPostalAddresses(contact, operations, rawId);
                        addSips(contact, operations, rawId);
                        addWebsites(contact, operations, rawId);
                        addRelations(contact, operations, rawId);

                        try {
                            // The photo file is read in a single read call into a buffer sized
                            // from available(). The Photo row is added only when that read filled
                            // the whole buffer. Any I/O error is logged, and the contact is still
                            // inserted without a photo.
                            NodeList photo = contact.getElementsByTagName("photo");
                            if (photo.getLength() > 0 && photo.item(0).getNodeType() == Node.ELEMENT_NODE) {
                                Element node = (Element)photo.item(0);
                                String photoPath = node.getAttribute("value");
                                Log.d("FoneGo", "photo path " + photoPath);
                                if (photoPath != null && photoPath.length() > 0) {
                                    int size, bytesRead;
                                    BufferedInputStream bis = new BufferedInputStream(new FileInputStream(photoPath));
                                    size = bis.available();
                                    byte[] buf = new byte[size];
                                    bytesRead = bis.read(buf);
                                    bis.close();
                                    if (bytesRead == size) {
                                        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                                .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, rawId)
                                                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                                                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, buf)
                                                .build());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("FoneGo", "Exception while handling photo: " + e.getMessage());
                            // continue
                        }
                    }

                    try {
                        // Results follow the order of operations. Only raw-contact inserts return
                        // URIs containing "/raw_contacts/", so the reply is the new raw contact
                        // ids in contact order. For example, two contacts give "raw:1201,1202".
                        ContentProviderResult[] batchResults = FoneService.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                        StringBuilder inserted_items = new StringBuilder();
                        for (ContentProviderResult result_item : batchResults) {
                            if (result_item != null && result_item.uri != null) {
                                Log.v("FoneGo", "result after inserting: " + result_item.toString());
                                if (result_item.uri.toString().contains("/raw_contacts/")) {
                                    if (inserted_items.length() > 0) {
                                        inserted_items.append(",");
                                    }
                                    inserted_items.append(ContentUris.parseId(result_item.uri));
                                }
                            }
                        }

                        result = inserted_items.toString();
                        // This break skips the "-1" assignments below, so a successful batch keeps
                        // the id list.
                        break;
                    } catch (Exception e) {
                        Log.e("FoneGo", "Exception while apply batch: " + e.getMessage());

                        // A failed batch reports "-1". The break after this block then leaves the
                        // switch.
                        result = "-1";
                    }

                    break;
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception while insert contact: " + e);
                    e.printStackTrace();
                }

                // Reached only when building the operations threw, for example on a non-numeric
                // type attribute. No batch was applied in that case.
                result = "-1";

                break;
            }

            // id holds comma-separated raw contact ids, and each one is trimmed and deleted with
            // its own call. The reply is "ok" even when some ids matched no row.
            case "delete_contact": {
                String ids = uri.getQueryParameter("id");
                if (ids == null || ids.length() <= 0) {
                    result = "failed";
                    break;
                }

                String[] idarray = ids.split(",");
                for (String id : idarray) {
                    Log.e("FoneGo", "delete contact: " + id);
                    int result1 = FoneService.contentResolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts._ID + " =?",
                            new String[]{id.trim()});
                    Log.e("FoneGo", "delete raw_contact result: " + result1);
                }
                result = "ok";
                break;
            }
            // id is the raw contact id being edited. The detail XML must hold exactly one
            // <contact>, whose data elements carry Data column names as attributes plus an
            // optional _id of an existing Data row.
            case "update_contact": {
                String id = uri.getQueryParameter("id");
                String detailInfo = uri.getQueryParameter("detail");

                Log.v("FoneGo", "contact detail: " + detailInfo);

                Document parsedDoc = null;
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (ParserConfigurationException ignored) {
                        // the platform parser does not support this feature
                    }
                    DocumentBuilder builder = factory.newDocumentBuilder();
                    parsedDoc = builder.parse(new ByteArrayInputStream(detailInfo.getBytes(StandardCharsets.UTF_8)));
                } catch (Exception e) {
                    Log.v("FoneGo", "Exception while pars detail info: " + e);
                    // A parse failure leaves result at its initial value, so the reply is
                    // "raw:invalid format".
                    break;
                }
                try {
                    Element root = parsedDoc.getDocumentElement();
                    NodeList contacts = root.getElementsByTagName("contact");
                    if (contacts == null) {
                        Log.e("FoneGo", "why the root is null");
                        result = "failed";
                        break;
                    }
                    // Zero or several contacts give "raw:failed" with no writes.
                    if (contacts.getLength() != 1) {
                        Log.e("FoneGo", "length error:" + contacts.getLength());
                        result = "failed";
                        break;
                    }

                    // The name of the Data column that receives the decoded photo bytes below.
                    String base64 = "data15";
                    Element contact = (Element)contacts.item(0);
                    // Only attributes named data1 to data10 become column values, for every kind.
                    // Any other attribute except _id is ignored.
                    ArrayList<String> dataColums = new ArrayList<>();
                    dataColums.add("data1");
                    dataColums.add("data2");
                    dataColums.add("data3");
                    dataColums.add("data4");
                    dataColums.add("data5");
                    dataColums.add("data6");
                    dataColums.add("data7");
                    dataColums.add("data8");
                    dataColums.add("data9");
                    dataColums.add("data10");
                    // Each call handles one kind of element. The mimetype string is used only when
                    // a row has no positive _id and is inserted as new.
                    upsertDataRows(id, contact.getElementsByTagName("contact_name"), dataColums, "vnd.android.cursor.item/name");
                    upsertDataRows(id, contact.getElementsByTagName("phone"), dataColums, "vnd.android.cursor.item/phone_v2");
                    upsertDataRows(id, contact.getElementsByTagName("event"), dataColums, "vnd.android.cursor.item/contact_event");
                    upsertDataRows(id, contact.getElementsByTagName("group"), dataColums, "vnd.android.cursor.item/group_membership");
                    upsertDataRows(id, contact.getElementsByTagName("identity"), dataColums, "vnd.android.cursor.item/identity");
                    upsertDataRows(id, contact.getElementsByTagName("im"), dataColums, "vnd.android.cursor.item/im");
                    upsertDataRows(id, contact.getElementsByTagName("nickname"), dataColums, "vnd.android.cursor.item/nickname");
                    upsertDataRows(id, contact.getElementsByTagName("note"), dataColums, "vnd.android.cursor.item/note");
                    upsertDataRows(id, contact.getElementsByTagName("org"), dataColums, "vnd.android.cursor.item/organization");
                    upsertDataRows(id, contact.getElementsByTagName("relation"), dataColums, "vnd.android.cursor.item/relation");
                    upsertDataRows(id, contact.getElementsByTagName("sip"), dataColums, "vnd.android.cursor.item/sip_address");
                    upsertDataRows(id, contact.getElementsByTagName("postal"), dataColums, "vnd.android.cursor.item/postal-address_v2");
                    upsertDataRows(id, contact.getElementsByTagName("website"), dataColums, "vnd.android.cursor.item/website");
                    upsertDataRows(id, contact.getElementsByTagName("email"), dataColums, "vnd.android.cursor.item/email_v2");

                    // Photo elements follow the same insert, update and delete rules as
                    // upsertDataRows, but the value is base64 text content instead of attributes.
                    // Text that fails to decode is logged and treated as empty, so a photo with a
                    // positive _id is then deleted.
                    NodeList photos = contact.getElementsByTagName("photo");
                    if (photos != null) {
                        for (int i = 0; i < photos.getLength(); ++i) {
                            ContentValues values = new ContentValues();
                            NamedNodeMap attris = photos.item(i).getAttributes();
                            String _id = "0";
                            for (int j = 0; j < attris.getLength(); ++j) {
                                Node node = attris.item(j);
                                String name = node.getNodeName();
                                if (name != null) {
                                    if (name.equals("_id")) {
                                        _id = node.getNodeValue();
                                    }
                                }
                            }
                            final String sphoto = photos.item(i).getTextContent();
                            if (sphoto.length() > 0) {
                                try {
                                    byte[] photo = Base64.decode(sphoto, Base64.DEFAULT);
                                    if (photo.length > 0) {
                                        values.put(base64, photo);
                                    }
                                } catch (Exception e) {
                                    Log.e("FoneGo", "decode base64 failed:" + e.getMessage());
                                }
                            }

                            if (values.size() > 0) {
                                // Every write before a failure stays applied, because each is a
                                // separate resolver call rather than a batch. A non-numeric _id
                                // throws here and ends in "raw:failed".
                                if (Integer.parseInt(_id) <= 0) {
                                    values.put("raw_contact_id", id);
                                    values.put("mimetype", "vnd.android.cursor.item/photo");
                                    Uri resultUri = FoneService.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
                                    Log.e("Fonego", "update, insert result:" + resultUri);
                                } else {
                                    int updated = FoneService.contentResolver.update(ContactsContract.Data.CONTENT_URI, values, "_id=?", new String[]{_id});
                                    Log.e("Fonego", "update, update result:" + updated + ", _id:" + _id);
                                }
                            } else if (Integer.parseInt(_id) > 0) {
                                int deleted = FoneService.contentResolver.delete(ContactsContract.Data.CONTENT_URI, "_id=?", new String[]{_id});
                                Log.e("Fonego", "update, delete result:" + deleted + ", _id:" + _id);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("FoneGo", "Exception while insert contact: " + e);
                    e.printStackTrace();
                    result = "failed";
                    break;
                }
                // The reply is "ok" whenever no exception occurred, even if some update or delete
                // touched zero rows.
                result = "ok";
                break;
            }

            case "add_group":
                // The reply carries the new group id, or "-1".
                result = addGroup(uri);
                break;

            case "rename_group":
                result = renameGroup(uri);
                break;

            // Same pattern as delete_contact, but applied to group rows. The reply is "ok"
            // regardless of how many rows were removed.
            case "delete_group": {
                String ids = uri.getQueryParameter("id");
                if (ids == null || ids.length() <= 0) {
                    result = "failed";
                    break;
                }
                String[] idarray = ids.split(",");
                for (String id : idarray) {
                    Log.e("FoneGo", "delete group: " + id);
                    int result1 = FoneService.contentResolver.delete(ContactsContract.Groups.CONTENT_URI, ContactsContract.Groups._ID + " =?",
                            new String[]{id.trim()});
                    Log.e("FoneGo", "delete group result: " + result1);
                }
                result = "ok";
                break;
            }


            case "contact_to_group": {
                String contactIds = uri.getQueryParameter("contact_id");
                int groupId = Integer.parseInt(uri.getQueryParameter("group_id"));
                if (contactIds == null || contactIds.length() <= 0) {
                    result = "failed";
                    break;
                }

                String[] ids = contactIds.split(",");
                boolean added = true;
                for (String id : ids) {
                    // Every id is attempted even after one fails, and the &= keeps any failure.
                    // For example, ids "3,4" where 4 fails give "raw:failed", while 3 is still
                    // added.
                    added &= addContactToGroup(Integer.parseInt(id), groupId);
                }

                result = added ? "ok" : "failed";
                break;
            }

            // Deletes the GroupMembership Data rows that match each raw contact id and the group
            // row id. The reply is "ok" when at least one contact had a row removed. For example,
            // "5,6" where only 5 was a member gives "raw:ok".
            case "remove_contact_from_group": {
                String[] ids = uri.getQueryParameter("contact_id").split(",");
                String groupId = uri.getQueryParameter("group_id");
                int deleted = 0;
                if (groupId != null && groupId.length() > 0 && ids != null) {
                    for (String id: ids) {
                        String selection = ContactsContract.Data.RAW_CONTACT_ID + "=?" + " AND " + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + "=?" + " AND " + ContactsContract.Data.MIMETYPE + "=?";
                        String[] params = new String[] { id, groupId, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE };
                        int result1 = FoneService.contentResolver.delete(ContactsContract.Data.CONTENT_URI, selection, params);
                        if (result1 > 0) ++deleted;
                    }
                }
                if (deleted > 0) {
                    result = "ok";
                } else {
                    result = "failed";
                }

                break;
            }
            // Unknown commands return an empty string without the "raw:" prefix.
            default:
                Log.e("FoneGo", "Contact Invalid query: " + path);
                return "";
        }

        return "raw:" + result;
    }

    /**
     * Expected attributes on <phone> are number, label, type and primary, with type and primary
     * parsed as integers. The other add helpers follow the same pattern for their element names.
     */
    public static void addPhones(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("number", new FieldMapping(ContactsContract.CommonDataKinds.Phone.NUMBER));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Phone.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Phone.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "phone", mapping);
    }

    public static void addEvents(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("date", new FieldMapping(ContactsContract.CommonDataKinds.Event.START_DATE));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Event.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Event.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Event.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, "event", mapping);
    }

    public static void addEmails(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("address", new FieldMapping(ContactsContract.CommonDataKinds.Email.ADDRESS));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Email.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Email.LABEL));
        // The email "name" attribute fills the email row's DISPLAY_NAME column.
        mapping.put("name", new FieldMapping(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, "email", mapping);
    }

    public static void addIdentities(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("identity", new FieldMapping(ContactsContract.CommonDataKinds.Identity.IDENTITY));
        mapping.put("namespace", new FieldMapping(ContactsContract.CommonDataKinds.Identity.NAMESPACE));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Identity.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Identity.CONTENT_ITEM_TYPE, "identity", mapping);
    }

    /**
     * Unlike the other helpers, this reads separate child elements of the contact, each with a
     * value attribute, and only the first element of each tag. All of them merge into one
     * StructuredName row. For example, <given_name value="Ann"/> and <family_name value="Lee"/>
     * produce one row with both columns. The map keys are the exact element names the XML must
     * use.
     */
    public static void addName(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, String> mapping = new HashMap<>();
        mapping.put("disp_name", ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        mapping.put("given_name", ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        mapping.put("family_name", ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        mapping.put("prefix", ContactsContract.CommonDataKinds.StructuredName.PREFIX);
        mapping.put("middle_name", ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME);
        mapping.put("suffix", ContactsContract.CommonDataKinds.StructuredName.SUFFIX);
        mapping.put("phoetic_given_name", ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME);
        mapping.put("phoetic_middle_name", ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME);
        mapping.put("phoetic_family_name", ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME);

        ContentProviderOperation.Builder builder
                = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);

        Set<Map.Entry<String, String>> set = mapping.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        int i = 0;
        boolean emptyContact = true;
        for (i = 0; i < mapping.size(); ++i) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();

            NodeList nodes = contact.getElementsByTagName(key);
            if (nodes.getLength() <= 0) {
                continue;
            }
            // Later elements with the same tag name are ignored.
            Node node = nodes.item(0);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element)node;
            String tmp = element.getAttribute("value");
            if (tmp.length() <= 0) {
                continue;
            }

            builder.withValue(value, tmp);
            emptyContact = false;
        }
        // A contact with no name elements gets no StructuredName row.
        if (!emptyContact)
            operations.add(builder.build());
    }

    public static void addIms(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        // The "str" and "protocol" attributes write the DATA6 and DATA5 columns directly, as plain
        // strings.
        mapping.put("data", new FieldMapping(ContactsContract.CommonDataKinds.Im.DATA));
        mapping.put("str", new FieldMapping(ContactsContract.CommonDataKinds.Im.DATA6));
        mapping.put("protocol", new FieldMapping(ContactsContract.CommonDataKinds.Im.DATA5));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Im.LABEL));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Im.TYPE, true));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Im.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE, "im", mapping);
    }

    public static void addNicknames(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("name", new FieldMapping(ContactsContract.CommonDataKinds.Nickname.NAME));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Nickname.LABEL));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Nickname.TYPE, true));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Nickname.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "nickname", mapping);
    }

    public static void addNotes(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("note", new FieldMapping(ContactsContract.CommonDataKinds.Note.NOTE));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Note.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE, "note", mapping);
    }

    public static void addOrganizations(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("company", new FieldMapping(ContactsContract.CommonDataKinds.Organization.COMPANY));
        mapping.put("title", new FieldMapping(ContactsContract.CommonDataKinds.Organization.TITLE));
        mapping.put("department", new FieldMapping(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
        mapping.put("description", new FieldMapping(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION));
        mapping.put("symbol", new FieldMapping(ContactsContract.CommonDataKinds.Organization.SYMBOL));
        mapping.put("phonetic", new FieldMapping(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME));
        mapping.put("location", new FieldMapping(ContactsContract.CommonDataKinds.Organization.OFFICE_LOCATION));
        // style is not marked numeric, so its value is stored as the attribute string.
        mapping.put("style", new FieldMapping(ContactsContract.CommonDataKinds.Organization.PHONETIC_NAME_STYLE));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Organization.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Organization.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Organization.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE, "org", mapping);
    }

    public static void addPostalAddresses(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("address", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
        mapping.put("street", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
        mapping.put("boxnumber", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
        mapping.put("neighborhood", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
        mapping.put("city", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
        mapping.put("region", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
        mapping.put("postcode", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
        mapping.put("country", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.StructuredPostal.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "postal", mapping);
    }

    public static void addSips(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("address", new FieldMapping(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.SipAddress.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.SipAddress.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.SipAddress.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, "sip", mapping);
    }

    public static void addWebsites(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("url", new FieldMapping(ContactsContract.CommonDataKinds.Website.URL));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Website.TYPE, true));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Website.LABEL));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Website.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, "website", mapping);
    }

    public static void addRelations(Element contact, ArrayList<ContentProviderOperation> operations, int rawId) {
        HashMap<String, FieldMapping> mapping = new HashMap<>();
        mapping.put("name", new FieldMapping(ContactsContract.CommonDataKinds.Relation.NAME));
        mapping.put("label", new FieldMapping(ContactsContract.CommonDataKinds.Relation.LABEL));
        mapping.put("type", new FieldMapping(ContactsContract.CommonDataKinds.Relation.TYPE, true));
        mapping.put("primary", new FieldMapping(ContactsContract.CommonDataKinds.Relation.IS_PRIMARY, true));
        addMappedRows(contact, operations, rawId, ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE, "relation", mapping);
    }

    // Learns the default account by inserting and deleting a temporary raw contact;
    // falls back to the last account known to the AccountManager.
    public static void loadDefaultAccount() {
        // The raw contact is inserted with empty account values, read back by its id, and deleted
        // before the cursor is closed. If insert returns null, parseId throws and the catch passes
        // control to the AccountManager fallback.
        try {
            ContentValues values = new ContentValues();
            values.put("account_name", "");
            values.put("account_type", "");

            Uri rawContactUri = FoneService.contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, values);
            long rawContactId = ContentUris.parseId(rawContactUri);
            String[] projections = new String[] {"account_type", "account_name"};
            Cursor cur = FoneService.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI, projections, "_id=?", new String[] { String.valueOf(rawContactId) }, null);
            if (cur.moveToFirst() && !cur.isAfterLast()) {
                defaultAccountType = cur.getString(cur.getColumnIndex("account_type"));
                defaultAccountName = cur.getString(cur.getColumnIndex("account_name"));
            }
            FoneService.contentResolver.delete(rawContactUri, null, null);
            cur.close();
        } catch (Exception e) {
            Log.v("FoneGo", "Can not get the default account type");
        }

        // The fallback runs only when both fields are still null. The authenticator loop only
        // logs. The last account in the getAccounts array becomes the default, and with no
        // accounts both fields stay null.
        if (defaultAccountName == null && defaultAccountType == null) {

            AuthenticatorDescription [] authenticators = AccountManager.get(FoneService.appContext).getAuthenticatorTypes();
            for (AuthenticatorDescription auth : authenticators) {
                Log.i("FoneGo", "auth: " + auth.toString());
            }
            Account[] accounts = AccountManager.get(FoneService.appContext).getAccounts();
            for (Account account : accounts) {
                Log.i("FoneGo", "Account type: " + account.type + ", name: " + account.name);
            }
            if (accounts.length > 0) {
                defaultAccountType = accounts[accounts.length-1].type;
                defaultAccountName = accounts[accounts.length-1].name;
            }
        }
    }

    /**
     * Inserts one GroupMembership Data row through a single-operation batch. contactId is used as
     * a raw contact id and narrowed to int. Any exception returns false after logging, so callers
     * can combine the results.
     */
    public static boolean addContactToGroup(long contactId, long groupId) {
        Log.e("FoneGo", "ready to add " + contactId + " to group " + groupId);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder
                = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValue(ContactsContract.Data.RAW_CONTACT_ID, (int)contactId)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);

        builder.withValue(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, String.valueOf(groupId));
        operations.add(builder.build());

        try {
            FoneService.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            return true;
        } catch (Exception e) {
            ErrorLogger.logError("Exception while move contact to group: ", e, "FoneGo");
            return false;
        }
    }

    /**
     * Requires a non-empty name parameter, or returns "-1" without writing. A missing account
     * falls back exactly as in add_contact. After the group is created, each id in contacts is
     * added as a member, and the reply is the new group id.
     */
    public static String addGroup(Uri uri) {
        String targetGroupName = uri.getQueryParameter("name");
        String contactAccountName = uri.getQueryParameter("account_name");
        String contactAccountType = uri.getQueryParameter("account_type");
        String contacts = uri.getQueryParameter("contacts");

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (contactAccountName == null || contactAccountName.length() <= 0 || contactAccountType == null || contactAccountType.length() <= 0) {
            if (defaultAccountName == null || defaultAccountName.length() == 0) {
                loadDefaultAccount();
            }
            contactAccountName = defaultAccountName;
            contactAccountType = defaultAccountType;
        }
        ContentProviderOperation.Builder builder
                = ContentProviderOperation.newInsert(ContactsContract.Groups.CONTENT_URI)
                .withValue(ContactsContract.Groups.ACCOUNT_TYPE, contactAccountType)
                .withValue(ContactsContract.Groups.ACCOUNT_NAME, contactAccountName);

        if (targetGroupName.length() > 0) {
            Log.e("FoneGo", "to add group: " + targetGroupName);
            builder.withValue(ContactsContract.Groups.TITLE, targetGroupName);
            operations.add(builder.build());
        } else {
            Log.e("FoneGo", "finished");
            return "-1";
        }
        try {
            ContentProviderResult[] results = FoneService.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
            // results[0] is the group insert, because the batch holds exactly one operation.
            Log.v("FoneGo", "result after adding a group: " + results[0].toString());
            if (results[0] != null && results[0].uri != null) {
                long groupId = ContentUris.parseId(results[0].uri);
                if (contacts != null && contacts.length() > 0) {
                    String[] sContacts = contacts.split(",");
                    for (String id : sContacts) {
                        // Membership failures are not checked, so the new group id is returned
                        // even if some contacts were not added.
                        addContactToGroup(Integer.parseInt(id), groupId);
                    }
                }
                return String.valueOf(groupId);
            }

        } catch (Exception e) {
            MessageLogger.logException(e, new StringBuilder("Exception: "), "FoneGo");
        }
        Log.e("FoneGo", "finished");
        return "-1";
    }

    /**
     * Updates the title of the group row addressed by id appended to Groups.CONTENT_URI. The reply
     * is "ok" only if the provider reports at least one updated row.
     */
    public static String renameGroup(Uri uri) {
        String id = uri.getQueryParameter("id");
        String newName = uri.getQueryParameter("name");

        if (!id.isEmpty()) {
            Uri groupUri = ContentUris.withAppendedId(ContactsContract.Groups.CONTENT_URI, Integer.parseInt(id));

            ContentValues values = new ContentValues();
            values.put(ContactsContract.Groups.TITLE, newName);
            int updatedRows = FoneService.contentResolver.update(groupUri, values, null, null);
            if (updatedRows > 0) {
                return "ok";
            }
        }
        return "failed";
    }

    /**
     * For each element, attributes named in metaColumns with non-empty values become column
     * values, and _id picks an existing Data row. With values and _id of zero or less, a new row
     * is inserted for rawContactId with mimeType. With values and a positive _id, only the given
     * columns of that row are updated. With no values and a positive _id, the row is deleted. For
     * example, <phone _id="57"/> deletes row 57, and <phone data1="555"/> inserts a row.
     */
    public static void upsertDataRows(
            String rawContactId,
            NodeList elements, ArrayList<String> metaColumns, String mimeType) {
        if (elements == null) {
            return;
        }

        for (int i = 0; i < elements.getLength(); ++i) {
            ContentValues values = new ContentValues();
            NamedNodeMap attris = elements.item(i).getAttributes();
            String _id = "0";
            for (int j = 0; j < attris.getLength(); ++j) {
                Node node = attris.item(j);
                String name = node.getNodeName();
                if (name != null) {
                    if (metaColumns.contains(name)) {
                        String value = node.getNodeValue();
                        // Empty attribute values are dropped, so an update can never set a column
                        // to an empty string. Columns not listed stay unchanged.
                        if (value.length() > 0) {
                            values.put(name, value);
                        }
                    } else if (name.equals("_id")) {
                        _id = node.getNodeValue();
                    }
                }
            }

            if (values.size() > 0) {
                if (Integer.parseInt(_id) <= 0) {
                    values.put("raw_contact_id", rawContactId);
                    values.put("mimetype", mimeType);
                    Uri resultUri = FoneService.contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
                    Log.e("Fonego", "update, insert result:" + resultUri);
                } else {
                    // The row is chosen by _id alone, without also matching rawContactId or
                    // mimeType.
                    int updated = FoneService.contentResolver.update(ContactsContract.Data.CONTENT_URI, values, "_id=?", new String[]{_id});
                    Log.e("Fonego", "update, update result:" + updated + ", _id:" + _id);
                }
            } else if (Integer.parseInt(_id) > 0) {
                int deleted = FoneService.contentResolver.delete(ContactsContract.Data.CONTENT_URI, "_id=?", new String[]{_id});
                Log.e("Fonego", "update, delete result:" + deleted + ", _id:" + _id);
            }
        }
    }
}
