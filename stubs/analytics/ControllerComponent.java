package analytics;

/**
 * Stand-in for the measurement library's upload component base: built on a controller, and
 * counted there by initialize().
 */
public class ControllerComponent extends MeasurementPart {
    public final MeasurementController controller;

    public ControllerComponent(MeasurementController controller) {
        this.controller = controller;
        this.owner = controller.app;
        this.initialized = false;
    }

    public void initialize() {
        initialized = true;
        controller.initializedComponents++;
    }
}
