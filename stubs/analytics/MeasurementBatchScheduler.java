package analytics;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement library's batch scheduler: keeps what is enqueued and the service
 * it was told went away.
 */
public class MeasurementBatchScheduler extends MeasurementPart {
    public boolean remoteService;
    public final List<BatchUploadTask> queue = new ArrayList<>();
    public ComponentName disconnected;
    public int serviceInits;

    public MeasurementBatchScheduler(Object owner) {
        this.owner = owner;
    }

    public boolean isRemoteService() {
        return remoteService;
    }

    public UploadBatch createBatch(boolean unused) {
        return new UploadBatch();
    }

    public void enqueue(BatchUploadTask task) {
        queue.add(task);
    }

    public void handleServiceDisconnected(ComponentName name) {
        disconnected = name;
    }
}
