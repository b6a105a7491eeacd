package app.model;

/**
 * One logged event of a LogRequest.
 */
public abstract class LogEvent {
}
