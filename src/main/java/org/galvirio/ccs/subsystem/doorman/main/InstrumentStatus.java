package org.galvirio.ccs.subsystem.doorman.main;

/**
 * Provides an overview of an Instrument's status. This information can appear
 * on reports and also could be the basis for simple machine filtering.
 *
 */
public class InstrumentStatus {
    /**
     * location forms the IO-problems alert id, so instruments sharing a location share one alert.
     */
    public InstrumentStatus(int index, boolean enabled, String location) {
        this.index = index;
        this.enabled = enabled;
        this.location = location;
    }

    public final int index;
    public final boolean enabled;
    public final String location;
}
