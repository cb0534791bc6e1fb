/*
 * Reads and writes events through the platform calendar content provider, picking the provider
 * authority on every call by probing it with getCalendarUriPrefix. The result is not stored, so
 * each public method runs the probe again and builds its Uri from that prefix. Event data arrives
 * as JSON (an object for queries, an array for insert and update) and is turned into provider
 * columns with helpers inherited from CalendarAccessor. Reminder rows are read or written only
 * after the event row they reference. The debug methods only log rows, and the show*ActionView
 * methods hand an Intent to the system calendar UI.
 */
package com.garvarel.orchestra.extension.util.face.core;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.StringUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * content://calendar 또는 content://com.android.calendar provider 를 사용하는 CalendarAccessor
 */
public class CalendarAccessorSdk1 extends CalendarAccessor {
	private static final String TAG = CalendarAccessorSdk1.class.getSimpleName();

	
	/**
	 * Column order matters: debugCalendarTable reads these by position 0..2, so any new column
	 * must go at the end.
	 */
	protected static final String[] calendarProjection = 
		new String[] {"_id", "name", "ownerAccount"};
	
	/**
	 * Used from HONEYCOMB on; its first three columns match calendarProjection, so indices 0..2
	 * mean the same in both, and 3..5 are read only when SDK_INT >= HONEYCOMB.
	 */
	protected static final String[] calendarProjectionV11 = 
		new String[] {"_id", "name", "ownerAccount", "account_name", "account_type", "visible"};

	/**
	 * getEventList and getEventDTTimes read columns by fixed index from this array (0=_id,
	 * 2=dtstart, 3=dtend, 8=hasAlarm), so reordering it shifts every value they read.
	 */
	protected static final String[] eventProjection = 
		new String[] {"_id", "title", "dtstart", "dtend", "description", "allDay", "eventLocation", "rrule", "hasAlarm"};

	
	
	
	/**
	 * 생성자
	 * @param context
	 */
	public CalendarAccessorSdk1(Context context) {
		super(context);
	}

	
	
	/**
	 * calendar authority 패키지명 얻기
	 * 
	 * @param context
	 * @return 조회 가능한 authority prefix, 둘 다 실패하면 null
	 */
	@SuppressWarnings("deprecation")
	private String getCalendarUriPrefix(Context context) {
		// The context must be an Activity, because managedQuery and stopManagingCursor exist only
		// there; any other Context throws ClassCastException here, outside the try blocks.
		Activity activity = (Activity)context;
		String prefix = null;
		Cursor cursor = null; 

		Uri uri = Uri.parse("content://calendar/calendars");
		try {
			// Any exception, such as an unknown authority or a missing permission, is swallowed so
			// a failed probe just leaves cursor null and falls through to the next one.
			cursor = activity.managedQuery(uri, null, null, null, null);
		} catch (Exception e) {
			// ignore
		}

		if (cursor != null) {
			prefix = "content://calendar";
		} else {
			uri = Uri.parse("content://com.android.calendar/calendars");
			try {
				cursor = activity.managedQuery(uri, null, null, null, null);
			} catch (Exception e) {
				// ignore
			}

			if (cursor != null) {
				prefix = "content://com.android.calendar";
			}
		}
		
		// Only the probe cursor is closed here, once the activity no longer manages it, so that its
		// restart doesn't requery a closed cursor. Every public method calls this again, so each call
		// re-runs the probe.
		if (cursor != null) {
			activity.stopManagingCursor(cursor);
			cursor.close();
		}
		
		// null when neither authority returns a cursor.
		return prefix;
	}
	
	
	
	
	
	/**
	 * 캘린더 목록 터미널 출력
	 */
	@Override
	public void debugCalendarTable() {
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/calendars");
			Log.d(TAG, "debugCalendarTable: uri=" + uri);
			
			// The projection is chosen by API level, and the same test inside the loop decides
			// whether columns 3..5 exist; both checks must stay in step or getString(3) runs past
			// the short projection.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				cursor = contentResolver.query(uri, calendarProjection, null, null, null);
			} else {
				cursor = contentResolver.query(uri, calendarProjectionV11, null, null, null);
			}
			
