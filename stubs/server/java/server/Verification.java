package server;

/** Backend stand-in (StubServer) operations for mobile verification, OTP, forgotten and changed passwords. */
class Verification {
    static void register(StubServer server) {
    }
}
