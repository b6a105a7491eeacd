package server;

/** Backend stand-in (StubServer) operations for book and test codes, book audio sections and book solutions. */
class Books {
    static void register(StubServer server) {
    }
}
