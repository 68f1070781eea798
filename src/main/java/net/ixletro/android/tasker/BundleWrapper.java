/*
 * Holds a Bundle and gives that same instance back.
 */
package net.ixletro.android.tasker;

import android.os.Bundle;

public class BundleWrapper
{
	private final Bundle bundle;

	public BundleWrapper(Bundle bundle)
	{
		this.bundle = bundle;
	}

	public Bundle getBundle()
	{
		return bundle;
	}
}
