/*
 * Robolectric tests for the agenda screen, running on the AppHarness helpers. Each test seeds
 * calendar events and stored tasks, sets shared preferences, starts the activity, and compares the
 * row texts with a list built from sep(), noDate() and "from | to | to-time | title" strings. A
 * rebuilt list gets a new adapter, so reload() and the waitFor calls compare adapter identity to
 * know the rebuild has landed. User-flow tests come first, then rule tests, then private helpers.
 */
package com.lorronix.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The agenda screen: start, list, tutorial, date jumps and settings, and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AgendaTest extends AppHarness {

	// ---- what a user does ----

	@Test
	public void startRefusedWithoutSavedAllowAndKeptOpenWithIt() {
		// With notShowTut set but no licence seeded, the activity finishes at once and shows the
		// "No licence!" toast.
		prefs.edit().putString("notShowTut", "1").putBoolean("syncWithGoogle", false).commit();
		launch();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("No licence!"));

		ShadowToast.reset();
		// After seedLicensed, the same launch stays open and shows no toast.
		seedLicensed();
		launch();
		assertFalse(activity.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void agendaMergesEventsAndServiceTasksUnderDaySeparators() {
		seedLicensed();
		insertEvent("Dentist", at(1, 10, 0), at(1, 11, 0), false, null, null);
		// Three daily repeats with a 900 s duration give 09:00 to 09:15 on days 0, 1 and 2; dtend
		// is 0 because recurring events carry a duration instead.
		insertEvent("Standup", at(0, 9, 0), 0, false, "FREQ=DAILY;COUNT=3", "P900S");
		start();
		// These tasks arrive through the service broadcast rather than the store, so the test
		// waits for them to appear.
		addTask("Buy milk", ymd(2));
		addTask("Call mum", 0);
		waitFor(() -> shows("Buy milk") && shows("Call mum"));

		String standup = "09:00 | to  | 09:15 | Standup";
		// With default settings, separators run from day 0 through day 6, then the no-date header
		// and the undated task. On day 2, the task is listed before that day's event.
		assertEquals(Arrays.asList(sep(0), standup, sep(1), standup, "10:00 | to  | 11:00 | Dentist",
				sep(2), "Buy milk", standup, sep(3), sep(4), sep(5), sep(6), noDate(), "Call mum"), rows());
		ImageView dot = (ImageView) rowView("Dentist").findViewById(R.id.calendardot);
		assertEquals("dot tinted with the Phone calendar's colour", 0xFF3366CC,
				((PorterDuffColorFilter) dot.getColorFilter()).getColor());
	}

	@Test
	public void tutorialAtFirstStartUntilTickedOffAndFromMenu() {
		// With the licence set and notShowTut unset, the tutorial opens on launch.
		prefs.edit().putString("license", "true").putBoolean("syncWithGoogle", false).commit();
		launch();
		Dialog tut = ShadowDialog.getLatestDialog();
		assertTrue(tut.isShowing());
		assertEquals("Quick tutorial", shadowOf(tut).getTitle());
		// Ticking check1 before Done is what stops the tutorial from returning.
		tut.findViewById(R.id.check1).performClick();
		tut.findViewById(R.id.btnDone).performClick();
		idle();
		assertFalse(tut.isShowing());

		controller.pause().stop().destroy();
		int shown = ShadowDialog.getShownDialogs().size();
		launch();
		// The shown-dialog count is unchanged after relaunch, so no new tutorial appeared.
		assertEquals("tutorial shown again", shown, ShadowDialog.getShownDialogs().size());

		shadowOf(activity).clickMenuItem(R.id.manual);
		Dialog manual = ShadowDialog.getLatestDialog();
		assertTrue(manual.isShowing());
		// Opened from the menu, the same dialog hides the check box.
		assertEquals(View.GONE, manual.findViewById(R.id.check1).getVisibility());
		manual.findViewById(R.id.btnDone).performClick();
		idle();
		assertFalse(manual.isShowing());
	}

	@Test
	public void gotoDateMovesTheWindowAndGotoTodayBringsItBack() {
		seedLicensed();
		insertEvent("Near event", at(0, 10, 0), at(0, 11, 0), false, null, null);
		insertEvent("Far event", at(10, 10, 0), at(10, 11, 0), false, null, null);
		seedTask("Far task", 0, ymd(10));
		start();
		assertTrue(shows("Near event"));
		// Day 10 lies outside the initial window.
		assertFalse(shows("Far event"));

		ListAdapter before = activity.getListView().getAdapter();
		shadowOf(activity).clickMenuItem(R.id.goto_date);
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		Calendar target = day(10);
		// When day 10 falls in the next month, the picker is paged forward with ">" first.
		if (target.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			find(picker.getWindow().getDecorView(), ">", null).performClick();
		}
		// Day cells are found by their tag, the day-of-month Integer, compared through find's
		// tag.equals.
		find(picker.getWindow().getDecorView(), null, target.get(Calendar.DAY_OF_MONTH)).performClick();
		// Lets posted work run before waiting for the new adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		waitFor(() -> activity.getListView().getAdapter() != before);
		// The window now starts at the picked day and includes both the far event and the far
		// task.
		assertEquals(sep(10), rows().get(0));
		assertTrue(shows("Far event") && shows("Far task"));
		assertFalse(shows("Near event"));

		ListAdapter moved = activity.getListView().getAdapter();
		shadowOf(activity).clickMenuItem(R.id.goto_today);
		waitFor(() -> activity.getListView().getAdapter() != moved);
		assertEquals(sep(0), rows().get(0));
		assertTrue(shows("Near event"));
		assertFalse(shows("Far event"));
	}

	@Test
	public void settingsListCalendarsFilterTheAgendaSyncAndRate() {
		seedLicensed();
		ContentValues work = new ContentValues();
		work.put("name", "Work");
		work.put("displayName", "Work");
		// Access level 200 is the value dodawanie.save skips when choosing the default calendar.
		work.put("access_level", 200);
		work.put("color", 0xFF00AA00);
		Uri workUri = context.getContentResolver().insert(CalendarURI.getUri("calendars"), work);
		ContentValues inWork = new ContentValues();
		inWork.put("calendar_id", Long.parseLong(workUri.getLastPathSegment()));
		long review = insertEvent("Work review", at(1, 10, 0), at(1, 11, 0), false, null, null);
		// Moves the inserted event into the Work calendar by rewriting its calendar_id.
		context.getContentResolver().update(CalendarURI.getUri("events/" + review), inWork, null, null);
		insertEvent("Phone call", at(1, 12, 0), at(1, 13, 0), false, null, null);
		start();
		assertTrue(shows("Work review") && shows("Phone call"));

		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Prefs.class.getName(), open.getComponent().getClassName());
		controller.pause().stop();
		// The settings screen is built from the captured intent, because Robolectric does not
		// start it.
		ActivityController<Prefs> pc = Robolectric.buildActivity(Prefs.class, open).setup();
		Prefs screen = pc.get();
		idle();
		ListPreferenceMultiSelect filter = (ListPreferenceMultiSelect) screen.findPreference("listakalendarzy1");
		assertArrayEquals(new CharSequence[] { "Phone", "Work" }, filter.getEntries());
		// the read-only calendar can't take new events
		assertArrayEquals(new CharSequence[] { "Phone" },
				((ListPreference) screen.findPreference("domyslnykalendarz")).getEntries());

		click(screen, filter);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView choices = dialog.getListView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Both calendars start ticked; clicking entry 0 unticks Phone, so OK saves only Work.
		assertTrue(choices.isItemChecked(0) && choices.isItemChecked(1));
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		// This click is expected to leave sync on, which the GetAll check below depends on.
		click(screen, screen.findPreference("syncWithGoogle"));
		click(screen, screen.findPreference("rateit"));
		Intent rate = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.lorronix.pro", rate.getDataString());

		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only broadcasts sent while the settings screen closes are examined.
		int before = sent.size();
		pc.pause().stop().destroy();
		boolean getAll = false;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().subList(before, sent.size()))
			getAll |= "com.lorronix.pro.ACT2SER".equals(i.getAction()) && "GetAll".equals(i.getStringExtra("Action"));
		assertTrue("GetAll sent on close with sync on", getAll);

		ListAdapter shown = activity.getListView().getAdapter();
		// Resuming the agenda applies the saved filter: only the Work calendar's event remains.
		controller.restart().resume();
		waitFor(() -> activity.getListView().getAdapter() != shown);
		assertTrue(shows("Work review"));
		assertFalse(shows("Phone call"));
	}

	// ---- rules ----

	// A device without the calendar provider still opens the agenda, settings and day view.
	@Test
	public void agendaSettingsAndDayViewOpenWithoutCalendarProvider() {
		// Registering null for the authority removes the calendar provider for this test.
		ShadowContentResolver.registerProviderInternal("com.android.calendar", null);
		seedLicensed();
		seedTask("Only task", 0, ymd(0));
		start();
		waitFor(() -> shows("Only task"));
		shadowOf(activity).clickMenuItem(R.id.settings);
		Prefs screen = Robolectric.buildActivity(Prefs.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// With no provider, the filter lists no calendars and the day view is empty, yet nothing
		// fails.
		assertEquals(0, ((ListPreferenceMultiSelect) screen.findPreference("listakalendarzy1")).getEntries().length);
		WidokDnia day = Robolectric.buildActivity(WidokDnia.class).setup().get();
		assertEquals(0, day.getListView().getAdapter().getCount());
	}

	@Test
	public void windowAndTaskFiltersAndCompletedTaskModes() {
		seedLicensed();
		// A "list" of 3 limits the window to days 0 through 2.
		prefs.edit().putString("list", "3").commit();
		insertEvent("Last day event", at(2, 10, 0), at(2, 11, 0), false, null, null);
		insertEvent("Past window event", at(3, 10, 0), at(3, 11, 0), false, null, null);
		seedTask("Overdue open", 0, ymd(-1));
		seedTask("Old done", 1, ymd(-1));
		seedTask("Undated", 0, 0);
		seedTask("Open tomorrow", 0, ymd(1));
		seedTask("Done tomorrow", 1, ymd(1));
		seedTask("Far away", 0, ymd(6));
		start();

		// The open overdue task moves to today, and the done overdue one disappears. The done task
		// for tomorrow stays with its box ticked. The day-3 event and the day-6 task fall outside
		// the window. The undated task goes under the no-date header.
		assertEquals(Arrays.asList(sep(0), "Overdue open", sep(1), "Open tomorrow", "Done tomorrow", sep(2),
				"10:00 | to  | 11:00 | Last day event", noDate(), "Undated"), rows());
		// The default completed-task mode is checked first, then mode 1 (grey strike-through),
		// then mode 2 (hidden, with a toast).
		assertEquals(0xffA60400, taskText("Overdue open").getCurrentTextColor());
		assertEquals(context.getResources().getColor(R.color.textS), taskText("Open tomorrow").getCurrentTextColor());
		TextView done = taskText("Done tomorrow");
		assertEquals(0xff6f6952, done.getCurrentTextColor());
		assertEquals(0, done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
		assertTrue(((CheckBox) rowView("Done tomorrow").findViewById(R.id.content)).isChecked());

		prefs.edit().putString("wyswietlanieukonczonych", "1").commit();
		reload();
		done = taskText("Done tomorrow");
		assertEquals(0xffBBBBBB, done.getCurrentTextColor());
		assertTrue((done.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

		prefs.edit().putString("wyswietlanieukonczonych", "2").commit();
		reload();
		assertFalse(shows("Done tomorrow"));
		assertTrue(shows("Open tomorrow"));
		assertEquals(context.getString(R.string.messageHiddenTasks), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void daySeparatorsWithAndWithoutEmptyDays() {
		seedLicensed();
		prefs.edit().putString("list", "4").commit();
		insertEvent("Today event", at(0, 10, 0), at(0, 11, 0), false, null, null);
		insertEvent("Later event", at(2, 10, 0), at(2, 11, 0), false, null, null);
		seedTask("Someday", 0, 0);
		start();
		String today = "10:00 | to  | 11:00 | Today event", later = "10:00 | to  | 11:00 | Later event";
		// With "list" 4, empty days 1 and 3 still get separators.
		assertEquals(Arrays.asList(sep(0), today, sep(1), sep(2), later, sep(3), noDate(), "Someday"), rows());

		prefs.edit().putBoolean("displayEmptyDays", false).commit();
		reload();
		// Turning displayEmptyDays off drops the empty days' separators but keeps the no-date
		// header.
		assertEquals(Arrays.asList(sep(0), today, sep(2), later, noDate(), "Someday"), rows());
	}

	/** Empty days hidden: tomorrow's tasks open tomorrow; forty tasks, every other undated, still sort. */
	@Test
	public void tasksKeepTheirDaysAndManyUndatedOnesSort() {
		seedLicensed();
		prefs.edit().putBoolean("displayEmptyDays", false).commit();
		List<String> today = new ArrayList<String>(), tomorrow = new ArrayList<String>(), undated = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			// Odd i is undated. i%4==0 gives ymd(0) and i%4==2 gives ymd(1); for example, i=2
			// gives 2%4/2 = 1, which is tomorrow. That makes 10 today, 10 tomorrow and 20 undated,
			// each group in seeding order.
			seedTask("Task " + i, 0, i % 2 == 1 ? 0 : ymd(i % 4 / 2));
			(i % 2 == 1 ? undated : i % 4 == 0 ? today : tomorrow).add("Task " + i);
		}
		start();
		// Task 39 is the last one seeded, so its row marks a complete list.
		waitFor(() -> shows("Task 39"));
		List<String> expected = new ArrayList<String>(Arrays.asList(sep(0)));
		expected.addAll(today);
		expected.add(sep(1));
		expected.addAll(tomorrow);
		expected.add(noDate());
		expected.addAll(undated);
		assertEquals(expected, rows());
	}

	/** While "dateformat" is unset the day comes first, and closing Settings unchanged keeps it so. */
	@Test
	public void unsetDateOrderStaysDayFirstAfterSettings() {
		seedLicensed();
		start();
		// The first row is the day-first separator built by sep().
		assertEquals(sep(0), rows().get(0));

		shadowOf(activity).clickMenuItem(R.id.settings);
		Intent open = shadowOf(activity).getNextStartedActivity();
		controller.pause().stop();
		// Opens and closes settings without touching anything.
		Robolectric.buildActivity(Prefs.class, open).setup().pause().stop().destroy();
		ListAdapter shown = activity.getListView().getAdapter();
		controller.restart().resume();
		waitFor(() -> activity.getListView().getAdapter() != shown);
		assertEquals(sep(0), rows().get(0));
	}

	@Test
	public void multiDayEventsAreSplitAndAllDayEventsClonedPerDay() {
		seedLicensed();
		// A span crossing midnight shows only the part on each visible day: Late party shows 00:00
		// to 03:00 on day 0, and Night shift splits 22:00 to 00:00 and 00:00 to 02:00. Trip's end
		// is exclusive, so it covers days 2 to 4. Fair's middle day 5 is shown as all day.
		insertEvent("Late party", at(-1, 22, 0), at(0, 3, 0), false, null, null);
		insertEvent("Night shift", at(1, 22, 0), at(2, 2, 0), false, null, null);
		insertEvent("Trip", utcMidnight(day(2)), utcMidnight(day(5)), true, null, null);
		insertEvent("Fair", at(4, 20, 0), at(6, 8, 0), false, null, null);
		start();
		String allDay = "ALL\nDAY | to  | ";
		assertEquals(Arrays.asList(sep(0), "00:00 | to  | 03:00 | Late party",
				sep(1), "22:00 | to  | 00:00 | Night shift",
				sep(2), allDay + "Trip", "00:00 | to  | 02:00 | Night shift",
				sep(3), allDay + "Trip",
				sep(4), allDay + "Trip", "20:00 | to  | 00:00 | Fair",
				sep(5), allDay + "Fair",
				sep(6), "00:00 | to  | 08:00 | Fair", noDate()), rows());
	}

	@Test
	public void recurringEventsExpandOnlyInsideTheWindow() {
		seedLicensed();
		prefs.edit().putString("list", "3").putBoolean("displayEmptyDays", false).commit();
		// Gym runs from day -10 to day 19 but appears only on days 0 to 2. Old course ends at day
		// -16, and Later course starts at day 5, so neither shows. Weekly sync from day -6 next
		// falls on day 1.
		insertEvent("Gym", at(-10, 7, 0), 0, false, "FREQ=DAILY;COUNT=30", "P3600S");
		insertEvent("Old course", at(-20, 8, 0), 0, false, "FREQ=DAILY;COUNT=5", "P3600S");
		insertEvent("Later course", at(5, 8, 0), 0, false, "FREQ=DAILY;COUNT=5", "P3600S");
		insertEvent("Weekly sync", at(-6, 9, 0), 0, false, "FREQ=WEEKLY", "P1800S");
		start();
		String gym = "07:00 | to  | 08:00 | Gym";
		assertEquals(Arrays.asList(sep(0), gym, sep(1), gym, "09:00 | to  | 09:30 | Weekly sync", sep(2), gym), rows());
	}

	@Test
	public void timesFollowThe12Or24HourSetting() {
		seedLicensed();
		insertEvent("Review", at(0, 14, 30), at(0, 15, 45), false, null, null);
		start();
		// Times are 24-hour by default.
		assertTrue(shows("14:30 | to  | 15:45 | Review"));

		prefs.edit().putString("hformat", "12").commit();
		reload();
		// With "hformat" set to 12, 14:30 reads "02:30 | PM".
		assertTrue(shows("02:30 | PM | to  | 03:45 | PM | Review"));
	}

	// ---- helpers ----

	/** Back from another screen: onResume asks the service again; waits for the rebuilt list. */
	private void reload() {
		// A pause and resume makes onResume ask the service again; the new adapter shows the list
		// was rebuilt.
		ListAdapter before = activity.getListView().getAdapter();
		controller.pause().resume();
		waitFor(() -> activity.getListView().getAdapter() != before);
	}

	/** A task already in the local store, as an earlier session left it. */
	private void seedTask(String content, int status, int date) {
		// Opens the store, writes the row with notes "", webID 0, lastMod 0 and not deleted, then
		// closes the store again.
		DbAdapter db = new DbAdapter(context).open();
		db.insertTask(content, status, 0, 0, "", date, 0);
		db.close();
	}

	/** What AddNewTaskActivity's Save sends. */
	private void addTask(String content, int date) {
		// Notes stay at Task's default "", unlike the note field the screen would send.
		Task t = new Task();
		t.content = content;
		t.date = date;
		context.sendBroadcast(new Intent("com.lorronix.pro.ADD2SER").setPackage(context.getPackageName())
				.putExtra("com.lorronix.pro.Task", t).putExtra("Action", "Add"));
	}

	private View rowView(String text) {
		// Inflates each row afresh with no recycled view, and throws when no row contains the
		// text.
		ListView list = activity.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (texts(v).contains(text)) return v;
		}
		throw new AssertionError("no row " + text);
	}

	private TextView taskText(String text) {
		return (TextView) rowView(text).findViewById(R.id.taskContentTV);
	}

	private void click(PreferenceActivity screen, Preference pref) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches the preference object by identity, then clicks its row and lets the click
			// run.
			if (list.getAdapter().getItem(i) == pref) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no preference " + pref.getKey());
	}

	/** A view with the given text or tag under root. */
	private static View find(View root, String text, Object tag) {
		// Searches depth-first and returns the first TextView matching the text, or the tag when
		// the text is null.
		if (root instanceof TextView && (text != null ? text.equals(((TextView) root).getText().toString())
				: tag.equals(root.getTag()))) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text, tag);
				if (v != null) return v;
			}
		}
		return null;
	}

	private String noDate() {
		return context.getString(R.string.nodatetasks);
	}

	/** The separator title with the default date order (day first). */
	private static String sep(int offset) {
		// Matches rows only while the date order is day first, as
		// unsetDateOrderStaysDayFirstAfterSettings shows.
		return DateFormat.format("EEEE, dd/MM", day(offset)).toString();
	}
}
