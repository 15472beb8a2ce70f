/*
 * Clears locally stored app data in one of two ways. deleteDatabase first empties the pending
 * request store, then empties tables through each lifecycle class's delete methods, choosing the
 * set of tables by the running app type. recreateDatabase clears config data, then has
 * AppDBProvider and RequestDBProvider rebuild their databases. The lifecycle and provider classes
 * do the actual storage work; this class only decides which of them run and in what order.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestDBProvider;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.db.AppDBProvider;
import com.velrerix.wfm.common.entity.AppTypeEnum;
import com.velrerix.wfm.common.lifecycle.AlertLifecycle;
import com.velrerix.wfm.common.lifecycle.AllUserLifecycle;
import com.velrerix.wfm.common.lifecycle.AppointmentWindowLifecycle;
import com.velrerix.wfm.common.lifecycle.AreaLifecycle;
import com.velrerix.wfm.common.lifecycle.BusinessLifecycle;
import com.velrerix.wfm.common.lifecycle.CostLifecycle;
import com.velrerix.wfm.common.lifecycle.CustomerLifecycle;
import com.velrerix.wfm.common.lifecycle.DataVersionLifecycle;
import com.velrerix.wfm.common.lifecycle.PaymentLifecycle;
import com.velrerix.wfm.common.lifecycle.PickListLifecycle;
import com.velrerix.wfm.common.lifecycle.PriorityLifecycle;
import com.velrerix.wfm.common.lifecycle.PromotionLifecycle;
import com.velrerix.wfm.common.lifecycle.RegionLifecycle;
import com.velrerix.wfm.common.lifecycle.SkillLifecycle;
import com.velrerix.wfm.common.lifecycle.TaskLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActionLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkActivityLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderCodeLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkOrderLifecycle;
import com.velrerix.wfm.common.lifecycle.WorkStepLifecycle;

/**
 * This is a helper class to perform operations on SQL Lite DB
 */
public class DatabaseHelper
{
	/**
	 * This function deletes all rows from all tables
	 *
	 * @param context
	 */
	public static void deleteDatabase(Context context)
	{
		// Delete pending requests
		RequestManager.deleteAllRequests(context);

		// TS and DTA builds clear a narrower set. Alerts, appointment windows, areas, costs,
		// customers, promotions, priorities, region commissions, work steps, work order codes,
		// work orders and the general user table are left alone, and only public crews are removed
		// from the users.
		if ((BaseApp.getAppTypeEnum() == AppTypeEnum.TS) || (BaseApp.getAppTypeEnum() == AppTypeEnum.DTA)) {
			AllUserLifecycle.deleteAllPublicCrews(context);
			BusinessLifecycle.deleteAll(context);

			ConfigManager.deleteAll(context);
			DataVersionLifecycle.deleteAll(context);
			PaymentLifecycle.deleteAll(context);
			// In both branches, pick items are deleted before pick lists.
			PickListLifecycle.deleteAllPickItems(context);
			PickListLifecycle.deleteAllPickLists(context);
			RegionLifecycle.deleteAll(context);
			SkillLifecycle.deleteAll(context);
			WorkActionLifecycle.deleteAll(context);
			WorkActivityCodeLifecycle.deleteAll(context);
			// Tasks are cleared before work activities here and in the other branch.
			TaskLifecycle.deleteAll(context);
			WorkActivityLifecycle.deleteAll(context);
		}
		else {
			// Every other app type clears the full set of tables below.
			AlertLifecycle.deleteAll(context);
			AppointmentWindowLifecycle.deleteAll(context);
            AreaLifecycle.deleteAll(context);
			BusinessLifecycle.deleteAll(context);

			ConfigManager.deleteAll(context);
			CostLifecycle.deleteAll(context);
			// Public crews are removed first, then the general user deleteAll runs.
			AllUserLifecycle.deleteAllPublicCrews(context);
			AllUserLifecycle.deleteAll(context);

			CustomerLifecycle.deleteAll(context);
			DataVersionLifecycle.deleteAll(context);
			PaymentLifecycle.deleteAll(context);
			PromotionLifecycle.deleteAll(context);

			PickListLifecycle.deleteAllPickItems(context);
			PickListLifecycle.deleteAllPickLists(context);
			PriorityLifecycle.deleteAll(context);

			RegionLifecycle.deleteAll(context);
			// Region commissions are cleared only in this branch.
			RegionLifecycle.deleteAllRegionCommissions(context);
			SkillLifecycle.deleteAll(context);

			WorkActionLifecycle.deleteAll(context);
			WorkActivityCodeLifecycle.deleteAll(context);
			WorkStepLifecycle.deleteAll(context);

			TaskLifecycle.deleteAll(context);
			WorkActivityLifecycle.deleteAll(context);
			WorkOrderCodeLifecycle.deleteAll(context);
			WorkOrderLifecycle.deleteAll(context);
		}
	}

	/**
	 * This function deletes and recreates all tables
	 *  @param context
	 */
	public static void recreateDatabase(final Context context)
	{
		// Delete config data
		ConfigManager.deleteAll(context);

		// Delete app and request Dbs
		AppDBProvider.recreateDB();
		// Both the app database and the request database are rebuilt. Unlike deleteDatabase, this
		// does not depend on app type and does not go through RequestManager.
		RequestDBProvider.recreateDB();
	}
}
