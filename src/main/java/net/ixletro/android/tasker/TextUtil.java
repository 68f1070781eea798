package net.ixletro.android.tasker;

public class TextUtil
{
	// a numbered text that needs no context: its placeholder, which names the number
	public static String lookup(int id)
	{
		return "#" + id;
	}

	public static boolean hasValue(String text)
	{
		return text != null && text.length() > 0;
	}

	// a finished variable name: % and a letter, then letters, digits or underscores
	public static boolean isComplete(String name)
	{
		return name.matches("%[A-Za-z][A-Za-z0-9_]*");
	}

	// control characters other than tab and newline can't be stored in an event
	public static boolean isInvalid(String text)
	{
		for (char c : text.toCharArray())
			if (c < ' ' && c != '\n' && c != '\t')
				return true;
		return false;
	}
}
