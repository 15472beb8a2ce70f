/*
 * Shows a dialog listing a provider's bookable time slots grouped by date, and hands the chosen
 * slot back through SelectedTimeSlot. On creation it asks OauthApiRepository for slots. It filters
 * them by the provider's configured work days for the visit type, then builds Genre groups of
 * TimeSlotDateTime children for GenreAdapter. Picking a child stores the raw and reformatted date
 * and time in shared fields. A same-day pick enables Submit directly; any other pick first asks
 * the repository whether the user already has an appointment that date. Submit forwards a
 * selection only when a user ID and a date and time are set.
 */
package com.quatavel.app.appointment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatavel.app.appointment.model.AppointmentExistResponse;
import com.quatavel.app.appointment.model.TimeSlot;
import com.quatavel.app.customer.oauth.OauthApiRepository;
import com.quatavel.app.web.WebPageAct;
import com.quatavel.app.web.WebPageType;
import com.velrerix.medico.app.R;
import com.velrerix.wfm.common.config.ConfigManager;
import com.velrerix.wfm.common.entity.PublicCrew;
import com.velrerix.wfm.common.gpvisitinfo.GPScheduleDetails;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

public class TimeSlotDialog extends Dialog {

    public GenreAdapter adapter;
    private RecyclerView rvTimeSlot;
    private Button btnSubmit;
    private Context context;
    private List<TimeSlot> mTimeSlotList = new ArrayList<>();
    private SelectedTimeSlot selectedTimeSlot;
    private Integer providerNumber;
    private ProgressBar progressBar;
    private String appointmentDate;
    private String mSelectedDate = "";
    private String mSelectedTime = "";
    /**
     * Stays at "10" until a slot is picked; after that it holds the integer returned alongside the
     * slot list.
     */
    private String mDuration = "10";
    /**
     * Keep the date and time exactly as the adapter delivered them, for the button label and the
     * existence check, while mSelectedDate and mSelectedTime hold the reformatted values.
     */
    private String mSelectedOriginalDate = "", mSelectedOriginalTime = "";
    private String emrUserID;
    /**
     * dateTimeFormat parses a date joined with one end of a time range; dateFormat parses a bare
     * date, so comparisons made with it ignore the time of day.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CANADA);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CANADA);
    /**
     * Decides whether picking a slot enables Submit directly or goes through the existence check.
     */
    private boolean isTheSameDayAppointment = false;
    private OauthApiRepository oauthApiRepository;
    private AppCompatImageView helpImage;
    String visitType = "In Person";
    int appointmentType;
    String selectedDrName;
    PublicCrew crew;
    String activityName;

    public TimeSlotDialog(Context context, Double providerNumber, String emrUserID, String appointmentDate, SelectedTimeSlot selectedTimeSlot, OauthApiRepository oauthApiRepository,int appointmentType, String selectedDrName, PublicCrew crew,String activityName, String visitType) {
        super(context);
        this.context = context;
        // Math.round returns a long, which is cast to int; for example 1234.6 becomes 1235. This
        // int is sent to the slot API and used as the schedule config key.
        this.providerNumber = (int) (Math.round(providerNumber));
        this.selectedTimeSlot = selectedTimeSlot;
        this.appointmentDate = appointmentDate;
        this.oauthApiRepository = oauthApiRepository;
        this.emrUserID = emrUserID;
        this.appointmentType = appointmentType;
        this.selectedDrName = selectedDrName;
        this.crew = crew;
        this.activityName = activityName;
        this.visitType = visitType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        super.onCreate(savedInstanceState);

        setCancelable(true);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must precede initialization, whose findViewById calls need this layout.
        setContentView(R.layout.dialog_time_slot);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        initialization();
    }

