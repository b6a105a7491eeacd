package server;

/** Backend stand-in (StubServer) operations for online sessions, doubts, web pages and videos. */
class Media {
    static void register(StubServer server) {
    }
}
