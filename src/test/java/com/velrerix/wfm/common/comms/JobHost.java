/*
 * Gives tests control over work that JobIntentService hands to the JobScheduler, which Robolectric
 * does not run. newProcess clears JobIntentService's static enqueuer map between tests.
 * runPendingWork takes the pending CommsIntentService jobs, cancels each one, and runs its work on
 * a new thread while the main looper keeps draining, then destroys the service. newProcess has to
 * run before a test enqueues anything.
 */
package com.velrerix.wfm.common.comms;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The part of the Android host that Robolectric leaves out: the system runs the work a
 * JobIntentService enqueues with the JobScheduler. This runs the request queue's work the same way.
 */
public final class JobHost {

    /**
     * Only static helpers, never instantiated.
     */
    private JobHost() {
    }

    /**
     * JobIntentService keeps the JobScheduler of the first Application it saw in a static map. On a
     * device there is one Application per process; Robolectric makes a new one for every test in
     * the same JVM, so each test starts as a new process here: without this, a later test's work
     * would go to the scheduler of an earlier test's Application.
     */
    public static void newProcess() {
        try {
            // Both fields are found by name through reflection. If either is absent, the result is
            // an IllegalStateException.
            Field lock = JobIntentService.class.getDeclaredField("sLock");
            Field map = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            lock.setAccessible(true);
            map.setAccessible(true);
            // Clears under the same lock object JobIntentService holds, so it does not interleave
            // with an enqueue.
            synchronized (lock.get(null)) {
                ((Map<?, ?>) map.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the enqueued work of CommsIntentService; true when there was any. */
    public static boolean runPendingWork(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Jobs of other services stay pending.
            if (!job.getService().getClassName().equals(CommsIntentService.class.getName())) continue;
            // Cancelled before running, so a later call does not run the same job again.
            scheduler.cancel(job.getId());
            CommsIntentService service = Robolectric.setupService(CommsIntentService.class);
            // as on a device, the work runs on a worker thread while the main thread goes on (a
            // request made for a signed-in Firebase user waits for a listener on the main thread)
            Thread worker = new Thread(() -> service.onHandleWork(CommsIntentService.createRequest(context)));
            worker.start();
            // Drains the main looper while the worker runs, joining for 5 ms at a time, so
            // main-thread callbacks the work waits on can run. An interrupt ends the wait, and the
            // service is then destroyed even if the worker is still going.
            while (worker.isAlive()) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    worker.join(5);
                } catch (InterruptedException e) {
                    break;
                }
            }
            service.onDestroy();
            ran = true;
        }
        // Each job got its own fresh service. The result says whether any ran.
        return ran;
    }
}
