package net.ixletro.android.tasker;

import android.content.DialogInterface;

// the accessibility service is off: ok returns the event all the same, no stays in the editor
public class ConfirmListener implements DialogInterface.OnClickListener
{
	private final EventEdit editor;

	public ConfirmListener(EventEdit editor)
	{
		this.editor = editor;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == DialogInterface.BUTTON_POSITIVE)
			editor.finishWithResult();
	}
}
