/*
 * Fills a one-thread pool with a blocked task so a second task is rejected, then checks that
 * RejectedTaskHandler still runs it on a thread that is neither the caller's nor the pool's.
 */
package app.dispatch;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public class RejectedTaskHandlerTest {
    @Test
    public void taskThePoolRejectsStillRunsOnAThreadOfItsOwn() throws Exception {
        // A SynchronousQueue holds nothing, so with the one thread busy the next execute is
        // rejected.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new SynchronousQueue<>(),
                new RejectedTaskHandler(new TaskDispatcher()));
        CountDownLatch release = new CountDownLatch(1);
        AtomicReference<Thread> busy = new AtomicReference<>();
        AtomicReference<Thread> rejected = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        // Holds the only pool thread until release is counted down.
        pool.execute(() -> {
            busy.set(Thread.currentThread());
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        });
        pool.execute(() -> {
            rejected.set(Thread.currentThread());
            ran.countDown();
        });
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // A rejected task run by the caller's thread would fail here.
        assertNotSame(Thread.currentThread(), rejected.get());
        assertNotSame(busy.get(), rejected.get());
        // Frees the blocked thread so shutdown can end it.
        release.countDown();
        pool.shutdown();
    }
}
