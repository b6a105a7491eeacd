package server;

/** Backend stand-in (StubServer) operations for study material, e-books, GK updates and e-Vocket. */
class Content {
    static void register(StubServer server) {
    }
}
