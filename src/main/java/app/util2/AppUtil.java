package app.util2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StatFs;
import android.provider.Settings;
import android.text.format.Formatter;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import config.DeviceInfo;
import network.NetworkChecker;
import pelrivo.filetransfer.shareapp.R;

public class AppUtil {

  // 刷新网络地址的方法
  public static void refreshNetworkAddress(Context context) {
    // The system property "ip.address" gives the address instead (runs and tests: 127.0.0.1); without it, detection.
    if (System.getProperty("ip.address") != null) {
      DeviceInfo.ipAddress = System.getProperty("ip.address");
      return;
    }
    boolean addressRetrieved = false;
    // 实例化网络检查器
    NetworkChecker networkChecker = new NetworkChecker(context);
    if (networkChecker.wifiManager.isWifiEnabled() && networkChecker.isWifiConnected(context)) {
      // 如果Wi-Fi已启用且已连接，则获取Wi-Fi地址
      String[] arr = networkChecker.getInterfaceNames();
      // Names are matched by substring, and the first match in getInterfaceNames order wins.
      for (String t : arr) {
        if (t.contains("wlan0")) {
          DeviceInfo.ipAddress = networkChecker.getInterfaceAddress(t);
          addressRetrieved = true;
          break;
        }
      }
      // If no matching interface is found, control falls through to the local address below.
      if (addressRetrieved) return;
    } else if (networkChecker.getWifiApState(context) == 13) {
      // 在热点网卡（swlan/wlan1）中查找地址
      String[] arr = networkChecker.getInterfaceNames();
      for (String t : arr) {
        if (t.contains("swlan") || t.contains("wlan1")) {
          DeviceInfo.ipAddress = networkChecker.getInterfaceAddress(t);
          addressRetrieved = true;
          break;
        }
      }
      if (addressRetrieved) return;
    } else if (!networkChecker.isNetworkAvailable()) {
      // 如果没有网络连接，则显示错误提示并返回
      ToastUtil.show(context, context.getResources().getString(R.string.error_network));
      // With no network at all, ipAddress keeps its previous value.
      return;
    }
    // 获取本地地址
    DeviceInfo.ipAddress = networkChecker.getLocalAddress();
  }

  // 获取应用程序的版本名称的方法
  public static String getVersionName(Context context) {
    // 如果上下文为null，返回空字符串
    if (context == null) {
      // A null context and any lookup failure both yield an empty string.
      return "";
    }

    try {
      // 获取应用程序的包信息，然后获取versionName
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  // 获取存储空间信息的方法，包括总存储空间和可用存储空间
  public static String getStorageSpec(Context context, File path) {
    StatFs storageStats = new StatFs(path.getPath());
    String totalSpace = Formatter.formatFileSize(context, storageStats.getTotalBytes());
    Pattern pt = Pattern.compile("\\d+");
    Matcher m = pt.matcher(totalSpace);
    // Takes the first digit run of the formatted text, so "119 GB" gives 119. If the text has no
    // digits, group() throws IllegalStateException. Above 900 GB the text is in TB ("1.02 TB"), so
    // the total is then counted in GB from the bytes.
    m.find();
    long gigabyte = 1000L * 1000 * 1000;
    long totalBytes = storageStats.getTotalBytes();
    int total = totalBytes > 900 * gigabyte ? (int) (totalBytes / gigabyte) : Integer.parseInt(m.group());
    // Rounds the total up to the next common capacity: 119 becomes 128, while 600 stays 600.
    if (total <= 8) total = 8;
    else if (total <= 16) total = 16;
    else if (total <= 32) total = 32;
    else if (total <= 64) total = 64;
    else if (total <= 128) total = 128;
    else if (total <= 256) total = 256;
    else if (total <= 512) total = 512;
    String freeSpace = Formatter.formatFileSize(context, storageStats.getAvailableBytes());
    pt = Pattern.compile("\\d+");
    m = pt.matcher(freeSpace);
    m.find();
    // Free space is not rounded; with 45 free and 119 total the result is "45/128". Under a gigabyte
    // ("500 MB", "0.95 GB") or above 900 GB (TB) it is counted in GB from the bytes: 500 MB gives 0.
    long freeBytes = storageStats.getAvailableBytes();
    int free = freeBytes < gigabyte || freeBytes > 900 * gigabyte ? (int) (freeBytes / gigabyte) : Integer.parseInt(m.group());
    return "" + free + "/" + total;
  }

  // 打开应用程序设置的方法
  public static void openAppSettings(Context context) {
    Intent i = new Intent();
    // NEW_TASK lets this start from a Context that is not an Activity.
    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
    i.setData(uri);
    context.startActivity(i);
  }
}
