/*
 * Declares a started service that does no work: onStart and the run method of the MyTime timer
 * task are empty.
 */
package com.lorronix.pro;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.util.TimerTask;

public class TestWidgetService extends Service {
	
	
	RemoteViews updateViews;
	DateFormat format;
	AppWidgetManager manager;
    ComponentName thisWidget;
     
@Override
public void onStart(Intent intent,int startid){
    }            
@Override
public IBinder onBind(Intent intent) {
  // Returning null refuses binding, so the service can only be started.
  return null;
}
private class MyTime extends TimerTask {

  
@Override
public void run() {
}
}
}
