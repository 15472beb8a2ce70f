package com.velrerix.wfm.common.comms;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;

import org.robolectric.Robolectric;

/**
 * The part of the Android host that Robolectric leaves out: the system runs the work a
 * JobIntentService enqueues with the JobScheduler. This runs the request queue's work the same way.
 */
public final class JobHost {

    private JobHost() {
    }

    /** Runs the enqueued work of CommsIntentService; true when there was any. */
    public static boolean runPendingWork(Context context) {
        JobScheduler scheduler = context.getSystemService(JobScheduler.class);
        boolean ran = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (!job.getService().getClassName().equals(CommsIntentService.class.getName())) continue;
            scheduler.cancel(job.getId());
            CommsIntentService service = Robolectric.setupService(CommsIntentService.class);
            service.onHandleWork(CommsIntentService.createRequest(context));
            service.onDestroy();
            ran = true;
        }
        return ran;
    }
}
