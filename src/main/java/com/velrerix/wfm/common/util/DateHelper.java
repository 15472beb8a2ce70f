/*
 * Converts between Date values and the string forms used for storage, server messages and
 * on-screen display. Storage and message strings go through static SimpleDateFormat instances with
 * fixed patterns. The parse methods turn null, empty or malformed input into null, and the
 * one-argument display methods turn it into "?". Several date display methods return "??" when the
 * calendar type, which is read from BaseApp's ConfigManager on each call, is not Gregorian. The
 * remaining methods convert reminder and hour/minute/day fields between UTC and the device time
 * zone, format second counts as clock-style durations, and build time-stamped entity keys.
 */
package com.velrerix.wfm.common.util;

import android.os.Build;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.config.ConfigSystem;
import com.velrerix.wfm.common.config.ConfigSystem.ConfigCalendarType;
import com.velrerix.wfm.common.entity.Reminder;
import com.velrerix.wfm.common.logging.LogF;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/* A helper class to provide number and date formatting methods
 *
 */
public class DateHelper
{
	private static final String TAG = "DateHelper";

	// Formats for dates stored into/retrieved from the database
	private static final String mSqlDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
	/**
	 * The Sql patterns are the same strings as mDateTimeFormat and mDateFormat. However,
	 * formatSqlDateTime does not apply the colon insertion that formatDateTime performs on older
	 * SDKs.
	 */
	private static final String mSqlDateFormat = "yyyy-MM-dd";

	private static final String mDateTimeFormat = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
	private static final String mDateFormat = "yyyy-MM-dd";
	private static final String mDateFormatTZ = "yyyy-MM-ddZ";
	private static final String mTimeFormat = "HH:mm:ssZ";
	private static final String mTimeFormatNoSeconds = "HH:mm";
	/**
	 * Month, day, 24-hour time and milliseconds, with no separators or year. For example,
	 * 14:07:09.123 on the fifth of March formats as 0305140709123.
	 */
	private static final String mEntityNumFormat = "MMddHHmmssSSS";		
	private static final String mDateNoYearFormat = "MMM dd";
	private static final String mMonthFormat = "MMMM";
	
	/**
	 * These shared static formatters use the device's default time zone. Those built with
	 * Locale.US keep ASCII digits and English text. mTFNS, mDNYF and mMF take the default locale
	 * at class load, so their month names follow the device language.
	 */
	private static final SimpleDateFormat mDTF = new SimpleDateFormat(mDateTimeFormat, Locale.US);
	private static final SimpleDateFormat mSDTF = new SimpleDateFormat(mSqlDateTimeFormat, Locale.US);
	private static final SimpleDateFormat mDFTZ = new SimpleDateFormat(mDateFormatTZ, Locale.US);

	private static final SimpleDateFormat mDF = new SimpleDateFormat(mDateFormat, Locale.US);
	private static final SimpleDateFormat mSDF = new SimpleDateFormat(mSqlDateFormat, Locale.US);

	private static final SimpleDateFormat mTF = new SimpleDateFormat(mTimeFormat, Locale.US);
	private static final SimpleDateFormat mTFNS = new SimpleDateFormat(mTimeFormatNoSeconds);

	private static final SimpleDateFormat mDNYF = new SimpleDateFormat("MMM dd");
	private static final SimpleDateFormat mMF = new SimpleDateFormat(mMonthFormat);
	private static final SimpleDateFormat mENF = new SimpleDateFormat(mEntityNumFormat, Locale.US);
	
	// DATE Retrieval routines
	/**
	 * To format date/time
	 * @param date
	 * @return
	 */
	public static String formatDateTime(Date date)
	{
		String retStr = null;

		if (date != null) {
			retStr = mDTF.format(date);

			// On SDK 17 and below, insert the ":" into the time zone offset
			if (Build.VERSION.SDK_INT <= 17) {
				StringBuffer sb = new StringBuffer(retStr);
				// The offset is the last four characters, so inserting two characters before the
				// end turns -0800 into -08:00.
				sb.insert(retStr.length() - 2, ":");
				retStr = sb.toString();
			}
		}

		return retStr;
	}

	/**
	 * To format date for DB storage
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date)
	{
		String retStr = null;

		if (date != null)
			retStr = mDF.format(date);

		return retStr;
	}

	/**
	 * To format local time for DB storage
	 * @param date
	 * @return
	 */
	public static String formatTime(Date date)
	{
		String retStr = null;

		if (date != null)
			retStr = mTF.format(date);

		return retStr;
	}

