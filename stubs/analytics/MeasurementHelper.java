package analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the measurement library's database helper: the database is a real SQLite file,
 * opened on first use, with the trigger_uris table.
 */
public class MeasurementHelper extends ControllerComponent {
    public static final String DATABASE_NAME = "measurement.db";
    public int prunes;
    private SQLiteDatabase database;

    public MeasurementHelper(MeasurementController controller) {
        super(controller);
    }

    public void pruneExpired() {
        prunes++;
    }

    public boolean hasDatabase() {
        return controller.app.context.getDatabasePath(DATABASE_NAME).exists();
    }

    public SQLiteDatabase getDatabase() {
        if (database == null) {
            database = controller.app.context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS trigger_uris (timestamp_millis INTEGER NOT NULL)");
        }
        return database;
    }
}
