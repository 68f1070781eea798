package net.ixletro.android.tasker;

import android.content.DialogInterface;

// ok confirms the new lock code and saves again; cancel stays in the settings
public class LockCodeDialogListener implements DialogInterface.OnClickListener
{
	private final Settings settings;

	public LockCodeDialogListener(Settings settings)
	{
		this.settings = settings;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
		{
			Settings.setLockCodeConfirmed(settings, true);
			settings.savePreferences();
		}
	}
}
