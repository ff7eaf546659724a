/*
 * Builds instruments from configuration at start, enables them and schedules a periodic readout.
 * Each pass reads every enabled instrument and stores the new immutable object read returns at the
 * same list position. It logs readout errors, raises an alert and emails once an instrument's
 * exception count exceeds 15, and posts the trendable records. The enable and disable commands
 * share readoutLock with the pass, so during a pass they answer "BUSY" instead of waiting. Signals
 * and shutdown cancel the scheduled task. init checks injected services and registers the fixed
 * alerts.
 */
package org.galvirio.ccs.subsystem.doorman.main;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.mail.Email;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.SimpleEmail;
import org.galvirio.ccs.HardwareException;
import org.galvirio.ccs.Subsystem;
import org.galvirio.ccs.bus.data.AgentInfo;
import org.galvirio.ccs.bus.data.Alert;
import org.galvirio.ccs.bus.states.AlertState;
import org.galvirio.ccs.command.annotations.Argument;
import org.galvirio.ccs.command.annotations.Command;
import org.galvirio.ccs.commons.annotations.LookupField;
import org.galvirio.ccs.framework.ClearAlertHandler;
import org.galvirio.ccs.framework.HasLifecycle;
import org.galvirio.ccs.framework.Signal;
import org.galvirio.ccs.framework.SignalHandler;
import org.galvirio.ccs.framework.SignalLevel;
import org.galvirio.ccs.framework.TreeWalkerDiag;
import org.galvirio.ccs.services.alert.AlertService;
import org.galvirio.ccs.utilities.logging.Logger;
import org.galvirio.ccs.utilities.scheduler.PeriodicTask;

/**
 * Doorman subsystem
 *
 * Gather data from the instruments and publish the data to consumers. This
 * subsystem doesn't know the details of how to interface to an insturment; that
 * is delegated to the appropriate driver.
 *
 */
public final class DoormanMain extends Subsystem implements HasLifecycle, SignalHandler {

    /*
        Service dependencies
     */
    @LookupField(strategy = LookupField.Strategy.TREE)
    private volatile AlertService alertService;
    @LookupField(strategy = LookupField.Strategy.DESCENDANTS)
    private LocalConfigurationService configService;

    /*
        Command implementations
     */
    @Command(type = Command.CommandType.QUERY,
            description = "Displays a short report on instrument status."
    )
    public String instruments() {
        // Takes no lock, so it can run during a readout pass. It reports whatever instrument
        // objects the list holds at that moment.
        return new InstrumentReport( instruments ).toString();
    }

    @Command(type = Command.CommandType.ACTION,
            description = "Prevents further readout of an instrument"
    )
    public String disable(
            @Argument(
                    description = "Instrument index number."
            ) final int index ) throws Exception
    {
        // The body runs only if readoutLock is free, so a command never changes an instrument
        // while a pass is reading it.
        return callIfNotBusy( () -> {
            // Null for any out-of-range index, negative ones included.
            Instrument ins = findInstrument(index);
            if ( ins == null ) throw new IllegalArgumentException( "No such instrument." );
            // Instruments are immutable, so the object returned by disable must be stored back at
            // its index. Unlike enable, this command throws nothing from the result.
            instruments.set( ins.getIndex(), ins.disable() );
            return "OK";
        } );
    }

    @Command(type = Command.CommandType.ACTION,
            description = "Enables an instrument for readout."
    )
    public String enable(
            @Argument(
                    description = "Instrument index number."
            ) final int index ) throws Exception
    {
        return callIfNotBusy( () -> {
            Instrument ins = findInstrument(index);
            if ( ins == null ) throw new IllegalArgumentException( "No such instrument." );
            Instrument newIns = ins.enable();
            instruments.set( ins.getIndex(), newIns );
            // The new object is stored before the failure is rethrown, so the instrument keeps
            // whatever state enable produced even when the command reports an error.
            if ( newIns.getLastException().isPresent() )
                throw newIns.getLastException().get();
            return "OK";
        } );
    }

    /*
        Interface SignalHandler
     */
    @Override
    public TreeWalkerDiag signal(Signal sig) {
        // Other signal levels are ignored, and the walk always continues. With no readout
        // scheduled, as after a failed start, there is nothing to stop.
        if ( readoutTask == null ) return TreeWalkerDiag.GO;
        if ( sig.getLevel() == SignalLevel.STOP )
        {
            // Stop generating new readout work.
            readoutTask.cancel( false );
        }
        else if ( sig.getLevel() == SignalLevel.HALT )
        {
            // Stop generating new readout work and interrupt readout in progress.
            readoutTask.cancel( true );
        }

        return TreeWalkerDiag.GO;
    }

