/*
 * Runs in the background and does two jobs that share this one object. First, it keeps a local
 * task database in step with a remote task list: broadcasts carrying an "Action" extra are turned
 * into TimerTasks that change the database, send the visible list back to the activity, and then
 * repeat the change on the server through TasksHelper. Second, a self-rescheduling UpdateWidget
 * task rebuilds a home-screen widget agenda every few seconds. The agenda merges one-off calendar
 * events, expanded recurring events, today's tasks and day headers. The timer tasks coordinate
 * through the shared busy flag, list_id and dbTaskList fields.
 */
package com.lorronix.pro;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.ical.compat.javautil.DateIteratorFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service only (onBind returns null). onCreate sets up the receiver, loads tasks once and
 * starts the widget refresh chain; everything after that is driven by incoming broadcasts and by
 * UpdateWidget rescheduling itself.
 */
public class PimService extends Service {
	
	/**
	 * Name of the SharedPreferences file this service reads: login, pass, listakalendarzy1,
	 * ukonczoneZadania and hformat.
	 */
	public static final String MY_PREFS = "prefs";	
	/**
	 * Obtained in onCreate and used by UpdateWidget to push updateViews to thisWidget.
	 */
	AppWidgetManager manager;
	
	//sync
	String user, pass;
	
	//task list
	DbAdapter db;
	/**
	 * dbTaskList is overwritten by nearly every timer task with the latest list read from the
	 * database; dbTaskListForToday is refilled on every widget build and feeds the task rows of
	 * the agenda.
	 */
	ArrayList<Task> dbTaskList,dbTaskListForToday;
	/**
	 * Server-side task list copied from TasksHelper.taskList during TTsync; it is compared with
	 * dbTaskList by web id.
	 */
	ArrayList<Task> webTaskList;
	/**
	 * tsk and status hold the Task and flag taken from the most recent ChangeState, Add, Edit or
	 * Delete broadcast before they are handed to the matching timer task.
	 */
	Task tsk;	
	boolean status;
	
	//tasks
	Timer timer;
	/** Runs the widget refresh chain; it is cancelled when the service is destroyed. */
	Timer widgetTimer;
	
	/**
	 * These fields keep a reference to the last instance of each TimerTask type that was
	 * scheduled; each broadcast replaces the reference with a fresh instance.
	 */
	TT timerTask;
	TTadd timerTaskAdd;
	TTsync timerTaskSync;
	TTdelete timerTaskDelete;
	TTedit timerTaskEdit;
	TTstatus timerTaskStatus;
	TTgetFromDB timerTaskGetFromDB;
	TTclear timerTaskClear;
	
	/**
	 * Medium-length time format for the default locale, created in onCreate.
	 */
	DateFormat format;
	
	//widget
	Toast myToast;	
	
	static int widgetNumber = 1; //0 = domyslny, brak updatow, 1 = 3x2, 2 = 2x2, 3=3x3, 4=4x4
	
	/**
	 * Built fresh by getStuffForWidgetKurwa for the layout chosen by widgetNumber, then sent by
	 * UpdateWidget only when that method returns true.
	 */
	RemoteViews updateViews;
	/**
	 * Provider component matching the chosen layout; it is the target of manager.updateAppWidget.
	 */
	ComponentName thisWidget;
	
	/**
	 * Recurring events are re-expanded only when periodykCount equals PERIODYK. Because the static
	 * counter starts at 12, the first build expands them. The counter is then reset to 0 and
	 * incremented to 1, so the next expansion happens twelve builds later. In between,
	 * mainCalRepList keeps its previous contents.
	 */
	int PERIODYK = 12; //kazdy Nty uruchomienie przetworzy wydarzenia perdiodyczne
	static int periodykCount=12; 
	
	/**
	 * Length of the agenda window in days, counted from today's midnight. The provider query adds
	 * one extra day to its upper bound, and each event is then checked again against today plus
	 * this many days.
	 */
	static int numberOfShownDays = 10; //ile dni bedzie wyswietlane
	
	/**
	 * mainCalList, mainCalRepList and mainTaskList are merged into toWidgetList on each build;
	 * mainCalRepList survives across builds that skip recurring expansion.
	 */
	ArrayList<AgendaEvent> mainCalList = new ArrayList<AgendaEvent>(); //wydarzenia jednorazowe
	ArrayList<AgendaEvent> mainCalRepList = new ArrayList<AgendaEvent>(); //wydarzenia cykliczne
	ArrayList<AgendaEvent> mainTaskList = new ArrayList<AgendaEvent>(); // zadania
	/**
	 * toWidgetList is the sorted agenda with day headers inserted. toWidgetListOld is a copy of
	 * the previous build, used to detect whether anything visible changed.
	 */
	ArrayList<AgendaEvent> toWidgetList = new ArrayList<AgendaEvent>();
	ArrayList<AgendaEvent> toWidgetListOld = new ArrayList<AgendaEvent>();	
	
	/**
	 * When true, the next build pushes the widget even if the new agenda matches the old one; the
	 * build resets it to false.
	 */
	static boolean forceUpdateWidget = false;
	
	int i = 0;
	
	/**
	 * One receiver instance registered for all five intent filters in onCreate.
	 */
	private ActionReceiver myReceiver;
	
	//monitor
	boolean busy = false; //tylko jeden naraz
	/** The timer thread that holds busy, or null. */
	private Thread busyOwner;
	
	/** Claims busy for the calling thread when no task holds it; the check and the claim are one step. */
	private synchronized boolean claimBusy()
	{
		if (busy) return false;
		busy = true;
		busyOwner = Thread.currentThread();
		return true;
	}
	
	/** Frees busy if the calling thread holds it, so a task that failed before claiming frees nothing. */
	private synchronized void releaseBusy()
	{
		if (busyOwner != Thread.currentThread()) return;
		busy = false;
		busyOwner = null;
	}
	/**
	 * Id of the server task list. It is refreshed from TasksHelper after every successful
	 * synchronize and stamped onto tasks before server calls.
	 */
	String list_id = "";
	int wait = 0;
	
