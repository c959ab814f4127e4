/*
 * Robolectric tests that drive the agenda's task features through real views: adding, editing,
 * ticking, redating, deleting, voice entry, sign-in and the two-way sync with the online task
 * list. Each test seeds local rows and preferences, launches the agenda, clicks views built from
 * the list adapter, then polls with waitFor until the adapter or the stored rows show the change.
 * Helpers walk the adapter, where view type 2 marks a separator and the task rows beneath it
 * belong to that separator's start time. Online tasks are read and written directly through
 * TasksHelper, and names carry a per-instance tag so tests sharing one online list stay apart.
 */
package com.lorronix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.text.DateFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Tasks, voice, sync and sign-in, and the two-way sync's rules. */
@RunWith(RobolectricTestRunner.class)
public class TaskSyncTest extends AppHarness {

	/**
	 * The pair that connect accepts with 1; signInRefusals shows that changing either half makes
	 * it return -1.
	 */
	static final String USER = "user@example.com", PASS = "secret";
	/** Online names must not clash with tasks that earlier tests left in the online list. */
	final String tag = " " + System.nanoTime();

	// The separator's task button, AddNewTaskActivity, ADD2SER, PimService, the agenda.
	@Test
	public void addTaskFromSeparatorButton() {
		seedLicensed();
		launch();
		// openAdd clicks the task button of the separator with this start and checks that the
		// started intent carries the same start as its "data" extra.
		AddNewTaskActivity add = openAdd(at(0, 0, 0));
		type(add, R.id.addTaskContent, "Buy bread");
		add.findViewById(R.id.addTaskSave).performClick();
		// Save finishes only with non-empty text; the empty case is checked below.
		assertTrue(add.isFinishing());
		// The row appears only after the add has gone round through the service, so the test polls
		// rather than asserting at once.
		waitFor(() -> dayOf("Buy bread") == at(0, 0, 0));
		assertEquals(ymd(0), stored("Buy bread").date);

		// Start 0 is the separator of undated tasks, so the new task must land there and store
		// date 0.
		add = openAdd(0);
		add.findViewById(R.id.addTaskSave).performClick();
		// Empty text is refused with the fillTitle toast and the editor stays open.
		assertEquals(context.getString(R.string.fillTitle), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		type(add, R.id.addTaskContent, "Someday");
		add.findViewById(R.id.addTaskSave).performClick();
		waitFor(() -> dayOf("Someday") == 0);
		assertEquals(0, stored("Someday").date);
	}

	// Tapping a task opens EditTaskActivity; Save sends "Edit" and the row changes.
	@Test
	public void editTaskFromRow() {
		seedLicensed();
		seedTask("Call mom", ymd(0), 0);
		launch();
		EditTaskActivity edit = tapTask("Call mom");
		type(edit, R.id.editTaskContent, "Call dad");
		type(edit, R.id.editTaskNotes, "after work");
		// This icon click is what gives status 1, seen below both as a checked checkbox and in the
		// stored row.
		edit.findViewById(R.id.editTask1Icon).performClick();
		edit.findViewById(R.id.editTaskAddTomorrow).performClick();
		edit.findViewById(R.id.editTaskSave).performClick();
		assertTrue(edit.isFinishing());
		waitFor(() -> dayOf("Call dad") == at(1, 0, 0));
		// The edit renames the row rather than adding one, so the old name must show nowhere.
		assertEquals(-1, dayOf("Call mom"));
		assertTrue(((CheckBox) rowOf("Call dad").findViewById(R.id.content)).isChecked());
		Task t = stored("Call dad");
		assertEquals("after work", t.notes);
		assertEquals(1, t.status);
		assertEquals(ymd(1), t.date);
	}

	// The other date buttons, the empty-text refusal, menu save/cancel/delete.
	@Test
	public void editTaskDatesRefusalAndMenu() {
		seedLicensed();
		seedTask("Pay rent", ymd(0), 0);
		seedTask("Old note", ymd(0), 0);
		launch();
		EditTaskActivity edit = tapTask("Pay rent");
		// The menu Save refuses empty text just as the button does.
		type(edit, R.id.editTaskContent, "");
		shadowOf(edit).clickMenuItem(R.id.save);
		assertEquals(context.getString(R.string.fillTitle), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		type(edit, R.id.editTaskContent, "Pay rent");
		// Clearing the date moves the row under the undated separator, start 0.
		edit.findViewById(R.id.editTaskNoData).performClick();
		shadowOf(edit).clickMenuItem(R.id.save);
		waitFor(() -> dayOf("Pay rent") == 0);

		edit = tapTask("Pay rent");
		edit.findViewById(R.id.editTaskAddToday).performClick();
		edit.findViewById(R.id.editTaskSave).performClick();
		waitFor(() -> dayOf("Pay rent") == at(0, 0, 0));

		edit = tapTask("Pay rent");
		type(edit, R.id.editTaskContent, "Not kept");
		// Cancel finishes without saving; the end of the test checks "Not kept" was never stored.
		shadowOf(edit).clickMenuItem(R.id.cancel);
		assertTrue(edit.isFinishing());

		edit = tapTask("Old note");
		shadowOf(edit).clickMenuItem(R.id.delete);
		// Delete needs the confirm dialog's positive button before the editor closes.
		confirm();
		assertTrue(edit.isFinishing());
		waitFor(() -> dayOf("Old note") == -1);
		// visible treats a deleted-marked row the same as a missing one.
		assertNull(visible("Old note"));

		edit = tapTask("Pay rent");
		edit.findViewById(R.id.editTaskAddNextMonday).performClick();
		edit.findViewById(R.id.editTaskSave).performClick();
		// Today is the date before the click, so any change means the save has arrived.
		waitFor(() -> stored("Pay rent").date != ymd(0));
		Calendar monday = parse(stored("Pay rent").date);
		assertEquals(Calendar.MONDAY, monday.get(Calendar.DAY_OF_WEEK));
		// parse keeps the time of day of today's value, so the difference divides into whole days
		// apart from a clock change.
		long days = (monday.getTimeInMillis() - at(0, 0, 0)) / 86400000L;
		// Any count from 1 to 8 is accepted rather than fixing which Monday; on a Sunday the next
		// Monday is 1 day on.
		assertTrue("next Monday is " + days + " days on", days >= 1 && days <= 8);
		assertNull(visible("Not kept"));
	}

	// Checkbox (ChangeState), date icon and context menu (MonthView), context delete.
	@Test
	public void tickRedateAndDeleteFromAgenda() {
		seedLicensed();
		seedTask("Feed cat", ymd(0), 0);
		launch();
		waitFor(() -> dayOf("Feed cat") == at(0, 0, 0));
		// Each checkbox click toggles the stored status, so two clicks bring it back to 0.
		rowOf("Feed cat").findViewById(R.id.content).performClick();
		waitFor(() -> stored("Feed cat").status == 1);
		rowOf("Feed cat").findViewById(R.id.content).performClick();
		waitFor(() -> stored("Feed cat").status == 0);

		// The date icon opens the MonthView dialog; picking offset 2 moves the task two separators
		// on.
		rowOf("Feed cat").findViewById(R.id.taskDatePicker).performClick();
		pickDay(activity.mv, 2);
		waitFor(() -> dayOf("Feed cat") == at(2, 0, 0));
		assertEquals(ymd(2), stored("Feed cat").date);

		// The item comes from a context menu built as a long press would build it, and is handed
		// to the activity directly.
		activity.onContextItemSelected(contextItem("Feed cat", R.string.changedate));
		pickDay(activity.mv, 1);
		waitFor(() -> dayOf("Feed cat") == at(1, 0, 0));

		// A context-menu delete also waits on the confirm dialog.
		activity.onContextItemSelected(contextItem("Feed cat", R.string.delete));
		confirm();
		waitFor(() -> dayOf("Feed cat") == -1);
		assertNull(visible("Feed cat"));
	}

	// The separator's microphone asks the recognizer; the first match becomes a task.
	@Test
	public void voiceTaskFromSeparatorMicrophone() {
		seedLicensed();
		seedTask("Anchor", 0, 0);
		launch();
		waitFor(() -> sep(at(1, 0, 0)) >= 0);
		// With no recognizer registered the separator's microphone is hidden.
		assertEquals(View.INVISIBLE, row(sep(at(1, 0, 0))).findViewById(R.id.mic2).getVisibility());

		registerRecognizer();
		// row builds a fresh view, so visibility is read again after the recognizer is registered.
		View mic = row(sep(at(1, 0, 0))).findViewById(R.id.mic2);
		assertEquals(View.VISIBLE, mic.getVisibility());
		mic.performClick();
		IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		// Two matches are returned; only the first becomes the task, and it is stored with a
		// capital first letter.
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, spoken("water the roses", "walter the roses"));
		waitFor(() -> dayOf("Water the roses") == at(1, 0, 0));
		assertEquals(ymd(1), stored("Water the roses").date);
	}

	// addQuickVoiceTaskActivity with and without a recognizer; the editor's voice buttons.
	@Test
	public void quickVoiceTaskAndEditorVoiceButtons() {
		seedLicensed();
		launch();
		Activity quick = Robolectric.buildActivity(addQuickVoiceTaskActivity.class).setup().get();
		// Without a recognizer the quick activity toasts and finishes at once.
		assertEquals("No voice search module!", ShadowToast.getTextOfLatestToast());
		assertTrue(quick.isFinishing());

		registerRecognizer();
		quick = Robolectric.buildActivity(addQuickVoiceTaskActivity.class).setup().get();
		IntentForResult asked = shadowOf(quick).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
		shadowOf(quick).receiveResult(asked.intent, Activity.RESULT_OK, spoken("buy stamps"));
		assertTrue(quick.isFinishing());
		waitFor(() -> dayOf("Buy stamps") == at(0, 0, 0));
		assertEquals(ymd(0), stored("Buy stamps").date);
		// Every broadcast that carried a task in this test was addressed to this package.
		assertTaskBroadcastsStayInTheApp();

		EditTaskActivity edit = tapTask("Buy stamps");
		edit.findViewById(R.id.editTaskContentVoice).performClick();
		asked = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, spoken("buy ten stamps"));
		edit.findViewById(R.id.editTaskNotesVoice).performClick();
		asked = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(asked.intent, Activity.RESULT_OK, spoken("at the post office"));
		// Each voice result replaces its field and is capitalised like a new task's text.
		assertEquals("Buy ten stamps", ((EditText) edit.findViewById(R.id.editTaskContent)).getText().toString());
		assertEquals("At the post office", ((EditText) edit.findViewById(R.id.editTaskNotes)).getText().toString());
	}

