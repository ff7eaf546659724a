// Stand-in for the control-system framework (stubs/): the severity of a raised alert.
package org.galvirio.ccs.bus.states;

public enum AlertState { WARNING, ALARM }