	/**
	 * Hex RGB without the leading '#'; it is placed after "#" in the font tag that colours
	 * day-header rows.
	 */
	static final String DAY_SEPARATOR_COLOR = "9bc225";
	/**
	 * Rebuilds the agenda and fills updateViews. It returns false only when the new list matches
	 * the previous one in size, order, task status, timed start times and names, and no forced
	 * update is pending. It returns true when the widget should be pushed, including when an
	 * exception was caught and logged. The steps are: pick the layout, snapshot the old list, read
	 * one-off events, read recurring events every twelfth call, read today's tasks, sort, insert
	 * day headers, compare with the snapshot, then reset and fill the rows.
	 */
	private boolean getStuffForWidgetKurwa() {
		try
		{
			// Values other than 1 to 4 leave updateViews and thisWidget as they were from an
			// earlier call.
			if (widgetNumber==1)
			{
				updateViews = new RemoteViews(getPackageName(), R.layout.widget3x2);
				thisWidget = new ComponentName(this, Widget3x2.class);
			}
			if (widgetNumber==2)
			{
				updateViews = new RemoteViews(getPackageName(), R.layout.widget2x2);
				thisWidget = new ComponentName(this, Widget2x2.class);
			}
			if (widgetNumber==3)
			{
				updateViews = new RemoteViews(getPackageName(), R.layout.widget3x3);
				thisWidget = new ComponentName(this, Widget3x3.class);
			}
			if (widgetNumber==4)
			{
				updateViews = new RemoteViews(getPackageName(), R.layout.widget4x4);
				thisWidget = new ComponentName(this, Widget4x4.class);
			}
			
			// Taken before any list is rebuilt, so the comparison further down sees the agenda as
			// it was on the previous call.
			toWidgetListOld.clear();
			toWidgetListOld.addAll(toWidgetList);
			
			//wybierz od dziesiajtego
			Calendar ograniczenieDol = Calendar.getInstance();
		    // Truncates the current time to local midnight; every "today or later" test below
		    // compares against this value.
		    ograniczenieDol.set(Calendar.HOUR_OF_DAY, 0);
			ograniczenieDol.set(Calendar.MINUTE, 0);
			ograniczenieDol.set(Calendar.SECOND, 0);
			ograniczenieDol.set(Calendar.MILLISECOND,0);
			long startTimeOfCalendar = ograniczenieDol.getTimeInMillis();					
			
			Calendar odRana = Calendar.getInstance();
			odRana.setTimeInMillis(startTimeOfCalendar);
			
			
			// Cursor for day-header insertion; it is reset to today's midnight just before the
			// header pass.
			Calendar doBelek = Calendar.getInstance();
			
		
			String sel = "";			
			// The same preferences file is also read for the calendar filter, the completed-task
			// switch and the hour format.
			SharedPreferences config = getSharedPreferences(MY_PREFS, MODE_PRIVATE);			
			
			
			try
			{
				Loguj.toW("ZWYKLA LISTA");
				
				// Cleared on every call, so one-off events are always read fresh from the calendar
				// provider.
				mainCalList.clear();			
				ContentResolver cr = getContentResolver();
				
				// Rows with a null duration are single events; recurring rows are handled in the
				// periodic block below.
				String projection[] = {"calendar_id", "_id","dtstart", "dtend", "title", "allDay", "hasAlarm","rrule","duration"};
				Uri c = CalendarURI.getUri("events");					
				
				long dol = startTimeOfCalendar;
				// Upper bound of the query, eleven days after today's midnight: dol + 11 ×
				// 86,400,000 = dol + 950,400,000 ms.
				long gora = dol+(numberOfShownDays+1)*1000L*60L*60L*24L;
				
				// The stored preference is spliced directly into the calendar_id clause. When the
				// key is missing, the default "0" makes this branch run, but the "-1" default in
				// the check below then matches and replaces the whole selection.
				if (config.getString("listakalendarzy1","0").length()>0)
				{
					sel = "duration is null and dtend>"+String.valueOf(dol)+" and dtstart<"+String.valueOf(gora)+  " and (calendar_id="+config.getString("listakalendarzy1","0") +")";		
				}
				else
				{
				   	// An empty preference selects calendar 0, so that case uses calendar 0.
				   	sel = "duration is null and calendar_id=0";
				}	
				
				// When the key is absent, or stored as "-1", every calendar is used and only the
				// lower bound on dtend remains; the numberOfShownDays test inside the loop still
				// limits what is kept.
				if (config.getString("listakalendarzy1","-1").compareTo("-1")==0)
				{	
					sel = "duration is null and dtend>"+String.valueOf(dol);				
				}						
				
				// Rows arrive ordered by start time. A failure anywhere in this block is swallowed
				// by the empty catch, which leaves mainCalList partly filled.
				Cursor managedCursor = cr.query(c, projection, sel, null, "dtstart ASC");			
	
				if (managedCursor!=null)				
				{
					if (managedCursor.moveToFirst())
					{
					
						int idColumn = managedCursor.getColumnIndex("_id");
						int nameColumn = managedCursor.getColumnIndex("title");
						int startColumn = managedCursor.getColumnIndex("dtstart");
						int endColumn = managedCursor.getColumnIndex("dtend");
						int alldayColumn = managedCursor.getColumnIndex("allDay");
						int alarmColumn = managedCursor.getColumnIndex("hasAlarm");
						int calendarColumn = managedCursor.getColumnIndex("calendar_id"); 
						
						// Reused for every row to compute the day span of timed events.
						Calendar calDaysCount = Calendar.getInstance();
						
						
						 	do
				            {
				            	 String evName = managedCursor.getString(nameColumn);
				         		long evStart = managedCursor.getLong(startColumn);
				         		long evEnd = managedCursor.getLong(endColumn);
				         		int evId = managedCursor.getInt(idColumn);
				         		int evAllDay = managedCursor.getInt(alldayColumn);
				         		int evAlarm = managedCursor.getInt(alarmColumn);
				         		int calendarId = managedCursor.getInt(calendarColumn);
				         		 
				         		 
				         		// Recomputes today's midnight with the deprecated Date getters;
				         		// the seconds and milliseconds stay zero because
				         		// startTimeOfCalendar already has none.
				         		Calendar odRana1 = Calendar.getInstance();
				     			odRana1.setTimeInMillis(startTimeOfCalendar);			     			
				     			odRana1.set((odRana1.getTime().getYear()+1900),odRana1.getTime().getMonth(),odRana1.getTime().getDate(),0,0);
				     			
				     			// Skips events that ended before today, then skips events starting
				     			// more than numberOfShownDays days after today's midnight. With 10
				     			// days that limit is midnight plus 864,000,000 ms.
				     			if (odRana1.getTimeInMillis()>evEnd)
				     				{continue;}
				     			
				     			//tylko pokazywane
				     			if (odRana1.getTimeInMillis()+86400000L*numberOfShownDays<evStart)
				     			{
				     				continue;
				     			}
				     							           			
				         		// Kind 1 marks a calendar event; tasks use 0 and day headers use
				         		// 2.
				         		AgendaEvent tmpItem = new AgendaEvent();
				         		tmpItem.setAlarm(evAlarm>0);
				         		tmpItem.setId(evId);
				         		tmpItem.setKind(1);
				         		tmpItem.setName(evName);
				         		tmpItem.setStartDate(evStart);
				         		tmpItem.setEndDate(evEnd);
				         		
				         		if (evAllDay==0)
				         		{
				         			tmpItem.setAllDay(false);
				         		}
				         		else
				         		{
				         			tmpItem.setAllDay(true);
				         			// Moves the all-day start back by the default zone's offset
				         			// at that instant. Example: a zone at +2 h then shifts a
				         			// UTC-midnight start back 2 h, which displays as local
				         			// midnight of the same date.
				         			tmpItem.setStartDate(evStart - TimeZone.getDefault().getOffset(evStart));
				         		}
				         		
				         		// Multi-day handling follows. All-day events get one clone per
				         		// extra day. Timed events are split into a first-day piece,
				         		// all-day middle days and a last-day piece.
				         		tmpItem.setCalendarId(calendarId);
				            		
				            		//JESLI WIELOdniowe to klonuj i usawaj daty
				            		
				            		int iloscDni=(int) Math.ceil((evEnd-evStart)/(86400000));
				            		
				            		// iloscDni counts whole days between the raw start and end. A
				            		// three-day all-day event gives 259,200,000 / 86,400,000 = 3,
				            		// so the loop adds clones starting at the shifted start plus 1
				            		// and plus 2 days. Each clone is kept only if it starts today
				            		// or later.
				            		if (evAllDay==1)
				            		{
				            			for (int i=1; i<iloscDni; i++)
				            			{
				            				AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
				            				tmpItem2.setStartDate(tmpItem.getStartDate() + i*1000L*60L*60L*24L);
				            				if (odRana1.getTimeInMillis()<=tmpItem2.getStartDate())
				            				{
				            					mainCalList.add(tmpItem2);
				            				}
				            			}
				            		}
				            		else
				            		{
				            			// Truncates the start to local midnight, giving the first
				            			// day on which the timed event appears.
				            			calDaysCount.setTimeInMillis(evStart);
				            			calDaysCount.set(Calendar.HOUR_OF_DAY,0);
				            			calDaysCount.set(Calendar.MINUTE, 0);
				            			calDaysCount.set(Calendar.SECOND, 0);
				            			calDaysCount.set(Calendar.MILLISECOND,0);

				            			long firstDayOfEvent = calDaysCount.getTimeInMillis(); //wyznaczamy pierwsza sekunde pierwszego dnia gdy wydarzenie trwa kilka dni
				            			
				            			// Pushes the end to the last millisecond of the day of the
				            			// event's last millisecond, so the day count below covers
				            			// every calendar day the event touches, and an end at
				            			// midnight ends the day before.
				            			calDaysCount.setTimeInMillis(evEnd - 1);
				            			calDaysCount.set(Calendar.HOUR_OF_DAY,23);
				            			calDaysCount.set(Calendar.MINUTE, 59);
				            			calDaysCount.set(Calendar.SECOND, 59);
				            			calDaysCount.set(Calendar.MILLISECOND,999);				            			
				            			
				            			// Example: a start at 22:00 on one day and an end at 02:00
				            			// two days later span midnight of day one to 23:59:59.999
				            			// of day three. That is one millisecond short of three
				            			// days, and ceil gives 3. An event inside one day gives 1
				            			// and is not split.
				            			int iloscDni1=(int) Math.ceil((calDaysCount.getTimeInMillis()-firstDayOfEvent)/(86400000.0));
				            			
				            			Loguj.toW(iloscDni1+": "+tmpItem.getName());
				            			
				            			if (iloscDni1>1)
				            			{
				            				// The original item becomes the first-day piece and
				            				// now ends at the next midnight.
				            				tmpItem.setEndDate(firstDayOfEvent+86400000);
				            				
				            				// Middle days run from i = 1 to iloscDni1 − 2. Each is
				            				// shown as an all-day clone starting at midnight of
				            				// that day; for the three-day example that is only the
				            				// second day.
				            				for (int i=1; i<iloscDni1-1; i++)
					            			{
					            				AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
					            				tmpItem2.setStartDate(firstDayOfEvent + i*1000L*60L*60L*24L);
					            				tmpItem2.setAllDay(true);					            				
					            				
					            				if (odRana1.getTimeInMillis()<=tmpItem2.getStartDate())
					            				{
					            					mainCalList.add(tmpItem2);
					            				}
					            			}
				            				
				            				
				            				//ostatni dzien
				            				AgendaEvent tmpItem3 = (AgendaEvent) tmpItem.clone();
				            				// The last-day piece starts one millisecond after that
				            				// day's midnight and ends at the real end. The extra
				            				// millisecond puts it strictly past midnight, so the
				            				// strict > test in the header pass still opens a
				            				// header for that day.
				            				tmpItem3.setStartDate(firstDayOfEvent + (iloscDni1-1)*1000L*60L*60L*24L+1);
				            				tmpItem3.setAllDay(false);
				            				tmpItem3.setEndDate(evEnd);
				            				
				            				if (odRana1.getTimeInMillis()<=tmpItem3.getStartDate())
				            				{
				            					mainCalList.add(tmpItem3);
				            				}
				            						            				
				            			}
				            		}
				            		
				            		// Added only when its (possibly shifted) start is today or
				            		// later. An event that began before today is shown only
				            		// through its clones.
				            		if (odRana1.getTimeInMillis()<=tmpItem.getStartDate())
				            		{
				            			mainCalList.add(tmpItem);
				            		}
				            
				            } while (managedCursor.moveToNext());
					}				
				}
				// The cursor is closed only on this path; an exception earlier falls straight to
				// the empty catch.
				managedCursor.close();
				
					
				}
				catch (Exception e) {}
			   		
			   		//DOBIJANIE WYDARZEŃ PERIODYCZNYCH
			   		if (periodykCount==PERIODYK)
			   		{
			   			// Reset before the work, and the increment after this block brings it to
			   			// 1, so a failure inside the block still waits twelve builds before the
			   			// next try.
			   			periodykCount=0;
			   			
			   			try
						  {
			   			
				        	 // Cleared only on expansion runs. On the other eleven builds the
				        	 // previous occurrences are reused unchanged, even though today's
				        	 // midnight may have moved.
				        	 mainCalRepList.clear();
				        	 
				     		 ContentResolver cr = getContentResolver();
				     		 String projection[] = {"calendar_id", "_id","dtstart", "dtend", "title", "allDay", "hasAlarm","rrule","duration","eventTimezone"};
				     		 Uri c = CalendarURI.getUri("events");
							  
							  // Same calendar-filter rules as the one-off query: a spliced id
							  // list, calendar 0 for an empty value, and no filter when the key is
							  // absent or "-1". There is no date bound here, because recurrence
							  // expansion decides what is visible.
							  if (config.getString("listakalendarzy1","0").length()>0)
							  {
								  sel = "rrule not null and (calendar_id="+config.getString("listakalendarzy1","0") +")";
							  }
							  else
							  {
								  sel = "rrule not null and calendar_id=0";
								  
							  }
							  
							  if (config.getString("listakalendarzy1","-1").compareTo("-1")==0)
							  {
								  sel = "rrule not null";	
							  }
							  					
							 // Unlike the first query, the cursor is not checked for null before
							 // moveToFirst; a null result ends up in the catch below.
							 Cursor managedCursor = cr.query(c, projection, sel, null, "dtstart ASC");
							 	 
							 	 
							 	  if (managedCursor.moveToFirst())
						            {
										
										int idColumn = managedCursor.getColumnIndex("_id");
										int nameColumn = managedCursor.getColumnIndex("title");
										int startColumn = managedCursor.getColumnIndex("dtstart");
										int endColumn = managedCursor.getColumnIndex("dtend");
										int alldayColumn = managedCursor.getColumnIndex("allDay");
										int alarmColumn = managedCursor.getColumnIndex("hasAlarm");
										int rruleColumn = managedCursor.getColumnIndex("rrule");
										int calendarColumn = managedCursor.getColumnIndex("calendar_id");
										int tzColumn = managedCursor.getColumnIndex("eventTimezone");
										int durationColumn = managedCursor.getColumnIndex("duration");
										
										// Reused across rows to compute day spans of timed
										// occurrences.
										Calendar calDaysCount = Calendar.getInstance();
										
										do
							            {
							            try {
						         		   String evName = managedCursor.getString(nameColumn);							         		   
							         	   long evStart = managedCursor.getLong(startColumn);
							         	   managedCursor.getLong(endColumn);
							         	   int evId = managedCursor.getInt(idColumn);
							         	   int evAllDay = managedCursor.getInt(alldayColumn);
							         	   int evAlarm = managedCursor.getInt(alarmColumn);
							         	   int calendarId = managedCursor.getInt(calendarColumn);
							         	   // The provider stores only the rule body; the RRULE:
							         	   // prefix is needed for the text passed to
							         	   // DateIteratorFactory.
							         	   String evRrule = "RRULE:"+managedCursor.getString(rruleColumn);  
							         	   String evTZ = managedCursor.getString(tzColumn);  
							         	   Date start = new Date(evStart);							         	   
							         	   
							         	  String evDuration = managedCursor.getString(durationColumn);							         	 
							         	  // Drops the first and last characters and parses what is
							         	  // left. "P3600S" becomes 3600 and "P1D" becomes 1. A
							         	  // value in any other shape, or a null duration, throws
							         	  // here; that row is logged and skipped, and the next
							         	  // rows are still read.
							         	  long evDurationAmount = Long.parseLong(evDuration.substring(1, evDuration.length()-1));
							         	  
							         	 // A missing event time zone falls back to the device's
							         	 // default zone, both for expanding the rule and for the
							         	 // all-day shift.
							         	 if (evTZ==null)
							         	 {	         
							        	  	 evTZ = TimeZone.getDefault().getID();
							        	     
							         	 }
							        	    
							         	// Today's midnight via the six-argument set, which zeroes
							         	// the seconds.
							         	Calendar odRana1 = Calendar.getInstance();
							    	    odRana1.setTimeInMillis(startTimeOfCalendar);			     			
							         	odRana1.set(odRana1.get(Calendar.YEAR), odRana1.get(Calendar.MONTH), odRana1.get(Calendar.DAY_OF_MONTH),0,0,0);
							    	        
							    	    
							    	    // Supplies the hour and minute that every occurrence
							    	    // inherits.
							    	    Calendar origStartTime = Calendar.getInstance();
							    	    origStartTime.setTimeInMillis(evStart);
							    	    	
					         	    	Calendar occStart = Calendar.getInstance();
					         	    	
					         	    	// Counts occurrences visited for this event, so a rule
					         	    	// with no end cannot loop forever.
					         	    	int licznik = 0;
					         	    	
					         		    // The last argument sets strict parsing; the dates come
					         		    // out in ascending order, which the break on the far end
					         		    // of the window below relies on.
					         		    for (Date date : DateIteratorFactory.createDateIterable(evRrule, start, TimeZone.getTimeZone(evTZ), true)) 
					         		    {
					         		    	licznik++;
					         		    	// At most 730 occurrences are examined per event,
					         		    	// counting the ones skipped because they lie in the
					         		    	// past.
					         		    	if (licznik>730)
					         		    	{break;}
					         		       
					         		    	   // Places the occurrence date at the original start's
					         		    	   // hour and minute in the device's default zone.
					         		    	   occStart.set(date.getYear()+1900,date.getMonth(),date.getDate(),origStartTime.get(Calendar.HOUR_OF_DAY),origStartTime.get(Calendar.MINUTE));
					         		    	long evStart1 = occStart.getTimeInMillis();
					         		    	long evEnd1;
					         		    	// Timed events read the duration as seconds, so 3600
					         		    	// gives 3,600,000 ms. All-day events read it as days,
					         		    	// so 1 gives 86,400,000 ms.
					         		    	if (evAllDay==0)
					         		    	{
						         		    	evEnd1 = evStart1+evDurationAmount*1000;						         		    	
					         		    	}
					         		    	else
					         		    	{
						         		    	evEnd1 = evStart1+evDurationAmount*1000*60*60*24;
					         		    	}
								    			
								    			// Occurrences that ended before today are skipped
								    			// and iteration continues; the first one starting
								    			// after the window ends the loop for this event,
								    			// since later ones can only be later still.
								    			if (odRana1.getTimeInMillis()>evEnd1)
								    				{continue;}
								    			
								    			//tylko pokazywane
								    			if (odRana1.getTimeInMillis()+86400000L*numberOfShownDays<occStart.getTimeInMillis())
								    			{
								    				break;
								    			}
								    			
								         		// Built like a one-off event, with kind 1 and the
								         		// occurrence's own start.
								         		AgendaEvent tmpItem = new AgendaEvent();
								         		tmpItem.setAlarm(evAlarm>0);
								         		tmpItem.setId(evId);
								         		tmpItem.setKind(1);
								         		tmpItem.setName(evName);
								         		tmpItem.setCalendarId(calendarId);
								         		tmpItem.setStartDate(evStart1);
								         		
								         		if (evAllDay==0)
								         		{
								         			tmpItem.setAllDay(false);
								         			
								         		}
								         		else
								         		{
								         			tmpItem.setAllDay(true);
								         			
								         			Calendar tmpCal1 = Calendar.getInstance();
												    // Shifts the start back by the event zone's offset at
												    // that instant, then clears the hour, minute and second
												    // to get the displayed day.
												    tmpCal1.setTimeInMillis(tmpItem.getStartDate()-TimeZone.getTimeZone(evTZ).getOffset(tmpItem.getStartDate()));
												    tmpCal1.set(Calendar.MINUTE,0);
												    tmpCal1.set(Calendar.HOUR_OF_DAY, 0);
												    tmpCal1.set(Calendar.SECOND,0);
												    tmpItem.setStartDate(tmpCal1.getTimeInMillis());
												    
								         			
								         		}
								         		// The end stays the unshifted occurrence end, even
								         		// for all-day items.
								         		tmpItem.setEndDate(evEnd1);										         		
								    		
								         		// Day count of an all-day occurrence from its
								         		// unshifted bounds. "P2D" gives 2, so one clone is
								         		// added at the shifted start plus one day.
								         		int iloscDni=(int) Math.ceil((evEnd1-evStart1)/(86400000));
										         		
										         		if (evAllDay==1)
										         		{
										         			
										         			for (int i=1; i<iloscDni; i++)
										         			{
										         				AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
										         				tmpItem2.setStartDate(tmpItem.getStartDate() + i*1000L*60L*60L*24L);
										         				if (odRana1.getTimeInMillis()<=tmpItem2.getStartDate())
										         				{
										         					mainCalRepList.add(tmpItem2);
										         				}
										         				
										         			}
										         			
										         		}
										         		else
										         		{
										         			
										         			//tutaj wielodniowe ale nie cale
										         			
										         			calDaysCount.setTimeInMillis(evStart1);
											            			// The same first-day, middle-days and last-day split
											            			// as for one-off events, applied to one occurrence.
											            			calDaysCount.set(Calendar.HOUR_OF_DAY,0);
											            			calDaysCount.set(Calendar.MINUTE, 0);
											            			calDaysCount.set(Calendar.SECOND, 0);
											            			calDaysCount.set(Calendar.MILLISECOND,0);

											            			
											            			long firstDayOfEvent = calDaysCount.getTimeInMillis(); //wyznaczamy pierwsza sekunde pierwszego dnia gdy wydarzenie trwa kilka dni
											            			
											            			calDaysCount.setTimeInMillis(evEnd1 - 1);
											            			calDaysCount.set(Calendar.HOUR_OF_DAY,23);
											            			calDaysCount.set(Calendar.MINUTE, 59);
											            			calDaysCount.set(Calendar.SECOND, 59);
											            			calDaysCount.set(Calendar.MILLISECOND,999);		
											            			
											            			long lastDayOfEvent = calDaysCount.getTimeInMillis();
											            			
										            			Loguj.toW(((lastDayOfEvent-firstDayOfEvent)/(24*60*60*1000.0))+": "+tmpItem.getName());
								            	    			
								            	    			// Example: an occurrence from 20:00 to 03:00 the
								            	    			// next morning spans two calendar days, so ceil
								            	    			// gives 2. The first piece then ends at midnight,
								            	    			// there are no middle days, and the last piece
								            	    			// starts at midnight plus 1 ms.
								            	    			int iloscDni1=(int) Math.ceil((lastDayOfEvent-firstDayOfEvent)/(24*60*60*1000.0));
								            	    			Loguj.toW(iloscDni1+": "+tmpItem.getName());
								            	    			
								            	    			if (iloscDni1>1)
								            	    			{
								            	    				tmpItem.setEndDate(firstDayOfEvent+86400000);
								            	    				
								            	    				for (int i=1; i<iloscDni1-1; i++)
								    				            			{
								    				            				AgendaEvent tmpItem2 = (AgendaEvent) tmpItem.clone();
								    				            				tmpItem2.setStartDate(firstDayOfEvent + i*1000L*60L*60L*24L);
								    				            				tmpItem2.setAllDay(true);					            				
								    				            				
								    				            				if (odRana1.getTimeInMillis()<=tmpItem2.getStartDate())
								    				            				{
								    				            					mainCalRepList.add(tmpItem2);
								    				            				}
								    				            			}
								            	    				
								            	    				
								            	    				//ostatni dzien
								            	    				AgendaEvent tmpItem3 = (AgendaEvent) tmpItem.clone();
								    				            				// The one-millisecond offset keeps this piece past
								    				            				// midnight, so the header pass still opens a header
								    				            				// for its day.
								    				            				tmpItem3.setStartDate(firstDayOfEvent + (iloscDni1-1)*1000L*60L*60L*24L+1);
								    				            				tmpItem3.setAllDay(false);
								    				            				tmpItem3.setEndDate(evEnd1);
								    				            				
								    				            				if (odRana1.getTimeInMillis()<=tmpItem3.getStartDate())
								    				            				{
								    				            					mainCalRepList.add(tmpItem3);
								    				            				}
								                    						            				
								            	    			}
										         		}
								    				            		
								    				            		// Same today-or-later filter as for one-off events,
								    				            		// so a recurring occurrence that started before
								    				            		// today appears only through its clones.
								    				            		if (odRana1.getTimeInMillis()<=tmpItem.getStartDate())
								    				            		{
								    				            			mainCalRepList.add(tmpItem);
								    				            		}
					         		    	
					         		    }
					         		   
							            } catch (Exception e) { Loguj.to("Blad fillData: "+e); }
							            } while (managedCursor.moveToNext());
						            }
							 	  
							 	 managedCursor.close();
						
			   			}
			   			catch (Exception e) 
			   			{
			   				Loguj.to("Blad fillData: "+e);
			   			}
			   					   		
			   		}
			   		// Runs on every call, whether or not expansion happened.
			   		periodykCount++;
					
			   		
			   		
			   		//ZADANIA
			   		mainTaskList.clear();
					// A fresh database helper (the local db shadows the field) is opened and
					// closed just around the query. If the query throws, dbTaskListForToday keeps
					// its value from the previous call.
					try
					{
			    		DbAdapter db = new DbAdapter(getApplicationContext());	
			    		db.open();
			    		
			    		dbTaskListForToday = db.getTasksForToday();
			    		
			    		db.close();
					}
					catch (Exception e) {e.printStackTrace();}
					
					int i;
					// Each task becomes a kind 0 agenda item that carries its id, content as name,
					// due date as start, and completion status.
					for (i=0; i<dbTaskListForToday.size(); i++)					
					{
						Task tmpTask = dbTaskListForToday.get(i);
		            			
		            		AgendaEvent tmpItem = new AgendaEvent();		            		
		            		tmpItem.setAlarm(false);
		            		tmpItem.setId(dbTaskListForToday.get(i).id);
		            		tmpItem.setKind(0);
		            		tmpItem.setName(dbTaskListForToday.get(i).content);
		            		tmpItem.setStartDate(tmpTask.date);
		            		tmpItem.setTaskStatus(tmpTask.status);
		            		
		            		SharedPreferences settings = getSharedPreferences(PimService.MY_PREFS, MODE_PRIVATE);
		            		
		            		// The "ukonczoneZadania" preference, default true, keeps completed
		            		// tasks. When it is false, only tasks whose status is false are added.
		            		if (settings.getBoolean("ukonczoneZadania", true))
		            		{
		            			mainTaskList.add(tmpItem);
		            		}
		            		else
		            		{
		            			if (!tmpItem.getTaskStatus())
		            				mainTaskList.add(tmpItem);
		            			
		            		}
					}
					
					 // The merge order does not matter, because the list is sorted right after.
					 toWidgetList.clear();
					 toWidgetList.addAll(mainCalList);
					 toWidgetList.addAll(mainCalRepList);
					 toWidgetList.addAll(mainTaskList);
					 				
					 // The header pass below assumes items follow in start order, since it only
					 // ever moves its day cursor forward.
					 Collections.sort(toWidgetList, new ItemComparator());
					
	            	 //belki
				
					 doBelek.setTimeInMillis(startTimeOfCalendar);
					 
					 // toWidgetList grows inside this loop; the size is read on each pass, so
					 // inserted headers are walked over too.
					 for (i=0; i<toWidgetList.size(); i++)
					 {
						 // A header is inserted when an item starts at or after the cursor's
						 // midnight plus one day. Today's items therefore get no header. An item
						 // at 09:00 tomorrow opens a header for tomorrow, and the cursor moves to
						 // tomorrow's midnight.
						 if  (toWidgetList.get(i).getStartDate()>=doBelek.getTimeInMillis()+86400000)
						 {
							 AgendaEvent tmpBelka = new AgendaEvent();
							 tmpBelka.setKind(2);
							 tmpBelka.setAllDay(true);
							 
						
							 // The cursor moves to the item's own midnight, not just one day on,
							 // so empty days are skipped without a header.
							 doBelek.setTimeInMillis(toWidgetList.get(i).getStartDate());
							 doBelek.set(Calendar.HOUR_OF_DAY,0);
							 doBelek.set(Calendar.MINUTE, 0);
							 doBelek.set(Calendar.SECOND, 0);
							 doBelek.set(Calendar.MILLISECOND,0);
									
							 tmpBelka.setStartDate(doBelek.getTimeInMillis());
							 // The header text is the full weekday name followed by
							 // day/month/year, for the cursor's date.
							 tmpBelka.setName((String)android.text.format.DateFormat.format("EEEE, dd/MM/yyyy",doBelek.getTime()));
							
							 // The header takes index i. The item is pushed to i + 1, where the
							 // next pass sees it within the cursor's day and inserts nothing, so
							 // the loop cannot repeat on the same item.
							 toWidgetList.add(i,tmpBelka);
						 }
						
					 }
					 
					//sprawdz czy cos sie w widocznych zmienilo czy nie
						boolean sameLists = true;
						
						// A "hformat" preference of "24" gives 24-hour times; any other number
						// gives 12-hour times with AM/PM, and a non-numeric value throws into the
						// outer catch.
						int timeFormat = Integer.valueOf(config.getString("hformat", "24"));
				        SimpleDateFormat fGodzina=null;
				        if (timeFormat==24)
				        	fGodzina = new SimpleDateFormat ("HH:mm");
				        else
				        	fGodzina = new SimpleDateFormat ("hh:mm a");
				       
						
						// The comparison works by position, so lists of equal size count as
						// changed as soon as the items at any index differ.
						if (toWidgetListOld.size()==toWidgetList.size())
						{
							for (i=0; i<toWidgetListOld.size();i++)
							{
								
								// A checked or unchecked task counts as a change even when its
								// name and date are unchanged.
								if (toWidgetListOld.get(i).getTaskStatus()!=toWidgetList.get(i).getTaskStatus())
								{
									sameLists = false;
									break;
								}
								
								// Start times are compared only when both items are timed calendar
								// events. All-day items and tasks are compared only by status and
								// name.
								if ((toWidgetListOld.get(i).isCalendar())&&(toWidgetList.get(i).isCalendar()))
								{
									if ((!toWidgetListOld.get(i).isAllDay())&&(!toWidgetList.get(i).isAllDay()))
									{
										
										if (toWidgetListOld.get(i).getStartDate()!=toWidgetList.get(i).getStartDate())
										{
											sameLists = false;
											break;
										}
									}
								}
								
								if (toWidgetListOld.get(i).getName().compareTo(toWidgetList.get(i).getName())!= 0)
								{
									sameLists = false;
									break;
								}
								
								
							}
						}
						else
						{
							sameLists = false;
						}
						
						// Returning false makes UpdateWidget skip the push, which avoids resending
						// identical RemoteViews every few seconds.
						if ((sameLists)&&(!forceUpdateWidget))
						{
							return false;
						}
						
						forceUpdateWidget = false;
						
						// Every row is reset first, so rows beyond the new list length do not keep
						// old text. Row 1 shows "No items", which stays visible when the agenda is
						// empty.
						updateViews.setViewVisibility(R.id.widget_imageview1, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview1, "No items");
	 					updateViews.setViewVisibility(R.id.widget_imageview2, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview2, "");	 					
	 					 					
	 					updateViews.setViewVisibility(R.id.widget_imageview3, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview3, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview4, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview4, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview5, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview5, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview6, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview6, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview7, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview7, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview8, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview8, "");
	 					
	 					updateViews.setViewVisibility(R.id.widget_imageview9, View.GONE);
	 					updateViews.setTextViewText(R.id.widget_textview9, "");
	 					
	 					// Rows 10 and 11 exist only on layouts other than 3x2, rows 12 to 16 also
	 					// exclude 2x2, and rows 17 to 22 also exclude 3x3. Resetting a row that
	 					// the current layout lacks is avoided this way.
	 					if (widgetNumber!=1)
	 					{
	 						updateViews.setViewVisibility(R.id.widget_imageview10, View.GONE);
		 					updateViews.setTextViewText(R.id.widget_textview10, "");
		 					
		 					updateViews.setViewVisibility(R.id.widget_imageview11, View.GONE);
		 					updateViews.setTextViewText(R.id.widget_textview11, "");
		 					if (widgetNumber!=2)
		 					{
		 						updateViews.setViewVisibility(R.id.widget_imageview12, View.GONE);
					 			updateViews.setTextViewText(R.id.widget_textview12, "");
					 					
					 			updateViews.setViewVisibility(R.id.widget_imageview13, View.GONE);
					 			updateViews.setTextViewText(R.id.widget_textview13, "");
					 					
					 			updateViews.setViewVisibility(R.id.widget_imageview14, View.GONE);
					 			updateViews.setTextViewText(R.id.widget_textview14, "");
					 					
					 			updateViews.setViewVisibility(R.id.widget_imageview15, View.GONE);
					 			updateViews.setTextViewText(R.id.widget_textview15, "");
					 					
					 			updateViews.setViewVisibility(R.id.widget_imageview16, View.GONE);
					 			updateViews.setTextViewText(R.id.widget_textview16, "");
		 					
		 					
		 						if (widgetNumber!=3)
		 						{
		 							updateViews.setViewVisibility(R.id.widget_imageview17, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview17, "");
			 					 					
		 							updateViews.setViewVisibility(R.id.widget_imageview18, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview18, "");
			 					 					
		 							updateViews.setViewVisibility(R.id.widget_imageview19, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview19, "");
			 					 					
		 							updateViews.setViewVisibility(R.id.widget_imageview20, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview20, "");
			 					 					
		 							updateViews.setViewVisibility(R.id.widget_imageview21, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview21, "");
			 					 					
		 							updateViews.setViewVisibility(R.id.widget_imageview22, View.GONE);
		 							updateViews.setTextViewText(R.id.widget_textview22, "");
		 						}
		 					}
	 					}
	               
	 					// Row capacity per layout: 9 for 3x2, 11 for 2x2, 16 for 3x3 and 22 for
	 					// 4x4. Day headers take rows like any other item.
	 					int max = 0;
	 					
	 					if (widgetNumber == 1)
	 						max = 9;
	 					
	 					if (widgetNumber == 2)
	 						max = 11;
	 					
	 					if (widgetNumber == 3)
	 						max = 16;
	 					
	 					if (widgetNumber == 4)
	 						max = 22;
	 					
	 					// With fewer items than rows, only that many rows are filled; the rest
	 					// keep the blank values set above.
	 					if (max>toWidgetList.size())
	 						max = toWidgetList.size();
	 					
	 					
					for (i=0; i<max; i++)
					{						
						AgendaEvent tmp = toWidgetList.get(i);	
						
						String strResult2="";
						
						// Each row has a fixed pair of view ids, so the switch maps list position
						// i to the i + 1 text and image views. Every case follows the same rules.
						switch (i+1)
						{
							
							case 1:	
								// Task rows show the image. A completed task gets a grey check
								// icon and grey text, and an open task gets an empty checkbox icon
								// with plain text.
								if (tmp.isTask()){
									
									updateViews.setViewVisibility(R.id.widget_imageview1, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview1, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview1, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
								}
								else{
									// Non-task rows hide the image. All-day items show the name
									// only, and day headers are coloured with DAY_SEPARATOR_COLOR.
									// Timed items get a grey start time, formatted by fGodzina, in
									// front of the name.
									updateViews.setViewVisibility(R.id.widget_imageview1, View.GONE);
									if (tmp.isAllDay()){
										
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{										
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
							 	// Html.fromHtml turns the font tags into coloured spans for the
							 	// RemoteViews text.
							 	updateViews.setTextViewText(R.id.widget_textview1, Html.fromHtml(strResult2));
							break;
							
							
							// Row 2 applies row 1's rules to the second pair of views.
							case 2:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview2, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview2, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview2, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview2, View.GONE);
									if (tmp.isAllDay()){
										
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";											
										}
										else
										{
											strResult2 = tmp.getName();
										}
										
									}
									else
									{
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();										
										
									}
								}
								updateViews.setTextViewText(R.id.widget_textview2, Html.fromHtml(strResult2));
							break;
							
							
							case 3:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview3, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview3, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview3, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
									
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview3, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								updateViews.setTextViewText(R.id.widget_textview3, Html.fromHtml(strResult2));
							break;
							
							
							case 4:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview4, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview4, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview4, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
									
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview4, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview4, Html.fromHtml(strResult2));
							break;
							
							
							case 5:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview5, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview5, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview5, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
									
								}
								else{ 
									updateViews.setViewVisibility(R.id.widget_imageview5, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview5, Html.fromHtml(strResult2));
							break;
							
							
							case 6:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview6, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview6, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview6, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
									
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview6, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview6, Html.fromHtml(strResult2));
							break;
							
							
							case 7:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview7, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview7, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview7, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
									
									
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview7, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview7, Html.fromHtml(strResult2));
							break;


							case 8:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview8, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview8, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview8, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview8, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview8, Html.fromHtml(strResult2));
							break;


							case 9:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview9, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview9, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview9, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview9, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview9, Html.fromHtml(strResult2));
							break;
							
