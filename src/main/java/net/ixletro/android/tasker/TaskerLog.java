/*
 * Passes tagged messages straight to Android's Log at error, warning or info level.
 */
package net.ixletro.android.tasker;

import android.util.Log;

public class TaskerLog
{
	public static void error(String tag, String message)
	{
		Log.e(tag, message);
	}

	public static void warn(String tag, String message)
	{
		Log.w(tag, message);
	}

	public static void info(String tag, String message)
	{
		Log.i(tag, message);
	}
}
