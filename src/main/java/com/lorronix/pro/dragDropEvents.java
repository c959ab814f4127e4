/*
 * Shows a scrolling agenda of phone calendar events and to-do tasks for a set number of days,
 * starting at the midnight held in startTimeOfCalendar. Events are read straight from the calendar
 * content provider. Single events go into mainCalList and recurring ones, expanded occurrence by
 * occurrence, into mainCalRepList. Tasks come from PimService, which answers the broadcasts this
 * activity sends; the replies arrive at TaskListReceiver and fill mainTaskList. createMainList
 * merges and sorts the three lists, then prepareMainListSep builds mainListSep with day separator
 * rows and a fresh MainListAdapter, and updateView attaches that adapter. Date pickers, delete
 * dialogs and editor activities write changes back to the provider or to the service, then rebuild
 * the list the same way.
 */
package com.lorronix.pro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.format.DateFormat;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeSet;

/**
 * Activity state is shared by every inner class: the adapter, the dialog listeners and the
 * receiver all read and write mainListSep, taskList and the dialog fields below, so a rebuild
 * anywhere changes what every listener sees by position.
 */
public class dragDropEvents extends ListActivity {
	
	/**
	 * Created in onCreate; checkAccess is called on it once, and the answer comes back through
	 * mLicenseCheckerCallback.
	 */
	LicenseChecker mChecker;
	
	public SharedPreferences preferences;
	
	Handler mHandler;
	
	public static final String MY_PREFS = "prefs";
	
