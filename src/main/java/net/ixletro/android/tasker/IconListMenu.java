/*
 * Collects rows as parallel lists of labels, ids and drawable names, then show turns them into a
 * single-choice dialog. Tapping a row closes the dialog and passes that row's id and label to the
 * listener, so setListener must come before a row is tapped.
 */
package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

// a list of labelled icons to choose one from
public class IconListMenu
{
	public interface Listener
	{
		void onItemChosen(int id, String label);
	}

	private final Context context;
	private final ArrayList<String> labels = new ArrayList<String>();
	private final ArrayList<Integer> ids = new ArrayList<Integer>();
	private final ArrayList<String> icons = new ArrayList<String>();
	/**
	 * A list index, not an id; -1 checks no row.
	 */
	private int selected = -1;
	private Listener listener;
	private TextUtils.TruncateAt ellipsize = TextUtils.TruncateAt.END;

	// the menu shows as a dialog, so it needs no anchor view
	public IconListMenu(Context context, View anchor)
	{
		this.context = context;
	}

	// icon: a drawable name, shown below the label
	public void addItem(String label, int id, String icon, IconPosition position)
	{
		labels.add(label);
		ids.add(id);
		icons.add(icon);
	}

	public int getItemCount()
	{
		return labels.size();
	}

	public void select(int id, boolean checked, boolean scrollTo)
	{
		// indexOf gives -1 for an id never added, so that id checks nothing; with ids [0, 1, 2],
		// select(2, true, ...) sets 2.
		selected = checked ? ids.indexOf(id) : -1;
	}

	public IconListMenu setListener(Listener listener)
	{
		this.listener = listener;
		return this;
	}

	public IconListMenu setEllipsize(TextUtils.TruncateAt ellipsize)
	{
		this.ellipsize = ellipsize;
		return this;
	}

	public void show()
	{
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, labels)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				TextView view = (TextView) super.getView(position, convertView, parent);
				view.setSingleLine();
				view.setEllipsize(ellipsize);
				// getIdentifier gives 0 when no drawable has that name, and 0 here puts no icon
				// under the label.
				int icon = context.getResources().getIdentifier(icons.get(position), "drawable", context.getPackageName());
				view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, icon);
				return view;
			}
		};
		new AlertDialog.Builder(context).setSingleChoiceItems(adapter, selected, (dialog, which) ->
		{
			dialog.dismiss();
			// which is the row position, the same index in all three lists.
			listener.onItemChosen(ids.get(which), labels.get(which));
		}).show();
	}
}