			// moveToFirst with do/while visits every row once; an empty table logs nothing.
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String calendarId = cursor.getString(0);
					String displayName = cursor.getString(1);
					String ownerAccount = cursor.getString(2);
					Log.d(TAG, "CALENDAR =======================================================");
					Log.d(TAG, "id=" + calendarId);
					Log.d(TAG, "displayName=" + displayName);
					Log.d(TAG, "ownerAccount=" + ownerAccount);
					
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						String accountName = cursor.getString(3);
						String accountType = cursor.getString(4);
						String visible = cursor.getString(5);
						Log.d(TAG, "accountName=" + accountName);
						Log.d(TAG, "accountType=" + accountType);
						Log.d(TAG, "visible=" + visible);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any failure is only printed; the finally block still closes the cursor.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * 일정 시간순서대로 출력
	 * 
	 * @param itemId
	 */
	@Override
	public void debugEventItemTable(long itemId) {
		Calendar calendar;
		
		calendar = Calendar.getInstance();
		// Calendar.set takes a zero-based month, so each month argument is one less than the month
		// it selects; seconds and milliseconds are not reset and keep the values getInstance took
		// from the current time.
		calendar.set(2014, 3, 1, 8, 0);
		long startTime = calendar.getTimeInMillis();
		
		calendar = Calendar.getInstance();
		calendar.set(2014, 4, 15, 20, 0);
		// Rows are kept only if dtstart lies in [startTime, endTime], inclusive at both ends.
		long endTime = calendar.getTimeInMillis();
		
		ContentResolver contentResolver = context.getContentResolver();
		String where;
		String[] selectionArgs;
		
		// A zero or negative itemId drops the _id filter and logs every event in the window; a
		// positive id narrows it to that one row.
		if (itemId > 0) {
			where = "dtstart >= ? AND dtstart <= ? AND _id = ?";
			selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime), Long.toString(itemId)};
		} else {
			where = "dtstart >= ? AND dtstart <= ?";
			selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime)};
		}
		
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
			Log.d(TAG, "debugCalendarTable: uri=" + uri);
			
			// A null projection returns all columns, which is why values below are found with
			// getColumnIndex rather than by position.
			cursor = contentResolver.query(uri, null, where, selectionArgs, "dtstart ASC"); // 검색 순서
			
		    if (cursor != null) {
		    	Log.d(TAG, "> cursor count=" + cursor.getCount());

		    	// The cursor starts before the first row, so moveToNext visits every row; an empty
		    	// result logs only the count 0.
		    	while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
		    		long dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					Log.i(TAG, "EVENT ITEM =================================================");
					Log.i(TAG, "id=" + id);
					Log.i(TAG, "title:  " + title);
					Log.i(TAG, "dtstart: " + formatDate("yyyy.MM.dd", dtstart));
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * 일정 시간순서대로 출력
	 * 
	 * @param calendarId
	 */
	@Override
	public void debugEventTable(long calendarId) {
		Calendar calendar;
		
		calendar = Calendar.getInstance();
		calendar.set(2014, 3, 1, 8, 0);
		long startTime = calendar.getTimeInMillis();
		
		calendar = Calendar.getInstance();
		calendar.set(2014, 4, 15, 20, 0);
		long endTime = calendar.getTimeInMillis();
		
		ContentResolver contentResolver = context.getContentResolver();
		String where;
		String[] selectionArgs;
		
		// Same fixed window as debugEventItemTable, but a positive id here filters on calendar_id
		// instead of the event _id.
		if (calendarId > 0) {
			where = "dtstart >= ? AND dtstart <= ? AND calendar_id = ?";
			selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime), Long.toString(calendarId)};
		} else {
			where = "dtstart >= ? AND dtstart <= ?";
			selectionArgs = new String[]{Long.toString(startTime), Long.toString(endTime)};
		}
		
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
			Log.d(TAG, "debugCalendarTable: uri=" + uri);
			
			cursor = contentResolver.query(uri, null, where, selectionArgs, "dtstart ASC"); // 검색 순서
			
		    if (cursor != null) {
		    	Log.d(TAG, "> cursor count=" + cursor.getCount());

		    	while (cursor.moveToNext()) {
					long id = cursor.getLong(cursor.getColumnIndex("_id"));
		    		long dtstart = cursor.getLong(cursor.getColumnIndex("dtstart"));
					String title = cursor.getString(cursor.getColumnIndex("title"));
					Log.i(TAG, "EVENT =======================================================");
					Log.i(TAG, "id=" + id);
					Log.i(TAG, "title:  " + title);
					Log.i(TAG, "dtstart: " + formatDate("yyyy.MM.dd", dtstart));
		    	}
		    }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	
	/**
	 * 일정 삭제
	 * 
	 * @param eventId
	 * @return
	 */
	@Override
	public int delete(long eventId) {
		Log.d(TAG, "delete: eventId=" + eventId);

		ContentResolver contentResolver = context.getContentResolver();

		Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
		// Appending the id targets a single event row, so no selection is passed; the provider's
		// row count is returned unchanged.
		Uri deleteUri = ContentUris.withAppendedId(uri, eventId);
		int rows = contentResolver.delete(deleteUri, null, null);
		Log.d(TAG, "> rows=" + rows);
		
		return rows;
	}


	
	/**
	 * 기본 달력 ID 얻기
	 * @return
	 */
	@Override
	public long getBaseCalendarId() {
		// Stays 0 when the query gives no cursor or no rows.
		long id = 0L;
		
		ContentResolver contentResolver = context.getContentResolver();
		
		Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/calendars");
		Log.d(TAG, "getBaseCalendarId: uri=" + uri);

		// No sort order is given, so the base calendar is whichever row the provider returns
		// first.
		Cursor cursor = contentResolver.query(uri, new String[]{"_id"}, null, null, null);
		
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		
		return id;
	}
	
	
	/**
	 * 일정의 DTSTART, DTEND 시간 배열 가져오기
	 * @param eventId
	 * @return index 0=DTSTART, 1=DTEND
	 */
	public long[] getEventDTTimes(long eventId) {
		// Stays null if the event is not found or the query fails; showEventActionView then skips
		// the time extras.
		long[] dtTimes = null;
		
		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
			Log.d(TAG, "debugCalendarTable: uri=" + uri);
			
			String projection[] = eventProjection;
			String where = "_id = ?";
			String[] selectionArgs = new String[]{Long.toString(eventId)};
			cursor = contentResolver.query(uri, projection, where, selectionArgs, null);
			
			if (cursor != null) {
				Log.d(TAG, "> cursor count=" + cursor.getCount());
				
				if (cursor.moveToFirst()) {
					// Indices 2 and 3 are dtstart and dtend in eventProjection.
					long dtstart = cursor.getLong(2);
					long dtend = cursor.getLong(3);
					dtTimes = new long[]{dtstart, dtend};
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return dtTimes;
	}

	
	/**
	 * 일정 조회
	 * 
	 * @param calendarId 달력 ID
	 * @param dataRows 조회 조건
	 * @return
	 * @throws JSONException 
	 */
	@Override
	public JSONArray getEventList(long calendarId, JSONObject dataRows) throws JSONException {
		// eventInfo
		String startTime = dataRows.getString("startTime");
		// startTime and endTime are required (getString throws JSONException when missing), while
		// optString gives an empty type and value when absent, which selects the unfiltered query.
		String endTime = dataRows.getString("endTime");
		String searchType = dataRows.optString("type");
		String searchValue = dataRows.optString("value");
		
		// Both bounds use the same flags, and rows match on dtstart alone, inclusive at both ends,
		// so an event that starts before min but runs into the range is not returned.
		long min = parseDateToMillis(false, false, startTime);
		long max = parseDateToMillis(false, false, endTime);
		ContentResolver contentResolver = context.getContentResolver();
		String where;
		String[] selectionArgs;
		
		// Four where clauses are possible: with calendar_id only for a positive calendarId, and
		// with no search, an exact _id match when type is "id", or a title match otherwise;
		// argument arrays list values in the same order as the ? marks.
		if (calendarId > 0) {
			if (StringUtil.isEmpty(searchValue) == true) {
				selectionArgs = new String[]{Long.toString(min), Long.toString(max), Long.toString(calendarId)};
				where = "dtstart >= ? AND dtstart <= ? AND calendar_id = ?";
			} else {
				if (searchType.equals("id")) {
					where = "dtstart >= ? AND dtstart <= ? AND calendar_id = ? AND _id = ?";
				} else {
					// Wrapping the value in % makes LIKE match it anywhere in the title; e.g.
					// "meet" becomes "%meet%" and matches "Team meeting".
					searchValue = "%" + searchValue + "%";
					where = "dtstart >= ? AND dtstart <= ? AND calendar_id = ? AND title LIKE ?";
				}
				selectionArgs = new String[]{Long.toString(min), Long.toString(max), Long.toString(calendarId), searchValue};
			}
		} else {
			if (StringUtil.isEmpty(searchValue) == true) {
				selectionArgs = new String[]{Long.toString(min), Long.toString(max)};
				where = "dtstart >= ? AND dtstart <= ?";
			} else {
				if (searchType.equals("id")) {
					where = "dtstart >= ? AND dtstart <= ? AND _id = ?";
				} else {
					searchValue = "%" + searchValue + "%";
					where = "dtstart >= ? AND dtstart <= ? AND title LIKE ?";
				}
				selectionArgs = new String[]{Long.toString(min), Long.toString(max), searchValue};
			}
		}
		
		JSONArray list = new JSONArray();
		String projection[] = eventProjection;
		// The prefix is kept in a local so the events query and every reminders query below use
		// one authority.
		String prefix = getCalendarUriPrefix(context);
		Uri uri = Uri.parse(prefix + "/events");
		Log.d(TAG, "getEventList: uri=" + uri);
		Cursor cursor = contentResolver.query(uri, projection, where, selectionArgs, "dtstart ASC"); // 검색 순서
		
	    if (cursor != null) {
	    	// output event items
	    	while (cursor.moveToNext()) {
				// Get data
				long id = cursor.getLong(0);
				// Values are read by position, in the order of eventProjection.
				String title = cursor.getString(1);
				long dtstart = cursor.getLong(2);
				long dtend = cursor.getLong(3);
				String description = cursor.getString(4);
				int allDay = cursor.getInt(5);
				String eventLocation = cursor.getString(6);
				String rrule = cursor.getString(7); // RFC2445 규격 recurrence rule
				int hasAlarm = cursor.getInt(8);
				Log.i(TAG, "EVENT =======================================================");
				Log.i(TAG, "id=" + id);
				Log.i(TAG, "title=" + title);
				
				// The Calendar only sets and reads back the same millis, so formatDate receives
				// dtstart and dtend as stored.
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(dtstart);
				String startDate = formatDate("yyyy.MM.dd HH:mm", calendar.getTimeInMillis());
				Log.i(TAG, "startDate: " + startDate);
				
				calendar.setTimeInMillis(dtend);
				String endDate = formatDate("yyyy.MM.dd HH:mm", calendar.getTimeInMillis());
				Log.i(TAG, "endDate=" + endDate);
				
				Log.i(TAG, "description=" + description);
				Log.i(TAG, "allDay=" + allDay);
				Log.i(TAG, "location=" + eventLocation);
				Log.i(TAG, "rrule=" + rrule);
				Log.i(TAG, "hasAlarm=" + hasAlarm);
				
				JSONArray alarms = new JSONArray();
				// Reminders are queried only when the event row reports hasAlarm > 0; each
				// reminder's minutes value becomes one alarms entry, in the provider's order.
				if (hasAlarm > 0) {
					Cursor remindersCursor = contentResolver.query(
						Uri.parse(prefix + "/reminders"),
						new String[] { "minutes" },
						buildWhereClause("event_id", id),
						null,
						null
					);
					while (remindersCursor.moveToNext()) {
						long minute = remindersCursor.getLong(0);
						alarms.put(toReminderLabel(minute));
					}
					remindersCursor.close();
				}
				
				// Get object
				JSONObject object = new JSONObject();
				// The keys mirror the ones insert reads, except that alarms is an array here where
				// insert takes a single alarm string, and allDay is written as "YES" or "NO".
				object.put("id", id);
				object.put("title", StringUtil.nvl(title));
				object.put("description", StringUtil.nvl(description));
				object.put("startTime", StringUtil.nvl(startDate));
				object.put("endTime", StringUtil.nvl(endDate));
				object.put("allDay", (allDay > 0) ? "YES" : "NO");
				object.put("location", StringUtil.nvl(eventLocation));
				// repeat and repeatEndTime are both derived from the same rrule string.
				object.put("repeat", toRecurrenceLabel(rrule));
				object.put("repeatEndTime", parseUntilDate(rrule));
				object.put("alarms", alarms);
				
				Log.i(TAG, "object=" + object);
				
				list.put(object);
	    	}
	    	// The event cursor is closed after the loop; a null cursor yields an empty array.
	    	cursor.close();
	    }
		
		return list;
	}


	/**
	 * 마지막으로 삽입한 event ID 얻기
	 * 
	 * @param calendarId
	 * @return 
	 */
	@Override
	public long getLastEventId(long calendarId) {
		Cursor cursor = null;
		String selection = null;
		String[] selectionArgs = null;

		// A zero or negative calendarId leaves selection null, so the last event across all
		// calendars is taken.
		if (calendarId > 0) {
			selection = "calendar_id = ?";
			selectionArgs = new String[]{String.valueOf(calendarId)};
		}

		long eventId = 0L;
		try {
			Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
			// No sort order is given, so last means the final row in the provider's default order;
			// the result stays 0 when there are no rows or the query fails.
			cursor = context.getContentResolver().query(
				uri,
				new String[] { "_id", "title" },
				selection,
				selectionArgs,
				null
			);
			if (cursor != null && cursor.moveToLast()) {
				eventId = cursor.getLong(0);
				Log.e(TAG, "getLastEventId: id=" + eventId + ", title=" + cursor.getString(1));
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return eventId;
	}


	/**
	 * observer 등록 처리시 필요한 Uri 얻기
	 * 
	 * @return
	 */
	@Override
	public Uri getObserverUri() {
		// Resolved per call, so an observer registers on the events table of whichever authority
		// the probe picks at that moment.
		Uri uri = Uri.parse(getCalendarUriPrefix(context) + "/events");
		return uri;
	}
	

	/**
	 * 일정 추가
	 * 
	 * @param calendarId 달력 ID
	 * @param dataRows 일정 정보
	 * @return 일정 ID
	 * @throws JSONException 
	 */
	@Override
	public long insert(long calendarId, JSONArray dataRows) throws JSONException {
		// Only element 2 of the array is read, and it must hold a JSON object as a string; every
		// key below uses getString, so a missing key throws JSONException before anything is
		// written.
		JSONObject eventInfo = new JSONObject(dataRows.getString(2)); // index 2 에 JSONObject 문자열이 있다.
		String title = eventInfo.getString("title");
		String description = eventInfo.getString("description");
		String startTime = eventInfo.getString("startTime");
		String endTime = eventInfo.getString("endTime");
		String allDay = eventInfo.getString("allDay");
		String location = eventInfo.getString("location");
		String repeat = eventInfo.getString("repeat");
		String repeatEndTime = eventInfo.getString("repeatEndTime");
		String reminder = eventInfo.getString("alarm");
		Log.d(TAG, title + ", " + description + ", " + startTime + ", " + endTime + ", " + allDay + ", " + location + ", " + repeat + ", " + repeatEndTime + ", " + reminder);

		// A null flag aborts with 0; otherwise it is compared with "1" for the date parsing and
		// parsed as the allDay integer.
		String yesornoAllDay = toBooleanFlag(allDay);
		Log.d(TAG, "> allDay=" + yesornoAllDay);

		if (yesornoAllDay == null) {
			Log.e(TAG, "invalid argument value at allDay : " + yesornoAllDay);
			return 0L;
		}

		// The until part is appended to the recurrence rule; if the combined string is empty,
		// insert returns 0 without writing anything.
		String rrule = toRecurrenceRule(repeat);
		rrule += buildUntilRule(repeatEndTime);
		Log.d(TAG, "> rrule=" + rrule);

		if (TextUtils.isEmpty(rrule) == true) {
			Log.e(TAG, "invalid argument value at rrule : " + rrule);
			return 0L;
		}

		// A negative minute count means no reminder: hasAlarm becomes 0 and no reminders row is
		// written; e.g. a result of 10 gives hasAlarm 1 and a reminder row with minutes 10.
		long reminderMinute = toReminderMinutes(reminder, startTime);
		int hasAlarm = (reminderMinute) < 0 ? 0 : 1;
		//The "hasAlarm" field should be either 0 or 1.
		Log.d(TAG, "> alarmEnable=" + hasAlarm + ", alarmMinute=" + reminderMinute);

		ContentValues event = new ContentValues();
		event.put("calendar_id", calendarId);
		event.put("title", title);
		event.put("description", description);
		// The first flag is true for dtstart and false for dtend, while the second carries the
		// all-day choice, so both bounds are parsed under the same all-day setting.
		event.put("dtstart", parseDateToMillis(true, yesornoAllDay.equals("1"), startTime));
		event.put("dtend", parseDateToMillis(false, yesornoAllDay.equals("1"), endTime));
		event.put("allDay", Integer.parseInt(yesornoAllDay));
		event.put("eventLocation", location);
		// The rrule column is set only when repeat is neither of the two literal values checked
		// here; for those, the event is stored without a recurrence rule.
		if (repeat.equals("안함") == false && repeat.equals("없음") == false) {
			event.put("rrule", rrule);
		}
		event.put("hasAlarm", hasAlarm);
		// The timezone is a fixed value, not taken from the input.
		event.put("eventTimezone", "Asia/Seoul");

		ContentResolver contentResolver = context.getContentResolver();

		// 일정 생성
		String prefix = getCalendarUriPrefix(context);
		Uri uri = contentResolver.insert(Uri.parse(prefix + "/events"), event);
		
		// The new event's id is the last path segment of the Uri the provider returns; the
		// reminder row below needs it as event_id.
		long eventId = Long.parseLong(uri.getLastPathSegment()); // 식별자 받기
		
		// 알람 등록
		if (eventId > 0 && hasAlarm == 1) {
			// Inserted only after the event row exists, since it references eventId; the
			// reminder's own id is only logged.
			Uri remindersUri = Uri.parse(prefix + "/reminders");
			ContentValues reminderValues = new ContentValues();
			reminderValues.put("event_id", eventId);
			reminderValues.put("method", 1);
			reminderValues.put("minutes", reminderMinute); // 몇분 전에 알람할것인지 설정한다.
			uri = contentResolver.insert(remindersUri, reminderValues); // DB에 삽입

			long alarmId = Long.parseLong(uri.getLastPathSegment());
			Log.d(TAG, "> reminderId=" + alarmId);
		}
		
		return eventId;
	}
	

	/**
	 * 캘린더 날짜 보기 액션 (사용하지 않음)
	 * 
	 * @param timeInMillis
	 */
	@Override
	public void showDateActionView(long timeInMillis) {
	}


	/**
	 * 기존 일정 보기 액션
	 * @param eventId
	 */
	@Override
	public void showEventActionView(long eventId) {
		Uri eventsUri = Uri.parse(getCalendarUriPrefix(context) + "/events");
		Uri uri = ContentUris.withAppendedId(eventsUri, eventId); // 나중에 id를 붙여서 개별 데이터로 접근한다.
		Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
		
		// The begin and end extras are added only when the event's times could be read; the view
		// intent is started either way.
		long[] dtTimes = getEventDTTimes(eventId);
		if (dtTimes != null) {
			intent.putExtra("beginTime", dtTimes[0]); // 시작 시간
			intent.putExtra("endTime", dtTimes[1]); // 종료 시간
		}
		
		// Each show action passes its own request code: 1002 here, 1003 for insert, 1004 for
		// update.
		startActivitySafely(intent, 1002);
	}

	/**
	 * 새로운 일정 추가 액션
	 * - 일정 등록 정보를 전달 할수 없다.
	 * 
	 * @param param
	 */
	@Override
	public void showInsertActionView(JSONObject param) {
		// With no data Uri, ACTION_EDIT plus the event item MIME type asks the calendar app for a
		// new-event editor.
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		
		if (param != null && param.length() > 0) {
		}
		
		startActivitySafely(intent, 1003);
	}
	
	
	/**
	 * 기존 일정 수정 액션
	 * @param eventId
	 * @param param
	 */
	@Override
	public void showUpdateActionView(long eventId, JSONObject param) {
		Uri eventsUri = Uri.parse(getCalendarUriPrefix(context) + "/events");
		Uri uri = ContentUris.withAppendedId(eventsUri, eventId); // 나중에 id를 붙여서 개별 데이터로 접근한다.
		// The edit intent targets the single event Uri built from the probed prefix and eventId.
		Intent intent = new Intent(Intent.ACTION_EDIT).setData(uri);
		
		if (param != null && param.length() > 0) {
		}
		
		startActivitySafely(intent, 1004);
	}
	
	
	/**
	 * 일정 수정
	 * @param eventId
	 * @param dataRows
	 * @return
	 * @throws JSONException 
	 */
	@Override
	public int update(long eventId, JSONArray dataRows) throws JSONException {
		Log.d(TAG, "update: eventId=" + eventId);
		
		// Unlike insert, the array holds the nine fields directly at positions 0..8 in this order;
		// a missing index throws JSONException before the provider is touched.
		String title = dataRows.getString(0);
		String description = dataRows.getString(1);
		String startTime = dataRows.getString(2);
		String endTime = dataRows.getString(3);
		String allDay = dataRows.getString(4);
		String location = dataRows.getString(5);
		String repeat = dataRows.getString(6);
		String repeatEndTime = dataRows.getString(7);
		String reminder = dataRows.getString(8);
		Log.d(TAG, title + ", " + description + ", " + startTime + ", " + endTime + ", " + allDay + ", " + location + ", " + repeat + ", " + repeatEndTime + ", " + reminder);

		String yesornoAllDay = toBooleanFlag(allDay);
		Log.d(TAG, "> allDay=" + yesornoAllDay);

		// Same checks as insert: an unmappable allDay or an empty rule returns 0 without updating
		// anything.
		if (yesornoAllDay == null) {
			Log.e(TAG, "invalid argument value at allDay : " + yesornoAllDay);
			return 0;
		}

		String rrule = toRecurrenceRule(repeat);
		rrule += buildUntilRule(repeatEndTime);
		Log.d(TAG, "> rrule=" + rrule);

		if (TextUtils.isEmpty(rrule) == true) {
			Log.e(TAG, "invalid argument value at rrule : " + rrule);
			return 0;
		}

		long reminderMinute = toReminderMinutes(reminder, startTime);
		int hasAlarm = (reminderMinute) < 0 ? 0 : 1;
		//The "hasAlarm" field should be either 0 or 1.
		Log.d(TAG, "> alarmEnable=" + hasAlarm + ", alarmMinute=" + reminderMinute);

		ContentResolver contentResolver = context.getContentResolver();

		// 일정 업데이트
		String authority = getCalendarUriPrefix(context);
		// calendar_id is not put into the values, so the event stays in its current calendar.
		Uri uri = ContentUris.withAppendedId(Uri.parse(authority + "/events"), eventId);
		
		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", description);
		event.put("dtstart", parseDateToMillis(true, yesornoAllDay.equals("1"), startTime));
		event.put("dtend", parseDateToMillis(false, yesornoAllDay.equals("1"), endTime));
		event.put("allDay", Integer.parseInt(yesornoAllDay));
		event.put("eventLocation", location);
		if (repeat.equals("안함") == false && repeat.equals("없음") == false) {
			event.put("rrule", rrule);
		}
		event.put("hasAlarm", hasAlarm);
		event.put("eventTimezone", "Asia/Seoul");
		
		// If a reminder is updated below, rows is overwritten with the reminder's count, and that
		// is what the method returns.
		long rows = contentResolver.update(uri, event, null, null);
		Log.d(TAG, "> rows=" + rows);
		
		// 알람 등록
		if (hasAlarm == 1) {
			// 기존 알람이 있다면 해당 알람을 수정한다.
			try {
				// Only the first existing reminder of the event is changed; when none exists no
				// row is inserted, and when hasAlarm is 0 existing reminders are left as they are.
				Uri remUri = Uri.parse(authority + "/reminders");
				Cursor cursor = contentResolver.query(
					remUri,
					new String[] {
						"_id"
					},
					"event_id=?",
					new String[] { String.valueOf(eventId) },
					null
				);
				long reminderId = 0;
				if (cursor.moveToFirst()) {
					reminderId = cursor.getLong(0);
				}
				cursor.close();
				if (reminderId > 0) {
					remUri = Uri.withAppendedPath(remUri, String.valueOf(reminderId));
					ContentValues reminderValues = new ContentValues();
					reminderValues.put("method", 1);
					reminderValues.put("minutes", reminderMinute); // 몇분 전에 알람할것인지 설정한다.
					rows = contentResolver.update(remUri, reminderValues, null, null);
					Log.d(TAG, "> reminders rows=" + rows);
				}
			} catch (Exception e) {
			}
		}
		
		// The cast narrows the long count to the int return type.
		return (int)rows;
	}
}