	/**
	 * Passed, with the package name and the device id, into the policy used by the license
	 * checker.
	 */
	private static final byte[] SALT = new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19 };
	
    /**
     * Request code for the speech recognizer launched from a separator row; onActivityResult
     * matches it to create a task from the spoken text.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK = 4448;
    
    /**
     * Item ids for the row context menu; getView adds each item with the row's list position as
     * its group id, which onContextItemSelected uses to find the row again.
     */
    private static final int MENU_CTX_CHANGEDATE = 1;
    private static final int MENU_CTX_MODIFY = 2;
    private static final int MENU_CTX_DEL = 3;
	
	/**
	 * Parsed from the "notShowTut" preference, which the tutorial dialog's dismiss listener
	 * writes.
	 */
	int dShowTut;
	
	/**
	 * Length of the shown window in days, read from the "list" preference with a default of 7; the
	 * queries use this value plus one day as their upper bound.
	 */
	private int numberOfShownDays = 1;
	
	/**
	 * Sorted merge of tasks, single events and recurring occurrences with no separators;
	 * createMainList rebuilds it, and prepareMainListSep groups it into days.
	 */
	ArrayList<AgendaEvent> mainListNoSep = new ArrayList<AgendaEvent>();
	
	/**
	 * The adapter's backing list, separators included; list positions, context-menu group ids and
	 * the adapter's type sets all index into it.
	 */
	public ArrayList<AgendaEvent> mainListSep = new ArrayList<AgendaEvent>();
	
	/**
	 * Tasks within the window as AgendaEvent rows of kind 0, rebuilt on every service broadcast.
	 */
	public ArrayList<AgendaEvent> mainTaskList = new ArrayList<AgendaEvent>();
	/**
	 * Single calendar events as kind 1 rows, including the extra per-day pieces of multi-day
	 * events; rebuilt by updateEventList.
	 */
	public ArrayList<AgendaEvent> mainCalList = new ArrayList<AgendaEvent>();
	/**
	 * Occurrences of recurring events within the window, split into days the same way; rebuilt by
	 * updateEventRepList.
	 */
	public ArrayList<AgendaEvent> mainCalRepList = new ArrayList<AgendaEvent>();
	/**
	 * The raw Task objects from the last service broadcast; edit, date-change, toggle and delete
	 * actions search it by id, since AgendaEvent rows carry only the id.
	 */
	ArrayList<Task> taskList = new ArrayList<Task>();
	
	/**
	 * Id of the event or task awaiting delete confirmation; onCreateDialog takes only a dialog id,
	 * so the yes-handler reads it from here.
	 */
	String sEvID = "";
	ProgressDialog dialog;
	/**
	 * Date parts of the event being moved; showDataPickerForEvent stores the month 1-based and
	 * subtracts one again before passing it to Calendar.
	 */
	int mYear = 0;
	int mMonth = 0;
	int mDay = 0;
	
	/**
	 * date time slider
	 */
	public DateTimeSlider dateSlider;
	
	/**
	 * Start and end hour and minute of the event being moved, filled by showDataPickerForEvent.
	 */
	int pGodzina = 0;
	int pMinuta = 0;
	int kGodzina = 0;
	int kMinuta = 0;

		
	/**
	 * Event whose date is being changed; read later by the month picker's dismiss listener and by
	 * mDateTimeSetListener, which both run after the picker method has returned.
	 */
	long changedDateEventId;
	/**
	 * Task whose date is being changed; the month picker's dismiss listener sets its new date and
	 * sends it to the service.
	 */
	Task changedDateTask;
	String rruleTmp;
	
	/**
	 * Length of the event being moved, in milliseconds; both date pickers write the new end as the
	 * new start plus this length, so the duration stays the same.
	 */
	long eventLength = 0;
	
	/**
	 * Completed-task mode: 0 greys completed tasks, 1 greys and strikes them through, 2 hides them
	 * from the list. The value -1 means not read yet, and onResume skips the hidden-tasks message
	 * when the old value is -1.
	 */
	int displayCompleted = -1;


	Dialog d1;	
	
	//notification
	private int notificationId = 5;
	/**
	 * Used to show the sync notification in fillTasks and clear-finished, and to cancel it when a
	 * "SendList" reply arrives.
	 */
	private NotificationManager notificationManager;
	/**
	 * Built once in onCreate and reused under notificationId, so repeated syncs update a single
	 * notification and don't stack new ones.
	 */
	private Notification notification;
	
	
	CharSequence titleText = "beOrganized sync";
	CharSequence bodyText = "Google Task Synchronization";
	
	
	/**
	 * Local midnight of the first shown day; set to today in onCreate and by "go to today", and to
	 * the picked day by "go to date". Every window bound is measured from it.
	 */
	long startTimeOfCalendar = 0;

	/**
	 * color of cal
	 */
	public ArrayList<CalendarColor> calendarColors = new ArrayList<CalendarColor>(); 
	
	/**
	 * Pairs a calendar's provider _id with its stored color value.
	 */
	private class CalendarColor {
		int calendarId;
		int color;
	}
	
	/**
	 * Czcionka w calym programie
	 */
	Typeface tf;
	
	TextView tView;
	
	/**
	 * Hour display mode: 24 selects HH:mm; any other value shows hh:mm with an AM/PM marker.
	 */
	public static int timeFormat = 24;
	/**
	 * "ddmm", also the value while the preference is unset, puts the day before the month in
	 * separator titles; any other value puts the month first.
	 */
	public static String dateFormat = "ddmm";
	
	
	
	/**
	 * Set false whenever a request is sent to the service and true when a task list comes back;
	 * onPrepareOptionsMenu copies it to the sync menu item, so a second sync can't be started
	 * while one is pending.
	 */
	public static boolean btnSyncEnabled;
	
	
	
	
	
	SharedPreferences config;
	
	/**
	 * The "listakalendarzy1" value at the last refresh; onResume compares it with the stored
	 * preference to decide whether events must be queried again.
	 */
	String activeCalendars = "";
	
    AlertDialog.Builder dBuilder;
    AlertDialog d;

	
	/**
	 * Day of month at the last refresh; it starts at 0, which never matches a real day, so the
	 * first onResume always reloads events.
	 */
	int dayOfMonth = 0;
	
	/**
	 * True after "go to today", false after "go to date".
	 */
	boolean amIonToday = true;
	
	/**
	 * Month picker of the open date dialog; its dismiss listeners read year, month (1-based) and
	 * day from it, with a day of 0 meaning nothing was picked.
	 */
	MonthView mv;
	
	/**
	 * Start time of the separator whose microphone button was pressed; the voice result uses it as
	 * the new task's date, and 0 (the no-date section) gives an undated task.
	 */
	long micStartDate;
	
	Dialog tutDialog;
	//for menu
	Dialog tutDialog2;
	
	/**
	 * Tutorial view inside tutDialog; its dontShow value is saved when that dialog is dismissed.
	 */
	TutorialView tv;
	//for menu
	TutorialViewForMenu tvfm;
	
	/**
	 *  Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Font used for row texts; it is loaded before any row can be drawn.
		tf = Typeface.createFromAsset(getAssets(), "fonts/ghotic.ttf");
		setContentView(R.layout.dragdrop);
		
		
		preferences = getSharedPreferences("prefs", MODE_PRIVATE);
		
		
		//licencja
		
		Loguj.to("CHECK LICENCE");
		mHandler = new Handler();
		Loguj.to("CHECK LICENCE1");
	    // Device id used, with the package name, to set up the license policy's stored data.
	    final String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	    Loguj.to("CHECK LICENCE2");

        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        Loguj.to("CHECK LICENCE3");
        // ServerManagedPolicy decides from the server's answer and its own saved state;
        // BASE64_PUBLIC_KEY is the key used to check the answer.
        mChecker = new LicenseChecker(this,
                new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY);
        Loguj.to("CHECK LICENCE4");
       
        Loguj.to("CHECK LICENCE5");
        // The check runs asynchronously; allow, dontAllow or applicationError on
        // MyLicenseCheckerCallback are called later, and onCreate keeps going without waiting.
        mChecker.checkAccess(mLicenseCheckerCallback);
        Loguj.to("CHECK LICENCE6");
		
		lvMain = getListView();
		

        // Every "com.lorronix.pro.SER2ACT" broadcast, which is how the service answers, is
        // passed to showDataFromIntent; onDestroy unregisters this same receiver.
        tlReceiver = new TaskListReceiver();		
		IntentFilter filter = new IntentFilter("com.lorronix.pro.SER2ACT");
		this.registerReceiver(tlReceiver, filter);

		// Starts the service that answers the ACT2SER, ADD2SER, DEL2SER and CLR2SER broadcasts
		// sent from this activity.
		startService(new Intent(this,  PimService.class));
		
        d1 = new Dialog(this);
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Tapping the notification opens this activity; the LED flags make the notification blink
		// red while a sync is in progress.
		notification = new Notification(R.drawable.sync_icon, "beOrganized Sync", System.currentTimeMillis());
		Intent notificationIntent = new Intent(this, dragDropEvents.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(), titleText,	bodyText, contentIntent);
		
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 10;
		notification.ledOffMS = 10;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults |= Notification.DEFAULT_LIGHTS;

		SharedPreferences settings = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		user = settings.getString("login","");
		pass = settings.getString("pass","");
		
		// Whether Google task sync is on, defaulting to true; it controls the login prompt below
		// and whether the sync menu item shows.
		syncTasks = settings.getBoolean("syncWithGoogle", true);
		
		// Integer.valueOf requires the stored string to be numeric; the default "0" is used when
		// the preference is missing.
		dShowTut = Integer.valueOf(settings.getString("notShowTut", "0"));
		
		
		tutDialog = new Dialog(this);
		tv = new TutorialView(this);
		
		tutDialog.setContentView(tv);
		tutDialog.setTitle("Quick tutorial");
		
		//######### po zamknieciu instrukcji #############
		tutDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog){
			
				

				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("notShowTut", String.valueOf(tv.dontShow));
				editor.commit();
			}

		});
		if (dShowTut == 0) tutDialog.show();
		
		// With sync enabled but no stored login or password, the user is sent to the login screen
		// first.
		if((user.length() == 0 || pass.length() == 0) && syncTasks){
			Intent intent2 = new Intent(getApplicationContext(), GoogleLogin.class);
			startActivityForResult(intent2, 12345678);
		}
				
		// Calendar colors are loaded before the first list is built, so calendar rows get their
		// tint from the first draw.
		getCalendarsColors();

		globalTempCalendar = Calendar.getInstance();
		
		// Truncates now to local midnight so the window starts at the beginning of today.
		Calendar ograniczenieDol = Calendar.getInstance();
        ograniczenieDol.set(Calendar.HOUR_OF_DAY, 0);
        ograniczenieDol.set(Calendar.MINUTE, 0);
        ograniczenieDol.set(Calendar.SECOND, 0);
        ograniczenieDol.set(Calendar.MILLISECOND, 0);
        
        startTimeOfCalendar = ograniczenieDol.getTimeInMillis();
		
		config = getSharedPreferences("prefs", MODE_PRIVATE);
		// Window length, hour format and completed-task mode come from the preferences before the
		// first queries, because the queries and the filters depend on them.
		numberOfShownDays = Integer.valueOf(config.getString("list", "7"));
		
		timeFormat = Integer.valueOf(config.getString("hformat", "24"));
		displayCompleted = Integer.valueOf(config.getString("wyswietlanieukonczonych", "0"));
		
		activeCalendars = config.getString("listakalendarzy1", "");
		
		// Events are queried first and then merged; mainTaskList is still empty here, so tasks
		// appear only when the service's first broadcast arrives and triggers another rebuild.
		updateEventList();
		updateEventRepList();
		createMainList();

	}

	
	String user;
	String pass;
	 
	boolean syncTasks;
	 

	private TaskListReceiver tlReceiver;
	private ListView lvMain;
	private MainListAdapter mAdapter;

	
	/**
	 * Replaces the task list with the one in the broadcast, filters it into mainTaskList, rebuilds
	 * and redraws the whole list, and keeps the scroll position. Any exception is logged, and the
	 * old display stays.
	 */
	private void showDataFromIntent(Intent intent)
	{
		try
		{
			this.taskList = intent.getParcelableArrayListExtra("com.lorronix.pro.Task");
			this.mainTaskList = new ArrayList<AgendaEvent>();
			
			Calendar dzis = Calendar.getInstance();
			dzis.set(Calendar.HOUR_OF_DAY, 0);
			dzis.set(Calendar.MINUTE, 0);
			dzis.set(Calendar.SECOND, 0);
			dzis.set(Calendar.MILLISECOND, 0);
			// Today's midnight; it is compared with startTimeOfCalendar to tell whether the view
			// begins today.
			long dzisMS = dzis.getTimeInMillis();
			
			for (int i = 0; i < taskList.size(); i++)
			{
				Task tmpTask = taskList.get(i);
				
				AgendaEvent tmpItem = new AgendaEvent();
				tmpItem.setAlarm(false);
				tmpItem.setId(taskList.get(i).id);
				tmpItem.setKind(0);
				tmpItem.setName(taskList.get(i).content);
				tmpItem.setStartDate(tmpTask.date);
				tmpItem.setTaskStatus(tmpTask.status);
				
				long dol = startTimeOfCalendar;
				// Upper bound of the window; with 7 days shown it is startTimeOfCalendar + 8 ×
				// 86,400,000 = startTimeOfCalendar + 691,200,000 ms.
				long gora = dol + ((long) (numberOfShownDays+1) * 24 * 60 * 60 * 1000);
				
				// displayCompleted == 2: completed tasks are hidden
				if (tmpItem.getTaskStatus() && this.displayCompleted == 2) { //nie pokazujemy gotowych
				} else 
					
				if (tmpItem.getStartDate() > gora ) {
				} else if (dzisMS == startTimeOfCalendar) {
					// When the view starts today, everything up to the upper bound is kept except
					// completed tasks dated before today. Open overdue tasks and tasks with date 0
					// stay listed.
					if (tmpItem.getTaskStatus() && tmpItem.getStartDate() < dzisMS) { //gotowe zadanie z przeszloscia
					} else {
						this.mainTaskList.add(tmpItem); //dziesiejszy dzien
					}
				} else {
					
					// When the view starts on another day, a task is kept if it is dated from the
					// window start on and is either open or dated today or later. Undated tasks
					// (date 0) are added by the separate check below.
					if (tmpItem.getStartDate() >= startTimeOfCalendar && 
						(!tmpItem.getTaskStatus() || tmpItem.getStartDate() >= dzisMS)) {
						this.mainTaskList.add(tmpItem); //ma date z zakresu
					}
					
					if (tmpItem.getStartDate() == 0 ) {
						this.mainTaskList.add(tmpItem); //NO DATE
					}
				}

			}

			String act = intent.getStringExtra("Action");
			// A "SendList" action marks the end of a full sync, so the sync notification is
			// removed.
			if (act != null && act.compareTo("SendList") == 0) {
				notificationManager.cancel(notificationId);
			}
			
			// Records the first visible row and its pixel offset before the rebuild replaces the
			// adapter, then restores them so the list doesn't jump to the top.
			int index = this.lvMain.getFirstVisiblePosition();
		    View v = this.lvMain.getChildAt(0);
		    int top = (v == null) ? 0 : v.getTop();
			createMainList();
			updateView();
			this.lvMain.setSelectionFromTop(index, top);
			
			
			// A task list has arrived, so the sync command can be offered again.
			btnSyncEnabled = true;
		}
		catch (Exception e)
		{
			Loguj.to("Blad w receiver: " + e);
		}
	}
	
	/**
	 * Loads non-recurring events overlapping the window into mainCalList. Events spanning several
	 * days are split into one row per day. Any exception is logged, which leaves the list partly
	 * filled.
	 */
	public void updateEventList()
	{
		try
		{
			Loguj.toW("ZWYKLA LISTA");
			mainCalList.clear();
			
			ContentResolver cr = getContentResolver();

			String[] projection = new String[] { "calendar_id", "_id", "dtstart",
					"dtend", "title", "allDay", "hasAlarm", "rrule", "duration" };
			Uri calendars = CalendarURI.getUri("events");

			String sel;

			long dol = startTimeOfCalendar;
			long gora = dol + ((long) (numberOfShownDays+1) * 24 * 60 * 60 * 1000);


			// The calendar preference is inserted into the SQL selection exactly as stored. An
			// empty value selects calendar_id=0; a missing preference is caught by the "-1" check below.
			if (config.getString("listakalendarzy1", "0").length() > 0) {
				sel = "duration is null and "
						+ // BLOKADA EVENTOW Z POWTARZANIEM!!!
						"dtend>" + String.valueOf(dol) + " and dtstart<"
						+ String.valueOf(gora) + " and (calendar_id="
						+ config.getString("listakalendarzy1", "0") + ")";
			} else {
				sel = "duration is null and calendar_id=0"; // jesli master maskuje
															// wszystkie (pusty tajmer
															// mastera)
			}

			// The value "-1" overrides the choice above and selects every calendar, with only a
			// lower bound on the end time.
			if (config.getString("listakalendarzy1", "-1").compareTo("-1") == 0) {
				sel = "duration is null and dtend>" + String.valueOf(dol);
			}

			Cursor managedCursor = cr.query(calendars, projection, sel, null,
					"dtstart ASC");

			if (managedCursor != null && managedCursor.moveToFirst()) {

				String eventName;
				long eventStart;
				long eventEnd;
				int eventID;
				int eventAllDay;
				int eventAlarm;
				
				boolean alarm;
				

				int calendarColumnID;
				int calendarID;

				int idCol = managedCursor.getColumnIndex("_id");
				int nameCol = managedCursor.getColumnIndex("title");
				int startDateCol = managedCursor.getColumnIndex("dtstart");
				int endDateCol = managedCursor.getColumnIndex("dtend");
				int allDayCol = managedCursor.getColumnIndex("allDay");
				int alarmCol = managedCursor.getColumnIndex("hasAlarm");
				calendarColumnID = managedCursor.getColumnIndex("calendar_id");
				Calendar daysCountCal = Calendar.getInstance();
				do {
					eventName = managedCursor.getString(nameCol);
					eventStart = managedCursor.getLong(startDateCol);
					eventEnd = managedCursor.getLong(endDateCol);
					eventID = managedCursor.getInt(idCol);
					eventAllDay = managedCursor.getInt(allDayCol);
					eventAlarm = managedCursor.getInt(alarmCol);
					calendarID = managedCursor.getInt(calendarColumnID);
					
					// Midnight of the window's first day, rebuilt for each row and used as the
					// lower bound in all the checks below.
					Calendar odRana = Calendar.getInstance();
					odRana.setTimeInMillis(startTimeOfCalendar);
					odRana.set(odRana.getTime().getYear()+1900, odRana.getTime().getMonth(), odRana.getTime().getDate(), 0, 0);
					

					// Keeps events that end at or after the window start and start no later than
					// numberOfShownDays days after it.
					if (odRana.getTimeInMillis() <= eventEnd
						&& (odRana.getTimeInMillis()+(86400000L*numberOfShownDays)) >= eventStart ) {

					
						AgendaEvent tmpItem = new AgendaEvent();
						
						alarm = (eventAlarm > 0) ? true : false;

						tmpItem.setAlarm(alarm);
						tmpItem.setId(eventID);

						tmpItem.setKind(1);

						tmpItem.setName(eventName);
						tmpItem.setStartDate(eventStart);
						tmpItem.setEndDate(eventEnd);

						boolean isADay = false;

						if (eventAllDay == 0) {
							isADay = false;
							tmpItem.setAllDay(false);
						} else {
							// The stored start of an all-day event is moved back by the default
							// zone's offset at that instant; with 3,600,000 ms, the start moves
							// back 3,600,000 ms.
							isADay = true;
							tmpItem.setAllDay(true);
							tmpItem.setStartDate(eventStart
									- TimeZone.getDefault().getOffset(eventStart));
						}
						tmpItem.setCalendarId(calendarID);

						// Whole days between end and start, which is the integer quotient taken
						// before ceil; an all-day event lasting 259,200,000 ms gives 3.
						int iloscDni = (int) Math.ceil((eventEnd - eventStart) / 86400000L);

						if (isADay == true) {
							// For all-day events, adds a copy for each day after the first, at
							// the shifted start plus i days, but only copies that fall on or after
							// the window start.
							for (int i = 1; i < iloscDni; i++) {

								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
										.clone();

								tmpItem2.setStartDate(tmpItem.getStartDate() + ((long) i * 24 * 60 * 60 * 1000));

								if (odRana.getTimeInMillis() <= tmpItem2.getStartDate() ) {
									mainCalList.add(tmpItem2);
								}
								
							}
						} else {
							
							// For timed events, counts the calendar days touched: firstDayOfEvent
							// is midnight of the start day and lastDayOfEvent the last millisecond
							// of the day of the event's last millisecond, so an end at midnight
							// ends the day before. From 22:00 to 02:00 the next day,
							// lastDayOfEvent − firstDayOfEvent is 172,799,999 ms, and ceil gives 2.
							daysCountCal.setTimeInMillis(eventStart);
							daysCountCal.set(Calendar.HOUR_OF_DAY, 0);
							daysCountCal.set(Calendar.MINUTE, 0);
							daysCountCal.set(Calendar.SECOND, 0);
							daysCountCal.set(Calendar.MILLISECOND, 0);
							
							long firstDayOfEvent = daysCountCal.getTimeInMillis();
							
							daysCountCal.setTimeInMillis(eventEnd - 1);
							daysCountCal.set(Calendar.HOUR_OF_DAY, 23);
							daysCountCal.set(Calendar.MINUTE, 59);
							daysCountCal.set(Calendar.SECOND, 59);
							daysCountCal.set(Calendar.MILLISECOND, 999);

							long lastDayOfEvent = daysCountCal.getTimeInMillis();

							iloscDni = (int) Math.ceil((double) (lastDayOfEvent-firstDayOfEvent) / 86400000);
							
							Loguj.toW(iloscDni + ": "
									+ tmpItem.getName());
							// The first piece is cut off at midnight after the first day, each
							// full day in between becomes an all-day copy, and the last piece
							// starts one millisecond after the last day's midnight and keeps the
							// real end time. For 2 days there are no middle copies.
							if (iloscDni > 1) {
								tmpItem.setEndDate(firstDayOfEvent+86400000);

								for (int i = 1; i < iloscDni - 1; i++) {
									AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
									tmpItem2.setStartDate(firstDayOfEvent + ((long) i * 24 * 60 * 60 * 1000));
									tmpItem2.setAllDay(true);
									 
									if (odRana.getTimeInMillis() <= tmpItem2.getStartDate() ) {
										mainCalList.add(tmpItem2);
									}
									 
								}
								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
								tmpItem2.setStartDate(firstDayOfEvent + ((iloscDni-1) * ((long)24 * 60 * 60 * 1000)) + 1 );
								tmpItem2.setAllDay(false);
								tmpItem2.setEndDate(eventEnd);
								 
								 if (odRana.getTimeInMillis() <= tmpItem2.getStartDate() ) {
									 mainCalList.add(tmpItem2);
								}
							}
						}
						

						// The first piece is added only if it starts inside the window; an event
						// that began before the window shows only its later per-day pieces.
						if (odRana.getTimeInMillis() <= tmpItem.getStartDate() ) {
							mainCalList.add(tmpItem);
						}
					}
					

				} while (managedCursor.moveToNext());

			}
			managedCursor.close();
		}
		catch (Exception e)
		{
			Loguj.toW(e);
		}
	}
	
	/**
	 * Expands recurring events (rrule set) into mainCalRepList, occurrence by occurrence, for the
	 * shown window only. The query has no date limit, so the filtering happens in the loop, and
	 * a row that throws is logged and skipped.
	 */
	public void updateEventRepList()
	{
		try
		{
			this.mainCalRepList.clear();

			ContentResolver cr = getContentResolver();

			String[] projection = new String[] { "calendar_id", "_id", "dtstart",
					"dtend", "title", "allDay", "hasAlarm", "rrule", "duration",
					"eventTimezone" };
			Uri calendars = CalendarURI.getUri("events");

			String sel;

			// Builds the calendar selection the same way as updateEventList, including the "-1"
			// value that selects all calendars.
			if (config.getString("listakalendarzy1", "0").length() > 0) {
				sel = "rrule not null and (calendar_id="
						+ config.getString("listakalendarzy1", "0") + ")";
			} else {
				sel = "rrule not null and calendar_id=0"; // jesli master
															// maskuje wszystkie (pusty
															// tajmer mastera)
			}

			if (config.getString("listakalendarzy1", "-1").compareTo("-1") == 0) {
				sel = "rrule not null";
			}

			Cursor managedCursor = cr.query(calendars, projection, sel, null,
					"dtstart ASC");

			if (managedCursor.moveToFirst()) {
				String name;
				long startDate;

				String rrule;
				String eventTZString;

				long endDate;

				int eventID;
				int eventAllDay;
				int eventAlarm;

				boolean alarm;
				boolean isADay;

				int calendarColumnID;
				int calendarID;

				long eventDuration;

				int idCol = managedCursor.getColumnIndex("_id");
				int nameCol = managedCursor.getColumnIndex("title");
				int startDateCol = managedCursor.getColumnIndex("dtstart");
				int endDateCol = managedCursor.getColumnIndex("dtend");
				int allDayCol = managedCursor.getColumnIndex("allDay");
				int alarmCol = managedCursor.getColumnIndex("hasAlarm");
				int rruleCol = managedCursor.getColumnIndex("rrule");
				calendarColumnID = managedCursor.getColumnIndex("calendar_id");

				int timeZoneColumnID = managedCursor.getColumnIndex("eventTimezone");

				int durationCol = managedCursor.getColumnIndex("duration");
				Calendar daysCountCal = Calendar.getInstance();
				do {
					try {
					name = managedCursor.getString(nameCol);
					startDate = managedCursor.getLong(startDateCol);

					endDate = managedCursor.getLong(endDateCol);
					eventID = managedCursor.getInt(idCol);
					eventAllDay = managedCursor.getInt(allDayCol);
					eventAlarm = managedCursor.getInt(alarmCol);
					calendarID = managedCursor.getInt(calendarColumnID);
					// The stored rule lacks the "RRULE:" prefix that the iterator's parser
					// expects, so it is added here.
					rrule = "RRULE:" + managedCursor.getString(rruleCol);

					eventTZString = managedCursor.getString(timeZoneColumnID);

					Date start = new Date(startDate);

					// duration is stored as e.g. "P3600S": strip the first and last character
					String duration = managedCursor.getString(durationCol);
					// For all-day events the same number is later treated as days, so a duration
					// of 1 gives 86,400,000 ms. For timed events it counts seconds.
					eventDuration = Long.parseLong(duration.substring(1,
							duration.length() - 1));

					Calendar odRana = Calendar.getInstance();
					// Events without a stored time zone are expanded in the device's default zone.
					if (eventTZString == null) {
						eventTZString = TimeZone.getDefault().getID();
					}
					

					
					odRana.setTimeInMillis(startTimeOfCalendar);
					odRana.set(odRana.get(Calendar.YEAR), odRana.get(Calendar.MONTH), odRana.get(Calendar.DATE), 0, 0,0);
				
					Calendar origStartTime = Calendar.getInstance();
					origStartTime.setTimeInMillis(startDate);

					Calendar occStart = Calendar.getInstance();
					
					int licznik = 0;
					// Walks occurrences in ascending order from the first start, in the event's
					// own time zone.
					for (Date date : DateIteratorFactory.createDateIterable(
							rrule, start, TimeZone.getTimeZone(eventTZString), true)) {
						
						licznik++;
						// Stops after 730 occurrences, so an unbounded rule can't keep the loop
						// running forever.
						if (licznik > 730) break;

						// Puts the occurrence's day together with the hour and minute of the
						// original start, in the device calendar.
						occStart.set(date.getYear() + 1900, date.getMonth(), date.getDate(),origStartTime.get(Calendar.HOUR_OF_DAY), origStartTime.get(Calendar.MINUTE));
						
						long evStart = occStart.getTimeInMillis();
						long evEnd; 
						
						if (eventAllDay == 0) {
							evEnd = evStart + eventDuration * 1000;
						} else {
							evEnd = evStart + (eventDuration * 1000 * 60 * 60 * 24);
						}
						
						// Skips occurrences that end before the window, and stops at the first one
						// starting after the window's last day; since the order is ascending, none
						// later can fit.
						if (odRana.getTimeInMillis() > evEnd  ) {
							continue;
						}
						
						if (odRana.getTimeInMillis()+(86400000L*numberOfShownDays) < occStart.getTimeInMillis()) {
							break;
						}

						
						AgendaEvent tmpItem = new AgendaEvent();

						alarm = (eventAlarm > 0) ? true : false;
						isADay = (eventAllDay > 0) ? true : false;

						tmpItem.setAlarm(alarm);
						tmpItem.setId(eventID);

						tmpItem.setKind(1);

						tmpItem.setName(name);
						tmpItem.setCalendarId(calendarID);

						tmpItem.setStartDate(evStart);

						if (eventAllDay == 0) {
							isADay = false;
							tmpItem.setAllDay(false);
						} else {
							isADay = true;
							tmpItem.setAllDay(true);
							// All-day occurrences are shifted by the event zone's offset at that
							// instant, then truncated to that day's midnight, so they sort and
							// group on the correct local day.
							Calendar wstrzykToCal = Calendar.getInstance();

							wstrzykToCal.setTimeInMillis(tmpItem.getStartDate()
									- TimeZone.getTimeZone(eventTZString)
											.getOffset(tmpItem.getStartDate()));

							wstrzykToCal.set(Calendar.MINUTE, 0);
							wstrzykToCal.set(Calendar.HOUR_OF_DAY, 0);
							wstrzykToCal.set(Calendar.SECOND, 0);

							tmpItem.setStartDate(wstrzykToCal.getTimeInMillis());
						}
						
						tmpItem.setEndDate(evEnd);


						// The same per-day split as in updateEventList, applied to every
						// occurrence, with evStart and evEnd in place of the stored start and end.
						int iloscDni = (int) Math.ceil((evEnd - evStart) / 86400000L);

						if (isADay == true) {
							for (int i = 1; i < iloscDni; i++) {

								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem
										.clone();

								tmpItem2.setStartDate(tmpItem.getStartDate() + ((long) i * 24 * 60 * 60 * 1000));
															
								if (odRana.getTimeInMillis() <= tmpItem2.getStartDate() ) {
									mainCalRepList.add(tmpItem2);
								}
							}
						} else {
							
							daysCountCal.setTimeInMillis(evStart);
							daysCountCal.set(Calendar.HOUR_OF_DAY, 0);
							daysCountCal.set(Calendar.MINUTE, 0);
							daysCountCal.set(Calendar.SECOND, 0);
							daysCountCal.set(Calendar.MILLISECOND, 0);
							
							long firstDayOfEvent = daysCountCal.getTimeInMillis();
							
							daysCountCal.setTimeInMillis(evEnd - 1);
							daysCountCal.set(Calendar.HOUR_OF_DAY, 23);
							daysCountCal.set(Calendar.MINUTE, 59);
							daysCountCal.set(Calendar.SECOND, 59);
							daysCountCal.set(Calendar.MILLISECOND, 999);

							long lastDayOfEvent = daysCountCal.getTimeInMillis();

							Loguj.toW(((lastDayOfEvent-firstDayOfEvent) / 8.64E07) + ": "
									+ tmpItem.getName());
							iloscDni = (int) Math.ceil((double) (lastDayOfEvent-firstDayOfEvent) / (long)86400000);
							
							Loguj.toW(iloscDni + ": "
									+ tmpItem.getName());
							if (iloscDni > 1) {
								tmpItem.setEndDate(firstDayOfEvent+86400000);

								for (int i = 1; i < iloscDni - 1; i++) {
									AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
									tmpItem2.setStartDate(firstDayOfEvent + ((long) i * 24 * 60 * 60 * 1000));
									tmpItem2.setAllDay(true);
								
									if (odRana.getTimeInMillis() <= tmpItem2.getStartDate()) {
										mainCalRepList.add(tmpItem2);
									}
								 
									
								}
								AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
								tmpItem2.setStartDate(firstDayOfEvent + ((iloscDni-1) * ((long)24 * 60 * 60 * 1000)) + 1 );
								tmpItem2.setAllDay(false);
								tmpItem2.setEndDate(evEnd);
								 
								if (odRana.getTimeInMillis() <= tmpItem2.getStartDate()) {
									mainCalRepList.add(tmpItem2);
								}
							}
						}
						
						
						// Like single events, the first piece of an occurrence is listed only if
						// it starts inside the window.
						if (odRana.getTimeInMillis() <= tmpItem.getStartDate()) {
							mainCalRepList.add(tmpItem);
						}


					} // koniec petli DateIterator

					// A row whose duration or rule can't be read is logged and skipped.
					} catch (Exception e) { Loguj.to("Blad w REP LIst: " + e.getMessage()); }
				} while (managedCursor.moveToNext());
			}
			managedCursor.close();
		}
		catch (Exception e)
		{
			Loguj.to("Blad w REP LIst: " + e.getMessage());
		}
	}
	
	/**
	 * Must run after any of the three source lists changes. Because prepareMainListSep makes a new
	 * adapter, updateView is needed afterwards to put that adapter on the ListView.
	 */
	public void createMainList()
	{
		this.mainListNoSep.clear();
		this.mainListNoSep.addAll(this.mainTaskList);
		this.mainListNoSep.addAll(this.mainCalList);
		this.mainListNoSep.addAll(this.mainCalRepList);
		
		// ItemComparator decides the merged order, which prepareMainListSep relies on when it
		// groups items into days.
		Collections.sort(this.mainListNoSep, new ItemComparator());
		
		// The "displayEmptyDays" preference, default true, picks between a separator for every day
		// and separators only for days that have items.
		prepareMainListSep(config.getBoolean("displayEmptyDays", true));
		
	}
	
	/**
	 * Rereads the display preferences, reloads events when a setting or the current day has
	 * changed, then always asks the service for stored tasks. The screen is rebuilt only when the
	 * service's reply reaches showDataFromIntent.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean refreshCalendars = false;
		try {
			
			config = getSharedPreferences("prefs", MODE_PRIVATE);

			if (Integer.valueOf(config.getString("list", "7")) != numberOfShownDays) {
				numberOfShownDays = Integer.valueOf(config.getString("list", "7"));

				refreshCalendars = true;
			}

			// A missing "hformat" reads as 0 here, which differs from the current value, so a
			// reload happens and the value then becomes the default 24.
			if (Integer.valueOf(config.getString("hformat", "0")) != timeFormat) {
				timeFormat = Integer.valueOf(config.getString("hformat", "24"));

				refreshCalendars = true;
			}

			if (config.getString("dateformat", "ddmm").compareTo(dateFormat) != 0) {
				dateFormat = config.getString("dateformat", "ddmm");
				refreshCalendars = true;
			}

			int displayCompletedOld = displayCompleted;
			displayCompleted = Integer.valueOf(config.getString("wyswietlanieukonczonych", "0"));
			// Shown only on a change into hide mode from a value that was actually set earlier.
			if (displayCompletedOld != displayCompleted && displayCompleted == 2
					&& displayCompletedOld != -1) {
				Pokaz.to(this, getString(R.string.messageHiddenTasks));
			}

			if (Integer.valueOf(config.getString("list", "7")) != numberOfShownDays) {
				numberOfShownDays = Integer.valueOf(config.getString("list", "7"));

				refreshCalendars = true;
			}

			if (activeCalendars != config.getString("listakalendarzy1", "")) {
				activeCalendars = config.getString("listakalendarzy1", "");

				refreshCalendars = true;
			}

			// A new day since the last refresh forces a reload of events.
			int currDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			if (dayOfMonth != currDay) {
				dayOfMonth = currDay;

				refreshCalendars = true;
			}

			if (refreshCalendars == true) {

				updateEventList();
				updateEventRepList();

			}
			

			// The DB-only request below is pending, so sync is disabled until the reply arrives.
			btnSyncEnabled = false;
			fillTasksOnlyDB();
		} catch (NumberFormatException e){
			Loguj.to("Blad on reasume: " + e);
		}
	}
		
	/**
	 * Joins the names of all listed items with '+' and turns spaces into '+'; "Buy milk" and "Gym"
	 * give "Buy+milk+Gym+", with a trailing plus.
	 */
	String getKeyWordsForAds(){
		String result = "";
		
		for(int i = 0; i < mainListNoSep.size(); i++){
			String tmp = mainListNoSep.get(i).getName();
			result += tmp+"+";
		}
		
		return result.replaceAll(" ","+");
	}
	
		
	@Override
	protected void onDestroy() {
			
		// Pairs with registerReceiver in onCreate, so broadcasts stop reaching this finished
		// activity.
		unregisterReceiver(tlReceiver);
		super.onDestroy();
	}

	
	/**
	 * context menu
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		// The group id is the list position stored when the menu was built in getView, so it
		// indexes mainListSep directly.
		int itemID = (int) mainListSep.get(item.getGroupId()).getId(); // ID EVENTU Z MENU CTX
		
		if (mainListSep.get(item.getGroupId()).isCalendar()){
			switch (item.getItemId()) {
			case MENU_CTX_CHANGEDATE:{
				mAdapter.showDataPickerForEvent(itemID);
				break;
			}
			case MENU_CTX_MODIFY:{
				// An id of 0 opens no editor. Request code 69691 makes onActivityResult reload the
				// event lists the editor reports as changed.
				if (itemID != 0) {
					Intent intent = new Intent(getApplicationContext(),edycja.class);
					intent.putExtra("evID",String.valueOf(itemID));
					startActivityForResult(intent,69691);
				}
				
				break;
			}
			case MENU_CTX_DEL:{
				// The id is kept in sEvID because the confirm dialog built in onCreateDialog can't
				// take arguments; dialog 0 deletes an event and dialog 1 a task.
				sEvID = String.valueOf(itemID);
				showDialog(0);
				break;
			}
			}
		}
		
		if (mainListSep.get(item.getGroupId()).isTask()){
			switch (item.getItemId()) {
			case MENU_CTX_CHANGEDATE:{
				mAdapter.showDataPickerForTask(itemID);
				break;
			}
			case MENU_CTX_MODIFY:{
				/*
				 * edit task
				 */
				
				Task tmpTask = new Task();

			    // Finds the full Task by id; the last match wins, and a blank Task is sent if none
			    // matches.
			    for (int i=0; i < taskList.size(); i++)
			    {
			        if(taskList.get(i).id == itemID)
			        {
			          tmpTask = taskList.get(i);
			        }
			    }
			    
			    Intent intent_edit = new Intent(this, EditTaskActivity.class);
			    intent_edit.putExtra("com.lorronix.pro.Task", tmpTask);

			    intent_edit = intent_edit.putExtra("Action", "Edit");
			    startActivity(intent_edit);
				
				break;
			}
			case MENU_CTX_DEL:{
				sEvID = String.valueOf(itemID);
				showDialog(1);
				break;
			}
			}
		}
		
		
		return true;
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
	    // Runs each time the menu opens, so the sync item follows the latest btnSyncEnabled and
	    // syncWithGoogle values.
	    super.onPrepareOptionsMenu(menu);

		MenuItem btnSync = menu.findItem(R.id.sync);
		
        btnSync.setEnabled(btnSyncEnabled);
		
        syncTasks = preferences.getBoolean("syncWithGoogle", true);

        btnSync.setVisible(syncTasks);
	    return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.goto_today:{
	        // Moves the window back to today's midnight and reloads events; tasks are asked for
	        // again, and the list redraws when they arrive.
	        Calendar ograniczenieDol = Calendar.getInstance();
	        ograniczenieDol.set(Calendar.HOUR_OF_DAY, 0);
	        ograniczenieDol.set(Calendar.MINUTE, 0);
	        ograniczenieDol.set(Calendar.SECOND, 0);
	        ograniczenieDol.set(Calendar.MILLISECOND, 0);
	        startTimeOfCalendar = ograniczenieDol.getTimeInMillis();
	        
			amIonToday = true;
			
			updateEventList();
			updateEventRepList();
			fillTasksOnlyDB();
			
			break;
		}
		case R.id.goto_date:{
		
			showDataPickerForGotoDate();
			
			break;
		}
		
		case R.id.manual:{
			
				// A new tutorial dialog is built every time this item is chosen.
				tutDialog2 = new Dialog(this); 
				tvfm = new TutorialViewForMenu(this);
		    	
		    	
		    	tutDialog2.setContentView(tvfm);
		    	
		    	tutDialog2.setTitle("Quick tutorial");
		    	
		    	
		    	//################# blok kodu po zamknieciu okna dialogowego ########
		    	tutDialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 			 
		    	    @Override
		    	    public void onDismiss(DialogInterface dialog) {
		    	    }
		    	});
		    	
		    	tutDialog2.show();
			
			
			break;
		}
		
		case R.id.sync:{
			SharedPreferences settings = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
			
			user = settings.getString("login","");
			pass = settings.getString("pass","");
			// Without stored credentials, the login screen opens instead of a sync.
			if ((user.length() == 0 || pass.length() == 0)) {
				Intent intent2 = new Intent(getApplicationContext(), GoogleLogin.class);
				this.startActivity(intent2);
			} else{
				fillTasks();
			}
			btnSyncEnabled = false;
			
			break;
		}
		case R.id.clearfinished:{
			// Shows the sync notification, then asks the service to clear finished tasks; sync
			// stays off until the service sends a list back.
			notificationManager.notify(notificationId, notification);

			Intent intent = new Intent("com.lorronix.pro.CLR2SER");
			intent.setPackage(getPackageName());
			intent.putExtra("Action", "ClearFinished");
			sendBroadcast(intent);

			btnSyncEnabled = false;
			
			break;
		}
		case R.id.settings:{
			Intent intent = new Intent(this, Prefs.class);
			this.startActivity(intent);
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Shows the sync notification and asks the service for all tasks ("GetAll"). setPackage limits
	 * the broadcast to this app's receivers.
	 */
	private void fillTasks() {
		notificationManager.notify(notificationId, notification);
		
		Intent intent2 = new Intent("com.lorronix.pro.ACT2SER");
		intent2.putExtra("Action", "GetAll");
		intent2.setPackage(getPackageName());
		sendBroadcast(intent2);
		
		btnSyncEnabled = false;
	}	
	
	
	/**
	 * Asks the service for tasks with "GetAllOnlyDB" and no notification; onResume and the date
	 * jumps use it to refresh the list.
	 */
	private void fillTasksOnlyDB() {

		Intent intent2 = new Intent("com.lorronix.pro.ACT2SER");
		intent2.putExtra("Action", "GetAllOnlyDB");
		intent2.setPackage(getPackageName());
		sendBroadcast(intent2);
		
		btnSyncEnabled = false;
	}	
	
	/**
	 * Attaches the current mAdapter to the ListView and keeps the scroll position. It must follow
	 * createMainList, which replaces the adapter.
	 */
	private void updateView()
	{
		try
		{
			int index = lvMain.getFirstVisiblePosition();
		    View v = lvMain.getChildAt(0);
		    int top = (v == null) ? 0 : v.getTop();

			// Registers the list for context menus; each row's text view supplies the menu items
			// through its own listener set in getView.
			this.registerForContextMenu(lvMain);
			
			
			this.lvMain.setAdapter(mAdapter);
		    
		    this.lvMain.setSelectionFromTop(index, top);
		}
		catch (Exception e)
		{
			Loguj.to("Blad w UpdateView: " + e);
		}
	}
	
	/**
	 * Fills mainListSep from the sorted mainListNoSep by adding separators and items to a fresh
	 * adapter. Returns how many day separators were added after the first one; the no-date
	 * separator is not counted.
	 */
	private int prepareMainListSep(boolean putEmptyDay) {
		
		int unikatoweSeparatorySuma = 0;
		
		this.mainListSep.clear();
		mAdapter = new MainListAdapter(this);
		
		Calendar today = Calendar.getInstance();
		
		today.setTimeInMillis(startTimeOfCalendar);
		
		// One day as a fixed 86,400,000 ms, used to step separators and to bound each day.
		long ONE_DAY = 86400000L;
		
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		
			
		AgendaEvent tmp = new AgendaEvent();
		
		boolean belkaBezTerminu = false;
		boolean posdzic = true;
		
		// Mode with a separator for every day: with 3 days shown it adds three day separators and
		// a no-date one, and returns 2. When no items exist, only the first day's separator is
		// added.
		if (putEmptyDay) { // pusta belka dla danego dnia
			AgendaEvent tmp1 = new AgendaEvent();

			config = getSharedPreferences("prefs", MODE_PRIVATE);
			
			if (dateFormat.compareTo("ddmm")==0) {
				tmp1.setName((String) DateFormat.format("EEEE, dd/MM", today.getTime()));
			} else {
				tmp1.setName((String) DateFormat.format("MM/dd, EEEE", today.getTime()));
			}

			tmp1.setStartDate(today.getTimeInMillis());

			mAdapter.addSeparatorItem(tmp1);
			
			if (this.mainListNoSep.size() != 0) {
				
				int i, j;
				
				for (j = 0; j < this.mainListNoSep.size(); j++) {
					
					// The first day collects every dated item before its end, so items dated
					// earlier than the window start (such as open overdue tasks) appear under it.
					if (this.mainListNoSep.get(j).getStartDate() < today.getTimeInMillis()+ONE_DAY
							&& this.mainListNoSep.get(j).getStartDate() != 0) {
						
						mAdapter.addItem(this.mainListNoSep.get(j));
					}
				}
				
				
				for (i = 1; i < numberOfShownDays; i++) {
					
					tmp = new AgendaEvent();
										
					today.setTimeInMillis(today.getTimeInMillis()+ONE_DAY); // +  24h
					
					if (dateFormat.compareTo("ddmm")==0) {
						tmp.setName((String) DateFormat.format("EEEE, dd/MM",today.getTime())); 
					} else {
						tmp.setName((String) DateFormat.format("MM/dd, EEEE",today.getTime())); 
					}
					
					tmp.setStartDate(today.getTimeInMillis());
					
					mAdapter.addSeparatorItem(tmp);
					unikatoweSeparatorySuma++;
				
					// Each later day gets the items in [day midnight, next midnight); dated items
					// past the last shown day get no row.
					for (j = 0; j < this.mainListNoSep.size(); j++) {
						if (this.mainListNoSep.get(j).getStartDate() >= today.getTimeInMillis()
								&& this.mainListNoSep.get(j).getStartDate() < today.getTimeInMillis()+ONE_DAY) {
							
							mAdapter.addItem(this.mainListNoSep.get(j));
						}
					}
					
	
				}
				
				AgendaEvent tmp2 = new AgendaEvent();
				
				tmp2.setName(getResources().getText(R.string.nodatetasks).toString());
				
				mAdapter.addSeparatorItem(tmp2);
				
				// Items with start date 0 are listed under the no-date separator at the bottom.
				for (j = 0; j < this.mainListNoSep.size(); j++) {
					if (this.mainListNoSep.get(j).getStartDate() == 0) {
						
						mAdapter.addItem(this.mainListNoSep.get(j));
					}
				}
				
			}
		} else { //ZWYKLA BELKA TYLKO DLA UZUPELNEGO DNIA
			
			config = getSharedPreferences("prefs", MODE_PRIVATE);
			
			today.setTimeInMillis(startTimeOfCalendar);
			
			Loguj.toW("XXXXXXXXXXXXXXXXXXXX " +  today.getTime().toString());
			
			if (dateFormat.compareTo("ddmm")==0) {
				tmp.setName((String) DateFormat.format("EEEE, dd/MM",today.getTime())); 
			} else {
				tmp.setName((String) DateFormat.format("MM/dd, EEEE",today.getTime())); 
			}
			
			tmp.setStartDate(today.getTimeInMillis());
			
			mAdapter.addSeparatorItem(tmp);
			
			if (this.mainListNoSep.size() != 0) {
				
				Calendar tmpBelka = Calendar.getInstance();
				
				tmpBelka.setTimeInMillis(this.mainListNoSep.get(0).getStartDate());
				
				
				tmpBelka.set(Calendar.HOUR_OF_DAY, 0);
				tmpBelka.set(Calendar.MINUTE, 0);
				tmpBelka.set(Calendar.SECOND, 0);
				tmpBelka.set(Calendar.MILLISECOND, 0);
				
				
				// When the first item falls on a later day than the window start, that day's
				// separator follows the window-start separator at once.
				if ( tmpBelka.getTimeInMillis() > today.getTimeInMillis() ) {
					
					AgendaEvent tmp1 = new AgendaEvent();

					config = getSharedPreferences("prefs", MODE_PRIVATE);
					
					if (dateFormat.compareTo("ddmm")==0) {
						tmp1.setName((String) DateFormat.format("EEEE, dd/MM", tmpBelka.getTime()));
						Loguj.toW(tmpBelka.getTime().toString());
					} else {
						tmp1.setName((String) DateFormat.format("MM/dd, EEEE", tmpBelka.getTime()));
						Loguj.toW(tmpBelka.getTime().toString());
					}

					tmp1.setStartDate(tmpBelka.getTimeInMillis());

					mAdapter.addSeparatorItem(tmp1);
					unikatoweSeparatorySuma++;
				}
				
				
				
				
				// Looks at each item together with the next one, so the loop stops one short and
				// the last item is appended after it.
				for (int i = 0; i < this.mainListNoSep.size()-1; i++) {
					
					Calendar dataAktualnego = Calendar.getInstance();
					dataAktualnego.setTimeInMillis(this.mainListNoSep.get(i).getStartDate());
					
					Calendar dataNastepnego = Calendar.getInstance();
					dataNastepnego.setTimeInMillis(this.mainListNoSep.get(i+1).getStartDate());
					
					Loguj.to(this.mainListNoSep.get(i).getName() + " || " + dataAktualnego.getTime().toString());
					Loguj.to(this.mainListNoSep.get(i+1).getName() + "NAST: || " + dataNastepnego.getTime().toString());
					
					// No new separator is needed when the next item is on the same day, when both
					// lie within the first day, or when the next item is undated. For items on one
					// day, then a later day, then undated: same-day items run on, a separator goes
					// in before the later day, and the no-date separator goes in before the
					// undated item.
					if ( 
						 (dataAktualnego.getTime().getDate() == dataNastepnego.getTime().getDate() 
						 && dataAktualnego.getTime().getMonth() == dataNastepnego.getTime().getMonth() 
						 && dataAktualnego.getTime().getYear() == dataNastepnego.getTime().getYear())
						 || 
						 (dataAktualnego.getTimeInMillis() <= today.getTimeInMillis() && dataNastepnego.getTimeInMillis() < today.getTimeInMillis()+ONE_DAY) 
						 ||
						 this.mainListNoSep.get(i+1).getStartDate() == 0
					) {
						
						// posdzic makes sure the no-date separator is added only once, at the
						// first switch to undated items.
						if (this.mainListNoSep.get(i+1).getStartDate() == 0 && posdzic) {
							belkaBezTerminu = true;
							posdzic = false;
						}
						
						
						mAdapter.addItem(this.mainListNoSep.get(i));
						
						if (belkaBezTerminu) {
							AgendaEvent tmp1 = new AgendaEvent();
							tmp1.setName(getResources().getText(R.string.nodatetasks).toString());
							mAdapter.addSeparatorItem(tmp1);
							
							belkaBezTerminu = false;
						}
					} else {										
						// The next item starts a new day, so a separator titled with that day's
						// midnight is added after the current item.
						tmpBelka.setTimeInMillis(dataNastepnego.getTimeInMillis());
						
						
						tmpBelka.set(Calendar.HOUR_OF_DAY, 0);
						tmpBelka.set(Calendar.MINUTE, 0);
						tmpBelka.set(Calendar.SECOND, 0);
						tmpBelka.set(Calendar.MILLISECOND, 0);
						
					
						AgendaEvent tmp1 = new AgendaEvent();

						config = getSharedPreferences("prefs", MODE_PRIVATE);
						
						if (dateFormat.compareTo("ddmm")==0) {
							tmp1.setName((String) DateFormat.format("EEEE, dd/MM", tmpBelka.getTime()));
							Loguj.toW(tmpBelka.getTime().toString());
						} else {
							tmp1.setName((String) DateFormat.format("MM/dd, EEEE", tmpBelka.getTime()));
							Loguj.toW(tmpBelka.getTime().toString());
						}
						
						tmp1.setStartDate(tmpBelka.getTimeInMillis());
						
						mAdapter.addItem(this.mainListNoSep.get(i));
						mAdapter.addSeparatorItem(tmp1);
						unikatoweSeparatorySuma++;
					}
				}
				

				mAdapter.addItem(this.mainListNoSep.get(this.mainListNoSep.size()-1));
				
			}
		}
		return unikatoweSeparatorySuma;
	}
	
	/**
	 * Receives the service's SER2ACT broadcasts on the main thread and passes each one to
	 * showDataFromIntent.
	 */
	private class TaskListReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			showDataFromIntent(intent);
		}
	}

	/**
	 * Adapter over the activity's mainListSep. Its two TreeSets remember which positions hold
	 * separators and which hold tasks; every other position is a calendar row. A new adapter is
	 * made each time the list is rebuilt, so the sets start empty along with the list.
	 */
	private class MainListAdapter extends BaseAdapter {
		
		private static final int TYPE_TASK = 0;
		private static final int TYPE_CAL = 1;
		private static final int TYPE_SEPARATOR = 2;
		/**
		 * getViewTypeCount must return one more than the highest type id, so row views are
		 * recycled only between rows of the same layout.
		 */
		private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		private TreeSet mSeparatorsSet = new TreeSet();
		private TreeSet mTasksSet = new TreeSet();

		private LayoutInflater mInflater;
		
		Context ctx;

		public MainListAdapter(Context ctx) {
			
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.ctx = ctx;
		}

		public void addItem(final AgendaEvent item) {
			mainListSep.add(item);
			
			if(item.isTask())
			{
				// Records the new row's position as a task, since items are always appended at the
				// end.
				mTasksSet.add(mainListSep.size() - 1);
			}
			notifyDataSetChanged();
		}

		public void addSeparatorItem(final AgendaEvent item) {
			mainListSep.add(item);
			mSeparatorsSet.add(mainListSep.size() - 1);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : (mTasksSet.contains(position) ? TYPE_TASK : TYPE_CAL); 
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_MAX_COUNT;
		}

		@Override
		public int getCount() {
			return mainListSep.size();
		}

		@Override
		public AgendaEvent getItem(int position) {
			return mainListSep.get(position);
		}

		/**
		 * The position serves as the id, so ids change whenever the list is rebuilt.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		
		/**
		 * Reads the event's start, end, all-day flag and rule, then opens a date picker. All-day
		 * events get a month picker that moves only the date; timed events get the date-time
		 * slider dialog. Both keep the event's length.
		 */
		public void showDataPickerForEvent(int currID){
			
			
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "calendar_id", "_id", "title", "description", "eventLocation", "dtstart",
					"dtend", "hasAlarm", "allDay", "eventTimezone", "rrule" };
			
			
			String eventID = String.valueOf(currID);
			
			Uri event = CalendarURI.getUri("events/" + eventID);
			String evRrule = "";

			
			long evStart = 0;
			int evAllDay = 0;

			Cursor managedCursor = cr.query(event, projection, null, null, null);
			if (managedCursor.moveToFirst()) {

				int startDateCol = managedCursor.getColumnIndex("dtstart");
				int endDateCol = managedCursor.getColumnIndex("dtend");
				int allDayCol = managedCursor.getColumnIndex("allDay");
				int rruleCol = managedCursor.getColumnIndex("rrule");
				long evEnd;
							
				evStart = managedCursor.getLong(startDateCol);
				evEnd = managedCursor.getLong(endDateCol);
				evAllDay = managedCursor.getInt(allDayCol);
				evRrule = managedCursor.getString(rruleCol);

				Calendar dataPocz = Calendar.getInstance();
				
				// The same offset shift as for all-day rows, so the picker shows the day the list
				// shows.
				dataPocz.setTimeInMillis(evStart
						- TimeZone.getDefault().getOffset(evStart));
				
				mYear = dataPocz.get(Calendar.YEAR);
				mMonth = dataPocz.get(Calendar.MONTH);
				mMonth ++;
				mDay = dataPocz.get(Calendar.DAY_OF_MONTH);
				
				pGodzina = dataPocz.get(Calendar.HOUR_OF_DAY);
				pMinuta = dataPocz.get(Calendar.MINUTE);
				
				Calendar dataKon = Calendar.getInstance();
				dataKon.setTimeInMillis(evEnd);
				kGodzina = dataKon.get(Calendar.HOUR_OF_DAY);
				kMinuta = dataKon.get(Calendar.MINUTE);
				
		        eventLength = evEnd - evStart;
			}
			managedCursor.close();
			changedDateEventId = currID;
			rruleTmp = evRrule;
			
			// For all-day events, only the day can change, so the month picker opens already set
			// to the current date.
			if(evAllDay > 0){
				dBuilder = new AlertDialog.Builder(ctx);
				mv = new MonthView(ctx);
				
		        Calendar tmpCal = Calendar.getInstance();
		        tmpCal.set(mYear, mMonth-1, mDay, 0, 0, 0);
		        mv.setSelectedDate(tmpCal);

		    	dBuilder.setView(mv);
		    	mv.firstDay=Calendar.MONDAY;
		    	mv.klasa=MonthView.DRAGNDROP;
		    	
		    	//przycisk do anulowania
		    	dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		 
		            public void onClick(DialogInterface dialog, int which) {
		            	mv.cancel();
		            }
		        });

		        
		    	d = dBuilder.create();
		    	
		    	//######### po zamknieciu okna dialogowego #############
		    	d.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 			 
		    	    @Override
		    	    public void onDismiss(DialogInterface dialog) {
		    	    	// A day of 0 means no date was picked, and nothing is written.
		    	    	if(mv.day!= 0){
			    	    	ContentValues event = new ContentValues();
			    	    	
			    	    	Calendar kalendarz = Calendar.getInstance();
			    	    	
			    	    	kalendarz.set(mv.year, mv.month-1, mv.day, 0, 0, 0);
			    	    	
			    	    	// The chosen local midnight plus the zone's offset at that instant, the
			    	    	// reverse of the shift applied when reading. With a 3,600,000 ms
			    	    	// offset, the start is midnight + 3,600,000 ms.
			    	    	long startTime = kalendarz.getTimeInMillis() + TimeZone.getDefault().getOffset(kalendarz.getTimeInMillis());
			                long endTime = startTime+eventLength;
			    	    	
			                   event.put("dtstart", startTime);
			                   event.put("dtend", endTime);
			                   
			                   Uri eventUri = CalendarURI.getUri("events/" + changedDateEventId);
			                   ContentResolver cr = getContentResolver();
			                   
			                   cr.update(eventUri, event, null, null);
		
			                   // Keeps the scroll position, then reloads both event lists and
			                   // rebuilds, since the moved event may be single or recurring.
			                   int index = lvMain.getFirstVisiblePosition();
			                   View v = lvMain.getChildAt(0);
			                   int top = (v == null) ? 0 : v.getTop();
			                   
			                   updateEventList();
							   updateEventRepList();				   
							   createMainList();
			                   updateView();
			                   lvMain.setSelectionFromTop(index, top);
		    	    	}
		    	    }
		    	});
		    	
		    	mv.DisplayMonth();
		    	
		    	d.show();
			} else {
				globalTempCalendar.setTimeInMillis(evStart);
				
				// onCreateDialog runs only once per id, so the old slider is removed and
				// showDialog(3) builds a new one from the updated globalTempCalendar.
				if (dateSlider != null) {
					removeDialog(3);
				}
				
				showDialog(3);
			}
		}
		
		/**
		 * Opens the month picker for a task. The chosen day is written into the Task as a yyyyMMdd
		 * number and sent to the service with an "Edit" action; the row changes when the service
		 * answers.
		 */
		public void showDataPickerForTask(int currID){
			Task tmpTask = new Task();

		    for (int i=0; i < taskList.size(); i++)
		    {
		        if(taskList.get(i).id == currID)
		        {
		          tmpTask = taskList.get(i);
		        }
		    }
			
			int year;
	    	  int month;
	    	  int day;

	    	  // task dates are stored as yyyyMMdd
	    	  String stringDate = String.valueOf(tmpTask.getDate());
	    	  // A date that isn't 8 digits, such as 0 for an undated task, makes the picker start
	    	  // from zero values.
	    	  if (stringDate.length() == 8) {
	    	    year = Integer.parseInt(stringDate.substring(0, 4));
	    	    month = Integer.parseInt(stringDate.substring(4, 6)) - 1;
	    	    day = Integer.parseInt(stringDate.substring(6, 8));
	    	  } else {
	    	    year = 0;
	    	    month = 0;
	    	    day = 0;
	    	  }
	    	  
	    	  changedDateTask = tmpTask;
	    	  
	    	  dBuilder = new AlertDialog.Builder(ctx);
				mv = new MonthView(ctx);
				
		        Calendar tmpCal = Calendar.getInstance();
		        tmpCal.set(year, month, day);
		        mv.setSelectedDate(tmpCal);

		    	dBuilder.setView(mv);
		    	mv.firstDay=Calendar.MONDAY;
		    	mv.klasa=MonthView.DRAGNDROP;
		    	
		    	//przycisk do anulowania
		    	dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    		 
		            public void onClick(DialogInterface dialog, int which) {
		            	mv.cancel();
		            }
		        });

		    	d = dBuilder.create();
		    	
		    	//######### po zamknieciu okna dialogowego #############
		    	d.setOnDismissListener(new DialogInterface.OnDismissListener() {
		 			 
		    	    @Override
		    	    public void onDismiss(DialogInterface dialog) {
		    	    	if(mv.day!= 0){
			    	    	  mYear = mv.year;
			    	    	  mMonth = mv.month;
			    	    	  mDay = mv.day;

			    	    	  // mv.month is 1-based here, and month and day are zero-padded to two
			    	    	  // digits, so month 3 and day 7 add "03" and "07" after the year.
			    	    	  String stringDate = String.valueOf(mYear);

			    	    	  if (mMonth < 10) {
			    	    	    stringDate = stringDate + "0" + String.valueOf(mMonth);
			    	    	  } else {
			    	    	    stringDate = stringDate + String.valueOf(mMonth);
			    	    	  }
			    	    	  if (mDay < 10) {
			    	    	    stringDate = stringDate + "0" + String.valueOf(mDay);
			    	    	  } else {
			    	    	    stringDate = stringDate + String.valueOf(mDay);
			    	    	  }

			    	    	  changedDateTask.date = Integer.parseInt(stringDate);
			    	    	  Intent intent = new Intent("com.lorronix.pro.ACT2SER");
			    	    	   intent = intent.putExtra("com.lorronix.pro.Task", changedDateTask);
			    	    	   intent = intent.putExtra("Action", "Edit");
			    			   Context ctx = getApplicationContext();
			    			   intent.setPackage(ctx.getPackageName());
			    			   ctx.sendBroadcast(intent);
			    			   
			    			   btnSyncEnabled = false;
		    			}
		    	    }
		    	});
		    	
		    	mv.DisplayMonth();
		    	
		    	d.show();
		}

		/**
		 * Inflates a layout for the row's type only when no recycled view is given. The code then
		 * fills the row's texts and sets listeners that close over this position and the item's
		 * id.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView == null) {
				switch (type) {
				case TYPE_TASK:
					convertView = mInflater.inflate(R.layout.row, null);
					break;
				case TYPE_CAL:
					convertView = mInflater.inflate(R.layout.rowexample, null);
					break;
				case TYPE_SEPARATOR:
					convertView = mInflater.inflate(R.layout.rowsepexample, null);
					break;
				}
			}
			
			if(TYPE_CAL == type){
				SimpleDateFormat fGodzina = new SimpleDateFormat("HH:mm");
				SimpleDateFormat fGodzina12 = new SimpleDateFormat("hh:mm");
				SimpleDateFormat fGodzina12marker = new SimpleDateFormat("a");
				
				
				Calendar tmpCal = Calendar.getInstance();
				tmpCal.setTimeInMillis(mainListSep.get(position).getStartDate());
				
				Calendar tmpCalEnd = Calendar.getInstance();
				tmpCalEnd.setTimeInMillis(mainListSep.get(position).getEndDate());
				
				TextView textViewEventStart = (TextView)convertView.findViewById(R.id.starttime);
				TextView textViewEventEndTo = (TextView)convertView.findViewById(R.id.to_endtime);
				TextView textViewEventEnd = (TextView)convertView.findViewById(R.id.endtime);
				
				TextView textAmPmEnd = (TextView)convertView.findViewById(R.id.ampm_end);
				

				textViewEventStart.setTypeface(tf);
				
				ImageView imageViewCalDot = (ImageView)convertView.findViewById(R.id.calendardot);
				
				TextView textViewCal = (TextView)convertView.findViewById(R.id.phasetitle);
				
				textViewCal.setTypeface(tf);
				
				TextView textAmPm = (TextView)convertView.findViewById(R.id.ampm);
				
				textAmPm.setTypeface(tf);

				String wpis;
				
				
				// All-day rows show "ALL DAY" in the start field and hide the end time and AM/PM
				// views. These are made visible again for timed rows, because recycled views keep
				// whatever visibility they had before.
				if (mainListSep.get(position).isAllDay()) { //ALL DAY
					
					textAmPm.setVisibility(View.GONE);
					textViewEventEndTo.setVisibility(View.GONE);
					textViewEventEnd.setVisibility(View.GONE);
					textAmPmEnd.setVisibility(View.GONE);
					
					
					wpis = mainListSep.get(position).getName();
					textViewEventStart.setText("ALL\nDAY");
					imageViewCalDot.setImageResource(R.drawable.piechart);
					textViewEventStart.setTypeface(null, Typeface.NORMAL);
					textViewEventStart.setTextSize(12);
					
					textViewEventStart.setSingleLine(false);
				} else {
					
					wpis = mainListSep.get(position).getName();
					
					textViewEventEndTo.setVisibility(View.VISIBLE);
					textViewEventEnd.setVisibility(View.VISIBLE);
					textAmPmEnd.setVisibility(View.VISIBLE);
					
					textViewEventStart.setSingleLine(true);
					// 24 shows both times as HH:mm; otherwise hh:mm is shown, with the AM/PM
					// marker in its own view.
					if (timeFormat == 24) {
						
						textViewEventStart.setText(fGodzina.format(tmpCal.getTime()));
						textAmPm.setVisibility(View.GONE);
						
						textViewEventEnd.setText(fGodzina.format(tmpCalEnd.getTime()));
						textAmPmEnd.setVisibility(View.GONE);
			        } else {
			        	textAmPm.setVisibility(View.VISIBLE);
			        	textAmPm.setText(fGodzina12marker.format(tmpCal.getTime()));
			        	
			        	textViewEventStart.setText(fGodzina12.format(tmpCal.getTime()));
			        	
			        	textAmPmEnd.setVisibility(View.VISIBLE);
			        	textAmPmEnd.setText(fGodzina12marker.format(tmpCalEnd.getTime()));
			        	
			        	textViewEventEnd.setText(fGodzina12.format(tmpCalEnd.getTime()));
			        	
					}
					
					imageViewCalDot.setImageResource(R.drawable.piechart);
					textViewEventStart.setVisibility(View.VISIBLE);
					textViewEventStart.setTypeface(null, Typeface.BOLD);
					textViewEventStart.setTextSize(18);
					
					
				}
				
				
				textViewCal.setText(wpis);
				
				// Tints the calendar dot with the event's calendar color; calendars not found in
				// calendarColors get getCalendarColor's default.
				int color = getCalendarColor(mainListSep.get(position).getCalendarId());

				imageViewCalDot.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				
				
				//##### hack na to by menu conext dzialalo
			     		     
			     textViewCal.setContentDescription("tv:" + String.valueOf(mainListSep.get(position).getId()));
			    
			     textViewCal.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				     
			    	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
				     
				        	menu.setHeaderTitle(mainListSep.get(position).getName());
				         
				     		// The position is stored as the group id so onContextItemSelected can
				     		// find the row again.
				     		menu.add(position, MENU_CTX_CHANGEDATE, 1, R.string.changedate);
				     		menu.add(position, MENU_CTX_MODIFY, 2, R.string.modify);
				     		menu.add(position, MENU_CTX_DEL, 3, R.string.delete); //to bedzie usuwanie
			    	    }
			     });
			     
			     textViewCal.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						int evID = (int) mainListSep.get(position).getId(); // ID EVENTU W EDITCIE
						
			    	    if (evID != 0) {
			    	    	Intent intent = new Intent(getApplicationContext(),	edycja.class);
			    	    	intent.putExtra("evID",String.valueOf(evID));
			    	    	// Request code 69691 makes onActivityResult reload whichever event
			    	    	// lists the editor reports as changed.
			    	    	startActivityForResult(intent, 69691);
			    	    }
					}
				});
				
				
				ImageView eventDataPicker = (ImageView)convertView.findViewById(R.id.eventDatePicker);
				
				eventDataPicker.setContentDescription("dp:" + String.valueOf(mainListSep.get(position).getId()));
				
				
				eventDataPicker.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
						
						showDataPickerForEvent(currID);
						
					}
				});
			}
			
			if (TYPE_TASK == type)
			{
								
				ImageView taskDataPicker = (ImageView)convertView.findViewById(R.id.taskDatePicker);
				
				CheckBox checkViewTask = (CheckBox)convertView.findViewById(R.id.content);
				TextView textViewTask = (TextView)convertView.findViewById(R.id.taskContentTV);
				
				textViewTask.setTypeface(tf);
				
				long currTime = Calendar.getInstance().getTimeInMillis();
				
				// Tasks with a date earlier than now are drawn in red.
				if (mainListSep.get(position).getStartDate() > 0 && mainListSep.get(position).getStartDate() < currTime) {
		            textViewTask.setTextColor(0xffA60400);
		        } else {
		        	textViewTask.setTextColor(getResources().getColor(R.color.textS));
		        }
			
				textViewTask.setText(mainListSep.get(position).getName());
				
				textViewTask.setContentDescription("tv:" + String.valueOf(mainListSep.get(position).getId()));
				checkViewTask.setContentDescription("cb:" + String.valueOf(mainListSep.get(position).getId()));
				taskDataPicker.setContentDescription("dp:" + String.valueOf(mainListSep.get(position).getId()));
				
				
				checkViewTask.setChecked(mainListSep.get(position).getTaskStatus());
				
				// Completed tasks are styled by displayCompleted; mode 2 looks like mode 1 for any
				// completed task that still reaches the list.
				if (checkViewTask.isChecked()) {

					switch (displayCompleted) {
					case 0:{ //szara
						textViewTask.setTextColor(0xff6f6952);
						break;
					}
					case 1:{ //przekreslona i szara
						textViewTask.setTextColor(0xffBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					}
					case 2:{ //NIE POKAZUJEMY
						textViewTask.setTextColor(0xffBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					}
					}						
				} else {
					if (mainListSep.get(position).getStartDate() > 0 && mainListSep.get(position).getStartDate() < currTime) {
						textViewTask.setTextColor(0xffA60400);
					} else {
						textViewTask.setTextColor(getResources().getColor(R.color.textS));
					}
					
					
					// Removes strike-through that a recycled view may still carry from a completed
					// task.
					textViewTask.setPaintFlags(textViewTask.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					convertView.setVisibility(View.VISIBLE);
				}
				
				
				// A new listener per bind, holding this row's view, text, id and position.
				MyCheckedClickListener mylistener = new MyCheckedClickListener(ctx, convertView, textViewTask, mainListSep.get(position).getId(), position, checkViewTask);
				checkViewTask.setOnClickListener(mylistener);
				

				textViewTask.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
					    // The id comes from the view's "tv:<id>" description; the last matching
					    // task is opened for editing, or a blank Task if none matches.
					    int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]); 
						Task tmpTask = new Task();

					    for (int i=0; i < taskList.size(); i++)
					    {
					        if(taskList.get(i).id == currID)
					        {
					          tmpTask = taskList.get(i);
					        }
					    }

					    Intent intent_edit = new Intent(ctx, EditTaskActivity.class);
					    intent_edit.putExtra("com.lorronix.pro.Task", tmpTask);

					    intent_edit = intent_edit.putExtra("Action", "Edit");

					    ctx.startActivity(intent_edit);
					    
			
	                }

				});
				
				textViewTask.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				     
			    	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
				     
				        	menu.setHeaderTitle(mainListSep.get(position).getName());
				     		menu.add(position, MENU_CTX_CHANGEDATE, 1, R.string.changedate);
				     		menu.add(position, MENU_CTX_MODIFY, 2, R.string.modify);
				     		menu.add(position, MENU_CTX_DEL, 3, R.string.delete); //to bedzie usuwanie
			    	    }
			     });
				
				taskDataPicker.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
						
						showDataPickerForTask(currID);
					}									
				});
			}
			
			if (TYPE_SEPARATOR == type){
				TextView textViewSep = (TextView)convertView.findViewById(R.id.phasetitle);
				textViewSep.setTypeface(tf);
				
				ImageView dodajKView = (ImageView)convertView.findViewById(R.id.menuOp1);
				
				ImageButton mic2Btn = (ImageButton)convertView.findViewById(R.id.mic2);
				
                try 
                { 
                   PackageManager pm = getPackageManager(); 
                   List<ResolveInfo> activities = pm.queryIntentActivities(
                                      new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0); 
                   // The microphone button is hidden when no installed app handles speech
                   // recognition.
                   if (activities.size() == 0) 
                   { 
                	   mic2Btn.setVisibility(View.INVISIBLE); 
                   }
                   // Separator buttons store the list position, not an id, so their handlers read
                   // the separator's start date from mainListSep.
                   mic2Btn.setContentDescription("mc:" + String.valueOf(position));
                   mic2Btn.setOnClickListener(new View.OnClickListener() 
                	   {
    						
    						@Override
    						public void onClick(View v) 
    						{
    							int sepPosition = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
    							micStartDate = mainListSep.get(sepPosition).getStartDate();
    							
    							Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); 
    							 intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); 
    							 intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "You can speak now"); 
    							startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK);
    						}
    			    	});
				
				
					textViewSep.setText(mainListSep.get(position).getName());
				
					dodajKView.setContentDescription("kv:" + String.valueOf(position));
					// The no-date separator (start 0) has no button for adding a calendar event.
					if(mainListSep.get(position).getStartDate() == 0){
						dodajKView.setVisibility(View.GONE);
					} else {
						dodajKView.setVisibility(View.VISIBLE);
					}
					dodajKView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						
							Intent iUstaw = new Intent(getApplicationContext(), dodawanie.class);
							int sepPosition = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
							// The separator's midnight, in milliseconds as a string, is passed to
							// the add-event screen; request code 69692 makes onActivityResult
							// reload events.
							iUstaw.putExtra("data", String.valueOf(mainListSep.get(sepPosition).getStartDate()));
							startActivityForResult(iUstaw, 69692);					
						}
					});
				
					ImageView dodajTView = (ImageView)convertView.findViewById(R.id.menuOp2);
				
					dodajTView.setContentDescription("tv:" + String.valueOf(position));
					dodajTView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
					
							Intent intent_add = new Intent(getApplicationContext(), AddNewTaskActivity.class);

							int sepPosition = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);

							intent_add.putExtra("data", String.valueOf(mainListSep.get(sepPosition).getStartDate()));

							startActivity(intent_add);
						
						}
					});
                } 
                catch (Exception e)
                {
                }
			}			
			
			return convertView;
		}
		
		/**
		 * Toggles a task's done state from its checkbox. It updates the Task in taskList, the row
		 * in mainListSep and the text style, then sends the new state to the service.
		 */
		public class MyCheckedClickListener implements View.OnClickListener
		{
			Context ctx;
			View convertView;
			TextView textViewTask;

			long taskID;
			
			int position;
			
			CheckBox checkViewTask;
			
			public MyCheckedClickListener(Context ctx, View convertView, TextView textViewTask, long taskID, int position, CheckBox checkViewTask)
			{
				this.ctx = ctx;	
				this.convertView = convertView;
				this.textViewTask = textViewTask;
				this.taskID = taskID;		
				this.position = position;
				this.checkViewTask = checkViewTask;
				
			}
			
			@Override
			public void onClick(View v)
			{
			    long currID = this.taskID;
			    
				boolean newCheck = false;
				Task tmpTask = new Task();

			    for (int i=0; i < taskList.size(); i++)
			    {
			        if(taskList.get(i).id == currID)
			        {
			          tmpTask = taskList.get(i);
			          
			          boolean oldCheck;
			          
			          // Status 0 means not done and any other value means done; the new status is
			          // the opposite, stored as 0 or 1.
			          if (tmpTask.status == 0) //NOT DONE
			          {
			        	  oldCheck = false;
			          }
			          else
			          {
			        	  oldCheck = true;
			          }
			          
			          if (oldCheck)
			          {
			        	  newCheck = false;
			          }
			          else
			          {
			        	  newCheck = true;
			          }
			          
			          int newCheckInt = 0;
	        	      if (newCheck)
	        	      {
	        	    	  newCheckInt = 1;
	        	      }
			          
			          
			          taskList.get(i).setStatus(newCheckInt);
			        }
			    }
        	
		    	if (newCheck) {
		    			    		
					mainListSep.get(position).setTaskStatus(1);
					
					switch (displayCompleted) {
					case 0:{ //szara
						textViewTask.setTextColor(0xff6f6952);
						break;
					}
					case 1:{ //przekreslona i szara
						textViewTask.setTextColor(0xffBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					}
					case 2:{ //NIE POKAZUJEMY
						textViewTask.setTextColor(0xffBBBBBB);
						textViewTask.setPaintFlags(textViewTask.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						break;
					}
					}
	
				} else {
					Calendar tmpCal = Calendar.getInstance();
					long currTime = tmpCal.getTimeInMillis();
					
					if (mainListSep.get(position).getStartDate() > 0 && mainListSep.get(position).getStartDate() < currTime) {
						textViewTask.setTextColor(0xffA60400);
			        } else {
			        	textViewTask.setTextColor(getResources().getColor(R.color.textS));
			        }
					
					
					convertView.setVisibility(View.VISIBLE);
					
					textViewTask.setPaintFlags(textViewTask.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					
					mainListSep.get(position).setTaskStatus(0);
				}
		    	  		    	
				// Sends the Task and its new state in a "ChangeState" action; if no task matched
				// the id, a blank Task is sent with status false.
				Intent intent = new Intent("com.lorronix.pro.ACT2SER").putExtra("com.lorronix.pro.Task", tmpTask).putExtra("Action", "ChangeState").putExtra("Status", newCheck);
				intent.setPackage(ctx.getPackageName());
		    	
		       	ctx.sendBroadcast(intent);
		       	

		       	checkViewTask.setChecked(newCheck);
		       	
		       	// In hide mode, the adapter is attached again so the list redraws.
		       	if (displayCompleted == 2) {
		       		updateView();
		       	}
			
			}
			
		}
		
	}
	
	/**
	 * Keeps the scroll position, reloads what the closed screen reports as changed, and turns a
	 * voice result into a new task. For request codes 69691 (edit) and 69692 (add), result 1
	 * reloads single events and 2 recurring ones; an edit's result 3 reloads both.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 int index = lvMain.getFirstVisiblePosition();
		    View v = lvMain.getChildAt(0);
		    int top = (v == null) ? 0 : v.getTop();
		    
		if (requestCode == 69691 && resultCode == 1) {
			updateEventList();
			createMainList();
			updateView();
		}	
		
		if (requestCode == 69691 && resultCode == 2) {
			updateEventRepList();

			createMainList();
			updateView();
		}
		if (requestCode == 69691 && resultCode == 3) {
			updateEventList();
			updateEventRepList();
			createMainList();
			updateView();
		}
		if (requestCode == 69692 && resultCode == 1) {
			updateEventList();
			createMainList();
			updateView();
		}	
		
		if (requestCode == 69692 && resultCode == 2) {
			updateEventRepList();

			createMainList();
			updateView();
		}
		
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_ADD_TASK && resultCode == RESULT_OK) { 
			 ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			 
			 Task task = new Task();
			 // The first recognizer match becomes the task text, in sentence case.
			 task.content = StringUpdate.toSentenceCase(matches.get(0).toString());
	    	  
			 Calendar taskDay = Calendar.getInstance();

			 taskDay.setTimeInMillis(micStartDate);
			 
			 // Turns micStartDate into a yyyyMMdd number with zero-padded month and day, the same
			 // form as in the task date picker.
			 int mMonth = taskDay.get(Calendar.MONTH)+1;
	    	 int mYear = taskDay.get(Calendar.YEAR);
	    	 int mDay = taskDay.get(Calendar.DAY_OF_MONTH);	    	 
	    	    
	    	  String strMonth;
	    	  if (mMonth < 10) {
	    	    strMonth = "0" + String.valueOf(mMonth);
	    	  } else {
	    	    strMonth = String.valueOf(mMonth);
	    	  }

	    	  String strDay;
	    	  if (mDay < 10) {
	    	    strDay = "0" + String.valueOf(mDay);
	    	  } else {
	    	    strDay = String.valueOf(mDay);
	    	  }

	    	  task.date = Integer.parseInt(String.valueOf(mYear) + strMonth + strDay);
	    	  
	    	  // Speaking under the no-date separator, whose start is 0, gives an undated task.
	    	  if (micStartDate == 0) { //NO DATE
	   			   task.date = 0;
	    	  }
	    	  
	    	  
	    	  task.notes = "";
	   			  // The task goes to the service as an "Add" broadcast; it shows up in the list
	   			  // when the service sends its list back.
	   			  Intent intent = new Intent("com.lorronix.pro.ADD2SER");
	   			   intent.setPackage(getPackageName());
	   			   intent.putExtra("com.lorronix.pro.Task", task);
	   			   intent.putExtra("Action", "Add");
	   			   sendBroadcast(intent);
	   			   
	   			  Pokaz.to(getApplicationContext(), "New task added: " + task.content);
			 
		  }
		
		
		lvMain.setSelectionFromTop(index, top);
	}
	
	/**
	 * dtp dialog stuff
	 */
	Calendar globalTempCalendar;
	
	
	/**
	 * Called when the date-time slider is confirmed. It writes the new start and the start plus
	 * eventLength to the event chosen in showDataPickerForEvent, then reloads and redraws with the
	 * scroll position kept.
	 */
	private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener() {
			@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
				
				int minute = selectedDate.get(Calendar.MINUTE);
		        // Rounds the minute down to a multiple of the slider's interval; with an interval
		        // of 15, minute 37 becomes 30.
		        minute = minute / DateTimeSlider.MINUTEINTERVAL * DateTimeSlider.MINUTEINTERVAL;
		        ContentValues event = new ContentValues();
		        
		        selectedDate.set(Calendar.MINUTE, minute);
		        
		    	long startTime = selectedDate.getTimeInMillis();
		        long endTime = startTime+eventLength;
		    	    	
		                   event.put("dtstart", startTime);
		                   event.put("dtend", endTime);
		                   
		                   Uri eventUri = CalendarURI.getUri("events/" + changedDateEventId);
		                   ContentResolver cr = getContentResolver();
		                   
		                   cr.update(eventUri, event, null, null);

		                   int index = lvMain.getFirstVisiblePosition();
		                   View v = lvMain.getChildAt(0);
		                   int top = (v == null) ? 0 : v.getTop();
		                   
		                   updateEventList();
						   updateEventRepList();				   
						   createMainList();
		                   updateView();
		                   lvMain.setSelectionFromTop(index, top);
			}
    };
    
	/**
	 * Builds the managed dialogs once per id: 0 confirms deleting the event in sEvID, 1 the task
	 * in sEvID, and 3 is the date-time slider. Other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	   switch (id) {
	    case 0: //dialog 0
	    
	    	return new AlertDialog.Builder(dragDropEvents.this)
             .setIcon(R.drawable.del)
             .setTitle("Delete?")
             .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {
                     ContentResolver cr = getContentResolver();

                    	          
                     Uri eventUri = CalendarURI.getUri("events/" + sEvID);
     		       
         		   ContentValues wartosci = new ContentValues();
         		   
         		   // Start, end and rule are cleared before the delete; a failed update is
         		   // ignored, so the delete still runs.
         		   wartosci.put("dtstart", 0);
         		   wartosci.put("dtend", 0);
         		   String dupa = null;
         		   
         		   wartosci.put("rrule",dupa);
         		   
         		   try{
         			   cr.update(eventUri, wartosci, null, null);
         		   } catch (Exception e) { }

                   cr.delete(eventUri, null, null);
                   
                   // Reloads both lists, since the deleted event may be single or recurring.
                   updateEventList();
				   updateEventRepList();				   
				   createMainList();
                   updateView();

                 }
             })
             .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int whichButton) {

                     /* User clicked Cancel */
                 }
             })
            .create();
                	   
                   
      case 1: //task delete
    	  
    	  return new AlertDialog.Builder(dragDropEvents.this)
          .setIcon(R.drawable.del)
          .setTitle("Delete?")
          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

                 btnSyncEnabled = false;
            	
                 Task tsk = new Task();
                 // sEvID holds a task id here; the last matching task is sent to the service with
                 // a "Delete" action.
                 int itemId = Integer.parseInt(sEvID);
                 
                 for (int i = 0; i < taskList.size(); i++)
     		    {
     		        if(taskList.get(i).id == itemId)
     		        {
     		          tsk = taskList.get(i);
     		        }
     		     }

                   Intent intent = new Intent("com.lorronix.pro.DEL2SER");
                   intent.setPackage(getPackageName());
    		   intent.putExtra("com.lorronix.pro.Task", tsk);

    		   intent.putExtra("Action", "Delete");

    		    sendBroadcast(intent);


              }
          })
          .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {

                  /* User clicked Cancel */
              }
          })
         .create();
      case 3:
          // Starts at globalTempCalendar, which showDataPickerForEvent sets to the event's start
          // before showing this dialog.
          dateSlider = new DateTimeSlider(this, mDateTimeSetListener, globalTempCalendar);
          return dateSlider;
	   }

	   return null;
	} 
	
	/**
	 * Iterate thru list to get cal color
	 */
	public int getCalendarColor(int calid){
		int res = 0xFF00FFFF;
		
		for(int i=0;i<calendarColors.size();i++){
			if(calendarColors.get(i).calendarId == calid) res = calendarColors.get(i).color;
		}
		
		return res;
	}
	
	/**
	 * Loads the color of every calendar into calendarColors.
	 */
	private void getCalendarsColors(){
		ContentResolver cr = this.getContentResolver();			
		
		String[] projection = new String[] {"_id","color"};
		Uri calendars = CalendarURI.getUri("/calendars/");
		Cursor managedCursor = cr.query(calendars, projection, null, null, null);
		// A device without the calendar provider answers null: no colours.
		if (managedCursor == null) return;
				
		if (managedCursor.moveToFirst()) {		
			int idColumn;
			int colorColumn;
			
			idColumn = managedCursor.getColumnIndex("_id");
			colorColumn = managedCursor.getColumnIndex("color");
			
			do {
				
				CalendarColor calendarColor = new CalendarColor();
				
				calendarColor.calendarId = managedCursor.getInt(idColumn);
				calendarColor.color = managedCursor.getInt(colorColumn);
				
				calendarColors.add(calendarColor);
				
				
			} while (managedCursor.moveToNext());		
		}
		managedCursor.close();
	}

	/**
	 * Month picker that moves the window to a chosen day. On a pick, startTimeOfCalendar becomes
	 * that day's midnight, events reload and tasks are requested, and the list redraws when the
	 * tasks come back.
	 */
	public void showDataPickerForGotoDate(){
		dBuilder = new AlertDialog.Builder(this);
		mv = new MonthView(this);
		
	    Calendar tmpCal = Calendar.getInstance();
	    
	    mv.setSelectedDate(tmpCal);
	    
		dBuilder.setView(mv);
		mv.firstDay=Calendar.MONDAY;
		mv.klasa=MonthView.DRAGNDROP;
		
		//przycisk do anulowania
		dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			 
	        public void onClick(DialogInterface dialog, int which) {
	        	mv.cancel();
	        }
	    });

	    	
		d = dBuilder.create();
		    	
		//######### po zamknieciu okna dialogowego #############
		d.setOnDismissListener(new DialogInterface.OnDismissListener() {
				 
			@Override
		    public void onDismiss(DialogInterface dialog) {
				        
		    	if(mv.day!= 0){
	    	    	  Calendar gotoDateCal = Calendar.getInstance();
	    	    	  gotoDateCal.set(Calendar.YEAR, mv.year);
	    	    	  // mv.month is 1-based, while Calendar.MONTH is 0-based.
	    	    	  gotoDateCal.set(Calendar.MONTH, mv.month-1);
	    	    	  gotoDateCal.set(Calendar.DAY_OF_MONTH, mv.day);
	    	    	  gotoDateCal.set(Calendar.HOUR_OF_DAY, 0);
	    	    	  gotoDateCal.set(Calendar.MINUTE, 0);
	    	    	  gotoDateCal.set(Calendar.SECOND, 0);
	    	    	  gotoDateCal.set(Calendar.MILLISECOND, 0);
	    	    	  
	    	    	  startTimeOfCalendar = gotoDateCal.getTimeInMillis();
					  
	    	    	  amIonToday = false;
					
					  updateEventList();
					  updateEventRepList();
					  fillTasksOnlyDB();
		    	} 	
		    }
		});
		    	
		mv.DisplayMonth();
		    	
		d.show();
	}
	
	
	//license
	static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	/**
	 * Created in onCreate and passed to checkAccess.
	 */
	LicenseCheckerCallback mLicenseCheckerCallback;

	
	
	

	/**
	 * Handles the license answer: allow stores "license" as "true". dontAllow shows a message and
	 * closes the activity unless an earlier allow was saved, so a device once licensed keeps
	 * working. applicationError always closes the activity unless it is already finishing.
	 */
	protected class MyLicenseCheckerCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("license", "true");
			editor.commit();
		}

		@Override
		public void dontAllow() {
			if (!isFinishing() && preferences.getString("license", "false").compareTo("true") != 0)
	        {
				Pokaz.to(getApplicationContext(), "beOrganized: No licence! Please check internet connection");
				
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("license", "false");
				editor.commit();
				
				finish();
		    }
			
			
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			Pokaz.to(getApplicationContext(), "beOrganized: Licence error! Please check internet connection");
			if (!isFinishing()) {
		    	finish();
			}	
			
		}
		
	}
	
}
