/*
 * Fetches system services, logging when one is missing, and shows a titled notice whose title and
 * text are looked up through ResourceText.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;

public class ServiceUtil
{
	// null, and a log line, when the system has no such service
	public static Object getService(Context context, String name, String tag, String code)
	{
		Object service = context.getSystemService(name);
		if (service == null)
			TaskerLog.error(tag, code + ": no service " + name);
		return service;
	}

	/**
	 * The text comes before the title in the arguments.
	 */
	public static void showNotice(Activity activity, int textId, int titleId)
	{
		DialogUtil.alert(activity, ResourceText.getText(activity, titleId), ResourceText.getText(activity, textId));
	}

	public static void showHelp(Activity activity, int titleId, int pageId)
	{
		// The help page is shown as the notice's text, under the title.
		showNotice(activity, pageId, titleId);
	}
}
