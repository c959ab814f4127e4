/*
 * Draws one month as an 8-column table, a week-number column plus 7 day columns, under a row with
 * previous/next arrows and the month title, and lets the user pick a day. setSelectedDate must run
 * before anything draws, since it first sets cal; DisplayMonth then rebuilds every row from cal,
 * and the arrow listener shifts cal by one month and redraws. A day click stores the day, 1-based
 * month and year in the day, month and year fields, then after a short highlight calls dismiss()
 * on the d field of the hosting context chosen by klasa.
 */
package com.lorronix.pro;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

// MonthView Control
public class MonthView extends TableLayout 
{
//Stałe - klasy dla wywołania wyskakującego okna z kalendarzem skąd chcemy je wywołać	
public static final int DODAWANIE = 0;
public static final int DRAGNDROP = 1;
public static final int EDYCJA = 2;
public static final int DODAWANIET = 3;
public static final int EDYCJAT = 4;	

    /**
     * Month being shown; DisplayMonth moves its day of month, so after drawing it sits on the
     * month's last day, and the arrows add or subtract a month from there (Calendar clamps, so 31
     * January plus one month gives the last day of February).
     */
    private Calendar cal;
    /**
     * Both have their time fields cleared and get the same first day of week, because DisplayMonth
     * compares cells against them with Calendar.equals, which also compares those week settings.
     */
    private Calendar today,selectedDate;    
    private Calendar prevCal;
    
    private TextView btn;
    /**
     * Last clicked cell; the click's timer callbacks read this field when they fire, not when the
     * click happened.
     */
    private TextView tv;
    /**
     * Last clicked day, with a 1-based month; year stays 0 until the first click, which cancel()
     * relies on.
     */
    int day = 0; int month = 0; int year =0;
    private TableRow tr;
    private Context context;
    
    private String[] days;
   
    //Czy pierwszym dniem tygodnia jest poniedziałek czy niedziela
    public int firstDay = Calendar.MONDAY; // 1=Sunday, 2=Monday
    //Nazwy dni tygodnia z resources
    private int[] resDaysSun = {R.string.sunday,R.string.monday,R.string.tuesday,R.string.wednesday,R.string.thursday,R.string.friday,R.string.saturday};
    private int[] resDaysMon = {R.string.monday,R.string.tuesday,R.string.wednesday,R.string.thursday,R.string.friday,R.string.saturday,R.string.sunday};
    //Nazwy miesięcy(powinny być dostarczane z resources)
    private String[] months = {"January","February","March","April","May","June","July","August","September","October","November","December"};
    
    /**
     * Holds one of the constants above; any other value makes a day click only flash the cell,
     * with nothing dismissed.
     */
    public int klasa; // z którego widoku został wywołany kalendarz
    private TranslateAnimation animSet1,animSet2;   
    /**
     * Set true by ">" so the rows slide with animSet2, false by "<" or at start so they use
     * animSet1.
     */
    private boolean animFlag = false;//Czy aktualnie wyświetlany miesiąc jest > ( w prawo) niż ostatnio poprzednio wywietlany
 
    //Kliknięcie na NextMonth/PreviousMonth
    private OnClickListener ChangeMonthListener = new OnClickListener()
    {
        // Tells the arrows apart by their text, so the "<" label set in DisplayMonth must stay
        // exactly that.
        public void onClick(View v) 
        {
            TextView tv = (TextView)v;
            if(tv.getText().equals("<"))
            {
                cal.add(Calendar.MONTH, -1);
                animFlag = false;
                   
            }
            else
            {
                cal.add(Calendar.MONTH, 1);
                animFlag = true; 
            }
           
            DisplayMonth();
        }
    };
    
