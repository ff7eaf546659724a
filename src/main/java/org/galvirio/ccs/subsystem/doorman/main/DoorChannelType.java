package org.galvirio.ccs.subsystem.doorman.main;

/**
 * Defines the different types of channel we can find in a Doorman  module.
 *
 */
public enum DoorChannelType {
    /**
     * Register numbers in DoorChannel are distinct only within one of these types.
     */
    DIGITAL, ANALOG, INTEGER;
}
