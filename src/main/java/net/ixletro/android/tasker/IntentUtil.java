package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.widget.TextView;

// the public plug-in protocol: a plug-in's edit screen returns its settings bundle and a blurb
public class IntentUtil
{
	// the plug-in's edit screen with its stored settings; null when the plug-in is gone
	public static Intent makeEditIntent(Context context, ActionKind kind, TextParam param, int code, Bundle extras)
	{
		for (ResolveInfo info : EventTypes.queryPlugins(context))
		{
			if (info.activityInfo.packageName.equals(param.getPackage()) && info.activityInfo.name.equals(param.getClassName()))
			{
				Intent intent = new Intent(EventTypes.ACTION_EDIT_CONDITION).setClassName(param.getPackage(), param.getClassName());
				if (param.isConfigured())
				{
					intent.putExtra(TextParam.EXTRA_BUNDLE, param.getSettings());
					intent.putExtra(TextParam.EXTRA_BLURB, param.getBlurb());
				}
				return intent;
			}
		}
		TaskerLog.warn("IntentUtil", "plug-in gone: " + param.getPackage());
		return null;
	}

	// everything the edit screen returned
	public static Bundle getBundle(Intent data)
	{
		return (data == null) ? null : data.getExtras();
	}

	// a settings bundle that holds only values a plug-in may store: strings, numbers, booleans, their arrays, bundles
	public static boolean isValid(Bundle result)
	{
		Bundle settings = result.getBundle(TextParam.EXTRA_BUNDLE);
		return settings != null && isPlain(settings);
	}

	private static boolean isPlain(Bundle bundle)
	{
		for (String key : bundle.keySet())
		{
			Object value = bundle.get(key);
			if (value instanceof Bundle ? !isPlain((Bundle) value) :
					!(value instanceof String || value instanceof Number || value instanceof Boolean
					|| value instanceof String[] || value instanceof int[] || value instanceof long[] || value instanceof boolean[]))
				return false;
		}
		return true;
	}

	// takes the settings bundle and blurb out of the stored result into the plug-in argument
	public static void applyPluginResult(TaskerEvent event, int code, ActionKind kind)
	{
		if (EventTypes.isPlugin(code))
			event.getTextArg(0).applyResult();
	}

	// the label, then the blurb on the next line when there is one
	public static void showBlurb(TextView view, String blurb)
	{
		if (blurb.length() > 0)
			view.append("\n" + blurb);
	}
}