    //Kliknięcie na dzień miesiąca
    private OnClickListener dayClickedListener = new OnClickListener()
	{
        public void onClick(View v) 
        {
             tv = (TextView)v;
             // The tag is the day number set in DisplayMonth; only in-month cells get a tag and
             // this listener, so leading and trailing cells never reach here.
             day = Integer.parseInt(tv.getTag().toString());
             // Calendar months are 0-based, so adding 1 stores January as 1.
             month = cal.get(Calendar.MONTH)+1;
             year = cal.get(Calendar.YEAR);
             
             //Timer dla animacji
             new CountDownTimer(40, 20) {

        //kiedy czas się zakończy
        public void onFinish() {
               // After about 40 ms the selected look from onTick is replaced by the plain cell
               // background, then the host's dialog is closed.
               tv.setBackgroundResource(R.drawable.rectgrad );
                   
        // Casts context to the host class matching klasa; a context of another class throws
        // ClassCastException.
        switch (klasa) { 
        case (DODAWANIE): { ((dodawanie) context).d.dismiss(); break; }
        case (DRAGNDROP): { ((dragDropEvents) context).d.dismiss(); break; }
        case (EDYCJA): { ((edycja) context).d.dismiss();break; }
        case (DODAWANIET): { ((AddNewTaskActivity) context).d.dismiss(); break; } 
        case (EDYCJAT): { ((EditTaskActivity) context).d.dismiss();break; }
      }
        
             
        }

             //cyklicznie:         
        public void onTick(long millisUntilFinished) {
        	 // Fires every 20 ms during the 40 ms countdown, flashing the clicked cell.
        	 tv.setBackgroundResource(R.drawable.selectedgrad );
                 }
             }.start();
                 
        }
    };
    
    
    // Konstruktor
    public MonthView(Context context)
    {
        super(context);
        init(context);
    }
    
