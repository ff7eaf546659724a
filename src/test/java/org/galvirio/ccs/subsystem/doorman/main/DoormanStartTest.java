/*
 * Runs DoormanStart.main end to end on configuration files written to a JUnit temporary directory.
 * One test starts the program on its own thread with standard input fed through a pipe and
 * standard output captured, waits for the first readout to be printed, then types quit and expects
 * the program to end. The other expects each of several bad configurations to make main throw an
 * IllegalArgumentException whose message starts with "Bad configuration.".
 */
package org.galvirio.ccs.subsystem.doorman.main;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DoormanStartTest {

    @TempDir
    Path dir;

    private String configFile( String text ) throws Exception {
        // Every call writes the same file name, replacing the old content, so the loop below can
        // reuse it for each case.
        return Files.writeString( dir.resolve( "doorman.properties" ), text ).toString();
    }

    @Test
    void startsReadsOutAndQuits() throws Exception {
        final String config = configFile( "instrumentTypes = dummy\ninstrumentConnections = c0\nreadoutInterval = 3600\n" );
        final PipedOutputStream typed = new PipedOutputStream();
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final InputStream stdin = System.in;
        final PrintStream stdout = System.out;
        // Swapped before the program thread starts, because main hands System.in to the host at
        // the time it runs and prints through System.out.
        System.setIn( new PipedInputStream( typed ) );
        System.setOut( new PrintStream( printed, true ) );
        try {
            // main keeps reading commands until quit, so it runs on its own thread; checked
            // exceptions are wrapped because a Runnable cannot throw them.
            final Thread program = new Thread( () -> {
                try {
                    DoormanStart.main( new String[] { config } );
                } catch ( Exception exc ) {
                    throw new RuntimeException( exc );
                }
            } );
            program.start();
            // The first pass runs at once; the dummy takes 10 s to read.
            for ( int i = 0; i < 150 && !printed.toString().contains( "roomTemp=" ); i++ )
                Thread.sleep( 100 );
            assertTrue( printed.toString().contains( "doormanTest/dummyDoor" ), printed.toString() );
            assertTrue( printed.toString().contains( "roomTemp=" ), printed.toString() );
            // Typing quit ends the command loop, after which the host shuts down and main returns,
            // well within the 5 s join.
            typed.write( "quit\n".getBytes() );
            typed.flush();
            program.join( 5_000 );
            assertFalse( program.isAlive() );
        } finally {
            // Restored even when an assertion fails, so later tests get the real streams back.
            System.setIn( stdin );
            System.setOut( stdout );
        }
    }

    @Test
    void badConfigurationsFailTheStart() throws Exception {
        // Three cases: two types against one connection, a type name that InstrumentType does not
        // define (it has only dummy), and no instrument settings at all.
        for ( String text : new String[] {
                "instrumentTypes = dummy, dummy\ninstrumentConnections = c0\n",
                "instrumentTypes = dummy, laser\ninstrumentConnections = c0, c1\n",
                "readoutInterval = 1\n" } ) {
            final String config = configFile( text );
            final IllegalArgumentException exc = assertThrows( IllegalArgumentException.class,
                    () -> DoormanStart.main( new String[] { config } ) );
            assertTrue( exc.getMessage().startsWith( "Bad configuration." ), exc.getMessage() );
        }
    }
}
