/*
 * An Android activity for editing one event. It fills up to five inherited rows of widgets from
 * the event's argument types and reads them back into the event. When the user leaves, it checks
 * the input and returns the packed event as the activity result. The shared TaskerEvent in tEvent
 * is null until a type is restored in onCreate or chosen through the action popup and
 * setEventType. Saving runs validateAndSave, then readUiIntoEvent, then finishWithResult. For type
 * 3000 events, held hardware keys start and stop accelerometer listening, short presses record
 * samples, and the samples become text for row 1.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the accelerometer for sample recording. Also listens to a row spinner, so that a type
 * 447 event can refresh row 2 when the choice changes.
 */
public class EventEdit extends HasArgsEdit implements SensorEventListener,
		AdapterView.OnItemSelectedListener 
{
	/**
	 * The listener is registered and waiting for a first reading with all three axes non-zero.
	 */
	private static final int STATE_READY = 0;
	/**
	 * The first sample has been taken, and later samples are added on each key press.
	 */
	private static final int STATE_SAMPLING = 2;
	private static final int STATE_STOPPED = 3;
	
	/**
	 * Starts stopped. onPause and onKeyDown use this value to decide whether listening must be
	 * stopped or started.
	 */
	private int sensorState = STATE_STOPPED;
	
	private LinearLayout priLayout;
	private LinearLayout abortLayout;
	private CheckBox abortCheckbox;
	private Spinner prioritySpinner;
	
	/**
	 * The latest accelerometer reading. Each sensor event overwrites it, and recordSensorSample
	 * copies it into the sample lists.
	 */
	private float accelX, accelY, accelZ;
	
	/**
	 * Parallel lists where one index is one sample. They are created only after the listener
	 * registers, and they are nulled once recording ends or the activity is destroyed.
	 */
	private List<Float> samplesX, samplesY, samplesZ;
	
	/**
	 * Null until an event type is restored or chosen. Most methods dereference it without a check.
	 */
	TaskerEvent tEvent;
	
    /**
     * onlyRow -1 refreshes every row, hides the unused rows and their dividers and rebuilds the menu.
     * Any other value refreshes only that row.
     */
    private void updateUI(int onlyRow)
    {
    	final int type = tEvent.getCode();
    	
        getActionBar().setSubtitle(tEvent.getName());
    	
    	boolean beginner = Settings.isBeginnerMode(prefs);
    	
    	int priVis = View.GONE;
    	int abortVis = View.GONE;
    	// The priority row shows only outside beginner mode, for types with a priority, and never
    	// for type 448. The abort checkbox can only show when the priority row does.
    	if (!beginner && EventTypes.hasPriority(type) && type != 448)
    	{
    		priVis = View.VISIBLE;
    		prioritySpinner.setSelection(tEvent.getPriority(), true);
    		
    		if (EventTypes.canAbort(type))
    		{
    			abortCheckbox.setChecked(tEvent.getAbort());
    			abortVis = View.VISIBLE;
    		}
    	}
    	priLayout.setVisibility(priVis);
    	abortLayout.setVisibility(abortVis);
    	    	
		int startIndex;
		int endIndex;

		// Sets the range of rows to refresh. For example, onlyRow 2 gives startIndex 2 and
		// endIndex 3, so only row 2 is touched.
		if (onlyRow == -1)
		{
			startIndex = 0;
			endIndex = tEvent.getArgCount();
		}
		else
		{
			startIndex = onlyRow;
			endIndex = onlyRow + 1;
		}

		for(int i = startIndex; i<endIndex; i++)
		{
			int labelVis = View.GONE;
			int valueVis = View.GONE;
			int appRowVis = View.GONE;
			int shortcutVis = View.GONE;
			int choiceVis = View.GONE;
			int selectVis = View.GONE;
			int boolVis = View.GONE;
			int appLabelVis = View.GONE;
			int helperVis = View.GONE;

			// A single row at or past the argument count still runs the loop. All of its widgets
			// are then set to GONE, for example updateUI(2) on a one-argument event.
			if ((i < tEvent.getArgCount()))
			{
				labelVis = View.VISIBLE;
				labels[i].setText(tEvent.getArgLabel(getResources(), i));

				switch (tEvent.getArgType(i))
				{
		        	case EventTypes.INT:
		        	{
		        		String[] choices = EventTypes.getChoices(getResources(), type, i);
		        		ParamDef intArg = tEvent.getIntArg(i);
		        		
		    			if (choices != null)
		    			{
		    				choiceVis = View.VISIBLE;
		    				int selection = intArg.getValue();
	
		    				// For type 3001, rows 1 and 2 that have no stored value start at
		    				// choice index 2 rather than at the stored value.
		    				if (!intArg.isSet() && (type == 3001))
		    				{
		    					if (i == 1)
		    						selection = 2;
		    					else if (i == 2)
		    						selection = 2;
		    				}
	
		    				setChoices(i, choices, selection);
		    			}
		    			else
		    			{
		            		// A free-number row is one line long and limited to 10 characters.
		            		editors[i].setLines(1);
		        			editors[i].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		        					            	
		    				// A variable name takes precedence over a numeric value, so text that
		    				// readUiIntoEvent could not parse comes back exactly as typed.
		    				if (intArg.hasVariable())
		    					editors[i].setText(intArg.getVariable());
		    				else if (intArg.isSet())
		    				{
		    					// For type 8, an empty row 1 is stored as -1 in readUiIntoEvent.
		    					// It is shown as empty again so it round-trips.
		    					if (type == 8 && i == 1 && intArg.getValue() == -1)
		    						editors[i].setText("");
		    					else
		    						editors[i].setText(intArg.getValueText());
		    				}
		    				else
		    				{
		    					// fetch declared default value
		    					int defaultVal = EventTypes.getDefault(type, i);
	
		    					// Integer.MIN_VALUE from getDefault means the row has no default,
		    					// so the editor stays empty.
		    					if (defaultVal == Integer.MIN_VALUE)
		    						editors[i].setText("");
		    					else
		    						editors[i].setText(String.valueOf(defaultVal));
		    				}
	
		    				// Optional rows get hint text 1167. Required rows keep whatever hint
		    				// they had.
		    				if (!EventTypes.isIntRequired(type, i))
		    					editors[i].setHint(ResourceText.getString(this, 1167, new Object[0]));
	
		    				editors[i].setInputType(InputType.TYPE_CLASS_NUMBER);
	
		    				valueVis = View.VISIBLE;
		    			}
		        		break;
		        	}
		        	case EventTypes.STRING:
		        	{
		        		String kind = EventTypes.getStringKind(type, i);
		        		String s = tEvent.getStringArg(i).getText();

		    			int lines = 2;
		    			int inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;

		    			// The kinds p, sms, var, uvar, f and t drop the capital-sentences flag
		    			// that every other string kind keeps.
		    			if (kind.equals("p") ||
		    					kind.equals("sms"))
		    				inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
		    			else if (kind.equals("var") || kind.equals("uvar"))
		    				inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;
		    			else if (kind.equals("f") || kind.equals("t"))
		    				inputType = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT;

		    			// The select button is offered except for type 3000 and for types in group
		    			// 30. Beginner mode hides it later in any case.
		    			if (type != 3000 &&
		    					EventTypes.getGroup(type) != 30)
		    				selectVis = View.VISIBLE;

		    			// The acc kind holds recorded samples. Its editor is not focusable because
		    			// onKeyDown writes its text. The screen orientation no longer follows the
		    			// sensor while this row is shown, and the row is 7 lines tall.
		    			if (kind.equals("acc"))
		    			{
		    				{
		    					editors[i].setFocusable(false);
		    					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		    					editors[i].setHint(ResourceText.getString(this, 47, new Object[0]));
		    				}
		    				lines = 7;
		    			}
		    			else
		    			{
		    				editors[i].setFocusable(true);
	
		    				if (kind.equals("p") ||
		    						kind.equals("sms") ||
		    						kind.equals("f") || kind.equals("m"))
		    					helperVis = View.VISIBLE;
	
		    				boolean hint = !EventTypes.isStringRequired(type, i);
		    				editors[i].setHint(hint? ResourceText.getString(this, 1167, new Object[0]) : "");
	
		    				// if var is empty, show marker
		    				if ((kind.equals("var") || kind.equals("uvar")) && s.length() == 0)
		    					s = "%";
		    			}
		    			
		    			// lines is 2 or 7 at this point, so string rows always get the multi-line
		    			// flag.
		    			if (lines > 1)
		    				inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		    			editors[i].setInputType(inputType);
		    			
		    			// Passes the row's line count to the base class before the text is set.
		    			super.setInputKind(i, lines);
		    			editors[i].setText(s);	
		    			valueVis = View.VISIBLE;
		        		break;
		        	}
		        	case EventTypes.BOOL:
	    			{	
	    				BoolParam bp = tEvent.getBoolArg(i);
	    				// An unset bool row shows as unchecked.
	    				boolChecks[i].setChecked(bp.isSet() ? bp.getValue() : false);
	    				boolVis = View.VISIBLE;
	    				break;
	    			}
		        	case EventTypes.APP:
		        		AppParam app = tEvent.getAppArg(i);
		        		Drawable icon = null;
		        		// The default app icon is used both when no app is set and when the
		        		// package manager gives no icon.
		        		if (app.isSet())
		        		{
		    				appLabelVis = View.VISIBLE;
		    				appLabels[i].setText(app.getLabel());
		    				icon = app.getIcon(getPackageManager());
		        		}
	    				if (icon == null)
	    					appIcons[i].setImageResource(ThemeUtil.getAttrResource(this, R.attr.iconContextApp));
	    				else
	    					appIcons[i].setImageDrawable(icon);
	    				appRowVis = View.VISIBLE;
	
	    				break;
	
		        	case EventTypes.PLUGIN:
		        	{
		        		TextParam tp = tEvent.getTextArg(i);

		        		appLabels[i].setText(tp.getLabel());

		        		IntentUtil.showBlurb(appLabels[i], tp.getBlurb());
		        		
		        		// The first row of a plug-in event also gets the shortcut button, which
		        		// opens the plug-in's configuration. Other plug-in rows show only their
		        		// label.
		        		if (EventTypes.isPlugin(type) && i == 0)
		        		{
		        			appLabelVis = View.VISIBLE;
		        			shortcutVis = View.VISIBLE;
		        		}
		        		else
		        		{
			        		appLabelVis = View.VISIBLE;
		        		}

		        		break;
		        	}
		        	default:
		        	{
		        		// For an unknown argument type, only the label of the row is shown.
		        		TaskerLog.error("EventEdit", "setUIFromEvent: bad arg type");
		                break;
		        	}
	        	}
			}

			// plug-in: only the first row shows its divider
			int divVis = (EventTypes.isPlugin(type) && i != 0)? 
					View.GONE : View.VISIBLE;
			
			// For type 447, the row 2 divider hides once spinner 0 is past index 1. onItemSelected
			// calls updateUI(2) so that this divider follows the spinner.
			if (type == 447 && i == 2 && choiceSpinners[0].getSelectedItemPosition() > 1)
				divVis = View.GONE;

			// Beginner mode overrides the select-button choice made above for every row type.
			if (beginner)
				selectVis = View.GONE;
			
			helperButtons[i].setVisibility(helperVis);

			labels[i].setVisibility(labelVis);
			editors[i].setVisibility(valueVis);
			selectButtons[i].setVisibility(selectVis);
			appRows[i].setVisibility(appRowVis);
			appLabels[i].setVisibility(appLabelVis);
			choiceSpinners[i].setVisibility(choiceVis);
			dividers[i].setVisibility(divVis);
			// The hidden views are kept GONE on every refresh.
			hiddenViews[i].setVisibility(View.GONE);
			shortcutButtons[i].setVisibility(shortcutVis);
			boolChecks[i].setVisibility(boolVis);
			
			// The base class applies the visibilities just set.
			refreshRow(i);
		}

		// hide the unused rows and their dividers
		if (onlyRow == -1)
			for (int i = endIndex; i < 5; i++)
			{
				// There are five rows, so an event with 3 arguments hides the labels and dividers
				// of rows 3 and 4 here.
				dividers[i].setVisibility(View.GONE);
				labels[i].setVisibility(View.GONE);
				refreshRow(i);
			}

		// The menu depends on the event type, for example the settings item for 3000 and 3001, so
		// a full refresh rebuilds it.
		if (onlyRow == -1)
			invalidateOptionsMenu();
	}

	// applies the event type chosen in the action popup; false if it was returned straight away
	boolean setEventType(int code)
	{
		boolean editing = true;
		
		// A code of -1 changes nothing and leaves editing true.
		if (code != -1)
		{
			// The first chosen type creates the event. Later choices change the code of the same
			// event object.
			if (tEvent == null)
				tEvent = new TaskerEvent(code);
			else
				tEvent.setCode(code);
			
			invalidateOptionsMenu();
			
			// A type with no arguments, no edit extras and no priority has nothing to edit. It is
			// returned as the result at once, and the activity finishes.
			if (tEvent.getArgCount() == 0 && EventTypes.getEditExtras(code) == null && !EventTypes.hasPriority(code))
			{
				editing = false;
				finishWithResult();
			}
			else
			{
				updateUI(-1);
				
				// For types 3000 and 3001, the notice keeps showing as long as the preferences
				// have no accMax entry.
				if ((code == 3001 || code == 3000) && !prefs.contains("accMax"))
					ServiceUtil.showNotice(this, 1922, 1799);
			}
		}
		
		return editing;
	}

	/**
	 * Accuracy changes are ignored.
	 */
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}

	private void recordSensorSample()
	{
		// Vibrates for 50 ms as feedback for each sample. The lists must already exist, which
		// holds once the listener has registered.
		DialogUtil.vibrate(this, 50L);
		
		samplesX.add(accelX);
		samplesY.add(accelY);
		samplesZ.add(accelZ);
	}
	
	public void onSensorChanged(SensorEvent event)
	{
		accelX = event.values[SensorManager.DATA_X];
		accelY = event.values[SensorManager.DATA_Y];
		accelZ = event.values[SensorManager.DATA_Z];

		// In READY, the first reading with all axes non-zero shows a message, becomes sample 0 and
		// moves the state to SAMPLING. In SAMPLING, readings only update the fields, and key
		// presses take the samples.
		if (sensorState == STATE_READY)
		{
			// wait for a non-zero reading on all axes
			if (accelX != 0.0f && accelY != 0.0f && accelZ != 0.0f)
			{
				DialogUtil.showMessage(this, 851, new Object[0]);
				recordSensorSample();
				sensorState = STATE_SAMPLING;
			}
		}
	}

	private void setSensorListening(boolean listen)
	{
		SensorManager sm = (SensorManager) ServiceUtil.getService(this, Context.SENSOR_SERVICE, "EventEdit", "sss");

		// Without a sensor manager the call only shows an error, and sensorState is left as it
		// was.
		if (sm == null)
		{
			DialogUtil.showError(this, 502, new Object[0]);
			return;
		}

		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		if (accelerometer == null)
		{
			DialogUtil.showError(this, 1522, new Object[]{ ResourceText.getString(this, 467, new Object[0])});
		}
		else
		{
			if (listen)
			{
				// New sample lists and the READY state are set only after registration succeeds,
				// so a failed start leaves the state STOPPED.
				if (sm.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST))
				{
					samplesX = new ArrayList<Float>();
					samplesY = new ArrayList<Float>();
					samplesZ = new ArrayList<Float>();
					
					sensorState = STATE_READY;
				}
				else
				{
					DialogUtil.showError(this, 1522, new Object[]{ ResourceText.getString(this, 467, new Object[0])});
				}
			}
			else
			{
				// The state is set to STOPPED before unregistering, so onPause will not try to
				// stop again.
				sensorState = STATE_STOPPED;
				sm.unregisterListener(this);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back saves first. If validation fails or the accessibility dialog is pending, the key is
		// consumed and the editor stays open. On success, finish has already been called and the
		// key still reaches the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (!validateAndSave())
				return true;
		}
		else if (tEvent == null)
		{
				TaskerLog.error("EventEdit", "onKeyDown: null tEvent");
		}
		else if (event == null)
		{
				TaskerLog.error("EventEdit", "onKeyDown: null event");
		}
		else if (tEvent.getCode() == 3000 &&
			(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
					keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
					keyCode == KeyEvent.KEYCODE_CALL ||
					keyCode == KeyEvent.KEYCODE_CAMERA ||
					keyCode == KeyEvent.KEYCODE_SEARCH ||
					keyCode == KeyEvent.KEYCODE_MENU))
		{
			if (event.getRepeatCount() == 0)
			{
				if (sensorState == STATE_SAMPLING)
					recordSensorSample();
			}
			else if (event.getRepeatCount() == 1)
			{
				if (sensorState != STATE_STOPPED)
				{
					DialogUtil.vibrate(this, 50L);
					setSensorListening(false);

					// The same number serves as the builder's starting capacity and as the length
					// limit. The builder grows past its capacity, so the check below sees the full
					// length.
					final int maxLength = 1024;
					StringBuilder sb = new StringBuilder(maxLength);

					float oldX, oldY, oldZ;
					float newX, newY, newZ;
					oldX = oldY = oldZ = 0.0f;
					
					// The per-axis movement threshold comes from preference accMR and defaults to
					// 3.5.
					final float threshold = prefs.getFloat("accMR", 3.5f);
					
					int i = 0;
					float xDiff = 0f, yDiff = 0f, zDiff = 0f;
					boolean smallMovement = false;

					// Each sample after the first is compared with the one kept before it. If all
					// three axes moved less than the threshold, recording fails. With threshold
					// 3.5 and previous (0, 9.8, 0), the sample (1, 8, 2) gives diffs 1, 1.8 and 2
					// and fails, while (5, 9.8, 0) passes on x.
					for( ; i<samplesX.size(); i++)
					{
						newX = samplesX.get(i);
						newY = samplesY.get(i);
						newZ = samplesZ.get(i);

						if (i > 0)
						{
							xDiff = Math.abs(newX - oldX);
							yDiff = Math.abs(newY - oldY);
							zDiff = Math.abs(newZ - oldZ);
						}
						else
						{
							xDiff = yDiff = zDiff = 0f;
						}

						if (i != 0 && xDiff < threshold && yDiff < threshold && zDiff < threshold)
						{
							// small movement between two samples
							smallMovement = true;
							break;
						}

						// Each sample is written as three values with 2 decimals separated by ",
						// ", and samples are joined by ",\n".
						if (i > 0)
							sb.append(",\n");
						
						sb.append(DialogUtil.formatFloat(newX, 2)).append(", ");
						sb.append(DialogUtil.formatFloat(newY, 2)).append(", ");
						sb.append(DialogUtil.formatFloat(newZ, 2));
						
						oldX = newX;
						oldY = newY;
						oldZ = newZ;
					}
					
					// With no early break, this equals the sample count. If READY was stopped
					// before any sample, it is 0 and an empty string is stored.
					int numSamples = i;
					
					if (smallMovement)
					{
						DialogUtil.showError(this, 1397, new Object[0]);
					}
					else if (sb.length() > maxLength)
					{
						DialogUtil.showError(this, 519, new Object[0]);
					}
					else
					{
						DialogUtil.showMessage(this, 238, new Object[]{numSamples});
						
						// Writes to both the event and editor 1, so the later readUiIntoEvent
						// reads back the same text.
						tEvent.setStringArg(1, sb.toString());
						editors[1].setText(sb.toString());
					}
					
					// Drops the samples. The next start creates new lists.
					samplesX = samplesY = samplesZ = null;
					return true;
				}
				else	// start sampling
					setSensorListening(true);
			}
			// Every key in this group is consumed, whatever its repeat count.
			return true;
		}
			
		return super.onKeyDown(keyCode, event);
	}

	private void startSettings(int tabNo, int flags)
	{
		// Opens Settings at the given tab, passing the tab number and flags as extras.
		Intent i = new Intent(this, Settings.class);
		i.putExtra("tno", tabNo);
		i.putExtra("flags", flags);
		startActivity(i);
	}
	
    private boolean validateAndSave()
    {
    	// Rows are checked in order, and the loop stops at the first failure after showing its
    	// dialog. It returns true only once the result has been set and finish called. A
    	// NullPointerException, for example with no event set, is logged and treated as a failure.
    	try
    	{
	    	boolean ok = true;
	    	
	    	int type = tEvent.getCode();
	    	
	    	for (int i=0; i< tEvent.getArgCount(); i++)
	    	{
	    		String labelText = DialogUtil.getText(labels[i]) + " ";
	    		String content = DialogUtil.getText(editors[i]);
	    		
				switch(tEvent.getArgType(i))
				{
		        	case EventTypes.INT:
		        		// Only free-number rows are checked. Spinner rows cannot hold an
		        		// out-of-range value.
		        		if (EventTypes.getChoices(getResources(), type, i) == null)
			        	{
			        		// Starts at 0, so an empty optional row is range-checked as 0. With
			        		// min 1, that empty row is reported as out of range.
			        		Integer val = 0;
			        		if (content.length() == 0)
			        		{
			        			if (EventTypes.isIntRequired(type, i))
			        			{
				        			ok = DialogUtil.showError(this, 524, new Object[]{labelText});
				    				break;
			        			}
			        		}
			        		else
			        			val = DialogUtil.parseInteger(content);

			    			// When content does not parse, parseInteger gives null
			    			// (readUiIntoEvent then keeps it as a variable), so the range check
			    			// is skipped.
			    			if (val != null)
			    			{
		        				int max = EventTypes.getMax(type, i);
		        				int min = EventTypes.getMin(type, i);
		        				// Both ends of the range are inclusive. For example, min 0 and max
		        				// 59 accept 59 and reject 60.
		        				if (val < min || val > max)
		        				{
		    						ok = DialogUtil.showErrorMessage(this, labelText + ResourceText.getString(this, 556, new Object[0]) + " (" + min + "-" + max + ")", new Object[0]);
		        				}
			    			}
			        	}
		        		break;
		        	case EventTypes.STRING:
		        		// An empty string is an error when the row is required. For type 3050 it
		        		// is also an error when editor 0 holds the text TextUtil.lookup(77) gives.
		        		if (content.length() == 0 &&
		        				(EventTypes.isStringRequired(type, i) ||
		        						(type == 3050 &&
		        								DialogUtil.getText(editors[0]).equals(TextUtil.lookup(77)))))
		        		{
		        			DialogUtil.showError(this, 228, new Object[]{labelText});
		        			ok = false;
		        			break;
		        		}
		        		else if (type == 3000 &&
		        				!EventTypes.parseSamples(DialogUtil.getText(editors[1]), new ArrayList(), new ArrayList(), new ArrayList()))
		        		{
		        			DialogUtil.showError(this, 651, new Object[0]);
		        			ok = false;
		        			break;
		        		}
		        		else if (TextUtil.isInvalid(content))
		        		{
		        			DialogUtil.showError(this, 1248, new Object[]{labelText});
		        			ok = false;
		        			break;
		        		}
		        		break;
		        	case EventTypes.PLUGIN:
		        	{
		        		// a text param must be configured
		        		TextParam tp = tEvent.getTextArg(i);

		        		// A plug-in row is only accepted once its configuration has been done.
		        		if (!tp.isConfigured())
		        		{
		        			ok = DialogUtil.showError(this, 340, new Object[0]);
		        			break;
		        		}
		        		break;
		        	}
		        	default:
		        		break;
				}
	    		
	    		if (!ok)
	    			break;
	    	}
	
	    	if (ok)
	    	{
	    		String name = DialogUtil.getText(editors[0]);
	    		// For types 3050 and 3060, a non-empty name in editor 0 must also pass
	    		// TextUtil.isComplete.
	    		if ((type == 3050 || type == 3060) &&
	    				TextUtil.hasValue(name) &&
	    				!TextUtil.isComplete(name))
	    		{
	    			DialogUtil.showError(this, 1093, new Object[0]);
	    			ok = false;
	    		}
	    	}
	    	
	    	if (ok)
	    	{
	    		// The UI is copied into the event before the accessibility check, so the dialog
	    		// path works on the current input.
	    		readUiIntoEvent();
	    		if (tEvent != null && EventTypes.needsAccessibilityService(tEvent.getCode()) && !MyAccessibilityService.isRunning())
	    		{
	    			// stay in the editor until the dialog is answered
	    			showConfirmDialog();
	    			return false;
	    		}
	    		finishWithResult();
		    	return true;
	    	}
	    	else
	    		return false;
    	}
    	catch (java.lang.NullPointerException npe)
    	{
    		TaskerLog.info("EventEdit", "saveAndExit: npe");
    		return false;
    	}
    }

    // return the edited event to the caller
    final void finishWithResult()
    {
		// The result goes under the key scntxt, the same key onCreate reads from the launching
		// intent, so an event sent back for editing round-trips.
		Intent i = new Intent();
		i.putExtra("scntxt",
				tEvent.pack(0).getBundle());
		setResult(RESULT_OK, i);
		finish();
    }
	
    private void readUiIntoEvent()
    {
    	// Priority and abort are copied even when their rows are hidden, so the stored values
    	// match whatever the widgets hold.
    	tEvent.setPriority(prioritySpinner.getSelectedItemPosition());
    	tEvent.setAbort(abortCheckbox.isChecked());	
    	
    	int type = tEvent.getCode();
    	
    	for (int i=0; i< tEvent.getArgCount(); i++)
    	{
    		String content = DialogUtil.getText(editors[i]);

    		switch(tEvent.getArgType(i))
    		{
	        	case EventTypes.INT:
	        	{
	        		// Integer.MAX_VALUE is used to mean "store no number". It is set only when the
	        		// text does not parse, and the text is then kept as the argument's variable
	        		// instead.
	        		int val = Integer.MAX_VALUE;

	    			String[] choices = EventTypes.getChoices(getResources(), type, i);
	        		if (choices != null)
	        			val = choiceSpinners[i].getSelectedItemPosition();
	        		else
	        		{
	        			if (content.length() == 0)
	        			{
		        			// Empty text is stored as 0. For type 8, row 1 stores -1 instead,
		        			// which updateUI turns back into an empty editor.
		        			val = 0;
		        			
		        			if (type == 8 &&
		        					i == 1 &&
		        					content.length() == 0)
		        				val = -1;
	        			}
	        			else
	        			{
		        			Integer parsed = DialogUtil.parseInteger(content);
		        			if (parsed == null)
		        			{
		        				val = Integer.MAX_VALUE;
		        				tEvent.getIntArg(i).setVariable(content);
		        			}
		        			else
		        				val = parsed;
		        			
	        			}
	        		}

	        		if (val != Integer.MAX_VALUE)
	        			tEvent.setIntArg(i, val);
	        		break;
	        	}
	        	case EventTypes.APP:
	        		// app param is always set directly (via app choose)
	        		if (!tEvent.getAppArg(i).isSet())
	        			tEvent.setAppArg(i, "", "", "*");
	        		break;
	        	case EventTypes.STRING:
	        		// The text is stored exactly as shown, including the "%" marker that updateUI
	        		// puts into an empty variable row.
	        		tEvent.setStringArg(i, content);
	        		break;
	        	case EventTypes.BOOL:
	        		tEvent.setBoolArg(i, boolChecks[i].isChecked());
	        		break;
	        	case EventTypes.PLUGIN:
	        	{
	        		// text param is set without UI
	        		break;
	        	}
	        	default:
	        		TaskerLog.error("EventEdit", "edit: setEventFromUI: bad arg type");
	        		break;
    		}
    	}
    }

	@Override
    protected void onPause()
    {
    	// Stops listening when the activity leaves the foreground, so the listener does not stay
    	// registered.
    	if (sensorState != STATE_STOPPED)
    		setSensorListening(false);
    	
   		super.onPause();
    }

	private void showConfirmDialog()
	{
		// ConfirmListener handles the answer. The message text is 1843 for type 2000 and 523 for
		// every other type.
		DialogBuilder.create(this,
				new ConfirmListener(this),
				1073,
				ResourceText.getString(this, (tEvent.getCode() == 2000)? 1843 : 523, new Object[0]),
				R.string.button_label_ok,
				R.string.button_label_no,
				-1,
				0).show(this);
	}
	
	private void showActionPopup()
	{
		View anchor = findViewById(R.id.content_scroller);
		
		ActionPopup ap = new ActionPopup(this);

		// With no event, every type is offered. Otherwise, only the current type's group is shown,
		// with its code marked as selected.
		if (tEvent != null)
	    	ap.setSelectedCode(tEvent.getCode());
		
		if (tEvent == null)
			ap.setShowAll(true);
		else
			ap.setGroup(false, EventTypes.getGroup(tEvent.getCode()));
	    ap.setOnDismissListener(new DismissListener(this, ap, anchor));
	    ap.setOnCancelListener(new CancelListener(this, anchor));
	    
		// The scroller is hidden while the popup is open. It is passed to both listeners, and the
		// popup is kept in the inherited actionPopup field.
		anchor.setVisibility(View.INVISIBLE);
	    ap.show();

	    actionPopup = ap;
	}

    @Override
	public void onCreate(Bundle icicle)
	{
		// The base class loads the layout and sets up the row widget arrays that updateUI and
		// onClick index.
		super.initLayout(icicle, R.layout.eventedit);

		setTitle(ResourceText.getString(this, 1420, new Object[0]));

		priLayout = (LinearLayout)findViewById(R.id.pri_layout);
		abortLayout = (LinearLayout)findViewById(R.id.abort_layout);
		
		super.setStyle(5, lightTheme? 40559 : 7791);
		
		// Each of the five shortcut buttons reports to onClick, which opens the plug-in
		// configuration.
		for (int i = 0; i < 5; i++)
    	{
    		shortcutButtons[i].setOnClickListener(this);
    	}
    	
		abortCheckbox = (CheckBox)findViewById(R.id.abort_checkbox);
		
		prioritySpinner = (Spinner)findViewById(R.id.priority_spinner);
		prioritySpinner.setAdapter(DialogUtil.makeSpinnerAdapter(this, 33));

		DialogUtil.setLabelText(this, R.id.priority_label, 963);
		DialogUtil.setLabelText(this, R.id.abort_label, 1470);
		
		// restore from saved state if it exists (rotate), else from original intent
		Bundle bundle;
        // After a rotation, the event comes from the tevt entry written by onSaveInstanceState. On
        // first start, it comes from the intent's scntxt extra.
        if (icicle == null)
        {
            bundle = getIntent().getBundleExtra("scntxt");
        }
        else
        	bundle = icicle.getBundle("tevt");			

        if (bundle == null)
        {
        	// only show action popup on first startup - not on rotate 
        	if (icicle == null)
        		showActionPopup();
        }
        else
        {
			tEvent = new TaskerEvent(new BundleWrapper(bundle));
			updateUI(-1);
        }
        
        boolean showEventHint = true;
        // For group 999 events, hint 1535 is offered first. The general hint 149 is skipped when
        // that call returns true.
        if (tEvent != null && (EventTypes.getGroup(tEvent.getCode()) == 999))
        	showEventHint = !HintHelper.showOnce(this, 1, 1535, 1);
        
        if (showEventHint)
        	HintHelper.showOnce(this, 0, 149, 2);
		// Registers this activity as the listener for spinner 0, so onItemSelected sees its
		// changes.
		super.setSpinnerListener(this, 0);		
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item 8 reopens the type popup. The help and settings items depend on the current event.
		MenuHelper.addItem(this, 8, 362, menu);

		if (tEvent != null)
		{
			if (tEvent.getHelpTopic() != null)
				MenuHelper.addHelp(this, 7777, menu);
			int type = tEvent.getCode();
			if (type == 3000 || type == 3001)
				MenuHelper.addActionItem(this, 564, menu, 830, R.attr.iconPrefsAB);
		}
		
		return super.addBaseMenu(menu, 1366, 1946);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;		
		switch (item.getItemId())
		{
		case android.R.id.home:
			// Home saves like the back key does. If validation fails, the editor stays open.
			validateAndSave();
			break;
        case 564:
        	// The permission prompt comes first when needed, and its callback takes over.
        	// Otherwise, Settings opens at tab 1 with flags 1.
        	if (PermissionPrompt.isNeeded(this))
        		PermissionPrompt.create(this, new ResultCallback(this)).show(this);
        	else	
        		startSettings(1, 1);
        	break;
        case 8:
        	showActionPopup();
        	break;
		case 6:
			// Cancel returns no data, so the caller keeps its event unchanged.
			setResult(RESULT_CANCELED, null);
			finish();
			break;
		case 7777:
			HTMLView.show(this, helpUrl("eh", tEvent.getHelpTopic()), -1, InformKind.Inform);
			break;
		default:
			// Items not handled above go to the base help handler, which decides whether the item
			// was consumed.
			consumed = handleHelp(item, "help/eh_index.html", "activity_eventedit.html");
			break;
		}
		return consumed;
	}

	public void onClick(View view)
	{            
    	// The clicked view is found by identity against every row's widgets.
    	for (int row = 0; row < MAX_ROWS; row++)
    	{
        	if(view == shortcutButtons[row]) 
    		{
    			// Plug-in configuration always uses row 0 and request code 1, which
    			// onActivityResult handles.
    			pendingRow = 0;
    			Intent i = IntentUtil.makeEditIntent(this, ActionKind.Event, tEvent.getTextArg(0), tEvent.getCode(), null);
    			if (i != null)
    				startActivityForResult(i, 1);
    		}
    		else if (view == helperButtons[row])
    		{
    			editors[row].requestFocus();
    			
            	String kind = EventTypes.getStringKind(tEvent.getCode(), row);
            	
            	// Kinds p and sms pick into the row's editor. pendingRow records which editor
            	// receives the file result.
            	if (kind.equals("p") || kind.equals("sms"))
            	{
            		FileRequestUtil.startPick(this, editors[row], true);
            		pendingRow = row;
            	}
            	else if (kind.equals("m"))
            		showActionChooser(new ActionCallback(this),
            				actionList());
            	else if (kind.equals("acc"))
            		DialogUtil.showNote(this, 47, new Object[0]);
                else if (kind.equals("f"))
                	pickFile(row, FileKind.File, null);
    		}
    		else if (view == selectButtons[row])
    		{
    			editors[row].requestFocus();

    			// Row 0 of types 3050 and 3060 uses picker 1117, and all other rows use picker
    			// 691.
    			if ((tEvent.getCode() == 3050 ||
    					tEvent.getCode() == 3060) && row == 0)
    				showPicker(1117,
    						false,
    						tEvent,
    						null);
    			else
    				showPicker(691,
    						false,
    						tEvent,
    						null);
    		}
    		else if (view == appIcons[row] && tEvent.getArgType(row) == EventTypes.APP)
    		{
    			pendingRow = row;
    			startActivityForResult(
    					AppSelect.createIntent(true,
    							false,
    							false,
    							false,
    							tEvent.getCode() == 2000,
						false,
						null, null),
    						6);
    		}                
    	}
	}
    
    public void onActivityResult(int request, int result, Intent data)
    {    	
    	super.onActivityResult(request, result, data);
    	
        if (FileRequestUtil.isFileRequest(request))
        {
        	// The picked file's content goes into the editor of pendingRow, and a warning is shown
        	// if that fails.
        	if (!FileRequestUtil.handleResult(request, result, data, getContentResolver(), editors[pendingRow], 2, false))
        		DialogUtil.showWarning(this, 1354, new Object[0]);
        }
        else if (request == 1)	// plug-in configuration
        {
            pendingRow =0;

    		if (result == RESULT_OK)
    		{
    	        Bundle pluginResult = IntentUtil.getBundle(data);
    			// A successful result with no bundle is ignored.
    			if (pluginResult == null)
    				;
    			else if (IntentUtil.isValid(pluginResult))
    			{
    				// The bundle goes into argument 0 before applyPluginResult, which works on the
    				// event. Rows 0, 2 and 1 are then refreshed.
    				tEvent.setPluginBundle(0, pluginResult);
    				IntentUtil.applyPluginResult(tEvent, tEvent.getCode(), ActionKind.Event);
    				updateUI(pendingRow);
    				updateUI(2);
    				updateUI(1);
    			}
    			else	// validation failed
    				DialogUtil.showError(this,	75, new Object[0]);
    		}
    		else if (result == RESULT_CANCELED)
    			TaskerLog.info("EventEdit", "Cancelled");
    		else
    			TaskerLog.info("EventEdit", "R: " + result);
    	}
        else if (request == 7)
        {
    		if (result == RESULT_OK)
    			openFile(data.getExtras().getString("path"), EventTypes.getStringKind(tEvent.getCode(), pendingRow), false);
        }
        else if (request == 6)
        {
    		if (result == RESULT_OK)
    		{
    			ExtraParser ep = new ExtraParser(new BundleWrapper(data.getBundleExtra("ssc")));
	
    			// no apps chosen: clear the app param
    			if (ep.getCount() == 0)
    				tEvent.getAppArg(pendingRow).clear();
    			else
    				tEvent.setAppArg(pendingRow, ep.getPackages(), ep.getClasses(), ep.getLabels());
    				
    			updateUI(pendingRow);
    			
    			int type = tEvent.getCode();
    			// For types 2000 and 461, choosing apps while the accessibility service is not
    			// running prompts at once, rather than waiting until save.
    			if ((type == 2000 || type == 461) &&
    					!MyAccessibilityService.isRunning())
    				showConfirmDialog();
   		}
    	}
    }

	@Override
	protected void onSaveInstanceState(Bundle sis)
	{
		super.onSaveInstanceState(sis);
		
    	if (tEvent != null)
    	{
	    	// The UI is copied into the event before packing, so edits not yet saved survive a
	    	// rotation under the key tevt.
	    	readUiIntoEvent();
			sis.putBundle("tevt", tEvent.pack(0).getBundle());    		
    	}
    }

	
	public void onStartTrackingTouch(SeekBar seekBar) {	}
	public void onStopTrackingTouch(SeekBar seekBar) {	}

	public void onDestroy()
	{
	   	super.onDestroy();

   	    // Drops view and event references after destruction. Sample recording cannot resume,
   	    // because onPause has already stopped listening.
   	    prioritySpinner = null;
   	    abortCheckbox = null;
		abortLayout = null;
		priLayout = null; 

		samplesX = samplesY = samplesZ = null;
		
	    tEvent = null;
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		// Only type 447 reacts to the spinner. It refreshes row 2 so that the divider follows the
		// choice.
		if (tEvent.getCode() == 447)
			updateUI(2);
	}

	@Override
	public void onNothingSelected(AdapterView parent)	{}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {	}
}