	// Menu "sync" runs the two-way sync with the online list; menu "clear finished".
	@Test
	public void syncAndClearFinishedFromMenu() {
		seedLicensed();
		signedIn();
		addOnline("Online" + tag, ymd(0));
		seedTask("Local" + tag, ymd(0), 0);
		seedTask("Done" + tag, ymd(0), 1);
		launch();
		shadowOf(activity).clickMenuItem(R.id.sync);
		// A sync shows one notification while it runs and removes it at the end, so a count of 0
		// is the signal that it is done.
		assertEquals(1, notifications().getActiveNotifications().length);
		waitFor(() -> notifications().getActiveNotifications().length == 0);
		waitFor(() -> dayOf("Online" + tag) == at(0, 0, 0));
		assertNotNull(online("Local" + tag));
		// Finished local tasks are uploaded with their status 1.
		assertTrue(online("Done" + tag).status == 1);

		shadowOf(activity).clickMenuItem(R.id.clearfinished);
		assertEquals(1, notifications().getActiveNotifications().length);
		// Clear finished removes the done task both online and locally, while the unfinished one
		// stays online.
		waitFor(() -> online("Done" + tag) == null && dayOf("Done" + tag) == -1);
		waitFor(() -> notifications().getActiveNotifications().length == 0);
		assertNull(visible("Done" + tag));
		assertNotNull(online("Local" + tag));
		assertTaskBroadcastsStayInTheApp();
	}

