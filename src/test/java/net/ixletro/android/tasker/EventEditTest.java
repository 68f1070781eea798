package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class EventEditTest
{
	private ActivityController<EventEdit> controller;

	private EventEdit start(TaskerEvent event)
	{
		controller = editor(event);
		return controller.get();
	}

	// picks a type in the popup, which lists a group (-1: all)
	private static void pick(EventEdit ee, int group, int code)
	{
		click((ListView) ee.actionPopup.findViewById(android.R.id.list), EventTypes.getCodes(group).indexOf(code));
	}

	@Test
	public void newEventPopupListsTypesAndBuildsRows()
	{
		EventEdit ee = start(null);
		assertEquals(EventTypes.getCodes(-1).size(), ((ListView) ee.actionPopup.findViewById(android.R.id.list)).getCount());
		pick(ee, -1, 8);
		assertEquals(8, ee.tEvent.getCode());
		assertEquals(View.VISIBLE, ee.findViewById(R.id.content_scroller).getVisibility());
		assertEquals("#5500", ee.labels[0].getText().toString());
		assertEquals("60", ee.editors[0].getText().toString());
		assertFalse(ee.labels[2].isShown());
		assertTrue(ee.labels[1].isShown());
	}

	@Test
	public void newEventWithNothingToEditReturnsAtOnce()
	{
		EventEdit ee = start(null);
		pick(ee, -1, 100);
		assertTrue(ee.isFinishing());
		assertEquals(100, result(ee).getCode());
	}

	@Test
	public void cancellingThePopupWithNoEventCancelsTheEditor()
	{
		EventEdit ee = start(null);
		ee.actionPopup.cancel();
		idle();
		assertTrue(ee.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ee).getResultCode());
	}

	@Test
	public void editShowsEachArgumentByType()
	{
		TaskerEvent ev = new TaskerEvent(8);
		ev.getIntArg(1).setVariable("%count");
		EventEdit ee = start(ev);
		assertEquals("60", ee.editors[0].getText().toString());
		assertEquals("%count", ee.editors[1].getText().toString());
		assertEquals("#1167", ee.editors[1].getHint().toString());
		assertEquals(View.VISIBLE, ee.findViewById(R.id.pri_layout).getVisibility());

		ev.setIntArg(0, 5);
		ev.setIntArg(1, -1);
		ee = start(ev);
		assertEquals("5", ee.editors[0].getText().toString());
		assertEquals("", ee.editors[1].getText().toString());

		ee = start(new TaskerEvent(3001));
		assertEquals(2, ee.choiceSpinners[1].getSelectedItemPosition());
		assertTrue(ee.choiceSpinners[2].isShown());

		ev = new TaskerEvent(3050);
		ev.setStringArg(1, "text");
		ee = start(ev);
		assertEquals("%", ee.editors[0].getText().toString());
		assertEquals("text", ee.editors[1].getText().toString());
		assertTrue(ee.selectButtons[0].isShown());

		ev = new TaskerEvent(461);
		ev.setAppArg(0, "a.b", "a.b.Main", "Ab");
		ee = start(ev);
		assertEquals("Ab", ee.appLabels[0].getText().toString());
		assertTrue(ee.appIcons[0].isShown());
		assertEquals(View.VISIBLE, ee.findViewById(R.id.abort_layout).getVisibility());

		ev = new TaskerEvent(448);
		ev.setBoolArg(0, true);
		ee = start(ev);
		assertTrue(ee.boolChecks[0].isChecked());
		assertEquals(View.GONE, ee.findViewById(R.id.pri_layout).getVisibility());
	}

	@Test
	public void beginnerModeHidesPriorityAndSelectButtons()
	{
		TaskerEvent ev = new TaskerEvent(3050);
		DialogUtil.getPrefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putBoolean("beginnerMode", true).commit();
		EventEdit ee = start(ev);
		assertEquals(View.GONE, ee.findViewById(R.id.pri_layout).getVisibility());
		assertFalse(ee.selectButtons[0].isShown());
	}

	@Test
	public void backReturnsTheEditedEvent()
	{
		TaskerEvent ev = new TaskerEvent(447);
		ev.setPriority(3);
		EventEdit ee = start(ev);
		ee.choiceSpinners[0].setSelection(2);
		ee.editors[1].setText("one");
		ee.editors[2].setText("two");
		assertTrue(back(ee));
		TaskerEvent got = result(ee);
		assertEquals(447, got.getCode());
		assertEquals(3, got.getPriority());
		assertEquals(2, got.getIntArg(0).getValue());
		assertEquals("one", got.getStringArg(1).getText());
		assertEquals("two", got.getStringArg(2).getText());

		ee = start(new TaskerEvent(8));
		ee.editors[1].setText("%n");
		assertTrue(back(ee));
		got = result(ee);
		assertEquals(60, got.getIntArg(0).getValue());
		assertEquals("%n", got.getIntArg(1).getVariable());
	}

	// each broken row keeps the editor open with its message
	@Test
	public void saveRefusesInvalidRows()
	{
		String[][] cases = {
			{ "8", "0", "", "#524 #5500 " },
			{ "8", "0", "9999", "#5500 #556 (1-3600)" },
			{ "201", "0", "", "#228 #5510 " },
			{ "3000", "1", "1, 2", "#651" },
			{ "447", "1", "bad\u0001", "#1248 #5506 " },
			{ "3050", "0", "%1", "#1093" },
			{ "3050", "0", "#77", "#228 #5523 " },
		};
		for (String[] c : cases)
		{
			EventEdit ee = start(new TaskerEvent(Integer.parseInt(c[0])));
			if (c[0].equals("3000"))
				ee.editors[0].setText("name");
			ee.editors[Integer.parseInt(c[1])].setText(c[2].replace("\\u0001", "\u0001"));
			assertFalse(c[0], back(ee));
			assertEquals(c[0], c[3], alert());
		}
	}

	@Test
	public void accessibilityTypesConfirmBeforeReturning()
	{
		TaskerEvent ev = new TaskerEvent(2000);
		ev.setAppArg(0, "a.b", "a.b.Main", "Ab");
		EventEdit ee = start(ev);
		assertFalse(back(ee));
		assertEquals("#1843", alert());
		press(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ee.isFinishing());
		assertFalse(back(ee));
		press(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog(), android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ab", result(ee).getAppArg(0).getLabel());
	}

	@Test
	public void cancelItemCancels()
	{
		EventEdit ee = start(new TaskerEvent(8));
		ee.onOptionsItemSelected(new RoboMenuItem(6));
		assertTrue(ee.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(ee).getResultCode());
	}

	@Test
	public void changeTypeOffersTheGroupAndRebuildsRows()
	{
		EventEdit ee = start(new TaskerEvent(8));
		ee.onOptionsItemSelected(new RoboMenuItem(8));
		ListView list = (ListView) ee.actionPopup.findViewById(android.R.id.list);
		assertEquals(EventTypes.getCodes(1).size(), list.getCount());
		assertTrue(list.isItemChecked(EventTypes.getCodes(1).indexOf(8)));
		pick(ee, 1, 447);
		assertEquals(447, ee.tEvent.getCode());
		assertTrue(ee.choiceSpinners[0].isShown());
		assertTrue(ee.editors[2].isShown());
		ee.editors[1].setText("a string longer than ten");
		assertEquals("a string longer than ten", ee.editors[1].getText().toString());

		ee.onOptionsItemSelected(new RoboMenuItem(8));
		pick(ee, 1, 448);
		assertTrue(ee.boolChecks[0].isShown());
		assertFalse(ee.labels[1].isShown());
		assertFalse(ee.editors[2].isShown());
	}

	@Test
	public void recreateKeepsEdits()
	{
		start(new TaskerEvent(8)).editors[0].setText("42");
		controller.recreate();
		idle();
		assertEquals("42", controller.get().editors[0].getText().toString());
	}

	@Test
	public void type447DividerFollowsTheChoice()
	{
		EventEdit ee = start(new TaskerEvent(447));
		assertEquals(View.VISIBLE, ee.dividers[2].getVisibility());
		ee.choiceSpinners[0].setSelection(2);
		idle();
		assertEquals(View.GONE, ee.dividers[2].getVisibility());
		ee.choiceSpinners[0].setSelection(1);
		idle();
		assertEquals(View.VISIBLE, ee.dividers[2].getVisibility());
	}

	@Test
	public void hintsShowOnce()
	{
		start(new TaskerEvent(950));
		assertEquals("#1535", alert());
		start(new TaskerEvent(950));
		assertEquals("#149", alert());
		org.robolectric.shadows.ShadowAlertDialog.reset();
		start(new TaskerEvent(8));
		assertEquals("", alert());
	}
}
