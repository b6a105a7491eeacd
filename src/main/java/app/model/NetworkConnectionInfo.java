package app.model;

/**
 * The network connection a LogRequest was made on.
 */
public abstract class NetworkConnectionInfo {
}
