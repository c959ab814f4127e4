package com.lorronix.pro;

import android.content.Context;

import java.util.Calendar;

/**
 * The date-and-time dialog that moves a timed event; callers round the chosen minute down to
 * MINUTEINTERVAL.
 */
public class DateTimeSlider extends DateSlider {

	public static final int MINUTEINTERVAL = 15;

	public DateTimeSlider(Context context, DateSlider.OnDateSetListener listener, Calendar initial) {
		super(context, listener, initial);
	}
}
