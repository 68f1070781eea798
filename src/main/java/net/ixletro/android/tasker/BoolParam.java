/*
 * Reads one true/false value kept under key "b" of a bundle; isSet tells whether it was stored.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

public class BoolParam
{
	private final Bundle data;

	BoolParam(Bundle data)
	{
		this.data = data;
	}

	public boolean isSet()
	{
		return data.containsKey("b");
	}

	public boolean getValue()
	{
		return data.getBoolean("b");
	}
}
