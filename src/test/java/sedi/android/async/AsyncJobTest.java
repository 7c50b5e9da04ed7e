/*
 * Runs two AsyncJob builds, one through buildAndExecute and one through
 * buildAndExecuteUseExecutor, checking that a returned value reaches only onSuccess and a thrown
 * exception reaches only onFailure.
 */
package sedi.android.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sedi.android.async.MyAsyncTask.AsyncJob;

@RunWith(RobolectricTestRunner.class)
public class AsyncJobTest {

    @Test
    public void workResultGoesToOnSuccessAndAnErrorToOnFailure() throws Exception {
        AtomicReference<Integer> success = new AtomicReference<>();
        AtomicReference<Throwable> failure = new AtomicReference<>();
        new AsyncJob.Builder<Integer>()
                .doWork(() -> 6 * 7)
                .onSuccess(success::set)
                .onFailure(failure::set)
                .buildAndExecute();
        waitFor(success);
        assertEquals(Integer.valueOf(42), success.get());
        // failure stays null here, so the wait on it below can only end when the second job sets
        // it.
        assertNull(failure.get());

        AtomicReference<Integer> noSuccess = new AtomicReference<>();
        new AsyncJob.Builder<Integer>()
                .doWork(() -> {
                    throw new IllegalStateException("server down");
                })
                .onSuccess(noSuccess::set)
                .onFailure(failure::set)
                .buildAndExecuteUseExecutor();
        waitFor(failure);
        assertEquals("server down", failure.get().getMessage());
        assertNull(noSuccess.get());
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main Looper each round so
     * callbacks posted to it run. On timeout it returns quietly and the following assertion fails.
     */
    private static void waitFor(AtomicReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
