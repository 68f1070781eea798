package net.ixletro.android.tasker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// a user guide download ended: drop the progress and show the button again if the guide is still missing
public class LangDownloadReceiver extends BroadcastReceiver
{
	private final Settings settings;

	public LangDownloadReceiver(Settings settings)
	{
		this.settings = settings;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		settings.releaseLangDownload();
		settings.updateLangDownloadVisibility();
	}
}
