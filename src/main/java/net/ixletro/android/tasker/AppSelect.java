/*
 * Lists every activity that answers the launcher's main intent, sorted by display name, and turns
 * the chosen rows into one result bundle. In single mode a tap finishes at once. In multiple mode
 * taps only tick rows, and the back key finishes with every ticked row. finishWith walks apps by
 * index, so apps, the labels and the list rows must stay in the same order.
 */
package net.ixletro.android.tasker;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the launchable apps. With multiple choice, taps tick apps and back returns them;
 * otherwise a tap returns its app. The result, extra "ssc", is read by ExtraParser.
 */
public class AppSelect extends MyActivity implements AdapterView.OnItemClickListener
{
	/**
	 * The sorted launchable activities; index i matches row i of the list.
	 */
	private List<ResolveInfo> apps;
	private ListView list;

	/**
	 * Only the first option, multiple choice, applies to this list; the others choose kinds of
	 * entries (and a preselection) that it does not offer.
	 */
	public static Intent createIntent(boolean multiple, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, String s1, String s2)
	{
		return new Intent().setClassName(AppSelect.class.getPackage().getName(), AppSelect.class.getName()).putExtra("multi", multiple);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		PackageManager pm = getPackageManager();
		apps = pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		// Sorting happens before the labels are built, which keeps the labels in the same order as
		// apps.
		apps.sort(new ResolveInfo.DisplayNameComparator(pm));
		List<String> labels = new ArrayList<String>();
		for (ResolveInfo app : apps)
			labels.add(app.loadLabel(pm).toString());

		boolean multiple = getIntent().getBooleanExtra("multi", false);
		list = new ListView(this);
		list.setId(android.R.id.list);
		list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
		list.setAdapter(new ArrayAdapter<String>(this, multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, labels));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Only single mode finishes on a tap; in multiple mode the ListView toggles the tick
		// itself.
		if (list.getChoiceMode() == ListView.CHOICE_MODE_NONE)
		{
			SparseBooleanArray one = new SparseBooleanArray();
			one.put(position, true);
			finishWith(one);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && list.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)
		{
			// Back in multiple mode returns whatever is ticked, even nothing, with RESULT_OK
			// rather than cancelling.
			finishWith(list.getCheckedItemPositions());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishWith(SparseBooleanArray chosen)
	{
		List<String> packages = new ArrayList<String>(), classes = new ArrayList<String>(), labels = new ArrayList<String>();
		for (int i = 0; i < apps.size(); i++)
		{
			if (chosen.get(i))
			{
				packages.add(apps.get(i).activityInfo.packageName);
				classes.add(apps.get(i).activityInfo.name);
				// The label comes from the adapter row, which holds the text loadLabel gave for
				// that same index.
				labels.add((String) list.getItemAtPosition(i));
			}
		}
		Bundle ssc = new Bundle();
		// Example: ticking rows 0 and 2 stores a count of 2, packages "p0,p2", classes "c0,c2" and
		// labels "L0, L2". Only the label separator has a space.
		ssc.putInt(ExtraParser.COUNT, packages.size());
		ssc.putString(ExtraParser.PACKAGES, String.join(",", packages));
		ssc.putString(ExtraParser.CLASSES, String.join(",", classes));
		ssc.putString(ExtraParser.LABELS, String.join(", ", labels));
		setResult(RESULT_OK, new Intent().putExtra("ssc", ssc));
		finish();
	}
}
