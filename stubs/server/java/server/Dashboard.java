package server;

/** Backend stand-in (StubServer) operations for the dashboard hub and category choice. */
class Dashboard {
    static void register(StubServer server) {
    }
}
