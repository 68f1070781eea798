/*
 * Answers each question the editor asks about an event type by looking the code up in the fixed
 * TYPES table. For codes from PLUGIN_BASE up, it builds a Type on the fly with a single plug-in
 * argument. loadPlugins must run before plug-in codes are listed or named, because getCodes and
 * getName read the list it fills. Looking up an unknown code below PLUGIN_BASE throws
 * IllegalArgumentException.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The event type table. Names, argument labels and choices are numbered texts. Plug-in events
 * follow the table: PLUGIN_BASE plus the plug-in's place among the installed apps that answer
 * the public condition-plugin edit action, as found by loadPlugins.
 */
public class EventTypes
{
	static final int PRIORITY_COUNT = 5;
	static final int PLUGIN_BASE = 10000;
	/**
	 * The group getCodes matches to list only plug-ins; no table entry uses it.
	 */
	static final int PLUGIN_GROUP = 100;
	public static final String ACTION_EDIT_CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";

	// argument types
	static final int INT = 0, STRING = 1, APP = 2, BOOL = 3, PLUGIN = 5;

	// type flags: priority, can abort, needs the accessibility service
	private static final int PRI = 1, ABORT = 2, ACC = 4;

	/**
	 * Marks "no default"; getDefault hands it out as it is.
	 */
	private static final int NONE = Integer.MIN_VALUE;

	static final class Arg
	{
		/**
		 * min and max bound an int argument; for a choice they are indexes into choices.
		 */
		final int type, label, min, max, def;
		final boolean required;
		final String kind;
		final int[] choices;

		Arg(int type, int label, int min, int max, int def, boolean required, String kind, int[] choices)
		{
			this.type = type; this.label = label; this.min = min; this.max = max; this.def = def;
			this.required = required; this.kind = kind; this.choices = choices;
		}
	}

	static final class Type
	{
		final int code, group, name, flags;
		final String topic, extras;
		final Arg[] args;

		Type(int code, int group, int name, int flags, String topic, String extras, Arg[] args)
		{
			this.code = code; this.group = group; this.name = name; this.flags = flags;
			this.topic = topic; this.extras = extras; this.args = args;
		}
	}

	private static Arg num(int label, int min, int max, int def, boolean required)
	{
		return new Arg(INT, label, min, max, def, required, "", null);
	}

	private static Arg choice(int label, int... choices)
	{
		// A choice stores its answer as an index. choice(5502, 5503, 5504, 5505) has three
		// options, so min is 0 and max is 2, with no default, and it is required.
		return new Arg(INT, label, 0, choices.length - 1, NONE, true, "", choices);
	}

	private static Arg text(int label, String kind, boolean required)
	{
		// Texts have no range, so min and max stay 0; kind tells which sort of text is wanted.
		return new Arg(STRING, label, 0, 0, NONE, required, kind, null);
	}

	private static Arg other(int type, int label)
	{
		// These arguments are never required and carry no kind.
		return new Arg(type, label, 0, 0, NONE, false, "", null);
	}

	private static Type type(int code, int group, int name, int flags, String topic, Arg... args)
	{
		// Entries made here have no edit extras; type 101, which has extras, is built with new
		// Type directly.
		return new Type(code, group, name, flags, topic, null, args);
	}

	/**
	 * Every code here must stay below PLUGIN_BASE and be distinct, because find returns the first
	 * match and isPlugin claims every code from PLUGIN_BASE up. Table order is the order in which
	 * getCodes lists the codes.
	 */
	private static final Type[] TYPES =
	{
		type(8, 1, 5008, PRI, "timer", num(5500, 1, 3600, 60, true), num(5501, 0, 1000, NONE, false)),
		type(100, 1, 5100, 0, null),
		new Type(101, 1, 5101, 0, null, "invert", new Arg[0]),
		type(447, 1, 5447, PRI, null, choice(5502, 5503, 5504, 5505), text(5506, "", false), text(5507, "", false)),
		type(448, 1, 5448, PRI, null, other(BOOL, 5508)),
		type(461, 2, 5461, PRI | ABORT | ACC, "app", other(APP, 5509)),
		type(2000, 2, 5200, ACC, null, other(APP, 5509)),
		type(201, 3, 5201, PRI, "file", text(5510, "f", true)),
		type(202, 3, 5202, PRI, "sms", text(5511, "sms", false), text(5512, "p", false)),
		type(203, 3, 5203, PRI, "intent", text(5513, "m", true)),
		type(3000, 4, 5300, PRI, "gesture", text(5514, "", true), text(5515, "acc", true)),
		type(3001, 4, 5301, PRI, null, num(5516, 0, 100, NONE, false), choice(5517, 5518, 5519, 5520), choice(5521, 5518, 5519, 5520)),
		type(3050, 5, 5350, PRI, "variable", text(5522, "var", false), text(5523, "", false)),
		type(3060, 5, 5360, PRI, null, text(5522, "uvar", false), text(5524, "t", false)),
		type(307, 30, 5307, PRI, null, text(5525, "", false)),
		type(950, 999, 5950, PRI, null, text(5526, "", true)),
	};

	/**
	 * The one argument of every plug-in type; each built Type shares this same object.
	 */
	private static final Arg PLUGIN_ARG = other(PLUGIN, 5527);

	// package, class and label of each installed plug-in
	private static final List<String[]> plugins = new ArrayList<String[]>();

