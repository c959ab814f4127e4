package com.lorronix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * New calendar event screen, started for result with "data": the day's midnight in ms as a
 * string. Save inserts the event into the calendar the "domyslnykalendarz" preference picks and
 * returns 1 for a single event, 2 for a recurring one. edycja reuses it for editing.
 */
public class dodawanie extends Activity {
	/** Rules for the repeat spinner's positions; position 0 does not repeat. */
	static final String[] FREQ = { null, "FREQ=DAILY", "FREQ=WEEKLY", "FREQ=MONTHLY", "FREQ=YEARLY" };

	EditText etTitle;
	Button btnDate, btnFrom, btnTo;
	CheckBox cbAllDay;
	Spinner spRepeat;
	/** Start and end as local date and time; for all-day events only start's date counts. */
	Calendar start = Calendar.getInstance();
	Calendar end = Calendar.getInstance();
	/** Length of an all-day event in days. */
	int days = 1;
	/** The stored rule and its spinner position; kept as it is while the spinner stays there. */
	String rrule = null;
	int rrulePos = 0;
	MonthView mv;
	/** The MonthView dialog; MonthView dismisses it when a day is clicked. */
	AlertDialog d;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dodawanie);
		etTitle = (EditText) findViewById(R.id.addCalContent);
		btnDate = (Button) findViewById(R.id.addCalStartData);
		btnFrom = (Button) findViewById(R.id.addCalFrom);
		btnTo = (Button) findViewById(R.id.addCalTo);
		cbAllDay = (CheckBox) findViewById(R.id.addCalydzien);
		spRepeat = (Spinner) findViewById(R.id.addRrule);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
				new String[] { "None", "Daily", "Weekly", "Monthly", "Yearly" });
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRepeat.setAdapter(adapter);

		load();
		spRepeat.setSelection(rrulePos);
		updateDisplay();

		btnDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(dodawanie.this);
				mv = new MonthView(dodawanie.this);
				mv.setSelectedDate((Calendar) start.clone());
				dBuilder.setView(mv);
				mv.firstDay = Calendar.MONDAY;
				mv.klasa = (dodawanie.this instanceof edycja) ? MonthView.EDYCJA : MonthView.DODAWANIE;
				dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mv.cancel();
					}
				});
				d = dBuilder.create();
				d.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (mv.day != 0) {
							long length = end.getTimeInMillis() - start.getTimeInMillis();
							start.set(mv.year, mv.month - 1, mv.day);
							end.setTimeInMillis(start.getTimeInMillis() + length);
							updateDisplay();
						}
					}
				});
				mv.DisplayMonth();
				d.show();
			}
		});

		btnFrom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new TimePickerDialog(dodawanie.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The end moves with the start, so the event keeps its length.
						long length = end.getTimeInMillis() - start.getTimeInMillis();
						start.set(Calendar.HOUR_OF_DAY, hourOfDay);
						start.set(Calendar.MINUTE, minute);
						end.setTimeInMillis(start.getTimeInMillis() + length);
						updateDisplay();
					}
				}, start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE), dragDropEvents.timeFormat == 24).show();
			}
		});

		btnTo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				new TimePickerDialog(dodawanie.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The end falls on the start's day, or on the next one when it is not
						// after the start.
						end.setTimeInMillis(start.getTimeInMillis());
						end.set(Calendar.HOUR_OF_DAY, hourOfDay);
						end.set(Calendar.MINUTE, minute);
						if (!end.after(start)) end.add(Calendar.DAY_OF_MONTH, 1);
						updateDisplay();
					}
				}, end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), dragDropEvents.timeFormat == 24).show();
			}
		});

		findViewById(R.id.addCalSave).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (etTitle.getText().length() == 0) {
					Toast.makeText(getApplicationContext(), getString(R.string.fillTitle), Toast.LENGTH_SHORT).show();
					return;
				}
				boolean allDay = cbAllDay.isChecked();
				long dtstart = start.getTimeInMillis();
				long dtend = end.getTimeInMillis();
				if (allDay) {
					// Local midnight plus the zone's offset at that instant, the form the readers
					// shift back.
					Calendar midnight = (Calendar) start.clone();
					midnight.set(Calendar.HOUR_OF_DAY, 0);
					midnight.set(Calendar.MINUTE, 0);
					midnight.set(Calendar.SECOND, 0);
					midnight.set(Calendar.MILLISECOND, 0);
					dtstart = midnight.getTimeInMillis() + TimeZone.getDefault().getOffset(midnight.getTimeInMillis());
					dtend = dtstart + days * 86400000L;
				}
				String rule = spRepeat.getSelectedItemPosition() == rrulePos ? rrule : FREQ[spRepeat.getSelectedItemPosition()];

				ContentValues values = new ContentValues();
				values.put("title", etTitle.getText().toString());
				values.put("dtstart", dtstart);
				values.put("allDay", allDay ? 1 : 0);
				values.put("eventTimezone", TimeZone.getDefault().getID());
				// Single events have an end and no duration; recurring ones a rule and a
				// duration ("P<seconds>S", or "P<days>D" when all day) and no end.
				if (rule == null) {
					values.put("dtend", dtend);
					values.putNull("rrule");
					values.putNull("duration");
				} else {
					values.putNull("dtend");
					values.put("rrule", rule);
					values.put("duration", allDay ? "P" + days + "D" : "P" + (dtend - dtstart) / 1000 + "S");
				}
				save(values, rule != null);
				finish();
			}
		});

		findViewById(R.id.addCalCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** Sets the fields for a new event: the given day from the next full hour, one hour long. */
	void load() {
		Calendar now = Calendar.getInstance();
		start.setTimeInMillis(Long.parseLong(getIntent().getStringExtra("data")));
		start.set(Calendar.HOUR_OF_DAY, Math.min(now.get(Calendar.HOUR_OF_DAY) + 1, 23));
		end.setTimeInMillis(start.getTimeInMillis() + 3600000L);
	}

	/** Inserts the event into the default calendar and sets the result to 1 (single) or 2 (recurring). */
	void save(ContentValues values, boolean recurring) {
		// "domyslnykalendarz" is a position among the writable calendars, in provider order.
		int position = Integer.parseInt(getSharedPreferences(dragDropEvents.MY_PREFS, MODE_PRIVATE).getString("domyslnykalendarz", "0"));
		Cursor c = getContentResolver().query(CalendarURI.getUri("calendars"), new String[] { "_id", "access_level" }, null, null, null);
		while (c.moveToNext()) {
			if (c.getInt(1) != 200 && position-- == 0) {
				values.put("calendar_id", c.getLong(0));
				break;
			}
		}
		c.close();
		values.put("hasAlarm", 0);
		getContentResolver().insert(CalendarURI.getUri("events"), values);
		setResult(recurring ? 2 : 1);
	}

	void updateDisplay() {
		FormatTime ft = new FormatTime(start.getTime());
		if (dragDropEvents.dateFormat.compareTo("ddmm") == 0) {
			btnDate.setText(ft.date + "-" + ft.month + "-" + start.get(Calendar.YEAR));
		} else {
			btnDate.setText(ft.month + "-" + ft.date + "-" + start.get(Calendar.YEAR));
		}
		btnFrom.setText(ft.hour + ":" + ft.minute);
		ft = new FormatTime(end.getTime());
		btnTo.setText(ft.hour + ":" + ft.minute);
	}
}
