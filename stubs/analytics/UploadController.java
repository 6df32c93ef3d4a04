package analytics;

/**
 * Stand-in for the measurement library's upload entry point.
 */
public class UploadController {
    public final MeasurementController controller;

    public UploadController(MeasurementController controller) {
        this.controller = controller;
    }
}
