/*
 * Names kinds of file; File is the only one it has.
 */
package net.ixletro.android.tasker;

public enum FileKind
{
	File
}
