package com.lorronix.pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Calendar events from the agenda, the widgets and the day view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EventWidgetTest.HostWidgetManager.class)
public class EventWidgetTest extends AppHarness {

	/** A day separator's event button -> dodawanie -> the event in the default calendar and the agenda. */
	@Test
	public void addEventFromDaySeparator() {
		seedLicensed();
		calendar(2, 200); // read-only: not counted
		calendar(3, 700); // position 1 among the writable calendars
		prefs.edit().putString("domyslnykalendarz", "1").commit();
		insertEvent("Gym", at(0, 7, 0), at(0, 8, 0), false, null, null);
		start();

		List<String> r = rows();
		assertEquals(View.GONE, rowView(r.size() - 1).findViewById(R.id.menuOp1).getVisibility()); // no-date separator
		rowView(0).findViewById(R.id.menuOp1).performClick();
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(69692, asked.requestCode);
		assertEquals(dodawanie.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(String.valueOf(at(0, 0, 0)), asked.intent.getStringExtra("data"));

		dodawanie add = Robolectric.buildActivity(dodawanie.class, asked.intent).setup().get();
		add.findViewById(R.id.addCalSave).performClick();
		assertEquals(context.getString(R.string.fillTitle), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		((EditText) add.findViewById(R.id.addCalContent)).setText("Dentist");
		pickTime(add, R.id.addCalFrom, 10, 0);
		pickTime(add, R.id.addCalTo, 11, 30);
		add.findViewById(R.id.addCalSave).performClick();
		assertTrue(add.isFinishing());
		assertEquals(1, shadowOf(add).getResultCode());
		assertEquals(Arrays.asList("3", String.valueOf(at(0, 10, 0)), String.valueOf(at(0, 11, 30)), null),
				event("title='Dentist'", "calendar_id", "dtstart", "dtend", "rrule"));

		shadowOf(activity).receiveResult(asked.intent, 1, null);
		assertTrue(row("Dentist") > 0 && row("Dentist") < row(sepLabel(1)));
	}

	/** Rule: all day and repeating from another day's separator -> P1D rule, result 2, listed that day. */
	@Test
	public void addAllDayRepeatingEvent() {
		seedLicensed();
		insertEvent("Gym", at(0, 7, 0), at(0, 8, 0), false, null, null);
		start();
		rowView(row(sepLabel(1))).findViewById(R.id.menuOp1).performClick();
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		dodawanie add = Robolectric.buildActivity(dodawanie.class, asked.intent).setup().get();
		((EditText) add.findViewById(R.id.addCalContent)).setText("Holiday");
		add.findViewById(R.id.addCalydzien).performClick();
		((Spinner) add.findViewById(R.id.addRrule)).setSelection(2);
		add.findViewById(R.id.addCalSave).performClick();
		assertEquals(2, shadowOf(add).getResultCode());
		assertEquals(Arrays.asList("1", String.valueOf(at(1, 0, 0) + offset()), null, "FREQ=WEEKLY", "P1D", "1"),
				event("title='Holiday'", "calendar_id", "dtstart", "dtend", "rrule", "duration", "allDay"));

		shadowOf(activity).receiveResult(asked.intent, 2, null);
		assertEquals(row(sepLabel(1)) + 1, row("Holiday"));
	}

	/** Tapping an event's title -> edycja -> the new title in the provider and the agenda. */
	@Test
	public void editEventFromAgenda() {
		seedLicensed();
		long id = insertEvent("Standup", at(0, 9, 0), at(0, 9, 30), false, null, null);
		start();
		rowView(row("Standup")).findViewById(R.id.phasetitle).performClick();
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(69691, asked.requestCode);
		assertEquals(edycja.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(String.valueOf(id), asked.intent.getStringExtra("evID"));

		edycja edit = Robolectric.buildActivity(edycja.class, asked.intent).setup().get();
		EditText title = (EditText) edit.findViewById(R.id.addCalContent);
		assertEquals("Standup", title.getText().toString());
		title.setText("Retro");
		edit.findViewById(R.id.addCalSave).performClick();
		assertEquals(1, shadowOf(edit).getResultCode());
		assertEquals(Arrays.asList("Retro", String.valueOf(at(0, 9, 0)), String.valueOf(at(0, 9, 30))),
				event("_id=" + id, "title", "dtstart", "dtend"));

		shadowOf(activity).receiveResult(asked.intent, 1, null);
		assertTrue(row("Retro") > 0);
		assertEquals(-1, row("Standup"));
	}

	/** Rule: a recurring event's edit returns 2, a single one made recurring 3; each reloads the right lists. */
	@Test
	public void editResultCodesReloadTheRightLists() {
		seedLicensed();
		insertEvent("Yoga", at(0, 18, 0), 0, false, "FREQ=DAILY", "P3600S");
		long call = insertEvent("Call", at(0, 14, 0), at(0, 14, 30), false, null, null);
		start();

		IntentForResult asked = openEditor("Yoga");
		edycja edit = Robolectric.buildActivity(edycja.class, asked.intent).setup().get();
		((EditText) edit.findViewById(R.id.addCalContent)).setText("Pilates");
		edit.findViewById(R.id.addCalSave).performClick();
		assertEquals(2, shadowOf(edit).getResultCode());
		shadowOf(activity).receiveResult(asked.intent, 2, null);
		assertEquals(-1, row("Yoga"));
		assertEquals(7, count("Pilates"));

		asked = openEditor("Call");
		edit = Robolectric.buildActivity(edycja.class, asked.intent).setup().get();
		((Spinner) edit.findViewById(R.id.addRrule)).setSelection(2);
		edit.findViewById(R.id.addCalSave).performClick();
		assertEquals(3, shadowOf(edit).getResultCode());
		assertEquals(Arrays.asList(null, "FREQ=WEEKLY", "P1800S"), event("_id=" + call, "dtend", "rrule", "duration"));
		shadowOf(activity).receiveResult(asked.intent, 3, null);
		assertEquals(1, count("Call"));
	}

	/** Date icons move a timed event (slider) and an all-day one (month view), keeping their length; delete. */
	@Test
	public void moveAndDeleteEvents() {
		seedLicensed();
		long gym = insertEvent("Gym", at(0, 8, 0), at(0, 9, 30), false, null, null);
		long trip = insertEvent("Trip", at(0, 0, 0) + offset(), at(0, 0, 0) + offset() + 2 * 86400000L, true, null, null);
		start();

		rowView(row("Gym")).findViewById(R.id.eventDatePicker).performClick();
		Dialog slider = ShadowDialog.getLatestDialog();
		assertTrue(slider instanceof DateTimeSlider && slider.isShowing());
		Calendar day2 = day(2);
		((DatePicker) slider.findViewById(R.id.eventDatePicker)).updateDate(day2.get(Calendar.YEAR), day2.get(Calendar.MONTH), day2.get(Calendar.DAY_OF_MONTH));
		((TimePicker) slider.findViewById(R.id.starttime)).setHour(14);
		((TimePicker) slider.findViewById(R.id.starttime)).setMinute(37);
		slider.findViewById(R.id.dateSliderOkButton).performClick();
		assertEquals(Arrays.asList(String.valueOf(at(2, 14, 30)), String.valueOf(at(2, 16, 0))), event("_id=" + gym, "dtstart", "dtend"));
		assertEquals(row(sepLabel(2)) + 1, row("Gym"));

		rowView(row("Trip")).findViewById(R.id.eventDatePicker).performClick();
		clickDay(activity.mv, day(3));
		assertFalse(activity.d.isShowing());
		List<String> moved = event("_id=" + trip, "dtstart", "dtend"); // to the second: the picker keeps now's milliseconds
		assertEquals((at(3, 0, 0) + offset()) / 1000, Long.parseLong(moved.get(0)) / 1000);
		assertEquals(2 * 86400000L, Long.parseLong(moved.get(1)) - Long.parseLong(moved.get(0)));
		assertEquals(row(sepLabel(3)) + 1, row("Trip"));

		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		rowView(row("Gym")).findViewById(R.id.phasetitle).createContextMenu(menu);
		activity.onContextItemSelected(item(menu, R.string.delete));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, events("_id=" + gym));
		assertEquals(-1, row("Gym"));
	}

	/** Rule: closing the month view without a day, or the slider with Cancel, changes nothing. */
	@Test
	public void cancelledPickersChangeNothing() {
		seedLicensed();
		long gym = insertEvent("Gym", at(0, 8, 0), at(0, 9, 30), false, null, null);
		long trip = insertEvent("Trip", at(1, 0, 0) + offset(), at(1, 0, 0) + offset() + 86400000L, true, null, null);
		start();

		rowView(row("Trip")).findViewById(R.id.eventDatePicker).performClick();
		activity.d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.d.isShowing());
		rowView(row("Gym")).findViewById(R.id.eventDatePicker).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dateSliderCancelButton).performClick();
		idle();

		assertEquals(Arrays.asList(String.valueOf(at(1, 0, 0) + offset()), String.valueOf(at(1, 0, 0) + offset() + 86400000L)),
				event("_id=" + trip, "dtstart", "dtend"));
		assertEquals(Arrays.asList(String.valueOf(at(0, 8, 0)), String.valueOf(at(0, 9, 30))), event("_id=" + gym, "dtstart", "dtend"));
		assertEquals(row(sepLabel(1)) + 1, row("Trip"));
	}

