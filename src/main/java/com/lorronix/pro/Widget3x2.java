/*
 * Home-screen provider for the 3x2 agenda widget. On each update it makes the frame, title and
 * nine rows of every placed widget open dragDropEvents. The rows' text comes from PimService,
 * which onEnabled starts and which onUpdate signals through shared static fields.
 */
package com.lorronix.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget3x2 extends AppWidgetProvider{
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		
		// Records the 3x2 size in shared static state for PimService.
		PimService.widgetNumber = 1;
		{
			
			final int N = appWidgetIds.length;

			for (int i = 0; i < N; i++) {
				int appWidgetId = appWidgetIds[i];
				
				 Intent intent = new Intent(context, dragDropEvents.class);
				 // Request code 0 with no flags yields one PendingIntent shared by every widget
				 // and row, so a tap anywhere opens the agenda.
				 PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

				 RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget3x2);
				 views.setOnClickPendingIntent(R.id.widget_fl, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_Title, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview1, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview2, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview3, pendingIntent);
				 
				 views.setOnClickPendingIntent(R.id.widget_textview4, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview5, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview6, pendingIntent);
				 
				 views.setOnClickPendingIntent(R.id.widget_textview7, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview8, pendingIntent);
				 views.setOnClickPendingIntent(R.id.widget_textview9, pendingIntent);
				 
			

				
				
				appWidgetManager.updateAppWidget(appWidgetId, views);

				
							
			}


			
			
			
		}
		PimService.periodykCount = 12;
		// This makes PimService's next refresh push the rows even when the agenda is unchanged, as
		// a new widget of another size needs.
		PimService.forceUpdateWidget = true;

	   
	}	
	
	

	
	@Override
	public void onReceive(Context context, Intent intent) {
		// super routes widget broadcasts to onUpdate and onEnabled.
		super.onReceive(context, intent);
		
	}
	
	@Override
	public void onEnabled(Context context) {
		
		super.onEnabled(context);
		// Starting the service begins the refreshes that fill the rows.
		Intent intent=new Intent(context,PimService.class);
		context.startService(intent);
	    
	}
	
	

}
