/*
 * Wraps a scheduler and a transport context so that the scheduler's scheduleTask runs only when
 * get is called; each get call runs it again for the same context and returns its result.
 */
package app.scheduling;

import sync.Suppliers;

import com.google.android.datatransport.runtime.TransportContext;

final class ScheduleTaskSupplier implements Suppliers.Supplier {
  private final Scheduler scheduler;
  private final TransportContext transportContext;

  private ScheduleTaskSupplier(Scheduler scheduler, TransportContext transportContext) {
    this.scheduler = scheduler;
    this.transportContext = transportContext;
  }

  public static Suppliers.Supplier create(Scheduler scheduler, TransportContext transportContext) {
    return new ScheduleTaskSupplier(scheduler, transportContext);
  }

  /** Runs the {@link Scheduler#scheduleTask(TransportContext)} method. */
  @Override
  public Object get() {
    return scheduler.scheduleTask(transportContext);
  }
}
