// Stand-in for the control-system framework (stubs/): decides whether an alert may be cleared.
package org.galvirio.ccs.framework;

import org.galvirio.ccs.bus.data.Alert;
import org.galvirio.ccs.bus.states.AlertState;

public interface ClearAlertHandler {

    ClearAlertCode canClearAlert(Alert alert, AlertState alertState);

    enum ClearAlertCode { CLEAR_ALERT }
}
