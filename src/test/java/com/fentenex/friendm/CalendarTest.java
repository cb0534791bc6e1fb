/*
 * Checks CalendarAccessor against the calendar provider: calendar lookup, inserting a timed and an
 * all-day event, listing with date, title and id filters, updating fields and alarms, and
 * deleting. The test first registers DeviceProvider and adds two visible calendars. The raw rows
 * are then read back through times to check the stored start, end and all-day values.
 */
package com.fentenex.friendm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.garvarel.orchestra.extension.util.face.core.CalendarAccessor;
import com.garvarel.orchestra.extension.util.face.core.CalendarAccessorSdk14;

import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The calendar accessor on the calendar provider (DeviceProvider stands for the device's).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	/** Start and end in seconds, and the all-day flag. */
	private static long[] times(ContentResolver resolver, long eventId) {
		// The URI ends in the event id, so DeviceProvider narrows the query to that row.
		try (Cursor c = resolver.query(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId),
				new String[] {"dtstart", "dtend", "allDay"}, null, null, null)) {
			c.moveToFirst();
			// Times are stored in milliseconds and converted to seconds here, to match the
			// expected values built from GregorianCalendar.
			return new long[] {c.getLong(0) / 1000, c.getLong(1) / 1000, c.getLong(2)};
		}
	}

	@Test
	public void listInsertUpdateAndDeleteEvents() throws Exception {
		DeviceProvider.install();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// A fresh table numbers these rows 1 and 2, so "Mine" has id 2.
		for (String name : new String[] {"Holidays", "Mine"}) {
			ContentValues calendar = new ContentValues();
			calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
			calendar.put(CalendarContract.Calendars.VISIBLE, 1);
			resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		}
		CalendarAccessor calendar = CalendarAccessor.getInstance(new Page().activity);
		assertTrue(calendar instanceof CalendarAccessorSdk14);
		long calendarId = calendar.getBaseCalendarId();
		// The base calendar expected here is the second row, "Mine".
		assertEquals(2, calendarId);

		JSONObject meeting = new JSONObject().put("title", "Meeting").put("description", "Weekly").put("startTime", "2026.12.24 10:30")
				.put("endTime", "2026.12.24 11:45").put("allDay", "no").put("location", "Room 1").put("repeat", "매주")
				.put("repeatEndTime", "2027.01.31").put("alarm", "1일전");
		// The event JSON goes in position 2 of the array. The first two positions are empty
		// strings.
		long meetingId = calendar.insert(calendarId, new JSONArray().put("").put("").put(meeting.toString()));
		JSONObject party = new JSONObject(meeting.toString()).put("title", "Party").put("startTime", "2026.12.25")
				.put("endTime", "2026.12.25").put("allDay", "yes").put("repeat", "없음").put("alarm", "없음");
		long partyId = calendar.insert(calendarId, new JSONArray().put("").put("").put(party.toString()));

		long[] allDay = times(resolver, partyId);
		// An all-day event is stored from 00:00:01 to 23:59:59 of its day, with allDay 1.
		// GregorianCalendar months count from 0, so 11 is December.
		assertEquals(new GregorianCalendar(2026, 11, 25, 0, 0, 1).getTimeInMillis() / 1000, allDay[0]);
		assertEquals(new GregorianCalendar(2026, 11, 25, 23, 59, 59).getTimeInMillis() / 1000, allDay[1]);
		assertEquals(1, allDay[2]);
		long[] timed = times(resolver, meetingId);
		assertEquals(new GregorianCalendar(2026, 11, 24, 10, 30).getTimeInMillis() / 1000, timed[0]);
		assertEquals(new GregorianCalendar(2026, 11, 24, 11, 45).getTimeInMillis() / 1000, timed[1]);

		// Both events fall inside 2026.12.01 to 2026.12.31 and come back ordered with the meeting
		// first.
		JSONArray events = calendar.getEventList(calendarId, new JSONObject().put("startTime", "2026.12.01").put("endTime", "2026.12.31"));
		assertEquals(2, events.length());
		JSONObject first = events.getJSONObject(0);
		assertEquals("Meeting", first.getString("title"));
		assertEquals("2026.12.24 10:30", first.getString("startTime"));
		// The all-day flag is sent as lowercase "no" or "yes" and comes back as "NO" or "YES".
		assertEquals("NO", first.getString("allDay"));
		assertEquals("매주", first.getString("repeat"));
		assertEquals("2027.01.31", first.getString("repeatEndTime"));
		// The alarm text written as "1일전" is returned with a space, "1일 전".
		assertEquals("1일 전", first.getJSONArray("alarms").getString(0));
		assertEquals("YES", events.getJSONObject(1).getString("allDay"));
		// A title filter with "Part" matches only the event titled "Party".
		assertEquals(1, calendar.getEventList(0, new JSONObject().put("startTime", "2026.12.01").put("endTime", "2026.12.31")
				.put("type", "title").put("value", "Part")).length());

		// update takes nine positional fields: title, description, start, end, all-day flag,
		// location, repeat, repeat end and alarm. It returns the number of rows changed, here 1.
		assertEquals(1, calendar.update(meetingId, new JSONArray().put("Meeting 2").put("Moved").put("2026.12.28 09:00")
				.put("2026.12.28").put("no").put("Room 2").put("매월").put("2027.06.30").put("3일전")));
		// The id filter picks out the moved meeting. The range starts at 12.27 to cover its new
		// start on 12.28.
		JSONObject moved = calendar.getEventList(calendarId, new JSONObject().put("startTime", "2026.12.27").put("endTime", "2026.12.31")
				.put("type", "id").put("value", String.valueOf(meetingId))).getJSONObject(0);
		assertEquals("Meeting 2", moved.getString("title"));
		assertEquals("3일 전", moved.getJSONArray("alarms").getString(0));

		assertEquals(1, calendar.update(partyId, new JSONArray().put("Party").put("").put("2026.12.25").put("2026.12.25").put("yes")
				.put("").put("없음").put("").put("1일전")));
		assertEquals("1일 전", calendar.getEventList(calendarId, new JSONObject().put("startTime", "2026.12.01").put("endTime", "2026.12.31")
				.put("type", "id").put("value", String.valueOf(partyId))).getJSONObject(0).getJSONArray("alarms").getString(0));
		// Setting the alarm to "없음" removes the event's reminders, so the direct query on the
		// reminders table finds no rows.
		calendar.update(meetingId, new JSONArray().put("Meeting 2").put("Moved").put("2026.12.28 09:00")
				.put("2026.12.28").put("no").put("Room 2").put("매월").put("2027.06.30").put("없음"));
		try (Cursor reminders = resolver.query(CalendarContract.Reminders.CONTENT_URI, null, "event_id=" + meetingId, null, null)) {
			assertEquals(0, reminders.getCount());
		}

		// After deleting the party, only the meeting remains in December.
		assertEquals(1, calendar.delete(partyId));
		assertEquals(1, calendar.getEventList(calendarId, new JSONObject().put("startTime", "2026.12.01").put("endTime", "2026.12.31")).length());
	}
}
