package stubs.server;

/**
 * Starts the stand-in server and installs every part's routes, pointing the code's host settings at it.
 * Called by the start command and by the tests that reach a backend.
 */
public final class Backends {
    private static String base;

    private Backends() {
    }

    /** Idempotent: returns the server's base URL. */
    public static synchronized String install() {
        if (base == null) {
            base = StubServer.start();
            // each part's backend: one line each, e.g. AppBackend.install(base);
            AppBackend.install(base);
            PayBackend.install(base);
            AdBackend.install(base);
            FeedbackBackend.install(base);
            RuntimeBackend.install(base);
            StartBackend.install(base);
            GameListBackend.install(base);
        }
        return base;
    }
}
