/*
 * How a help page is shown; Inform is the only kind.
 */
package net.ixletro.android.tasker;

public enum InformKind
{
	Inform
}
