/*
 * Reads and writes the device calendar through the Android calendar content provider, and builds
 * intents that open the system calendar screens. insert and update take JSON event data, convert
 * it with inherited helpers (flag, recurrence rule, reminder minutes, date parsing), write the
 * Events row and then its Reminders row, so the event id must exist before a reminder is written.
 * getEventList goes the other way: it queries Instances over a time window and turns each row,
 * plus its reminders, into a JSONObject. The view methods build ACTION_VIEW, ACTION_INSERT or
 * ACTION_EDIT intents and pass each one to startActivitySafely with its own request code. The
 * debug methods only log query results.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.TextUtils;
import android.util.Log;
import android.util.StringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 달력 접근자
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CalendarAccessorSdk14 extends CalendarAccessor {

	/**
	 * Projection for debugCalendarTable, which reads the columns by index 0 to 5, so the order
	 * here fixes what each index means.
	 */
	protected static final String[] calendarColumns = 
		new String[] { 
			CalendarContract.Calendars._ID,
			CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, 
			CalendarContract.Calendars.OWNER_ACCOUNT,
			CalendarContract.Calendars.ACCOUNT_NAME,
			CalendarContract.Calendars.ACCOUNT_TYPE,
			CalendarContract.Calendars.VISIBLE
		};

	/**
	 * Projection on the Instances table used by getEventList and the debug methods; all of them
	 * read by index (0 event id, 1 instance begin, 2 title, 3 DTSTART, 4 DTEND, 5 description, 6
	 * all-day, 7 location, 8 RRULE, 9 has-alarm), so reordering this array changes every reader.
	 */
	private static final String[] eventColumns =
		new String[] { 
			CalendarContract.Instances.EVENT_ID,
			CalendarContract.Instances.BEGIN,
			CalendarContract.Instances.TITLE,
			CalendarContract.Instances.DTSTART,
			CalendarContract.Instances.DTEND,
			CalendarContract.Instances.DESCRIPTION,
			CalendarContract.Instances.ALL_DAY,
			CalendarContract.Instances.EVENT_LOCATION,
			CalendarContract.Instances.RRULE,
			CalendarContract.Instances.HAS_ALARM
		};

	public CalendarAccessorSdk14(Context context) {
		super(context);
	}

	/**
	 * Deletes one Events row by appending eventId to the Events URI, and returns the provider's
	 * affected-row count, which is 0 when no event has that id.
	 */
	@Override
	public int delete(long eventId) {
		Log.d("CalendarAccessor", "delete: eventId=" + eventId);
		
		// Delete an event
		ContentResolver cr = context.getContentResolver();
		Uri rowUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		
		// Submit the delete to the Calendar provider (via the resolver)
		int rows = cr.delete(rowUri, null, null);
		Log.d("CalendarAccessor", "> rows="+rows);
		return rows;
	}
	

	/**
	 * Updates the Calendars row for calendarId, setting its display name to a fixed string;
	 * calendarObject is not read. Returns the updated row count.
	 */
	public int modify(long calendarId, JSONObject calendarObject) {
		Log.d("CalendarAccessor", "modify: calendarId=" + calendarId);

		ContentValues values = new ContentValues();
		values.put(Calendars.CALENDAR_DISPLAY_NAME, "Trevor's Calendar");
		Uri updateUri = ContentUris.withAppendedId(Calendars.CONTENT_URI, calendarId);
		int rows = context.getContentResolver().update(updateUri, values, null, null);
		Log.i("CalendarAccessor", "> rows=" + rows);
		
		return rows;
	}

	/**
	 * Creates an event from the JSON text in the third element of args and returns the new event
	 * id, or 0 when the all-day flag or recurrence rule can't be derived or the provider makes no
	 * row. All nine keys read below are required, since getString throws JSONException for a
	 * missing key.
	 */
	@Override
	public long insert(long calendarId, JSONArray args) throws JSONException {
		JSONObject obj = new JSONObject(args.getString(2));
	    String title = obj.getString("title");
    	String description = obj.getString("description");
    	String startTime = obj.getString("startTime");
    	String endTime = obj.getString("endTime");
    	String alldayStr = obj.getString("allDay");
    	String location = obj.getString("location");
    	String repeatStr = obj.getString("repeat");
    	String repeatUntilStr = obj.getString("repeatEndTime");
    	String alarm = obj.getString("alarm");
    	
    	Log.d("CalendarAccessor", title + ", " + description + ", " + startTime + ", " + endTime + ", "
    			+ alldayStr + ", " + location + ", " + repeatStr + ", " + repeatUntilStr + ", " + alarm);
    	
    	// toBooleanFlag yields the all-day value as a string flag; null means the input was not
    	// recognised and the insert stops with 0. The flag "1" selects the all-day date parsing
    	// below.
    	String allday = toBooleanFlag(alldayStr);
    	Log.d("CalendarAccessor", "> allDay="+allday);
    	
    	if (allday == null) {
    		Log.e("CalendarAccessor", "invalid argument value at allDay : " + allday);
    		return 0;
    	}
    	
    	String rrule = toRecurrenceRule(repeatStr);
    	rrule += buildUntilRule(repeatUntilStr);
    	
    	Log.d("CalendarAccessor", "> rrule="+rrule);
    	
    	if (TextUtils.isEmpty(rrule)) {
    		Log.e("CalendarAccessor", "invalid argument value at rrule : " + rrule);
    		return 0;
    	}
    	
    	// toReminderMinutes reports no alarm with a negative value, which turns alarmEnable off;
    	// e.g. a result of 10 gives HAS_ALARM 1 and a reminder 10 minutes ahead, while -1 gives
    	// HAS_ALARM 0 and no reminder row.
    	long alarmMinute = toReminderMinutes(alarm, startTime);
    	boolean alarmEnable = (alarmMinute < 0) ? false : true;
    	Log.d("CalendarAccessor", "> alarmEnable=" + (alarmEnable ? 1 : 0) + ", alarmMinute=" + alarmMinute);

    	long eventId = 0;
    	
    	ContentResolver cr = context.getContentResolver();
    	ContentValues values = new ContentValues();
		values.put(Events.CALENDAR_ID, calendarId);
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		// The first parseDateToMillis argument separates the start time (true) from the end time
		// (false), and the second passes the all-day flag, so the same text can parse differently
		// for start, end and all-day events.
		values.put(Events.DTSTART, parseDateToMillis(true, allday.equals("1"), startTime));
		values.put(Events.DTEND, parseDateToMillis(false, allday.equals("1"), endTime));
		values.put(Events.ALL_DAY, Integer.parseInt(allday));
		values.put(Events.EVENT_LOCATION, location);
		// For the two "no repeat" labels the RRULE column is left unset, so the event is stored as
		// a single occurrence even though rrule held text.
		if (!repeatStr.equals("안함") && !repeatStr.equals("없음")) {
			values.put(Events.RRULE, rrule);
		}
		values.put(Events.HAS_ALARM, alarmEnable ? 1 : 0);
		// The time zone is stored as a fixed zone for every event, whatever the device zone is.
		values.put(Events.EVENT_TIMEZONE, "Asia/Seoul");
		
		Uri uri = cr.insert(Events.CONTENT_URI, values);
		// no row was made, e.g. for a calendar that doesn't exist
		if (uri == null) {
			return 0;
		}
    	// The provider returns the new row URI with the event id as its last path segment.
    	eventId = Long.parseLong(uri.getLastPathSegment());
    	
    	// The reminder is written only after the event exists, because the Reminders row refers to
    	// the event by its id.
    	if (eventId > 0 && alarmEnable) {
    		ContentValues reminders = new ContentValues();
    		reminders.put(Reminders.MINUTES, alarmMinute);
    		reminders.put(Reminders.EVENT_ID, eventId);
    		reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);

    		uri = cr.insert(Reminders.CONTENT_URI, reminders);
    		long reminderId = Long.parseLong(uri.getLastPathSegment());
    		Log.d("CalendarAccessor", "> reminderId="+reminderId);
    	}
    	
    	return eventId;
	}
	
	/**
	 * Rewrites an existing event from nine positional strings in args (title, description, start,
	 * end, all-day, location, repeat, repeat end, alarm) using the same conversions and
	 * 0-on-invalid checks as insert.
	 */
	@Override
	public int update(long eventId, JSONArray args) throws JSONException {
		Log.d("CalendarAccessor", "update: eventId=" + eventId);
		
    	String title = args.getString(0);
    	String description = args.getString(1);
    	String startTime = args.getString(2);
    	String endTime = args.getString(3);
    	String alldayStr = args.getString(4);
    	String location = args.getString(5);
    	String repeatStr = args.getString(6);
    	String repeatUntilStr = args.getString(7);
    	String alarm = args.getString(8);
    	
    	Log.d("CalendarAccessor", title + ", " + description + ", " + startTime + ", " + endTime + ", "
    			+ alldayStr + ", " + location + ", " + repeatStr + ", " + repeatUntilStr + ", " + alarm);
    	
    	String allday = toBooleanFlag(alldayStr);
    	Log.d("CalendarAccessor", "> allDay="+allday);

    	if (allday == null) {
    		Log.e("CalendarAccessor", "invalid argument value at allDay : " + allday);
    		return 0;
    	}
    	
    	String rrule = toRecurrenceRule(repeatStr);
    	rrule += buildUntilRule(repeatUntilStr);
    	
    	Log.d("CalendarAccessor", "> rrule="+rrule);
    	
    	if (TextUtils.isEmpty(rrule)) {
    		Log.e("CalendarAccessor", "invalid argument value at rrule : " + rrule);
    		return 0;
    	}
    	
    	long alarmMinute = toReminderMinutes(alarm, startTime);
    	boolean alarmEnable = (alarmMinute < 0) ? false : true;
    	Log.d("CalendarAccessor", "> alarmEnable=" + (alarmEnable ? 1 : 0) + ", alarmMinute=" + alarmMinute);
		
    	//--------------------------------------------------------------------
    	// Events 테이블
    	//--------------------------------------------------------------------
    	
    	ContentResolver cr = context.getContentResolver();
    	// Unlike insert, CALENDAR_ID is not put, so the event stays in its current calendar.
    	Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		ContentValues values = new ContentValues();
		values.put(Events.TITLE, title);
		values.put(Events.DESCRIPTION, description);
		values.put(Events.DTSTART, parseDateToMillis(true, allday.equals("1"), startTime));
		values.put(Events.DTEND, parseDateToMillis(false, allday.equals("1"), endTime));
		values.put(Events.ALL_DAY, Integer.parseInt(allday));
		values.put(Events.EVENT_LOCATION, location);
		// As in insert, the two "no repeat" labels leave RRULE out of the values; for an update
		// this keeps any rule already stored on the event.
		if (!repeatStr.equals("안함") && !repeatStr.equals("없음")) {
			values.put(Events.RRULE, rrule);
		}
		values.put(Events.HAS_ALARM, alarmEnable ? 1 : 0);
		values.put(Events.EVENT_TIMEZONE, "Asia/Seoul");
		
		int rows = cr.update(updateUri, values, null, null);
		Log.i("CalendarAccessor", "> rows=" + rows);
		
		//--------------------------------------------------------------------
		// Reminders 테이블
		//--------------------------------------------------------------------
		
		// 미리 알림 옵션이 설정되어 있는 경우만 수정 실행
    	if (alarmEnable) {
    		ContentValues reminders = new ContentValues();
    		reminders.put(Reminders.MINUTES, alarmMinute);
    		reminders.put(Reminders.METHOD, Reminders.METHOD_ALERT);
    		
    		// The where clause built from Reminders.EVENT_ID and eventId targets every reminder
    		// row of this event, so all of them get the same minutes and alert method.
    		String selection = buildWhereClause(Reminders.EVENT_ID, eventId);
    		rows = cr.update(Reminders.CONTENT_URI, reminders, selection, null);
    		Log.d("CalendarAccessor", "> reminders rows="+rows);
    		// an event that had no alarm gets its reminder row now
    		if (rows == 0) {
    			reminders.put(Reminders.EVENT_ID, eventId);
    			rows = cr.insert(Reminders.CONTENT_URI, reminders) == null ? 0 : 1;
    		}
    	} else {
    		// without an alarm its reminders go
    		cr.delete(Reminders.CONTENT_URI, Reminders.EVENT_ID + "=?", new String[] {String.valueOf(eventId)});
    	}
		// This is the Reminders update (or insert) count when an alarm is set, otherwise the Events
		// update count.
		return rows;
	}

	@Override
	public void showDateActionView(long timeMillis) {
		Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
		builder.appendPath("time");
		ContentUris.appendId(builder, timeMillis);
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
		startActivitySafely(intent, 1001);
	}
	
	/**
	 * Opens one event; the begin and end extras are added only when getEventDTTimes finds the
	 * event, and otherwise the intent carries just the event URI.
	 */
	@Override
	public void showEventActionView(long eventId) {
		// 보기 (View)
		Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		
		long[] times = getEventDTTimes(eventId);
		if (times != null) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, times[0]);
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, times[1]);	
		}
		
		startActivitySafely(intent, 1002);
	}

	/**
	 * Opens the calendar's new-event screen with private access. When calendarObject holds any
	 * key, constant begin and end times, title, description, location, busy availability and
	 * attendee addresses are added; only whether the object is empty is read from it.
	 */
	@Override
	public void showInsertActionView(JSONObject calendarObject) {
		// 추가 (Insert)
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI);
		intent.putExtra(Events.ACCESS_LEVEL, Events.ACCESS_PRIVATE);
		
		// Pass along full E-mail addresses as attendees
		if (calendarObject != null && calendarObject.length() > 0) {
			Calendar startTime = Calendar.getInstance();
			startTime.set(2012, 0, 19, 7, 30);
			Calendar endTime = Calendar.getInstance();
			endTime.set(2012, 0, 19, 8, 30);

			intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.getTimeInMillis())
					.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime.getTimeInMillis())
					.putExtra(Events.TITLE, "Yoga")
					.putExtra(Events.DESCRIPTION, "Group class")
					.putExtra(Events.EVENT_LOCATION, "The gym")
					// Set availability to "busy."
					// (In other words, unavailable for the whole event period.)
					.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY)
					// Add attendees
					.putExtra(Intent.EXTRA_EMAIL, "rowan@example.com,trevor@example.com");
		}

		startActivitySafely(intent, 1003);
	}

	/**
	 * Opens the edit screen for eventId; when calendarObject holds any key a constant title is
	 * passed as an extra, and the object's values are not read.
	 */
	@Override
	public void showUpdateActionView(long eventId, JSONObject calendarObject) {
		// 수정 (Update)
		Uri updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
		Intent intent = new Intent(Intent.ACTION_EDIT).setData(updateUri);
		
		if (calendarObject != null && calendarObject.length() > 0) {
			intent.putExtra(Events.TITLE, "My New Title");
		}
		
		startActivitySafely(intent, 1004);
	}
	
	/**
	 * Logs every row of the Calendars table, reading each column as a string by its index in
	 * calendarColumns.
	 */
	@Override
	public void debugCalendarTable() {
		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;

		// Submit the query and get a Cursor object back
		cur = cr.query(uri, calendarColumns, null, null, null);
		
		// Use the cursor to step through the returned records
		while (cur.moveToNext()) {
			String calID = null;
			String displayName = null;
			String ownerAccount = null;
			String accountName = null;
			String accountType = null;
			String visible = null;

			// Get the field values
			calID = cur.getString(0);
			displayName = cur.getString(1);
			ownerAccount = cur.getString(2);
			accountName = cur.getString(3);
			accountType = cur.getString(4);
			visible = cur.getString(5);
			
			// Do something with the values...
			Log.d("CalendarAccessor", "CALENDAR =======================================================");
			Log.d("CalendarAccessor", "id=" + calID);
			Log.d("CalendarAccessor", "displayName=" + displayName);
			Log.d("CalendarAccessor", "ownerAccount=" + ownerAccount);
			Log.d("CalendarAccessor", "accountName=" + accountName);
			Log.d("CalendarAccessor", "accountType=" + accountType);
			Log.d("CalendarAccessor", "visible=" + visible);
		}
		
		cur.close();
	}

	/**
	 * Returns the id of the first calendar, in provider order, whose display name does not contain
	 * the English or Korean word for holiday, so holiday calendars are never picked as the base.
	 * Returns 0 when the query gives no cursor or every calendar is skipped.
	 */
	@Override
	public long getBaseCalendarId() {
		long id = 0;
		String targetPhrase1 = "holiday";
		String targetPhrase2 = "휴일";
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = CalendarContract.Calendars.CONTENT_URI;

        String[] projection = new String[] {
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME
        };
		
		// Submit the query and get a Cursor object back
		cur = cr.query(uri, projection, null, null, null);
		
		if (cur != null) {
			// Use the cursor to step through the returned records
			while (cur.moveToNext()) {
				String displayName = cur.getString(1);
				
				// Lowercasing makes the English match case-insensitive, e.g. "Holidays in Korea"
				// is skipped.
				String data = displayName.toLowerCase();
				if (data.contains(targetPhrase1) || data.contains(targetPhrase2)) {
					continue;
				}
				
				// Get the field values
				id = cur.getLong(0);
				break;
			}
			
			// Close the cursor object
			cur.close();
		}
		
		return id;
	}

	/**
	 * Reads DTSTART and DTEND of one event and returns them as {start, end}, or null when the
	 * event is not found, the cursor is null or the query throws. The cursor is closed in finally
	 * on every path.
	 */
	public long[] getEventDTTimes(long eventId) {
		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = CalendarContract.Events.CONTENT_URI;

        String[] projection = new String[] {
                CalendarContract.Events.DTSTART, 
                CalendarContract.Events.DTEND
        };

        String selection = CalendarContract.Events._ID + " = ?";
		String[] selectionArgs = { Long.toString(eventId) };
		
		long[] times = null;
		
		// Submit the query and get a Cursor object back
		try {
			cur = cr.query(uri, projection, selection, selectionArgs, null);
			
			if (cur != null) {
				Log.d("CalendarAccessor", "> cursor count="+cur.getCount());
				
				if (cur.moveToFirst()) {
					long dtStart = cur.getLong(0);
					long dtEnd = cur.getLong(1);
					
					times = new long[2];
					times[0] = dtStart;
					times[1] = dtEnd;
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();				
			}
		}
		
		return times;
	}
	
	/**
	 * Returns the id of the last Events row the provider yields, restricted to calendarId when it
	 * is positive and taken over all calendars otherwise; 0 when no row matches. No sort order is
	 * passed, so "last" is the provider's default row order.
	 */
	@Override
	public long getLastEventId(long calendarId) {
		long eventId = 0;
		
		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri uri = CalendarContract.Events.CONTENT_URI;

        String[] projection = new String[] {
			CalendarContract.Events._ID,
			CalendarContract.Events.TITLE
        };
		
		String selection = null;
		String [] selectionArgs = null;
		
		if (calendarId > 0) {
			selection = CalendarContract.Events.CALENDAR_ID + "=?";
			selectionArgs = new String[] {
				Long.toString(calendarId)
			};
		}
		
		// 이벤트 관련 데이터를 접근하기 위한 쿼리 수행 (커서 획득)
		cur = cr.query(uri, projection, selection, selectionArgs, null);
		if (cur.moveToLast()) {
			eventId = cur.getLong(0);
			String title = cur.getString(1);
			Log.i("CalendarAccessor", "getLastEventId: id=" + eventId + ", title=" + title);
		}
		
		cur.close();
		return eventId;
	}

	@Override
	public Uri getObserverUri() {
		return CalendarContract.Events.CONTENT_URI;
	}

	/**
	 * Lists the event instances between the startTime and endTime of calendarObject as a JSONArray
	 * ordered by instance begin time. The optional "type" and "value" keys add a filter: an id
	 * match when type is "id", otherwise a title substring match.
	 */
	@Override
	public JSONArray getEventList(long calendarId, JSONObject calendarObject)
			throws JSONException {
		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

		String startTime = calendarObject.getString("startTime");
		String endTime = calendarObject.getString("endTime");
		String target = calendarObject.optString("type");
		String value = calendarObject.optString("value");
		
		// Both window ends are parsed with the start flag false and all-day false, unlike insert,
		// which parses startTime with true.
		long beginMillis = parseDateToMillis(false, false, startTime);
		long endMillis = parseDateToMillis(false, false, endTime);

	    String selection = null;
	    String [] selectionArgs = null;
	    
	    // A positive calendarId limits rows to that calendar; otherwise only visible calendars are
	    // used. Example: calendarId 3 with type "title" and value "abc" gives the selection
	    // "calendar_id = ? AND title LIKE ?" with arguments {"3", "%abc%"}.
	    if (calendarId > 0) {
	    	if (StringUtil.isEmpty(value)) {
	    		selection = CalendarContract.Events.CALENDAR_ID + " = ?";
	    		selectionArgs = new String[] {String.valueOf(calendarId)};	    		
	    	} else {
	    		selection = CalendarContract.Events.CALENDAR_ID + " = ? AND ";
	    		if (target.equals("id")) {
	    			selection += CalendarContract.Instances.EVENT_ID + " = ?";
	    		} else {
	    			selection += CalendarContract.Events.TITLE + " LIKE ?";
	    			// Wrapping the value in % makes LIKE match it anywhere in the title.
	    			value = "%" + value + "%";
	    		}
	    		selectionArgs = new String[] {String.valueOf(calendarId), value};	    		
	    	}
	    } else {
	    	if (StringUtil.isEmpty(value)) {
	    		selection = CalendarContract.Events.VISIBLE + " = ?";
	    		selectionArgs = new String[] {String.valueOf(1)};	    		
	    	} else {
	    		selection = CalendarContract.Events.VISIBLE + " = ? AND ";
	    		if (target.equals("id")) {
	    			selection += CalendarContract.Instances.EVENT_ID + " = ?";
	    		} else {
	    			selection += CalendarContract.Events.TITLE + " LIKE ?";
	    			value = "%" + value + "%";
	    		}
	    		selectionArgs = new String[] {String.valueOf(1), value};	    		
	    	}
	    }

		// 이벤트 관련 데이터를 접근하기 위한 쿼리 수행 (커서 획득)
		ContentUris.appendId(builder, beginMillis);
		// The Instances URI needs the begin and then the end millis as its last two path segments;
		// this appendId order sets the query window.
		ContentUris.appendId(builder, endMillis);
		
		JSONObject obj = null;
		JSONArray array = new JSONArray();
		
		// Submit the query and get a Cursor object back
		cur = cr.query(builder.build(), eventColumns, selection, selectionArgs, CalendarContract.Instances.BEGIN + " ASC");
		
		if (cur != null) {
			// Use the cursor to step through the returned records
			while (cur.moveToNext()) {
				long id = 0;
				String title = null;
				long begin = 0;
				long end = 0;
				String description = null;
				int allday = 0;
				String location = null;
				String rrule = null;
				int hasAlarm = 0;
				
				// Get the field values
				id = cur.getLong(0);
				// Times come from DTSTART and DTEND (columns 3 and 4), not from the instance BEGIN
				// at column 1, so each instance of a repeating event reports the event's stored
				// start.
				title = cur.getString(2);
				begin = cur.getLong(3);
				end = cur.getLong(4);
				description = cur.getString(5);
				allday = cur.getInt(6);
				location = cur.getString(7);
				rrule = cur.getString(8);
				hasAlarm = cur.getInt(9);

				Calendar tempCal = Calendar.getInstance();
				tempCal.setTimeInMillis(begin);
				begin = tempCal.getTimeInMillis();
				// startTime and endTime are reused here and overwritten for each row with the
				// "yyyy.MM.dd HH:mm" form of the event's times.
				startTime = formatDate("yyyy.MM.dd HH:mm", begin);
				
				tempCal.setTimeInMillis(end);
				end = tempCal.getTimeInMillis();
				endTime = formatDate("yyyy.MM.dd HH:mm", end);

				// The until date and the repeat label are both derived from the stored RRULE text.
				String until_date = parseUntilDate(rrule);
				String repeat = toRecurrenceLabel(rrule);

				JSONArray reminders = new JSONArray();

				// Reminders are queried only for events flagged with an alarm; each reminder's
				// MINUTES value is turned into a label, so "alarms" is an empty array for other
				// events.
				if (hasAlarm > 0) {
					String[] columns = new String[] { CalendarContract.Reminders.MINUTES };
					String where = buildWhereClause(CalendarContract.Reminders.EVENT_ID, id);
					Cursor c0 = cr.query(CalendarContract.Reminders.CONTENT_URI, columns, where, null, null);
					while (c0.moveToNext()) {

						reminders.put(toReminderLabel(c0.getLong(0)));

					}
					c0.close();
				}

				obj = new JSONObject();
				obj.put("id", id);
				obj.put("title", StringUtil.nvl(title));
				obj.put("description", StringUtil.nvl(description));
				obj.put("startTime", StringUtil.nvl(startTime));
				obj.put("endTime", StringUtil.nvl(endTime));
				// All-day is written as "YES" or "NO" from the stored integer, where any positive
				// value counts as all-day.
				obj.put("allDay", (allday > 0) ? "YES" : "NO");
				obj.put("location", StringUtil.nvl(location));
				obj.put("repeat", repeat);
				obj.put("repeatEndTime", until_date);
				obj.put("alarms", reminders);
				
				Log.i("CalendarAccessor", "object=" + obj);
				
				array.put(obj);
			}
			
			// Close the cursor object
			cur.close();
		}	    
		return array;
	}

	/**
	 * Logs the instances of one event within a fixed window; Calendar.set leaves seconds and
	 * milliseconds at their current values, so the window bounds shift slightly between calls.
	 */
	@Override
	public void debugEventItemTable(long eventId) {
		
		// Instances 테이블의 데이터를 접근하기 위한 조간 지정
		Calendar tempCal = Calendar.getInstance();
		tempCal.set(2014, 0, 23, 8, 0);
		long startMils = tempCal.getTimeInMillis();

		tempCal = Calendar.getInstance();
		tempCal.set(2014, 11, 24, 8, 0);
		long endMils = tempCal.getTimeInMillis();

		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

	    String selection = CalendarContract.Instances.EVENT_ID + " = ?";
		String [] selectionArgs = new String[] {Long.toString(eventId)};
		
		// 이벤트 관련 데이터를 접근하기 위한 쿼리 수행 (커서 획득)
		ContentUris.appendId(builder, startMils);
		ContentUris.appendId(builder, endMils);
		
		// Submit the query and get a Cursor object back
		cur = cr.query(builder.build(), eventColumns, selection, selectionArgs, null);
		
		// Use the cursor to step through the returned records
		while (cur.moveToNext()) {
			long calID = 0;
			String title = null;
			long begin = 0;
			
			// Get the field values
			calID = cur.getLong(0);
			begin = cur.getLong(1);
			title = cur.getString(2);
			
			// Do something with the values...
			Log.d("CalendarAccessor", "EVENT ITEM ==================================================");
			Log.i("CalendarAccessor", "id=" + calID);
			Log.i("CalendarAccessor", "title:  " + title);
			Log.i("CalendarAccessor", "begin: " + formatDate("yyyy.MM.dd", begin));
		}

		// Close the cursor object
		cur.close();
	}

	/**
	 * Logs all instances in a fixed window, sorted by begin time, for one calendar when calendarId
	 * is positive or across all calendars otherwise.
	 */
	@Override
	public void debugEventTable(long calendarId) {

		// Instances 테이블의 데이터를 접근하기 위한 조간 지정
		Calendar tempCal = Calendar.getInstance();
		tempCal.set(2014, 2, 1, 8, 0);
		
		long startMils = tempCal.getTimeInMillis();
		tempCal = Calendar.getInstance();
		tempCal.set(2014, 11, 15, 20, 0);
		
		long endMils = tempCal.getTimeInMillis();

		// Run query
		Cursor cur = null;
		ContentResolver cr = context.getContentResolver();
		Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();

	    String selection = null;
		String [] selectionArgs = null;
		
		// With calendarId 0 or less, selection and selectionArgs stay null and the provider
		// returns instances from every calendar.
		if (calendarId > 0) {
			selection = CalendarContract.Instances.CALENDAR_ID + " = ?";
			selectionArgs = new String[] {Long.toString(calendarId)};
		}
		
		// 이벤트 관련 데이터를 접근하기 위한 쿼리 수행 (커서 획득)
		ContentUris.appendId(builder, startMils);
		ContentUris.appendId(builder, endMils);
		
		// Submit the query and get a Cursor object back
		cur = cr.query(builder.build(), eventColumns, selection, selectionArgs, CalendarContract.Instances.BEGIN + " ASC");
		
		// Use the cursor to step through the returned records
		while (cur.moveToNext()) {
			long id = 0;
			String title = null;
			long begin = 0;
			
			// Get the field values
			id = cur.getLong(0);
			begin = cur.getLong(1);
			title = cur.getString(2);
			
			// Do something with the values...
			Log.i("CalendarAccessor", "EVENT =======================================================");
			Log.i("CalendarAccessor", "id=" + id);
			Log.i("CalendarAccessor", "title:  " + title);
			Log.i("CalendarAccessor", "begin: " + formatDate("yyyy.MM.dd", begin));
		}

		// Close the cursor object
		cur.close();
	}

}
