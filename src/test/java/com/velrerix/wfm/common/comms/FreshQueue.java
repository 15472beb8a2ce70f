package com.velrerix.wfm.common.comms;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Host side, not app logic: JobIntentService keeps the JobScheduler of the first Application it saw
 * in a static map. On a device there is one Application per process; Robolectric makes a new one
 * for every test in the same JVM, so without this the request queue's work of a later test goes
 * to the scheduler of an earlier test's Application, where JobHost never looks.
 */
public final class FreshQueue {

    private FreshQueue() {
    }

    public static void forThisTest() {
        try {
            Field lock = JobIntentService.class.getDeclaredField("sLock");
            Field map = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            lock.setAccessible(true);
            map.setAccessible(true);
            synchronized (lock.get(null)) {
                ((Map<?, ?>) map.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
