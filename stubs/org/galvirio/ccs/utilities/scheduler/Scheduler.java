// Stand-in for the control-system framework (stubs/): runs a subsystem's periodic tasks on daemon
// threads, which end with the program.
package org.galvirio.ccs.utilities.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Scheduler {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "scheduler");
        thread.setDaemon(true);
        return thread;
    });

    public PeriodicTask scheduleAtFixedRate(Runnable task, long initialDelay, long period, TimeUnit unit) {
        return new PeriodicTask(executor.scheduleAtFixedRate(task, initialDelay, period, unit));
    }
}
