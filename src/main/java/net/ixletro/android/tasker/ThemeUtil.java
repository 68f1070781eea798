/*
 * Reads the stored "theme" position from DialogUtil's preferences and chooses resources to match.
 * Any value other than 1, including a missing one, counts as dark.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.util.TypedValue;

// themes by the stored "theme" position: 0 dark, 1 light
public class ThemeUtil
{
	public static int getAttrResource(Context context, int attr)
	{
		TypedValue value = new TypedValue();
		// Passing true follows attribute references, so resourceId names the final resource.
		context.getTheme().resolveAttribute(attr, value, true);
		return value.resourceId;
	}

	public static int getDividerColorId(Context context)
	{
		return isLight(context) ? R.color.divider_light : R.color.divider_dark;
	}

	public static String[] getThemeNames(Context context)
	{
		// The names are in position order, so a list index equals the stored theme value.
		return ResourceText.getStrings(context.getResources(), new int[] { R.string.theme_dark, R.string.theme_light });
	}

	static boolean isLight(Context context)
	{
		return DialogUtil.getPrefs(context).getInt("theme", ThemeDefaults.DEFAULT_THEME) == 1;
	}
}
