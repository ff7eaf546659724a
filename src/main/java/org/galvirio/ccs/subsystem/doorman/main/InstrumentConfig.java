package org.galvirio.ccs.subsystem.doorman.main;

/**
 * Defines the configuration data we need to identify and talk with an instrument.
 *
 */
public final class InstrumentConfig {
    /**
     * index is the position in the configured lists, and also the instrument's position in
     * DoormanMain's list.
     */
    public InstrumentConfig(int index, InstrumentType type, String conn) {
        this.index = index;
        this.type = type;
        this.conn = conn;
    }

    public final int index;
    public final InstrumentType type;
    public final String conn;
}
