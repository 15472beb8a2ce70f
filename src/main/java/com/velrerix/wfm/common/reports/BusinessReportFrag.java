package com.velrerix.wfm.common.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.PeriodTaxiStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AllPeriodStatisticsParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * BusinessReportFrag is the UI class for generating reports on business.
 */
public class BusinessReportFrag extends Fragment
		implements OnChartValueSelectedListener,
				   ReportDialogFrag.ReportDialogFragListener, BackgroundProcessor.BackgroundProcessorListener
{
	private static final String TAG = "BusinessReportFrag";

	/**
	 * Request code handed to BackgroundProcessor. BackgroundProcessorOK ignores results that carry
	 * any other code.
	 */
	private static final int PERIOD_STAT_REQ = 2;

	/**
	 * Argument key. A null value means all businesses and lets the user pick a business in the
	 * report dialog.
	 */
	private static final String BUSINESS_NUM_PARAM = "BusinessNum";

	private TextView mReportTitleTV;
	private TextView mReportDescTV;
	private ImageButton mReportDialogBtn;
	private TextView mTotalRevenueTV;
	private BarChart mChart;
	private ProgressBar mProgressBar;
	private LinearLayout mReportStatsLayout;
	private TextView mDatePeriodTV;
	private TextView mDriversTV;
	private TextView mCompletedRidesTV;
	private TextView mReturnRidesTV;
	private TextView mBusinessTV;

	private String mBusinessNum;
	/**
	 * Cleared on the first onResume, so data loads once. Set again when onStop interrupts a load,
	 * so the next onResume reloads. Other loads come only from the settings dialog.
	 */
	private boolean mFirstRefresh = true;
	private boolean mAllowBusinessSelection = false;

	// Date period settings
	private Date mDateStart;
	private Date mDateEnd;
	private PeriodTypeEnum mPeriodType;

	// Chart
	List<BarEntry> mCompletedRides;
	List<BarEntry> mRevenueEntries;
	List<BarEntry> mDrivers;

	/**
	 * Null until a successful load. Bar entries are built from this list by position, one bar per
	 * item in each series.
	 */
	List<PeriodTaxiStatistics> mPeriodStats;

	// Data processor will run as background task to fetch data without blocking UI
	private BackgroundProcessor mBP;

	// Cached context
	private Context mContext;

	/*
	 * Get instance of Business Report
	 */
	public static BusinessReportFrag newInstance(String businessNum)
	{
		// Fragment arguments
		BusinessReportFrag fragment = new BusinessReportFrag();
		Bundle args = new Bundle();
		args.putString(BUSINESS_NUM_PARAM, businessNum);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Cache context
		mContext = this.getContext();

		// Extract argument passed to fragment
		if (getArguments() != null)
		{
			// A null business number turns on business selection. With no arguments at all,
			// selection stays off, yet refresh still loads all businesses.
			mBusinessNum = getArguments().getString(BUSINESS_NUM_PARAM, null);
			if(mBusinessNum == null)
				mAllowBusinessSelection = true;
		}
		LogF.d(TAG, "BusinessNum: " + mBusinessNum + ", Business selection [" + mAllowBusinessSelection + "]");

		// Default date settings
		Calendar calendar = Calendar.getInstance();
		// Default range runs from midnight seven days ago to 23:59:59 today, which covers eight
		// calendar days. On the 15th it runs from the 8th 00:00:00 to the 15th 23:59:59.
		// Milliseconds keep their current value.
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		mDateEnd = calendar.getTime();

		// getTime returned a new Date above, so changing the same calendar here leaves mDateEnd
		// untouched.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		mDateStart = calendar.getTime();

		mPeriodType = PeriodTypeEnum.DAY;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.business_report_frag, container, false);

		// Handle report setup dialog request
		mReportDialogBtn = rootView.findViewById(R.id.vReportDialogBtn);
		mReportDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// Request report settings
				ReportDialogFrag reportSettingDialog = new ReportDialogFrag();
				// The target fragment lets the dialog hand its chosen settings back through
				// onReportDialogOK.
				reportSettingDialog.setTargetFragment(BusinessReportFrag.this, 0);
				// Administrator mode applies only when no business number was passed in. Otherwise
				// the dialog is in manager mode for the fixed business.
				if(mAllowBusinessSelection)
					reportSettingDialog.setReportParameters(ReportDialogFrag.ReportModeEnum.ADMINISTATOR,
							mBusinessNum, mPeriodType, mDateStart, mDateEnd);
				else
					reportSettingDialog.setReportParameters(ReportDialogFrag.ReportModeEnum.MANAGER,
							mBusinessNum, mPeriodType, mDateStart, mDateEnd);
				reportSettingDialog.show(getFragmentManager(), "report_dialog");
			}
		});

		// Report labels
		mReportTitleTV = rootView.findViewById(R.id.vReportTitleTV);
		mReportDescTV = rootView.findViewById(R.id.vReportDescTV);

		// Progress bar
		mProgressBar = rootView.findViewById(R.id.vBusinessReportPB);

		// Chart data display
		mChart = rootView.findViewById(R.id.vBusinessReportChart);
		// Stays hidden until a load finishes. refresh hides it again and shows the progress bar.
		mChart.setVisibility(View.GONE);
		mChart.getDescription().setEnabled(false);
		mChart.setPinchZoom(true);

		// no background
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setHighlightFullBarEnabled(false);

		// enable chart value selector
		mChart.setOnChartValueSelectedListener(this);

		// Text when no data received
		mChart.setNoDataText(mContext.getString(R.string.report_no_result));

		// Style chart axis
		if(BaseApp.getInstance().isRTL())
		{
			// Right side is the primary Y axis
			YAxis xAxisRight = mChart.getAxisRight();
			// In RTL the right axis is primary and carries rides and drivers, while the left one
			// carries revenue. Both start at 0 and step by whole numbers.
			xAxisRight.setAxisMinimum(0.0f);
			xAxisRight.setGranularity(1.0f);
			// Left side is the secondary Y axis
			YAxis yAxisLeft = mChart.getAxisLeft();
			yAxisLeft.setAxisMinimum(0.0f);
			yAxisLeft.setGranularity(1.0f);

			// Style each axis
			xAxisRight.setDrawGridLines(true);
			xAxisRight.setTextSize(16f);

			yAxisLeft.setDrawGridLines(false);
			yAxisLeft.setTextSize(16f);
		}
		else
		{
			// Left side is the primary Y axis
			YAxis xAxisLeft = mChart.getAxisLeft();
			// In LTR the left axis is primary and carries rides and drivers, while the right one
			// carries revenue.
			xAxisLeft.setAxisMinimum(0.0f);
			xAxisLeft.setGranularity(1.0f);
			// Right side is the secondary Y axis
			YAxis yAxisRight = mChart.getAxisRight();
			yAxisRight.setAxisMinimum(0.0f);
			yAxisRight.setGranularity(1.0f);

			// Style each axis
			xAxisLeft.setDrawGridLines(true);
			xAxisLeft.setTextSize(16f);

			yAxisRight.setDrawGridLines(false);
			yAxisRight.setTextSize(16f);
		}

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// A granularity of 1 gives one label per whole x value, which matches one bar group per
		// period.
		xAxis.setGranularity(1f);

		// Position legend below the chart
		Legend legend = mChart.getLegend();
		legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
		if(BaseApp.getInstance().isRTL())
			legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		else
			legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
		legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		legend.setDrawInside(false);
		legend.setFormSize(12f);
		legend.setFormToTextSpace(6f);
		legend.setXEntrySpace(6f);


		// Overall periodic stats fields
		mReportStatsLayout = rootView.findViewById(R.id.vReportStatisticsLayout);
		// INVISIBLE rather than GONE keeps the space reserved, so the layout does not shift when
		// the stats appear.
		mReportStatsLayout.setVisibility(View.INVISIBLE);
		mBusinessTV = rootView.findViewById(R.id.vBusinessNameTV);
		mDatePeriodTV = rootView.findViewById(R.id.vDatePeriodTV);
		mCompletedRidesTV = rootView.findViewById(R.id.vCompletedRidesTV);
		mTotalRevenueTV = rootView.findViewById(R.id.vTotalRevenueTV);
		mReturnRidesTV = rootView.findViewById(R.id.vReturnRidesTV);
		mDriversTV = rootView.findViewById(R.id.vDriversTV);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The flag survives pause and resume, so returning to this fragment does not reload. A
		// load stopped in onStop is restarted here.
		if(mFirstRefresh)
		{
			// Only load data on the first resume
			mFirstRefresh = false;
			refresh();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// mBP is null until the first refresh.
		if(mBP != null)
		{
			if(mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE)
				mFirstRefresh = true;
			mBP.stop();
		}
	}

	/*
	 * Draws the loaded data into chart
	 */
	private void refreshChart()
	{
		// Update UI
		mChart.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mReportStatsLayout.setVisibility(View.INVISIBLE);

		// With nothing loaded, the chart stays visible and shows its no-data text.
		if(mPeriodStats == null)
		{
			return;
		}

		// Create data entries for chart
		if(mCompletedRides == null)
			mCompletedRides = new ArrayList<>();
		else
			mCompletedRides.clear();
		if(mDrivers == null)
			mDrivers = new ArrayList<>();
		else
			mDrivers.clear();

		// Stats exists?
		if(mPeriodStats == null)
		{
			LogF.d(TAG, "No driver stats found. Nothing to plot.");
			return;
		}

		// Format x axis (labels describe each item)
		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		// The formatter keeps a reference to mPeriodStats and labels each x value by its list
		// position.
		xAxis.setValueFormatter(new DateAxisPeriodStatsFormatter(mPeriodType, mPeriodStats));
		// Centred labels land in the middle of each group once groupBars spreads the bars around
		// whole x values.
		xAxis.setCenterAxisLabels(true);

		// Collect dataset - rides
		float spaceForBar = 0f;
		if(BaseApp.getInstance().isRTL())
		{
			// Use reverse order in RTL
			for(int i = mPeriodStats.size()-1; i >= 0; i--)
			{
				PeriodTaxiStatistics taxiStats = mPeriodStats.get(i);
				mCompletedRides.add(new BarEntry(spaceForBar, taxiStats.getCompletedRides()));
				spaceForBar++;
			}
		}
		else
		{
			// Left-to-right order
			for(PeriodTaxiStatistics taxiStats : mPeriodStats)
			{
				mCompletedRides.add(new BarEntry(spaceForBar, taxiStats.getCompletedRides()));
				spaceForBar++;
			}
		}
		BarDataSet ridesSet = new BarDataSet(mCompletedRides, mContext.getString(R.string.field_completed_rides));
		if(BaseApp.getInstance().isRTL())
			// Primary axis is on the right side in RTL
			ridesSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		else
			ridesSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		ridesSet.setColor(ContextCompat.getColor(mContext, R.color.light_blue));

		// Collect dataset - drivers
		spaceForBar = 0f;
		if(BaseApp.getInstance().isRTL())
		{
			// Use reverse order in RTL
			for(int i = mPeriodStats.size()-1; i >= 0; i--)
			{
				PeriodTaxiStatistics taxiStats = mPeriodStats.get(i);
				mDrivers.add(new BarEntry(spaceForBar, taxiStats.getDrivers()));
				spaceForBar++;
			}
		}
		else
		{
			// Left-to-right order
			for(PeriodTaxiStatistics taxiStats : mPeriodStats)
			{
				mDrivers.add(new BarEntry(spaceForBar, taxiStats.getDrivers()));
				spaceForBar++;
			}
		}
		BarDataSet driverSet = new BarDataSet(mDrivers, mContext.getString(R.string.field_drivers));
		if(BaseApp.getInstance().isRTL())
			// Primary axis is on the right side in RTL
			driverSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		else
			driverSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		driverSet.setColor(ContextCompat.getColor(mContext, R.color.light_orange));

		// Collect dataset - revenues
		if(mRevenueEntries == null)
			mRevenueEntries = new ArrayList<>();
		else
			mRevenueEntries.clear();
		spaceForBar = 0f;
		if(BaseApp.getInstance().isRTL())
		{
			// Use reverse order in RTL
			for(int i = mPeriodStats.size()-1; i >= 0; i--)
			{
				PeriodTaxiStatistics taxiStats = mPeriodStats.get(i);
				// The chart works in floats, so the revenue is narrowed here. The stats panel uses
				// the unnarrowed value.
				mRevenueEntries.add(new BarEntry(spaceForBar, (float)taxiStats.getTotalRevenue()));
				spaceForBar++;
			}
		}
		else
		{
			// Left-to-right order
			for(PeriodTaxiStatistics taxiStats : mPeriodStats)
			{
				mRevenueEntries.add(new BarEntry(spaceForBar, (float)taxiStats.getTotalRevenue()));
				spaceForBar++;
			}
		}
		// Revenue is plotted against the secondary axis, apart from the two count series.
		BarDataSet revenueSet = new BarDataSet(mRevenueEntries, mContext.getString(R.string.field_total_revenue));
		if(BaseApp.getInstance().isRTL())
			// Secondary axis is on the left side in RTL
			revenueSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		else
			revenueSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		revenueSet.setColor(ContextCompat.getColor(mContext, R.color.green));

		// Add multiple set data
		BarData barData;
		// Dataset order sets the bar order inside each group. Reversing it mirrors each group in
		// RTL.
		if(BaseApp.getInstance().isRTL())
			// Reverse dataset order in RTL
			barData = new BarData(revenueSet, driverSet, ridesSet);
		else
			barData = new BarData(ridesSet, driverSet, revenueSet);

		// Format bars
		barData.setBarWidth(0.3f);
		// Bar width 0.3 is part of the group width arithmetic used by groupBars below.
		barData.setValueTextSize(16f);

		// Set the horizontal range which can be displayed
		mChart.getXAxis().setAxisMinimum(0f);
		// Range 0..size gives one unit per period. Three bars of 0.3 with no bar space, plus a
		// group space of 0.1, give 3 × 0.3 + 0.1 = 1.0, so each group fills exactly one unit.
		mChart.getXAxis().setAxisMaximum(mPeriodStats.size());

		// Data set
		mChart.setData(barData);

		// Allow bars to fill chart horizontally
		mChart.setFitBars(true);

		// Animate the barGraph
		mChart.animateY(1000, Easing.EasingOption.EaseInSine);

		// Group the bars of each period together
		mChart.groupBars(0f, 0.1f, 0f);
		// groupBars runs after setData because it repositions the entries already set. invalidate
		// then redraws.
		mChart.invalidate();

		// Per business stats of the last loaded period
		if(!mPeriodStats.isEmpty())
		{
			// The panel shows the last item in the list by default, until the user taps a bar.
			PeriodTaxiStatistics taxiDriverStats = mPeriodStats.get(mPeriodStats.size() - 1);
			showBusinessStats(taxiDriverStats);
		}
		else
		{
			// An empty result leaves the stats panel invisible and the chart without bars.
			Toast.makeText(mContext, R.string.report_no_result, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Load necessary data and refresh the UI
	 */
	public void refresh()
	{
		LogF.d(TAG, "refresh: " +
				"start [" + DateHelper.formatDateTime(mDateStart) + "], " +
				"end [" + DateHelper.formatDateTime(mDateEnd)  + "]");

		// Display reporting period
		String dateRange = mContext.getString(R.string.filter_date_range_title,
				DateHelper.localDateNoYear(mDateStart),
				DateHelper.localDateNoYear(mDateEnd));
		mReportTitleTV.setText(dateRange);

		// Get title based on report period type: DAY, WEEK or MONTH
		String reportCaptions[] = mContext.getResources().getStringArray(R.array.filter_reporting_period);
		// Assumes the string array holds the DAY, WEEK and MONTH captions at positions 0, 1 and 2.
		// Any other type leaves the previous text in place.
		switch(mPeriodType)
		{
			case DAY: mReportDescTV.setText(reportCaptions[0]); break;
			case WEEK: mReportDescTV.setText(reportCaptions[1]); break;
			case MONTH: mReportDescTV.setText(reportCaptions[2]); break;
			default: break;
		}

		// Show progress bar
		mChart.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);

		// Load period statistics
		int requestId;
		if(mBusinessNum == null)
		{
			// All businesses
			requestId = RequestManager.getStatisticsPeriodForAllBusinesses(mContext, mPeriodType, mDateStart, mDateEnd);
		}
		else
		{
			// Only the specified business
			requestId = RequestManager.getStatisticsPeriodForBusiness(mContext, mBusinessNum, mPeriodType, mDateStart, mDateEnd);
		}
		// Each refresh replaces mBP, so onStop only stops the most recent one.
		mBP = new BackgroundProcessor(mContext, this, PERIOD_STAT_REQ);
		mBP.start(requestId);
	}

	 /*
	 * BackgroundProcessor call back method on successful API call
	 */
	@Override
	public void BackgroundProcessorOK(int reqCode, String dataName, String data)
	{
		if(reqCode == PERIOD_STAT_REQ)
		{
			// Statistics for the specified period
			AllPeriodStatisticsParser parser = new AllPeriodStatisticsParser();
			// A null item list ends the load. Progress is hidden and the chart is shown as it
			// stands.
			mPeriodStats = parser.parse(data).getItems();
			if(mPeriodStats == null)
			{
				// Log error
				LogF.e(TAG, "Cannot show business period statistics!");

				// Update UI
				mChart.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);

				return;
			}
			// Render chart
			refreshChart();
		}
	}

	 /*
	 * BackgroundProcessor call back method when error occurs
	 */
	@Override
	public void BackgroundProcessorError(int reqCode, int errorStringId, String error)
	{
		// Update UI
		mChart.setVisibility(View.VISIBLE);
		// An error restores the chart view and clears the stats of the previous settings.
		mProgressBar.setVisibility(View.GONE);
		mPeriodStats = null;
		mChart.clear();
		mReportStatsLayout.setVisibility(View.INVISIBLE);
		Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
	}

	/*
	 * Display business statistics for the specified period
	 */
	private void showBusinessStats(PeriodTaxiStatistics taxiDriverStats)
	{
		// UI
		mReportStatsLayout.setVisibility(View.VISIBLE);

		// Debug
		LogF.d(TAG, "Period [" + DateHelper.localDate(taxiDriverStats.getDateStart()) + "], " +
				"Business [" + taxiDriverStats.getBusinessName() + "], " +
				"Completed Rides [" + taxiDriverStats.getCompletedRides() + "]");

		// Format label based on related period type: DAY, WEEK or MONTH
		switch(mPeriodType)
		{
			case DAY:
			case WEEK:
				// Show only the date
				mDatePeriodTV.setText(DateHelper.localDateNoYear(taxiDriverStats.getDateStart()));
				break;
			case MONTH:
				// Show the month
				mDatePeriodTV.setText(DateHelper.localMonth(taxiDriverStats.getDateStart()));
				break;
			default: break;
		}
		mBusinessTV.setText(taxiDriverStats.getBusinessName());
		mCompletedRidesTV.setText(String.format("%d", taxiDriverStats.getCompletedRides()));
		mTotalRevenueTV.setText(LocalizationHelper.formatCurrency(mContext,
				PriceHelper.roundAmount(taxiDriverStats.getTotalRevenue())));
		mReturnRidesTV.setText(String.format("%d", taxiDriverStats.getReturnRides()));
		mDriversTV.setText(String.format("%d", taxiDriverStats.getDrivers()));
	}

	 @Override
	public void onValueSelected(Entry e, Highlight h)
	 {
		 // Find where's this entry coming from
		 int index = mRevenueEntries.indexOf(e);
		 if(index == -1)
		 	index = mDrivers.indexOf(e);
		 if(index == -1)
		 	index = mCompletedRides.indexOf(e);

		 // Get the business stats based on selected entry
		 if (index != -1 && mPeriodStats != null)
		 {
			 // Entries are in reverse order in RTL
			 if(BaseApp.getInstance().isRTL())
				 index = mPeriodStats.size() - 1 - index;
			 PeriodTaxiStatistics ptStats = mPeriodStats.get(index);
			 showBusinessStats(ptStats);
		 }
	 }

	@Override
	public void onNothingSelected()
	{
	}

	 /*
	 * Implemented from ReportDialogFrag.ReportDialogFragListener
	 */
	@Override
	public void onReportDialogOK(String businessNum, PeriodTypeEnum periodType, Date start, Date end)
	{
		// Refresh the report using the selected report settings
		mBusinessNum = businessNum;
		mPeriodType = periodType;
		mDateStart = start;
		mDateEnd = end;
		refresh();
	}
}
