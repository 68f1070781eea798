package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.IOException;
import java.io.InputStream;

// picks a file through Android's own picker; the picked file goes into the editor that asked
public class FileRequestUtil
{
	private static final int REQUEST = 50;

	public static void startPick(Activity activity, EditText target, boolean openable)
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
		if (openable)
			intent.addCategory(Intent.CATEGORY_OPENABLE);
		activity.startActivityForResult(intent, REQUEST);
	}

	public static boolean isFileRequest(int request)
	{
		return request == REQUEST;
	}

	// false when the picked file can't be read; nothing picked is no failure
	public static boolean handleResult(int request, int result, Intent data, ContentResolver resolver, EditText target, int kind, boolean append)
	{
		if (result != Activity.RESULT_OK)
			return true;
		Uri uri = (data == null) ? null : data.getData();
		if (uri == null)
			return false;
		try (InputStream in = resolver.openInputStream(uri))
		{
			if (in == null)
				return false;
		}
		catch (IOException | SecurityException e)
		{
			TaskerLog.warn("FileRequestUtil", uri + ": " + e);
			return false;
		}
		target.setText("file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
		return true;
	}
}
