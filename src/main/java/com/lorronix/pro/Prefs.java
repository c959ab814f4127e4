/*
 * Mirrors a private SharedPreferences file named by MY_PREFS into the preference screen and back.
 * onCreate loads the screen from R.xml.prefs, binds each widget by key, then calls getPreferences,
 * which copies saved values in and fills both calendar lists from a calendar provider query.
 * onPause and onStop write every widget back through setPrefereces; onStop then, if the sync box
 * was saved checked, posts a notification and broadcasts a request for a full sync.
 */
package com.lorronix.pro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import java.util.ArrayList;

public class Prefs extends PreferenceActivity {
	
/**
 * File name passed to getSharedPreferences; every key read and written in this class lives in this
 * file.
 */
public static final String MY_PREFS = "prefs";	// Jak nazywa sie plik
	private SharedPreferences p;
	Preference rateit;
	EditTextPreference login;
	EditTextPreference pass;
	ListPreference iloscDni ;
	CheckBoxPreference ukonczoneZadania,syncWithGoogle, displayEmptyDays;
	ListPreference listHformat; 
	ListPreference listDateformat;
	EditTextPreference notShowTut;
	EditTextPreference license;
	ListPreferenceMultiSelect wybraneKalendarze;
	
	ListPreference defaultCalendar;
	EditTextPreference pierwszyWpis;
	ListPreference displayHiddenTasks;
	/**
	 * Initial value for wybraneKalendarze, built by getAllCalendars from every calendar id found.
	 */
	String initCals;
    /**
     * Filled by getAllCalendars: the all-calendar pair feeds wybraneKalendarze, the writable pair
     * feeds defaultCalendar.
     */
    CharSequence[] entryValuesCS; 
     CharSequence[] entriesCS;
    CharSequence[] entryValuesCSWritable;
     CharSequence[] entriesCSWritable;
	
   
    
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);
		 p = getSharedPreferences(MY_PREFS,MODE_PRIVATE);
		 
		 rateit = findPreference("rateit");
		 // Each cast needs its key in R.xml.prefs to name a preference of that type, or it throws
		 // ClassCastException.
		 login = (EditTextPreference)findPreference("login");
		 pass = (EditTextPreference)findPreference("pass");
		 iloscDni = (ListPreference)findPreference("list");
		 ukonczoneZadania = (CheckBoxPreference)findPreference("ukonczoneZadania"); 
		 listHformat = (ListPreference)findPreference("hformat");
		 listDateformat = (ListPreference)findPreference("dateformat");
		 defaultCalendar = (ListPreference)findPreference("domyslnykalendarz");
		 displayHiddenTasks =  (ListPreference)findPreference("wyswietlanieukonczonych");
		 wybraneKalendarze = (ListPreferenceMultiSelect)findPreference("listakalendarzy1");
		 syncWithGoogle = (CheckBoxPreference)findPreference("syncWithGoogle"); 
		 displayEmptyDays = (CheckBoxPreference)findPreference("displayEmptyDays"); 
		 
		 syncWithGoogle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 
		        public boolean onPreferenceClick(Preference preference) {
		        	// Keeps login and password enabled only while sync is checked; returning false
		        	// lets the click's default handling go on.
		        	pass.setEnabled(syncWithGoogle.isChecked());
		        	login.setEnabled(syncWithGoogle.isChecked());
		            return false;
		        }
		    });
		 rateit.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 
		        public boolean onPreferenceClick(Preference preference) {
		        	// Opens this package's store page through ACTION_VIEW.
		        	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lorronix.pro"));
		            Prefs.this.startActivity(browserIntent);
		            return false;
		        }
		    });
		 
		// Must come after every findPreference call, as getPreferences uses all of these fields.
		getPreferences();
	}
	private int getAllCalendars(){
		int calCount =0;
		int calWritableCount = 0;
		ArrayList<String> results = new ArrayList<String>();
		ArrayList<CharSequence> entries = new ArrayList<CharSequence>();
		ArrayList<CharSequence> entryValues = new ArrayList<CharSequence>();
		ArrayList<CharSequence> entriesWritable = new ArrayList<CharSequence>();
		ArrayList<CharSequence> entryValuesWritable = new ArrayList<CharSequence>();
		
		ContentResolver cr = getContentResolver();
		// Only _id, displayName and access_level are read below.
		String[] projection = new String[] { "_id",
				"name",
				"displayName", "access_level"};
	    
		Uri calendars =  CalendarURI.getUri("/calendars/"); 
		// A device without the calendar provider answers null: no calendars are listed.
		Cursor managedCursor = cr.query(calendars, projection, null, null,null);
	    // With a null cursor or no rows, every array below ends up empty and both calendar lists
	    // get no entries.
	    if (managedCursor != null && managedCursor.moveToFirst()){
	    	String calName,calId;
	    	 String s = "";
	       	int idColumn = managedCursor.getColumnIndex("_id");
	    	int nameColumn = managedCursor.getColumnIndex("displayName");
	    	int accessColumn = managedCursor.getColumnIndex("access_level");
	    	int calAcc;
	        do  {
	           calName = managedCursor.getString(nameColumn);
	           calId = managedCursor.getString(idColumn);
	           calAcc = managedCursor.getInt(accessColumn);
	          
	           
	           //consider kalendarze only read acces level
	         s = (calAcc==200) ? "(Read only)" : "";
	           results.add(calId + ". " + calName + " "+ s);
	           entries.add(calName);
	           entryValues.add(calId);
	           // A calendar with access level 200 is labelled read-only and left out of the
	           // writable list, so it cannot be picked as default calendar.
	           if(calAcc !=200) 
	           {
	        	   entriesWritable.add(calName);
	        	   entryValuesWritable.add(calId);
	        	   calWritableCount++;
	           }
	           calCount++;
	        } while (managedCursor.moveToNext());
	      }    
	    entryValuesCS =new CharSequence[entryValues.size()];
	    entriesCS = new CharSequence[entries.size()];
	    entryValuesCSWritable =new CharSequence[entryValuesWritable.size()];
	    entriesCSWritable = new CharSequence[entriesWritable.size()];
	   initCals = "";
	   for(int i=0; i<entries.size();i++){
		
		   entryValuesCS[i] = entryValues.get(i);
		   entriesCS[i] = entries.get(i);
		   // Joins ids into a clause tail: ids 1, 3 and 4 give "1 OR calendar_id=3 OR
		   // calendar_id=4".
		   if(i>0) initCals+= " OR calendar_id=";
		   initCals+=entryValuesCS[i];
	   }
	   wybraneKalendarze.setEntries(entriesCS); 
	   wybraneKalendarze.setEntryValues(entryValuesCS);
	   //indeksy domyslnych kalendarzy od 0 w górę
	   for(int i=0; i<entriesWritable.size();i++){
			
		   // Default-calendar values are positions in the writable list, not calendar ids:
		   // writable ids 3 and 7 get values "0" and "1".
		   entryValuesCSWritable[i] = i+"";
		   entriesCSWritable[i] = entriesWritable.get(i); 
		  
	   }
	   defaultCalendar.setEntries(entriesCSWritable); 
	   defaultCalendar.setEntryValues(entryValuesCSWritable);
	 
	    if (managedCursor != null) managedCursor.close();
	    // Counts every calendar, read-only ones included.
	    return calCount;
	}
	@Override
	protected void onStop() {
		// Saved first, and commit() is synchronous, so the sync check below reads the checkbox
		// state just written.
		setPrefereces();
		
		if (p.getBoolean("syncWithGoogle", true)) {
			fillTasks();
		}
		super.onStop();
	}
	//ściąganie preferences:
	private void getPreferences(){
		
		login.setText(p.getString("login", ""));
		pass.setText(p.getString("pass", ""));
		pass.setEnabled(p.getBoolean("syncWithGoogle", true));
		login.setEnabled(p.getBoolean("syncWithGoogle", true));
		// Defaults when nothing is saved: the second entry for "list", the first entry for both
		// formats, and every checkbox checked.
		iloscDni.setValue(p.getString("list", iloscDni.getEntryValues()[1].toString()));
		ukonczoneZadania.setChecked(p.getBoolean("ukonczoneZadania", true));
		syncWithGoogle.setChecked(p.getBoolean("syncWithGoogle", true));
		displayEmptyDays.setChecked(p.getBoolean("displayEmptyDays", true));
		listHformat.setValue(p.getString("hformat", listHformat.getEntryValues()[0].toString()));
		listDateformat.setValue(p.getString("dateformat", listDateformat.getEntryValues()[0].toString()));
		// Must run before the values below, as it fills defaultCalendar's entries and initCals.
		int calCount = getAllCalendars();
		// With no calendars found, defaultCalendar has no entry values to default to, so both
		// values are left unset.
		if(calCount>0){
			defaultCalendar.setValue(p.getString("domyslnykalendarz", defaultCalendar.getEntryValues()[0].toString()));
			displayHiddenTasks.setValue(p.getString("wyswietlanieukonczonych", displayHiddenTasks.getEntryValues()[0].toString()));
		}
			 // "-1" marks a calendar selection that was never saved; then every calendar found is
			 // selected.
			 if(p.getString("listakalendarzy1", "-1").compareTo("-1") == 0)  
				wybraneKalendarze.setValue(initCals);
		
	}	
	
	//Zapisywanie preferences:
	private void setPrefereces(){
		
		// Writes every widget's current value; it runs on both pause and stop, so leaving the
		// screen writes the file twice.
		SharedPreferences.Editor ed = p.edit();
		ed.putString("login", login.getText());
		ed.putString("pass", pass.getText());
		ed.putString("list", iloscDni.getValue());
		ed.putBoolean("ukonczoneZadania", ukonczoneZadania.isChecked());
		ed.putString("hformat", listHformat.getValue());
		ed.putString("dateformat", listDateformat.getValue());
		ed.putBoolean("syncWithGoogle", syncWithGoogle.isChecked());
		ed.putBoolean("displayEmptyDays", displayEmptyDays.isChecked());
		ed.putString("domyslnykalendarz", defaultCalendar.getValue());
		ed.putString("wyswietlanieukonczonych", displayHiddenTasks.getValue());
		ed.putString("listakalendarzy1" , wybraneKalendarze.getValue());
		ed.commit();
	}
	//Wywoływane z przerwaniem
	protected void onPause() {
		super.onPause();
		setPrefereces();
	};
	//Synchronizacja danych
			private void fillTasks(){
				CharSequence titleText = "beOrganized sync", bodyText = "Google Task Synchronization";
				//Notification
		        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		        Notification notif =  new Notification(R.drawable.sync_icon,"beOrganized sync",
		        		System.currentTimeMillis());
		        
		        Intent notificationIntent = new Intent(this, dragDropEvents.class);
		        
		        // Tapping the notification opens dragDropEvents.
		        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
		        notif.setLatestEventInfo(getApplicationContext(), titleText, bodyText, contentIntent);
		       //light
		        notif.ledARGB = Color.RED;
		        // Red light blinking 10 ms on and 10 ms off; FLAG_SHOW_LIGHTS below turns it on.
		        notif.ledOnMS=10; 
		        notif.ledOffMS=10;
		        
				notif.flags |= Notification.FLAG_SHOW_LIGHTS;
				notif.defaults |= Notification.DEFAULT_LIGHTS;
		       // Fixed id 5, so each new sync notice replaces the previous one instead of
		       // stacking.
		       int myNotificationID = 5;
		       notificationManager.notify(myNotificationID, notif);
				//ACT2SER
		       Intent syncIntent = new Intent ("com.lorronix.pro.ACT2SER");
		       // Any receiver registered for the action com.lorronix.pro.ACT2SER gets this with
		       // extra "Action" set to "GetAll".
		       syncIntent.putExtra("Action", "GetAll");
		       	Prefs.this.sendBroadcast(syncIntent);
			
		      // Static flag on dragDropEvents, cleared right after the broadcast is sent.
		      dragDropEvents.btnSyncEnabled= false;
			}
	
	
}
