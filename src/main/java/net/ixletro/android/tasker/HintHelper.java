package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hints are plain dialogs here; the kind and option numbers the callers pass choose among
 * hint styles that this build does not have.
 */
public class HintHelper
{
	// true when shown; each hint is shown once, remembered in the UI state preferences
	public static boolean showOnce(Activity activity, int kind, int textId, int options)
	{
		SharedPreferences state = activity.getSharedPreferences(PrefFiles.UI_STATE, Context.MODE_PRIVATE);
		String key = "hint" + textId;
		if (state.getBoolean(key, false))
			return false;
		state.edit().putBoolean(key, true).commit();
		showHint(activity, textId);
		return true;
	}

	public static void showHint(Activity activity, int textId)
	{
		DialogUtil.alert(activity, null, ResourceText.getText(activity, textId));
	}

	public static void showHintWithOptions(Activity activity, int kind, int textId, int options)
	{
		showHint(activity, textId);
	}
}
