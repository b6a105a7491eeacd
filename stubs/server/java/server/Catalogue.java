package server;

/** Backend stand-in (StubServer) operations for the test catalogue, search and assigned courses. */
class Catalogue {
    static void register(StubServer server) {
    }
}
