package net.ixletro.android.tasker;

import android.app.Activity;
import android.os.Bundle;

// applies the activity-wide settings: theme, orientation and status bar
public class MyActivity extends Activity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		setTheme(ThemeUtil.isLight(this) ? R.style.AppTheme_Light : R.style.AppTheme);
		Settings.applyOrientation(this);
		Settings.applyHideStatusBar(this);
		super.onCreate(icicle);
	}
}
