/*
 * Test instrument with immutable state: every enable, disable or read returns a new object with
 * the operation counter one higher. Every fifth operation, counting all three kinds together,
 * records a simulated HardwareException. A successful read sleeps ten seconds, then yields one
 * TrendableRecord holding ROOM_TEMP set to the cosine of the current epoch second.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import java.io.Serializable;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import org.galvirio.ccs.HardwareException;

/**
 * A trivial implementation of the Instrument interface implemented only to be
 * able to give the agent some reason to run.
 *
 * Every operation fails with a simulated exception on each fifth call.
 *
 */
public class DummyInstrument implements Instrument {

    /**
     * Starts disabled, with the counter at zero and no data or exception.
     */
    public DummyInstrument( InstrumentConfig config ) {
        this.index = config.index;
        enabled = false;
        nops = 0;
        lastExc = Optional.empty();
        lastData = Optional.empty();
        this.excCount = 0;
    }

    private DummyInstrument( int index, boolean enabled, long nops,
             Optional<HardwareException> exc, Optional<TrendableRecord> data,
             int excCount) {
        this.index = index;
        this.enabled = enabled;
        this.nops = nops;
        lastExc = exc;
        lastData = data;
        this.excCount = excCount;
    }

    @Override
    public Optional<HardwareException> getLastException() {
        return lastExc;
    }

    @Override
    public int getExceptionCount() {
        return excCount;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public InstrumentStatus getStatus() {
        // Built fresh on each call. Every dummy shares one fixed location, so in DoormanMain they
        // share one IO alert id.
        return new InstrumentStatus( index, enabled, LOCATION );
    }

    @Override
    public Stream<TrendableRecord> getTrendables() {
        // Zero or one record: empty after a failed or interrupted read.
        return lastData.map(Stream::of).orElseGet(Stream::empty);
    }

    @Override
    public Instrument disable() {
        // The counter is shared across operations: for example, nops 4 gives n 5, so this disable
        // fails. A failure adds one to excCount; success resets it to zero.
        long n = nops + 1;
        Optional<HardwareException> exc =
                ( n % 5 == 0 ) ? Optional.of( new HardwareException(
                        "Simulated exception during disable.", null ) )
                : Optional.empty();
        return new DummyInstrument(index, false, n, exc, lastData, exc.isPresent() ?
                excCount + 1 : 0);
    }

    @Override
    public Instrument enable() {
        long n = nops + 1;
        Optional<HardwareException> exc =
                ( n % 5 == 0 ) ? Optional.of( new HardwareException(
                        "Simulated exception during enable.", null ) )
                : Optional.empty();
        return new DummyInstrument(index, true, n, exc, lastData, exc.isPresent() ?
                excCount + 1 : 0);
    }

    @Override
    public Instrument read() {
        long n = nops + 1;
        // A failing read clears the data, so no record is posted for that pass.
        if ( n % 5 == 0 )
            return new DummyInstrument(index, enabled, n, Optional.of(
                    new HardwareException( false, "Simulated exception during read." ) ),
                    Optional.empty(), excCount + 1 );
        try {
            // The sleep stands for a slow device. An interrupt ends it early and restores the
            // flag, so the pass loop in DoormanMain sees it and stops. That read returns no data
            // and keeps the count unchanged.
            Thread.sleep( ( 10 /* sec */ ) * ( 1_000 /* ms */ ) );
        } catch ( InterruptedException exc ) {
            Thread.currentThread().interrupt();
            return new DummyInstrument( index, enabled, n, Optional.empty(),
                    Optional.empty(), excCount );
        }
        Instant now = Instant.now();
        Map<String, Serializable> channels = new HashMap<>();
        // The value lies between -1 and 1 and changes each second.
        double chanval = Math.cos( now.getEpochSecond() );
        channels.put( DoorChannel.ROOM_TEMP.getKey(), chanval);
        TrendableRecord msg = new TrendableRecord( LOCATION, now, channels );

        // Success resets the exception count to zero.
        return new DummyInstrument(index, enabled, n, Optional.empty(), Optional.of( msg ), 0 );
    }

    private final int index;
    private final boolean enabled;
    /**
     * Counts every operation along the chain of returned objects and decides which call is the
     * fifth.
     */
    private final long nops;
    private final Optional<HardwareException> lastExc;
    private final Optional<TrendableRecord> lastData;
    private final int excCount;
    private static final String LOCATION = "doormanTest/dummyDoor";
}
