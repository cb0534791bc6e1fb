/*
 * Bridges a native calendar layer and Android's calendar provider: it converts the native side's
 * Korean reminder and repeat labels and dotted date strings into provider values (reminder
 * minutes, RRULE text, epoch milliseconds) and back. getInstance picks a concrete subclass by SDK
 * level, and the subclasses supply queries, inserts, updates, deletes and the calendar action
 * screens. Change tracking goes through one ContentObserver registered on the subclass's
 * getObserverUri(), which forwards external changes to a delegate set with setDelegate. Call
 * registerObserver before unregisterObserver, and set the delegate first so that early changes
 * reach it.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds shared conversion helpers plus observer plumbing; subclasses implement the abstract data
 * and UI operations.
 */
public abstract class CalendarAccessor {
	
	/**
	 * Request codes handed to startActivityForResult so each action screen's result can be told
	 * apart.
	 */
	public final static int REQUEST_CODE_INSERT_ACTION = 1003;
	public final static int REQUEST_CODE_UPDATE_ACTION = 1004;
	public final static int REQUEST_CODE_DATE_ACTION = 1001;
	public final static int REQUEST_CODE_EVENT_ACTION = 1002;
	
	/**
	 * Must be an Activity when startActivitySafely is used, because it is cast to one there.
	 */
	protected Context context;
	/**
	 * Set by registerObserver and kept so that unregisterObserver can remove the same instance.
	 */
	private ICalendarObserver observer;
	
	/**
	 * Receiver of external change callbacks; while null, changes are dropped.
	 */
	private CalendarObserverDelegate delegate;
	
	
	public CalendarAccessor(Context context)
	{
		this.context = context;
	}

