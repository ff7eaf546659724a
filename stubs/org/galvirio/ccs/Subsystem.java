// Stand-in for the control-system framework (stubs/): the root of a subsystem's tree, with its
// scheduler and its status bus, which prints what is published on standard output.
package org.galvirio.ccs;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;

import org.galvirio.ccs.bus.data.AgentInfo;
import org.galvirio.ccs.utilities.scheduler.Scheduler;

public class Subsystem {

    private final String name;
    private final Scheduler scheduler = new Scheduler();

    public Subsystem(String name, AgentInfo.AgentType type) {
        this.name = name;
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    public void publishOnStatusBus(String location, Instant time, Map<String, Serializable> channels) {
        System.out.println(name + " " + location + " " + time + " " + channels);
    }
}
