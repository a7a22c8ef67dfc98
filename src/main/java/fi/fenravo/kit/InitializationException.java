/*
 * Checked exception carrying only a message; FenravoKit.getInstance() throws it when called before
 * init.
 */
package fi.fenravo.kit;

public class InitializationException extends Exception {

    public InitializationException(String msg) {
        super(msg);
    }
}
