package org.galvirio.ccs.subsystem.doorman.main;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Identifies the instrument drivers, each by the name used for it in the
 * configuration.
 *
 */
public enum InstrumentType {

    DUMMY( "dummy", DummyInstrument::new );

    private final String configName;
    private final Function<InstrumentConfig, Instrument> driver;

    InstrumentType(final String configName,
            final Function<InstrumentConfig, Instrument> driver) {
        this.configName = configName;
        this.driver = driver;
    }

    public String getConfigName() {
        return configName;
    }

    /**
     * Makes a new instrument of this type, which starts disabled.
     */
    public Instrument make( InstrumentConfig config ) {
        return driver.apply( config );
    }

    /**
     * Matching is exact, as the configuration check is.
     */
    public static Optional<InstrumentType> parse( String configName ) {
        return Stream.of( values() )
                .filter( type -> type.configName.equals( configName ) )
                .findAny();
    }
}