	/**
	 * To format date/time for DB storage
	 * @param date
	 * @return
	 */
	public static String formatSqlDateTime(Date date)
	{
		String retStr = null;

		if (date != null)
			retStr = mSDTF.format(date);

		return retStr;
	}

	/**
	 * To format date for DB storage
	 * @param date
	 * @return
	 */
	public static String formatSqlDate(Date date)
	{
		String retStr = null;

		if (date != null)
			retStr = mSDF.format(date);

		return retStr;
	}

	/**
	 * To parse date/time from DB storage
	 * @param dateStr
	 * @return
	 */
	public static Date parseDateTime(String dateStr)
	{
		Date parsedDate = null;

		if (dateStr != null && !dateStr.isEmpty()) {
			// Only a trailing Z, the UTC designator, is rewritten, so that it matches the numeric
			// offset the pattern expects. For example, ...T10:00:00Z becomes ...T10:00:00+00:00.
			String s = dateStr.replaceAll("Z$", "+00:00");
			try {
				parsedDate = mDTF.parse(s);
			}
			catch (ParseException e) {
				LogF.e(TAG, "parseDateTime: Invalid datetime [" + s + "]", e);
			}
		}

		return parsedDate;
	}

	/**
	 * To parse date from DB storage
	 * @param dateStr
	 * @return
	 */
	public static Date parseDate(String dateStr)
	{
		Date parsedDate = null;

		if (dateStr != null && !dateStr.isEmpty()) {
			try {
				// A date-only string yields midnight of that day in the device's time zone.
				parsedDate = mDF.parse(dateStr);
			}
			catch (ParseException e) {
				LogF.e(TAG, "parseDate: Invalid date [" + dateStr + "]", e);
			}
		}

		return parsedDate;
	}

	/**
	 * To parse local time from DB storage
	 * @param dateStr
	 * @return
	 */
	public static Date parseTime(String dateStr)
	{
		Date parsedDate = null;

		if (dateStr != null && !dateStr.isEmpty()) {
			try {
				// The pattern holds only the time of day and the offset, so the calendar day of
				// the returned Date does not come from the string.
				parsedDate = mTF.parse(dateStr);
			}
			catch (ParseException e) {
				LogF.e(TAG, "parseTime: Invalid time [" + dateStr + "]", e);
			}
		}

		return parsedDate;
	}


	/**
	 * To parse date/time from DB storage
	 * @param dateStr
	 * @return
	 */
	public static Date parseSqlDateTime(String dateStr)
	{
		Date parsedDate = null;

		if (dateStr != null && !dateStr.isEmpty()) {
			try {
				// Same null, empty and failure handling as parseDateTime, but a trailing Z is not
				// rewritten here.
				parsedDate = mSDTF.parse(dateStr);
			}
			catch (ParseException e) {
				LogF.e(TAG, "parseSqlDateTime: Invalid datetime [" + dateStr + "]", e);
			}
		}

		return parsedDate;
	}

	///////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Date Display routines
	 */
	///////////////////////////////////////////////////////////////////////////////////////

	public static String localDate(String dateStr)
	{
		// "?" marks a missing or unparseable date, which is distinct from the "??" returned for a
		// non-Gregorian calendar.
		String retStr = "?";

		Date date = parseDate(dateStr);
		if (date != null)
			retStr = localDate(date);

		return retStr;
	}
	
	public static String localDate(Date date)
	{
		String retStr = "?";

		if (date != null)
			retStr = localDate(date, BaseApp.getConfigManager().getSystem(BaseApp.getAppContext()).getCalendarType());

		return retStr;
	}

	public static String localDate(Date date, ConfigCalendarType calendar)
	{
		String retStr;

		if (calendar == ConfigSystem.ConfigCalendarType.GREGORIAN) {
			// Default-style date in the device's locale and time zone.
			DateFormat df = DateFormat.getDateInstance();
			retStr = df.format(date);
		}
		else
			retStr = "??";

		return retStr;
	}

	public static String localDate(Date date, ConfigCalendarType calendar, TimeZone timeZone)
	{
		String retStr;

		if (calendar == ConfigSystem.ConfigCalendarType.GREGORIAN) {
			DateFormat df = DateFormat.getDateInstance();
			retStr = df.format(date);
		}
		else
			retStr = "??";
		
		return retStr;
	}

