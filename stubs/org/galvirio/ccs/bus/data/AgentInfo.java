// Stand-in for the control-system framework (stubs/): what an agent is.
package org.galvirio.ccs.bus.data;

public class AgentInfo {

    public enum AgentType { WORKER }
}
