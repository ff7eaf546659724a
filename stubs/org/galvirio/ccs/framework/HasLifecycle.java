// Stand-in for the control-system framework (stubs/): the host calls init, start and postStart on
// every component in that order, and shutdown at the end.
package org.galvirio.ccs.framework;

public interface HasLifecycle {

    default void init() {
    }

    default void start() {
    }

    default void postStart() {
    }

    default void shutdown() {
    }
}