	/**
	 * The accessor for the device's API: CalendarContract from API 14 on.
	 */
	public static CalendarAccessor getInstance(Context context)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new CalendarAccessorSdk14(context) : new CalendarAccessorSdk1(context);
	}
	
	// 네이티브에서 사용하는 알람 정보 (문자열)를 AOS 표준 분 단위 변경
	protected long toReminderMinutes(String type, String date)
	{
		// Hour and minute stay 0 unless the date has exactly 12 digits once separators are
		// removed.
		int hour = 0;
		int min = 0;
		
		try
		{
			String regdate = date.replace(".", "").replace(":", "").replace(" ", "");
			if(regdate.length() > 8 && regdate.length() == 12) {
				hour = Integer.parseInt(regdate.substring(8, 10));
				min = Integer.parseInt(regdate.substring(10, 12));
			}
		}
		catch(Exception e)
		{
			// A digit parse failure returns -1 (no reminder) before the type is even checked.
			return -1;
		}
		
		if(type.equalsIgnoreCase("없음")) {
			return -1;
		} else if(type.equalsIgnoreCase("당일")) {
			// Same-day reminders use the date's time of day as the minute value, e.g. "...09:30"
			// gives 9*60+30 = 570.
			return hour * 60 + min;
		} else if(type.equalsIgnoreCase("1일전")) {
			return 1440;
		} else if(type.equalsIgnoreCase("3일전")) {
			return 1440*3;
		} else if(type.equalsIgnoreCase("시작시간")) {
			return 0;
		} else {
			return -1;
		}
	}
	
	protected long parseDateToMillis(boolean isAllday, boolean isEndDate, String date) 
	{
		int year = 0;	int month = 0;	int day = 0;
		
		int hour = 0;
		int min = 0;
		int sec = 0;
		
		try
		{
			// Stripping dots, colons and spaces turns "yyyy.MM.dd HH:mm" into 12 digits; 10 digits
			// supply only the hour, and 8 only the date.
			String regdate = date.replace(".", "").replace(":", "").replace(" ", "");
			
			if(regdate.length() >= 8) {
				year = Integer.parseInt(regdate.substring(0, 4));
				month = Integer.parseInt(regdate.substring(4, 6));
				day = Integer.parseInt(regdate.substring(6, 8));
				
				year -= 1900;
				// Years before 1900 are rejected with 0, the same value returned on a parse error.
				if(year < 0)
				{
					return 0;
				}
				// Calendar months are zero-based, so the parsed month is shifted down by one.
				month -= 1;
			}
			
			if(regdate.length() >= 10) {
				hour = Integer.parseInt(regdate.substring(8, 10));
			}
			if(regdate.length() == 12) {
				min = Integer.parseInt(regdate.substring(10, 12));
			}
			
			// For end dates, any parsed time is replaced: all-day ends at 00:00:01 and other
			// events at 23:59:59.
			if(isEndDate) {
				if(isAllday) {
					hour = 0;	min = 0;	sec = 1;
				}
				else {
					hour = 23;	min = 59;	sec = 59;
				}
			}
			
		}
		catch(Exception e)
		{
			return 0;
		}
		
		Log.d("CalendarAccessor", "year : " + year + ", month : " + month + ", day : " + day + ", hour : " + hour + ", minute : " + min + ", second : " + sec);
		
    	TimeZone timeZone = TimeZone.getDefault();
    	// Uses the device's default zone, so the same string gives different millis on devices in
    	// different zones.
    	Calendar c = new GregorianCalendar(timeZone);
    	c.set(1900 + year, month, day, hour, min, sec);
    	c.set(Calendar.MILLISECOND, 0);
    	
    	try
    	{
    		return c.getTimeInMillis();
    	}
    	catch(Exception e)
    	{
    		return 0;
    	}
	}
	
	// AOS 표준 분 단위 알람 정보를 네이티브에서 사용하는 문자열로 변경
	protected String toReminderLabel(long minutes) 
	{
		String label = "";
		
		// Integer division truncates: 90 minutes gives "1시간 전", 2880 gives "2일 전", 10080 gives "1주
		// 전"; zero or negative gives the at-event label.
		if(minutes > 0 && minutes < 60)
		{
			label = minutes + "분 전";
		}
		else if(minutes >= 60 && minutes < 1440)
		{
			label = (minutes / 60) + "시간 전";
		}
		else if(minutes >= 1440 && minutes < 1440*7)
		{
			label = (minutes / 60 / 24) + "일 전";
		}
		else if(minutes >= 1440*7)
		{
			label = (minutes / 60 / 24 / 7) + "주 전";
		}
		else
		{
			label = "이벤트 당시";
		}
		
		return label;
	}
	
	protected String toRecurrenceRule(String desc)
	{
		// Unrecognised labels give an empty string rather than a rule.
		String rrule = "";
		
		if(desc.equalsIgnoreCase("안함") || desc.equalsIgnoreCase("없음")) {
			rrule = "FREQ=NONE";
		} else if(desc.equalsIgnoreCase("매주")) {
			rrule = "FREQ=WEEKLY";
		} else if(desc.equalsIgnoreCase("매월")) {
			rrule = "FREQ=MONTHLY";
		} else if(desc.equalsIgnoreCase("3개월")) {
			rrule = "FREQ=MONTHLY;INTERVAL=3";
		} else if(desc.equalsIgnoreCase("매년")) {
			rrule = "FREQ=YEARLY";
		}
		
		return rrule;
	}
	
	protected String toRecurrenceLabel(String rrule)
	{
		String label = "";
		
		try
		{
			int interval = 0;
			String freq = "";
			StringTokenizer token = new StringTokenizer(rrule, ";");
			// Only FREQ and INTERVAL parts are read; with several parts of one kind, the last one
			// wins.
			while(token.hasMoreTokens())
			{
				String temp = token.nextToken();
				if(temp.startsWith("FREQ")) {
					freq = temp;
				}
				else if(temp.startsWith("INTERVAL")) {
					interval = Integer.parseInt(temp.split("=")[1]);
				}
				
			}
			
			if(freq.equals("FREQ=NONE")) {
				label = "없음";
			} else if(freq.equals("FREQ=DAILY")) {
				label = "매일";
			} else if(freq.equals("FREQ=WEEKLY")) {
				label = "매주";
				// Any positive interval, including 1, replaces the plain label, e.g.
				// "FREQ=MONTHLY;INTERVAL=3" gives "3월마다".
				if(interval > 0) {
					label = interval + "주마다";
				}
			} else if(freq.equals("FREQ=MONTHLY")) {
				label = "매월";
				if(interval > 0) {
					label = interval + "월마다";
				}
			} else if(freq.equals("FREQ=YEARLY")) {
				label = "매년";
				if(interval > 0) {
					label = interval + "년마다";
				}
			} else {
				label = "없음";
			}
		
		} catch(Exception e) {
			label = "없음";
		}
		
		return label;
	}
	
	protected String toBooleanFlag(String value)
	{
		// Matching ignores case; any other text returns null, and a null value throws
		// NullPointerException.
		String flag = null;
		if(value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
		{
			flag = "1";
		}
		else if(value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"))
		{
			flag = "0";
		}
		return flag;
	}
	
	protected String formatDate(String format, long millis)
	{
		// Formats in the default locale and, through SimpleDateFormat, the default time zone.
		SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
		return df.format(new Date(millis));
	}
	
	protected String buildWhereClause(String column, Object value)
	{
		String clause = null;
		
		// Integer and Long are appended raw, while Strings are quoted and escaped by
		// DatabaseUtils; any other type yields null.
		if(value instanceof Integer) 
		{
			StringBuilder builder = new StringBuilder(column);
			builder.append("=");
			builder.append(value);
			clause = builder.toString();
		}
		else if(value instanceof Long) 
		{
			StringBuilder builder = new StringBuilder(column);
			builder.append("=");
			builder.append(value);
			clause = builder.toString();
		}
		else if(value instanceof String) 
		{
			StringBuilder builder = new StringBuilder(column);
			builder.append("=");
			DatabaseUtils.appendValueToSql(builder, value);
			clause = builder.toString();
		}
		
		return clause;
	}
	
	protected String buildUntilRule(String untilDate)
	{
		StringBuilder rule = new StringBuilder();
		// The leading semicolon lets the result be appended directly to an existing RRULE string.
		rule.append(";");
		rule.append("UNTIL=");
		rule.append(untilDate.replace(".", "").replace(":", "").replace(" ", ""));
		
		return rule.toString();
	}
	
	protected String parseUntilDate(String rrule)
	{
		String result = "없음";
		
		try
		{
			String until = "";
			StringTokenizer token = new StringTokenizer(rrule, ";");
			while(token.hasMoreTokens())
			{
				String temp = token.nextToken();
				if(temp.startsWith("UNTIL")) {
					until = temp.split("=")[1];
				}
			}
			
			// Takes the first eight UNTIL characters as yyyyMMdd and returns yyyy.MM.dd; a shorter
			// value throws, which is swallowed and leaves the none label.
			if(until.length() > 0)
				result = String.format("%s.%s.%s", until.substring(0, 4), until.substring(4, 6), until.substring(6, 8));
		}
		catch(Exception e) {
		}
		
		return result;
	}
	
	protected void startActivitySafely(Intent intent, int requestCode) 
	{
		// The activity starts only when some app resolves the intent; otherwise the call does
		// nothing and no result comes back.
		if (intent.resolveActivity(context.getPackageManager()) != null) 
		{
			((Activity)context).startActivityForResult(intent, requestCode);
		}		
	}
	
	
	public abstract long getBaseCalendarId();
	public abstract Uri getObserverUri();
	public abstract void debugCalendarTable();	
	public abstract void debugEventTable(long calendar_id);
	public abstract void debugEventItemTable(long event_id);
	public abstract JSONArray getEventList(long calendar_id, JSONObject events) throws JSONException;
	public abstract long getLastEventId(long calendar_id);
	public abstract long insert(long calendar_id, JSONArray events) throws JSONException;
	public abstract int update(long calendar_id, JSONArray events) throws JSONException;
	public abstract int delete(long calendar_id);
	public abstract void showInsertActionView(JSONObject date);
	public abstract void showUpdateActionView(long calendar_id, JSONObject event);
	public abstract void showDateActionView(long calendar_id);
	public abstract void showEventActionView(long calendar_id);
	
	// OBSERVER ================================================================================
	public void registerObserver()
	{
		// With a null Handler, onChange runs on the thread that delivers the notification rather
		// than being posted to a looper; true also watches descendant URIs.
		observer = new CalendarObserver(null);
		context.getContentResolver().registerContentObserver(getObserverUri(), true, observer.asContentObserver());
	}
	
	public void unregisterObserver()
	{
		// Does nothing if registerObserver was never called; the field is not cleared afterwards.
		if(observer != null)
		{
			context.getContentResolver().unregisterContentObserver(observer.asContentObserver());
		}
	}
	
	protected interface ICalendarObserver
	{
		public ContentObserver asContentObserver();
	}
	
	protected class CalendarObserver extends ContentObserver implements ICalendarObserver
	{
		public CalendarObserver(Handler handler) {
			super(handler);
		}

		@Override
		public boolean deliverSelfNotifications() {
			// Self notifications are delivered, but both onChange overloads discard them, so only
			// changes made by others reach the delegate.
			return true;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			// Older platforms call this overload, so it forwards with a null URI and the delegate
			// must accept null.
			if(!selfChange)
				onChange(selfChange, null);
		}

		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			if(!selfChange)
			{
				if(delegate != null)
				{
					delegate.onCalendarInstanceChanged(uri);
				}
			}
		}
	
		@Override
		public ContentObserver asContentObserver()
		{
			return this;
		}
	}
	
	public interface CalendarObserverDelegate
	{
		public void onCalendarInstanceChanged(Uri uri);
	}
	
	public void setDelegate(CalendarObserverDelegate delegate)
	{
		this.delegate = delegate;
	}
	
}