							// Cases 10 and 11 are reached only when max allows it, which excludes
							// the 3x2 layout.
							case 10:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview10, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview10, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview10, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview10, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview10, Html.fromHtml(strResult2));
							break;
							
							case 11:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview11, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview11, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview11, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview11, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview11, Html.fromHtml(strResult2));
							break;
							
							// Cases 12 to 16 are used by the 3x3 and 4x4 layouts.
							case 12:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview12, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview12, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview12, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview12, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview12, Html.fromHtml(strResult2));
							break;
							
							case 13:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview13, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview13, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview13, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview13, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview13, Html.fromHtml(strResult2));
							break;
							
							case 14:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview14, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview14, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview14, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview14, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview14, Html.fromHtml(strResult2));
							break;
							
							case 15:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview15, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview15, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview15, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview15, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview15, Html.fromHtml(strResult2));
							break;
							
							case 16:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview16, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview16, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview16, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview16, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview16, Html.fromHtml(strResult2));
							break;
							
							
							// Cases 17 to 22 are reached only on the 4x4 layout, where max is 22.
							case 17:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview17, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview17, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview17, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview17, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview17, Html.fromHtml(strResult2));
							break;
							
							case 18:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview18, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview18, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview18, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview18, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview18, Html.fromHtml(strResult2));
							break;
							
							case 19:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview19, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview19, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview19, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview19, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview19, Html.fromHtml(strResult2));
							break;
							
							case 20:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview20, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview20, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview20, R.drawable.checkbox_off_widget);
										strResult2 = tmp.getName();
										
									}
			
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview20, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview20, Html.fromHtml(strResult2));
							break;
							
							
							case 21:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview21, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview21, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview21, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview21, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview21, Html.fromHtml(strResult2));
							break;
							
							case 22:
								if (tmp.isTask()){
									updateViews.setViewVisibility(R.id.widget_imageview22, View.VISIBLE);
									
									if (tmp.getTaskStatus()) {
										
										strResult2 = "<font color=\"#AAAAAA\">"+ tmp.getName()+"</font>";
										updateViews.setImageViewResource(R.id.widget_imageview22, R.drawable.check_gray_small_widget);
										
									}
									else{
										updateViews.setImageViewResource(R.id.widget_imageview22, R.drawable.checkbox_off_widget);
										
										strResult2 = tmp.getName();
										
									}
								}
								else{
									updateViews.setViewVisibility(R.id.widget_imageview22, View.GONE);
									if (tmp.isAllDay()){
										if (tmp.isSep())
										{
											strResult2 = "<font color=\"#"+DAY_SEPARATOR_COLOR+"\">"+ tmp.getName()+"</font> ";
										}
										else										
											strResult2 = tmp.getName();
										}
									
									else
									{									
										strResult2 = "<font color=\"#AAAAAA\">" + fGodzina.format(tmp.getStartDate()) + "</font> " + tmp.getName();
										
									}
								}
								
								updateViews.setTextViewText(R.id.widget_textview22, Html.fromHtml(strResult2));
							break;
						
						}
					
					}					  		
					
					// The rows are filled, so the caller pushes updateViews.
					return true;
					
		}
		catch (Exception e)
		{
			Loguj.toW("!!!!!!!!!!!!!!!!!!!!!! error:"+e);
		}
		
		// Reached after an exception was logged; the caller still pushes whatever updateViews
		// holds.
		return true;
	}


	/**
	 * Returning null means clients cannot bind; the service is driven only by broadcasts and its
	 * own timers.
	 */
	public IBinder onBind(Intent arg0) { return null; }	
	
	@Override
	public void onCreate() {
		
		super.onCreate();	
		
		// One receiver handles all five actions. Which operation runs is decided by the intent's
		// "Action" extra, not by the intent action the filter matched.
		myReceiver = new ActionReceiver();
        IntentFilter filter = new IntentFilter("com.lorronix.pro.ACT2SER");
        
     	IntentFilter filter2 = new IntentFilter("com.lorronix.pro.ADD2SER");
     	IntentFilter filter3 = new IntentFilter("com.lorronix.pro.EDT2SER");
     	IntentFilter filter4 = new IntentFilter("com.lorronix.pro.CLR2SER");
     	IntentFilter filter5 = new IntentFilter("com.lorronix.pro.DEL2SER");
     		
        // Must run before the timers start, so broadcasts sent while the initial load is in flight
        // are not missed.
        registerAppReceiver(myReceiver, filter);
        registerAppReceiver(myReceiver, filter2);
        registerAppReceiver(myReceiver, filter3);
        registerAppReceiver(myReceiver, filter4);
        registerAppReceiver(myReceiver, filter5);
     	
		// Credentials are read here and again on every broadcast, so changes to the stored login
		// take effect on the next operation.
		SharedPreferences settings = getSharedPreferences(MY_PREFS, MODE_PRIVATE);		
		user = settings.getString("login", "");
		pass = settings.getString("pass", "");
		
		//get from db AT START
		this.timer = new Timer();		
    	// The initial load runs on the timer field's thread and sends the visible task list to the
    	// activity.
    	timerTaskGetFromDB = new TTgetFromDB();
    	timer.schedule(timerTaskGetFromDB, 1);
    	format = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
    	
    	manager = AppWidgetManager.getInstance(this);	
    	
    	// A separate Timer starts the widget chain 5 s after creation; UpdateWidget keeps the
    	// chain going on it from then on.
    	widgetTimer = new Timer();
		UpdateWidget updWi = new UpdateWidget();
    	widgetTimer.schedule(updWi, 5000);    		
    }	
	
	/**
	 * On API 33 and above the receiver is registered as not exported, so it receives only
	 * broadcasts from this app and the system; older versions use the plain overload.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter)
	{
		if (Build.VERSION.SDK_INT >= 33)
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
	}
	
	@Override
    public void onStart(Intent intent, int startId) { super.onStart(intent, startId); }	

	@Override
	public void onDestroy() { super.onDestroy(); unregisterReceiver(myReceiver); widgetTimer.cancel(); }	
	
	/**
	 * Sends the given list to this app's listeners of SER2ACT as a parcelable array-list extra,
	 * with no "Action" extra.
	 */
	private void sendMsg(ArrayList<Task> taskList)
    {
    	final Intent intent = new Intent("com.lorronix.pro.SER2ACT").putParcelableArrayListExtra("com.lorronix.pro.Task",taskList);
		this.sendBroadcast(intent.setPackage(getPackageName()));
    }
	
	/**
	 * Same broadcast as sendMsg, with the "Action" extra set to "SendList"; used after clear and
	 * after a full sync.
	 */
	private void sendMsgDialogOff(ArrayList<Task> taskList)
    {
    	final Intent intent = new Intent("com.lorronix.pro.SER2ACT").putParcelableArrayListExtra("com.lorronix.pro.Task",taskList).putExtra("Action", "SendList");
		this.sendBroadcast(intent.setPackage(getPackageName()));
    }
    
    /**
     * Turns each broadcast into a TimerTask on a newly created Timer, so the database and network
     * work leave the main thread. The order of those tasks is kept only by the busy flag inside
     * them.
     */
    private class ActionReceiver extends BroadcastReceiver {
    	
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		
    		SharedPreferences settings = getSharedPreferences(MY_PREFS, MODE_PRIVATE);		
    		user = settings.getString("login", "");
    		pass = settings.getString("pass", "");
    		
    		 
    		 // Broadcasts without an "Action" extra are ignored.
    		 if (intent.getStringExtra("Action")!=null)
    			{
	    			String act = intent.getStringExtra("Action");
	    			
	    			// Each broadcast gets its own Timer and thread. Tasks from different
	    			// broadcasts can therefore run at the same time, which is why several tasks
	    			// wait on busy.
	    			timer = new Timer();
	    			
	    			// ChangeState copies the task and the new completion flag into fields and
	    			// schedules TTstatus 500 ms later.
	    			if (act.compareTo("ChangeState")==0)
	    			{
	    				tsk = intent.getParcelableExtra("com.lorronix.pro.Task");
	    				status = intent.getBooleanExtra("Status", false);
	    				
	    				timerTaskStatus = new TTstatus(tsk,status);
	    				timer.schedule(timerTaskStatus, 500);
	    				
	    				
	    			}
	    			
	    			// GetAll runs a full two-way sync with the server; GetAllOnlyDB only re-reads
	    			// the local database.
	    			if (act.compareTo("GetAll")==0)
	    			{
	    				timerTaskSync = new TTsync();
	    				timer.schedule(timerTaskSync, 1);
	    			}
	    			
	    			
	    			if (act.compareTo("GetAllOnlyDB")==0)
	    			{
	    				timerTaskGetFromDB = new TTgetFromDB();
	    		    	timer.schedule(timerTaskGetFromDB, 1);
	    			}
	    			
	    			if (act.compareTo("Add")==0)
	    			{
	    				tsk = intent.getParcelableExtra("com.lorronix.pro.Task");
	    				
	    				timerTaskAdd = new TTadd(tsk);
	    				timer.schedule(timerTaskAdd, 1);
	    				
	    				
	    			}
	    			
	    			if (act.compareTo("Edit")==0)
	    			{
	    				tsk = intent.getParcelableExtra("com.lorronix.pro.Task");
	    				
	    				timerTaskEdit = new TTedit(tsk);
	    				timer.schedule(timerTaskEdit, 1);
	    				
	    				
	    			}	    			
	    			
	    			
	    			
	    			// Both tasks share one Timer, so they run one after another on its single
	    			// thread. TTsync also waits while busy is set.
	    			if (act.compareTo("ClearFinished")==0)
	    			{	    				
	    				timerTaskClear = new TTclear();
	    				timer.schedule(timerTaskClear, 1);
	    				
	    				timerTaskSync = new TTsync();
	    				timer.schedule(timerTaskSync, 1);
	    				
	    			}
	    			
	    			if (act.compareTo("Delete")==0)
	    			{
	    				tsk = intent.getParcelableExtra("com.lorronix.pro.Task");
	    				
	    				timerTaskDelete = new TTdelete(tsk);
	    				timer.schedule(timerTaskDelete, 1);
	    				
	    				
	    			}	    			
    			}
    		
    		
    	}
    }
    
    /**
     * Loads every task, including rows marked deleted, and broadcasts them without the SendList
     * marker.
     */
    class TT extends TimerTask
    {
    	
    	@Override
        public void run() 
        {
        	
        	try
        	{
	        	DbAdapter db = new DbAdapter(getApplicationContext());	
	    		db.open();
	    		dbTaskList = db.getAllTasks();
	    		db.close();
	    		sendMsg(dbTaskList);
        	}
        	catch (Exception e)
        	{
        		Loguj.to("Blad pobierania z bazy2 "+e);
        	}
        }
    }
    
    /**
     * Changes the completion state locally first, then repeats the change on the server. It
     * waits for busy only before the server call.
     */
    class TTstatus extends TimerTask
    {
    	Task tsk;
    	boolean status;
    	
    	/**
    	 * The task's listID is stamped with the list id known at construction; run replaces it
    	 * after a successful synchronize.
    	 */
    	public TTstatus(Task t,boolean status) { this.tsk = t;this.tsk.listID=list_id; this.status = status; }
    	
    	@Override
        public void run() 
        {
    		try
    		{
    			// The database stores status as an int, so the boolean becomes 1 or 0.
    			int tmpStatus = 0;
    			
    			if (status)
    				tmpStatus = 1;
    			
    			DbAdapter db = new DbAdapter(getApplicationContext());	
    			db.open();    	
    			
    			// The first local write uses the current time as the modification time; it is
    			// overwritten with the server's time below when the server is reached.
    			long currentTime = System.currentTimeMillis();    			
    			db.updateTask(tsk.id, tsk.content, tmpStatus, tsk.webID, currentTime, tsk.notes, tsk.date,0);
    			
    			dbTaskList = db.getVisibleTasks();
        		db.close();
        		
        		tsk.lastMod = 0; //RESET            		
        		
        		while (!claimBusy()) SystemClock.sleep(500); //block
        		TasksHelper th2 = new TasksHelper();	
            	
            	// Only a connect result of 1 counts as success; any other value skips the server
            	// calls but still disconnects and rewrites the row.
            	int res = th2.connect(user,pass,getApplicationContext());
            	
            	long lastSync=currentTime;
            	
            	if (res==1)
            	{
            		// Refreshes list_id from the server before the status call, so the task is
            		// addressed in the current list.
            		th2.synchronize(); //sync list id
        			list_id=th2.list_id;
        			tsk.listID=list_id;
        			
            		lastSync = th2.updateStatus(tsk, status);
            		
            	}
            	
            	th2.disconnect();
            	
            	//UPDATE Z SYNC ID
            	db.open();    	        			
            	// Writes the timestamp returned by updateStatus. When the connection failed,
            	// lastSync is still the local change's time, which TTsync later compares with
            	// the server's.
            	db.updateTask(tsk.id, tsk.content, tmpStatus, tsk.webID, lastSync, tsk.notes,tsk.date,0);
            	dbTaskList = db.getVisibleTasks();
        		db.close();
        		
        		releaseBusy(); //unblock            		
    		}
    		catch (Exception e)
        	{
        		Loguj.to("Blad zmiany statusu "+e);
        		releaseBusy();
        	}    		

        }
        
    }
    
    /**
     * Reads the visible tasks, meaning rows not marked deleted, and sends them to the activity; it
     * touches neither busy nor the server.
     */
    class TTgetFromDB extends TimerTask
    {
    	public TTgetFromDB() { }
    	
    	@Override
        public void run() 
        {
        	
        	try
        	{
    			DbAdapter db = new DbAdapter(getApplicationContext());	
    			db.open();    	
    			dbTaskList = db.getVisibleTasks(); //bez usunietych
        		db.close();
        		sendMsg(dbTaskList);
        	}
        	catch (Exception e)
        	{
        		Loguj.to("Blad pobierania z bazy "+e);
        	}
        	
        }
    } 
    
    /**
     * Inserts a new task locally, shows it at once, then uploads it and stores the returned web id
     * and timestamp on the new row.
     */
    class TTadd extends TimerTask
    {    	
    	Task tsk;
    	String lst;
    	
    	/**
    	 * lst gets the list id at construction and is replaced after a successful synchronize.
    	 */
    	public TTadd(Task t) { this.tsk = t;this.lst= list_id; }
    	
    	@Override
        public void run() 
        {
    		// Polls every 500 ms until no other task holds busy, then claims it in one step.
    		try
    		{
    			//monitor
    			do
        		{
        			SystemClock.sleep(500);        			
        		}
    			while (!claimBusy()); //block
    			
	    		
	    			
	    		DbAdapter db = new DbAdapter(getApplicationContext());	
	        			
	    		db.open();
	        	
	    				
	    			long currentTime = System.currentTimeMillis(); //data do bazy
	    			
	    			
	    			// The row keeps whatever webID the incoming task carried. If the upload never
	    			// happens, TTsync's first pass later uploads rows whose webID is 0.
	    			long tmprow = db.insertTask(tsk.content, tsk.status, tsk.webID, currentTime, tsk.notes,tsk.date,0);
	    			db.close();		    			
	    			
	    			//tmp do uzytkownika
	    			db.open();
	            	
	            	// The visible list is sent before any network work, so the new task appears
	            	// while the upload is still running.
	            	ArrayList<Task> tmpVis = db.getVisibleTasks();
	            	dbTaskList = db.getVisibleTasks();
	            	db.close();	
	            	sendMsg(tmpVis);            	    			
	            	 
	    			tsk.lastMod = 0; //RESET
	    			
	            	TasksHelper th2 = new TasksHelper();	
	            	
	            	int res = th2.connect(user,pass,getApplicationContext());
	            	
	            	if (res==1)
	            	{
	            		th2.synchronize(); //sync list id
	        			list_id=th2.list_id;
	        			tsk.listID=list_id;
	        			
	        			lst = list_id;
	            		
	        			// result[0] is the server id and result[1] is the server timestamp; both
	        			// are stored on the new row.
	        			long[] result = th2.add(tsk, lst);
	        			
	        			int tmpWebId = (int)result[0];
	        			long lastSync = result[1];
	            		
	            		// Links the in-memory task to the row just inserted so the update targets
	            		// it.
	            		tsk.id = (int)tmprow;	        			
	        			
		        		db.open();			
		            			
		        		db.updateTask(tsk.id, tsk.content, tsk.status, tmpWebId,lastSync, tsk.notes,tsk.date,0);
	        			
		        		db.close();
		            		
	            	}
	            	
	            	th2.disconnect();	        			
	    			
	            	releaseBusy(); //unblock
	    		
	    		}
	    		catch (Exception e)
	        	{
	        		Loguj.to("Blad dodawania "+e);
	        		releaseBusy();
	        	}
        }
    }    
    
    
    
    /**
     * Removes completed tasks locally, sends the list with the SendList marker, then clears
     * completed tasks in the current server list, once no other task holds busy.
     */
    class TTclear extends TimerTask
    {    	
    	Task tsk;
    	String lst = list_id;
    	
    	public TTclear() { }
    	
    	@Override
        public void run() 
        {
    		try
    		{    					
    			
	    		DbAdapter db = new DbAdapter(getApplicationContext());	
	    		db.open();    	
    			
    			// Deleting locally first means the list sent just after already lacks completed
    			// tasks, even if the server call fails.
    			db.clearFinished();
    			db.close();
    			
    			//tmp do uzytkownika
    			db.open();
            	
    			ArrayList<Task> tmpVis = db.getVisibleTasks();
            	dbTaskList = db.getVisibleTasks();
            	db.close();	
            	sendMsgDialogOff(tmpVis);   
    			
	    		while (!claimBusy()) SystemClock.sleep(500); //block
	    		
	    		TasksHelper th2 = new TasksHelper();	
	        	
	        	int res = th2.connect(user,pass,getApplicationContext());
	        	
	        	if (res==1)
	        	{
	        		th2.synchronize(); //sync list id
	    			list_id=th2.list_id;
	    			
	    			lst = list_id;
	    			
	    			// Called with the list id just refreshed by synchronize, not the value
	    			// captured at construction.
	    			th2.clearFinished(lst);
	        	}
	        	
	        	th2.disconnect();	        			
    			
	        	releaseBusy(); //unblock		    			        			        		
	    		}
	    		catch (Exception e)
	        	{
	        		Loguj.to("Blad clear "+e);
	        		releaseBusy();
	        	}
        }
    }   
    
    /**
     * Only marks the row as deleted, so it disappears from the visible list, then asks the server
     * to delete it. The row itself is removed later by TTsync, either because it is marked deleted
     * or because its web id is no longer on the server.
     */
    class TTdelete extends TimerTask
    {    	
    	Task tsk;
    	String lst;
    	
    	public TTdelete(Task t) { this.tsk = t;this.lst=list_id; }
    	
    	@Override
        public void run() 
        {
    		try
    		{
    			DbAdapter db = new DbAdapter(getApplicationContext());	
    			db.open();    	
    			
    			long currentTime = System.currentTimeMillis();
    			// The soft delete lets an offline deletion survive until the next successful sync.
    			db.markTaskDeleted(tsk.id);    			
        		
        		db.close();	
        		
        		//tmp do uzytkownika
        			db.open();
                	dbTaskList = db.getVisibleTasks();
                	db.close();	
                	sendMsg(dbTaskList);    			
    			
	    		while (!claimBusy()) SystemClock.sleep(500); //block
	    		
	    		// The deletion time is put on the task passed to TasksHelper.delete.
	    		tsk.lastMod = currentTime;
	    		
	    		TasksHelper th2 = new TasksHelper();	
	        	
	        	int res = th2.connect(user,pass,getApplicationContext());
	        	if (res==1)
	        	{
	        		th2.synchronize(); //sync list id
	    			list_id=th2.list_id;
	    			tsk.listID = list_id;
	    			
	        		th2.delete(tsk);
	        	}
	        	
	        	th2.disconnect();	        			
    			
	        	releaseBusy(); //unblock		    			        			        		
	    		}
	    		catch (Exception e)
	        	{
	        		Loguj.to("Blad usuwania "+e);
	        		releaseBusy();
	        	}
        }
    }   
    
    /**
     * Saves the edited task locally and shows it, then waits for busy and pushes the content,
     * date, notes and status to the server one after another. Finally it stores the server
     * timestamp on the row.
     */
    class TTedit extends TimerTask
    {    	
    	Task tsk;
    	String lst ;
    	
    	public TTedit(Task t) { this.tsk = t;this.lst=list_id; }
    	
    	@Override
        public void run() 
        {
    		try
    		{
    			DbAdapter db = new DbAdapter(getApplicationContext());	
    			db.open();    	
    			
    			long currentTime = System.currentTimeMillis();    			
    			// The local write uses the current time as the modification time until the
    			// server's timestamp replaces it below.
    			db.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, currentTime, tsk.notes, tsk.date,0);
    			
    			dbTaskList = db.getVisibleTasks(); //bez usunietych
        		db.close();	
        		
        		sendMsg(dbTaskList);
        		
        		// Polls once per second; the local change is already saved and broadcast before
        		// this wait.
        		do
        		{
        			SystemClock.sleep(1000);        			
        		}
        		while (!claimBusy()); //block
        		
        		tsk.lastMod = 0; //RESET        		
            	tsk.listID = list_id;
            	
            	TasksHelper th2 = new TasksHelper();	
            	
            	int res = th2.connect(user,pass,getApplicationContext());
            	
            	long lastSync=currentTime;
            	
            	if (res==1)
            	{
            		th2.synchronize(); //sync list id
        			list_id=th2.list_id;
        			tsk.listID=list_id;
        			
        			// Status goes last because its call returns the timestamp that is saved
        			// locally.
        			th2.updateContent(tsk, tsk.content);
        			th2.updateDate(tsk, tsk.date);
        			th2.updateNotes(tsk, tsk.notes);
        			
        			boolean tmpStatus;
        			tmpStatus=false;
        			if (tsk.status>0)
        				tmpStatus=true;
        			
            		lastSync = th2.updateStatus(tsk, tmpStatus);
            	}
            	
            	th2.disconnect();
            	
            	//UPDATE Z SYNC ID
            	db.open();    	        			
            	// As in TTstatus, a failed connect keeps the local change's time as the
            	// timestamp.
            	db.updateTask(tsk.id, tsk.content, tsk.status, tsk.webID, lastSync, tsk.notes,tsk.date,0);
            	dbTaskList = db.getVisibleTasks();
        		db.close();
        		
        		releaseBusy(); //unblock            		
    		}
    		catch (Exception e)
        	{
        		Loguj.to("Blad edycji "+e);
        		releaseBusy();
        	}
        }
    }          
    
    /**
     * Full two-way sync. Pass 1 walks the local rows: it uploads rows that have no web id, deletes
     * rows missing on the server, and deletes rows marked deleted on both sides. Pass 2 walks the
     * server tasks: it keeps the side with the newer timestamp for known tasks and inserts unknown
     * ones locally.
     */
    class TTsync extends TimerTask
    {    	    	
    	/**
    	 * Linear search by webID that returns the first matching index, or -1 when no task
    	 * matches.
    	 */
    	public int findTaskOnList(int webid, ArrayList<Task> taskList)
    	{
    		for (int i=0; i<taskList.size(); i++)
    		{
    			if (taskList.get(i).webID==webid)
    				return i;
    		}
    		
    		return -1;
    	}
    	
    	public TTsync() {}
    	
    	@Override
        public void run() 
        {
    		try
    		{
    			// Waits until no other task holds busy, then claims it for the whole sync,
    			// including when the connection fails.
    			do
        		{
        			SystemClock.sleep(1000);        			
        		}
    			while (!claimBusy()); //block
        		
	    		DbAdapter db = new DbAdapter(getApplicationContext());
		    		
				db.open();
	    		// Includes rows marked deleted, because pass 1 needs them to send the pending
	    		// deletions to the server. The list is the sync's own, so tasks that replace the
	    		// field meanwhile don't change it under the loops.
	    		ArrayList<Task> dbTaskList = db.getAllTasks();
				db.close();
				
				TasksHelper th2 = new TasksHelper();	
            	
            	int res = th2.connect(user,pass,getApplicationContext());
            	
            	long lastSync=0;
            	
            	// Without a connection, both passes are skipped, but the visible list is still
            	// sent and busy is released.
            	if (res==1)
            	{
            		th2.synchronize(); //sync list id
        			list_id=th2.list_id;
        			
        			// The server snapshot is read from TasksHelper after synchronize.
        			webTaskList = th2.taskList;
        			
        			//idz po lokalnej liscie, tam gdzie webid =0 wysli it do servera
        			for (int i=0; i<dbTaskList.size(); i++)
        			{
        				// A webID of 0 marks a row that was never uploaded. It is added to the
        				// server, its date, notes and status are set there, and its row is
        				// rewritten with the new web id and returned timestamp.
        				if (dbTaskList.get(i).webID==0)
        				{
        					Task tmpTsk = dbTaskList.get(i);
        					
        					long[] result = th2.add(tmpTsk,list_id);        			
	        			
	        				int tmpWebId = (int)result[0];
	        				lastSync = result[1];
	        				
	        				tmpTsk.listID = list_id;
	        				tmpTsk.webID = tmpWebId;
	        				
	        				boolean tmpStatus;
		        			tmpStatus=false;
		        			if (tmpTsk.status>0)
		        				tmpStatus=true;
		        			
		        			th2.updateDate(tmpTsk, tmpTsk.date);
	        				th2.updateNotes(tmpTsk, tmpTsk.notes);
	        				lastSync = th2.updateStatus(tmpTsk, tmpStatus);
		            		
		            		db.open();
		            		// The in-memory entry carries the new web id, so pass 2 finds it on
		            		// the server list and does not insert it a second time.
		            		dbTaskList.get(i).webID = tmpWebId;
		            		db.updateTask(tmpTsk.id, tmpTsk.content, tmpTsk.status, tmpTsk.webID, lastSync, tmpTsk.notes, tmpTsk.date,0);
		            		db.close();
	        			}
	        			else
	        			{
	        				db.open();
	        				
	        				// A local row with a web id that is absent from the server snapshot is
	        				// treated as deleted on the server and is removed locally.
	        				int tmpID = findTaskOnList(dbTaskList.get(i).webID,webTaskList);
	        				if (tmpID<0)
	        				{
	        					db.deleteTask(dbTaskList.get(i).id);	        					
	        				}
	        				
	        				db.close();
	        			
	        			}
	        			
	        			//usuniete zadania
	        			if (dbTaskList.get(i).deleted==1)
	        			{
	        				// A row marked deleted is removed on the server and then from the
	        				// database, which completes a deletion started by TTdelete.
	        				Task tmpTsk = dbTaskList.get(i);	        					
        					tmpTsk.listID = list_id;
        					th2.delete(tmpTsk);
		        				
        					db.open();        	        		
                			db.deleteTask(tmpTsk.id);
                			db.close();
	        				
	        			}
        			}
        			
        			//result List
        			webTaskList = th2.taskList;
        			
        			// Pass 2 walks the server list against the in-memory local list from the start
        			// of the sync.
        			for (int i=0; i<webTaskList.size(); i++)
        			{
        				Task tmpTask = webTaskList.get(i);
        				
        				int tmpID = findTaskOnList(tmpTask.webID,dbTaskList);
        				
        				if (tmpID>=0)        				
	        			{
        					Task tmpLocalTask = dbTaskList.get(tmpID);
	        				tmpLocalTask.listID=list_id;
	        				
	    					// Equal timestamps mean no change. Otherwise the larger timestamp
	    					// wins: a server value of 2000 against a local 1500 overwrites the
	    					// local row, including its timestamp. A local value greater than the
	    					// server's pushes every field up and stores the returned timestamp.
	    					if (tmpTask.lastMod!=tmpLocalTask.lastMod)
	    					{
	    						if (tmpTask.lastMod>tmpLocalTask.lastMod)
	    						{
	    							db.open();        			
	    		            		db.updateTask(tmpLocalTask.id, tmpTask.content, tmpTask.status, tmpTask.webID, tmpTask.lastMod, tmpTask.notes, tmpTask.date,0);
	    		            		db.close();
	    						}
	    						else
	    						{
	    							th2.updateContent(tmpLocalTask, tmpLocalTask.content);
	    		        			th2.updateDate(tmpLocalTask, tmpLocalTask.date);
	    		        			th2.updateNotes(tmpLocalTask, tmpLocalTask.notes);
	    		        			
	    		        			boolean tmpStatus;
	    		        			tmpStatus=false;
	    		        			if (tmpLocalTask.status>0)
	    		        				tmpStatus=true;
	    		        			
	    		            		lastSync = th2.updateStatus(tmpLocalTask, tmpStatus);
	    		            		
	    		            		db.open();        			
	    		            		db.updateTask(tmpLocalTask.id, tmpLocalTask.content, tmpLocalTask.status, tmpLocalTask.webID, lastSync, tmpLocalTask.notes,tmpLocalTask.date,0);
	    		            		db.close();	    						
	    						}
	    					}
	        					
	        			}
        				else
        				{
        					// A server task with no local match is inserted as a new row with the
        					// server's web id and timestamp, so the next sync matches it.
        					db.open();
        					db.insertTask(tmpTask.content,tmpTask.status,tmpTask.webID,tmpTask.lastMod,tmpTask.notes,tmpTask.date,0);
        					db.close();
        				}
        				
        			}
            	}
            	
            	// Sent whether or not the connection succeeded, with the SendList marker.
            	db.open();
            	ArrayList<Task> dbtl = db.getVisibleTasks(); //bez usunietych
        		sendMsgDialogOff(dbtl);
        		db.close();
            	
            	th2.disconnect();
            	
            	releaseBusy(); //unblock 
    		}
    		catch (Exception e)
        	{
        		Loguj.to("Blad synchro "+e);
        		releaseBusy();
        	}
        }
    }  
    
    /**
     * Builds the agenda, pushes it when it changed, and then schedules a new instance 6 s later on
     * widgetTimer. The effective period is therefore 6 s plus the build time.
     */
    private class UpdateWidget extends TimerTask 
	{	  	    	
		  @Override
			  public void run() 
			  {
				    try
					{
	    				// getStuffForWidgetKurwa must run first, because it assigns updateViews
	    				// and thisWidget, which updateAppWidget reads.
	    				if (getStuffForWidgetKurwa())
	    					manager.updateAppWidget(thisWidget, updateViews);
	    				
					  
	                    
					  // The next run is scheduled only if everything above finished without
					  // throwing. An exception from updateAppWidget goes to the catch and ends the
					  // refresh chain.
					  UpdateWidget updWi = new UpdateWidget();
					  widgetTimer.schedule(updWi, 6000);    		
						
					}
				    catch (Exception e)
		        	{
		        		Loguj.to("Blad pobierania z bazy "+e);
		        	}
			  }
	}  
    
    
}
