/*
 * Shows a bar chart of FTE hours per reporting period, either for every business (when no business
 * number is set) or for the crews of one business. onCreate fixes the mode and a default eight-day
 * daily range, and the first onResume calls refresh. refresh sends the request through
 * RequestManager and starts a BackgroundProcessor that reports back to this fragment.
 * BackgroundProcessorOK parses the result into business or crew statistics, and the matching chart
 * method turns them into bars and fills the stats panel. The report dialog returns new parameters
 * through onReportDialogOK, which calls refresh again; tapping a bar shows that period in the
 * panel.
 */
package com.velrerix.wfm.common.reports;

import android.content.Context;
import android.content.res.Resources;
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
import com.velrerix.wfm.common.entity.BusinessFTEStatistics;
import com.velrerix.wfm.common.entity.CrewFTEStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AllBusinessFTEParser;
import com.velrerix.wfm.common.parser.AllCrewFTEParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BusinessFTEReportFrag extends Fragment implements OnChartValueSelectedListener,
		ReportDialogFrag.ReportDialogFragListener,
		BackgroundProcessor.BackgroundProcessorListener
{
	private final static String TAG = "BusinessFTEReportFrag";

	private final static String BUSINESS_NUM_PARAM = "BusinessNum";

	/**
	 * Given to each BackgroundProcessor this fragment creates and compared in
	 * BackgroundProcessorOK, which ignores results under any other id.
	 */
	private final static int FTE_STAT_REQ = 2;


	/**
	 * Taken once in onCreate and used afterwards for strings, colours, requests and toasts.
	 */
	private Context mContext;

    private boolean mFirstRefresh = true; //true if the fragment is refreshed for the first time

    /**
     * Only becomes true in onCreate, when arguments exist but hold no business number; it then
     * picks the administrator mode of the report dialog.
     */
    private boolean mAllowBusinessSelection = false; //true if the fragment allows for business selection

    private BackgroundProcessor mBP;

    private Date mDateStart; //date start for the period
	private Date mDateEnd; //date end for the period
	private PeriodTypeEnum mPeriodType; //daily, weekly or monthly reporting period


	private ImageButton mReportDialogBtn;
	private TextView mReportTitleTV;
	private TextView mReportDescTV;
	private ProgressBar mProgressBar;
	private BarChart mChart;

	private LinearLayout mReportStatsLayout;
	private TextView mDatePeriodTV;
	private TextView mBusinessTV;
	private TextView mDurationTV;
	private TextView mTotalDurationTV;

	//--parameters (relevant for the administrator mode)--
	private String mBusinessNum;

	//--data structures--

	List<CrewFTEStatistics> mCrewFTEStats; //List of days for daily crew FTE statistics

	List<BusinessFTEStatistics> mBusinessFTEStats; //List of days for daily business FTE statistics

	/**
	 * Rebuilt on each chart refresh with one entry per statistic at x = 0, 1, 2 and so on, y in
	 * hours; onValueSelected finds the tapped bar's position in this list.
	 */
	List<BarEntry> mDuration; //List of times and duration used for the BarChart

	/**
	 * A null businessNum is stored as a null argument, which onCreate treats as administrator
	 * mode, reporting on all businesses with business selection allowed.
	 */
	public static BusinessFTEReportFrag newInstance(String businessNum) {
		final BusinessFTEReportFrag fragment = new BusinessFTEReportFrag();
		final Bundle params = new Bundle();
		params.putString(BUSINESS_NUM_PARAM, businessNum);
		fragment.setArguments(params);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = getContext();

		if (getArguments() != null) {

			// An absent key also yields null, so a bundle without the number is treated as
			// administrator mode too.
			mBusinessNum = getArguments().getString(BUSINESS_NUM_PARAM, null);
			if (mBusinessNum == null) {
				mAllowBusinessSelection = true; //support administrator
			}
		}
		LogF.d(TAG, "BusinessNum: " + mBusinessNum + ", Business selection [" + mAllowBusinessSelection + "]");

		final Calendar calendar = Calendar.getInstance();

		//Set end date to be 11:59:59 today
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		mDateEnd = calendar.getTime();

		//Set start date to be 1 week back with 0 hours, minutes and seconds
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// Start is midnight seven days before today and end is 23:59:59 today, so the default
		// range covers eight calendar days, e.g. the 3rd at 00:00:00 to the 10th at 23:59:59.
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		mDateStart = calendar.getTime();

		//Reporting period is a day by default
		mPeriodType = PeriodTypeEnum.DAY;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.business_fte_report_frag, container, false);

		mReportDialogBtn = view.findViewById(R.id.vReportDialogBtn);
		mReportDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final ReportDialogFrag dialogFragment = new ReportDialogFrag();
				// This fragment implements ReportDialogFragListener, and setting it as the target
				// gives the dialog a reference to it.
				dialogFragment.setTargetFragment(BusinessFTEReportFrag.this, 0);

				// Both branches pass the current business, period type and dates; only the mode
				// differs, so the dialog is told whether a business may be chosen.
				if (mAllowBusinessSelection) { //admin mode
					dialogFragment.setReportParameters(ReportDialogFrag.ReportModeEnum.ADMINISTATOR,
							mBusinessNum,
							mPeriodType,
							mDateStart,
							mDateEnd);
				} else {
					dialogFragment.setReportParameters(ReportDialogFrag.ReportModeEnum.MANAGER,
							mBusinessNum,
							mPeriodType,
							mDateStart,
							mDateEnd);
				}

				dialogFragment.show(getFragmentManager(), "report_dialog");
			} //onClick
		});

		mReportTitleTV = view.findViewById(R.id.vReportTitleTV);
		mTotalDurationTV = view.findViewById(R.id.vTotalDurationTV);
		mReportDescTV = view.findViewById(R.id.vReportDescTV);

		mProgressBar = view.findViewById(R.id.vBusinessReportPB);

		mChart = view.findViewById(R.id.vBusinessReportChart);
		// Hidden until data arrives; refresh shows the progress bar in its place and the result or
		// error callbacks swap them back.
		mChart.setVisibility(View.GONE);

		mChart.getDescription().setEnabled(false);

		mChart.setPinchZoom(true);

		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.setDrawValueAboveBar(true);
		mChart.setHighlightFullBarEnabled(false);

		mChart.setOnChartValueSelectedListener(this);

		//--style the x and y axes--

		//No data text
		final String noResultMsg = mContext.getString(R.string.report_no_result);
		mChart.setNoDataText(noResultMsg);

		// In RTL the value axis is drawn on the right and the left one disabled; the chart methods
		// attach the data set to the same side and plot the bars in reverse. A zero minimum and
		// granularity 1 keep hour labels whole and starting at zero.
		if (BaseApp.getInstance().isRTL()) {
			final YAxis rightAxis = mChart.getAxisRight();
			rightAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
			rightAxis.setGranularity(1f);
			rightAxis.setDrawGridLines(true); //show background grid for axis
			rightAxis.setTextSize(16f);

			final YAxis leftAxis = mChart.getAxisLeft();
			leftAxis.setEnabled(false);
		} else {
			final YAxis leftAxis = mChart.getAxisLeft();
			leftAxis.setAxisMinimum(0f); // this replaces setStartAtZero(true)
			leftAxis.setGranularity(1f);
			leftAxis.setDrawGridLines(true); //show background grid for axis
			leftAxis.setTextSize(16f);

			final YAxis rightAxis = mChart.getAxisRight();
			rightAxis.setEnabled(false);
		}

		final XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGranularity(1f);
		xAxis.setTextSize(16f);
		final Legend legend = mChart.getLegend();
		legend.setEnabled(false);
		//--end axes styling--

		//--stats layout
		mReportStatsLayout = view.findViewById(R.id.vReportStatisticsLayout);
		// INVISIBLE rather than GONE keeps the panel's space in the layout, so showing it later
		// does not shift the chart.
		mReportStatsLayout.setVisibility(View.INVISIBLE);

		mBusinessTV = view.findViewById(R.id.vBusinessNameTV);
		mDatePeriodTV = view.findViewById(R.id.vDatePeriodTV);
		mDurationTV = view.findViewById(R.id.vDurationTV);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Data is requested automatically on the first resume, and again when a request stopped
		// in onStop had not finished. Other reloads happen through onReportDialogOK.
		if (mFirstRefresh) {
			mFirstRefresh = false;
			refresh();
		}
	} //onResume

	@Override
	public void onStop() {
		super.onStop();
		if (mBP != null) {
			// A visible progress bar means a result had not yet arrived, so the flag is set again
			// and the next onResume starts a new request after this processor is stopped.
			if (mProgressBar.getVisibility() == View.VISIBLE) {
				mFirstRefresh = true;
			}
			mBP.stop();
		}
	} //onStop

	/******************************************************************
	 *                          BAR CHART
	 ******************************************************************/

	private void refreshBusinessChart() {
		// The chart replaces the progress bar, and the panel stays hidden until showBusinessStats
		// fills it.
		mChart.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mReportStatsLayout.setVisibility(View.INVISIBLE);

		if (mBusinessFTEStats == null) {
			return; //do not refresh
		}

		if (mDuration == null) {
			mDuration = new ArrayList<>();
		} else {
			mDuration.clear();
		}

		float i = 0;

		if (mBusinessFTEStats == null) {
			LogF.d(TAG, "No business stats found. Nothing to plot.");
			return;
		}

		/*****  set axes *****/
		final XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		xAxis.setAxisMinimum(0.1f);

		// The formatter is given the period type and the statistics list, from which the x axis
		// labels are made.
		xAxis.setValueFormatter(new DateAxisBusinessFTEStatsFormatter(mPeriodType, mBusinessFTEStats));
		xAxis.setCenterAxisLabels(false);

		int totalDuration = 0;

		//--set x entries (reversed for RTL)
		if (BaseApp.getInstance().isRTL()) {
			// Walking the list backwards puts the last statistic at x = 0: for [A, B, C] the bars
			// are C at 0, B at 1 and A at 2, which reads from right to left in RTL.
			for (int j = mBusinessFTEStats.size() - 1; j >= 0; j--) {
				final BusinessFTEStatistics statistics = mBusinessFTEStats.get(j);
				// The duration is divided by 3600 and plotted in hours, so 27000 becomes 7.5; the
				// same raw value is also summed for the total.
				mDuration.add(new BarEntry(i, (float) (statistics.getDuration() / (double) 3600)));
				totalDuration += statistics.getDuration();
				i++;
			}
		} else {
			for (final BusinessFTEStatistics statistics : mBusinessFTEStats) {
				mDuration.add(new BarEntry(i, (float) (statistics.getDuration() / (double) 3600)));
				totalDuration += statistics.getDuration();
				i++;
			}
		}

		final BarDataSet set1 = new BarDataSet(mDuration, mContext.getString(R.string.field_fte_hours));


		if (BaseApp.getInstance().isRTL()) {
			// Must match the y axis left enabled in onCreateView, or the bars would be scaled
			// against a disabled axis.
			set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
		} else {
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		}

		set1.setColor(ContextCompat.getColor(mContext, R.color.blue));

		//--single data set -> simpler--

		final BarData data;

		if (BaseApp.getInstance().isRTL()) {
			data = new BarData(set1);
		} else {
			data = new BarData(set1);
		}

		// With bars one unit apart, a width of 0.9 leaves a gap of 0.1 between neighbours.
		data.setBarWidth(0.9f); // set widths
		data.setValueFormatter(new FTEValueFormatter());
		data.setValueTextSize(16f);

		// Bars sit at 0 to size - 1, so a range of -1 to size leaves one unit of margin on each
		// side; seven statistics give an axis from -1 to 7.
		mChart.getXAxis().setAxisMinimum(-1);
		mChart.getXAxis().setAxisMaximum(mBusinessFTEStats.size());

		mChart.setData(data);
		mChart.setFitBars(true);
		mChart.animateY(1000, Easing.EasingOption.EaseInSine);
		mChart.invalidate();

		// The last list element is shown by default; it is the rightmost bar in LTR and the
		// leftmost in RTL.
		if (!mBusinessFTEStats.isEmpty()) {
			showBusinessStats(mBusinessFTEStats.get(mBusinessFTEStats.size()-1));
		} else{ //for empty stats, show message on the screen
			Toast.makeText(mContext, R.string.report_no_result, Toast.LENGTH_SHORT).show();
		}

		// Integer division turns the summed seconds into whole minutes, dropping the rest: 30630
		// becomes 510.
		String totalDurationStr = LocalizationHelper.formatDuration(mContext, totalDuration/60);
		mTotalDurationTV.setText(totalDurationStr);
	}

	private void refreshCrewChart() {
		mChart.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mReportStatsLayout.setVisibility(View.INVISIBLE);

		if (mCrewFTEStats == null) {
			return; //do not refresh
		}

		if (mDuration == null) {
			mDuration = new ArrayList<>();
		} else {
			mDuration.clear();
		}

		float i = 0;

		if (mCrewFTEStats == null) {
			LogF.d(TAG, "No crew stats found. Nothing to plot.");
			return;
		}

		/*****  set axes *****/
		final XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);

		// Unlike the business chart, no x axis minimum is set here before the later range call.
		xAxis.setValueFormatter(new DateAxisCrewFTEStatsFormatter(mPeriodType, mCrewFTEStats));
		xAxis.setCenterAxisLabels(false);

		int totalDuration = 0;

		//--set x entries (reversed for RTL)
		if (BaseApp.getInstance().isRTL()) {
			for (int j = mCrewFTEStats.size() - 1; j >= 0; j--) {
				final CrewFTEStatistics statistics = mCrewFTEStats.get(j);
				// Each crew entry carries the crew name as its data object.
				mDuration.add(new BarEntry(i, (float) (statistics.getDuration() / (double) 3600), statistics.getName()));
				totalDuration += statistics.getDuration();
				i++;
			}
		} else {
			for (final CrewFTEStatistics statistics : mCrewFTEStats) {
				mDuration.add(new BarEntry(i, (float) (statistics.getDuration() / (double) 3600), statistics.getName()));
				totalDuration += statistics.getDuration();
				i++;
			}
		}

		final BarDataSet set1 = new BarDataSet(mDuration, mContext.getString(R.string.field_fte_hours));


		if (BaseApp.getInstance().isRTL()) {
			set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
		} else {
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
		}

		set1.setColor(ContextCompat.getColor(mContext, R.color.blue));

		//--single data set -> simpler--

		final BarData data;

		if (BaseApp.getInstance().isRTL()) {
			data = new BarData(set1);
		} else {
			data = new BarData(set1);
		}

		data.setBarWidth(0.9f); // set widths
		data.setValueFormatter(new FTEValueFormatter());
		data.setValueTextSize(16f);


		mChart.getXAxis().setAxisMinimum(-1);
		mChart.getXAxis().setAxisMaximum(mCrewFTEStats.size());

		mChart.setData(data);
		mChart.setFitBars(true);
		mChart.animateY(1000, Easing.EasingOption.EaseInSine);
		mChart.invalidate();

		if (!mCrewFTEStats.isEmpty()) {
			// The last crew statistic is shown first, as in the business chart.
			showCrewStats(mCrewFTEStats.get(mCrewFTEStats.size()-1));
		} else{ //for empty stats, show message on the screen
			Toast.makeText(mContext, R.string.report_no_result, Toast.LENGTH_SHORT).show();
		}

		String totalDurationStr = LocalizationHelper.formatDuration(mContext, totalDuration/60);
		mTotalDurationTV.setText(totalDurationStr);
	}

	/******************************************************************
	 *                      BACKGROUND SERVER CALL
	 ******************************************************************/

	public void refresh() {
		LogF.d(TAG, "refresh: start [" + DateHelper.formatDateTime(mDateStart) + "], end [" + DateHelper.formatDateTime(mDateEnd) + "]");

		// The title shows the start and end dates without the year.
		final String reportTitleStr = mContext.getString(R.string.filter_date_range_title, DateHelper.localDateNoYear(mDateStart),
				DateHelper.localDateNoYear(mDateEnd));
		mReportTitleTV.setText(reportTitleStr);

		final Resources res = mContext.getResources();
		final String[] cyclePeriodOptions = res.getStringArray(R.array.filter_reporting_period);
		// The reporting-period string array is read by position in the order day, week, month; any
		// other period type leaves the description unchanged.
		switch (mPeriodType) {
			case DAY:
				mReportDescTV.setText(cyclePeriodOptions[0]);
				break;
			case WEEK:
				mReportDescTV.setText(cyclePeriodOptions[1]);
				break;
			case MONTH:
				mReportDescTV.setText(cyclePeriodOptions[2]);
				break;
		}

		mChart.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);

		int requestId;
		// The same null test decides the parser in BackgroundProcessorOK, so the request type and
		// the way the result is read always match.
		if (null == mBusinessNum) { //user as admin
			requestId = RequestManager.getStatisticsFTEForAllBusinesses(mContext, mPeriodType, mDateStart, mDateEnd);
		} else { //for a user one of the businesses
			requestId = RequestManager.getStatisticsFTEForBusiness(mContext, mBusinessNum, mPeriodType, mDateStart, mDateEnd);
		}

		// A new processor is made for each refresh; mBP keeps the latest, which is the one onStop
		// stops.
		mBP = new BackgroundProcessor(mContext, this, FTE_STAT_REQ);
		mBP.start(requestId);
	} //refresh

	@Override
	public void BackgroundProcessorOK(int requestId, String requestData, String result) {
		if (requestId == FTE_STAT_REQ) {
			if (null == mBusinessNum) { //user as admin
				final AllBusinessFTEParser fteStatParser = new AllBusinessFTEParser();
				// A null item list means the result could not be used; the chart is shown again
				// without new data and without a toast.
				mBusinessFTEStats = fteStatParser.parse(result).getItems();
				if (mBusinessFTEStats == null) { //abort
					LogF.e(TAG, "Cannot show businesses fte statistics!");
					mChart.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					return;
				}

				// Only reached with a non-null list; refreshBusinessChart builds the bars and
				// fills the stats panel.
				refreshBusinessChart();
			} else { //for a user one of the businesses
				final AllCrewFTEParser crewFTEStatParser = new AllCrewFTEParser();
				// In the one-business mode the result holds per-crew statistics for that business.
				mCrewFTEStats = crewFTEStatParser.parse(result).getItems();
				if (mCrewFTEStats == null) { //abort
					LogF.e(TAG, "Cannot show crews fte statistics!");
					mChart.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					return;
				}

				refreshCrewChart();
			}
		}
	} //BackgroundProcessorOK

	@Override
	public void BackgroundProcessorError(int requestId, int errorCode, String errMsg) {
		// On a failed request the progress bar is swapped for the chart, which is cleared so it
		// shows its no-data text.
		mChart.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mChart.clear();
		// The panel is hidden because it would still describe the previous data.
		mReportStatsLayout.setVisibility(View.INVISIBLE);
		// The message comes straight from the processor's error callback.
		Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
	}

	/******************************************************************
	 *                      OTHER
	 ******************************************************************/

	private void showBusinessStats(final BusinessFTEStatistics stat) {
		mReportStatsLayout.setVisibility(View.VISIBLE);

		//--set day or week or month string depending on the range type--
		switch (mPeriodType) {
			case DAY:
				String dateStr = DateHelper.localDateNoYear(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			case WEEK:
				dateStr = DateHelper.localDateNoYear(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			case MONTH:
				dateStr = DateHelper.localMonth(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			default:
				break;
		}

		mBusinessTV.setText(stat.getBusinessName());

		// Seconds go to whole minutes by integer division, e.g. 7290 becomes 121, before
		// formatting.
		String durationStr = LocalizationHelper.formatDuration(mContext, stat.getDuration()/60);
		mDurationTV.setText(durationStr);
	}

	private void showCrewStats(final CrewFTEStatistics stat) {
		mReportStatsLayout.setVisibility(View.VISIBLE);

		//--set day or week or month string depending on the range type--
		switch (mPeriodType) {
			case DAY:
				String dateStr = DateHelper.localDateNoYear(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			case WEEK:
				dateStr = DateHelper.localDateNoYear(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			case MONTH:
				dateStr = DateHelper.localMonth(stat.getDateStart());
				mDatePeriodTV.setText(dateStr);
				break;
			default:
				break;
		}

		// The crew name goes into the same text view used for the business name.
		mBusinessTV.setText(stat.getName());

		String durationStr = LocalizationHelper.formatDuration(mContext, stat.getDuration()/60);
		mDurationTV.setText(durationStr);
	}

	@Override
	public void onValueSelected(Entry e, Highlight h) {
		// Looks up the tapped entry in the list the data set was built from; -1 means it is not in
		// the current list.
		int i = mDuration.indexOf(e); //get selected bar index
		// The list checked is the one for the current mode: business statistics when no business
		// number is set, crew statistics otherwise.
		if (i != -1 && (null == mBusinessNum ? mBusinessFTEStats : mCrewFTEStats) != null) {

			if (null == mBusinessNum) { //user as admin
				//in RTL the bars are plotted in reverse order
				if (BaseApp.getInstance().isRTL()) {
					// Undoes the reversed plotting: with seven statistics, the bar at x = 0 maps
					// to list index 6.
					i = mBusinessFTEStats.size() - i - 1;
				}

				// If the bar index is past the end of the current list, it is logged instead of
				// thrown.
				try {
					showBusinessStats(mBusinessFTEStats.get(i));
				} catch (IndexOutOfBoundsException ex) {
					LogF.e(TAG, "Index i = " + i + ", mBusinessFTEStats.size = " + mBusinessFTEStats.size());
				}
			} else { //for a user one of the businesses

				//in RTL the bars are plotted in reverse order
				if (BaseApp.getInstance().isRTL()) {
					i = mCrewFTEStats.size() - i - 1;
				}

				try {
					showCrewStats(mCrewFTEStats.get(i));
				} catch (IndexOutOfBoundsException ex) {
					LogF.e(TAG, "Index i = " + i + ", mCrewFTEStats.size = " + mCrewFTEStats.size());
				}
			}
		}
	}

	@Override
	public void onNothingSelected() {

	}

	@Override
	public void onReportDialogOK(String businessNum, PeriodTypeEnum periodType, Date dateFrom, Date dateTo) {
		// The returned business number may be null or a business, which switches the next request
		// and parser between all businesses and one business's crews.
		mBusinessNum = businessNum;
		mPeriodType = periodType;
		mDateStart = dateFrom;
		mDateEnd = dateTo;

		// Reloads at once; besides the automatic load in onResume, this is the only path that
		// requests new data.
		refresh();
	}


}
