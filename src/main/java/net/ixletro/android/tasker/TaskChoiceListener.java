package net.ixletro.android.tasker;

import android.widget.EditText;

// the chosen task's name goes into the edit; its id is remembered as "lTsk"
public class TaskChoiceListener implements IconListMenu.Listener
{
	private final Settings settings;
	private final EditText text;

	public TaskChoiceListener(Settings settings, EditText text)
	{
		this.settings = settings;
		this.text = text;
	}

	public void onItemChosen(int id, String label)
	{
		text.setText(label);
		settings.prefs.edit().putInt("lTsk", id).commit();
	}
}
