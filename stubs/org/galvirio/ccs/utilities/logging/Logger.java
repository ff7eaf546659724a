// Stand-in for the control-system framework (stubs/): logs through java.util.logging.
package org.galvirio.ccs.utilities.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger logger;

    private Logger(java.util.logging.Logger logger) {
        this.logger = logger;
    }

    public static Logger getLogger(String name) {
        return new Logger(java.util.logging.Logger.getLogger(name));
    }

    public void warning(String message) {
        logger.warning(message);
    }

    public void error(String message, Throwable thrown) {
        logger.log(Level.SEVERE, message, thrown);
    }
}
