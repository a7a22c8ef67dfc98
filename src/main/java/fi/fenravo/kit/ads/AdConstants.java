/*
 * Holds the string names of the ad unit positions as public static fields, so that callers can
 * refer to them by constant instead of by literal.
 */
package fi.fenravo.kit.ads;

/**
 * Ad unit position names
 */
public class AdConstants {
    public static String POS_TOP = "top";
    public static String POS_TOP2 = "top2";
    public static String POS_MIDDLE = "middle";
    public static String POS_MIDDLE2 = "middle2";

    public static String POS_BOTTOM = "bottom";
    public static String POS_FULL = "page";
    public static String POS_FRONTPAGE_ENTERTAINMENT = "frontpage_entertainment";
    public static String POS_FRONTPAGE_SPORTS = "frontpage_sports";
}
