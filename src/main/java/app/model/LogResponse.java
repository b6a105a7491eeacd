package app.model;

/**
 * The answer to a RequestBatch: how long to wait before the next request.
 */
public abstract class LogResponse {
    public abstract long getNextRequestWaitMillis();
}
