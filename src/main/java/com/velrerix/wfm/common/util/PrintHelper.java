/*
 * Starts system print jobs for a work order, activity or step, looked up by its number. Each
 * static method gets the PrintManager, names the job with the app_name_dispatch string, and loads
 * the entity through its lifecycle class. It then hands the entity to MyPrintDocumentAdapter,
 * which supplies the pages. When the lookup returns null, nothing is printed and the caller is not
 * told.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.print.PrintManager;

import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;

public class PrintHelper {
    public static void printOrder(Context context, String orderNum) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name_dispatch);
        WorkOrder order = WorkOrderLifecycle.getWorkOrder(context, orderNum);
        // Passing null print attributes leaves page size and other settings to the print framework
        // and the user in the system print dialog.
        if (order != null) printManager.print(jobName, new MyPrintDocumentAdapter(context, order), null);
    }

    public static void printActivity(Context context, String actNum) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name_dispatch);
        WorkActivity act = WorkActivityLifecycle.getWorkActivity(context, actNum);
        if (act != null) printManager.print(jobName, new MyPrintDocumentAdapter(context, act), null);
    }

    public static void printStep(Context context, String stepNum) {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        String jobName = context.getString(R.string.app_name_dispatch);
        WorkStep step = WorkStepLifecycle.getWorkStep(context, stepNum);
        if (step != null) printManager.print(jobName, new MyPrintDocumentAdapter(context, step), null);
    }

}
