/*
 * Handles tasks a ThreadPoolExecutor refuses by passing each one to the dispatcher's execute, so
 * rejected work is rerouted instead of throwing.
 */
package app.dispatch;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public final class RejectedTaskHandler implements RejectedExecutionHandler {
    public final TaskDispatcher dispatcher;

    public RejectedTaskHandler(TaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
        this.dispatcher.execute(runnable);
    }
}
