package com.lorronix.pro;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the host does for every test: the calendar stand-in registered, and the app started from
 * the launcher with PimService created when the activity asks for it. Tests begin behind the
 * licence check: tests seed its saved allow here, in test code only.
 */
public abstract class AppHarness {

	protected Context context;
	protected SharedPreferences prefs;
	protected ActivityController<dragDropEvents> controller;
	protected dragDropEvents activity;
	protected PimService service;

	@Before
	public void host() {
		// The day arithmetic in the tests takes days as 24 h, as the app does; UTC keeps that true.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
		context = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
	}

	/** The saved allow of an earlier licence check, the tutorial ticked off and sync off. */
	protected void seedLicensed() {
		prefs.edit().putString("license", "true").putString("notShowTut", "1")
				.putBoolean("syncWithGoogle", false).commit();
	}

	/** Starts dragDropEvents as the launcher does, and PimService when it is asked for. */
	protected dragDropEvents launch() {
		controller = Robolectric.buildActivity(dragDropEvents.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
		Intent started = shadowOf(activity).getNextStartedService();
		if (started != null && service == null) {
			service = Robolectric.buildService(PimService.class, started).create().get();
		}
		idle();
		return activity;
	}

	/** Launches and waits for the agenda's first list (drawn when PimService sends the tasks). */
	protected void start() {
		launch();
		waitFor(() -> activity.getListView().getAdapter() != null);
	}

	/** Local midnight of today + days. */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** Today + days at h:m, in ms. */
	static long at(int days, int h, int m) {
		Calendar c = day(days);
		c.set(Calendar.HOUR_OF_DAY, h);
		c.set(Calendar.MINUTE, m);
		return c.getTimeInMillis();
	}

	/** Today + days as a task date, yyyyMMdd. */
	static int ymd(int days) {
		Calendar c = day(days);
		return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
	}

	/** All-day events are stored at UTC midnight of their day: that of the local day d. */
	static long utcMidnight(Calendar d) {
		Calendar u = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		u.clear();
		u.set(d.get(Calendar.YEAR), d.get(Calendar.MONTH), d.get(Calendar.DAY_OF_MONTH));
		return u.getTimeInMillis();
	}

	/** Runs the main looper until the condition holds (timer threads post into it). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
		}
		idle();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the agenda's rows, each row's texts joined with " | ". */
	protected List<String> rows() {
		ListView list = activity.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}

	/** True once some row's text contains s. */
	protected boolean shows(String s) {
		for (String row : rows()) if (row.contains(s)) return true;
		return false;
	}

	static String texts(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		String s = "";
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = texts(((ViewGroup) v).getChildAt(i));
				if (t.length() > 0) s += (s.length() > 0 ? " | " : "") + t;
			}
		}
		return s;
	}

	/** Writes an event into the calendar stand-in, as another calendar app would. */
	protected long insertEvent(String title, long start, long end, boolean allDay, String rrule, String duration) {
		ContentValues v = new ContentValues();
		v.put("calendar_id", 1);
		v.put("title", title);
		v.put("dtstart", start);
		if (duration == null) v.put("dtend", end);
		v.put("allDay", allDay ? 1 : 0);
		v.put("hasAlarm", 0);
		v.put("rrule", rrule);
		v.put("duration", duration);
		v.put("eventTimezone", java.util.TimeZone.getDefault().getID());
		Uri uri = context.getContentResolver().insert(CalendarURI.getUri("events"), v);
		return Long.parseLong(uri.getLastPathSegment());
	}
}
