package net.ixletro.android.tasker;

import android.os.Bundle;

// an int argument: a value, or a variable name that gives it when the event is checked
public class ParamDef
{
	private final Bundle data;

	ParamDef(Bundle data)
	{
		this.data = data;
	}

	void setValue(int value)
	{
		data.putInt("v", value);
		data.remove("var");
	}

	public int getValue()
	{
		return data.getInt("v");
	}

	public boolean isSet()
	{
		return data.containsKey("v");
	}

	public boolean hasVariable()
	{
		return data.containsKey("var");
	}

	public String getVariable()
	{
		return data.getString("var");
	}

	public void setVariable(String name)
	{
		data.putString("var", name);
	}

	public String getValueText()
	{
		return Integer.toString(getValue());
	}
}
