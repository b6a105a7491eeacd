package app.model;

/**
 * The application details of a ClientInfo.
 */
public abstract class ApplicationInfo {
}
