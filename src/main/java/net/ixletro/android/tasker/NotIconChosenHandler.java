/*
 * Stores the chosen drawable name in Settings, shows that drawable in its icon view, then lets
 * Settings check the icon's transparency.
 */
package net.ixletro.android.tasker;

public class NotIconChosenHandler implements IconListMenu.Listener
{
	private final Settings settings;

	public NotIconChosenHandler(Settings settings)
	{
		this.settings = settings;
	}

	public void onItemChosen(int id, String name)
	{
		settings.customNotification = name;
		settings.notIconView.setImageResource(settings.getResources().getIdentifier(name, "drawable", settings.getPackageName()));
		settings.checkIconTransparency();
	}
}
