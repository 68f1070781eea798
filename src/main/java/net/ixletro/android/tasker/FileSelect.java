/*
 * Browses one folder at a time. open fills entries with the parent first and then the folder's
 * contents, sorted. A tap either opens a folder in place or finishes with the file's path. entries
 * and the adapter names are built together, so row i is entries[i].
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

/**
 * The file chooser of pickFile: lists a folder (extra "dir", else external storage), its parent
 * first; a folder opens, a file is returned as extra "path".
 */
public class FileSelect extends MyActivity implements AdapterView.OnItemClickListener
{
	private File[] entries;
	private ListView list;

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		list = new ListView(this);
		list.setId(android.R.id.list);
		list.setOnItemClickListener(this);
		setContentView(list);
		String dir = getIntent().getStringExtra("dir");
		open((dir == null) ? Environment.getExternalStorageDirectory() : new File(dir));
	}

	private void open(File dir)
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that is missing or can't be read; the list then shows
		// only the parent row.
		files = (files == null) ? new File[0] : files;
		Arrays.sort(files);
		entries = new File[files.length + 1];
		// At the root of the file system there is no parent, so entries[0] is null and a tap on
		// ".." does nothing.
		entries[0] = dir.getAbsoluteFile().getParentFile();
		System.arraycopy(files, 0, entries, 1, files.length);

		String[] names = new String[entries.length];
		names[0] = "..";
		for (int i = 1; i < entries.length; i++)
			names[i] = entries[i].getName() + (entries[i].isDirectory() ? "/" : "");
		setTitle(dir.getPath());
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		File entry = entries[position];
		if (entry == null)
			return;
		if (entry.isDirectory())
			open(entry);
		else
		{
			setResult(RESULT_OK, new Intent().putExtra("path", entry.getPath()));
			finish();
		}
	}
}
