/*
 * Immutable value pairing one of four update kinds with its description text. Both are set once in
 * the constructor and are only read after that.
 */
package fi.fenravo.kit.appupdate;

public class AppUpdateResult {

    public enum UpdateType { None, Notify, Recommend, Force }

    private final UpdateType type;
    private final String description;

    public AppUpdateResult(UpdateType type, String description) {
        this.type = type;
        this.description = description;
    }

    public UpdateType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
