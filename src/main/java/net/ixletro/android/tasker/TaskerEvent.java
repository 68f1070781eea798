/*
 * Holds one event: its type code, priority, abort flag and one Bundle per argument, with the
 * argument count always taken from EventTypes.getArgCount for the current code. The typed getters
 * wrap the stored argument bundle itself rather than a copy, so edits made through them land in
 * the event. pack writes the fields under "code", "pri", "abort" and "arg0", "arg1" and so on, and
 * the BundleWrapper constructor reads those same keys back. Plug-in types keep the plug-in's
 * package, class and label in argument 0.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;
import android.os.Bundle;

// an event: its type code, priority, abort flag, and one data bundle per argument
public class TaskerEvent
{
	private int code;
	private int priority;
	private boolean abort;
	/**
	 * Its length matches EventTypes.getArgCount(code) after either constructor and after every
	 * setCode.
	 */
	private Bundle[] args;

	/**
	 * args is still null here, so setCode builds the arguments even when code equals the field's
	 * default of 0.
	 */
	public TaskerEvent(int code)
	{
		setCode(code);
	}

	public TaskerEvent(BundleWrapper wrapper)
	{
		Bundle b = wrapper.getBundle();
		code = b.getInt("code");
		priority = b.getInt("pri");
		abort = b.getBoolean("abort");
		// The count comes from the code, not from how many "argN" keys the bundle holds: extra
		// keys are ignored and missing ones become empty bundles.
		args = new Bundle[EventTypes.getArgCount(code)];
		for (int i = 0; i < args.length; i++)
		{
			Bundle arg = b.getBundle("arg" + i);
			args[i] = (arg == null) ? new Bundle() : arg;
		}
	}

	public BundleWrapper pack(int flags)
	{
		Bundle b = new Bundle();
		b.putInt("code", code);
		b.putInt("pri", priority);
		b.putBoolean("abort", abort);
		for (int i = 0; i < args.length; i++)
			b.putBundle("arg" + i, new Bundle(args[i]));
		return new BundleWrapper(b);
	}

	public int getCode()
	{
		return code;
	}

	// a new type starts with empty arguments; a plug-in's names its plug-in
	public void setCode(int code)
	{
		// Setting the same code again keeps the argument values; the null check stops the very
		// first call from skipping the build.
		if (args != null && code == this.code)
			return;
		this.code = code;
		args = new Bundle[EventTypes.getArgCount(code)];
		for (int i = 0; i < args.length; i++)
			args[i] = new Bundle();
		// A plug-in type needs at least one argument, because argument 0 receives the plug-in's
		// package, class and label.
		if (EventTypes.isPlugin(code))
			getTextArg(0).setPlugin(EventTypes.getPlugin(code));
	}

	public String getName()
	{
		// For plug-ins this is the label stored in argument 0, or "" if none was stored.
		return EventTypes.isPlugin(code) ? getTextArg(0).getLabel() : EventTypes.getName(code);
	}

	public int getArgCount()
	{
		return args.length;
	}

	public int getArgType(int i)
	{
		return EventTypes.getArg(code, i).type;
	}

	public String getArgLabel(Resources resources, int i)
	{
		return ResourceText.getStrings(resources, new int[] { EventTypes.getArg(code, i).label })[0];
	}

	public ParamDef getIntArg(int i)
	{
		return new ParamDef(args[i]);
	}

	public void setIntArg(int i, int value)
	{
		getIntArg(i).setValue(value);
	}

	public StringParam getStringArg(int i)
	{
		return new StringParam(args[i]);
	}

	/**
	 * Writes the "t" key of the argument bundle directly, without a wrapper.
	 */
	public void setStringArg(int i, String text)
	{
		args[i].putString("t", text);
	}

	public BoolParam getBoolArg(int i)
	{
		return new BoolParam(args[i]);
	}

	public void setBoolArg(int i, boolean value)
	{
		args[i].putBoolean("b", value);
	}

	public AppParam getAppArg(int i)
	{
		return new AppParam(args[i]);
	}

	public void setAppArg(int i, String packages, String classes, String labels)
	{
		getAppArg(i).set(packages, classes, labels);
	}

	public TextParam getTextArg(int i)
	{
		return new TextParam(args[i]);
	}

	// the result a plug-in's edit screen returned
	public void setPluginBundle(int i, Bundle result)
	{
		// Only stores the result; its settings and blurb are copied out later by
		// TextParam.applyResult.
		getTextArg(i).setResult(result);
	}

	public int getPriority()
	{
		return priority;
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public boolean getAbort()
	{
		return abort;
	}

	public void setAbort(boolean abort)
	{
		this.abort = abort;
	}

	// null for none
	public String getHelpTopic()
	{
		return EventTypes.getHelpTopic(code);
	}
}
