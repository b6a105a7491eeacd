package app.scheduling;

/**
 * The scheduling settings of one priority in a SchedulerConfig.
 */
public abstract class ConfigValue {
}
