/*
 * Adds options menu items and sets up an activity's action bar. addItem and addActionItem take
 * their texts through ResourceText, while addHelp and addStandardItems pass Android string
 * resources straight to the menu.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class MenuHelper
{
	public static MenuItem addItem(Activity activity, int id, int textId, Menu menu)
	{
		// Returns the new item so callers can chain icon and show-as-action settings onto it.
		return menu.add(Menu.NONE, id, Menu.NONE, ResourceText.getText(activity, textId));
	}

	public static void addHelp(Activity activity, int id, Menu menu)
	{
		menu.add(Menu.NONE, id, Menu.NONE, R.string.menu_help);
	}

	public static void addActionItem(Activity activity, int id, Menu menu, int textId, int iconAttr)
	{
		// The icon is whatever resource the current theme assigns to iconAttr.
		addItem(activity, id, textId, menu).setIcon(ThemeUtil.getAttrResource(activity, iconAttr))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	// the cancel item, with the given id
	public static void addStandardItems(Activity activity, int cancelId, Menu menu)
	{
		menu.add(Menu.NONE, cancelId, Menu.NONE, R.string.button_label_cancel);
	}

	// home leaves the screen (each screen handles android.R.id.home)
	public static ActionBar setupActionBar(Activity activity, boolean showTitle)
	{
		// The activity's theme must have an action bar, since getActionBar gives null without one.
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(showTitle);
		return actionBar;
	}
}
