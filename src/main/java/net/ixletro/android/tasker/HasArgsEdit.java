package net.ixletro.android.tasker;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the argument editors: the rows of its layout (5 in eventedit, up to 10), each with a
 * label, a text editor, a choice spinner, a check box, an app row with its icon, an app label
 * outside that row, a divider, a hidden view, and shortcut, helper and select buttons.
 */
public abstract class HasArgsEdit extends MyActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	static final int MAX_ROWS = 10;
	private static final int HELP_ITEM = 9;
	private static final int[] ROW_IDS = { R.id.arg_row0, R.id.arg_row1, R.id.arg_row2, R.id.arg_row3, R.id.arg_row4 };
	private static final Pattern VARIABLE = Pattern.compile("%[A-Za-z][A-Za-z0-9_]*");

	TextView[] labels = new TextView[MAX_ROWS];
	EditText[] editors = new EditText[MAX_ROWS];
	Spinner[] choiceSpinners = new Spinner[MAX_ROWS];
	CheckBox[] boolChecks = new CheckBox[MAX_ROWS];
	ImageView[] appIcons = new ImageView[MAX_ROWS];
	TextView[] appLabels = new TextView[MAX_ROWS];
	View[] appRows = new View[MAX_ROWS];
	View[] dividers = new View[MAX_ROWS];
	View[] hiddenViews = new View[MAX_ROWS];
	View[] shortcutButtons = new View[MAX_ROWS];
	View[] helperButtons = new View[MAX_ROWS];
	View[] selectButtons = new View[MAX_ROWS];
	private final View[] rows = new View[MAX_ROWS];

	// the row a picker's result goes to
	int pendingRow;
	SharedPreferences prefs;
	boolean lightTheme;
	ActionPopup actionPopup;

	void initLayout(Bundle icicle, int layoutId)
	{
		super.onCreate(icicle);
		setContentView(layoutId);
		prefs = DialogUtil.getPrefs(this);
		lightTheme = ThemeUtil.isLight(this);
		MenuHelper.setupActionBar(this, true);

		for (int i = 0; i < ROW_IDS.length; i++)
		{
			View row = rows[i] = findViewById(ROW_IDS[i]);
			// the rows share view ids, so they keep no view state; the editor restores them from its event
			row.setSaveFromParentEnabled(false);
			labels[i] = (TextView) row.findViewById(R.id.arg_label);
			editors[i] = (EditText) row.findViewById(R.id.arg_edit);
			choiceSpinners[i] = (Spinner) row.findViewById(R.id.arg_choice);
			boolChecks[i] = (CheckBox) row.findViewById(R.id.arg_bool);
			appIcons[i] = (ImageView) row.findViewById(R.id.arg_app_icon);
			appLabels[i] = (TextView) row.findViewById(R.id.arg_app_label);
			appRows[i] = row.findViewById(R.id.arg_app_row);
			dividers[i] = row.findViewById(R.id.arg_divider);
			hiddenViews[i] = row.findViewById(R.id.arg_hidden);
			shortcutButtons[i] = row.findViewById(R.id.arg_shortcut);
			helperButtons[i] = row.findViewById(R.id.arg_helper);
			selectButtons[i] = row.findViewById(R.id.arg_select);

			helperButtons[i].setOnClickListener(this);
			selectButtons[i].setOnClickListener(this);
			appIcons[i].setOnClickListener(this);
		}
	}

	// bit 0x8000 of style: the light theme, whose labels are dark
	void setStyle(int rowCount, int style)
	{
		int color = getResources().getColor(((style & 0x8000) != 0) ? R.color.label_light : R.color.label_dark);
		for (int i = 0; i < rowCount; i++)
			labels[i].setTextColor(color);
	}

	void setChoices(int row, String[] choices, int selection)
	{
		choiceSpinners[row].setAdapter(DialogUtil.getStringAdapter(this, choices));
		choiceSpinners[row].setSelection(selection);
	}

	// a text row: no length limit (a number row sets one)
	void setInputKind(int row, int lines)
	{
		editors[row].setFilters(new InputFilter[0]);
		editors[row].setMaxLines(lines);
	}

	// a row shows while its label does
	void refreshRow(int row)
	{
		rows[row].setVisibility(labels[row].getVisibility());
	}

	void setSpinnerListener(AdapterView.OnItemSelectedListener listener, int row)
	{
		choiceSpinners[row].setOnItemSelectedListener(listener);
	}

	// cancel is item 6
	boolean addBaseMenu(Menu menu, int cancelTextId, int helpTextId)
	{
		MenuHelper.addItem(this, 6, cancelTextId, menu);
		MenuHelper.addItem(this, HELP_ITEM, helpTextId, menu);
		return true;
	}

	// the help item opens the screen's own page, in the index's folder; false for any other item
	boolean handleHelp(MenuItem item, String indexPage, String page)
	{
		if (item.getItemId() != HELP_ITEM)
			return false;
		HTMLView.show(this, indexPage.substring(0, indexPage.lastIndexOf('/') + 1) + page, -1, InformKind.Inform);
		return true;
	}

	String helpUrl(String prefix, String topic)
	{
		return "help/" + prefix + "_" + topic + ".html";
	}

	void showActionChooser(ActionCallback callback, String[] actions)
	{
		new AlertDialog.Builder(this).setItems(actions, (dialog, which) -> callback.onActionChosen(actions[which])).show();
	}

	// intent actions an event can wait for
	String[] actionList()
	{
		return new String[] { Intent.ACTION_BATTERY_LOW, Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_HEADSET_PLUG,
			Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED, Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON };
	}

	// FileSelect, from the start folder (null: external storage); its result is request 7
	void pickFile(int row, FileKind kind, String start)
	{
		pendingRow = row;
		startActivityForResult(new Intent(this, FileSelect.class).putExtra("dir", start), 7);
	}

	void openFile(String path, String kind, boolean append)
	{
		editors[pendingRow].setText(path);
	}

	// the variable names of the app's data and of the event; the chosen one goes into the focused editor
	void showPicker(int titleId, boolean local, TaskerEvent event, String filter)
	{
		TreeSet<String> names = new TreeSet<String>(TaskerData.get(this).getVariableNames());
		for (int i = 0; i < event.getArgCount(); i++)
		{
			int type = event.getArgType(i);
			if (type == EventTypes.INT && event.getIntArg(i).hasVariable())
				names.add(event.getIntArg(i).getVariable());
			else if (type == EventTypes.STRING)
			{
				Matcher m = VARIABLE.matcher(event.getStringArg(i).getText());
				while (m.find())
					names.add(m.group());
			}
		}
		String[] items = names.toArray(new String[0]);
		new AlertDialog.Builder(this).setTitle(ResourceText.getText(this, titleId))
			.setItems(items, (dialog, which) -> insertIntoFocused(items[which], false)).show();
	}

	// at the cursor of the row editor that has the focus; the whole text when replacing, or
	// when it is a lone variable marker
	void insertIntoFocused(String text, boolean replace)
	{
		for (EditText editor : editors)
			if (editor != null && editor.isFocused())
			{
				if (replace || editor.getText().toString().equals("%"))
					editor.setText(text);
				else
					editor.getText().replace(Math.max(0, editor.getSelectionStart()), Math.max(0, editor.getSelectionEnd()), text);
			}
	}

	@Override
	public void onDestroy()
	{
		if (actionPopup != null)
			actionPopup.dismiss();
		super.onDestroy();
	}
}
