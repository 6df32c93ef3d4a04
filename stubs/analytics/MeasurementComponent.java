package analytics;

/**
 * Stand-in for one of the measurement library's upload components.
 */
public class MeasurementComponent extends ControllerComponent {
    public MeasurementComponent(MeasurementController controller) {
        super(controller);
    }
}