	static List<ResolveInfo> queryPlugins(Context context)
	{
		// Any app with an activity that answers the edit-condition action counts as a plug-in.
		return context.getPackageManager().queryIntentActivities(new Intent(ACTION_EDIT_CONDITION), 0);
	}

	static void loadPlugins(Context context)
	{
		PackageManager pm = context.getPackageManager();
		// Clearing first keeps the indexes matched to the latest query. A plug-in's code shifts
		// when an app found before it is added or removed.
		plugins.clear();
		for (ResolveInfo info : queryPlugins(context))
			plugins.add(new String[] { info.activityInfo.packageName, info.activityInfo.name, info.loadLabel(pm).toString() });
	}

	// package, class and label; null when no such plug-in was found
	static String[] getPlugin(int code)
	{
		// Example: code 10002 gives index 2, the third plug-in found; a code past the end of the
		// list gives null.
		int index = code - PLUGIN_BASE;
		return (index >= 0 && index < plugins.size()) ? plugins.get(index) : null;
	}

	// the codes of a group, or of every group for -1
	static List<Integer> getCodes(int group)
	{
		List<Integer> codes = new ArrayList<Integer>();
		for (Type t : TYPES)
			if (group == -1 || t.group == group)
				codes.add(t.code);
		// Plug-in codes are added after the table codes, so with -1 they come last.
		if (group == -1 || group == PLUGIN_GROUP)
			for (int i = 0; i < plugins.size(); i++)
				codes.add(PLUGIN_BASE + i);
		return codes;
	}

	static String getName(int code)
	{
		// A plug-in is named by its app label, and a table type by its numbered text.
		return isPlugin(code) ? getPlugin(code)[2] : TextUtil.lookup(find(code).name);
	}

	private static Type find(int code)
	{
		// Each call makes a fresh plug-in Type in PLUGIN_GROUP, with the priority flag set and no
		// name text, topic or extras.
		if (isPlugin(code))
			return new Type(code, PLUGIN_GROUP, 0, PRI, null, null, new Arg[] { PLUGIN_ARG });
		for (Type t : TYPES)
			if (t.code == code)
				return t;
		throw new IllegalArgumentException("no event type " + code);
	}

	static Arg getArg(int code, int arg)
	{
		return find(code).args[arg];
	}

	static int getArgCount(int code)
	{
		return find(code).args.length;
	}

	public static int getGroup(int code)
	{
		return find(code).group;
	}

	public static boolean hasPriority(int code)
	{
		// Example: type 461 has PRI | ABORT | ACC, which is 7, so this check and the next two all
		// answer true; type 100 has 0, so all three answer false.
		return (find(code).flags & PRI) != 0;
	}

	public static boolean canAbort(int code)
	{
		return (find(code).flags & ABORT) != 0;
	}

	public static boolean needsAccessibilityService(int code)
	{
		return (find(code).flags & ACC) != 0;
	}

	public static boolean isPlugin(int code)
	{
		// Any code from 10000 up counts as a plug-in, whether or not one was found at that index.
		return code >= PLUGIN_BASE;
	}

	static String getHelpTopic(int code)
	{
		return find(code).topic;
	}

	// the extra edit options of a type, null for none
	public static String getEditExtras(int code)
	{
		return find(code).extras;
	}

	// null for a plain int
	public static String[] getChoices(Resources resources, int code, int arg)
	{
		int[] choices = getArg(code, arg).choices;
		// Turns the numbered choice texts into strings, one per index; for type 3001, arg 1 gives
		// the texts of 5518, 5519 and 5520.
		return (choices == null) ? null : ResourceText.getStrings(resources, choices);
	}

	// Integer.MIN_VALUE for none
	public static int getDefault(int code, int arg)
	{
		return getArg(code, arg).def;
	}

	public static int getMin(int code, int arg)
	{
		return getArg(code, arg).min;
	}

	public static int getMax(int code, int arg)
	{
		return getArg(code, arg).max;
	}

	public static boolean isIntRequired(int code, int arg)
	{
		return getArg(code, arg).required;
	}

	/**
	 * Reads the same flag as isIntRequired, whatever the argument's type.
	 */
	public static boolean isStringRequired(int code, int arg)
	{
		return getArg(code, arg).required;
	}

	// "" for plain text
	public static String getStringKind(int code, int arg)
	{
		return getArg(code, arg).kind;
	}

	/**
	 * Reads recorded gesture samples, "x, y, z" lines joined by ",\n", into the lists. False when
	 * the text is empty or not made of such triples.
	 */
	public static boolean parseSamples(String text, List x, List y, List z)
	{
		// Example: "1, 2, 3,\n4, 5, 6" splits into six parts, which make two triples; "1, 2" gives
		// two parts, so the method returns false.
		String[] parts = text.split(",");
		if (text.trim().length() == 0 || parts.length % 3 != 0)
			return false;
		try
		{
			for (int i = 0; i < parts.length; i += 3)
			{
				// Values already added stay in the lists when a later part fails to parse.
				x.add(Float.parseFloat(parts[i].trim()));
				y.add(Float.parseFloat(parts[i + 1].trim()));
				z.add(Float.parseFloat(parts[i + 2].trim()));
			}
		}
		catch (NumberFormatException e)
		{
			return false;
		}
		return true;
	}
}
