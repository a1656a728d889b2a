/*
 * Pairs the event store with the scheduler that receives each stored transport at startup. The
 * tests show each transport handed over once, with attempt 1 and force false.
 */
package upload;

import store.EventDatabase;

import transport.TransportTarget;

/** Saat aplikasi mulai: tiap transport dengan event tersimpan diserahkan ke scheduler. */
public final class StartupScheduler {
    public interface Scheduler {
        void schedule(TransportTarget target, int attempt, boolean force);
    }

    public final EventDatabase eventStore;
    public final Scheduler scheduler;

    public StartupScheduler(EventDatabase eventStore, Scheduler scheduler) {
        this.eventStore = eventStore;
        this.scheduler = scheduler;
    }
}
