package analytics;

/**
 * Stand-in for one of the measurement library's upload components.
 */
public class AppMeasurementUploadComponent extends ControllerComponent {
    public AppMeasurementUploadComponent(MeasurementController controller) {
        super(controller);
    }
}
