/*
 * Declares the app's custom permission name as a string constant.
 */
package fi.norvotia;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "fi.norvotia.permission.C2D_MESSAGE";
    }
}