	// GoogleLogin opens at start; good credentials are saved and a sync starts.
	@Test
	public void signInAtStartSavesLoginAndSyncs() {
		seedLicensed();
		// With sync switched on and no saved login, launch starts GoogleLogin, which openLogin
		// checks.
		prefs.edit().putBoolean("syncWithGoogle", true).commit();
		addOnline("Signed" + tag, ymd(0));
		GoogleLogin login = openLogin();
		type(login, R.id.gogLogin, USER);
		type(login, R.id.gogPassword, PASS);
		login.findViewById(R.id.gogSave).performClick();
		waitFor(login::isFinishing);
		assertEquals(USER, prefs.getString("login", ""));
		assertEquals(PASS, prefs.getString("pass", ""));
		boolean getAll = false;
		// The sync after sign-in is seen as a broadcast whose "Action" extra is "GetAll".
		for (Intent i : shadowOf((Application) context).getBroadcastIntents())
			getAll |= "GetAll".equals(i.getStringExtra("Action"));
		assertTrue(getAll);
		waitFor(() -> dayOf("Signed" + tag) == at(0, 0, 0));
	}

	// The sign-in refusal rule: empty fields, a bad pair (connect -1), Cancel.
	@Test
	public void signInRefusals() {
		seedLicensed();
		prefs.edit().putBoolean("syncWithGoogle", true).commit();
		// connect returns -1 for a wrong password and for an unknown user alike.
		assertEquals(-1, new TasksHelper().connect(USER, "wrong", context));
		assertEquals(-1, new TasksHelper().connect("nobody@example.com", PASS, context));
		GoogleLogin login = openLogin();
		login.findViewById(R.id.gogSave).performClick();
		assertEquals(context.getString(R.string.emptyGooLogin), ShadowToast.getTextOfLatestToast());

		type(login, R.id.gogLogin, USER);
		type(login, R.id.gogPassword, "wrong");
		login.findViewById(R.id.gogSave).performClick();
		// The refusal toast is polled for because it is not there when the click returns.
		waitFor(() -> "Incorrect credentials or problem with internet connection.".equals(ShadowToast.getTextOfLatestToast()));
		// A refused pair clears only the password field, keeps the screen open and saves no login.
		assertEquals("", ((EditText) login.findViewById(R.id.gogPassword)).getText().toString());
		assertFalse(login.isFinishing());
		assertEquals("", prefs.getString("login", ""));

		login.findViewById(R.id.gogCanc).performClick();
		assertTrue(login.isFinishing());
		// Cancel switches sync off as well as closing the screen.
		assertFalse(prefs.getBoolean("syncWithGoogle", true));
	}

