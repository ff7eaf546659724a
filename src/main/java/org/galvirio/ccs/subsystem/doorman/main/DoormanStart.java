package org.galvirio.ccs.subsystem.doorman.main;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.galvirio.ccs.Host;

/**
 * Starts the Doorman subsystem, with the configuration shipped in
 * doorman.properties or with the file named by the first argument.
 *
 */
public final class DoormanStart {

    public static void main( String[] args ) throws Exception {
        final Properties config = new Properties();
        try ( InputStream in = args.length > 0 ? new FileInputStream( args[0] )
                : DoormanStart.class.getResourceAsStream( "/doorman.properties" ) ) {
            config.load( in );
        }
        new Host( new DoormanMain(), config, new CCSConfiguration() ).run( System.in );
    }
}
