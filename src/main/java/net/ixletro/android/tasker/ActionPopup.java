/*
 * Shows event types in a single-choice list and records the code tapped. Callers set the
 * preselected code and the group before the dialog is created, because onCreate reads them only
 * once. After dismissal, getChosenCode gives the tapped code, or -1.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

// a dialog listing event types, of one group or of all; a tap chooses one and closes it
public class ActionPopup extends Dialog implements AdapterView.OnItemClickListener
{
	private int selectedCode = -1;
	private int chosenCode = -1;
	private boolean showAll;
	private int group;
	private List<Integer> codes;

	public ActionPopup(Activity activity)
	{
		super(activity);
		// The plug-in list is refreshed first, so the plug-in codes and names listed match the
		// plug-ins installed now.
		EventTypes.loadPlugins(activity);
	}

	public void setSelectedCode(int code)
	{
		selectedCode = code;
	}

	public void setShowAll(boolean showAll)
	{
		this.showAll = showAll;
	}

	public void setGroup(boolean showAll, int group)
	{
		this.showAll = showAll;
		this.group = group;
	}

	// -1 when none was chosen
	int getChosenCode()
	{
		return chosenCode;
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// -1 asks EventTypes for every group, plug-ins included.
		codes = EventTypes.getCodes(showAll ? -1 : group);
		String[] names = new String[codes.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = EventTypes.getName(codes.get(i));

		ListView list = new ListView(getContext());
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, names));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setItemChecked(codes.indexOf(selectedCode), true);
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// codes holds the same order as the names given to the adapter, so a row position maps
		// straight to its code.
		chosenCode = codes.get(position);
		dismiss();
	}
}
