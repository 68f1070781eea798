package net.ixletro.android.tasker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

// gesture calibration samples the accelerometer at the fastest rate, which needs this permission from SDK 31
public class PermissionPrompt
{
	static final String PERMISSION = Manifest.permission.HIGH_SAMPLING_RATE_SENSORS;

	private final ResultCallback callback;

	private PermissionPrompt(ResultCallback callback)
	{
		this.callback = callback;
	}

	public static boolean isNeeded(Context context)
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && context.checkSelfPermission(PERMISSION) != PackageManager.PERMISSION_GRANTED;
	}

	public static PermissionPrompt create(Activity activity, ResultCallback callback)
	{
		return new PermissionPrompt(callback);
	}

	// ok asks Android for the permission; either answer goes on to the callback
	public void show(Activity activity)
	{
		new AlertDialog.Builder(activity).setMessage(PERMISSION)
			.setPositiveButton(R.string.button_label_ok, (dialog, which) ->
			{
				activity.requestPermissions(new String[] { PERMISSION }, 0);
				callback.onAnswered();
			})
			.setNegativeButton(R.string.button_label_no, (dialog, which) -> callback.onAnswered())
			.show();
	}
}
