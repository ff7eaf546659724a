package org.galvirio.ccs.subsystem.doorman.main;

import java.io.Serializable;
import java.time.Instant;
import java.util.Map;

import org.galvirio.ccs.Subsystem;

/**
 * The data read from an instrument at one time, a value for each channel key,
 * as published to consumers.
 *
 */
public final class TrendableRecord {

    public TrendableRecord( String location, Instant time, Map<String, Serializable> channels ) {
        this.location = location;
        this.time = time;
        this.channels = channels;
    }

    /**
     * Publishes the record on the status bus of the subsystem.
     */
    public void post( Subsystem subsys ) {
        subsys.publishOnStatusBus( location, time, channels );
    }

    private final String location;
    private final Instant time;
    private final Map<String, Serializable> channels;
}
