// Stand-in for the control-system framework (stubs/): a task that the scheduler runs periodically.
package org.galvirio.ccs.utilities.scheduler;

import java.util.concurrent.Future;

public class PeriodicTask {

    private final Future<?> future;

    PeriodicTask(Future<?> future) {
        this.future = future;
    }

    /** Ends further runs; with mayInterrupt, also interrupts the run in progress. */
    public boolean cancel(boolean mayInterrupt) {
        return future.cancel(mayInterrupt);
    }

    public boolean isCancelled() {
        return future.isCancelled();
    }
}
