package server;

/** Backend stand-in (StubServer) operations for accounts (log in, social log-in, sign-up, OTP, passwords). */
class Accounts {
    static void register(StubServer server) {
    }
}
