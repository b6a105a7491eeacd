package app.scheduling;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.Map;

/**
 * Scheduling settings: the clock they are timed by and the settings of each priority.
 */
public abstract class SchedulerConfig {
    abstract Clock clock();

    abstract Map<Priority, ConfigValue> values();
}
