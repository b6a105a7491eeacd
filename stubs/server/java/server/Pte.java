package server;

/** Backend stand-in (StubServer) operations for PTE speaking practice. */
class Pte {
    static void register(StubServer server) {
    }
}
