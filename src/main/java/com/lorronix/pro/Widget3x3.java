/*
 * Configures a home-screen widget whose frame, title and text views all open the dragDropEvents
 * activity when tapped, and starts PimService when the first instance is placed. On each update it
 * rebuilds the layout for every widget id and pushes it through AppWidgetManager, then writes
 * static fields on PimService that the service shares with other providers.
 */
package com.lorronix.pro;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class Widget3x3 extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		// widgetNumber is one static field shared by all providers, so the provider that ran
		// onUpdate last decides its value.
		PimService.widgetNumber = 3;

		// Perform this loop procedure for each App Widget that belongs to this
		// provider
		for (int appWidgetId : appWidgetIds) {

			// Create an Intent to launch dragDropEvents activity
			Intent intent = new Intent(context, dragDropEvents.class);
			// Request code 0 and an identical Intent make every widget id get a matching
			// PendingIntent, so all instances open the same activity.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			// Get the layout for the App Widget and attach an on-click
			// listener to the widget_fl

			RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.widget3x3);
			// Each view must get its own click intent; a view left out of this list would ignore
			// taps instead of opening the activity.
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

		// These fields are set once after all ids are pushed, not per id.
		PimService.periodykCount = 12;
		PimService.forceUpdateWidget = true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Delegating keeps the framework's dispatch of update, enable and delete broadcasts to the
		// matching callbacks.
		super.onReceive(context, intent);

	}

	@Override
	public void onEnabled(Context context) {

		super.onEnabled(context);

		// onEnabled runs only when the first instance of this provider appears, so the service is
		// started once per enable, not per widget.
		Intent intent = new Intent(context, PimService.class);
		context.startService(intent);

	}

}
