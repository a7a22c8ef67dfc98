package testsupport;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server that the app's settings point at, started once for the test JVM, and a wait
 * for what the app's background threads send.
 */
public final class StandIn {

    public static final String PUSH_SECRET = "norvotia-push-secret";

    private static StandInServer server;

    private StandIn() {
    }

    /**
     * Synchronized so that parallel callers share one server on the fixed port; the server is
     * never stopped.
     */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) server = new StandInServer(StandInServer.PORT, PUSH_SECRET);
        return server;
    }

    /** Waits up to ten seconds for the condition; false if it never held. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds from now; the condition is polled every 50 ms and is always
        // checked at least once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(50);
        }
        return true;
    }
}
