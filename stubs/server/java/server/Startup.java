package server;

/** Backend stand-in (StubServer) operations for start-up (common_url, chkLoginScreen). */
class Startup {
    static void register(StubServer server) {
    }
}