	/** WidokDnia lists today's events with hour separators; a tap opens edycja; a drag moves the start. */
	@Test
	public void dayViewListsOpensAndDrags() {
		Tracking provider = Robolectric.setupContentProvider(Tracking.class, "com.android.calendar");
		long early = insertEvent("Early", at(0, 7, 0), at(0, 9, 0), false, null, null);
		insertEvent("Meeting", at(0, 8, 0), at(0, 9, 0), false, null, null);
		long review = insertEvent("Review", at(0, 10, 0), at(0, 11, 0), false, null, null);
		insertEvent("Tomorrow", at(1, 10, 0), at(1, 11, 0), false, null, null);
		WidokDnia day = Robolectric.buildActivity(WidokDnia.class).setup().get();
		idle();
		ListView list = day.getListView();
		assertEquals(Arrays.asList("07:00 Early", "08:00 Meeting", "9:00", "10:00 Review", "13:00", "17:00", "21:00"), dayRows(list));

		shadowOf(list).performItemClick(3);
		IntentForResult asked = shadowOf(day).getNextStartedActivityForResult();
		assertEquals(1419, asked.requestCode);
		assertEquals(edycja.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(String.valueOf(review), asked.intent.getStringExtra("evID"));

		touch(list, 0, MotionEvent.ACTION_DOWN);
		touch(list, 1, MotionEvent.ACTION_UP);
		// the moved event keeps its two hours
		assertEquals(Arrays.asList(String.valueOf(at(0, 8, 30)), String.valueOf(at(0, 10, 30))), event("_id=" + early, "dtstart", "dtend"));
		idle();
		assertEquals(Arrays.asList("08:00 Meeting", "08:30 Early", "9:00", "10:00 Review", "13:00", "17:00", "21:00"), dayRows(day.getListView()));
		for (Cursor c : provider.opened) assertTrue(c.isClosed());
	}

	/** Rule: opened in the second half of a minute, an event on the hour still sits below its separator. */
	@Test
	public void dayViewSeparatorsIgnoreTheSecondsOfOpening() throws InterruptedException {
		// Waits for seconds 30 to 50 of a minute, so that the whole opening falls in that half.
		for (int s = -1; s < 30 || s > 50; s = Calendar.getInstance().get(Calendar.SECOND)) Thread.sleep(100);
		insertEvent("Standup", at(0, 9, 0), at(0, 9, 15), false, null, null);
		WidokDnia day = Robolectric.buildActivity(WidokDnia.class).setup().get();
		assertEquals(Arrays.asList("9:00", "09:00 Standup", "13:00", "17:00", "21:00"), dayRows(day.getListView()));
	}

	/** Rule: a timed event ending at midnight ends on its own day, in the agenda (single and recurring) and the widget. */
	@Test
	public void eventsEndingAtMidnightStayOnTheirDay() {
		seedLicensed();
		insertEvent("Late show", at(0, 20, 0), at(1, 0, 0), false, null, null);
		insertEvent("Night class", at(1, 21, 0), 0, false, "FREQ=DAILY;COUNT=1", "P10800S");
		View w = placeWidget3x2();
		start();
		assertEquals(Arrays.asList(sepLabel(0), "20:00 | to  | 00:00 | Late show", sepLabel(1), "21:00 | to  | 00:00 | Night class", sepLabel(2)),
				rows().subList(0, 5));
		waitFor(() -> widgetRows(w, 1).get(0).length() > 0);
		assertEquals("20:00 Late show", widgetRows(w, 1).get(0));
		assertFalse(widgetRows(w, 9).contains("00:00 Late show"));
	}

	/** Rule: in winter time out of UTC, all-day events are read (single and recurring) and written on their own day. */
	@Test
	public void allDayEventsKeepTheirDayOutOfUtc() {
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"));
		seedLicensed();
		Calendar fair = day(0);
		fair.set(fair.get(Calendar.YEAR) + 1, Calendar.JANUARY, 20);
		insertEvent("Fair", utcMidnight(fair), utcMidnight(fair) + 86400000L, true, null, null);
		insertEvent("Cleaning", utcMidnight(fair) + 2 * 86400000L, 0, true, "FREQ=WEEKLY;COUNT=1", "P1D");
		start();
		ListAdapter before = activity.getListView().getAdapter();
		shadowOf(activity).clickMenuItem(R.id.goto_date);
		clickDay(activity.mv, plusDays(fair, -1));
		waitFor(() -> activity.getListView().getAdapter() != before);
		String allDay = "ALL\nDAY | to  | ";
		assertEquals(Arrays.asList(sepLabel(plusDays(fair, -1)), sepLabel(fair), allDay + "Fair", sepLabel(plusDays(fair, 1)),
				sepLabel(plusDays(fair, 2)), allDay + "Cleaning"), rows().subList(0, 6));

		rowView(row(sepLabel(plusDays(fair, 1)))).findViewById(R.id.menuOp1).performClick();
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		dodawanie add = Robolectric.buildActivity(dodawanie.class, asked.intent).setup().get();
		((EditText) add.findViewById(R.id.addCalContent)).setText("Ski trip");
		add.findViewById(R.id.addCalydzien).performClick();
		add.findViewById(R.id.addCalSave).performClick();
		assertEquals(Arrays.asList(String.valueOf(utcMidnight(plusDays(fair, 1)))), event("title='Ski trip'", "dtstart"));
		shadowOf(activity).receiveResult(asked.intent, 1, null);
		assertEquals(row(sepLabel(plusDays(fair, 1))) + 1, row("Ski trip"));
	}

	/** Rule: west of UTC a three-day all-day event shows once on each of its days, in the agenda and the widget. */
	@Test
	public void multiDayAllDayEventWestOfUtcOncePerDay() {
		TimeZone.setDefault(TimeZone.getTimeZone("America/Phoenix"));
		seedLicensed();
		insertEvent("Trip", utcMidnight(day(1)), utcMidnight(day(4)), true, null, null);
		View w = placeWidget3x2();
		start();
		String trip = "ALL\nDAY | to  | Trip";
		assertEquals(Arrays.asList(sepLabel(1), trip, sepLabel(2), trip, sepLabel(3), trip, sepLabel(4)), rows().subList(1, 8));
		waitFor(() -> widgetRows(w, 1).get(0).length() > 0);
		assertEquals(Arrays.asList(header(1), "Trip", header(2), "Trip", header(3), "Trip", ""), widgetRows(w, 7));
	}

	/** Placed widgets open the agenda and start PimService, whose refresh fills the 3x2 rows 1-9. */
	@Test
	public void widgetsOpenAgendaAndShowComingItems() {
		insertEvent("Lunch", at(0, 12, 0), at(0, 13, 0), false, null, null);
		insertEvent("Holiday", at(1, 0, 0) + offset(), at(1, 0, 0) + offset() + 86400000L, true, null, null);
		insertEvent("Dentist", at(1, 9, 0), at(1, 10, 0), false, null, null);
		insertEvent("Gym", at(2, 7, 0), at(2, 8, 0), false, null, null);
		insertEvent("Trip", at(3, 7, 0), at(3, 8, 0), false, null, null);
		insertEvent("Late", at(4, 7, 0), at(4, 8, 0), false, null, null);
		localTask("Buy milk", 0);
		localTask("Tomorrow's task", 1);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = 0;
		Intent started = null;
		int[] layouts = { R.layout.widget2x2, R.layout.widget3x3, R.layout.widget4x4, R.layout.widget3x2 };
		List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(Widget2x2.class, Widget3x3.class, Widget4x4.class, Widget3x2.class);
		for (int i = 0; i < 4; i++) {
			id = widgets.createWidget(providers.get(i), layouts[i]);
			widgets.getViewFor(id).findViewById(R.id.widget_textview1).performClick();
			assertEquals(dragDropEvents.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			widgets.getAppWidgetProviderFor(id).onReceive(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(PimService.class.getName(), started.getComponent().getClassName());
		}
		assertEquals(1, PimService.widgetNumber);

		service = Robolectric.buildService(PimService.class, started).create().get();
		View w = widgets.getViewFor(id);
		waitFor(() -> widgetRows(w, 1).get(0).length() > 0);
		assertEquals(Arrays.asList("Buy milk", "12:00 Lunch", header(1), "Holiday", "09:00 Dentist", header(2), "07:00 Gym", header(3), "07:00 Trip"),
				widgetRows(w, 9));
	}

	/**
	 * Rules: a refresh with nothing changed doesn't push the widget again; a changed agenda
	 * does, and so does forceUpdateWidget when a widget of another size is placed.
	 */
	@Test
	public void widgetRefreshPushesOnlyChanges() throws Exception {
		insertEvent("Lunch", at(0, 12, 0), at(0, 13, 0), false, null, null);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int small = widgets.createWidget(Widget2x2.class, R.layout.widget2x2);
		service = Robolectric.buildService(PimService.class).create().get();
		TextView first = (TextView) widgets.getViewFor(small).findViewById(R.id.widget_textview1);
		waitFor(() -> first.getText().length() > 0);
		assertEquals("12:00 Lunch", first.getText().toString());

		first.setText("not pushed");
		RemoteViews before = service.updateViews;
		waitFor(() -> service.updateViews != before); // the next refresh has begun
		idleFor(1000);
		assertEquals("not pushed", first.getText().toString());

		insertEvent("Call", at(0, 14, 0), at(0, 14, 30), false, null, null);
		waitFor(() -> widgetRows(widgets.getViewFor(small), 2).equals(Arrays.asList("12:00 Lunch", "14:00 Call")));

		int big = widgets.createWidget(Widget4x4.class, R.layout.widget4x4);
		// Refresh timers of services from earlier tests keep running in this JVM and clear the
		// shared flag as well: keep it set until this service has pushed the new widget.
		Thread hold = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				PimService.forceUpdateWidget = true;
				java.util.concurrent.locks.LockSupport.parkNanos(100000);
			}
		});
		hold.start();
		try {
			waitFor(() -> widgetRows(widgets.getViewFor(big), 3).equals(Arrays.asList("12:00 Lunch", "14:00 Call", "")));
		} finally {
			hold.interrupt();
			hold.join();
		}
	}

