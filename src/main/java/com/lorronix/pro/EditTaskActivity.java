/*
 * Lets the user edit one Task received as a parcelable intent extra: its content, notes, done
 * status and an optional date. The date lives in mYear, mMonth and mDay, with a one-based month
 * and all three at zero meaning no date. These fields are loaded from the task's yyyymmdd value on
 * create and changed by the shortcut buttons or a MonthView dialog, and updateDisplay refreshes
 * the date button after each change. Saving packs the fields back into the task and broadcasts it
 * within this package with an Edit action. Deleting broadcasts it with a Delete action after a
 * confirmation dialog, and menu items and the back key reuse the button click handlers.
 */
package com.lorronix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditTaskActivity extends Activity {
	ImageView btnSave;
	ImageView btnCancel;
	ImageView btnDelete;
	ImageView btnContentVoice;
	ImageView btnNotesVoice;
	ImageView checkMark;
	/**
	 * Task being edited; it is read from the launching intent in onCreate and changed in place by
	 * the status toggle and the save handler before being broadcast.
	 */
	private Task tsk;
	EditText edName, edNote;
	/**
	 * Selected date with a one-based month; all three at zero means the task has no date, which
	 * both updateDisplay and the save handler test.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    private Button btnDataP;
    /**
     * Dialog id passed to showDialog by the delete button and matched in onCreateDialog.
     */
    static final int DIALOG_YES_NO_MESSAGE = 0;
    /**
     * These request codes tell onActivityResult which text field receives the recognized speech.
     */
    private static final int VOICE_RECOGNITION_REQUEST_CODE_CONTENT = 5558;
    private static final int VOICE_RECOGNITION_REQUEST_CODE_NOTES = 5559;
    Typeface tf;
    private Context ctx;
    /**
     * The MonthView and its dialog are built anew on every tap of the date button, and the dismiss
     * listener reads the picked date back from mv.
     */
    MonthView mv;
    AlertDialog d;
    Dialog d1;
    
    AlertDialog.Builder dBuilder;
        
    /**
     * Back acts as Save, so leaving this way keeps the edits; when the content is empty the save
     * handler only shows a toast and the screen stays open.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {   
        boolean defaultReturn;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            btnSave.performClick();
            defaultReturn = true;
        } else {
            defaultReturn = super.onKeyDown(keyCode, event);
        }
        return defaultReturn;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();	
    }
    
    @Override
    protected void onDestroy() {
       // Drops the reference to the asset font loaded in onCreate.
       tf = null;
       super.onDestroy();
    }
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        tf = Typeface.createFromAsset(getAssets(), "fonts/ghotic.ttf");
        ctx = this;
        // Every later step reads tsk, so the launching intent must carry the task under this key.
        tsk = (Task) getIntent().getParcelableExtra("com.lorronix.pro.Task");
        setContentView(R.layout.edycjatask);
        btnSave = (ImageView) findViewById(R.id.editTaskSave);
        btnSave.setOnClickListener(editListener);
        btnCancel = (ImageView) findViewById(R.id.editTaskCancel);
        btnCancel.setOnClickListener(cancelListener);
        btnDelete = (ImageView) findViewById(R.id.editTaskDelete);
        btnDelete.setOnClickListener(deleteListener);
        btnContentVoice = (ImageView) findViewById(R.id.editTaskContentVoice);
        btnNotesVoice = (ImageView) findViewById(R.id.editTaskNotesVoice);
        PackageManager pm = getPackageManager();
        // The voice buttons are wired only when some activity can handle speech recognition;
        // otherwise they are hidden and have no listener.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() != 0) {
        	btnContentVoice.setOnClickListener(contentVoiceListener);
        	btnNotesVoice.setOnClickListener(notesVoiceListener);
        } else {
        	btnContentVoice.setVisibility(View.INVISIBLE);
        	btnNotesVoice.setVisibility(View.INVISIBLE);
        }
        
        btnDataP = (Button) findViewById(R.id.editTaskData);
        EditText etContent = (EditText) findViewById(R.id.editTaskContent);
        etContent.setText(tsk.content);
        EditText etNotes = (EditText) findViewById(R.id.editTaskNotes);
        etNotes.setText(tsk.notes);
        // The stored date is an eight-digit yyyymmdd integer: digits 0-3 give the year, 4-5 the
        // month and 6-7 the day, so a month read from "03" becomes 3 and stays one-based. Zero or
        // less means no date.
        if (tsk.date > 0) {
        	mYear = Integer.parseInt(String.valueOf(tsk.date).substring(0, 4));
        	mMonth = Integer.parseInt(String.valueOf(tsk.date).substring(4, 6));
        	mDay = Integer.parseInt(String.valueOf(tsk.date).substring(6, 8));
        	btnDataP.setText(mDay+"-"+mMonth+"-"+mYear);
        } else {
        	mYear = 0;
        	mMonth = 0;
        	mDay = 0;
        }
        // Replaces the text set just above with the formatted date or the set-date prompt.
        updateDisplay();
        checkMark = (ImageView) findViewById(R.id.editTask1Icon);
        // A positive status means done and shows the checked image; the click listener below flips
        // status between 0 and 1 and swaps the image to match.
        if (tsk.status > 0) {
        	Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.addtask_check_2);
	        checkMark.setImageBitmap(bMap);
        }
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        checkMark.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tsk.status > 0) {
		        	Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.addtask_check_1);
			        tsk.status = 0;
		        	checkMark.setImageBitmap(bMap);
		        } else {
		        	Bitmap bMap = BitmapFactory.decodeResource(getResources(), R.drawable.addtask_check_2);
			        tsk.status = 1;
		        	checkMark.setImageBitmap(bMap);
		        }
			}
		});
        
        btnDataP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dBuilder = new AlertDialog.Builder(ctx);
            	mv = new MonthView(ctx);
            	Calendar tmpCal = Calendar.getInstance();
            	// Calendar months are zero-based, hence mMonth-1 when seeding the picker with the
            	// current choice.
            	tmpCal.set(mYear,mMonth-1,mDay);
        		mv.setSelectedDate(tmpCal);
                dBuilder.setView(mv);
                mv.firstDay = Calendar.MONDAY;
                mv.klasa = MonthView.EDYCJAT;
                dBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                	mv.cancel();
                }
                });
                d = dBuilder.create();
                d.setOnDismissListener(new OnDismissListener() {
                 	public void onDismiss(DialogInterface dialog) {
                 		// The picked date is copied back only when mv.day is non-zero, so a
                 		// dismissal that leaves it at zero keeps the previous choice.
                 		if (mv.day != 0) {
                 			mYear = mv.year;
                 			mMonth = mv.month;
                 			mDay = mv.day;
                 			updateDisplay();
                 		}
                 	}
                });
                mv.DisplayMonth();
                d.show();
            }
        });
        
        Button btnSetDateToday = (Button) findViewById(R.id.editTaskAddToday);
	    btnSetDateToday.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Calendar cal = Calendar.getInstance();
        	mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH)+1;
            mDay = cal.get(Calendar.DAY_OF_MONTH);
        	updateDisplay();
        }});
        
        Button btnSetDateTomorrow = (Button) findViewById(R.id.editTaskAddTomorrow);
	    btnSetDateTomorrow.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Calendar cal = Calendar.getInstance();
        	// Calendar is lenient by default, so adding one to the day of month rolls over month
        	// and year ends; day 31 of a 31-day month becomes day 1 of the next month.
        	cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)+1);
        	mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH) + 1;
            mDay = cal.get(Calendar.DAY_OF_MONTH);
        	updateDisplay();
        }});
        
        Button btnSetDateNextMonday = (Button) findViewById(R.id.editTaskAddNextMonday);
        btnSetDateNextMonday.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	Calendar cal = Calendar.getInstance();
        	// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and (8-dow)%7+1 days are added. Sunday
        	// gives 1, Wednesday (4) gives 5 and Saturday gives 2, while Monday itself gives 7, so
        	// the result is the following Monday and never today.
        	cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)+(8-cal.get(Calendar.DAY_OF_WEEK))%7+1);
        	mYear = cal.get(Calendar.YEAR);
            mMonth = cal.get(Calendar.MONTH) + 1;
            mDay = cal.get(Calendar.DAY_OF_MONTH);
        	updateDisplay();
        }});

	    Button btnClearDate = (Button) findViewById(R.id.editTaskNoData);
	    btnClearDate.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// Zeroing all three marks the task as undated, and save then stores 0.
        	mYear = 0;
        	mMonth = 0;
        	mDay = 0;
        	updateDisplay();
        }});
	    TextView tvTitle = (TextView) findViewById(R.id.phasetitle2);
	    // edName and edNote point at the same views as etContent and etNotes above;
	    // onActivityResult writes speech results into them.
	    edName = (EditText) findViewById(R.id.editTaskContent);
	    TextView tvDate = (TextView) findViewById(R.id.editTask2Icon);
	    TextView tvNote = (TextView) findViewById(R.id.editCal4Icon);
	    edNote = (EditText) findViewById(R.id.editTaskNotes);
   
	    btnDataP.setTypeface(tf);
	    btnClearDate.setTypeface(tf);
	    btnSetDateNextMonday.setTypeface(tf);
	    btnSetDateTomorrow.setTypeface(tf);
	    btnSetDateToday.setTypeface(tf);
	    tvTitle.setTypeface(tf);
	    edName.setTypeface(tf);
	    tvDate.setTypeface(tf);
	    tvNote.setTypeface(tf);
	    edNote.setTypeface(tf);
    }
    
    private OnClickListener contentVoiceListener = new OnClickListener() {
		public void onClick(View v) {
			// Asks for free-form recognition; the result comes back to onActivityResult tagged
			// with the content request code.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"You can speak now");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_CONTENT);
		}
	};
	
	private OnClickListener notesVoiceListener = new OnClickListener() {
		public void onClick(View v) {
			// Same request as the content listener, but tagged so the result fills the notes
			// field.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
					RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
					"You can speak now");
			startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE_NOTES);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the first match in the results list is used, passed through
		// StringUpdate.toSentenceCase before it replaces the field's text.
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_CONTENT
				&& resultCode == RESULT_OK) {	
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			edName.setText(StringUpdate.toSentenceCase(matches.get(0)));
		}
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE_NOTES
				&& resultCode == RESULT_OK) {
			ArrayList<String> matches = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			edNote.setText(StringUpdate.toSentenceCase(matches.get(0)));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    private OnClickListener editListener = new OnClickListener() {
	public void onClick(View v) {
			EditText etContent = (EditText) findViewById(R.id.editTaskContent);
	        // Hides the keyboard before any outcome, whether the task is saved or the toast is
	        // shown.
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			EditText etNotes = (EditText) findViewById(R.id.editTaskNotes);
			// Content is required: with empty text nothing is saved or sent and only a toast is
			// shown.
			if (etContent.getText().length() > 0 )	{
	            tsk.content = etContent.getText().toString();
	            int tmpDate = 0;
	            // Builds yyyymmdd by zero-padding month and day, so month 3 and day 7 become "03"
	            // and "07" appended after the year. When no year is set, the task date stays 0.
	            if (mYear > 0) {
	            	String strMonth;
	            	String strDay;
	            	if (mMonth < 10) strMonth = "0" + String.valueOf(mMonth);
	            	else strMonth = String.valueOf(mMonth);
	            	if (mDay < 10) strDay = "0" + String.valueOf(mDay);
	            	else strDay = String.valueOf(mDay);
		        	tmpDate = Integer.parseInt(String.valueOf(mYear) +
							strMonth + strDay);
	            }
				tsk.date = tmpDate;
				tsk.notes = etNotes.getText().toString();

		        // The broadcast is limited to this app's package and carries the whole edited task
		        // plus an Edit action for the receiver.
		        Intent intent = new Intent("com.lorronix.pro.EDT2SER");
		        intent.setPackage(getPackageName());
		        intent.putExtra("com.lorronix.pro.Task", tsk);
		        intent.putExtra("Action", "Edit");
		        sendBroadcast(intent);
				
		        // Clears the static sync flag on dragDropEvents before closing.
		        dragDropEvents.btnSyncEnabled = false;
				finish();
			}  else Toast.makeText(getApplicationContext(), getString(R.string.fillTitle), Toast.LENGTH_SHORT).show();
		}};
    
	private OnClickListener cancelListener = new OnClickListener() {
		public void onClick(View v) {
			EditText etContent = (EditText) findViewById(R.id.editTaskContent);
	        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
			finish();
			}};
			
	private OnClickListener deleteListener = new OnClickListener() {
	public void onClick(View v) {
		// Deletion is confirmed first through the dialog built in onCreateDialog.
		showDialog(DIALOG_YES_NO_MESSAGE);
	}};
	
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, 
                                  int monthOfYear, int dayOfMonth) {
                mYear = year;
                mMonth = monthOfYear+1;
                mDay = dayOfMonth;
                updateDisplay();
            }
        };
	
	/**
	 * Builds the delete confirmation for DIALOG_YES_NO_MESSAGE and returns null for any other id.
	 * Yes broadcasts the task with a Delete action inside this package, clears the same sync flag
	 * as save and finishes; No just closes the dialog.
	 */
	protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_YES_NO_MESSAGE:
            dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.del)
                .setTitle(R.string.deletequestion)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

    			        Intent intent = new Intent("com.lorronix.pro.DEL2SER");
    			        intent.setPackage(getPackageName());
    			        intent.putExtra("com.lorronix.pro.Task", tsk);
    			        intent.putExtra("Action", "Delete");
    			        sendBroadcast(intent);
    			        
    			        dragDropEvents.btnSyncEnabled = false;
    					finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create();
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
	
	private void updateDisplay() {
		// FormatTime takes a zero-based month and adds one back, so mMonth-1 yields a two-digit
		// one-based month; mMonth 3 gives "03". The dateFormat value "ddmm" selects day-month-year
		// order, and any other value gives month-day-year.
		FormatTime ft = new FormatTime(mDay,mMonth-1,0,0);
		if (mYear == 0 && mDay == 0 && mMonth == 0) {
			btnDataP.setText(R.string.setdate);
		} else if (dragDropEvents.dateFormat.compareTo("ddmm")==0) {
			btnDataP.setText(
					new StringBuilder()
							.append(ft.date).append("-")
							.append(ft.month).append("-")
							.append(mYear)
							.append(""));
		} else {
			btnDataP.setText(
					new StringBuilder()
							.append(ft.month).append("-")
							.append(ft.date).append("-")
							.append(mYear)
							.append(""));
		}
        
    }
	
	private void updateStatus() {
		// Same as updateDisplay, but always in day-month-year order regardless of dateFormat.
		FormatTime ft = new FormatTime(mDay,mMonth-1,0,0);
		if (mYear == 0 && mDay == 0 && mMonth == 0) {
			btnDataP.setText(R.string.setdate);
		} else {
			btnDataP.setText(
					new StringBuilder()
							.append(ft.date).append("-")
							.append(ft.month).append("-")
							.append(mYear)
							.append(""));
		}
        
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_task_menu, menu);
		return true;
	}
	
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
	        boolean defaultReturn;
	        // Menu items trigger the matching image buttons' click handlers, so menu and on-screen
	        // actions behave identically.
	        switch (item.getItemId()) {
	            case R.id.save:
	            	btnSave.performClick();
	            	defaultReturn = true;
	            	break;
	            case R.id.cancel:
	            	btnCancel.performClick();
	            	defaultReturn = true;
	            	break;
	            case R.id.delete:
	            	btnDelete.performClick();
	            	defaultReturn = true;
	            	break;
	            default:
	                defaultReturn = super.onOptionsItemSelected(item);
	                break;
	        }
	        return defaultReturn;
	}
}
