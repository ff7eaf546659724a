// Stand-in for the control-system framework (stubs/): a signal sent to the subsystem.
package org.galvirio.ccs.framework;

public class Signal {

    private final SignalLevel level;

    public Signal(SignalLevel level) {
        this.level = level;
    }

    public SignalLevel getLevel() {
        return level;
    }
}
