/*
 * Shows a date picker and a 24-hour time picker, both preset from the caller's Calendar. OK copies
 * that Calendar, overwrites it with the picked fields and zeroes its seconds and milliseconds. It
 * then passes the copy to the listener and closes. The listener and the initial Calendar come from
 * the constructor and are read in onCreate and on OK.
 */
package com.lorronix.pro;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date-and-time dialog: a date picker and a 24 h time picker set to the initial time. OK hands
 * the chosen time to the listener and closes; Cancel only closes.
 */
public class DateSlider extends Dialog {

	public interface OnDateSetListener {
		void onDateSet(DateSlider view, Calendar selectedDate);
	}

	private final OnDateSetListener listener;
	private final Calendar initial;

	public DateSlider(Context context, OnDateSetListener listener, Calendar initial) {
		super(context);
		this.listener = listener;
		this.initial = initial;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dateslider);
		final DatePicker dp = (DatePicker) findViewById(R.id.eventDatePicker);
		final TimePicker tp = (TimePicker) findViewById(R.id.starttime);
		// DatePicker takes Calendar's 0-based month, so it can be passed unchanged.
		dp.updateDate(initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
		tp.setIs24HourView(true);
		tp.setCurrentHour(initial.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(initial.get(Calendar.MINUTE));

		findViewById(R.id.dateSliderOkButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Working on a clone leaves the caller's Calendar untouched and keeps its time
				// zone.
				Calendar selected = (Calendar) initial.clone();
				selected.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(), tp.getCurrentHour(), tp.getCurrentMinute(), 0);
				// The six-argument set leaves milliseconds alone, so they are cleared separately.
				selected.set(Calendar.MILLISECOND, 0);
				listener.onDateSet(DateSlider.this, selected);
				dismiss();
			}
		});
		findViewById(R.id.dateSliderCancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
