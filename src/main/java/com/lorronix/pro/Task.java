package com.lorronix.pro;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One to-do task as the local store and the online task list keep it. The date is an int in
 * yyyyMMdd form, 0 when the task has none; status 0 is open, anything else done.
 */
public class Task implements Parcelable {

	public int id = 0;
	public String content = "";
	public String notes = "";
	public int status = 0;
	public int date = 0;
	public int deleted = 0;
	public int webID = 0;
	public long lastMod = 0;
	public String listID = "";
	public int parent = 0;

	public Task() { }

	public void setParent(int parent) { this.parent = parent; }

	public int getDate() { return date; }

	public void setStatus(int status) { this.status = status; }

	public int describeContents() { return 0; }

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(content);
		out.writeString(notes);
		out.writeInt(status);
		out.writeInt(date);
		out.writeInt(deleted);
		out.writeInt(webID);
		out.writeLong(lastMod);
		out.writeString(listID);
		out.writeInt(parent);
	}

	public static final Parcelable.Creator<Task> CREATOR = new Parcelable.Creator<Task>() {
		public Task createFromParcel(Parcel in) {
			Task t = new Task();
			t.id = in.readInt();
			t.content = in.readString();
			t.notes = in.readString();
			t.status = in.readInt();
			t.date = in.readInt();
			t.deleted = in.readInt();
			t.webID = in.readInt();
			t.lastMod = in.readLong();
			t.listID = in.readString();
			t.parent = in.readInt();
			return t;
		}

		public Task[] newArray(int size) { return new Task[size]; }
	};
}
