// Stand-in for the control-system framework (stubs/): tells the host to go on with its walk.
package org.galvirio.ccs.framework;

public enum TreeWalkerDiag { GO }
