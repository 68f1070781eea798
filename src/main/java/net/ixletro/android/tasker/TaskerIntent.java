/*
 * Builds an IntentFilter that matches only the given action.
 */
package net.ixletro.android.tasker;

import android.content.IntentFilter;

public class TaskerIntent
{
	public static IntentFilter makeFilter(String action)
	{
		return new IntentFilter(action);
	}
}
