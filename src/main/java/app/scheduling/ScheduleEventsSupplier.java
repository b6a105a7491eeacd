/*
 * Packages one call to the scheduler's schedule method as a supplier. create stores the scheduler,
 * event store, events, transport context and attempt number. get passes them unchanged and returns
 * whatever schedule returns. Nothing is scheduled until get runs, and each call to get schedules
 * again with the same arguments.
 */
package app.scheduling;

import sync.Suppliers;

import com.google.android.datatransport.runtime.TransportContext;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

final class ScheduleEventsSupplier implements Suppliers.Supplier {
  private final Scheduler scheduler;
  private final EventStore persistence;
  /**
   * Raw Iterable, so the element type is not checked where it is stored.
   */
  private final Iterable events;
  private final TransportContext transportContext;
  private final int attemptNumber;

  private ScheduleEventsSupplier(
      Scheduler scheduler,
      EventStore persistence,
      Iterable events,
      TransportContext transportContext,
      int attemptNumber) {
    this.scheduler = scheduler;
    this.persistence = persistence;
    this.events = events;
    this.transportContext = transportContext;
    this.attemptNumber = attemptNumber;
  }

  public static Suppliers.Supplier create(
      Scheduler scheduler,
      EventStore persistence,
      Iterable events,
      TransportContext transportContext,
      int attemptNumber) {
    return new ScheduleEventsSupplier(
        scheduler, persistence, events, transportContext, attemptNumber);
  }

  /** Runs the {@link Scheduler#schedule(EventStore, Iterable, TransportContext, int)} method. */
  @Override
  public Object get() {
    return scheduler.schedule(persistence, events, transportContext, attemptNumber);
  }
}
