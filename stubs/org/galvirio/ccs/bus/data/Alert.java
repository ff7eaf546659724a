// Stand-in for the control-system framework (stubs/): an alert, known by its id.
package org.galvirio.ccs.bus.data;

public class Alert {

    private final String id;
    private final String description;

    public Alert(String id, String description) {
        this.id = id;
        this.description = description;
    }

    public String getAlertId() {
        return id;
    }

    public String getDescription() {
        return description;
    }
}
