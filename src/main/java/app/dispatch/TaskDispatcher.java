package app.dispatch;

/**
 * Runs each task it is handed on a thread of its own.
 */
public final class TaskDispatcher {
    public void execute(Runnable task) {
        // Nothing is pooled or queued; every call starts a new thread.
        new Thread(task).start();
    }
}