	// Rules of PimService.TTsync: upload rows without web id, drop rows gone online, the newer
	// timestamp wins both ways, pending deletions are sent and removed.
	@Test
	public void twoWaySyncRules() {
		seedLicensed();
		signedIn();
		Task webNewer = addOnline("Web newer" + tag, ymd(0));
		Task localNewer = addOnline("Local newer" + tag, ymd(0));
		Task deleted = addOnline("Deleted" + tag, ymd(0));
		DbAdapter db = new DbAdapter(context).open();
		// Web id 0 marks a row never uploaded; it must go up and receive the new web id back.
		db.insertTask("Upload" + tag, 0, 0, 0, "with notes", ymd(1), 0);
		// No online task has this web id, so the row counts as gone online and is dropped locally.
		db.insertTask("Gone" + tag, 0, Integer.MAX_VALUE, 5, "", ymd(0), 0);
		// Holds the web id of "Web newer" with lastMod 1, far older than online, so the online
		// copy replaces it and "Stale" disappears locally.
		db.insertTask("Stale" + tag, 0, webNewer.webID, 1, "", ymd(0), 0);
		// One minute newer than the online copy and ticked, so it is pushed up: the online task is
		// renamed and gets status 1.
		db.insertTask("Local wins" + tag, 1, localNewer.webID, localNewer.lastMod + 60000, "", ymd(0), 0);
		// Marked deleted with a known web id, so the deletion is sent and the row removed on both
		// sides.
		db.insertTask("Deleted" + tag, 0, deleted.webID, deleted.lastMod, "", ymd(0), 1);
		db.close();
		launch();
		shadowOf(activity).clickMenuItem(R.id.sync);
		waitFor(() -> notifications().getActiveNotifications().length == 0);

		Task up = online("Upload" + tag);
		assertEquals("with notes", up.notes);
		assertEquals(ymd(1), up.date);
		assertEquals(up.webID, stored("Upload" + tag).webID);
		assertNull(stored("Gone" + tag));
		assertNull(stored("Stale" + tag));
		assertEquals(webNewer.webID, stored("Web newer" + tag).webID);
		Task pushed = online("Local wins" + tag);
		assertEquals(localNewer.webID, pushed.webID);
		assertEquals(1, pushed.status);
		assertNull(online("Local newer" + tag));
		assertNull(online("Deleted" + tag));
		assertNull(stored("Deleted" + tag));
	}

