package net.ixletro.android.tasker;

import android.content.Context;

public class FactoryMode
{
	// stored setting "fMode": the app factory's options are shown
	public static boolean isEnabled(Context context)
	{
		return DialogUtil.getPrefs(context).getBoolean("fMode", false);
	}
}
