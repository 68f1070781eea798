package net.ixletro.android.tasker;

import android.content.Intent;

// the permission prompt was answered: open the gesture settings (tab 1)
public class ResultCallback
{
	private final EventEdit editor;

	public ResultCallback(EventEdit editor)
	{
		this.editor = editor;
	}

	void onAnswered()
	{
		editor.startActivity(new Intent(editor, Settings.class).putExtra("tno", 1).putExtra("flags", 1));
	}
}
