// Stand-in for the control-system framework (stubs/): takes the signals that the host delivers.
package org.galvirio.ccs.framework;

public interface SignalHandler {

    TreeWalkerDiag signal(Signal sig);
}
