/*
 * Groups the Android runtime permission names requested together for storage, media, contacts and
 * phone access, plus an empty group. Static boolean flags, one per area, all start false.
 */
package app.bridge;

import android.Manifest;

public class Permissions {
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Granular read permissions for media that Android 13 introduced in place of
     * READ_EXTERNAL_STORAGE for images, video and audio.
     */
    public static final String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO
    };
    public static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.WRITE_CONTACTS
    };
    public static final String[] PHONE_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };
    public static final String[] NO_PERMISSIONS = {
    };

    /** True from the PC's grant request until the user answers or its 59 s timeout ends it. */
    public static boolean storageRequested = false;
    public static boolean contactRequested = false;
    public static boolean callRequested = false;
    public static boolean messageRequested = false;
}
