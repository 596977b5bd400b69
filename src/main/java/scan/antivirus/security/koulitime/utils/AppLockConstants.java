/*
 * Holds preference key strings for lock settings, read for example by PinLockDialog for its
 * tap-vibration toggle.
 */
package scan.antivirus.security.koulitime.utils;

public class AppLockConstants {


    public static String lockTimeKey = "lock_time";
    public static String patternVisibleKey = "pattern_visible";
    public static String patternVibrationKey = "pattern_vibration";
    public static String quickAccessKey = "quick_access";

}
