package net.ixletro.android.tasker;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

// configures a task widget; Settings asks the widgets to redraw when their priority changes
public class TaskerAppWidgetConfigure extends Activity
{
	public static void updateWidgets(Context context)
	{
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
	}
}
