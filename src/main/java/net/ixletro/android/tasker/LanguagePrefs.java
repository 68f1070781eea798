package net.ixletro.android.tasker;

import android.content.SharedPreferences;

public class LanguagePrefs
{
	// the user guide is written in the main language only
	private static final String GUIDE_LANGUAGE = "en";

	public static String getLanguageCode(SharedPreferences prefs)
	{
		return prefs.getString("lang", GUIDE_LANGUAGE);
	}

	public static boolean hasUserGuide(String code)
	{
		return GUIDE_LANGUAGE.equals(code);
	}
}
