/*
 * Asks for a login and password and checks them on a background thread through
 * TasksHelper.connect. The outcome is reported through a progress dialog whose dismiss listener
 * shows an error and clears the password when the check failed. On success the credentials are
 * written to the private "prefs" preferences, a sync notification is posted and a GetAll broadcast
 * is sent inside this package before the activity finishes. Cancel turns off syncWithGoogle;
 * success, cancel and back all return result code 1.
 */
package com.lorronix.pro;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.TimerTask;

public class GoogleLogin extends Activity {
	
	public static final String MY_PREFS = "prefs";
	private EditText login;
	private EditText password;
	private SharedPreferences preferences;
	TasksHelper th2;
	private Button btnSave;
	private Button btnCancel;
	/**
	 * Read by the progress dialog's dismiss listener, so it must be set before the dialog is
	 * dismissed for the listener to know whether to report a failure.
	 */
	boolean goodCredentials = false;
	ProgressDialog ThreadDialog;
	
	/**
	 * Stores the credentials and starts the sync, then sets goodCredentials true before dismissing
	 * the dialog so its listener stays silent, and finishes with result 1.
	 */
	void goodCredentials() { 
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("login", login.getText().toString());
		editor.putString("pass", password.getText().toString());
		editor.commit();
		fillTasks();
		goodCredentials = true;
		ThreadDialog.dismiss();
		Intent data = new Intent();
		setResult(1, data);
		finish();
	}
	
	/**
	 * The flag is cleared before dismissing so that the dismiss listener shows the error and
	 * empties the password field.
	 */
	void badCredentials() {
		goodCredentials = false;
		ThreadDialog.dismiss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.googlelogin);
		ThreadDialog = new ProgressDialog(this);
		ThreadDialog.setTitle("Wait");
		ThreadDialog.setMessage("Checking credentials...");
		ThreadDialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				 if (!goodCredentials) {
					 Pokaz.to(getApplicationContext(), "Incorrect credentials or problem with internet connection.");
					 password.setText("");
				 }
			}
		});
		preferences = getSharedPreferences(MY_PREFS, MODE_PRIVATE);
		login = (EditText) findViewById(R.id.gogLogin);
		password = (EditText) findViewById(R.id.gogPassword);
        btnSave = (Button) findViewById(R.id.gogSave);
        btnCancel = (Button) findViewById(R.id.gogCanc);
        btnSave.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
            	String sLogin = login.getText().toString();
            	String sPassword = password.getText().toString();
            	// Both fields must be non-empty; the check then runs on a new thread while the
            	// progress dialog is showing.
            	if (sLogin.length() > 0 && sPassword.length() > 0) {
            		ThreadDialog.show();
            		CheckConn cc = new CheckConn();
            		cc.user = sLogin;
            		cc.pass = sPassword;
            		new Thread(cc).start();   
            	} else {
            		Pokaz.to(getApplicationContext(), getString(R.string.emptyGooLogin));
            	}
            }
        });
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
        	
            public void onClick(View v) {
                // Cancelling disables Google sync in the preferences but still returns result code
                // 1, the same code as a successful login.
                SharedPreferences.Editor editor = preferences.edit();
        		editor.putBoolean("syncWithGoogle", false);
        		editor.commit();
    			Intent data = new Intent();
    			setResult(1, data);
    			finish();
            }
        });
	}
	
	/**
	 * Carries the credentials to test, so user and pass must be set before the thread starts.
	 * Although it extends TimerTask, here it is run directly on a plain Thread.
	 */
	class CheckConn extends TimerTask {
		 public String user;
		 public String pass;
		 
		 public void run() {
		   try {
			 TasksHelper th2 = new TasksHelper();
			 // connect returning 1 means the credentials work, and any other value is a failure.
			 // The connection is closed right away either way, and an SQLException also counts as
			 // a failure.
			 int res = th2.connect(user, pass, getApplicationContext());
			 th2.disconnect();
			 if (res == 1) goodCredentials();
			 else badCredentials();
		   } catch (SQLException e) {
			 Loguj.to("Blad zmiany statusu " + e.toString());
			 badCredentials();
		   } 
		 }  
	}
	
	private void fillTasks() {
        CharSequence titleText = "PIM Agenda Sync"; 
        CharSequence bodyText = "Google Task Synchronization";
        // Posting under the fixed id 5 replaces any earlier notification with that id; tapping it
        // opens dragDropEvents.
        int notificationId = 5;
 	    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
 	    String tickerText = "PIM Agenda Sync"; 
 	    long whenToSync = System.currentTimeMillis();
 	    int icon = R.drawable.sync_icon;
 	    Notification notification = new Notification(icon, tickerText, whenToSync);  
 	    Intent notificationIntent = new Intent(this, dragDropEvents.class);
 	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
 	    notification.setLatestEventInfo(getApplicationContext(), titleText, bodyText, contentIntent);
 	    notification.ledARGB = Color.RED;
        notification.ledOnMS = 10;
        notification.ledOffMS = 10;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
 	    notificationManager.notify(notificationId, notification);
		// Asks the in-package receiver of ACT2SER to fetch all tasks.
		Intent intent2 = new Intent("com.lorronix.pro.ACT2SER");
		intent2.setPackage(getPackageName());
        intent2.putExtra("Action", "GetAll");
        sendBroadcast(intent2);
	}
	
	 @Override
		public boolean onKeyDown (int keyCode, KeyEvent event) {   
	     // Back returns result code 1 and finishes, then still passes the event on to the default
	     // handling.
	     if(keyCode == KeyEvent.KEYCODE_BACK) {
	    	 Intent data = new Intent();
	     	 setResult(1, data);
	         finish();
	     }
	     return super.onKeyDown(keyCode, event); 
	 }
}
