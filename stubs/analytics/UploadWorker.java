package analytics;

/**
 * Stand-in for the measurement library's upload worker.
 */
public class UploadWorker extends ControllerComponent {
    public final UploadTimestamp lastUploadTime = new UploadTimestamp();

    public UploadWorker(MeasurementController controller) {
        super(controller);
    }
}
