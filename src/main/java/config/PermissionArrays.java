/*
 * Groups of runtime permission names that callers request by Android version. Each set is exposed
 * under more than one field name, and those names refer to the same array object. Because only the
 * reference is final, a change to an element through one name shows through all of them.
 */
package config;

import android.Manifest;

/**
 * Permission sets, each under the names its callers use.
 */
public class PermissionArrays {

    /**
     * Media read permissions from Android 14 on.
     */
    public static final String[] ANDROID_14 = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
    public static final String[] mediaApi34 = ANDROID_14;
    public static final String[] android14Permissions = ANDROID_14;

    /**
     * Media read permissions on Android 13.
     */
    public static final String[] ANDROID_13 = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
    public static final String[] mediaApi33 = ANDROID_13;
    public static final String[] android13Permissions = ANDROID_13;

    /**
     * Storage permissions before Android 13.
     */
    public static final String[] DEFAULT = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * ConnectActivity picks storage for every version that is neither Android 13 nor 14 and up.
     */
    public static final String[] storage = DEFAULT;
    public static final String[] legacyPermissions = DEFAULT;

    /**
     * Contacts, the "other" file group.
     */
    public static final String[] other = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    public static final String[] otherPermissions = other;
}
