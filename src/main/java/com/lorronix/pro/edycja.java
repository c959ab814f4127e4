package com.lorronix.pro;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.TimeZone;

/**
 * Event editing screen, started for result with "evID". It shares dodawanie's layout and fields,
 * loads the event and writes the change back: result 1 for a single event, 2 for a recurring one,
 * 3 when it changed from one to the other.
 */
public class edycja extends dodawanie {

	Uri eventUri() {
		return CalendarURI.getUri("events/" + getIntent().getStringExtra("evID"));
	}

	@Override
	void load() {
		Cursor c = getContentResolver().query(eventUri(),
				new String[] { "title", "dtstart", "dtend", "allDay", "rrule", "duration" }, null, null, null);
		if (c.moveToFirst()) {
			etTitle.setText(c.getString(0));
			long dtstart = c.getLong(1);
			boolean allDay = c.getInt(3) != 0;
			rrule = c.getString(4);
			// A recurring event's length is its duration, read as the readers do: the number
			// between the first and last character, days when all day, seconds otherwise.
			long length = (rrule == null) ? c.getLong(2) - dtstart
					: Long.parseLong(c.getString(5).substring(1, c.getString(5).length() - 1)) * (allDay ? 86400000L : 1000L);
			if (allDay) {
				dtstart -= TimeZone.getDefault().getOffset(dtstart);
				days = (int) Math.max(1, length / 86400000L);
			}
			cbAllDay.setChecked(allDay);
			start.setTimeInMillis(dtstart);
			end.setTimeInMillis(dtstart + length);
			for (int i = 1; rrule != null && i < FREQ.length; i++) {
				if (rrule.contains(FREQ[i])) rrulePos = i;
			}
		}
		c.close();
	}

	@Override
	void save(ContentValues values, boolean recurring) {
		getContentResolver().update(eventUri(), values, null, null);
		setResult((rrule != null) != recurring ? 3 : (recurring ? 2 : 1));
	}
}
