package server;

/** Backend stand-in (StubServer) operations for assigned, missed and remedial tests and missed presentations. */
class Assigned {
    static void register(StubServer server) {
    }
}
