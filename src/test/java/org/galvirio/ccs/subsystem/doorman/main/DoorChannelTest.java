/*
 * Checks DoorChannel.parse on every channel's key in upper case, on roomTemp's type and register,
 * and on an unknown key.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Optional;

import org.junit.jupiter.api.Test;

class DoorChannelTest {

    @Test
    void parseFindsEachChannelByItsKeyIgnoringCase() {
        // Upper-casing each key shows that matching ignores case, unlike the exact match in
        // InstrumentType.parse.
        for ( DoorChannel chan : DoorChannel.values() )
            assertEquals( Optional.of( chan ), DoorChannel.parse( chan.getKey().toUpperCase() ) );
        assertEquals( DoorChannelType.ANALOG, DoorChannel.parse( "roomTemp" ).get().getType() );
        assertEquals( 10, DoorChannel.parse( "roomTemp" ).get().getRegister() );
        assertTrue( DoorChannel.parse( "noSuchChannel" ).isEmpty() );
    }
}
