package app.util2;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Whether an accessibility service of this app is switched on in the system settings.
 */
public class AccessibilityChecker {

    public static boolean isEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        return !TextUtils.isEmpty(services) && services.contains(context.getPackageName() + "/");
    }
}
