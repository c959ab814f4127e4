package com.lorronix.pro;

import java.util.Calendar;

/**
 * One row of the agenda: kind 0 is a task, 1 a calendar event, 2 a day separator. Start and end
 * are milliseconds; a task's yyyyMMdd date becomes that day's local midnight (0 stays 0).
 */
public class AgendaEvent implements Cloneable {

	private int kind = 2;
	private long id = 0;
	private String name = "";
	private long startDate = 0;
	private long endDate = 0;
	private boolean allDay = false;
	private boolean alarm = false;
	private int calendarId = 0;
	private int taskStatus = 0;

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	public void setKind(int kind) { this.kind = kind; }
	public boolean isTask() { return kind == 0; }
	public boolean isCalendar() { return kind == 1; }
	public boolean isSep() { return kind == 2; }

	public void setId(long id) { this.id = id; }
	public long getId() { return id; }

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }

	public void setStartDate(long startDate) { this.startDate = startDate; }

	/** A task date in yyyyMMdd form; 0 (no date) stays 0. */
	public void setStartDate(int yyyyMMdd) {
		if (yyyyMMdd == 0) {
			startDate = 0;
			return;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(yyyyMMdd / 10000, yyyyMMdd / 100 % 100 - 1, yyyyMMdd % 100);
		startDate = c.getTimeInMillis();
	}

	public long getStartDate() { return startDate; }

	public void setEndDate(long endDate) { this.endDate = endDate; }
	public long getEndDate() { return endDate; }

	public void setAllDay(boolean allDay) { this.allDay = allDay; }
	public boolean isAllDay() { return allDay; }

	public void setAlarm(boolean alarm) { this.alarm = alarm; }

	public void setCalendarId(int calendarId) { this.calendarId = calendarId; }
	public int getCalendarId() { return calendarId; }

	public void setTaskStatus(int taskStatus) { this.taskStatus = taskStatus; }
	public boolean getTaskStatus() { return taskStatus != 0; }
}
