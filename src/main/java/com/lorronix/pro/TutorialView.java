/*
 * Shows the tutorial layout inside a dialog owned by a dragDropEvents activity and records the
 * "don't show" checkbox choice. init inflates the layout and wires the Done button. The click
 * handler copies the checkbox state into dontShow before dismissing that activity's tutDialog.
 */
package com.lorronix.pro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

public class TutorialView extends RelativeLayout{
	
	private ImageView scroller;
    private Context context;
    private GestureDetector gd;
    private RelativeLayout rl;
    private TextView weekday;
    private Calendar cal;
    private Button btnDay, btnMonth, btnYear, btnHour, btnMinute,btnDone,btnCancel;
    
    private CheckBox chbxDont;
    
    /**
     * Set to 1 when the box is checked at the moment Done is pressed, otherwise 0; it is public,
     * so it stays readable after the dialog closes.
     */
    public int dontShow = 0;

	public int day, 
    month, 
    year,
    hour, 
    minute;
    	
    private int  halfScrollLength;
        
	public TutorialView(Context context) {
        super(context);
        init(context);
    }

    
    public TutorialView(Context context, AttributeSet attribute_set) {
        super(context, attribute_set);
        init(context);
    }
    
    private String[] days = {"(Sun)", "(Mon)", "(Tue)", "(Wed)", "(Thu)", "(Fri)", "(Sat)" };
	
	

    
	private void init(Context contxt) {
        context = contxt;
         rl = new RelativeLayout(context);
       	// The layout is inflated into an inner RelativeLayout, which is then added as the only
       	// child of this view.
       	RelativeLayout.inflate(contxt, R.layout.tutorial, rl);
       	addView(rl);
       	
       	btnDone = (Button) rl.findViewById(R.id.btnDone);
        // finishListener is a field initializer, which Java runs before the constructor body calls
        // init, so it is already set here.
        btnDone.setOnClickListener(finishListener);
        
        chbxDont = (CheckBox)rl.findViewById(R.id.check1);
        
        if(dontShow == 1)
        	chbxDont.setChecked(true);
       	
        
    }//end init
	
	
	View.OnClickListener finishListener = new OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		
    		// The cast requires the view's context to be a dragDropEvents activity; with any other
    		// context, Done throws ClassCastException.
    		if (chbxDont.isChecked())
    			dontShow = 1;
    		else
    			dontShow = 0;
    		
    		((dragDropEvents)context).tutDialog.dismiss();
    	}
    };
   
    
   
}
