package org.galvirio.ccs.subsystem.doorman.main;

import java.util.Optional;
import java.util.stream.Stream;

import org.galvirio.ccs.HardwareException;

/**
 * A device interface that can be read out periodically by the subsystem.
 *
 */
public interface Instrument {

    /**
     * Returns the exception that is present when an instrument in a zombie
     * state, or when a prior operation failed.  This should be available via
     * status() when the instrument is in the zombie state, but the contract
     * doesn't guarantee nor forbid that.
     *
     * @return The exception that describes the problem causing a non-operational
     * state. This mirrors what might be retured in an InstrumentStatus.
     */
    Optional<HardwareException> getLastException();

    /**
     * Returns the number of exceptions since the last readout. Exceptions
     * during startup etc., are not counted.
     *
     * @return The number of exceptions
     */
    int getExceptionCount();

    /**
     * Returns the index number of this instrument within an array of
     * instrument. Because an array of instruments is normally in a single
     * JVM, this index should be unique.
     *
     * @return The index number
     */
    int getIndex();

    /**
     * The most recently read TrendableData objects. This retrieves the object
     * from cache and so does not force a new readout.
     *
     * @return The readout data as consumer-independent messages.
     */
    Stream<TrendableRecord> getTrendables();

    /**
     * Reports the current state of the instrument.
     *
     * @return The current state
     */
    InstrumentStatus getStatus();

    /**
     * Tries to disable readout of the instrument. Never throws but the returned
     * object may have a nonnull lastException, which describes what went wrong.
     * Returns an object for the disabled instrument; if the attempt to disable
     * failed the state is whatever it was prior or a zombie state, according to
     * the implementation's determination of what is best. The state of the
     * instrument thereafter must not depend on the old object, and so it is safe
     * to keep the old and new representations distinct from one another.
     *
     * @return A new instrument object based on this object.
     */
    Instrument disable();

    /**
     * Tries to enable readout of the instrument. Never throws but the returned
     * object may have a nonnull lastException, which describes what went wrong.
     * Returns an object for the enabled instrument; if the attempt to enable
     * failed the state is whatever it was prior or a zombie state, according to
     * the implementation's determination of what is best. The state of the
     * instrument thereafter must not depend on the old object, and so it is safe
     * to keep the old and new representations distinct from one another.
     *
     * @return A new instrument object based on this object.
     */
    Instrument enable();

    /**
     * Reads the current instrument data and stores them in an object that the
     * implementer can access. If not enabled, it must be a no-op returning an
     * object similar to this, but disabled and with unmodified contents.The
     * described implementation's catching of I/O exceptions etc. can be
     * overruled if the implementation notices something else that invalidates
     * the state and requires startup.
     *
     * @return A new instrument representation with updated readout data.
     */
    Instrument read();
}
