/*
 * Task list orders; Alpha sorts by name, ignoring case.
 */
package net.ixletro.android.tasker;

public enum TaskSort
{
	Alpha
}
