package net.ixletro.android.tasker;

import android.content.Context;

public class MonitorService
{
	// drawable name of the monitor notification's icon when none was chosen
	public static String getDefaultIconName(Context context)
	{
		return IconChooser.ICONS[0];
	}
}
