/*
 * Fills each list row with a task's text and completion checkbox and turns taps on them into
 * actions. getView binds a Task from the shared items list to a recycled or newly inflated row and
 * writes the task id into the content description of both views. The listeners read that id back
 * at event time, find the matching Task in items, and either broadcast a status change or open
 * EditTaskActivity with it. Because the lookup happens at event time, a listener follows whatever
 * task its row currently shows.
 */
package com.lorronix.pro;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

class TaskListAdapter2 extends ArrayAdapter<Task> {
	
    /**
     * This is the same list the ArrayAdapter was built with, and the listeners search it by id, so
     * it must hold the current tasks.
     */
    private ArrayList<Task> items;
    private Context ctx;
    
    TasksHelper th;

    public TaskListAdapter2(Context context, int textViewResourceId, ArrayList<Task> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            ctx = context;
            
            
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row, null);
            }
            final Task o = items.get(position);
            if (o != null) {
                    CheckBox cbListCheck = (CheckBox) v.findViewById(R.id.content);
                    TextView tvListPos = (TextView) v.findViewById(R.id.taskContentTV);
                          
                    tvListPos.setText(o.content);
                    
                    // The task id is carried in the content description ("tv:<id>" / "cb:<id>")
                    tvListPos.setContentDescription("tv:" + String.valueOf(o.id));
                    // The description is rewritten before setChecked below, so a listener still
                    // attached to a recycled checkbox already resolves the new task when
                    // setChecked fires it.
                    cbListCheck.setContentDescription("cb:"+ String.valueOf(o.id));
                    
                    cbListCheck.setChecked(o.status != 0);
                    
                    cbListCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							int currID = 0;
	                    	// For "cb:12", splitting on ":" gives ["cb", "12"], so currID is 12.
	                    	currID = Integer.parseInt(buttonView.getContentDescription().toString().split(":")[1]);
	                    	
	                    	Task tmpTask = new Task();
	                    	
	                    	// The last task with a matching id wins, and with no match tmpTask
	                    	// stays a blank new Task.
	                    	for(int i = 0; i < items.size(); i++)
							{
								if(items.get(i).id == currID )
								{
									tmpTask = items.get(i);
								}
								
							}
	                    	
	                    	// Broadcasts only when the box disagrees with the stored status; the
	                    	// setChecked call during binding leaves the two equal, so rebinding a
	                    	// row sends nothing.
	                    	if(isChecked != (tmpTask.status!=0))
	                    	{
		                    	Intent ChStatus = new Intent("com.lorronix.pro.ACT2SER").putExtra("com.lorronix.pro.Task", tmpTask).putExtra("Action", "ChangeState").putExtra("Status", isChecked); 
		                    	
		                    	ctx.sendBroadcast(ChStatus);
	                    	}
						}
                    });
                    
                    tvListPos.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
		                    	int currID = 0;
		                    	currID = Integer.parseInt(v.getContentDescription().toString().split(":")[1]);
		                    	
		                    	Task tmpTask = new Task();
		                    	
		                    	for(int i = 0; i < items.size(); i++)
								{
									if(items.get(i).id == currID )
									{
										tmpTask = items.get(i);
									}
									
								}
		                    	
		                    	// Opens the edit screen for the tapped task, passing the Task as
		                    	// an extra under the same key the status broadcast uses.
		                    	Intent intent_edit = new Intent(ctx, EditTaskActivity.class);
		                    	intent_edit.putExtra("com.lorronix.pro.Task", tmpTask);
		                    	ctx.startActivity(intent_edit);
							}
                    });
            }
            return v;
    }
}
