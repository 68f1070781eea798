/*
 * A string argument's text, kept under "t", empty when unset.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

public class StringParam
{
	private final Bundle data;

	StringParam(Bundle data)
	{
		this.data = data;
	}

	public String getText()
	{
		return data.getString("t", "");
	}
}
