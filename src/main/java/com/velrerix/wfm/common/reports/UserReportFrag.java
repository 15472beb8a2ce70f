/*
 * Shows one user's ride statistics for a date range: totals in text views and a grouped bar chart
 * of completed rides and revenue per day, week or month. refresh() writes the range and period
 * into the headers, swaps the chart for a progress bar and starts a totals request. When that
 * succeeds, BackgroundProcessorOK fills the totals and starts a per-period request, whose reply
 * refreshChart() plots. The range defaults to today plus the seven days before it, with daily
 * periods. The report dialog can replace all three parameters, and onReportDialogOK then runs
 * refresh() again. refresh() touches the views, so it must only run after onCreateView.
 */
package com.velrerix.wfm.common.reports;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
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
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.AllTaxiDriverStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.entity.TaxiDriverStatistics;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AllTaxiDriverStatisticsParser;
import com.velrerix.wfm.common.parser.TaxiDriverStatisticsParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;
import com.velrerix.wfm.common.util.PriceHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Driver Statistics Fragment
 */
public class UserReportFrag extends Fragment	
implements ReportDialogFrag.ReportDialogFragListener, BackgroundProcessor.BackgroundProcessorListener 
{

	/**
	 * Constants 
	 */
	private final static String TAG = "UserReportFrag";
	
	/**
	 * Key under which newInstance stores the user id; onCreate reads it back from the arguments.
	 */
	private static final String USER_ID_PARAM = "UserID";

	/**
	 * Request codes given to each BackgroundProcessor. The callbacks compare their requestID
	 * against these to tell the totals reply from the per-period reply.
	 */
	private static final int USER_STAT_REQ = 1;
	
	private static final int PERIOD_STAT_REQ = 2;

	/**
	 * Members
	 */
	private Context mContext;
	/**
	 * Processor started by refresh(); onStop stops it. Each refresh() replaces it with a new one.
	 */
	private BackgroundProcessor mBP;
	/**
	 * True until the first load starts. onStop sets it back to true when a load was cut short, so
	 * the next onResume fetches again.
	 */
	private boolean mFirstRefresh = true;
	/**
	 * Set in onDestroy so that late success callbacks are ignored instead of touching dead views.
	 */
	private boolean mFragDestroyed = false;

	private String mUserID;
	
	private TaxiDriverStatistics mTaxiDriverStats;
	/**
	 * Per-period rows taken from mAllTaxiDriverStats in refreshChart; the chart's x index maps
	 * into this list.
	 */
	List <TaxiDriverStatistics> mPeriodStats;
	private AllTaxiDriverStatistics mAllTaxiDriverStats;
	
	private TextView mReportTitleTV;
	private TextView mReportDescTV;

	private ImageButton mReportDialogBtn;
	
	private TextView mCompletedRidesTV;
	private TextView mTotalRevenueTV;
	private TextView mReturnRidesTV;
	private TextView mCashRidesTV;
	private TextView mCashRevenueTV;
	private TextView mCardRidesTV;
	private TextView mCardRevenueTV;
	
	/**
	 * Report parameters: set to defaults in onCreate, passed to the dialog, and replaced by
	 * onReportDialogOK.
	 */
	private Date mDateStart;
	private Date mDateEnd;
	private PeriodTypeEnum mPeriodType;
	
	private BarChart mChart;
	private ProgressBar mProgressBar;

	/**
	 * Factory method.
	 * 
	 * @return UserReportFrag
	 */
	public static UserReportFrag newInstance(String userID)
	{
		// The user id goes into the arguments Bundle, so onCreate reads it from there rather than
		// from a constructor.
		UserReportFrag fragment = new UserReportFrag();
		Bundle args = new Bundle();
		args.putString(USER_ID_PARAM, userID);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	public void onCreate(Bundle InstanceState) {

		super.onCreate(InstanceState);

		// The context is captured once here and reused later for strings, colours, toasts and
		// requests.
		mContext = getContext();

		// Without arguments, mUserID stays null and is still passed to both requests.
		if (getArguments() != null) {
			mUserID = getArguments().getString(USER_ID_PARAM);
			LogF.d(TAG, "Fetching report for user [" + mUserID + "]");
		}
		
		// Set date range for statistics
		Calendar cal = Calendar.getInstance();
		// For a current day D, the end becomes D at 23:59:59. The same calendar then moves to
		// 00:00:00 and back 7 days, so the start is D-7 at midnight, and the range spans 8
		// calendar days.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		mDateEnd = cal.getTime();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, -7);
		mDateStart = cal.getTime();
		
		// Default is Day
		mPeriodType = PeriodTypeEnum.DAY;
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.user_report_frag, container, false);

        // Set headers and report dialog trigger
        mReportDialogBtn = view.findViewById(R.id.vReportDialogBtn);
        // The dialog starts from the current period and range. When the user confirms,
        // onReportDialogOK receives the new values.
        mReportDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Invoke report dialog with current parameters
				ReportDialogFrag reportDialog = new ReportDialogFrag();
				// Makes this fragment the dialog's target fragment so the dialog can call back
				// into it.
				reportDialog.setTargetFragment(UserReportFrag.this, 0);
				reportDialog.setReportParameters(mPeriodType, mDateStart, mDateEnd);
				reportDialog.show(getFragmentManager(), "report_dialog");
			}
		});
        mReportTitleTV = view.findViewById(R.id.vReportTitleTV);
        mReportDescTV = view.findViewById(R.id.vReportDescTV);
        
        mProgressBar = view.findViewById(R.id.vUserReportPB);
        
        // Set style for bar chart
 		mChart = view.findViewById(R.id.vUserReportChart);
 		// Stays hidden until the first reply or error makes it visible again.
 		mChart.setVisibility(View.GONE);
 		
 		mChart.getDescription().setEnabled(false);
 		mChart.setPinchZoom(true);
 		mChart.setDrawGridBackground(false);
 		mChart.setDrawBarShadow(false);
 		mChart.setDrawValueAboveBar(true);
 		mChart.setHighlightFullBarEnabled(false);
 		             
 		YAxis axisLeft;
  		YAxis axisRight;
 		// In right-to-left layouts, axisLeft and axisRight refer to the chart's physical right and
 		// left axes. The leading axis is therefore always on the reading-start side. Both axes
 		// start at 0 and step by whole units.
 		if (BaseApp.getInstance().isRTL()) {
 			// Right to left layout - axes are mirrored
  			axisLeft = mChart.getAxisRight();
 			axisLeft.setAxisMinimum(0f);
 			axisLeft.setGranularity(1f);

 			axisRight = mChart.getAxisLeft();
 			axisRight.setAxisMinimum(0f);
 			axisRight.setGranularity(1f);
  		}
		else {
			// Left to right layout
			axisLeft = mChart.getAxisLeft();
			axisLeft.setAxisMinimum(0f);
			axisLeft.setGranularity(1f);

 			axisRight = mChart.getAxisRight();
			axisRight.setAxisMinimum(0f);
			axisRight.setGranularity(1f);
		}
 		// Only the leading axis draws grid lines. The rides data set depends on it, and the
 		// revenue data set depends on the trailing axis.
 		axisLeft.setDrawGridLines(true);
 		axisLeft.setTextSize(16f);			
 		
 		axisRight.setDrawGridLines(false);
 		axisRight.setTextSize(16f);
 		
 		XAxis xLabels = mChart.getXAxis();
 		xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
 		// A granularity of 1 keeps the x labels on whole period indices, one per bar group.
 		xLabels.setGranularity(1f);
 		
 		Legend l = mChart.getLegend();
 		l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
 		// The legend goes to the side opposite the reading start.
 		if (BaseApp.getInstance().isRTL()) {
 			l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
 		}
 		else {
 			l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
 		}
 		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
 		l.setDrawInside(false);
 		l.setFormSize(8f);
 		l.setFormToTextSpace(8f);
 		l.setTextSize(10f);
 		l.setXEntrySpace(6f);
 		
        mCompletedRidesTV = view.findViewById(R.id.vCompletedRidesTV);
        mTotalRevenueTV = view.findViewById(R.id.vTotalRevenueTV);
		mReturnRidesTV  = view.findViewById(R.id.vReturnRidesTV);
		mCashRidesTV  = view.findViewById(R.id.vCashRidesTV);
        mCashRevenueTV = view.findViewById(R.id.vCashRevenueTV);
        mCardRidesTV  = view.findViewById(R.id.vCardRidesTV);
        mCardRevenueTV = view.findViewById(R.id.vCardRevenueTV);
        
		return view;
	}

	/**
	 * Adds nothing to the base behaviour.
	 */
	@Override
	public void onActivityCreated(Bundle InstanceState){
		super.onActivityCreated(InstanceState);
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	public void onResume(){
		// onStop may set mFirstRefresh back to true, so a resume after an interrupted load fetches
		// again.
		super.onResume();
		
	    // Data is fetched on the first resume, or again if loading was stopped. Later resumes keep what is shown until the
	    // dialog triggers refresh.
	    if (mFirstRefresh) {
	    	// Mark that the first refresh was done
	    	mFirstRefresh = false;

	    	// First time resume. Fetch data
	    	refresh();
    	}
	}


	/**
	 * Lifecycle method.
	 */
	@Override
	public void onStop(){
		super.onStop();

		// Stops only the processor held in mBP. The progress bar is still visible only while a
		// load is unfinished.
		if (mBP != null) {
			mBP.stop();
			// Loading was still in progress, so fetch again on the next resume.
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mFirstRefresh = true;
			}
		}
	}

	/**
	 * Lifecycle method.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// BackgroundProcessorOK checks this flag before using any view.
		mFragDestroyed = true;
	}

	/** 
	 * Helper method
	 */
	private void refreshChart() {
		
		// Set chart visible
		mChart.setVisibility(View.VISIBLE);
		// The chart is swapped back in before the null checks. Even with nothing to plot, the
		// progress bar never stays up.
		mProgressBar.setVisibility(View.GONE);
		
		// A null here leaves whatever data the chart already held.
		if (mAllTaxiDriverStats == null) {
			return;
		}
		
		List<BarEntry> ridesEntries = new ArrayList<BarEntry>();

		mPeriodStats = mAllTaxiDriverStats.getItems();
		if (mPeriodStats == null) {
			LogF.d(TAG, "No driver stats found. Nothing to plot.");
			return;
		}
        
        // Sets the date labels on X axis
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisMinimum(0.1f);
        // The formatter gets the list in its stored order, whatever order the bars are in.
        xAxis.setValueFormatter(new DateAxisDriverStatsFormatter(mPeriodStats));
        xAxis.setCenterAxisLabels(true);

        // Completed Rides entries
 		if (BaseApp.getInstance().isRTL()) {
 			// Right to left layout
            float x = 0;
            // In right-to-left layouts, the list is walked backwards. The last row gets x = 0 at
            // the left, so reading from right to left follows the list order. Example: rows [A, B,
            // C] get x values C=0, B=1, A=2.
            for (int i=mPeriodStats.size()-1; i>=0; i--) {
            	TaxiDriverStatistics taxiDriverStats = mPeriodStats.get(i);
          	    ridesEntries.add(new BarEntry(x++, taxiDriverStats.getTotalRides()));
            }
			
		}
		else {
			// Left to right layout
	        float x = 0;
	        // In left-to-right layouts, rows take x = 0, 1, 2... in list order.
	        for (TaxiDriverStatistics taxiDriverStats : mPeriodStats) {
	    	    ridesEntries.add(new BarEntry(x++, taxiDriverStats.getTotalRides()));
	        }
		}
         
		// Rides are plotted against the leading axis: left for left-to-right, right for
		// right-to-left.
		BarDataSet ridesSet = new BarDataSet(ridesEntries, mContext.getString(R.string.field_completed_rides));
		if (BaseApp.getInstance().isRTL()) {
            ridesSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		}
		else {
            ridesSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		}
        ridesSet.setColor(ContextCompat.getColor(mContext, R.color.light_blue));
        
        // Total Revenue entries
        List<BarEntry> revenueEntries = new ArrayList<BarEntry>();
 		if (BaseApp.getInstance().isRTL()) {
 			// Right to left layout
            float x = 0;
            for (int i=mPeriodStats.size()-1; i>=0; i--) {
            	TaxiDriverStatistics taxiDriverStats = mPeriodStats.get(i);
            	// Revenue is narrowed to float for the chart, so very large or finely divided
            	// amounts lose precision on the bars only.
            	revenueEntries.add(new BarEntry(x++, (float) taxiDriverStats.getTotalRevenue()));
            }
		}
		else {
			// Left to right layout
			float x = 0;
			for (TaxiDriverStatistics taxiDriverStats : mPeriodStats) {
				revenueEntries.add(new BarEntry(x++, (float) taxiDriverStats.getTotalRevenue()));
			}
		}
        
		// Revenue is plotted against the trailing axis, so its scale is separate from the ride
		// counts.
		BarDataSet rideRevenueSet = new BarDataSet(revenueEntries, mContext.getString(R.string.field_total_revenue));
		if (BaseApp.getInstance().isRTL()) {
            rideRevenueSet.setAxisDependency(YAxis.AxisDependency.LEFT);
		}
		else {
            rideRevenueSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
		}
        rideRevenueSet.setColor(ContextCompat.getColor(mContext, R.color.green));
        
        // Group data sets
        BarData data;
        // The data set order is also reversed in right-to-left layouts, so within each group the
        // rides bar sits on the reading-start side.
        if (BaseApp.getInstance().isRTL()) {
    
        	data = new BarData(rideRevenueSet, ridesSet);	
        }
        else {
	        data = new BarData(ridesSet, rideRevenueSet);
        }
        
        // With two bars of 0.45, a group space of 0.10 and a bar space of 0, each group is 0.45 ×
        // 2 + 0.10 = 1.0 wide. That fills exactly one x unit per period.
        data.setBarWidth(0.45f);
        data.setValueTextSize(16);
        mChart.getXAxis().setAxisMinimum(0f);
        // The axis runs from 0 to the row count. Example: 3 rows give groups at [0,1), [1,2) and
        // [2,3), with centred labels under each group.
        mChart.getXAxis().setAxisMaximum(mPeriodStats.size());
        mChart.setData(data);
        mChart.setFitBars(true);

        // Animate chart
        mChart.animateY(1000, Easing.EasingOption.EaseInSine);

        // groupBars runs after setData because it moves the entries already in the chart data.
        // Starting at x = 0 matches the axis minimum.
        mChart.groupBars(0f, 0.10f, 0f);
        mChart.invalidate();
        
        // An empty list still reaches setData, so the chart shows as empty with an axis range of 0
        // to 0, and the toast explains why.
        if (mPeriodStats.isEmpty()) {
        	Toast.makeText(mContext, R.string.report_no_result, Toast.LENGTH_SHORT).show();
        }
	}
	
	/** 
	 * Run stats statistics for specified date range
	 */
	public void refresh() {
		
		// Called on the first resume and after the dialog returns OK. It needs the views from
		// onCreateView and a non-null context.
		LogF.d(TAG, "refresh: start [" + DateHelper.formatDateTime(mDateStart) + "], end [" + DateHelper.formatDateTime(mDateEnd) + "]");

		// Show report criteria information
		String dateRange = mContext.getString(R.string.filter_date_range_title, 
				DateHelper.localDateNoYear(mDateStart), DateHelper.localDateNoYear(mDateEnd));
		mReportTitleTV.setText(dateRange);
		
		// The array is indexed by period: 0 for day, 1 for week, 2 for month. Any other period
		// type leaves the previous description in place.
		String periodDesc[] = mContext.getResources().getStringArray(R.array.filter_reporting_period);
		switch (mPeriodType) {
		case DAY:
	        mReportDescTV.setText(periodDesc[0]);
	        break;
			
		case WEEK:
	        mReportDescTV.setText(periodDesc[1]);
	        break;
	        
		case MONTH:
	        mReportDescTV.setText(periodDesc[2]);
	        break;
		}
        
        // Hide the chart while loading
		mChart.setVisibility(View.GONE);
        
        // Show busy indication
        mProgressBar.setVisibility(View.VISIBLE);
		
		// Create driver statistics request
		int requestId = RequestManager.getStatisticsForUser(mContext, mUserID, mDateStart, mDateEnd);

		// Create background processor with local listener
        mBP = new BackgroundProcessor(mContext, this, USER_STAT_REQ);

        // Start the background processor
        mBP.start(requestId);
	}

	/**
	 * Listener method. Called when background request completed successfully
	 */
	@Override
	public void BackgroundProcessorOK(int requestID, String userData, String jsonReply) {
		
		// Once the fragment is destroyed, its views must not be touched, so the reply is dropped.
		if (mFragDestroyed) {
			LogF.d(TAG, "OpsProgressionOK. Fragment is dead.");
			return;
		}

		// The totals reply comes first. Only a successful parse of it starts the per-period
		// request, so a failed totals request leaves the chart unchanged.
		if (requestID == USER_STAT_REQ) {
			
			// Parse and display the driver statistics
			mTaxiDriverStats = new TaxiDriverStatisticsParser().parse(jsonReply);
        	// The parser returns null for a reply it cannot read; the totals keep their previous
        	// text.
        	if (mTaxiDriverStats == null) {
        		LogF.e(TAG, "Cannot show driver statistics!");
        		
        		// Allow chart real estate to resume
        		mChart.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

        		return;
        	}

			LogF.d(TAG, "Completed rides [" + mTaxiDriverStats.getTotalRides() + "]" +
        			", Total Revenue [" + mTaxiDriverStats.getTotalRevenue() + "]" +
        			", Return Rides [" + mTaxiDriverStats.getReturnRides() + "]" +
        			", Cash Rides [" + mTaxiDriverStats.getCashRides() + "]" +
        			", Cash Revenue [" + mTaxiDriverStats.getTotalCashRevenue() + "]" +
        			" Card Rides [" + mTaxiDriverStats.getCardRides() + "]" +
        			", Card Revenue [" + mTaxiDriverStats.getTotalCardRevenue() + "]");

        	// Display driver statistics
        	mCompletedRidesTV.setText(String.format("%d", mTaxiDriverStats.getTotalRides()));
        	// Amounts are rounded by PriceHelper first, then formatted as currency for the
        	// context's locale.
        	mTotalRevenueTV.setText(LocalizationHelper.formatCurrency(mContext, PriceHelper.roundAmount(mTaxiDriverStats.getTotalRevenue())));
        	mReturnRidesTV.setText(String.format("%d", mTaxiDriverStats.getReturnRides()));
        	mCashRidesTV.setText(String.format("%d", mTaxiDriverStats.getCashRides()));
        	mCashRevenueTV.setText(LocalizationHelper.formatCurrency(mContext, PriceHelper.roundAmount(mTaxiDriverStats.getTotalCashRevenue())));
        	mCardRidesTV.setText(String.format("%d", mTaxiDriverStats.getCardRides()));
        	mCardRevenueTV.setText(LocalizationHelper.formatCurrency(mContext, PriceHelper.roundAmount(mTaxiDriverStats.getTotalCardRevenue())));
        	
        	// Request for driver statistics for period
        	int requestId = RequestManager.getStatisticsPeriodForUser(mContext, mUserID, mPeriodType, mDateStart, mDateEnd);
            // This processor is not stored in mBP; the callback is routed by PERIOD_STAT_REQ.
            new BackgroundProcessor(mContext, this, PERIOD_STAT_REQ).start(requestId);

		}
		
		else if (requestID == PERIOD_STAT_REQ) {
			
			// Parse and update the bar chart entries
			mAllTaxiDriverStats = new AllTaxiDriverStatisticsParser().parse(jsonReply);
        	// On a failed parse, the previous chart data stays on screen and only the progress bar
        	// is removed.
        	if (mAllTaxiDriverStats == null) {
        		LogF.e(TAG, "Cannot show driver statistics for period!!");
        		
        		// Allow chart real estate to resume
        		mChart.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

        		return;
        	}
			
			// refreshChart reads mAllTaxiDriverStats, which is set just above.
			refreshChart();
		}
	}

	/**
	 * Listener method. Called when background request completed with error
	 */
	@Override
	public void BackgroundProcessorError(int requestID, int errorType, String userData) {
		
		// Allow chart real estate to resume, cleared of the previous range
		mChart.setVisibility(View.VISIBLE);
		// Clearing the chart prevents the previous range's bars from being shown under new
		// headers.
		mProgressBar.setVisibility(View.GONE);
		mChart.clear();
		// The error text shown is the userData string handed back by the processor.
		Toast.makeText(mContext, userData, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Listener method. Called when report dialog returned 'OK'.
	 */
	@Override
	public void onReportDialogOK(String userID, PeriodTypeEnum periodType, Date startDateRange, Date endDateRange) {
		
		// Store parameter and refresh report
		mPeriodType = periodType;
		// The dialog's userID argument is ignored; the report stays on mUserID.
		mDateStart = startDateRange;
		mDateEnd = endDateRange;
		
		// This reloads both the totals and the chart for the new parameters.
		refresh();
	}
}
