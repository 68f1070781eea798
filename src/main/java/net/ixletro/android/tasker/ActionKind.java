/*
 * Names kinds of action; Event is the only one it has.
 */
package net.ixletro.android.tasker;

public enum ActionKind
{
	Event
}
