// Stand-in for the online task list library's connection: one list per account, held in the
// process for the run and shared by every connection of that account.
package com.todoroo.gtasks;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleConnectionManager {

	/** The accepted user=password pairs, read from the working directory. */
	static final String ACCOUNTS_FILE = "stubs/gtasks-accounts.properties";
	static final String LIST_ID = "01234";

	static class Item {
		int n;
		String name = "";
		String notes = "";
		String date = "";
		boolean completed;
		long lastModified;
	}

	static class TaskList {
		int lastN;
		ArrayList<Item> tasks = new ArrayList<Item>();
	}

	/**
	 * Task lists live only in this static map for the life of the process, keyed by user name,
	 * rather than being kept by the online service.
	 */
	static final HashMap<String, TaskList> lists = new HashMap<String, TaskList>();

	String user;
	String password;
	boolean authenticated;

	public GoogleConnectionManager(String user, String password, boolean secure) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Both force and the constructor's secure flag are ignored. The user and password are checked
	 * against a properties file read from the working directory, with no network sign-in, and a
	 * missing file surfaces as an IOException.
	 */
	public void authenticate(boolean force) throws GoogleLoginException, IOException {
		Properties accounts = new Properties();
		FileInputStream in = new FileInputStream(ACCOUNTS_FILE);
		try {
			accounts.load(in);
		} finally {
			in.close();
		}
		String good = accounts.getProperty(String.valueOf(user));
		if (good == null || !good.equals(password))
			throw new GoogleLoginException("Bad user name or password");
		authenticated = true;
	}

	private TaskList list() throws GoogleLoginException {
		if (!authenticated)
			throw new GoogleLoginException("Not signed in");
		synchronized (lists) {
			TaskList l = lists.get(user);
			if (l == null) {
				l = new TaskList();
				lists.put(user, l);
			}
			return l;
		}
	}

	/** The account's list: {"t":{"tasks":[...],"lists":[{"id":...}]}}. */
	public JSONObject get() throws GoogleLoginException, IOException, JSONException {
		TaskList l = list();
		JSONArray tasks = new JSONArray();
		synchronized (l) {
			for (Item i : l.tasks) {
				JSONObject t = new JSONObject();
				t.put("id", LIST_ID + ":0:" + i.n);
				t.put("name", i.name);
				t.put("notes", i.notes);
				if (i.date.length() > 0)
					t.put("task_date", i.date);
				t.put("completed", i.completed);
				t.put("last_modified", i.lastModified);
				t.put("list_id", new JSONArray().put(LIST_ID));
				tasks.put(t);
			}
		}
		JSONObject t = new JSONObject();
		t.put("tasks", tasks);
		t.put("lists", new JSONArray().put(new JSONObject().put("id", LIST_ID)));
		return new JSONObject().put("t", t);
	}

	/** Applies each entry of "action_list"; answers {"response_time": now in seconds}. */
	public JSONObject post(JSONObject request) throws GoogleLoginException, IOException, JSONException {
		TaskList l = list();
		long now = System.currentTimeMillis() / 1000;
		JSONArray actions = request.getJSONArray("action_list");
		synchronized (l) {
			for (int a = 0; a < actions.length(); a++) {
				JSONObject action = actions.getJSONObject(a);
				String type = action.getString("action_type");
				if (type.equals("create")) {
					Item i = new Item();
					i.n = ++l.lastN;
					i.name = action.getJSONObject("entity_delta").optString("name");
					i.lastModified = now * 1000;
					l.tasks.add(i);
				} else if (type.equals("update")) {
					String id = action.getString("id");
					Item i = find(l, Integer.parseInt(id.substring(id.lastIndexOf(':') + 1)));
					if (i == null)
						continue;
					JSONObject delta = action.getJSONObject("entity_delta");
					if (delta.has("name"))
						i.name = delta.getString("name");
					if (delta.has("notes"))
						i.notes = delta.getString("notes");
					if (delta.has("task_date"))
						i.date = delta.getString("task_date");
					if (delta.has("completed"))
						i.completed = delta.getBoolean("completed");
					if (delta.optBoolean("deleted"))
						l.tasks.remove(i);
					i.lastModified = now * 1000;
				} else if (type.equals("update_user")) {
					JSONArray ids = action.getJSONArray("clear_list_ids");
					for (int k = 0; k < ids.length(); k++) {
						if (!ids.getString(k).split(":")[0].equals(LIST_ID))
							continue;
						for (int j = l.tasks.size() - 1; j >= 0; j--) {
							if (l.tasks.get(j).completed)
								l.tasks.remove(j);
						}
					}
				}
			}
		}
		return new JSONObject().put("response_time", now);
	}

	private Item find(TaskList l, int n) {
		for (Item i : l.tasks) {
			if (i.n == n)
				return i;
		}
		return null;
	}
}
