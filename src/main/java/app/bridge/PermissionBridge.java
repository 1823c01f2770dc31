/*
 * Answers permission queries that arrive as URIs. The host picks an action (load, check, grant,
 * setting), the type query parameter picks a permission group, and each answer comes back as a
 * JSON string. Each group is tested by one of the has…Permissions methods, which need every
 * permission in its array to be granted. The static requested flags in Permissions tie calls
 * together: grant sets a group's flag before requesting, and check and grant then report "loading"
 * while that flag is set and the group is still missing. Grant also schedules a timeout runnable
 * on the main looper.
 */
package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.PermissionHelper;
import model.PermissionStatus;
import tasks.TimeoutRunnables;

public class PermissionBridge {

    /**
     * Context shared by every permission test, every permission request and the settings launch.
     */
    public final Context context;

    public PermissionBridge(Context context) {
        this.context = context;
    }

    /**
     * Dispatches on the URI host. A null or unknown host falls through to the empty string at the
     * end, while a missing or unknown type under grant yields the literal text "null".
     */
    public String handleUri(Uri contentUri) {
        String authority = contentUri.getHost();

        // getQueryParameter returns null when the parameter is absent; load and check then pass a
        // null status to PermissionStatus.toJson.
        String type = contentUri.getQueryParameter("type");


        if (authority != null) {
            switch (authority) {
                // 권한 허용 여부를 가져옵니다.
                case "load": {
                    // Load reports only whether the group is granted, and its state is always
                    // "finished" because it ignores the requested flags.
                    PermissionStatus status = null;
                    if (type != null) {
                        switch (type) {
                            case "MessagePermission": {
                                status = new PermissionStatus("MessagePermission", "load", String.valueOf(hasMessagePermissions()), "finished");
                                break;
                            }
                            case "CallPermission": {
                                status = new PermissionStatus("CallPermission", "load", String.valueOf(hasCallPermissions()), "finished");
                                break;
                            }
                            case "ContactPermission": {
                                status = new PermissionStatus("ContactPermission", "load", String.valueOf(hasContactPermissions()), "finished");
                                break;
                            }
                            case "StoragePermission": {
                                status = new PermissionStatus("StoragePermission", "load", String.valueOf(hasStoragePermissions()), "finished");
                                break;
                            }
                        }
                    }

                    // Status is still null here when type is missing or matches none of the four
                    // groups.
                    return PermissionStatus.toJson(status);
                }

                // 권한 여부를 확인합니다.
                case "check": {
                    // Check differs from load only in its state: "loading" means a request for the
                    // group was made and the group is still not fully granted. For example,
                    // contactRequested set with one contact permission denied gives result "false"
                    // and state "loading"; the same denial with the flag clear gives "finished".
                    PermissionStatus status = null;
                    if (type != null) {
                        switch (type) {
                            case "MessagePermission": {
                                String permission = String.valueOf(hasMessagePermissions());
                                status = new PermissionStatus(
                                        "MessagePermission",
                                        "check",
                                        permission,
                                        Permissions.messageRequested && permission.equals("false") ? "loading" : "finished"
                                );
                                break;
                            }
                            case "CallPermission": {
                                String permission = String.valueOf(hasCallPermissions());
                                status = new PermissionStatus(
                                        "CallPermission",
                                        "check",
                                        permission,
                                        Permissions.callRequested && permission.equals("false") ? "loading" : "finished"
                                );
                                break;
                            }
                            case "ContactPermission": {
                                String permission = String.valueOf(hasContactPermissions());
                                status = new PermissionStatus(
                                        "ContactPermission",
                                        "check",
                                        permission,
                                        Permissions.contactRequested && permission.equals("false") ? "loading" : "finished"
                                );
                                break;
                            }
                            case "StoragePermission": {
                                String permission = String.valueOf(hasStoragePermissions());
                                status = new PermissionStatus(
                                        "StoragePermission",
                                        "check",
                                        permission,
                                        Permissions.storageRequested && permission.equals("false") ? "loading" : "finished"
                                );
                                break;
                            }
                        }
                    }

                    return PermissionStatus.toJson(status);
                }

                // 권한 설정을 변경합니다
                case "grant": {
                    // Grant builds its JSON answer inline with the keys type, option, result and
                    // state.
                    if (type != null) {
                        switch (type) {
                            case "MessagePermission": {
                                // Nothing is requested or scheduled when the group is already
                                // granted, and the answer is then result "true" with state
                                // "finished".
                                if (!hasMessagePermissions()) {

                                    // The flag is set before the request, so repeated grant calls
                                    // made while it is set do not start a second request; only a
                                    // call made while the flag is clear reaches PermissionHelper.
                                    if(!Permissions.messageRequested) {
                                        Permissions.messageRequested = true;
                                        PermissionHelper.requestPermissions(context, Permissions.NO_PERMISSIONS,
                                                new MessagePermissionCallback(this));
                                    }

                                    // Posted on every grant call that finds the group missing,
                                    // even when no new request was made, so repeated calls queue
                                    // several copies of the runnable, each running 59 seconds
                                    // later on the main thread.
                                    new Handler(Looper.getMainLooper()).postDelayed(TimeoutRunnables.messageGrantTimeout, 59000L);

                                }

                                // Both values are read again after the request, so they reflect
                                // the grant state at this moment; with the flag now set and the
                                // group still denied, the state is "loading".
                                String permissions = String.valueOf(hasMessagePermissions());
                                String state = Permissions.messageRequested && !hasMessagePermissions() ? "loading" : "finished";

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("type", "MessagePermission");
                                    params.put("option", "grant");
                                    params.put("result", permissions);
                                    params.put("state", state);
                                } catch (JSONException e) {
                                    // A failed put only prints the trace, and whatever keys were
                                    // already added are still returned.
                                    e.printStackTrace();
                                }

                                return params.toString();
                            }
                            case "CallPermission": {
                                // Same sequence as the message branch, using PHONE_PERMISSIONS,
                                // callRequested and callGrantTimeout.
                                if (!hasCallPermissions()) {
                                    if(!Permissions.callRequested) {
                                        Permissions.callRequested = true;
                                        PermissionHelper.requestPermissions(context, Permissions.PHONE_PERMISSIONS,
                                                new CallPermissionCallback(this));
                                    }

                                    new Handler(Looper.getMainLooper()).postDelayed(TimeoutRunnables.callGrantTimeout,
                                            59000L);
                                }

                                String permissions = String.valueOf(hasCallPermissions());
                                String state = Permissions.callRequested && !hasCallPermissions() ? "loading" : "finished";

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("type", "CallPermission");
                                    params.put("option", "grant");
                                    params.put("result", permissions);
                                    params.put("state", state);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return params.toString();
                            }
                            case "ContactPermission": {
                                // Same sequence again, using CONTACT_PERMISSIONS, contactRequested
                                // and contactGrantTimeout.
                                if (!hasContactPermissions()) {
                                    if(!Permissions.contactRequested) {
                                        Permissions.contactRequested = true;
                                        PermissionHelper.requestPermissions(context, Permissions.CONTACT_PERMISSIONS,
                                                new ContactPermissionCallback(this));
                                    }

                                    new Handler(Looper.getMainLooper()).postDelayed(TimeoutRunnables.contactGrantTimeout,
                                            59000L);
                                }

                                String permissions = String.valueOf(hasContactPermissions());
                                String state = Permissions.contactRequested && !hasContactPermissions() ? "loading" : "finished";

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("type", "ContactPermission");
                                    params.put("option", "grant");
                                    params.put("result", permissions);
                                    params.put("state", state);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return params.toString();
                            }
                            case "StoragePermission": {
                                if (!hasStoragePermissions()) {
                                    if(!Permissions.storageRequested) {
                                        Permissions.storageRequested = true;
                                        String[] storagePermission = null;
                                        // Chooses the array with the same API level test as
                                        // hasStoragePermissions, so the request covers the set
                                        // that is later tested: MEDIA_PERMISSIONS from API 33 on,
                                        // STORAGE_PERMISSIONS below it.
                                        if (Build.VERSION.SDK_INT >= 33) {
                                            storagePermission = Permissions.MEDIA_PERMISSIONS;
                                        } else {
                                            storagePermission = Permissions.STORAGE_PERMISSIONS;
                                        }
                                        PermissionHelper.requestPermissions(context, storagePermission,
                                                new StoragePermissionCallback(this));
                                    }

                                    new Handler(Looper.getMainLooper()).postDelayed(TimeoutRunnables.storageGrantTimeout,
                                            59000L);
                                }

                                String permissions = String.valueOf(hasStoragePermissions());
                                String state = Permissions.storageRequested && !hasStoragePermissions() ? "loading" : "finished";

                                JSONObject params = new JSONObject();
                                try {
                                    params.put("type", "StoragePermission");
                                    params.put("option", "grant");
                                    params.put("result", permissions);
                                    params.put("state", state);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                return params.toString();
                            }
                        }
                    }
                    // Reached when type is null or unknown; the caller receives the four-character
                    // text "null", not an empty body.
                    return "null";
                }

                case "setting": {

                    // 권한 설정 페이지로 이동
                    Intent permissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI naming this app opens the details settings screen on this
                    // app's own page.
                    permissionIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity; without it, such a start throws.
                    permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(permissionIntent);

                    // org.json removes a key whose value is put as null, so this object serialises
                    // with only option set to "setting".
                    JSONObject params = new JSONObject();
                    try {
                        params.put("type", null);
                        params.put("option", "setting");
                        params.put("result", null);
                        params.put("state", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return params.toString();
                }
            }
        }


        // Returned for a null host or any host other than the four actions above.
        return "";
    }


    /**
     * All four has… methods share one rule: collect isGranted for every entry of the group's array
     * and return true only if none is false. For a group of three with one denied, the list is
     * [true, false, true] and the result is false; an empty array yields true.
     */
    public final boolean hasContactPermissions() {
        final List<Boolean> permissionsStatus = new ArrayList<>();
        for (String string : Permissions.CONTACT_PERMISSIONS) {
            permissionsStatus.add(PermissionHelper.isGranted(context, string));
        }
        return !permissionsStatus.contains(false);
    }

    public final boolean hasCallPermissions() {
        final List<Boolean> permissionsStatus = new ArrayList<>();
        for (String string : Permissions.PHONE_PERMISSIONS) {
            permissionsStatus.add(PermissionHelper.isGranted(context, string));
        }
        return !permissionsStatus.contains(false);
    }

    public final boolean hasMessagePermissions() {
        final List<Boolean> permissionsStatus = new ArrayList<>();
        for (String string : Permissions.NO_PERMISSIONS) {
            permissionsStatus.add(PermissionHelper.isGranted(context, string));
        }
        return !permissionsStatus.contains(false);
    }

    public final boolean hasStoragePermissions() {
        String[] permission = null;
        // Uses the same API level test as the storage grant, so check and request cover the same
        // permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            permission = Permissions.MEDIA_PERMISSIONS;
        } else {
            permission = Permissions.STORAGE_PERMISSIONS;
        }

        final List<Boolean> permissionsStatus = new ArrayList<>();
        for (String string : permission) {
            permissionsStatus.add(PermissionHelper.isGranted(context, string));
        }
        return !permissionsStatus.contains(false);
    }

}
