package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's numbered texts. The table behind the numbers is not part of this build, so a numbered
 * text shows as a placeholder that names its number (TextUtil.lookup, then its arguments) and a
 * numbered array as placeholder items ("#56.0", "#56.1", ...). Android resource ids are read as
 * resources, and array 14 (key algorithms) is data.
 */
public class ResourceText
{
	// the smallest Android resource id; anything below it is a numbered text
	private static final int FIRST_RESOURCE_ID = 0x01000000;

	public static String getString(Context context, int id, Object[] args)
	{
		return withArgs(getText(context, id), args);
	}

	static String withArgs(String text, Object[] args)
	{
		StringBuilder sb = new StringBuilder(text);
		for (Object arg : args)
			sb.append(' ').append(arg);
		return sb.toString();
	}

	public static String getText(Context context, int id)
	{
		return getStrings(context.getResources(), new int[] { id })[0];
	}

	public static String[] getStrings(Resources resources, int[] ids)
	{
		String[] strings = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			strings[i] = (ids[i] >= FIRST_RESOURCE_ID) ? resources.getString(ids[i]) : TextUtil.lookup(ids[i]);
		return strings;
	}

	public static String[] getStringArray(Context context, int id)
	{
		Resources res = context.getResources();
		if (id >= FIRST_RESOURCE_ID)
			return res.getStringArray(id);
		if (id == 14)
			return res.getStringArray(R.array.key_algorithms);

		// item counts follow the arrays' users
		int count;
		switch (id)
		{
			case 56: count = res.getStringArray(R.array.languages_short).length; break;
			case 89: count = res.getStringArray(R.array.key_algorithms).length; break;
			case 33: count = EventTypes.PRIORITY_COUNT; break;
			case 79: count = 5; break;
			case 72: case 84: count = 3; break;
			case 61: count = 2; break;
			default: count = 1; break;
		}
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = TextUtil.lookup(id) + "." + i;
		return items;
	}
}
