package com.velrerix.wfm.common.comms;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * The request queue's work as Android runs it: JobIntentService hands onHandleWork to a worker
 * thread while the main thread goes on. JobHost runs it on the main thread, where a request made
 * with a signed-in Firebase user waits for ever (RestClient waits for the ID token, whose listener
 * runs on the main thread). This runs the work on a worker thread and keeps the main looper
 * going until it is done.
 */
public final class WorkerThreadJobs {

    private WorkerThreadJobs() {
    }

    /** Runs the enqueued work of CommsIntentService; true when there was any. */
    public static boolean runPendingWork(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getClassName().equals(CommsIntentService.class.getName())) continue;
            scheduler.cancel(job.getId());
            CommsIntentService service = Robolectric.setupService(CommsIntentService.class);
            Thread worker = new Thread(() -> service.onHandleWork(CommsIntentService.createRequest(context)));
            worker.start();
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
        return ran;
    }
}
