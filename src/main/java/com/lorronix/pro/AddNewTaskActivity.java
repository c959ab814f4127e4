/*
 * Collects a task's name, note and optional date, then hands the task to the service as an "Add"
 * broadcast. The date lives in mYear, mMonth and mDay, with mMonth running 1 to 12. The launching
 * "data" extra, the quick-date buttons, the month picker's dismiss listener and the no-date button
 * all write those fields. After every change, updateDisplay redraws the date button from them.
 * Save refuses an empty name; otherwise it packs the three fields into one yyyyMMdd number,
 * broadcasts the task and closes the screen.
 */
package com.lorronix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

/**
 * New task screen, opened from a day separator with "data": that day's start in ms as a string,
 * "0" under the no-date separator. Save hands the task to PimService as an "Add" broadcast.
 */
public class AddNewTaskActivity extends Activity {
	private EditText edName, edNote;
	private Button btnDataP;
	/**
	 * mYear 0 means "no date"; every path that clears the date sets all three fields to 0
	 * together.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	MonthView mv;
	/** The MonthView dialog; MonthView dismisses it when a day is clicked. */
	AlertDialog d;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.dodawanietask);
		edName = (EditText) findViewById(R.id.addTaskContent);
		edNote = (EditText) findViewById(R.id.addTaskNotes);
		btnDataP = (Button) findViewById(R.id.addTaskData);

		// The extra must be present and numeric, since Long.parseLong throws on null or non-digit
		// text.
		long start = Long.parseLong(getIntent().getStringExtra("data"));
		// A "0" extra leaves the fields at their initial 0, so the task starts undated.
		if (start != 0) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(start);
			setDate(cal);
		}
		updateDisplay();

		btnDataP.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder dBuilder = new AlertDialog.Builder(AddNewTaskActivity.this);
				mv = new MonthView(AddNewTaskActivity.this);
				Calendar tmpCal = Calendar.getInstance();
				// Turns the 1-based mMonth back into Calendar's 0-based month before seeding the
				// picker.
				tmpCal.set(mYear, mMonth - 1, mDay);
				mv.setSelectedDate(tmpCal);
				dBuilder.setView(mv);
				mv.firstDay = Calendar.MONDAY;
				mv.klasa = MonthView.DODAWANIET;
				dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mv.cancel();
					}
				});
				d = dBuilder.create();
				d.setOnDismissListener(new OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						// Only a nonzero day from the view replaces the date; mv.month is copied
						// as 1-based, the same way dodawanie subtracts 1 from it.
						if (mv.day != 0) {
							mYear = mv.year;
							mMonth = mv.month;
							mDay = mv.day;
							updateDisplay();
						}
					}
				});
				// Runs after firstDay and klasa are set on the view, so the month is drawn with
				// those settings.
				mv.DisplayMonth();
				d.show();
			}
		});

		findViewById(R.id.addTaskAddToday).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setDate(Calendar.getInstance());
				updateDisplay();
			}
		});

		findViewById(R.id.addTaskAddTomorrow).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, 1);
				setDate(cal);
				updateDisplay();
			}
		});

		findViewById(R.id.addTaskAddNextMonday).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Calendar cal = Calendar.getInstance();
				// Moves forward 1 to 7 days so the result is always a later Monday, with
				// DAY_OF_WEEK running Sunday=1 to Saturday=7. On a Wednesday (4), (8-4)%7+1 = 5
				// days. On a Sunday (1), 7%7+1 = 1 day. On a Monday (2), 6+1 = 7 days, which gives
				// the following week's Monday. A day past the month's end rolls into the next
				// month.
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH) + (8 - cal.get(Calendar.DAY_OF_WEEK)) % 7 + 1);
				setDate(cal);
				updateDisplay();
			}
		});

		findViewById(R.id.addTaskNoData).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// All three are cleared together: updateDisplay then shows the "set date" label,
				// and Save computes a date of 0.
				mYear = 0;
				mMonth = 0;
				mDay = 0;
				updateDisplay();
			}
		});

		findViewById(R.id.addTaskSave).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// An empty name only shows a toast; nothing is sent and the screen stays open.
				if (edName.getText().length() > 0) {
					Task tsk = new Task();
					tsk.content = edName.getText().toString();
					tsk.notes = edNote.getText().toString();
					// yyyyMMdd; with no date all three are 0, so the date is 0.
					tsk.date = mYear * 10000 + mMonth * 100 + mDay;

					Intent intent = new Intent("com.lorronix.pro.ADD2SER");
					// Restricting the broadcast to this package means only this app's receivers
					// get the task.
					intent.setPackage(getPackageName());
					intent.putExtra("com.lorronix.pro.Task", tsk);
					intent.putExtra("Action", "Add");
					sendBroadcast(intent);

					// Clears the shared static flag on dragDropEvents before the screen closes.
					dragDropEvents.btnSyncEnabled = false;
					finish();
				} else Toast.makeText(getApplicationContext(), getString(R.string.fillTitle), Toast.LENGTH_SHORT).show();
			}
		});

		findViewById(R.id.addTaskCancel).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Copies a Calendar into the fields, adding 1 so the month is 1-based like the rest of this
	 * class.
	 */
	private void setDate(Calendar cal) {
		mYear = cal.get(Calendar.YEAR);
		mMonth = cal.get(Calendar.MONTH) + 1;
		mDay = cal.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Chooses between the "set date" label, day-month-year order when dragDropEvents.dateFormat is
	 * "ddmm", and month-day-year order otherwise.
	 */
	private void updateDisplay() {
		FormatTime ft = new FormatTime(mDay, mMonth - 1, 0, 0);
		if (mYear == 0) {
			btnDataP.setText(R.string.setdate);
		} else if (dragDropEvents.dateFormat.compareTo("ddmm") == 0) {
			btnDataP.setText(ft.date + "-" + ft.month + "-" + mYear);
		} else {
			btnDataP.setText(ft.month + "-" + ft.date + "-" + mYear);
		}
	}
}
