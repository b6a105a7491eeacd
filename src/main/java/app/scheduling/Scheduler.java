package app.scheduling;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

/**
 * Schedules and runs the uploads of a transport context; ScheduleEventsSupplier, ScheduleTaskSupplier
 * and SchedulerRunnable hold its calls until they are run.
 */
public interface Scheduler {
    Object schedule(EventStore eventStore, Iterable events, TransportContext transportContext, int attemptNumber);

    Object scheduleTask(TransportContext transportContext);

    void doInBackground(TransportContext transportContext, int attemptNumber, Runnable callback);
}
