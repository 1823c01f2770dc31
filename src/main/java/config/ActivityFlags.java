/*
 * All plain static booleans: false at start, and false again after any process restart.
 */
package config;

/**
 * Flags screens set about the way they were left or entered.
 */
public class ActivityFlags {

    public static boolean loginPending;
    public static boolean transPageOpen;
    public static boolean fromShare;
}
