package net.ixletro.android.tasker;

import android.os.Bundle;

// reads the apps AppSelect returns: their count, then packages, classes and labels, each joined
public class ExtraParser
{
	static final String COUNT = "n", PACKAGES = "p", CLASSES = "c", LABELS = "l";

	private final Bundle bundle;

	public ExtraParser(BundleWrapper wrapper)
	{
		bundle = wrapper.getBundle();
	}

	public int getCount()
	{
		return bundle.getInt(COUNT);
	}

	public String getPackages()
	{
		return bundle.getString(PACKAGES, "");
	}

	public String getClasses()
	{
		return bundle.getString(CLASSES, "");
	}

	public String getLabels()
	{
		return bundle.getString(LABELS, "");
	}
}
