package server;

/** Backend stand-in (StubServer) operations for notifications and the profile. */
class Notify {
    static void register(StubServer server) {
    }
}
