package com.lorronix.pro;

import android.net.Uri;

/**
 * Builds content URIs of the phone's calendar provider.
 */
public class CalendarURI {

	/** "events", "events/12" or "/calendars/" under content://com.android.calendar/. */
	public static Uri getUri(String path) {
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		return Uri.parse("content://com.android.calendar/" + path);
	}
}
