package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A question with up to three answers, all going to one listener. The last number of create
 * names an option of the app's dialogs that this build does not have.
 */
public class DialogBuilder
{
	private final AlertDialog.Builder builder;

	private DialogBuilder(AlertDialog.Builder builder)
	{
		this.builder = builder;
	}

	public static DialogBuilder create(Activity activity, DialogInterface.OnClickListener listener, int titleId,
			String message, int okRes, int noRes, int neutralRes, int option)
	{
		AlertDialog.Builder b = new AlertDialog.Builder(activity)
			.setTitle(ResourceText.getText(activity, titleId))
			.setMessage(message)
			.setPositiveButton(okRes, listener)
			.setNegativeButton(noRes, listener);
		if (neutralRes != -1)
			b.setNeutralButton(neutralRes, listener);
		return new DialogBuilder(b);
	}

	public void show(Activity activity)
	{
		if (!activity.isFinishing())
			builder.show();
	}
}
