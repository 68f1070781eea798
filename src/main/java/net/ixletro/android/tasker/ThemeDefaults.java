/*
 * Theme position used when none is stored, 0 being dark.
 */
package net.ixletro.android.tasker;

public class ThemeDefaults
{
	public static final int DEFAULT_THEME = 0;
}
