package net.ixletro.android.tasker;

// the chosen intent action becomes the text of the editor's focused field
public class ActionCallback
{
	private final EventEdit editor;

	public ActionCallback(EventEdit editor)
	{
		this.editor = editor;
	}

	void onActionChosen(String action)
	{
		editor.insertIntoFocused(action, true);
	}
}
