/*
 * Wraps an analytics action reference string, taken either from a fixed table keyed by
 * StandardActionRef or given directly by the caller. The static table is filled once when the
 * class loads and is shared by all instances, and each instance holds only its string. isGesture
 * and isSource classify an instance by comparing that string with known table values, so a custom
 * string equal to a standard one is classified the same way.
 */
package fi.fenravo.kit.analytics;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Some defined references.
 */
public class ActionRef implements Serializable {
    private final String value;
    /**
     * Holds one string for 18 of the 20 enum constants: Next and Prev have no entry, so lookups
     * for them give null.
     */
    private static final Map<ActionRef.StandardActionRef, String> _standardMappings;
    /**
     * Null after static initialization; while it stays null, getInstance reads only the standard
     * table.
     */
    private static Map<ActionRef.StandardActionRef, String> mappingOverrides;

    static {
        _standardMappings = new HashMap<ActionRef.StandardActionRef, String>();
        _standardMappings.put(StandardActionRef.Back, "back");
        _standardMappings.put(StandardActionRef.Click, "click");
        _standardMappings.put(StandardActionRef.SwipeRight, "swipe-right");
        _standardMappings.put(StandardActionRef.SwipeLeft, "swipe-left");
        _standardMappings.put(StandardActionRef.SwipeRightCat, "rightswipe-cat");
        _standardMappings.put(StandardActionRef.SwipeLeftCat, "leftswipe-cat");
        _standardMappings.put(StandardActionRef.SwipeRightArticle, "rightswipe-article");
        _standardMappings.put(StandardActionRef.SwipeLeftArticle, "leftswipe-article");
        _standardMappings.put(StandardActionRef.ButtonRight, "button-right");
        _standardMappings.put(StandardActionRef.ButtonLeft, "button-left");
        _standardMappings.put(StandardActionRef.Share, "share");
        _standardMappings.put(StandardActionRef.Frontpage, "frontpage");
        _standardMappings.put(StandardActionRef.Sectionpage, "sectionpage-"); // incomplete ref: should contain section ref (example: sectionpage-uutiset)
        _standardMappings.put(StandardActionRef.BackOutside, "back-outside");
        _standardMappings.put(StandardActionRef.Notif, "notif");
        _standardMappings.put(StandardActionRef.Widget, "widget");
        _standardMappings.put(StandardActionRef.SamsungGear, "samsung-gear");
        _standardMappings.put(StandardActionRef.NoteWidget, "note-widget");
        mappingOverrides = null;
    }

    private ActionRef(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Always builds a new instance. Without overrides the string comes from the standard table, so
     * getInstance(Next) gives an instance whose getValue() is null and whose isGesture() is false.
     */
    public static ActionRef getInstance(StandardActionRef referer) {
        String value = null;

        if (mappingOverrides == null) { // no overrides
            value = _standardMappings.get(referer);
        } else { // there are overrides
            if (mappingOverrides.containsKey(referer)) {
                // override
                value = null;
            } else { // standard
                value = _standardMappings.get(referer);
            }
        }

        return new ActionRef(value);
    }

    /**
     * Accepts any string, null included, with no check against the table.
     */
    public static ActionRef getCustomInstance(String value) {
        return new ActionRef(value);
    }

    /**
     * True only for click and the swipe variants. Back, button, share and page references are not
     * gestures, nor is a reference without a value, such as Next or Prev.
     */
    public boolean isGesture() {
        if (value != null && (value.equals("click") || value.equals("swipe-right") || value.equals("swipe-left")
                || value.equals("rightswipe-cat") || value.equals("leftswipe-cat") || value.equals("rightswipe-article")
                || value.equals("leftswipe-article"))) return true;

        return false;
    }

    public boolean isSource() {
        // The table holds no null values, so a null value fails this check and returns true before
        // the equals calls below could throw. Any custom string outside the table also returns
        // true, for example getCustomInstance("sectionpage-news"), while the bare "sectionpage-"
        // is found in the table and is not a source.
        if (!_standardMappings.containsValue(value)) return true;

        if (value.equals("notif") || value.equals("widget")) return true;
        if (value.equals("samsung-gear") || value.equals("note-widget")) return true;

        return false;
    }

    /**
     * Enumeration of standard action references.
     */
    public enum StandardActionRef {

        Back, Click,
        SwipeRight, SwipeLeft, SwipeRightCat, SwipeLeftCat,
        SwipeRightArticle, SwipeLeftArticle, ButtonRight,
        ButtonLeft, Share, Next, Prev, Frontpage, Sectionpage, BackOutside,
        Notif, Widget, SamsungGear, NoteWidget
    }
}
