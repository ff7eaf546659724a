package org.galvirio.ccs.subsystem.doorman.main;

import java.time.Duration;
import java.util.List;

/**
 * This name is a bit of a misnomer! It is the local interface to the global
 * service, and more importantly, the Doorman class's interface to the local
 * parts of the configuration service.
 *
 */
public interface LocalConfigurationService {

    /**
     * Converts the real configuration parameters to a more usable form. Throws
     * if there are any problems.
     */
    void makeConfigurationObjects();

    /**
     * Gets a list of instrument driver configurations. Instrument indexing is
     * determined by list position.
     *
     * @return the configuration info.
     */
    List<InstrumentConfig> getInstrumentConfigs();

    /**
     * Gets the readout interval.
     *
     * @return The readout interval.
     */
    Duration getReadoutInterval();

    /**
     * Gets the "from:" email address used in alarm emails sent by this sub
     * system.
     *
     * @return The address
     */
    String getEmailSender();

    /**
     * Gets the real email address to which mail bounces will be sent.
     *
     * @return The addess
     */
    String getEmailBounceAddress();

    /**
     * Gets the host name or IP address of the SMTP server that we want to use.
     * If no email notification is wanted then return the empty string.
     *
     * @return The SMTP server
     */
    String getSMTPServer();

    /**
     * Gets a list of recipients of alarm emails sent by this subsystem. If no
     * email notification is wanted then return an empty list.
     *
     * @return The list of email addresses
     */
    List<String> getEmailRecipients();

}
