/*
 * Where a menu item's icon sits; Bottom is the only one.
 */
package net.ixletro.android.tasker;

public enum IconPosition
{
	Bottom
}
