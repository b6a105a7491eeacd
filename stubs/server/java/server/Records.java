package server;

/** Backend stand-in (StubServer) operations for attendance, leave and feedback. */
class Records {
    static void register(StubServer server) {
    }
}
