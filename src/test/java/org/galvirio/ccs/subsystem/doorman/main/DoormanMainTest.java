/*
 * Drives DoormanMain through a Host built as DoormanStart builds it, sending commands with execute
 * and reading what is printed through a captured System.out. Each test starts its host with the
 * start helper, which adds one dummy instrument to the given settings. Private members are reached
 * by reflection, to inject instruments or to call the readout exception check directly, and
 * failingInstrument supplies a proxy instrument with a fixed exception count.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.galvirio.ccs.HardwareException;
import org.galvirio.ccs.Host;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the subsystem in the host as DoormanStart joins them, with one dummy instrument whose
 * first readout pass starts at once and holds the instruments for 10 s.
 */
class DoormanMainTest {

    /** What the host prints: status bus records, alerts. */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    /**
     * Taken when the test instance is built, before capturePrinted runs, so it holds the real
     * standard output for restorePrinted to put back.
     */
    private final PrintStream stdout = System.out;

    @BeforeEach
    void capturePrinted() {
        // Autoflush makes each println reach the buffer at once, so an assertion made right after
        // a command already sees what it printed.
        System.setOut( new PrintStream( printed, true ) );
    }

    @AfterEach
    void restorePrinted() {
        System.setOut( stdout );
    }

    /**
     * The instrument lines come first, so each test supplies only the remaining parameters; the
     * host then starts the components in the order init, start, postStart.
     */
    private static Host start( DoormanMain doorman, String config ) throws Exception {
        final Properties props = new Properties();
        props.load( new StringReader( "instrumentTypes = dummy\ninstrumentConnections = c0\n" + config ) );
        final Host host = new Host( doorman, props, new CCSConfiguration() );
        host.start();
        // Gives the first readout pass, which starts at once, time to begin before any command is
        // sent.
        Thread.sleep( 500 );
        return host;
    }

    @Test
    void commandsAnswerBusyDuringAPassAndChangeTheInstruments() throws Exception {
        final Host host = start( new DoormanMain(), "readoutInterval = 3600\n" );
        assertEquals( "BUSY", host.execute( "disable 0" ) );
        String answer = "BUSY";
        // Polls every 100 ms for at most 15 s until the 10 s pass lets go of the instruments;
        // index 7 has no instrument, so the polling adds no operation to instrument 0, whose count
        // the steps below depend on.
        for ( int i = 0; i < 150 && answer.equals( "BUSY" ); i++, Thread.sleep( 100 ) )
            answer = host.execute( "disable 7" );
        assertEquals( "No such instrument.", answer );
        // A negative index is answered like one past the end of the list.
        assertEquals( "No such instrument.", host.execute( "enable -1" ) );

        // The dummy fails each fifth operation; enable and read were the first two, so the tenth,
        // an enable, fails.
        assertEquals( "OK", host.execute( "disable 0" ) );
        assertTrue( host.execute( "instruments" ).startsWith( "0 disabled" ) );
        assertEquals( "OK", host.execute( "enable 0" ) );
        assertTrue( host.execute( "instruments" ).startsWith( "0 enabled" ) );
        // op is the count of the loop's disable: operations 5 and 7 are disables, 6 and 8 enables;
        // operation 5 is the one that fails, which is why its answer is not checked.
        for ( int op = 5; op < 9; op += 2 ) {
            host.execute( "disable 0" );
            assertEquals( "OK", host.execute( "enable 0" ) );
        }
        // The ninth operation, which leaves the enable below as the tenth.
        host.execute( "disable 0" );
        assertEquals( "Simulated exception during enable.", host.execute( "enable 0" ) );
        host.shutdown();
    }

    @Test
    void haltEndsTheReadout() throws Exception {
        // With a 1 s interval and a 10 s pass, passes would follow each other with no pause
        // between them.
        final Host host = start( new DoormanMain(), "readoutInterval = 1\n" );
        // Sent while the first pass is still running, so the test needs the pass in progress
        // ended, not only the later ones.
        host.execute( "halt" );
        // Without the halt, the pass in progress or the next one would still hold the instruments.
        Thread.sleep( 1_500 );
        assertEquals( "OK", host.execute( "disable 0" ) );
        host.shutdown();
    }

    @Test
    void tooManyReadoutExceptionsRaiseAlertsAndEmail() throws Exception {
        // Nothing listens for SMTP on this machine, so sending the email fails.
        final DoormanMain doorman = new DoormanMain();
        // Recipient, sender, bounce address and SMTP server are set so that the check goes as far
        // as trying to send an email, whose failure the test expects to show as a second alert.
        final Host host = start( doorman, "readoutInterval = 3600\nemailRecipients = ops@localhost\n"
                + "emailSender = doorman@localhost\nemailBounceTo = ops@localhost\nSMTPServer = localhost\n" );
        // The check is private, so it is called by reflection with proxies instead of waiting for
        // real readout failures.
        final Method check = DoormanMain.class.getDeclaredMethod( "checkForExceptionDuringReadout", Instrument.class );
        check.setAccessible( true );
        // At 15 exceptions nothing is expected to be printed, at 16 both alerts are; the IO
        // alert's id ends with the proxy's location and its cause is the proxy's Timeout message.
        check.invoke( doorman, failingInstrument( 15 ) );
        assertFalse( printed.toString().contains( "ALERT" ), printed.toString() );
        check.invoke( doorman, failingInstrument( 16 ) );
        assertTrue( printed.toString().contains( "ALERT IO-problems-doormanTest/dummyDoor WARNING: Timeout" ),
                printed.toString() );
        assertTrue( printed.toString().contains( "ALERT email-problems WARNING: " ), printed.toString() );
        host.execute( "halt" );
        host.shutdown();
    }

    @Test
    @SuppressWarnings( "unchecked" )
    void afterAFailedStartSignalsAndShutdownStillWork() throws Exception {
        // An instrument that fails its enable stands before the configured one.
        final DoormanMain doorman = new DoormanMain();
        // The list is private; the proxy is added before start so that it takes part in the
        // startup of the instruments.
        final Field instruments = DoormanMain.class.getDeclaredField( "instruments" );
        instruments.setAccessible( true );
        ( (List<Instrument>) instruments.get( doorman ) ).add( failingInstrument( 1 ) );
        final Host host = start( doorman, "readoutInterval = 3600\n" );
        assertTrue( printed.toString().contains( "ALERT InstrumentStartupProblem ALARM: Timeout" ),
                printed.toString() );
        // Even after the failed start, both signals are expected to answer GO rather than throw.
        assertEquals( "GO", host.execute( "stop" ) );
        assertEquals( "GO", host.execute( "halt" ) );
        host.shutdown();
    }

    /**
     * The proxy answers only five method names and throws UnsupportedOperationException with the
     * method's name for any other, so an unexpected call shows in the failure. enable returns the
     * proxy itself, and getLastException always gives a Timeout HardwareException, the source of
     * the Timeout text in the alerts.
     */
    private static Instrument failingInstrument( int exceptionCount ) {
        return (Instrument) Proxy.newProxyInstance( Instrument.class.getClassLoader(),
                new Class<?>[] { Instrument.class }, ( proxy, method, args ) -> {
                    switch ( method.getName() ) {
                        case "enable": return proxy;
                        case "getIndex": return 0;
                        case "getExceptionCount": return exceptionCount;
                        case "getLastException": return Optional.of( new HardwareException( false, "Timeout" ) );
                        case "getStatus": return new InstrumentStatus( 0, true, "doormanTest/dummyDoor" );
                        default: throw new UnsupportedOperationException( method.getName() );
                    }
                } );
    }
}