	// Rule: a tick or an edit made while the online list can't be reached keeps its own time, so
	// the next good sync sends it up instead of taking the online copy back.
	@Test
	public void offlineTickAndEditSurviveTheNextSync() throws InterruptedException {
		seedLicensed();
		// The wrong password makes every sync in this test fail until it is corrected below.
		prefs.edit().putString("login", USER).putString("pass", "wrong").putBoolean("syncWithGoogle", true).commit();
		Task ticked = addOnline("Tick offline" + tag, ymd(0));
		Task edited = addOnline("Edit offline" + tag, ymd(0));
		DbAdapter db = new DbAdapter(context).open();
		db.insertTask(ticked.content, 0, ticked.webID, ticked.lastMod, "", ymd(0), 0);
		db.insertTask(edited.content, 0, edited.webID, edited.lastMod, "", ymd(0), 0);
		db.close();
		launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the change comes later than the last sync
		waitFor(() -> dayOf(ticked.content) != -1);
		rowOf(ticked.content).findViewById(R.id.content).performClick();
		waitFor(() -> stored(ticked.content).status == 1);
		// The failed server call must end before the next change so both changes are made while
		// offline.
		settle();
		EditTaskActivity edit = tapTask(edited.content);
		type(edit, R.id.editTaskContent, "Edited offline" + tag);
		edit.findViewById(R.id.editTaskSave).performClick();
		waitFor(() -> stored("Edited offline" + tag) != null);
		settle();

		// With the right password restored, the next sync must send both offline changes up
		// instead of restoring the online copies.
		prefs.edit().putString("pass", PASS).commit();
		shadowOf(activity).clickMenuItem(R.id.sync);
		waitFor(() -> notifications().getActiveNotifications().length == 0);
		assertEquals(1, online(ticked.content).status);
		assertEquals(1, stored(ticked.content).status);
		assertNotNull(online("Edited offline" + tag));
		assertNotNull(stored("Edited offline" + tag));
	}

	// Rule: a tick made while another task holds the online list (busy) goes online only after.
	@Test
	public void tickWaitsWhileAnotherTaskHoldsTheOnlineList() throws InterruptedException {
		seedLicensed();
		signedIn();
		Task held = addOnline("Held" + tag, ymd(0));
		DbAdapter db = new DbAdapter(context).open();
		db.insertTask(held.content, 0, held.webID, held.lastMod, "", ymd(0), 0);
		db.close();
		launch();
		waitFor(() -> dayOf(held.content) != -1);
		// Setting busy makes the service behave as if another task held the online list; the tick
		// is stored locally but must not reach the web until busy is cleared.
		service.busy = true;
		rowOf(held.content).findViewById(R.id.content).performClick();
		waitFor(() -> stored(held.content).status == 1);
		Thread.sleep(1500);
		assertEquals(0, online(held.content).status);
		service.busy = false;
		waitFor(() -> online(held.content).status == 1);
	}

