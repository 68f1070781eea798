package net.ixletro.android.tasker;

import android.content.DialogInterface;
import android.view.View;

// the type popup closed: show the editor again with the chosen type, if any
public class DismissListener implements DialogInterface.OnDismissListener
{
	private final EventEdit editor;
	private final ActionPopup popup;
	private final View anchor;

	public DismissListener(EventEdit editor, ActionPopup popup, View anchor)
	{
		this.editor = editor;
		this.popup = popup;
		this.anchor = anchor;
	}

	public void onDismiss(DialogInterface dialog)
	{
		anchor.setVisibility(View.VISIBLE);
		editor.setEventType(popup.getChosenCode());
	}
}
