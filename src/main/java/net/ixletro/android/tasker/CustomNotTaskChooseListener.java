/*
 * On a click, opens the task chooser of Settings for the edit field that slot picks out of
 * customNotTaskEdits.
 */
package net.ixletro.android.tasker;

import android.view.View;

public class CustomNotTaskChooseListener implements View.OnClickListener
{
	private final Settings settings;
	private final int slot;

	public CustomNotTaskChooseListener(Settings settings, int slot)
	{
		this.settings = settings;
		this.slot = slot;
	}

	public void onClick(View view)
	{
		// slot indexes customNotTaskEdits, so it must lie within that array.
		Settings.showTaskChooser(settings, view, settings.customNotTaskEdits[slot]);
	}
}
