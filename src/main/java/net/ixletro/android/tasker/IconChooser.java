/*
 * Offers the notification icon drawables in a dialog list, each with its index as id; the chosen
 * index and name go to the handler given to create.
 */
package net.ixletro.android.tasker;

import android.app.Activity;

// the notification icons, drawables by name
public class IconChooser
{
	static final String[] ICONS = { "icon_default", "icon_alert", "icon_transparent" };

	private final IconListMenu.Listener listener;

	private IconChooser(IconListMenu.Listener listener)
	{
		this.listener = listener;
	}

	public static IconChooser create(NotIconChosenHandler handler)
	{
		return new IconChooser(handler);
	}

	public void show(Activity activity)
	{
		IconListMenu menu = new IconListMenu(activity, null);
		// The icon name is both the row's label and the drawable shown below it.
		for (int i = 0; i < ICONS.length; i++)
			menu.addItem(ICONS[i], i, ICONS[i], IconPosition.Bottom);
		menu.setListener(listener).show();
	}
}
