/*
 * Turns one call to the scheduler's doInBackground into a Runnable. create fixes the transport
 * context, attempt number and callback, and run passes them to doInBackground each time it is run.
 * What is done with the callback, including when it is invoked, is decided inside doInBackground.
 */
package app.scheduling;

import com.google.android.datatransport.runtime.TransportContext;

final class SchedulerRunnable implements Runnable {
  private final Scheduler scheduler;
  private final TransportContext transportContext;
  private final int attemptNumber;
  private final Runnable callback;

  private SchedulerRunnable(
      Scheduler scheduler, TransportContext transportContext, int attemptNumber, Runnable callback) {
    this.scheduler = scheduler;
    this.transportContext = transportContext;
    this.attemptNumber = attemptNumber;
    this.callback = callback;
  }

  public static Runnable create(
      Scheduler scheduler, TransportContext transportContext, int attemptNumber, Runnable callback) {
    return new SchedulerRunnable(scheduler, transportContext, attemptNumber, callback);
  }

  /** Runs the {@link Scheduler#doInBackground(TransportContext, int, Runnable)} method. */
  @Override
  public void run() {
    scheduler.doInBackground(transportContext, attemptNumber, callback);
  }
}
