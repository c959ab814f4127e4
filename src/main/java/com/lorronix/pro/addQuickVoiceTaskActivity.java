package com.lorronix.pro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds a task for today from the best match of a speech recognition request.
 */
public class addQuickVoiceTaskActivity extends Activity {

    // The request code that is passed when the voice-recognition activity is launched.  This
    // code will be returned in onActivityResult() when the activity exits.
    private static final int VOICE_RECOGNITION_REQUEST_CODE = 5678;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check whether an activity can handle RecognizerIntent.ACTION_RECOGNIZE_SPEECH
        // before starting the recognition.
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // Only starts recognition when some activity answers the speech intent; otherwise there
        // would be no activity to start, so this one closes with a message.
        if (activities.size() != 0) {

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "You can speak now");

            startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);

        } else {
			Pokaz.to(getApplicationContext(),"No voice search module!");
        	finish();
        }
    }

    /**
     * Handle the results from the recognition activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed recognition skips the task entirely, but the activity still
        // finishes below.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE &&            
        	resultCode == RESULT_OK) {
        		
        	// The first match is the recognizer's best guess
	        ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			
        	Task task = new Task();
        	
    		// Index 0 is the recognizer's best guess. This assumes the results list is present and
    		// not empty.
    		task.content = StringUpdate.toSentenceCase(matches.get(0).toString());
			
			Calendar today = Calendar.getInstance();
			int mMonth = today.get(Calendar.MONTH);
			mMonth++;
			int mYear = today.get(Calendar.YEAR);
			int mDay = today.get(Calendar.DAY_OF_MONTH);
			String strMonth;
			String strDay;
			if (mMonth<10){
				strMonth = "0" + String.valueOf(mMonth);}
			else {strMonth = String.valueOf(mMonth);}
			if (mDay<10){
				strDay = "0" + String.valueOf(mDay);}
			else {strDay = String.valueOf(mDay);}

			// Date packed as a yyyyMMdd integer. For example, 2024-03-07 gives "2024" + "03" +
			// "07" = 20240307. The zero padding keeps the month and day two digits wide, so the
			// packed values sort in date order.
			task.date = Integer.parseInt(String.valueOf(mYear)+strMonth+strDay);
			task.notes="";
			
			// The task is not stored here; it is handed off by broadcast with Action "Add".
			Intent addIntent = new Intent("com.lorronix.pro.ADD2SER");        			
			addIntent.setPackage(getPackageName());
			addIntent.putExtra("com.lorronix.pro.Task",task);
			addIntent.putExtra("Action","Add");
			sendBroadcast(addIntent);
			
			Pokaz.to(getApplicationContext(),"New task added: "+task.content);
        }
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        
    }
    
}