	public static String localDateNoYear(Date date)
	{
		String retStr = "?";

		if (date != null) {
			if (BaseApp.getConfigManager().getSystem(BaseApp.getAppContext()).getCalendarType() == ConfigCalendarType.GREGORIAN) {
				retStr = mDNYF.format(date);
			}
			else
				retStr = "??";
		}
		
		return retStr;
	}
	
	public static String localMonth(Date date)
	{
		String retStr = "?";
		
		if (date != null) {
			if (BaseApp.getConfigManager().getSystem(BaseApp.getAppContext()).getCalendarType() == ConfigCalendarType.GREGORIAN) {
				retStr = mMF.format(date);
			}
			else
				retStr = "??";
		}
		
		return retStr;
	}
	
	public static String localTime(String timeStr) 
	{
		String retStr = "?";

		// The stored HH:mm:ssZ string is parsed together with its offset, then shown in the
		// device's default time format and zone.
		Date date = parseTime(timeStr);
		if (date != null)
			retStr = localTime(date);

		return retStr;
	}

	public static String localTime(Date time) 
	{
		String retStr = "?";
		
		if (time != null) {
			DateFormat df = DateFormat.getTimeInstance();
			retStr = df.format(time);
		}
		
		return retStr;
	}

	public static String localTimeNoSeconds(Date time)
	{
		String retStr = "?";

		if (time != null) {
			// The output is always 24-hour HH:mm. localHour below uses the locale's short time
			// style, which may be 12-hour.
			retStr = mTFNS.format(time);
		}

		return retStr;
	}

	public static String localHour(Date time)
	{
		String retStr = "?";

		if (time != null) {
			DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
			retStr = df.format(time);
		}

		return retStr;
	}

	public static String localDateTime(String dateTimeStr)
	{
		String retStr = "?";

		Date date = parseDateTime(dateTimeStr);
		if (date != null)
			retStr = localDateTime(date);

		return retStr;
	}

	public static String localDateTime(Date datetime)
	{
		String retStr = "?";

		if (datetime != null)
			retStr = localDateTime(datetime, BaseApp.getConfigManager().getSystem(BaseApp.getAppContext()).getCalendarType());

		return retStr;
	}

	public static String localDateTime(Date datetime, ConfigCalendarType calendar)
	{
		String retStr;

		if (calendar == ConfigSystem.ConfigCalendarType.GREGORIAN) {
			DateFormat df = DateFormat.getDateTimeInstance();
			retStr = df.format(datetime);
		}
		else
			retStr = "??";
		
		return retStr;
	}

	// Format a date string to be compatible with W3C
	public static String localW3CDateTime(String dateString)
	{
		String retStr = "?";

		// Round-trips through parseDateTime and formatDateTime, keeping the same instant but
		// rewriting it with the device's own offset. For example, ...T10:00:00Z comes back as
		// ...T12:00:00+02:00 on a device two hours ahead of UTC.
		Date date = parseDateTime(dateString);
		if (date != null)
			retStr = formatDateTime(date);

		return retStr;
	}

	public static Date getDateFromReminder (Reminder reminder) {
		if (reminder == null) {
			return null;
		}
		// Reminder fields are read as UTC. Any of day, month or year that is null or "*" keeps
		// today's UTC value already in this calendar.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		String hour = reminder.getHour();
		String min = reminder.getMinute();
		String day = reminder.getDayOfMonth();
		String mon = reminder.getMonth();
		String yr = reminder.getYear();

		try {
			cal.set(Calendar.SECOND, 0);
			// Hour and minute are required. A null or non-numeric value throws
			// NumberFormatException, and the method returns null.
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(min));

			if (day != null && !day.equals("*")) {
				cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
			}

			// A reminder month of 3 is stored as Calendar.MONTH 2.
			if (mon != null && !mon.equals("*")) {
				// Java uses 0 based months, the reminder month is 1 based
				cal.set(Calendar.MONTH, Integer.parseInt(mon) - 1);
			}

			if (yr != null && !yr.equals("*")) {
				cal.set(Calendar.YEAR, Integer.parseInt(yr));
			}
		} catch (NumberFormatException e) {
			LogF.e(TAG, "getDateFromReminder", e);
			return null;
		}

		// The Date is an absolute instant. Hour 14 and minute 30 mean 14:30 UTC, which reads as
		// 16:30 on a device two hours ahead.
		Date reminderTime = cal.getTime();

		// Convert from UTC to local time
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTime(reminderTime);
		Date reminderTimeLocal = cal.getTime();

