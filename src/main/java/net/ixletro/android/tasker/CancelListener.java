package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

// the type popup was cancelled: with no event yet there is nothing to edit, so the editor is left
public class CancelListener implements DialogInterface.OnCancelListener
{
	private final EventEdit editor;
	private final View anchor;

	public CancelListener(EventEdit editor, View anchor)
	{
		this.editor = editor;
		this.anchor = anchor;
	}

	public void onCancel(DialogInterface dialog)
	{
		anchor.setVisibility(View.VISIBLE);
		if (editor.tEvent == null)
		{
			editor.setResult(Activity.RESULT_CANCELED);
			editor.finish();
		}
	}
}
