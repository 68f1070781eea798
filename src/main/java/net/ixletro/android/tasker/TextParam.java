package net.ixletro.android.tasker;

import android.os.Bundle;

/**
 * A plug-in's argument: the plug-in app (package, class, label), the result its edit screen
 * returned, and from that result, once applied, its settings bundle and blurb.
 */
public class TextParam
{
	static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
	static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

	private final Bundle data;

	TextParam(Bundle data)
	{
		this.data = data;
	}

	void setPlugin(String[] plugin)
	{
		data.putString("p", plugin[0]);
		data.putString("c", plugin[1]);
		data.putString("l", plugin[2]);
	}

	String getPackage()
	{
		return data.getString("p");
	}

	String getClassName()
	{
		return data.getString("c");
	}

	void setResult(Bundle result)
	{
		data.putBundle("r", result);
	}

	void applyResult()
	{
		Bundle result = data.getBundle("r");
		data.putBundle("b", result.getBundle(EXTRA_BUNDLE));
		data.putString("bl", result.getString(EXTRA_BLURB, ""));
	}

	Bundle getSettings()
	{
		return data.getBundle("b");
	}

	public String getLabel()
	{
		return data.getString("l", "");
	}

	public String getBlurb()
	{
		return data.getString("bl", "");
	}

	public boolean isConfigured()
	{
		return data.containsKey("b");
	}
}