    // Stworzenie MonthView
    public MonthView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }
    
    //Ustawienie wybranej daty i odrysowanie miesiąca
    public void setSelectedDate(Calendar selectedDate)
    {
        //Wyzerowanie czasu
        selectedDate.clear(Calendar.HOUR_OF_DAY);
        // These clears change the caller's own Calendar, because that object is kept as
        // selectedDate.
        selectedDate.clear(Calendar.MINUTE);
        selectedDate.clear(Calendar.SECOND);
        selectedDate.clear(Calendar.MILLISECOND);
        
        // Needed so equals in DisplayMonth can match this date against cal, which shares these
        // week settings.
        if(firstDay == Calendar.MONDAY)
            selectedDate.setFirstDayOfWeek(Calendar.MONDAY);
        
        this.selectedDate = selectedDate;
        // A date in 1970 or earlier, such as one built from zero milliseconds, shows today's month
        // while still being kept as selectedDate.
        if( this.selectedDate.get(Calendar.YEAR)>1970) //Jeżeli spoza zakresu  użyj dzisiejszej
        cal = (Calendar)this.selectedDate.clone();
        else
            cal = (Calendar) today.clone();
        
        DisplayMonth();
    }
    
    //Wspólna inicjalizacja dla konstruktorów
    private void init(Context contxt)
    {
        context = contxt;
        
        days = new String[7];
        this.setStretchAllColumns(true);
        // Read once here, so today stays the construction date for the life of the view.
        today = Calendar.getInstance();
        //Wyzerowanie czasu
        today.clear(Calendar.HOUR_OF_DAY);
        today.clear(Calendar.MINUTE);
        today.clear(Calendar.SECOND);
        today.clear(Calendar.MILLISECOND);
        
        // firstDay still holds its initial MONDAY here, since a caller can change it only after
        // construction.
        if(firstDay == Calendar.MONDAY)
            today.setFirstDayOfWeek(Calendar.MONDAY);
    }
    
    //Display Month
    
    void DisplayMonth()
    {
    	//Animacja
        animSet1 = new TranslateAnimation( 0 , getWidth(), 1, 1  );  
        // Rebuilt on every redraw from the current width; before layout getWidth() is 0, so rows
        // do not visibly slide.
        animSet1.setDuration(300);
        animSet2 = new TranslateAnimation( 0 , -getWidth(), 1, 1  );  
        animSet2.setDuration(300);
        //Iterator wierszy
        int i=0;
        
        Resources r = getResources();
        
        for(i=0;i<7;i++)
        {
            String tempDay;
            if(firstDay == Calendar.MONDAY)
                tempDay = r.getString(resDaysMon[i]);
            else
                tempDay = r.getString(resDaysSun[i]);
            // Keeps the first two characters of each localised name, so every name must be at
            // least two characters long.
            days[i] = tempDay.substring(0,2);
        }
        //Usuń wszystkie widoki i go odrysuj
        this.removeAllViews();
        
        //Ustaw pierwszy dzień miesiąca
        cal.set(Calendar.DAY_OF_MONTH,1);
        
        //Pierwszy dzień obecnego miesiąca
        int firstDayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so the minus one gives a Sunday-first column;
        // Monday-first subtracts one more and wraps Sunday from -1 to 6. Example: a month starting
        // Wednesday gives 4-1=3, then 2, so two leading cells.
        if(firstDay == Calendar.MONDAY)
        {
            //Dla pierwszego dnia kalendarza jako poniedziałek
            firstDayOfWeek = firstDayOfWeek-1;
            if(firstDayOfWeek == -1)
                firstDayOfWeek = 6;        
        }
                
        //Obliczenia numeru obecnego tygodnia.
        int week = cal.get(Calendar.WEEK_OF_YEAR) - 1;
        // Label for the first row is one less than WEEK_OF_YEAR; a January whose first day falls
        // in column 0 gets 1, and 0 becomes 52.
        if((firstDayOfWeek==0) && (cal.get(Calendar.MONTH) == Calendar.JANUARY))
            week = 1;
        if(week == 0)
            week = 52;
        
        //Pierwszy wyświetlany dzień poprzedniego miesiąca
        prevCal = (Calendar)cal.clone();
        prevCal.add(Calendar.MONTH, -1);
        // Number for the first leading cell: a previous month of 31 days with 2 leading cells
        // gives 31-2+1=30, so the cells read 30, 31.
        int prevMonthDay = prevCal.getActualMaximum(Calendar.DAY_OF_MONTH)-firstDayOfWeek + 1;
        
        int nextMonthDay = 1;
        
        TableRow.LayoutParams lp = new TableRow.LayoutParams();
        
        //Wiersz dla przycisków nextMonth, previousMonth i Label dla nazwy Miesiąca
	    tr = new TableRow(context);   
	    // The header fills all eight columns: each arrow spans 2 and the title, placed at column
	    // 2, spans 4.
	    btn = new TextView(context);
        lp.gravity= Gravity.LEFT;
        lp.span=2;
        btn.setText("<");
        btn.setLayoutParams(lp);
        btn.setTextColor(Color.BLACK);
        btn.setBackgroundResource(R.drawable.btneffect);
        btn.setOnClickListener(ChangeMonthListener);
        tr.addView(btn);
        
        
        btn = new TextView(context);
        TableRow.LayoutParams lp1 = new TableRow.LayoutParams();
        lp1.column = 2;
        btn.setTextSize(20);
        lp1.gravity = Gravity.CENTER;
        lp1.span = 4;
        btn.setLayoutParams(lp1);
        btn.setTextColor(Color.WHITE);
        // months is indexed by the 0-based Calendar month.
        btn.setText(months[cal.get(Calendar.MONTH)] + " " + cal.get(Calendar.YEAR));
        tr.addView(btn);
        
        btn = new TextView(context);
        btn.setTextColor(Color.BLACK);
        TableRow.LayoutParams lp2 = new TableRow.LayoutParams();
        lp2.gravity = Gravity.RIGHT;
        lp2.span=2;
        btn.setText(">");
        btn.setLayoutParams(lp2);
        btn.setOnClickListener(ChangeMonthListener);
        btn.setBackgroundResource(R.drawable.btneffect);
        tr.addView(btn);
        tr.setPadding(0, 3, 0, 10);
        // The header row is added without animation; only the day-name row and day rows slide.
        addView(tr);
        //Od 0 dot 6 dla przechowywania nazw dni
        tr = new TableRow(context);
        // Empty cell above the week-number column so day names line up with the day cells.
        btn = new TextView(context);
        btn.setBackgroundResource(R.drawable.restothers);
        btn.setPadding(10, 3, 10, 3);
        tr.addView(btn);
        
         for(i=0;i<7;i++)
        {
            
            btn = new TextView(context);
            btn.setBackgroundResource(R.drawable.restothers);
            btn.setPadding(10, 3,10, 3);
            btn.setTextColor(Color.BLACK);
            btn.setText(days[i]);
            tr.addView(btn);
        }
        
        //Animacja
        if(animFlag)
            tr.startAnimation(animSet2);
        else
            tr.startAnimation(animSet1);
        addView(tr);
        
        
        //Tworzenie wierszy dla dni miesiąca
        int day = 1;
        // Six rows of seven give 42 cells, enough for a 31-day month starting in the last column
        // (6 leading plus 31 makes 37).
        for(i=0;i<6;i++)
        {
            tr = new TableRow(context);
            btn = new TextView(context);
            
            //Poniższa linika dopasowuje szerokość okna do layoutbehaviour
            btn.setWidth(26);
            
            btn.setGravity(Gravity.CENTER_HORIZONTAL);
            btn.setBackgroundResource(R.drawable.restothers);
            // Week labels wrap after 52: a first label of 50 gives rows 50, 51, 52, 1, 2, 3.
            if(week<=52)
                btn.setText(String.valueOf(week));
            
            else
            {
            	week = 1;
                btn.setText(String.valueOf(week));
            }
            week++;
            btn.setTextColor(Color.BLACK);
            btn.setPadding(2, 10, 2, 10);
            tr.addView(btn);
            
            for(int j=0;j<7;j++)
            {
                btn = new TextView(context);
                
                btn.setBackgroundResource(R.drawable.rectgrad);
                btn.setGravity(Gravity.CENTER_HORIZONTAL);
                btn.setPadding(10, 10, 10, 10);
                btn.setTextColor(Color.GRAY);
                // day stays 1 until the first in-month cell, so previous-month cells appear only
                // in the first row, in columns before firstDayOfWeek.
                if(j<firstDayOfWeek && day==1)
                {
                    btn.setText(String.valueOf(prevMonthDay));
                    prevMonthDay++;
                   
                }
                else if(day > cal.getActualMaximum(Calendar.DAY_OF_MONTH) )
                {
                    // Cells after the month's last day count the next month from 1.
                    btn.setText(String.valueOf(nextMonthDay));
                    nextMonthDay++;
                   
                }
                else
                {
                   
                    // Moves cal onto this day so equals below can match today and selectedDate;
                    // this is why cal ends on the month's last day.
                    cal.set(Calendar.DAY_OF_MONTH,day);
                    
                    btn.setTag(day);
                    btn.setOnClickListener(dayClickedListener);
                    
                    // The selected styling below comes after today's, so a selected today shows as
                    // selected.
                    if(cal.equals(today))
                	{
                    	//Zmiana koloru bieżącego dnia
                        btn.setBackgroundResource(R.drawable.todaygrad);
                        btn.setTextColor(Color.BLACK);
                	}
                    else
                    {
                    	//Zmiana koloru dnia w innej kategorii tekstu
                        btn.setTextColor(Color.BLACK);
                    }
                    if(cal.equals(selectedDate))
                    {
                        btn.setTextColor(Color.WHITE);
                        btn.setBackgroundResource(R.drawable.selectedgrad);
                    }
                    btn.setText(String.valueOf(day));
                  
                    //Wyróżnienie ostatnio klikniętego dnia
                    if (day == this.day && month == cal.get(Calendar.MONTH)+1 && year == cal.get(Calendar.YEAR) )
        			{ 
        				// this.day is the field, since the local day shadows it; the gray
        				// background replaces the selected one while white text stays.
        				btn.setBackgroundColor(Color.GRAY);
        			} 
                    day++;
                }
                
                tr.addView(btn);  
             }
           //Wyświetlanie nowego miesiąca z animacją
            if(animFlag)
                tr.startAnimation(animSet2);
            else
                tr.startAnimation(animSet1);
            addView(tr);
        }
    }
    public void cancel(){
    	// year is 0 only before any click, so then the month is just redrawn; otherwise cal goes
    	// back to the clicked date, month-1 turning it into Calendar's 0-based month.
    	if(year!=0)
    	cal.set(year, month-1, day);
    	DisplayMonth();
    }
}
