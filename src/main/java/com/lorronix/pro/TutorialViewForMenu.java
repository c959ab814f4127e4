/*
 * Shows the tutorial layout as a view inside the second tutorial dialog of a dragDropEvents
 * activity, with the "don't show" checkbox hidden. Done only dismisses tutDialog2 and records
 * nothing, so dontShow stays 0.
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

public class TutorialViewForMenu extends RelativeLayout{
	
	private ImageView scroller;
    private Context context;
    private GestureDetector gd;
    private RelativeLayout rl;
    private TextView weekday;
    private Calendar cal;
    private Button btnDay, btnMonth, btnYear, btnHour, btnMinute,btnDone,btnCancel;
    
    private CheckBox chbxDont;
    
    public int dontShow = 0;

	public int day, 
    month, 
    year,
    hour, 
    minute;
    	
    private int  halfScrollLength;
        
	public TutorialViewForMenu(Context context) {
        super(context);
        init(context);
    }

    
    public TutorialViewForMenu(Context context, AttributeSet attribute_set) {
        super(context, attribute_set);
        init(context);
    }
    
    private String[] days = {"(Sun)", "(Mon)", "(Tue)", "(Wed)", "(Thu)", "(Fri)", "(Sat)" };
	
	
    
    
	private void init(Context contxt) {
        context = contxt;
         rl = new RelativeLayout(context);
       	RelativeLayout.inflate(contxt, R.layout.tutorial, rl);
       	addView(rl);
       	
       	btnDone = (Button) rl.findViewById(R.id.btnDone);
        // finishListener is initialized as a field before the constructor body calls init, so it
        // is not null when attached here.
        btnDone.setOnClickListener(finishListener);
        
        chbxDont = (CheckBox)rl.findViewById(R.id.check1);
        // GONE also removes the checkbox from layout, so it takes up no space.
        chbxDont.setVisibility(View.GONE);
        
       	
        
    }//end init
	
	
	
    /**
     * The cast requires the view's context to be a dragDropEvents activity; with any other
     * context, Done throws ClassCastException.
     */
    View.OnClickListener finishListener = new OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		
    		((dragDropEvents)context).tutDialog2.dismiss();
    		
    	}
    };
   
    
   
}
