package net.ixletro.android.tasker;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a help page. Pages are read online from the help base URL (preference "helpUrl", else
 * R.string.help_url); the user guide is read from its downloaded copy when there is one. User
 * guides are downloaded from the guide server (preference "guideUrl", else R.string.guide_url)
 * as &lt;server&gt;&lt;code&gt;/&lt;guide file name&gt;.
 */
public class HTMLView extends MyActivity
{
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		WebView view = new WebView(this);
		setContentView(view);
		view.loadUrl(getIntent().getStringExtra("url"));
	}

	// url: absolute, or relative to the help base URL
	public static void show(Context context, String url, int flags, InformKind kind)
	{
		if (Uri.parse(url).getScheme() == null)
			url = DialogUtil.getPrefs(context).getString("helpUrl", context.getString(R.string.help_url)) + url;
		context.startActivity(new Intent(context, HTMLView.class).putExtra("url", url));
	}

	public static void showPage(Context context, String page, int flags, InformKind kind)
	{
		show(context, "help/" + page, flags, kind);
	}

	public static void showHelpPage(Context context, String page)
	{
		String code = LanguagePrefs.getLanguageCode(DialogUtil.getPrefs(context));
		File dir = getLanguageDir(code);
		File guide = (dir == null) ? null : new File(dir, getUserGuideFileName(context.getResources(), code));
		if (guide != null && guide.exists())
			show(context, Uri.fromFile(guide).toString(), -1, InformKind.Inform);
		else
			show(context, "userguide/" + code + "/" + page, -1, InformKind.Inform);
	}

	public static String getLanguageCode(Resources resources, int index)
	{
		return resources.getStringArray(R.array.languages_short)[index];
	}

	// 0, the first language, for an unknown code
	public static int getLanguageIndex(Resources resources, String code)
	{
		return Math.max(0, DialogUtil.indexOfString(code, resources.getStringArray(R.array.languages_short)));
	}

	// null without external storage
	public static File getLanguageDir(String code)
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		return new File(Environment.getExternalStorageDirectory(), "userguide/" + code);
	}

	public static String getUserGuideFileName(Resources resources, String code)
	{
		return "userguide_" + code + ".html";
	}

	/**
	 * Downloads the guide in the background, then broadcasts the action Settings listens for,
	 * whether it arrived or not. False when there is nowhere to put it.
	 */
	public static boolean startLanguageDownload(Context context, String code)
	{
		final File dir = getLanguageDir(code);
		if (dir == null || !(dir.isDirectory() || dir.mkdirs()))
			return false;

		final String name = getUserGuideFileName(context.getResources(), code);
		final String url = DialogUtil.getPrefs(context).getString("guideUrl", context.getString(R.string.guide_url)) + code + "/" + name;
		final Context app = context.getApplicationContext();
		final Intent done = new Intent(ResourceText.getString(context, 885, new Object[0])).setPackage(context.getPackageName());

		new Thread(() ->
		{
			File part = new File(dir, name + ".part");
			try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part))
			{
				in.transferTo(out);
			}
			catch (IOException e)
			{
				TaskerLog.warn("HTMLView", "download " + url + ": " + e);
				part.delete();
			}
			part.renameTo(new File(dir, name));
			app.sendBroadcast(done);
		}).start();
		return true;
	}

	public static ProgressDialog showDownloadProgress(Context context)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.show();
		return dialog;
	}
}
