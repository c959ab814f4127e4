/*
 * Turns a day, zero-based month, hour and minute into two-digit strings in public fields, computed
 * once by either constructor; the month is shifted up by one, so input 2 yields "03" and 11 yields
 * "12".
 */
package com.lorronix.pro;

import java.util.Date;

public class FormatTime {
	
	public String hour;
	public String minute;
	public String month;
	public String date;
	
	public FormatTime (Date date) {
		formatTime(date.getDate(),date.getMonth(),date.getHours(),date.getMinutes());
	}
	
	public FormatTime (int _date,int _month,int _hour,int _minute) {
		formatTime(_date,_month,_hour,_minute);
	}

	public void formatTime(int _date,int _month,int _hour,int _minute) {
		if (_hour < 10) {
			hour = "0" + _hour;
			}
		else {
			hour =""+_hour;
			}
		if (_minute < 10) {
			minute = "0" + _minute;
			}
		else {
			minute = ""+_minute;
			}
		if (_date < 10) {
			date = "0" + _date;
		}
		else {
			date = ""+_date;
			}
		if (_month < 9){ month = "0" + (_month+1); }
		else { month = ""+ (_month+1); }	
	}
}
