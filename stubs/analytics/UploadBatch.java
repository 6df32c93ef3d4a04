package analytics;

/**
 * Stand-in for the measurement library's upload batch.
 */
public class UploadBatch {
}
