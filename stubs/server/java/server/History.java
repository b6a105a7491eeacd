package server;

/** Backend stand-in (StubServer) operations for test history and subjective tests with answer sheets. */
class History {
    static void register(StubServer server) {
    }
}
