/*
 * Wraps the connectivity and Wi-Fi system services, which are fetched once in the constructor,
 * together with Java's NetworkInterface enumeration. Connectivity checks read the active network
 * on every call, and nothing is cached. Every lookup swallows errors and returns an empty array,
 * "" or -1 instead of throwing.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import config.AppConstants;

/**
 * Network state of this device: connected or not, Wi-Fi and hotspot, and the IPv4 addresses of its
 * interfaces.
 */
public class NetworkChecker {

    public final ConnectivityManager connectivityManager;
    public final WifiManager wifiManager;

    /**
     * context may be null (no activity resumed yet); the application context is used then.
     */
    public NetworkChecker(Context context) {
        // With a null context, AppConstants.appContext must already be set, or getSystemService
        // fails.
        Context appContext = context != null ? context.getApplicationContext() : AppConstants.appContext;
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not yet connected.
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // Only the active network is checked, so the result is true only when that network is a
        // connected Wi-Fi network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The hotspot state (13 = WIFI_AP_STATE_ENABLED) through the hidden WifiManager.getWifiApState;
     * -1 when it cannot be read.
     */
    public int getWifiApState(Context context) {
        try {
            // Reflection reaches a method outside the public SDK. A missing method, denied access,
            // or a null result that fails unboxing all end in the catch.
            return (Integer) wifiManager.getClass().getMethod("getWifiApState").invoke(wifiManager);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Names of the interfaces that are up.
     */
    public String[] getInterfaceNames() {
        List<String> names = new ArrayList<>();
        try {
            // Any error ends the walk, and the names gathered up to that point are returned.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    names.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return names.toArray(new String[0]);
    }

    /**
     * The IPv4 address of the named interface, "" if it has none.
     */
    public String getInterfaceAddress(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            if (networkInterface != null) {
                // ipv4Address skips loopback addresses, so asking for "lo" returns "".
                String address = ipv4Address(networkInterface);
                if (address != null) {
                    return address;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The first non-loopback IPv4 address of an interface that is up, "" if there is none.
     */
    public String getLocalAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Interfaces are taken in the order the system lists them, so when several are up
                // the result is whichever of them comes first.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    String address = ipv4Address(networkInterface);
                    if (address != null) {
                        return address;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the first IPv4 address that is not loopback and skips every IPv6 address; null when
     * there is none.
     */
    private static String ipv4Address(NetworkInterface networkInterface) {
        for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address.getHostAddress();
            }
        }
        return null;
    }
}
