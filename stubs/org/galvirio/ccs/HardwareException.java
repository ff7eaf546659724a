// Stand-in for the control-system framework (stubs/): a failure of the hardware.
package org.galvirio.ccs;

public class HardwareException extends Exception {

    public HardwareException(String message, Throwable cause) {
        super(message, cause);
    }

    public HardwareException(boolean fatal, String message) {
        super(message);
    }
}
