package net.ixletro.android.tasker;

import android.text.Editable;
import android.text.TextWatcher;

// an edit of a monitor setting marks the monitor as changed
public class EditChangeWatcher implements TextWatcher
{
	public EditChangeWatcher(Settings settings)
	{
	}

	public void afterTextChanged(Editable s)
	{
		Settings.flagMonitorChange(0);
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
