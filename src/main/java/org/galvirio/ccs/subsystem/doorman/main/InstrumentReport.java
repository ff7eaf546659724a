/*
 * Builds a text report on a list of instruments, one line per instrument joined by newlines, from
 * each instrument's status, exception count and last exception message. The list itself is kept
 * and read anew on each toString, so each report shows the instruments as they are at that call.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A short report on instrument status, a line for each instrument.
 *
 */
public class InstrumentReport {

    public InstrumentReport( List<Instrument> instruments ) {
        this.instruments = instruments;
    }

    @Override
    public String toString() {
        return instruments.stream()
                .map( ins -> {
                    final InstrumentStatus status = ins.getStatus();
                    // A line reads like "0 enabled doormanTest/dummyDoor exceptions: 0 last:
                    // none"; a last exception with a null message also gives none, since map turns
                    // a null result into an empty Optional.
                    return String.format( "%d %s %s exceptions: %d last: %s",
                            status.index, status.enabled ? "enabled" : "disabled",
                            status.location, ins.getExceptionCount(),
                            ins.getLastException().map( Throwable::getMessage ).orElse( "none" ) );
                } )
                .collect( Collectors.joining( "\n" ) );
    }

    private final List<Instrument> instruments;
}
