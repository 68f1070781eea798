/*
 * Helpers shared by the editing screens: stored preferences, spinner adapters, lookups in arrays,
 * number parsing and formatting, and the dialogs and toasts that report problems. Every message
 * helper except showMessage ends in showMessageText, which shows a dialog with an OK button and
 * returns false.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

public class DialogUtil
{
	// edition flag; this build has no billing, so update() keeps it at the unpaid edition
	private static boolean free = true;

	public static SharedPreferences getPrefs(Context context)
	{
		// The name is the package name plus "_preferences", the file name Android's default shared
		// preferences use.
		return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}

	public static String getText(TextView view)
	{
		return view.getText().toString();
	}

	public static ArrayAdapter<String> getArrayAdapter(Context context, int arrayId)
	{
		return getStringAdapter(context, ResourceText.getStringArray(context, arrayId));
	}

	public static ArrayAdapter<String> makeSpinnerAdapter(Context context, int arrayId)
	{
		return getArrayAdapter(context, arrayId);
	}

	public static ArrayAdapter<String> getStringAdapter(Context context, String[] items)
	{
		// Spinner rows use the compact item layout when closed and the dropdown layout when
		// opened.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Linear search: the first match wins when id appears twice, and the result is -1 when id is
	 * absent.
	 */
	public static int indexOfId(int id, int[] ids)
	{
		for (int i = 0; i < ids.length; i++)
			if (ids[i] == id)
				return i;
		return -1;
	}

	/**
	 * Compares with equals, so the text must match exactly, case included; -1 when absent.
	 */
	public static int indexOfString(String s, String[] strings)
	{
		for (int i = 0; i < strings.length; i++)
			if (strings[i].equals(s))
				return i;
		return -1;
	}

	/**
	 * Returns null rather than throwing when the text is not a number, such as "1,5".
	 */
	public static Double parseDouble(String s)
	{
		try
		{
			return Double.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Integer.valueOf takes decimal whole numbers only. "12" gives 12, while "1.0" or "2147483648"
	 * give null.
	 */
	public static Integer parseInteger(String s)
	{
		try
		{
			return Integer.valueOf(s);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	public static String formatFloat(float f, int decimals)
	{
		// Locale.US keeps a dot as the decimal mark whatever the device language;
		// formatFloat(1.5f, 2) gives "1.50".
		return String.format(Locale.US, "%." + decimals + "f", f);
	}

	public static boolean isFree()
	{
		return free;
	}

	public static void update()
	{
		free = true;
	}

	public static boolean isLandscape(Activity activity)
	{
		return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static int getSdkVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static void setLabelText(Activity activity, int viewId, int textId)
	{
		((TextView) activity.findViewById(viewId)).setText(ResourceText.getText(activity, textId));
	}

	public static void vibrate(Context context, long millis)
	{
		// Does nothing when ServiceUtil gives no vibrator.
		Vibrator vibrator = (Vibrator) ServiceUtil.getService(context, Context.VIBRATOR_SERVICE, "DialogUtil", "vib");
		if (vibrator != null)
			vibrator.vibrate(millis);
	}

	// a dialog with an optional title and an OK button
	static void alert(Activity activity, String title, String text)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(R.string.button_label_ok, null).show();
	}

	// returns false, so a validation can keep it as its result
	public static boolean showError(Activity activity, int textId, Object[] args)
	{
		// getString has already applied args, so showMessageText gets an empty array.
		return showMessageText(activity, ResourceText.getString(activity, textId, args), new Object[0]);
	}

	public static boolean showErrorMessage(Activity activity, String text, Object[] args)
	{
		return showMessageText(activity, text, args);
	}

	public static boolean showMessageText(Activity activity, String text, Object[] args)
	{
		alert(activity, null, ResourceText.withArgs(text, args));
		return false;
	}

	public static void showInfo(Activity activity, int textId, Object[] args)
	{
		// Shown the same way as an error, as a dialog with OK; the false result is dropped.
		showError(activity, textId, args);
	}

	public static void showNote(Activity activity, int textId, Object[] args)
	{
		showError(activity, textId, args);
	}

	public static void showWarning(Activity activity, int textId, Object[] args)
	{
		showError(activity, textId, args);
	}

	public static void showWarning(Activity activity, String text, Object[] args)
	{
		showMessageText(activity, text, args);
	}

	// a short message that goes by itself
	public static void showMessage(Activity activity, int textId, Object[] args)
	{
		// Unlike the other message helpers, this shows no dialog and needs no tap.
		Toast.makeText(activity, ResourceText.getString(activity, textId, args), Toast.LENGTH_SHORT).show();
	}
}
