package net.ixletro.android.tasker;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

// chosen apps: packages and classes joined by ",", their labels joined by ", "
public class AppParam
{
	private final Bundle data;

	AppParam(Bundle data)
	{
		this.data = data;
	}

	void set(String packages, String classes, String labels)
	{
		data.putString(ExtraParser.PACKAGES, packages);
		data.putString(ExtraParser.CLASSES, classes);
		data.putString(ExtraParser.LABELS, labels);
	}

	public boolean isSet()
	{
		return data.containsKey(ExtraParser.LABELS);
	}

	public String getLabel()
	{
		return data.getString(ExtraParser.LABELS);
	}

	// the first app's icon; null when there is none
	public Drawable getIcon(PackageManager pm)
	{
		String packages = data.getString(ExtraParser.PACKAGES, "");
		if (packages.length() == 0)
			return null;
		try
		{
			return pm.getApplicationIcon(packages.split(",")[0]);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public void clear()
	{
		data.clear();
	}
}
