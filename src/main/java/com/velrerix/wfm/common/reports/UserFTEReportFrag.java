/*
 * Shows one user's FTE hours as a bar chart, one bar per period, over a date range that the user
 * can change. onCreate sets the default range and period, and onCreateView builds the views and
 * axes. refresh() puts the range and period text on screen, sends the statistics request through
 * RequestManager and hands its id to a BackgroundProcessor. The success callback parses the reply
 * and refreshChart() turns it into bars. The report dialog feeds new parameters back through
 * onReportDialogOK, and bar taps are mapped back to their statistics item to fill the detail
 * fields.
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
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.velrerix.wfm.common.R;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RequestManager;
import com.velrerix.wfm.common.entity.AllCrewFTEStatistics;
import com.velrerix.wfm.common.entity.CrewFTEStatistics;
import com.velrerix.wfm.common.entity.PeriodTypeEnum;
import com.velrerix.wfm.common.logging.LogF;
import com.velrerix.wfm.common.parser.AllCrewFTEParser;
import com.velrerix.wfm.common.progress.BackgroundProcessor;
import com.velrerix.wfm.common.util.DateHelper;
import com.velrerix.wfm.common.util.LocalizationHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserFTEReportFrag extends Fragment implements OnChartValueSelectedListener, ReportDialogFrag.ReportDialogFragListener, BackgroundProcessor.BackgroundProcessorListener {

    private final static String TAG = "UserFTEReportFrag";
    private static final String USER_ID_PARAM = "UserID";
    /**
     * The success callback draws the chart only when its requestId equals this value; any other id
     * falls to the default branch and is ignored.
     */
    private final static int USER_FTE_STAT_REQ  = 1;

    private Context                 mContext;
    private ProgressBar             mProgressBar;
    private TextView                mReportTitleTV;
    private TextView                mReportDescTV;
    private TextView                mDatePeriodTV;
    private TextView                mDateDurationTV;
    private TextView                mDurationTV;
    private TextView                mTotalDurationTV;
    private ImageButton             mReportDialogBtn;
    private BarChart                mChart;


    /**
     * Report parameters: seeded in onCreate, replaced by onReportDialogOK, read by refresh() and
     * handed to the dialog so it opens on the current values.
     */
    private Date                    mDateStart;
    private Date                    mDateEnd;
    private PeriodTypeEnum          mPeriodType;
    private String                  mUserID;

    /**
     * Last parsed reply; refreshChart() returns early while it is null.
     */
    private AllCrewFTEStatistics    mAllCrewFTEStats;
    private CrewFTEStatistics       mCrewFTEStats;
    /**
     * Bars in display order, which in RTL is the reverse of mCrewFTEStatsList; onValueSelected
     * depends on that relation to find a bar's item.
     */
    private List<BarEntry>          mBarEntries;
    private List<CrewFTEStatistics> mCrewFTEStatsList;

    /**
     * Non-null only while a request is pending; both callbacks and onStop reset it.
     */
    private BackgroundProcessor     mBP;
    /**
     * Set again by onStop when it cancels a pending request, so the next onResume asks for the
     * data again.
     */
    private boolean                 mFirstRefresh = true;
    /**
     * Checked by the success callback so a reply arriving after onDestroy does not touch the
     * views.
     */
    private boolean                 mFragDestroyed = false;


    public static UserFTEReportFrag newInstance(String userID) {
        UserFTEReportFrag frag = new UserFTEReportFrag();
        // Create a bundle with the data to be displayed
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID_PARAM, userID);
        // Set bundle data to fragment bundle
        frag.setArguments(bundle);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for string, color and Toast lookups in refresh() and the callbacks.
        mContext = getContext();

        if (getArguments() != null) {
            mUserID = getArguments().getString(USER_ID_PARAM);
            LogF.d(TAG, "Fetching report for user [" + mUserID + "]");
        }

        // Set-up default start and end dates
        Calendar cal = Calendar.getInstance();

        // End date is the end of today
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        mDateEnd = cal.getTime();

        // Start date is (a week back)
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Example: created at 14:00 on the 10th gives an end of the 10th at 23:59:59 and a start
        // of the 3rd at 00:00:00, so eight calendar days including today.
        cal.add(Calendar.DAY_OF_YEAR, -7);
        mDateStart = cal.getTime();


        // Default to a daily period
        mPeriodType = PeriodTypeEnum.DAY;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.user_fte_report_frag, container, false);

        mReportDialogBtn = v.findViewById(R.id.vReportDialogBtn);
        mReportDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDialogFrag reportDialogFrag = new ReportDialogFrag();
                // The target fragment lets the dialog return its choice to onReportDialogOK.
                reportDialogFrag.setTargetFragment(UserFTEReportFrag.this, 0);
                reportDialogFrag.setReportParameters(mPeriodType, mDateStart, mDateEnd);
                reportDialogFrag.show(getFragmentManager(),"report_dialog" );
            }
        });
        mReportTitleTV = v.findViewById(R.id.vReportTitleTV);
        mTotalDurationTV = v.findViewById(R.id.vTotalDurationTV);
        mReportDescTV = v.findViewById(R.id.vReportDescTV);
        mDatePeriodTV = v.findViewById(R.id.vDatePeriodTV);
        mDateDurationTV = v.findViewById(R.id.vDateDurationTV);

        mProgressBar = v.findViewById(R.id.vUserReportPB);
        mChart = v.findViewById(R.id.vUserReportChart);
        // Hidden until data arrives; refresh() shows the progress bar in its place.
        mChart.setVisibility(View.GONE);

        // Chart set-up
        mChart.getDescription().setEnabled(false);
        mChart.setPinchZoom(true);
        mChart.setDrawGridBackground(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawValueAboveBar(true);
        mChart.setHighlightFullBarEnabled(false);
        mChart.setOnChartValueSelectedListener(this);

        YAxis leftAxis;
        // In RTL the value axis sits on the right and the left one is turned off; refreshChart()
        // binds the data set to the matching side. Both branches start at 0 with step 1 so hour
        // labels stay whole numbers.
        if (BaseApp.getInstance().isRTL()) {
            leftAxis= mChart.getAxisRight();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setGranularity(1f);
            YAxis rightAxis = mChart.getAxisLeft();
            rightAxis.setEnabled(false);
        }
        else {
            leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
            leftAxis.setGranularity(1f);
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);
        }
        leftAxis.setDrawGridLines(true);
        leftAxis.setTextSize(12);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setTextSize(12);

        Legend l = mChart.getLegend();
        l.setEnabled(false);

        mDurationTV = v.findViewById(R.id.vDurationTV);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Only defers to the superclass.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data is loaded on the first resume or after a pending request was stopped; other resumes
        // keep the current chart until the dialog asks for a new range.
        if (mFirstRefresh) {
            mFirstRefresh = false;
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling a pending request means its data never arrived, so mFirstRefresh is set and
        // the next resume reloads.
        if (mBP != null) {
            mBP.stop();
            mBP = null;
            mFirstRefresh = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mFragDestroyed = true;
    }

    /**
     * Rebuilds the chart from mAllCrewFTEStats. It shows the chart and hides the progress bar even
     * when there is nothing to plot.
     */
    private void refreshChart() {

        mChart.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);

        if (mAllCrewFTEStats == null) {
            return;
        }
        if (mBarEntries == null) {
            mBarEntries = new ArrayList<>();
        }
        // The list is reused and emptied, so entries from an earlier range cannot be matched by
        // onValueSelected.
        mBarEntries.clear();

        // Add DriverStats entries
        mCrewFTEStatsList = mAllCrewFTEStats.getItems();
        if (mCrewFTEStatsList == null) {
            LogF.d(TAG, "No driver stats found. Nothing to plot.");
            return;
        }

        // X-axis labels
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // The formatter gets the list in reply order, whatever the bar order.
        xAxis.setValueFormatter(new DateAxisCrewFTEStatsFormatter(mPeriodType, mCrewFTEStatsList));
        xAxis.setCenterAxisLabels(false);

        // Add entries
        float iBar = 0;

        int totDuration = 0; // in seconds
        // In RTL the items are added last to first. With items A, B, C the bars are x=0 C, x=1 B,
        // x=2 A, so reading right to left keeps reply order.
        if (BaseApp.getInstance().isRTL()) {
            for (int i = mCrewFTEStatsList.size() - 1; i >= 0; i--) {
                CrewFTEStatistics item = mCrewFTEStatsList.get(i);
                // Durations are in seconds and are drawn in hours: 5400 s gives a 1.5 bar.
                float fValue = (float) (item.getDuration() / 3600.0);
                mBarEntries.add( new BarEntry(iBar, fValue, item.getName()));
                // The int sum of seconds for every item feeds the total shown at the end.
                totDuration += item.getDuration();
                iBar += 1;
            }
        }
        else {
            for (CrewFTEStatistics item : mCrewFTEStatsList) {
                float fValue = (float) (item.getDuration() / 3600.0);
                mBarEntries.add( new BarEntry(iBar, fValue, item.getName()));
                totDuration += item.getDuration();
                iBar += 1;
            }
        }

        BarDataSet set1 = new BarDataSet(mBarEntries, mContext.getString(R.string.field_fte_hours));
        if (BaseApp.getInstance().isRTL()) {
            set1.setAxisDependency(YAxis.AxisDependency.RIGHT);
        }
        else {
            set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        }
        set1.setColor(ContextCompat.getColor(mContext, R.color.blue));

        BarData data = new BarData(set1);
        data.setBarWidth(0.9f); // set custom bar width

        data.setValueFormatter(new FTEValueFormatter());
        data.setValueTextSize(12);

        // Bars sit at 0 to n-1, so the range -1 to n leaves one unit of margin at each side. With
        // 7 items the axis runs from -1 to 7.
        mChart.getXAxis().setAxisMinimum(-1);
        mChart.getXAxis().setAxisMaximum(mCrewFTEStatsList.size());
        mChart.setData(data);
        mChart.setFitBars(true); // make the x-axis fit exactly all bars
        mChart.animateY(1000, Easing.EasingOption.EaseInSine);

        mChart.invalidate();

        // Show the last bar by default
        if (!mCrewFTEStatsList.isEmpty()) {
            showCrewStats(mCrewFTEStatsList.get(mCrewFTEStatsList.size() -1));
        }
        else {
            // An empty reply still draws an empty chart and a total of zero after this message.
            Toast.makeText(mContext, R.string.report_no_result, Toast.LENGTH_SHORT).show();
        }

        // Total duration in chart
        String sDuration = LocalizationHelper.formatDuration(mContext, totDuration / 60);
        mTotalDurationTV.setText(sDuration);
    }

    /**
     * Needs mContext and the views, so it runs only from onResume and the dialog callback, both
     * after onCreateView.
     */
    public void refresh() {
        LogF.d(TAG, "refresh: start [" + DateHelper.formatDateTime(mDateStart)+ "], end [" + DateHelper.formatDateTime(mDateEnd) + "]");

        String sDateRange = mContext.getString(R.string.filter_date_range_title,
                DateHelper.localDateNoYear(mDateStart),
                DateHelper.localDateNoYear(mDateEnd));

        mReportTitleTV.setText(sDateRange);

        // Reporting period
        String[] sReportPeriods = mContext.getResources().getStringArray(R.array.filter_reporting_period);
        // Labels come from the resource array at index 0, 1 or 2. Any other period type leaves the
        // previous text.
        switch (mPeriodType) {
            case DAY: {
                mReportDescTV.setText(sReportPeriods[0]);
                break;
            }
            case WEEK: {
                mReportDescTV.setText(sReportPeriods[1]);
                break;
            }
            case MONTH: {
                mReportDescTV.setText((sReportPeriods[2]));
                break;
            }
        }
        mChart.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        // The returned id goes to mBP.start, while the processor is built with USER_FTE_STAT_REQ.
        int requestId = RequestManager.getStatisticsFTEForUser(mContext, mUserID, mPeriodType, mDateStart, mDateEnd);

        mBP = new BackgroundProcessor(mContext, UserFTEReportFrag.this, USER_FTE_STAT_REQ);
        mBP.start(requestId);
    }

    @Override
    public void BackgroundProcessorOK(int requestId, String responseData, String processedData) {
        // Cleared first so a later onStop neither cancels a finished request nor forces a reload.
        mBP = null;

        if (mFragDestroyed) {
            LogF.d(TAG, "OpsProgressionOK. Fragment is dead.");
            return;
        }

        switch (requestId) {

            case USER_FTE_STAT_REQ:
                AllCrewFTEParser allCrewFTEParser = new AllCrewFTEParser();
                mAllCrewFTEStats = allCrewFTEParser.parse(processedData);
                // When parsing fails the chart is shown again with whatever it held before.
                if (mAllCrewFTEStats == null) {
                    LogF.e(TAG, "Cannot show driver statistics for period!!");
                    mChart.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    return;
                }
                refreshChart();
                break;

            default:
                break;

        }
    }

    @Override
    public void BackgroundProcessorError(int requestId, int errorCode, String errorText) {
        mBP = null;

        // Show the chart again, cleared of the previous range, and hide the progress bar
        mChart.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        // Clearing stops bars of the old range from sitting under the new range title.
        mChart.clear();
        Toast.makeText(mContext, errorText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Each dialog confirmation replaces the range and period and starts a new request at once.
     */
    @Override
    public void onReportDialogOK(String userID, PeriodTypeEnum periodType, Date start, Date end) {
        /* Note: the user ID from the dialog is not used */
        mPeriodType = periodType;
        mDateStart = start;
        mDateEnd = end;

        refresh();
    }

    /**
     * Fills the detail fields with the item's start date and its duration in whole minutes.
     */
    private void showCrewStats(CrewFTEStatistics crewFTEStats) {
        mDatePeriodTV.setText(DateHelper.localDate(crewFTEStats.getDateStart()));
        String sDuration = LocalizationHelper.formatDuration(mContext, crewFTEStats.getDuration() / 60);
        mDateDurationTV.setText(sDuration);
    }


    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The entry comes from the chart's data set, which wraps mBarEntries; -1 means it is not
        // one of them.
        int i = mBarEntries.indexOf(e);
        if (i == -1) {
            return;
        }

        if (BaseApp.getInstance().isRTL()) {
            // Undoes the RTL reversal: with 5 items, bar 0 maps to item 4 and bar 4 to item 0.
            i = mCrewFTEStatsList.size() - i - 1;
        }

        // Display the driver stats for this day
        try {
            showCrewStats(mCrewFTEStatsList.get(i));
        }
        catch (IndexOutOfBoundsException ex) {
            LogF.e(TAG,"Index i = " + i + ", mCrewFTEStatsList.size = " + mCrewFTEStatsList.size());
        }

    }

    @Override
    public void onNothingSelected() {

    }
}
