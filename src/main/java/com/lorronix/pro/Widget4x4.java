package com.lorronix.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * App widget provider for the 4x4 layout, the same as Widget3x3 except for the layout and the
 * widgetNumber value.
 */
public class Widget4x4 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// PimService.widgetNumber is one shared static field, so when several providers exist the
		// one that updated last decides the value.
		PimService.widgetNumber = 4;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int appWidgetId : appWidgetIds) {

			// Create an Intent to launch dragDropEvents activity
			Intent intent = new Intent(context, dragDropEvents.class);
			// The intent is the same for every id, so building it inside the loop gives nothing
			// per widget.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			// Get the layout for the App Widget and attach an on-click
			// listener to the widget_fl

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget4x4);
			// The view ids are the same as in widget3x3, so both layouts must keep these ids.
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
			views.setOnClickPendingIntent(R.id.widget_textview10, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview11, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview12, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview13, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview14, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview15, pendingIntent);
			views.setOnClickPendingIntent(R.id.widget_textview16, pendingIntent);



			// Tell the AppWidgetManager to perform an update on the current app
			// widget
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
		// These values must match what Widget3x3 sets, or the two widget sizes would refresh on
		// different schedules.
		PimService.periodykCount = 12;
		PimService.forceUpdateWidget = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

	}

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);

		Intent intent = new Intent(context, PimService.class);
		context.startService(intent);

	}

}
