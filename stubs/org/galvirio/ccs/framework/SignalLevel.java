// Stand-in for the control-system framework (stubs/): STOP ends further work, HALT also
// interrupts the work in progress.
package org.galvirio.ccs.framework;

public enum SignalLevel { STOP, HALT }
