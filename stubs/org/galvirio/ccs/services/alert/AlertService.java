// Stand-in for the control-system framework (stubs/): keeps the registered alerts and prints each
// one raised on standard output.
package org.galvirio.ccs.services.alert;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvirio.ccs.bus.data.Alert;
import org.galvirio.ccs.bus.states.AlertState;
import org.galvirio.ccs.framework.ClearAlertHandler;

public class AlertService {

    private final Map<String, ClearAlertHandler> registered = new ConcurrentHashMap<>();
    private final Map<String, AlertState> raised = new ConcurrentHashMap<>();

    public void registerAlert(Alert alert, ClearAlertHandler handler) {
        registered.put(alert.getAlertId(), handler);
    }

    public void raiseAlert(Alert alert, AlertState state, String cause, RaiseAlertStrategy strategy) {
        if (!registered.containsKey(alert.getAlertId()))
            throw new IllegalArgumentException("Alert not registered: " + alert.getAlertId());
        AlertState before = raised.put(alert.getAlertId(), state);
        if (strategy != RaiseAlertStrategy.ON_SEVERITY_CHANGE || before != state)
            System.out.println("ALERT " + alert.getAlertId() + " " + state + ": " + cause);
    }

    public enum RaiseAlertStrategy { ON_SEVERITY_CHANGE }
}
