package net.ixletro.android.tasker;

import android.os.Build;

public class PlatformFeatures
{
	// notification actions, which custom notification tasks use, came with SDK 16
	public static boolean isNotificationApiAvailable()
	{
		return Build.VERSION.SDK_INT >= 16;
	}
}