    /*
        The alerts we use are transient and it makes no sense to clear them one by one.
     */
    private final ClearAlertHandler alwaysClear = new ClearAlertHandler()
    {

        // Every clear request is granted.
        @Override
        public ClearAlertCode canClearAlert(Alert alert,
                AlertState alertState)
        {
            return ClearAlertCode.CLEAR_ALERT;
        }
    };

    /*
        Data
     */
    private final CopyOnWriteArrayList<Instrument> instruments = new CopyOnWriteArrayList<>();
    private final Logger log = Logger.getLogger( "org.galvirio.ccs.subsystem.doorman" );
    /**
     * Null until scheduleFirstReadout runs. It stays null when start fails before scheduling,
     * which signal and shutdown both check.
     */
    private PeriodicTask readoutTask = null;
    /**
     * Held for a whole readout pass and around each command, so the two never overlap.
     */
    private final Lock readoutLock = new ReentrantLock();

    /**
     * Constructor
     */
    public DoormanMain()
    {
        super("doorman", AgentInfo.AgentType.WORKER);
    }

    /*
        Interface HasLifecycle
     */

    @Override
    public void init() {
        final List<String> missing = new ArrayList<>();
        if ( alertService == null ) missing.add( "CCS alert service" );
        if ( configService == null ) missing.add( "local configuration service" );

        if ( !missing.isEmpty() ) {
            throw new RuntimeException( "Can't find " + String.join( ", ", missing ) );
        }

        // The two fixed alerts are registered here. The per-instrument IO alerts are registered in
        // start, once instrument locations are known.
        alertService.registerAlert( getInstrumentStartupProblemAlert(), alwaysClear );
        alertService.registerAlert( getEmailProblemsAlert(), alwaysClear );
    }

    private Alert getInstrumentStartupProblemAlert() {
        return new Alert( "InstrumentStartupProblem", "Raised when instruments fail to start." );
    }

    @Override
    public void start() {
        // JIT config.
        try {
            // Configuration errors throw IllegalArgumentException, which is not caught here and so
            // leaves start. Only a HardwareException from enabling is turned into an alert. In
            // either case no readout is scheduled.
            configService.makeConfigurationObjects();
            makeInstruments();
            instruments.forEach( inst -> alertService.registerAlert(
                    getIOProblemsAlert( inst.getStatus().location ), alwaysClear) );
            enableAllInstruments();
            // With zero delay the first pass runs at once, then one runs every readout interval.
            scheduleFirstReadout( Duration.ZERO );
        } catch (HardwareException ex) {
            alertService.raiseAlert(
                    getInstrumentStartupProblemAlert(), AlertState.ALARM, ex.getMessage(),
                    AlertService.RaiseAlertStrategy.ON_SEVERITY_CHANGE );
        }
    }

    /**
     * One Instrument per config, appended in config order, so each list position matches the
     * config index that set(getIndex(), ...) relies on.
     */
    private void makeInstruments() {
        final List<InstrumentConfig> configs = configService.getInstrumentConfigs();
        final List<Instrument> insts = configs.stream()
                .map( cfg -> cfg.type.make( cfg ) )
                .collect( Collectors.toList() );
        instruments.addAll( insts );
    }

    /**
     * Tries every instrument even after a failure and stores each result, then chains all failures
     * into one exception. With failures e1, e2 and e3, the thrown exception carries e3's message;
     * its cause carries e2's message, whose cause is e1.
     */
    private void enableAllInstruments() throws HardwareException {
        List<HardwareException> exceptions = new ArrayList<>();
        // Iterating a CopyOnWriteArrayList walks a snapshot, so calling set inside the loop is
        // allowed.
        instruments.forEach( inst -> {
            final Instrument newIns = inst.enable();
            instruments.set(inst.getIndex(), newIns);
            newIns.getLastException()
                    .ifPresent( exc -> exceptions.add(exc) );
        } );
        if ( exceptions.size() > 0 ) {
            HardwareException top = exceptions.remove(0);
            for ( HardwareException exc : exceptions ) {
                top = new HardwareException( exc.getMessage(), top );
            }
            throw top;
        }
    }

    private void scheduleFirstReadout( Duration initialDelay ) {
        // Both durations are truncated to whole seconds by getSeconds; a 90.5 s interval, for
        // example, becomes 90 s.
        readoutTask = getScheduler().scheduleAtFixedRate(
                this::readoutTaskBody,
                initialDelay.getSeconds(),
                configService.getReadoutInterval().getSeconds(),
                TimeUnit.SECONDS );
    }

