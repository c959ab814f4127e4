/*
 * Talks to a remote task store through a GoogleConnectionManager. connect authenticates,
 * getTasksFromWeb pulls every task as JSON into Task objects, and the update, delete, add and
 * clearFinished methods each post one action_list request. Every request method uses the gcm field
 * that connect sets, so connect must have returned 1 before any of them runs; disconnect drops it.
 * getTasksFromWeb also records list_id from the response, and add chains a create post, a full
 * refetch and two further updates to finish a new task.
 */
package com.lorronix.pro;

import android.content.Context;

import com.todoroo.gtasks.GoogleConnectionManager;
import com.todoroo.gtasks.GoogleLoginException;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TasksHelper {
	
	/**
	 * Only synchronize fills this field; getTasksFromWeb returns its own list and leaves this
	 * field alone.
	 */
	public ArrayList<Task> taskList;
	
	GoogleConnectionManager gcm;
	/**
	 * Holds the first segment of the first list's id from the last response that parsed fully.
	 */
	String list_id;
	
	
	
	/**
	 * Returns 1 after a successful authenticate, 0 when the "syncWithGoogle" preference is false
	 * (it defaults to true), and -1 on any exception. On 0, gcm is left untouched; if authenticate
	 * fails, gcm still holds the new, unauthenticated manager.
	 */
	public int connect(String username, String password, Context ctx)
	{
		
		int res = -1;
		try
		{	
			boolean shallSync = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("syncWithGoogle", true);
			if(shallSync)
			{
				gcm = new GoogleConnectionManager(username, password, true);
				gcm.authenticate(false);
				res =  1;
			}
			else
				res = 0;
		}
		catch (GoogleLoginException e) {
			res = -1;
		}
		catch(Exception e)
		{
			
			res = -1;
		}	
		
		return res;
	
	}
	
	/**
	 * Only clears gcm, so no request method has a manager until connect runs again; nothing in the
	 * try can throw, so it returns 1.
	 */
	public int disconnect()
	{
		int res = -1;
		try
		{
			
			gcm = null;
			res = 1;
		}
		catch(Exception e)
		{
			res = -1;
		}
		
		return res;
	}
	
	public ArrayList<Task> getTasksFromWeb()
	{
		ArrayList<Task> taskList = new ArrayList<Task>();
		ArrayList<Child> childList = new ArrayList<Child>();
		try
		{
			
			// A single get returns everything, with the tasks under t.tasks and the lists under
			// t.lists.
			JSONObject jso = gcm.get();
			
			JSONObject t = (JSONObject) jso.get("t");
			JSONArray tasks = (JSONArray) t.get("tasks");
			// When a key is absent from a task entry, that field keeps the value new Task() gave
			// it.
			for(int j = 0; j < tasks.length(); j++)
			{
				Task tmpTask = new Task();
				if(tasks.getJSONObject(j).has("name"))
				{
					tmpTask.content = tasks.getJSONObject(j).get("name").toString();
				}
				
				if(tasks.getJSONObject(j).has("task_date"))
				{
					String dateStr = tasks.getJSONObject(j).get("task_date").toString();
					tmpTask.date = Integer.parseInt(dateStr);
				}
				
				if(tasks.getJSONObject(j).has("completed"))
				{
					// Boolean.valueOf is true only for the text "true", ignoring case, so any
					// other value counts as not completed.
					if(Boolean.valueOf(tasks.getJSONObject(j).get("completed").toString()))
					{
						tmpTask.status = 1;
					}
					else
					{
						tmpTask.status = 0;
					}
				}
				
				if(tasks.getJSONObject(j).has("deleted"))
				{
					if(Boolean.valueOf(tasks.getJSONObject(j).get("deleted").toString()))
					{
						tmpTask.deleted = 1;
					}
					else
					{
						tmpTask.deleted = 0;
					}
				}
				
				if(tasks.getJSONObject(j).has("notes"))
				{
					tmpTask.notes = tasks.getJSONObject(j).get("notes").toString();
				}
				if(tasks.getJSONObject(j).has("id"))
				{
					// The web id is the third ":"-separated segment, so an id of the form "a:b:57"
					// yields 57.
					tmpTask.webID = Integer.parseInt(tasks.getJSONObject(j).get("id").toString().split(":")[2]);
				}
				
				if(tasks.getJSONObject(j).has("last_modified"))
				{
					tmpTask.lastMod = Long.parseLong(tasks.getJSONObject(j).get("last_modified").toString());
				}
				// Children are only recorded here, as (child web id, parent web id) pairs, because
				// a child may come later in the array than its parent.
				if(tasks.getJSONObject(j).has("child_id"))
				{
					JSONArray children = (JSONArray) tasks.getJSONObject(j).get("child_id");
					for(int i = 0; i < children.length(); i++)
					{
						int childWebId = Integer.parseInt(children.get(i).toString().split(":")[2]);
						
						Child tmpChild = new Child(childWebId,tmpTask.webID);
						childList.add(tmpChild);
					}
				}
				
				if(tasks.getJSONObject(j).has("list_id"))
				{
					JSONArray lists = (JSONArray) tasks.getJSONObject(j).get("list_id");
					
					// Only the first list id is used, and only its part before the first ":".
					tmpTask.listID = lists.get(0).toString().split(":")[0];
					
				}
				taskList.add(tmpTask);
			}
			// Link every child task to its parent
			for(int i = 0; i < childList.size(); i++)
			{
				Child tmpChild = childList.get(i);
				
				// A child id that matches several tasks sets the parent on each of them, and a
				// child id with no match is ignored.
				for(int j = 0; j < taskList.size(); j++)
				{
					if(taskList.get(j).webID == tmpChild.id)
					{
						taskList.get(j).setParent(tmpChild.parent);
					}
				}
				
			}
			JSONArray lists = (JSONArray) t.get("lists");
			
			// This is read after all tasks are parsed, so an exception during parsing leaves
			// list_id at its previous value.
			list_id = String.valueOf(lists.getJSONObject(0).get("id")).split(":")[0];
			
		
		} catch (GoogleLoginException e) {
			// On any caught error the tasks parsed so far are returned, so the result can be
			// partial or empty but is not null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return taskList;
	}
	
	/**
	 * Posts a completed flag for one task and returns the server response time in milliseconds, or
	 * -1 on a login, I/O or JSON error.
	 */
	public long updateStatus(Task task, boolean newStatus)
	{
		
		try
		{
			JSONObject toPost = new JSONObject();
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			
			entity_delta.put("completed",newStatus);
			action_list_item.put("action_type", "update");
			action_list_item.put("action_id", "12");
			// The entity id is the first segment of the list id, then ":0:", then the web id;
			// listID "L:0:0" with webID 7 gives "L:0:7".
			action_list_item.put("id", task.listID.split(":")[0] + ":0:" + task.webID);
			action_list_item.put("entity_delta", entity_delta);
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", task.listID);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			
			
			JSONObject response = gcm.post(toPost);
			
			// response_time is in seconds; convert to milliseconds
			long resp_time = Long.parseLong(String.valueOf(response.get("response_time"))+"000");
			
			return resp_time;
			
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		
	}
	
	/**
	 * Marks the task deleted with an update action and does not read the response, so a return of
	 * 1 only means the post did not throw; errors return -1.
	 */
	public int delete(Task task)
	{
		try
		{
			JSONObject toPost = new JSONObject();
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			
			entity_delta.put("deleted",true);
			action_list_item.put("action_type", "update");
			action_list_item.put("action_id", "22");
			action_list_item.put("id", task.listID.split(":")[0] + ":0:" + task.webID);
			action_list_item.put("entity_delta", entity_delta);
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", task.listID);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			gcm.post(toPost);
			
			return 1;
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
	}
	
	/**
	 * result[0] is the new web id and result[1] the last response time; both stay 0 when the
	 * create request fails.
	 */
	public long[] add(Task task, String lst)
	{
		long [] result = new long[2];
		try
		{
			
			// The list id is padded to three parts, so "L" becomes "L:0:0", and that value is used
			// for the parent, the list and current_list_id.
			String s = lst + ":0:0";
			JSONObject toPost = new JSONObject();
			
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			entity_delta.put("name", task.content);
			entity_delta.put("creator_id", null);
			entity_delta.put("entity_type", "TASK");
			
			action_list_item.put("action_type", "create");
			action_list_item.put("action_id", "14");
			action_list_item.put("index", 0);
			action_list_item.put("entity_delta", entity_delta);
			action_list_item.put("parent_id", s);
			action_list_item.put("dest_parent_type", "GROUP");
			action_list_item.put("list_id", s);
			
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", s);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			JSONObject response = gcm.post(toPost);
			
			// The digits of response_time get three zeros appended, so "42" becomes 42000.
			long resp_time = Long.parseLong(String.valueOf(response.get("response_time"))+"000");
			
			result[1] = resp_time;
			
			// The newly created task is taken to be the one with the highest web id
			Task tsk = new Task();
			// curr_task_id starts at 0, so only tasks with a positive web id can be picked; an
			// empty or failed refetch leaves tsk as a blank new Task.
			ArrayList<Task> tl = getTasksFromWeb();
			int curr_task_id = 0;
			for(int i = 0; i<tl.size(); i++)
			{
				if(tl.get(i).webID > curr_task_id)
				{	
					curr_task_id = tl.get(i).webID;
					tsk = tl.get(i);			
				}
			}
			
			// Update date
			result[1] = updateDate(tsk, task.date);
			
			// Update notes
			result[1] = updateNotes(tsk, task.notes);
			
			// Each follow-up update overwrites result[1], so it ends up holding the response time
			// of updateNotes, or its -1.
			result[0] = tsk.webID;			
			
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts an update_user action that names this single list in clear_list_ids. It returns 1 once
	 * the post succeeds and -1 on a caught error, without reading the response.
	 */
	public int clearFinished(String lst)
	{
		try
		{
			
			String s = lst + ":0:0";
			JSONObject toPost = new JSONObject();
			
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONArray clear_list_ids =  new JSONArray();
			clear_list_ids.put(s);
			
			action_list_item.put("action_type", "update_user");
			action_list_item.put("action_id", "21");
			action_list_item.put("clear_list_ids",clear_list_ids);
			
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", s);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			gcm.post(toPost);
			
			return 1;
		
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}
	/**
	 * Sends task_date as the decimal text of date when date is positive, and as an empty string
	 * when date is zero or negative; returns the response time in milliseconds, or -1.
	 */
	public long updateDate(Task task, long date)
	{
		
		try
		{
			JSONObject toPost = new JSONObject();
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			
			if(date > 0)
			{
				entity_delta.put("task_date", String.valueOf(date));
			}
			else
			{
				entity_delta.put("task_date", "");
			}
			action_list_item.put("action_type", "update");
			action_list_item.put("action_id", "15");
			action_list_item.put("id", task.listID.split(":")[0] + ":0:" + task.webID);
			
			
			action_list_item.put("entity_delta", entity_delta);
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12959848");
			toPost.put("current_list_id", task.listID);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			
			
			JSONObject response = gcm.post(toPost);
			
			long resp_time = Long.parseLong(String.valueOf(response.get("response_time"))+"000");
			
			return resp_time;
			
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		
	}
	
	
/**
 * Sends the new name in the delta and returns the response time in milliseconds, or -1, the same
 * way updateStatus does.
 */
public long updateContent(Task task, String content)
{
		
		try
		{
			JSONObject toPost = new JSONObject();
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			
			entity_delta.put("name", content);
			
			action_list_item.put("action_type", "update");
			action_list_item.put("action_id", "16");
			action_list_item.put("id", task.listID.split(":")[0] + ":0:" + task.webID);
			
			
			action_list_item.put("entity_delta", entity_delta);
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", task.listID);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			
			
			JSONObject response = gcm.post(toPost);
			
			long resp_time = Long.parseLong(String.valueOf(response.get("response_time"))+"000");
			
			return resp_time;
			
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		
	}

/**
 * Has the same request shape as updateContent, with notes in the delta; add calls it last, so its
 * result becomes add's result[1].
 */
public long updateNotes(Task task, String notes)
{
		
		try
		{
			JSONObject toPost = new JSONObject();
			JSONArray action_list = new JSONArray();
			JSONObject action_list_item = new JSONObject();
			JSONObject entity_delta = new JSONObject();
			
			entity_delta.put("notes", notes);
			
			action_list_item.put("action_type", "update");
			action_list_item.put("action_id", "17");
			action_list_item.put("id", task.listID.split(":")[0] + ":0:" + task.webID);
			
			
			action_list_item.put("entity_delta", entity_delta);
			action_list.put(action_list_item);
			toPost.put("action_list", action_list);
			toPost.put("client_version", "12743913");
			toPost.put("current_list_id", task.listID);
			toPost.put("latest_sync_point", System.currentTimeMillis());
			
			
			
			JSONObject response = gcm.post(toPost);
			
			long resp_time = Long.parseLong(String.valueOf(response.get("response_time"))+"000");
			
			return resp_time;
			
		}catch (GoogleLoginException e)
		{
			e.printStackTrace();
			return -1;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}	
	}
	
	/**
	 * Replaces taskList with a fresh fetch, which may be partial if the fetch hits an error.
	 */
	public void synchronize()
	{
		taskList = getTasksFromWeb();
	}
	
	/**
	 * Pairs a child task's web id with its parent's web id while getTasksFromWeb resolves parents.
	 */
	class Child
	{
		int id = 0;
		int parent = 0;
		public Child(int id, int parent)
		{
			this.id = id;
			this.parent = parent;
		}

	}
	

}
