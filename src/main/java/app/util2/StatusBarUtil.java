/*
 * Sets the status bar to white and, when isDarkMode is true, asks for dark status-bar content. On
 * API 23 and up it uses the light-status-bar flag. On older Xiaomi devices it sets a MIUI window
 * flag through reflection. On any other older device it makes the bar transparent instead.
 */
package app.util2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    public static void setStatusBarStyle(Activity activity, boolean isDarkMode) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        if (!isDarkMode) return;
        // This check comes first, so the Xiaomi branch only runs below API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setMiuiDarkStatusBar(activity, 3);
        }
        else if (Build.BRAND.equalsIgnoreCase("Xiaomi")) {
            setMiuiDarkStatusBar(activity, 0);
        }
        else {
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public static void setMiuiDarkStatusBar(Activity activity, int mode) {
        switch (mode) {
            case 0:
                // MIUI 通过反射设置状态栏深色字体
                try {
                    Window window = activity.getWindow();
                    Class clazz = activity.getWindow().getClass();
                    Class layoutParams = Class
                            .forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    int darkModeFlag = field.getInt(layoutParams);

                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    // If the class, field or method is missing, the exception is only printed and
                    // the bar stays as it was.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // Mode 3 repeats the API check, so calling it directly on older levels does
                // nothing, as does any mode other than 0 or 3. setSystemUiVisibility replaces
                // every system UI flag already set on the decor view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    activity.getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