	// ---- helpers ----

	/** A 3x2 widget placed on the home screen, as the host shows it. */
	private View placeWidget3x2() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		return widgets.getViewFor(widgets.createWidget(Widget3x2.class, R.layout.widget3x2));
	}

	/** The day days after the given one. */
	private static Calendar plusDays(Calendar day, int days) {
		Calendar c = (Calendar) day.clone();
		c.add(Calendar.DAY_OF_MONTH, days);
		return c;
	}

	/** Runs the main looper for ms of wall time (timer threads post into it meanwhile). */
	private void idleFor(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) idle();
		idle();
	}

	/** A task in the local store dated today + days. */
	private void localTask(String text, int days) {
		DbAdapter db = new DbAdapter(context).open();
		db.insertTask(text, 0, 0, 0, "", Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(day(days).getTime())), 0);
		db.close();
	}

	private static String header(int days) {
		return android.text.format.DateFormat.format("EEEE, dd/MM/yyyy", day(days).getTime()).toString();
	}

	/** The texts of the widget's first n rows. */
	private static List<String> widgetRows(View w, int n) {
		List<String> out = new ArrayList<String>();
		for (int i = 1; i <= n; i++) {
			TextView t = (TextView) w.findViewById(w.getResources().getIdentifier("widget_textview" + i, "id", "com.lorronix.pro"));
			out.add(t.getText().toString().trim());
		}
		return out;
	}

	/** The zone shift the app adds to an all-day event's local midnight when it stores it. */
	private static long offset() {
		return TimeZone.getDefault().getOffset(at(0, 0, 0));
	}

	private String sepLabel(int days) {
		return sepLabel(day(days));
	}

	private String sepLabel(Calendar day) {
		return (String) android.text.format.DateFormat.format(
				dragDropEvents.dateFormat.equals("ddmm") ? "EEEE, dd/MM" : "MM/dd, EEEE", day.getTime());
	}

	private void calendar(int id, int access) {
		ContentValues v = new ContentValues();
		v.put("_id", id);
		v.put("name", "Cal" + id);
		v.put("access_level", access);
		context.getContentResolver().insert(CalendarURI.getUri("calendars"), v);
	}

	/** The given columns of the one event matching where, as strings. */
	private List<String> event(String where, String... cols) {
		Cursor c = context.getContentResolver().query(CalendarURI.getUri("events"), cols, where, null, null);
		assertTrue(c.moveToFirst());
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < cols.length; i++) out.add(c.getString(i));
		assertFalse(c.moveToNext());
		c.close();
		return out;
	}

	private int events(String where) {
		Cursor c = context.getContentResolver().query(CalendarURI.getUri("events"), null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private View rowView(int i) {
		ListView list = activity.getListView();
		return list.getAdapter().getView(i, null, list);
	}

	/** Index of the first agenda row whose text (or title) is s, -1 if none. */
	private int row(String s) {
		List<String> r = rows();
		for (int i = 0; i < r.size(); i++) {
			if (r.get(i).equals(s) || r.get(i).endsWith("| " + s)) return i;
		}
		return -1;
	}

	private int count(String title) {
		int n = 0;
		for (String r : rows()) if (r.endsWith("| " + title)) n++;
		return n;
	}

	private IntentForResult openEditor(String title) {
		rowView(row(title)).findViewById(R.id.phasetitle).performClick();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void pickTime(android.app.Activity a, int button, int h, int m) {
		a.findViewById(button).performClick();
		TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
		d.updateTime(h, m);
		d.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static MenuItem item(ContextMenuBuilder menu, int title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(title))) return menu.getItem(i);
		}
		throw new AssertionError("no menu item");
	}

	/** Clicks the day in the month view, turning on to its month first if needed, and lets its timer run. */
	private void clickDay(MonthView mv, Calendar target) {
		while (find(mv, ">") != null && !texts(mv).contains(new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH).format(target.getTime()))) {
			find(mv, ">").performClick();
		}
		find(mv, Integer.valueOf(target.get(Calendar.DAY_OF_MONTH))).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The view with this tag, or the TextView with this text. */
	private static View find(View v, Object key) {
		if (key.equals(v.getTag()) || (v instanceof TextView && key.equals(((TextView) v).getText().toString()))) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), key);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static List<String> dayRows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.phasetitle)).getText().toString());
		}
		return out;
	}

	/** A finger on the middle of the laid-out row at this position. */
	private void touch(ListView list, int position, int action) {
		View child = list.getChildAt(position - list.getFirstVisiblePosition());
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, list.getWidth() / 2f, child.getTop() + child.getHeight() / 2f, 0);
		list.dispatchTouchEvent(e);
		e.recycle();
		idle();
	}

	/** The calendar stand-in, keeping every cursor it hands out. */
	public static class Tracking extends com.android.providers.calendar.CalendarProvider {
		final List<Cursor> opened = new ArrayList<Cursor>();

		@Override
		public Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor c = super.query(uri, projection, selection, args, order);
			opened.add(c);
			return c;
		}
	}

	/**
	 * The home screen's part: Android's widget service hands a push for a provider to each widget
	 * placed for it, on the host's main thread; Robolectric's manager drops pushes by provider.
	 */
	@Implements(AppWidgetManager.class)
	public static class HostWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
		}
	}
}