		return reminderTimeLocal;
	}

    /**
     * Return a localized duration string given duration in seconds
     * @param seconds
     * @return
     */
    public static String localDuration(int seconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as 1:02:05. 125
        // seconds has no hours and shows as 02:05.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }

        return String.format("%02d:%02d", minutes, seconds);
    }

	// Converts the specified date from local timezone to UTC time zone
	public static Calendar convertToUtc(String hour, String min, String mon, String day) {
		int h;
		int m;
		int mo;
		int d;

		h = Integer.parseInt(hour);
		m = Integer.parseInt(min);

		// A month of "*" leaves the calendar's current month. The day has no such wildcard and
		// must be numeric, otherwise Integer.parseInt throws to the caller.
		if (!mon.equals("*")) {
			// Java uses 0 based months, but we use 1 based months
			mo = Integer.parseInt(mon) - 1;
		} else {
			mo = -1;
		}

		d = Integer.parseInt(day);

		// Convert from local time to UTC time
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);

		if (mo != -1) {
			cal.set(Calendar.MONTH, mo);
		}

		cal.set(Calendar.DAY_OF_MONTH, d);
		Date localTime = cal.getTime();

		// Switching the zone and re-setting the same instant makes get() return UTC fields. For
		// example, 14:30 local on a device at UTC+2 reads back as 12:30. The returned Calendar
		// stays in UTC.
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		cal.setTime(localTime);
		h = cal.get(Calendar.HOUR_OF_DAY);
		m = cal.get(Calendar.MINUTE);
		// The logged month is 1-based again, but the Calendar's own MONTH field stays 0-based.
		mo = cal.get(Calendar.MONTH) + 1;
		d = cal.get(Calendar.DAY_OF_MONTH);

		LogF.d(TAG, "Local date: Hour " + hour + " Min " + min +
				" Month " + mon + " DayOfMonth " + day);
		LogF.d(TAG, "UTC date: Hour " + h + " Min " + m +
				" Month " + mo + " DayOfMonth " + d);

		return cal;
	}

	// Converts the specified date from UTC time zone to local timezone
	public static Calendar convertToLocal(String hour, String min, String mon, String day) {
		int h;
		int m;
		int mo;
		int d;

		h = Integer.parseInt(hour);
		m = Integer.parseInt(min);
		// Unlike convertToUtc, this method uses the month string as a 0-based Calendar month with
		// no adjustment and no "*" handling. Any parse failure throws.
		mo = Integer.parseInt(mon);
		d = Integer.parseInt(day);

		// Convert from UTC time to local time
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, h);
		cal.set(Calendar.MINUTE, m);
		cal.set(Calendar.MONTH, mo);
		cal.set(Calendar.DAY_OF_MONTH, d);
		Date localTime = cal.getTime();

		// Example: 12:30 UTC reads back as 14:30 on a device at UTC+2. The returned Calendar is in
		// the default zone.
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTime(localTime);
		h = cal.get(Calendar.HOUR_OF_DAY);
		m = cal.get(Calendar.MINUTE);
		mo = cal.get(Calendar.MONTH);
		d = cal.get(Calendar.DAY_OF_MONTH);

		LogF.d(TAG, "UTC date: Hour " + hour + " Min " + min +
				" Month " + mon + " DayOfMonth " + day);
		LogF.d(TAG, "Local date: Hour " + h + " Min " + m +
				" Month " + mo + " DayOfMonth " + d);

		return cal;
	}
	
	/**
	 * To create entity key based on current time
	 * @param prefix
	 * @return key
	 */
	public static String makeEntityKey (String prefix) {
		// Wait for a bit so that the timestamp will be unique
		try {
			// The 10 ms pause makes back-to-back calls on one thread get different millisecond
			// stamps. If the sleep is interrupted, the exception is printed and the key is still
			// built.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Date now = new Date();

		String sTime = mENF.format(now);
		Random rand = new Random();		
	    StringBuilder epk = new StringBuilder(); 
	    
		if (prefix != null) {
			epk.append(prefix);
		}	
	    
		// Use current time as prefix for key
		epk.append(sTime);
		
		// Append random characters
		epk.append('-');
	    // Three letters A to Z follow the dash, so prefix T gives a key such as
	    // T0305140709123-QXB. A null prefix is simply left out.
	    for (int i = 0; i < 3; i++)
	    	epk.append((char) (rand.nextInt(26) +  'A'));	    
		
		return epk.toString();
	}		
}