    private void readoutTaskBody() {
        try {
            // Waits interruptibly, so a HALT that interrupts a pass still queued on the lock ends
            // it. The interrupt flag is restored.
            readoutLock.lockInterruptibly();
        } catch ( InterruptedException exc ) {
            Thread.currentThread().interrupt();
            return;
        }

        try {
            // forEach can't break, so a thrown TerminationException stops the remaining
            // instruments when the thread is interrupted. The check runs between instruments, not
            // during a read.
            instruments.stream()
                    .filter( ins -> ins.getStatus().enabled )
                    .forEach( ins -> {
                        if ( Thread.currentThread().isInterrupted() )
                            throw new TerminationException();
                        readAndUpdate(ins);
                    } );
        } catch ( TerminationException exc ) {
            log.warning( "Instrument readout was interrupted!" );
        } finally {
            readoutLock.unlock();
        }
    }

    /**
     * Private and unchecked, thrown only to escape the forEach above.
     */
    private static class TerminationException extends RuntimeException {}

    /**
     * The new object is stored before the checks, so its exception count carries into the next
     * pass.
     */
    private void readAndUpdate(final Instrument ins) {
        final Instrument newIns = ins.read();
        instruments.set( ins.getIndex(), newIns );
        checkForExceptionDuringReadout( newIns );
        newIns.getTrendables().forEach( msg -> msg.post(this) );
    }

    /**
     * A failing pass is logged every time. Alerting and email start when the count exceeds 15,
     * that is from the 16th, and an email goes out on every pass while the count stays above 15. A
     * positive count is taken to mean a last exception is present.
     */
    private void checkForExceptionDuringReadout(final Instrument newIns) {
        final String badloc = newIns.getStatus().location;
        if ( newIns.getExceptionCount() > 0 )
            log.error( badloc + ": Readout error", newIns.getLastException().get() );
        boolean tooManyExceptions = newIns.getExceptionCount() > EXC_COUNT_ALERT_THRESHOLD;
        if ( tooManyExceptions ) {
            HardwareException exc = newIns.getLastException().get();
            Alert ioAlert = getIOProblemsAlert( badloc );
            alertService.raiseAlert(
                    ioAlert, AlertState.WARNING, exc.getMessage(),
                    AlertService.RaiseAlertStrategy.ON_SEVERITY_CHANGE );
            sendEmail( ioAlert.getDescription(), exc.toString() );
        }
    }

    /**
     * Built the same way in start and here, so the raised alert matches the one registered for
     * that location.
     */
    private Alert getIOProblemsAlert(String location) {
        return new Alert(
                "IO-problems-" + location,
                "Too long a run of readout problems"
        );
    }

    @Override
    public void postStart() {
    }

    @Override
    public void shutdown() {
        // cancel(false) lets a pass in progress finish. A failed start scheduled no readout.
        if ( readoutTask == null ) return;
        // cancel(false) lets a running pass finish. Failure to cancel is reported by throwing.
        readoutTask.cancel( false );
        if ( ! readoutTask.isCancelled() )
            throw new RuntimeException( "The readout task couldn't be cancelled." );
    }

    /**
     * Turns an out-of-range index into null for the callers' "No such instrument." check.
     */
    private Instrument findInstrument(final int index) {
        Instrument ins = null;
        try {
            ins = instruments.get(index);
        } catch ( IndexOutOfBoundsException e ) {
            // Nothing
        }
        return ins;
    }

    /**
     * tryLock never blocks: while a pass holds the lock, "BUSY" is returned and the command does
     * not run.
     */
    private String callIfNotBusy(Callable<String> cmd) throws Exception {
        if ( ! readoutLock.tryLock() )
            return "BUSY";
        try {
            return cmd.call();
        } finally {
            readoutLock.unlock();
        }
    }

    private void sendEmail(final String subject, final String message) {
        try {
            final String[] recipients = configService.getEmailRecipients().toArray( new String[] {} );
            // An empty recipient list sends nothing.
            if ( recipients.length > 0 ) {
                Email emsg = new SimpleEmail();
                emsg.setHostName( configService.getSMTPServer() );
                emsg.setFrom( configService.getEmailSender() );
                emsg.setBounceAddress( configService.getEmailBounceAddress() );
                emsg.addReplyTo( configService.getEmailBounceAddress() );
                emsg.setSubject( "[Doorman] " + subject );
                emsg.setMsg( message );
                emsg.addTo( recipients );
                emsg.send();
            }
        } catch ( EmailException exc ) {
            final Alert a = getEmailProblemsAlert();
            log.error( a.getDescription(), exc );
            alertService.raiseAlert( a, AlertState.WARNING, message,
                    AlertService.RaiseAlertStrategy.ON_SEVERITY_CHANGE );
        }
    }

    private Alert getEmailProblemsAlert() {
        return new Alert( "email-problems", "Error composing or sending email." );
    }

    /**
     * Exceeding, not reaching, this count triggers the alert and email.
     */
    private static final int EXC_COUNT_ALERT_THRESHOLD = 15;

}
