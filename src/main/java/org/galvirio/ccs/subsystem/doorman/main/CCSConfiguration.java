/*
 * Holds the Doorman configuration parameters as annotated fields and turns the parallel instrument
 * type and connection lists into an immutable list of InstrumentConfig objects. init checks that
 * the looked-up services were injected. makeConfigurationObjects must run before
 * getInstrumentConfigs, which returns null until then. The other getters return the parameter
 * fields directly, except the recipients, which are wrapped as a read-only list.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.galvirio.ccs.ConfigurationService;
import org.galvirio.ccs.Subsystem;
import org.galvirio.ccs.commons.annotations.ConfigurationParameter;
import org.galvirio.ccs.commons.annotations.LookupField;
import org.galvirio.ccs.framework.HasLifecycle;

/**
 * Handles configuration of the Doorman subsystem.
 *
 */
public class CCSConfiguration implements HasLifecycle, LocalConfigurationService {

    private static final Logger LOG = Logger.getLogger(CCSConfiguration.class.getName());

    /*
        Configuration
     */
    @LookupField(strategy = LookupField.Strategy.TREE)
    private volatile ConfigurationService ccsConfig;
    @LookupField(strategy = LookupField.Strategy.TREE)
    private volatile Subsystem subsys;
    /**
     * Null until makeConfigurationObjects succeeds. It is volatile, so a reader on another thread
     * sees the list as soon as it is assigned.
     */
    private volatile List<InstrumentConfig> instConfigs;

    /*
        Interface org.galvirio.ccs.subsystem.doorman.main.LocalConfigurationService
     */
    @Override
    public void makeConfigurationObjects() {
        // Parameters are logged before they are validated, so a bad configuration still shows in
        // the log when the next call throws.
        LOG.info( ccsConfig.printConfigurationParameters() );
        makeInstrumentConfigs();
    }

    @Override
    public List<InstrumentConfig> getInstrumentConfigs() {
        return instConfigs;
    }

    @Override
    public Duration getReadoutInterval() {
        return readoutInterval;
    }

    @Override
    public String getEmailSender() {
        return emailSender;
    }

    @Override
    public String getEmailBounceAddress() {
        return emailBounceTo;
    }

    @Override
    public String getSMTPServer() {
        return SMTPServer;
    }

    @Override
    public List<String> getEmailRecipients() {
        // Arrays.asList gives a fixed-size view that would write through to the array, so it is
        // wrapped to block writes. The default empty array yields an empty list, which DoormanMain
        // treats as no email wanted.
        return Collections.unmodifiableList( Arrays.asList(emailRecipients) );
    }

    /*
        Helper methods.
     */
    private void makeInstrumentConfigs() {
        // Both lists are read into locals once, so the checks and the mapping below all see the
        // same two lists even if the fields are reassigned meanwhile.
        final List<String> types = this.instrumentTypes;
        final List<String> conns = this.instrumentConnections;
        // The lists are parallel: element i of each describes instrument i, so a length mismatch
        // can't be paired up.
        if ( types.size() != conns.size() )
            throw new IllegalArgumentException(
                    "Bad configuration. Not all the instrumentXxx[] arrays are the same length." );
        if ( types.isEmpty() )
            throw new IllegalArgumentException(
                    "Bad configuration. No instruments defined!" );
        // Every unknown type name is reported in one exception rather than just the first one
        // found. Duplicate names collapse, because the names are gathered into a set.
        checkStringSet(types.stream(), Stream.of( InstrumentType.values() ).map(InstrumentType::getConfigName),
                "Unknown instrument types");
        // The list position becomes the instrument's index. parse(...).get() is reached only for
        // names that passed the check above.
        instConfigs = Collections.unmodifiableList( IntStream.range(0, types.size())
                .mapToObj( i -> new InstrumentConfig(i, InstrumentType.parse(types.get(i)).get(), conns.get(i)) )
                .collect( Collectors.toList() ) );
    }

    /**
     * Computes the set difference mentioned minus legal, matching exact, case-sensitive strings.
     * For example, mentioned {a, b, c} and legal {a, c} throws with "...: b". Names in the message
     * follow hash-set order, not their order in the configuration.
     */
    private static void checkStringSet(Stream<String> mentioned, Stream<String> legal, String errorMsg) {
        Set<String> unknown = mentioned.collect( Collectors.toSet() );
        unknown.removeAll( legal.collect(Collectors.toSet()) );
        if ( unknown.size() > 0 )
            throw new IllegalArgumentException( "Bad configuration. " + errorMsg + ": " +
                    unknown.stream().collect( Collectors.joining(", ") ));
    }

    /**
     * Gathers every missing dependency before throwing, so a single message names all of them.
     */
    public void init() {
        List<String> missing = new ArrayList<>();
        if ( ccsConfig == null ) missing.add( "CCS configuration service" );
        if ( subsys == null ) missing.add( "CCS Subsystem object" );
        if ( !missing.isEmpty() ) {
            throw new RuntimeException( "Can't find " + String.join( ", ", missing ) );
        }
    }

    /*
        The heart of the configuration
     */
    @ConfigurationParameter(
            description = "The time between readouts.",
            units = "s"
    )
    private volatile Duration readoutInterval = Duration.ofHours( 1 );

    /**
     * Parallel to instrumentConnections: entry i is the type name of instrument i and must match
     * the config name of an InstrumentType.
     */
    @ConfigurationParameter(
            description = "Instrument make and/or model.",
            maxLength = 100
    )
    private volatile List<String> instrumentTypes = Collections.synchronizedList( new ArrayList<>() );

    @ConfigurationParameter(
            description = "Connection info for the instrument.",
            maxLength = 100
    )
    private volatile List<String> instrumentConnections = Collections.synchronizedList( new ArrayList<>() );

    @ConfigurationParameter(
            description = "The name or IPv4 address of the SMTP server."
    )
    private volatile String SMTPServer = "";

    @ConfigurationParameter(
            description = "Email address, possibly fake, used as email sender."
    )
    private volatile String emailSender = "";

    @ConfigurationParameter(
            description = "Real email address which receives bounced messages."
    )
    private volatile String emailBounceTo = "";

    /**
     * Each element is one recipient address. Leave it empty to send no alarm email.
     */
    @ConfigurationParameter(
            description = "List of recipients of alarm emails.",
            maxLength = 100
    )
    private volatile String[] emailRecipients = new String[0];
}
