/*
 * Shared static state that holds the latest screen-code scan result and the signed-in user.
 */
package config;

/**
 * Scan result of the screen-code scan and the signed-in user sent to a PC.
 */
public class DeviceConfig {

    public static String scanResult = "";
    public static boolean scanFinished;
    public static String userId = "";
    public static String userName = "";
}
