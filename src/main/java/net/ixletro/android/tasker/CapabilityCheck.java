package net.ixletro.android.tasker;

import android.app.NotificationManager;
import android.content.Context;

// custom notification tasks need the app's notifications to be allowed
public class CapabilityCheck
{
	public static boolean isSupported(Context context)
	{
		NotificationManager nm = (NotificationManager) ServiceUtil.getService(context, Context.NOTIFICATION_SERVICE, "CapabilityCheck", "nm");
		return nm != null && nm.areNotificationsEnabled();
	}
}