	// ---- helpers ----

	/** Every broadcast that carried tasks, to the service or back from it, named this app. */
	private void assertTaskBroadcastsStayInTheApp() {
		// getPackage must equal this app's package for every intent carrying a Task extra; the
		// action appears in the failure message.
		for (Intent i : shadowOf((Application) context).getBroadcastIntents())
			if (i.hasExtra("com.lorronix.pro.Task")) assertEquals(i.getAction(), context.getPackageName(), i.getPackage());
	}

	/** Waits until the service's pending server call has ended. */
	private void settle() throws InterruptedException {
		// The pause comes first so a call started by the previous click has set busy before the
		// wait checks it.
		Thread.sleep(300);
		waitFor(() -> !service.busy);
	}

	private Calendar parse(int yyyymmdd) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(at(0, 0, 0));
		// Year is the value divided by 10000, month the middle two digits less 1 because Calendar
		// months start at 0, day the last two digits.
		c.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100);
		return c;
	}

	private void seedTask(String content, int date, int status) {
		DbAdapter db = new DbAdapter(context).open();
		// Web id 0, lastMod 0 and deleted 0, so seeded rows count as local tasks never uploaded.
		db.insertTask(content, status, 0, 0, "", date, 0);
		db.close();
	}

	/** The local row with this text (deleted-marked rows included), or null. */
	private Task stored(String content) {
		DbAdapter db = new DbAdapter(context).open();
		List<Task> all = db.getAllTasks();
		db.close();
		// Returns the first row with exactly this text, or null.
		for (Task t : all) if (t.content.equals(content)) return t;
		return null;
	}

	private Task visible(String content) {
		Task t = stored(content);
		return t == null || t.deleted != 0 ? null : t;
	}

	private ListAdapter adapter() {
		return activity.getListView().getAdapter();
	}

	private View row(int pos) {
		// A null convertView makes the adapter build a new view each time, with its listeners
		// attached, so clicks on it act as on-screen clicks.
		return adapter().getView(pos, null, activity.getListView());
	}

	/** Position of the separator (view type 2) starting at this time (0 = no date), or -1. */
	private int sep(long start) {
		// The adapter can still be null before the list loads, so the loop checks it on every
		// pass.
		for (int i = 0; adapter() != null && i < adapter().getCount(); i++) {
			AgendaEvent e = (AgendaEvent) adapter().getItem(i);
			if (adapter().getItemViewType(i) == 2 && e.getStartDate() == start) return i;
		}
		return -1;
	}

	/** The start of the separator a task row sits under, or -1 when no row shows it. */
	private long dayOf(String name) {
		// For rows [separator A, task x, separator B, task y], dayOf("y") returns B's start; a
		// task above any separator gives -1.
		long under = -1;
		for (int i = 0; adapter() != null && i < adapter().getCount(); i++) {
			AgendaEvent e = (AgendaEvent) adapter().getItem(i);
			if (adapter().getItemViewType(i) == 2) under = e.getStartDate();
			else if (e.isTask() && name.equals(e.getName())) return under;
		}
		return -1;
	}

	private View rowOf(String name) {
		for (int i = 0; i < adapter().getCount(); i++) {
			AgendaEvent e = (AgendaEvent) adapter().getItem(i);
			if (e.isTask() && name.equals(e.getName())) return row(i);
		}
		// Throwing here makes a missing row fail at the lookup rather than as a null later.
		throw new AssertionError("no row " + name);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private AddNewTaskActivity openAdd(long separator) {
		waitFor(() -> sep(separator) >= 0);
		row(sep(separator)).findViewById(R.id.menuOp2).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AddNewTaskActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(separator), intent.getStringExtra("data"));
		// Robolectric only records the started intent, so the activity is built from it here.
		return Robolectric.buildActivity(AddNewTaskActivity.class, intent).setup().get();
	}

	private EditTaskActivity tapTask(String name) {
		waitFor(() -> dayOf(name) != -1);
		rowOf(name).findViewById(R.id.taskContentTV).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The tapped task travels to the editor as a parcelable under the Task class name.
		assertEquals(name, ((Task) intent.getParcelableExtra("com.lorronix.pro.Task")).content);
		return Robolectric.buildActivity(EditTaskActivity.class, intent).setup().get();
	}

	/** Presses the positive button of the confirm dialog now showing. */
	private void confirm() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler finish before the test reads the result.
		idle();
	}

	/** Clicks today+offset in the MonthView dialog now showing, turning to its month first. */
	private void pickDay(MonthView mv, int offset) {
		Calendar target = Calendar.getInstance();
		target.setTimeInMillis(at(offset, 0, 0));
		// The MonthView title is matched as the English month name plus the year.
		String month = new DateFormatSymbols(Locale.ENGLISH).getMonths()[target.get(Calendar.MONTH)] + " " + target.get(Calendar.YEAR);
		// Each turn happens only while that title is missing: the target month needs no click, the
		// next month one ">", and the two "<" go back when ">" passed it.
		for (String turn : new String[] { ">", "<", "<" })
			if (!has(mv, month)) find(mv, turn).performClick();
		for (View v : cells(mv, new ArrayList<View>()))
			if (Integer.valueOf(target.get(Calendar.DAY_OF_MONTH)).equals(v.getTag())) {
				v.performClick();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return;
			}
		throw new AssertionError("no day cell");
	}

	private static List<View> cells(View v, List<View> out) {
		// Collects the root and every descendant depth-first, root first.
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) cells(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static View find(View root, String text) {
		for (View v : cells(root, new ArrayList<View>()))
			if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		return null;
	}

	private static boolean has(View root, String text) {
		return find(root, text) != null;
	}

	/** The row's own context menu, as a long press builds it, and the item with that title. */
	private MenuItem contextItem(String name, int title) {
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		// Asking the task text view to fill a ContextMenuBuilder gives the same items a long press
		// would, matched here by their string-resource title.
		rowOf(name).findViewById(R.id.taskContentTV).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().toString().equals(context.getString(title))) return menu.getItem(i);
		throw new AssertionError("no menu item");
	}

	private void registerRecognizer() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example.speech";
		info.activityInfo.name = "com.example.speech.Recognizer";
		// Makes the recognize-speech intent resolve, which shows the microphones and lets the
		// quick activity ask instead of finishing.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), info);
	}

	private static Intent spoken(String... matches) {
		// The matches keep their order; the first is the one the app uses.
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(matches)));
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	}

	private void signedIn() {
		prefs.edit().putString("login", USER).putString("pass", PASS).putBoolean("syncWithGoogle", true).commit();
	}

	private GoogleLogin openLogin() {
		launch();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoogleLogin.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GoogleLogin.class, intent).setup().get();
	}

	/** Adds a task to the online list through TasksHelper and returns it as read back. */
	private Task addOnline(String content, int date) {
		TasksHelper th = connected();
		th.synchronize();
		Task t = new Task();
		t.content = content;
		t.date = date;
		th.add(t, th.list_id);
		// The task is read back from the web, so its webID and lastMod are the server's, which the
		// sync tests copy into local rows.
		return online(content);
	}

	/** The online task with this text, read through TasksHelper, or null. */
	private Task online(String content) {
		// Connects afresh on each call, so the list read is always current.
		for (Task t : connected().getTasksFromWeb()) if (content.equals(t.content)) return t;
		return null;
	}

	private TasksHelper connected() {
		TasksHelper th = new TasksHelper();
		// Anything but 1 fails the test at once, before online state is used.
		assertEquals(1, th.connect(USER, PASS, context));
		return th;
	}
}