    private void initialization() {
        rvTimeSlot = findViewById(R.id.rvTimeSlot);
        helpImage = findViewById(R.id.helpImage);
        rvTimeSlot.setLayoutManager(new LinearLayoutManager(context));
        // Shown until the slot request answers; both callbacks hide it again.
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnSubmit.setText("Submit");

        progressBar.setVisibility(View.VISIBLE);

        // Turning off change animations makes rows redraw in place on change notifications,
        // without the default cross-fade.
        RecyclerView.ItemAnimator itemAnimator = rvTimeSlot.getItemAnimator();
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        helpImage.setOnClickListener(v -> {
            context.startActivity(WebPageAct.getIntent(context, WebPageType.availableappointments));
        });

        // The success pair holds the slot list first and an integer second; the dialog later uses
        // the integer as the booking duration.
        oauthApiRepository.callGetTimeSlotApi(providerNumber, appointmentType, crew,activityName, new OnResponseCallBack<Pair<List<TimeSlot>, Integer>>() {
            @Override
            public void onSuccess(Pair<List<TimeSlot>, Integer> data) {
                progressBar.setVisibility(View.GONE);

                List<TimeSlot> updatedList;
                // An empty work-day list means no filtering. For example, an unrecognised visit
                // type or a missing schedule config leaves every returned slot visible.
                List<Integer> workDays = TimeSlotDialog.this.getAvailableWorkDays();

                if (workDays.isEmpty()) {
                    updatedList = data.first;
                } else {
                     updatedList = TimeSlotDialog.this.getAvailableTimeSlot(data.first, workDays);
                }

                // No slots left after filtering: the user is told and the dialog closes.
                if (updatedList.isEmpty()) {
                    Toast.makeText(context, "No any timeslot available", Toast.LENGTH_LONG).show();
                    TimeSlotDialog.this.dismiss();
                }

                // Runs each time a child row is tapped. It receives the group's formatted date,
                // the row's time range text and the slot's duration.
                adapter = new GenreAdapter(makeGenres(updatedList), (originalSelectedDate, originalSelectedTime, duration) -> {
                    mSelectedOriginalDate = originalSelectedDate;
                    mSelectedOriginalTime = originalSelectedTime;
                    mSelectedDate = originalSelectedDate;
                    mSelectedTime = originalSelectedTime;
                    // The clicked slot's own duration argument is not used here.
                    mDuration = String.valueOf(data.second);

                    // For example, "09:00-09:10" splits into "09:00" and "09:10". Each part is
                    // joined to the date and parsed as "yyyy-MM-dd HH:mm".
                    String[] mSelectedTimeList = mSelectedTime.split("-");

                    try {
                        Date firstDate = dateTimeFormat.parse(mSelectedDate + " " + mSelectedTimeList[0]);
                        Date secondDate = dateTimeFormat.parse(mSelectedDate + " " + mSelectedTimeList[1]);

                        // PrettyDate renders each Date with the same pattern. Splitting on the
                        // space gives back a date part and a time part, and the range is rebuilt
                        // as "start-end" from the two time parts.
                        String firstDateUTC = PrettyDate.toString(firstDate, "yyyy-MM-dd HH:mm");
                        String secondDateUTC = PrettyDate.toString(secondDate, "yyyy-MM-dd HH:mm");

                        Timber.i("First date %s UTC date %s", firstDate, firstDateUTC);
                        Timber.i("First date %s UTC date %s", secondDate, secondDateUTC);

                        String[] splitFirstDate = firstDateUTC.split(" ");
                        String[] splitSecondDate = secondDateUTC.split(" ");

                        mSelectedDate = splitFirstDate[0];
                        mSelectedTime = splitFirstDate[1] + "-" + splitSecondDate[1];


                        // Compared only when an existing appointment date was passed in. Both
                        // sides go through dateFormat, so only the calendar day counts.
                        if (appointmentDate != null && !appointmentDate.isEmpty()) {
                            Date appointmentDateLocal = dateFormat.parse(mSelectedDate);
                            Date appointmentDateOnline = dateFormat.parse(appointmentDate);
                            isTheSameDayAppointment = appointmentDateLocal.compareTo(appointmentDateOnline) == 0;
                        }

                    } catch (Exception e) {
                        Timber.e(e);
                    }

                    // Other days go to the server check, which enables Submit only if no
                    // appointment exists. A same-day pick enables Submit at once, labelled with
                    // the original date and time.
                    if (!isTheSameDayAppointment) {
                        TimeSlotDialog.this.isAppointmentExits();
                    } else {
                        btnSubmit.setText("Submit : " + mSelectedOriginalDate + " " + mSelectedOriginalTime);
                        btnSubmit.setEnabled(true);
                        btnSubmit.setClickable(true);
                        btnSubmit.setAlpha(1f);

                    }
                });
                rvTimeSlot.setAdapter(adapter);
            }

            @Override
            public void onFailure(String message) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "" + message, Toast.LENGTH_LONG).show();
                TimeSlotDialog.this.dismiss();
            }
        });

        // Checks the profile first, then the selection. Both failures only show a message and keep
        // the dialog open.
        btnSubmit.setOnClickListener(view -> {

            if (emrUserID != null && !emrUserID.equals("")) {

                if (mSelectedDate.equals("") || mSelectedDate.isEmpty() || mSelectedTime.equals("") || mSelectedTime.isEmpty()) {
                    Toast.makeText(context, "please select appointment date and time", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the reformatted date and time, the duration and the original date, then
                // closes the dialog.
                selectedTimeSlot.timeSlot(mSelectedDate, mSelectedTime, mDuration, mSelectedOriginalDate);
                dismiss();
            } else {
                Toast.makeText(context, "please complete profile", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Implemented by the caller to receive the confirmed selection.
     */
    public interface SelectedTimeSlot {
        void timeSlot(String date, String time, String duration, String original_date);
    }

    /**
     * Keeps only the slots whose formatted date falls on one of the given weekdays. Input order is
     * preserved.
     */
    private List<TimeSlot> getAvailableTimeSlot(List<TimeSlot> timeSlots, List<Integer> availableWorkDays) {
        List<TimeSlot> updatedList = new ArrayList<>();

        for (TimeSlot timeSlot : timeSlots) {
            // Slots with no date are dropped silently. Slots whose date fails to parse print the
            // error and are dropped.
            if (timeSlot.getDateFormatted() != null) {
                try {
                    Date date = dateFormat.parse(timeSlot.getDateFormatted());
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        // Calendar numbers days from Sunday as 1 to Saturday as 7. A Monday slot
                        // yields 2 and is kept only if the list contains 2, so schedule keys must
                        // use this numbering to match.
                        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);

                        if (availableWorkDays.contains(weekDay)) {
                            updatedList.add(timeSlot);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        return updatedList;
    }


    /**
     * Builds one group per TimeSlot, titled with its formatted date, whose children are that
     * slot's time strings.
     */
    private List<Genre> makeGenres(List<TimeSlot> timeSlotList) {
        List<Genre> genres = new ArrayList();

        for (TimeSlot timeSlot : timeSlotList) {

            List<TimeSlotDateTime> timeSlotDateTimeList = makeTimeSlotDateTime(timeSlot.getTimeSlot(), timeSlot.getDateFormatted(), String.valueOf(timeSlot.getDuration()));
            Genre genre = new Genre(timeSlot.getDateFormatted(), timeSlotDateTimeList, timeSlot.getProviderNo(), timeSlot.getProviderName(), timeSlot.getDate(), timeSlot.getDateFormatted(), timeSlot.getDuration());
            genres.add(genre);
        }

        return genres;
    }

    /**
     * Pairs every time string with the same date and duration; an empty input gives an empty list.
     */
    private List<TimeSlotDateTime> makeTimeSlotDateTime(List<String> timeSlots, String dateFormatted, String duration) {
        List<TimeSlotDateTime> returnList = new ArrayList();
        for (String dateTime : timeSlots) {
            TimeSlotDateTime timeSlotDateTime = new TimeSlotDateTime(dateTime, dateFormatted, duration);
            returnList.add(timeSlotDateTime);
        }
        return returnList;
    }

    /**
     * Checks the selection and the user ID, then asks the server whether the user already has an
     * appointment on the originally picked date. Submit is enabled only when none exists or when
     * the request fails.
     */
    private void isAppointmentExits() {
        if (mSelectedDate != null && mSelectedTime != null) {

            if (mSelectedDate.equals("") || mSelectedDate.isEmpty() || mSelectedTime.equals("") || mSelectedTime.isEmpty()) {
                Toast.makeText(context, "Please select appointment date and time", Toast.LENGTH_SHORT).show();
                return;
            }

            if (emrUserID != null && !emrUserID.equals("")) {

                // Submit stays disabled and dimmed while the request is pending.
                progressBar.setVisibility(View.VISIBLE);
                btnSubmit.setEnabled(false);
                btnSubmit.setClickable(false);
                btnSubmit.setAlpha(.5f);

                oauthApiRepository.isAppointmentExits(emrUserID, mSelectedOriginalDate, new OnResponseCallBack<AppointmentExistResponse>() {
                    @Override
                    public void onSuccess(AppointmentExistResponse data) {
                        progressBar.setVisibility(View.GONE);
                        // When an appointment exists, the message names selectedDrName if one was
                        // passed, otherwise the provider from the response. Submit stays disabled
                        // until another pick succeeds.
                        if (data.isAppointmentExists()) {
                            if (selectedDrName != null) {
                                Toast.makeText(context, "Unfortunately you can only have one visit in one calendar date. You have either completed\n" +
                                        "a visit with Doctor " + selectedDrName + " or you have an active booking. Please try booking for another\n" +
                                        "date.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Unfortunately you can only have one visit in one calendar date. You have either completed\n" +
                                        "a visit with Doctor " + data.getProviderName() + " or you have an active booking. Please try booking for another\n" +
                                        "date.", Toast.LENGTH_LONG).show();
                            }


                        } else {
                            btnSubmit.setText("Submit : " + mSelectedOriginalDate + " " + mSelectedOriginalTime);
                            btnSubmit.setEnabled(true);
                            btnSubmit.setClickable(true);
                            btnSubmit.setAlpha(1f);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // The button is restored to its plain label and re-enabled, and the server
                        // message is shown.
                        btnSubmit.setText("Submit");
                        progressBar.setVisibility(View.GONE);
                        btnSubmit.setEnabled(true);
                        btnSubmit.setClickable(true);
                        btnSubmit.setAlpha(1f);
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });

            } else {
                Toast.makeText(context, "please complete profile", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(context, "Please select appointment date and time", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the visit type, case-insensitively, to a schedule code: "In-Person" gives "I", and
     * "Phone", "Zoom Video" or "Video" give "V". Any other type returns an empty list. Otherwise
     * the list holds every weekday key whose schedule value equals that code.
     */
    private List<Integer> getAvailableWorkDays() {
        String type = null;
        if (visitType.equalsIgnoreCase("In-Person")) {
            type = "I";
        } else if (visitType.equalsIgnoreCase("Phone") || visitType.equalsIgnoreCase("Zoom Video") || visitType.equalsIgnoreCase("Video")) {
            type = "V";
        }

        List<Integer> workDays = new ArrayList<>();

        if (type == null) {
            return workDays;
        }

        // The schedule is looked up by the rounded provider number as a string. A missing schedule
        // or missing weekday map gives an empty list, which the caller treats as no filtering.
        GPScheduleDetails scheduleDetails = ConfigManager.getInstance().getGPScheduleDetails(context, String.valueOf(providerNumber));
        if (scheduleDetails != null && scheduleDetails.getWeekDays() != null) {
            Map<Integer, String> weekDays = scheduleDetails.getWeekDays();

            for (Map.Entry<Integer, String> weekDay : weekDays.entrySet()) {
                if (weekDay.getValue() != null && type.equalsIgnoreCase(weekDay.getValue())) {
                    workDays.add(weekDay.getKey());
                }
            }
        }

        return workDays;
    }


}
