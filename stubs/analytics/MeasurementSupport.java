package analytics;

/**
 * Stand-in for one of the measurement library's upload components.
 */
public class MeasurementSupport extends ControllerComponent {
    public final int kind;

    public MeasurementSupport(MeasurementController controller, int kind) {
        super(controller);
        this.kind = kind;
    }
}
