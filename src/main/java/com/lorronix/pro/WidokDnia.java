/*
 * Shows today's calendar events from the calendar content provider as a list, with up to four hour
 * separator rows whose hours come from shared preferences. fillData queries events between today's
 * start and end and builds the adapter rows. Alongside them it fills five parallel arrays (label,
 * start time, event id, all-day flag, alarm flag), indexed exactly like the adapter positions.
 * Tapping an event opens the edit activity, and a result of 1 rebuilds the list. Dragging a row
 * rotates the arrays, derives a new start time from a neighbouring row, writes it to the provider
 * and rebuilds everything.
 */
package com.lorronix.pro;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

public class WidokDnia extends ListActivity {
	private dragDropListView mExampleList;
	private MyCustomAdapter mAdapter;
	Button btnAgenda;
	/**
	 * Separator offsets in milliseconds from midnight; makeView replaces these initial values with
	 * ones from preferences before any list is built.
	 */
	private static long BELKA_1 = 9 * 3600 * 1000;
	private static long BELKA_2 = 13 * 3600 * 1000;
	private static long BELKA_3 = 17 * 3600 * 1000;
	private static long BELKA_4 = 21 * 3600 * 1000;
	private int ilWpisow;
	/**
	 * Set once the matching separator row has been placed during the current fillData pass, so
	 * each separator appears at most once per pass.
	 */
	private boolean posadzonaBelka1 = false;
	private boolean posadzonaBelka2 = false;
	private boolean posadzonaBelka3 = false;
	private boolean posadzonaBelka4 = false;
	int b_godz1,b_godz2,b_godz3,b_godz4;
	Calendar poczDnia, konDnia;
	/**
	 * The five arrays below are parallel: slot i describes adapter row i, and separator rows use
	 * label "SEP", id 0 and their threshold time.
	 */
	String[] lista;
	long[] terminy;
	int[] alarmy;
	int[] indexy;
	int[] allDaye;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		makeView();
		fillData();
		updateView();
	}

	private void makeView() {
		setContentView(R.layout.dragdropday);
		// poczDnia becomes today at 00:00:00.000, the lower bound of the query and the base for
		// the separator times.
		poczDnia = Calendar.getInstance();
		poczDnia.set(poczDnia.get(Calendar.YEAR), poczDnia
				.get(Calendar.MONTH), poczDnia.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		poczDnia.set(Calendar.MILLISECOND, 0);
		// The five-argument set leaves seconds and milliseconds at the current time, so the upper
		// bound is somewhere within 23:59.
		konDnia = Calendar.getInstance();
		konDnia.set(konDnia.get(Calendar.YEAR), konDnia
				.get(Calendar.MONTH), konDnia.get(Calendar.DAY_OF_MONTH), 23, 59);
		mExampleList = (dragDropListView) getListView();
		this.mExampleList.setOnCreateContextMenuListener(this);
		mExampleList.setDropListener(mDropListener);
		SharedPreferences config = this.getSharedPreferences("prefs",
				Context.MODE_PRIVATE);
		// ustawiamy belki
		b_godz1 = Integer
				.valueOf((config.getString("belka1", "9")));
		// With the default "9" this is 32,400,000 - 30,000 = 32,370,000 ms, or 8:59:30, so an
		// event starting exactly at 9:00 still falls after the separator.
		BELKA_1 = 3600L * 1000 * b_godz1 - 30 *1000;
		// An hour of 0 marks the separator as already placed, so it is never shown. The end of
		// fillData sets the flag back to the same value.
		if (b_godz1 == 0) { posadzonaBelka1 = true; }
		b_godz2 = Integer
				.valueOf((config.getString("belka2", "13")));
		BELKA_2 = 3600L * 1000 * b_godz2 - 30 *1000;
		if (b_godz2 == 0) { posadzonaBelka2 = true; }
		b_godz3 = Integer
				.valueOf((config.getString("belka3", "17")));
		BELKA_3 = 3600L * 1000 * b_godz3 - 30 *1000;
		if (b_godz3 == 0) { posadzonaBelka3 = true; }
		b_godz4 = Integer
				.valueOf((config.getString("belka4", "21")));
		BELKA_4 = 3600L * 1000 * b_godz4 - 30 *1000;
		if (b_godz4 == 0) { posadzonaBelka4 = true; }
	}
/**
 * funkcja wrzucająca dane do adaptera listy
 */
	void fillData() {
		ContentResolver cr = getContentResolver();
		mAdapter = new MyCustomAdapter();
		String[] projection = new String[] { "calendar_id",
				"_id", "dtstart",
				"title", "allDay",
				"hasAlarm" };
		Uri calendars = CalendarURI.getUri("events");
		// Both bounds are strict, so an event starting exactly at midnight is not listed.
		String sel = "dtstart" + " > " + String.valueOf(poczDnia.getTimeInMillis())
				+ " and " + "dtstart" + " < "
				+ String.valueOf(konDnia.getTimeInMillis());
		// Ascending order matters because each separator is inserted just before the first event
		// later than its threshold.
		Cursor managedCursor = cr.query(calendars, projection, sel, null,
				"dtstart"+" ASC");
		// A device without the calendar provider answers null: an empty day.
		ilWpisow = (managedCursor == null) ? 0 : managedCursor.getCount();

		SimpleDateFormat fData = new SimpleDateFormat("dd/MM");
		SimpleDateFormat fGodzina = new SimpleDateFormat("HH:mm");
		String dzien = "";
		// Date.getDay counts from 0 for Sunday to 6 for Saturday.
		switch(poczDnia.getTime().getDay()){
		case 0: dzien = "NIEDZIELA"; break;
		case 1: dzien = "PONIEDZIAŁEK"; break;
		case 2: dzien = "WTOREK"; break;
		case 3: dzien = "ŚRODA"; break;
		case 4: dzien = "CZWARTEK"; break;
		case 5: dzien = "PIĄTEK"; break;
		case 6: dzien = "SOBOTA"; break;
		default: break;
		}
		
		TextView tv = ((TextView) findViewById(R.id.naglowek));
		tv.setText(dzien + " " + fData.format(poczDnia.getTime()));

		String evName;
		int evId;
		long evStart;
		int evAllDay;
		int evAlarm;
		int licznik = 0;
		
		
		// Each event takes one slot and at most four separators are added, so 3 events give 10
		// slots with at most 7 used; unused slots keep 0 or null.
		lista = new String[ilWpisow*2+4];
		terminy = new long[ilWpisow*2+4];
		indexy = new int[ilWpisow*2+4];
		allDaye = new int[ilWpisow*2+4];
		alarmy = new int[ilWpisow*2+4];
		
		long sep1,sep2,sep3,sep4;
		// Absolute separator times for today, e.g. midnight plus 8:59:30 for the first.
		sep1 = BELKA_1 + poczDnia.getTimeInMillis();
		sep2 = BELKA_2 + poczDnia.getTimeInMillis();
		sep3 = BELKA_3 + poczDnia.getTimeInMillis();
		sep4 = BELKA_4 + poczDnia.getTimeInMillis();
		
		String nazwa;
		if (managedCursor != null && managedCursor.moveToFirst()) {
			Calendar termin = Calendar.getInstance();
			do {
				evName = managedCursor.getString(managedCursor
						.getColumnIndex("title"));
				evStart = managedCursor.getLong(managedCursor
						.getColumnIndex("dtstart"));
				evId = managedCursor.getInt(managedCursor
						.getColumnIndex("_id"));
				evAllDay = managedCursor.getInt(managedCursor
						.getColumnIndex("allDay"));
				evAlarm = managedCursor.getInt(managedCursor
						.getColumnIndex("hasAlarm"));
				termin.setTimeInMillis(evStart);

				if (evAllDay == 1){
					nazwa = evName;
					allDaye[licznik] = 1;
					}
				else {
					nazwa = fGodzina.format(termin.getTime()) + " " +evName;
					allDaye[licznik] = 0;
					}
				
				// Several separators can be placed before one event: an event at 14:00 with
				// default hours gets the 9:00 and 13:00 separators placed ahead of it, if neither
				// was placed yet.
				if (evStart > sep1 && !posadzonaBelka1 ){
					mAdapter
							.addSeparatorItem(String.valueOf(b_godz1)+":00");
					posadzonaBelka1 = true;
					// Separator rows have id 0; onListItemClick ignores rows with id 0.
					lista[licznik] = "SEP";
					indexy[licznik] = 0;
					allDaye[licznik] = 0;
					alarmy[licznik] = 0;
					terminy[licznik++] = sep1;
				}
				if (evStart > sep2 && !posadzonaBelka2){
					mAdapter
							.addSeparatorItem(String.valueOf(b_godz2)+":00");
					posadzonaBelka2 = true;
					lista[licznik] = "SEP";
					indexy[licznik] = 0;
					allDaye[licznik] = 0;
					alarmy[licznik] = 0;
					terminy[licznik++] = sep2;
				}
				if (evStart > sep3 && !posadzonaBelka3){
					mAdapter
							.addSeparatorItem(String.valueOf(b_godz3)+":00");
					posadzonaBelka3 = true;
					lista[licznik] = "SEP";
					indexy[licznik] = 0;
					allDaye[licznik] = 0;
					alarmy[licznik] = 0;
					terminy[licznik++] = sep3;
				}
				if (evStart > sep4 && !posadzonaBelka4){
					mAdapter
							.addSeparatorItem(String.valueOf(b_godz4)+":00");
					posadzonaBelka4 = true;
					lista[licznik] = "SEP";
					indexy[licznik] = 0;
					allDaye[licznik] = 0;
					alarmy[licznik] = 0;
					terminy[licznik++] = sep4;
				}
				
				
				lista[licznik] = nazwa;
				indexy[licznik] = evId;
				alarmy[licznik] = evAlarm;
				terminy[licznik++] = evStart;
				
				mAdapter.addItem(nazwa);
			} while (managedCursor.moveToNext());
			
			// Separators whose time no event passed are appended after the last event. This
			// happens only when the cursor had rows, so an empty day shows no separators at all.
			if (!posadzonaBelka1){
				mAdapter
						.addSeparatorItem(String.valueOf(b_godz1)+":00");
				posadzonaBelka1 = true;
				lista[licznik] = "SEP";
				indexy[licznik] = 0;
				allDaye[licznik] = 0;
				alarmy[licznik] = 0;
				terminy[licznik++] = sep1;
			}
			if (!posadzonaBelka2){
				mAdapter
						.addSeparatorItem(String.valueOf(b_godz2)+":00");
				posadzonaBelka2 = true;
				lista[licznik] = "SEP";
				indexy[licznik] = 0;
				allDaye[licznik] = 0;
				alarmy[licznik] = 0;
				terminy[licznik++] = sep2;
			}
			if (!posadzonaBelka3){
				mAdapter
						.addSeparatorItem(String.valueOf(b_godz3)+":00");
				posadzonaBelka3 = true;
				lista[licznik] = "SEP";
				indexy[licznik] = 0;
				allDaye[licznik] = 0;
				alarmy[licznik] = 0;
				terminy[licznik++] = sep3;
			}
			if (!posadzonaBelka4){
				mAdapter
						.addSeparatorItem(String.valueOf(b_godz4)+":00");
				posadzonaBelka4 = true;
				lista[licznik] = "SEP";
				indexy[licznik] = 0;
				allDaye[licznik] = 0;
				alarmy[licznik] = 0;
				terminy[licznik++] = sep4;
			}
		}
		if (managedCursor != null) managedCursor.close();
		// The flags are reset so the next fillData, after an edit or a drop, places the separators
		// again, except those hidden by an hour of 0.
		posadzonaBelka1 = b_godz1 == 0;
		posadzonaBelka2 = b_godz2 == 0;
		posadzonaBelka3 = b_godz3 == 0;
		posadzonaBelka4 = b_godz4 == 0;
	}

	private void updateView(){
		// A fresh adapter is built on every fillData, so the list is replaced rather than updated.
		this.mExampleList.setAdapter(mAdapter);
		btnAgenda = (Button) findViewById(R.id.btn_1_day);

		btnAgenda.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button returns result code 0 with an empty intent to whichever activity
				// started this one.
				Intent data = new Intent();
				// otrzymany intent obsluzyc w kodzie glownym w:
				// onActivityResult(....
				setResult(0, data);
				finish();
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The adapter reports the position as the row id, so the event id is looked up in indexy
		// by position; separator rows hold 0 and are ignored.
		int evID = indexy[position];
		if (evID!=0){
			Pokaz.to(this, evID);
			Intent intent = new Intent(getApplicationContext(), edycja.class);
			intent.putExtra("evID",String.valueOf(evID));
			// A result of 1 for this request code reloads the day in onActivityResult.
			startActivityForResult(intent,1419);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)// pobieramy zwrotną wartość z operacji
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1212 and 1214 are handled here, although this class starts only 1419,
		// and 1213 from the 1212 branch.
		if (requestCode == 1212 && resultCode == 2) {
			

			// The event id from the returned intent is forwarded to the edit screen; request code
			// 1213 has no branch below.
			Intent iUstaw = new Intent(this.getApplicationContext(),
					edycja.class);
			iUstaw.putExtra("evID",
					data.getStringExtra("evID"));
			startActivityForResult(iUstaw, 1213);
		}
		if (requestCode == 1212 && resultCode == 1) // uaktualniamy widok i
												// lokalna tablice danych

			{
			fillData();
			updateView();
		}
		if (requestCode == 1419 && resultCode == 1){
			fillData();
			updateView();
		}
		if (requestCode == 1214 && resultCode == 1)
		{
			fillData();
			updateView();

		}
	}
	
	private dragDropListView.DropListener mDropListener = 
        new dragDropListView.DropListener() {
            public void drop(int from, int to) {
            	// Shows the source and target row indexes as a short message.
            	Pokaz.to(getApplicationContext(), "Z " + String.valueOf(from) + "Do " + String.valueOf(to));
            	String ciagany;
            	long termin;
            	int index,all,ala;
            	
            	// Rotation keeps every other row in order, e.g. from 1 to 3: rows 2 and 3 move up
            	// to 1 and 2, and the dragged row lands at 3.
            	if (from<to){
	            	ciagany = lista[from];
	            	termin = terminy[from];
	            	index = indexy[from];
	            	all = allDaye[from];
	            	ala = alarmy[from];
	            	for (int i=from;i<to;i++){
	            		lista[i] = lista[i+1];
	            		terminy[i] = terminy[i+1];
	            		indexy[i] = indexy[i+1];
	            		allDaye[i] = allDaye[i+1];
	            		alarmy[i] = alarmy[i+1];
	            	}
	            	lista[to] = ciagany;
	            	terminy[to] = termin;
	            	indexy[to] = index;
	            	allDaye[to] = all;
	            	alarmy[to] = ala;
            	}
            	else{
            		ciagany = lista[from];
	            	termin = terminy[from];
	            	index = indexy[from];
	            	all = allDaye[from];
	            	ala = alarmy[from];
	            	for (int i=from;i>to;i--){
	            		lista[i] = lista[i-1];
	            		terminy[i] = terminy[i-1];
	            		indexy[i] = indexy[i-1];
	            		allDaye[i] = allDaye[i-1];
	            		alarmy[i] = alarmy[i-1];
	            	}
	            	lista[to] = ciagany;
	            	terminy[to] = termin;
	            	indexy[to] = index;
	            	allDaye[to] = all;
	            	alarmy[to] = ala;
            	}
            	Calendar termin1,termin2;
            	int nowa_godz2;
            	termin1 = Calendar.getInstance();
            	termin2 = Calendar.getInstance();
            	termin1.setFirstDayOfWeek(Calendar.MONDAY);
            	termin2.setFirstDayOfWeek(Calendar.MONDAY);
            	ContentValues event = new ContentValues();
            	// The event keeps its length; one without a stored end gets an hour.
            	long dlugosc = 1000*60*60;
            	Cursor c = getContentResolver().query(CalendarURI.getUri("events/" + indexy[to]), new String[] { "dtstart", "dtend" }, null, null, null);
            	// For example, dtstart 10:00 and dtend 11:30 give 90 minutes, which is kept after
            	// the move.
            	if (c.moveToFirst() && !c.isNull(1)) dlugosc = c.getLong(1) - c.getLong(0);
            	c.close();
            	// The new time is taken from the row above, or from the row below when the row is
            	// dropped at the top.
            	if (to >0){
            		if (terminy[to-1]==0){
                		termin1.setTimeInMillis(terminy[to-1]);
                		termin2.setTimeInMillis(terminy[to]);
                		// The hour stays the dragged row's own if it is not after the upper row's
                		// hour, otherwise it becomes one less than the upper row's hour; the date
                		// comes from the upper row.
                		if (termin2.getTime().getHours()<=termin1.getTime().getHours()){ nowa_godz2=termin2.getTime().getHours();}	
                			else { nowa_godz2 = termin1.getTime().getHours() -1;}
                		if (allDaye[to+1]==1){ nowa_godz2=termin2.getTime().getHours();	}
                		// Date.getYear counts from 1900, and Date.getMonth is zero-based like
                		// Calendar.MONTH, so the date copies over unchanged.
                		termin1.set(termin1.getTime().getYear()+1900, termin1.getTime().getMonth(), termin1.getTime().getDate(),
                        		  nowa_godz2, termin2.getTime().getMinutes()); 
                		terminy[to] =  termin1.getTimeInMillis();	
                		
                		event.put("dtstart",	terminy[to]);
						event.put("dtend", 	terminy[to] + dlugosc);  		  
                	}
                	else{
				termin1.setTimeInMillis(terminy[to-1]);
				termin2.setTimeInMillis(terminy[to]);
				// Both branches pick the upper row's hour, e.g. upper row 10:20 and dragged row
				// 14:45 give 10:45, then 11:15 after the added half hour.
				if (termin2.getTime().getHours()<termin1.getTime().getHours()){ nowa_godz2=termin1.getTime().getHours();}	
					else { nowa_godz2 = termin1.getTime().getHours();}
				// Below an all-day row, the dragged row keeps its own hour instead.
				if (allDaye[to-1]==1){ nowa_godz2=termin2.getTime().getHours();	}
				termin1.set(termin1.getTime().getYear()+1900, termin1.getTime().getMonth(), termin1.getTime().getDate(),
                      		  nowa_godz2, termin2.getTime().getMinutes());  		
                      		// Half an hour is added so the moved event sorts after the row above
                      		// it.
                      		terminy[to] =  termin1.getTimeInMillis() + 1000*60*30;
				
                      		event.put("dtstart",	terminy[to]);
                      		event.put("dtend", 	terminy[to] + dlugosc);  	
                      		event.put("hasAlarm", alarmy[to]);		
					}
            	}
            	else{
            		
					// At the top, an upper neighbour is missing, so the row now below (to+1)
					// supplies the date and hour.
					termin1.setTimeInMillis(terminy[to+1]);
					termin2.setTimeInMillis(terminy[to]);
					if (allDaye[to]==1){
						// Seconds and milliseconds keep those of the row below, since this set
						// leaves them untouched.
						termin1.set(termin1.getTime().getYear()+1900, termin1.getTime().getMonth(), termin1.getTime().getDate(),
		                      		  2, 00);  	 // zdarzenie całodniowe będzie o 2:00
					}
					else{
						// Example: row below at 9:40 and dragged row at 14:00 give 9:15; a dragged
						// row at 7:00 gives 8:15, before the row below.
						if (termin2.getTime().getHours()>= termin1.getTime().getHours()){ nowa_godz2=termin1.getTime().getHours();}	
							else { nowa_godz2 = termin1.getTime().getHours() -1;}
	
						if (allDaye[to+1]==1){ nowa_godz2=termin2.getTime().getHours();	}
						termin1.set(termin1.getTime().getYear()+1900, termin1.getTime().getMonth(), termin1.getTime().getDate(),
                      	  nowa_godz2,15);
					}
						  terminy[to] =  termin1.getTimeInMillis();						  
						  event.put("dtstart",	terminy[to]);
						  event.put("dtend", 	terminy[to] + dlugosc); 
						  event.put("hasAlarm", alarmy[to]);
            		} 
            	
				// Dropping a row onto its own place only rebuilds the list.
				if (from !=to) { // jeśli przerzuciliśmy element to modyfikuj w kalendarzu
            		String sEvID = String.valueOf(indexy[to]);
            		// The event is addressed by the id that moved with the row to index to.
            		Uri eventUri = CalendarURI.getUri("/events/"+sEvID);
            		ContentResolver cr = getContentResolver();
      				cr.update(
      						eventUri, event, null, null);

				}
				// makeView sets the layout again and rereads the separator hours, and fillData
				// reloads the day in the new order from the provider.
				makeView();
				fillData();
				updateView();
            		}
        };

	
	   /**
	    * Serves label rows of two kinds, events and separators, in the order fillData added them,
	    * so positions line up with the activity's arrays.
	    */
	   private class MyCustomAdapter extends BaseAdapter {

			private static final int TYPE_ITEM = 0;
			private static final int TYPE_SEPARATOR = 1;
			private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

		    private ArrayList mData = new ArrayList();
		    /**
		     * Holds the positions of separator rows; getItemViewType checks membership to choose
		     * the layout.
		     */
		    private TreeSet mSeparatorsSet = new TreeSet();

		    private LayoutInflater mInflater;

		    public MyCustomAdapter() {
		        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    }

		    public void addItem(final String item) {
		        mData.add(item);
		        notifyDataSetChanged();
		    }

		    public void addSeparatorItem(final String item) {
		        mData.add(item);
		        // save separator position
		        mSeparatorsSet.add(mData.size() - 1);
		        notifyDataSetChanged();
		    }

		    public int getItemViewType(int position) {
		        // A position counts as a separator only if addSeparatorItem stored it, so rows
		        // added by addItem are items.
		        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
		    }

		    public int getViewTypeCount() {
		        return TYPE_MAX_COUNT;
		    }

		    public int getCount() {
		        return mData.size();
		    }

		    public String getItem(int position) {
		        return (String)mData.get(position);
		    }

		    public long getItemId(int position) {
		        // Returning the position makes the row id passed to onListItemClick equal to the
		        // position.
		        return position;
		    }

		    /**
		     * Because getViewTypeCount reports two types, the list only hands back a recycled view
		     * of the same type, so the holder's fields match the layout.
		     */
		    public View getView(int position, View convertView, ViewGroup parent) {
		        View v = convertView;
		        ViewHolder holder = null;
		        int type = getItemViewType(position);
		        if (v == null) {
		            holder = new ViewHolder();
		            switch (type) {
		                case TYPE_ITEM:
		                    v = mInflater.inflate(R.layout.rowexample, null);

		                    holder.textView = (TextView) v.findViewById(R.id.phasetitle);
		                    holder.alarmView = (TextView) v.findViewById(R.id.alarm);
		                    break;
		                case TYPE_SEPARATOR:
			                	v = mInflater.inflate(R.layout.rowbelka, null);   
			                	holder.textView = (TextView) v.findViewById(R.id.phasetitle);
		                    break;
		            }
		            v.setTag(holder);
		        } else {
		            holder = (ViewHolder)v.getTag();
		        }
		        holder.textView.setText((String)mData.get(position));
		        if (type == TYPE_ITEM){
		        // The alarm flag is read from the activity's array at the same position. Only the
		        // values 0 and 1 change the marker text; separators skip this because they have no
		        // alarm view.
		        switch (alarmy[position]) {
				case 0:
					holder.alarmView.setText("");
					break;
				case 1:
					holder.alarmView.setText("A");
				}
		        }
		        return v;
		    }

		}
	   
	   /**
	    * Caches the text views of one row in its tag so getView avoids repeated lookups; alarmView
	    * is filled only for event rows.
	    */
	   public static class ViewHolder{
		   int pozycja;
		   public TextView textView;
		   public TextView dodajView;
		   public TextView alarmView;
		}
}
