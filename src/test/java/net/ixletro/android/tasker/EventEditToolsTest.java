/*
 * Robolectric tests of the helper tools on EventEdit's rows: gesture recording from volume-key
 * presses and accelerometer samples, the gesture-settings permission prompt, app and file
 * choosers, the intent-action list, variable selection, plug-in configuration and help menu items.
 * Most tests fake a chooser's reply by feeding an Intent back to the editor through receiveResult,
 * and then check the row and any alert.
 */
package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EventEditToolsTest
{
	/**
	 * Package-manager and sensor fakes are registered on this application, so they apply to every
	 * activity a test builds.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * In these tests a press with repeat count 1 toggles recording on or off, and presses with
	 * count 0 fall between samples.
	 */
	private static void key(EventEdit ee, int repeat)
	{
		ee.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, repeat));
		idle();
	}

	/**
	 * Makes package-manager queries for the given intent return an app with this package, class
	 * and label.
	 */
	private void addApp(Intent filter, String pkg, String cls, String label)
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = cls;
		info.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(filter, info);
	}

	/**
	 * Takes the next activity started for a result and checks that it used the expected request
	 * code.
	 */
	private static ShadowActivity.IntentForResult started(Activity a, int request)
	{
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, next.requestCode);
		return next;
	}

	@Test
	public void gestureIsRecordedFromKeysAndTheAccelerometer()
	{
		Sensor acc = addAccelerometer(app);
		EventEdit ee = editor(new TaskerEvent(3000)).get();
		key(ee, 1);
		assertTrue(sensors(app).hasListener(ee));
		// A single sample is enough to raise this toast while recording is still running.
		feed(app, acc, 0.5f, 9.8f, 0.2f);
		assertEquals("#851", ShadowToast.getTextOfLatestToast());
		feed(app, acc, 6f, 2f, 5f);
		key(ee, 0);
		key(ee, 1);
		assertFalse(sensors(app).hasListener(ee));
		// The toast ends with the sample count, which is 2 here.
		assertEquals("#238 2", ShadowToast.getTextOfLatestToast());
		String samples = ee.editors[1].getText().toString();
		// Each sample is written as three values with two decimals, each followed by a comma, one
		// sample per line.
		assertEquals("0.50, 9.80, 0.20,\n6.00, 2.00, 5.00", samples);
		ArrayList<Float> x = new ArrayList<Float>();
		// parseSamples splits the text into x, y and z lists, so x.get(1) is the second sample's
		// x, which is 6.
		assertTrue(EventTypes.parseSamples(samples, x, new ArrayList(), new ArrayList()));
		assertEquals(6f, x.get(1), 0f);
		// A line with only two values and an empty text are both refused.
		assertFalse(EventTypes.parseSamples("1, 2", x, x, x));
		assertFalse(EventTypes.parseSamples("", x, x, x));
	}

	@Test
	public void gestureRecordingRefusesBadRecordings()
	{
		EventEdit ee = editor(new TaskerEvent(3000)).get();
		key(ee, 1);
		// With no accelerometer registered, starting a recording only shows an alert.
		assertEquals("#1522 #467", alert());

		Sensor acc = addAccelerometer(app);
		ActivityController<EventEdit> c = editor(new TaskerEvent(3000));
		ee = c.get();
		key(ee, 1);
		feed(app, acc, 1f, 9f, 1f);
		feed(app, acc, 2f, 8f, 1f);
		key(ee, 0);
		key(ee, 1);
		// These two close samples are refused, and the samples row stays empty.
		assertEquals("#1397", alert());
		assertEquals("", ee.editors[1].getText().toString());

		key(ee, 1);
		for (int i = 0; i < 70; i++)
		{
			// Even steps feed 10.5, 10.5, 10.5 and odd steps feed 1.5, 10.5, 1.5, which gives
			// seventy alternating samples.
			feed(app, acc, 10.5f - i % 2 * 9, 10.5f, 10.5f - i % 2 * 9);
			if (i > 0)
				key(ee, 0);
		}
		key(ee, 1);
		assertEquals("#519", alert());

		key(ee, 1);
		// Pausing the editor while it is recording unregisters the sensor listener.
		c.pause();
		assertFalse(sensors(app).hasListener(ee));
	}

	@Test
	public void gestureSettingsOpenAfterThePermissionPrompt()
	{
		EventEdit ee = editor(null).get();
		click((ListView) ee.actionPopup.findViewById(android.R.id.list), EventTypes.getCodes(-1).indexOf(3001));
		// Picking type 3001 shows a hint while no "accMax" is stored; the end of the test shows
		// that no hint appears once it is stored.
		assertEquals("#1922", alert());
		// Without the permission, menu item 564 first shows the prompt, and its positive button
		// opens Settings with "tno" 1 and "flags" 1.
		ee.onOptionsItemSelected(new RoboMenuItem(564));
		assertEquals(PermissionPrompt.PERMISSION, alert());
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent settings = shadowOf(ee).getNextStartedActivity();
		assertEquals(Settings.class.getName(), settings.getComponent().getClassName());
		assertEquals(1, settings.getIntExtra("tno", -1));
		assertEquals(1, settings.getIntExtra("flags", -1));

		shadowOf(app).grantPermissions(PermissionPrompt.PERMISSION);
		// Once the permission is granted, the same item opens Settings directly.
		ee.onOptionsItemSelected(new RoboMenuItem(564));
		assertEquals(1, shadowOf(ee).getNextStartedActivity().getIntExtra("tno", -1));

		DialogUtil.getPrefs(app).edit().putFloat("accMax", 14f).commit();
		ShadowAlertDialog.reset();
		ee = editor(null).get();
		click((ListView) ee.actionPopup.findViewById(android.R.id.list), EventTypes.getCodes(-1).indexOf(3001));
		assertEquals("", alert());
	}

	@Test
	public void appRowTakesTheAppsChosenInAppSelect()
	{
		addApp(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.app", "com.example.app.Main", "Example");
		EventEdit ee = editor(new TaskerEvent(461)).get();
		ee.appIcons[0].performClick();
		// The app icon starts AppSelect with request 6. The test runs a real AppSelect on that
		// intent, picks "Example" and feeds its result back.
		Intent request = started(ee, 6).intent;
		AppSelect select = Robolectric.buildActivity(AppSelect.class, request).setup().get();
		ListView list = (ListView) select.findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals("Example"))
				click(list, i);
		assertTrue(back(select));
		shadowOf(ee).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		idle();
		assertEquals("Example", ee.appLabels[0].getText().toString());
		assertEquals("#523", alert());

		Bundle none = new Bundle();
		// A reply whose "ssc" bundle is empty clears the app row and leaves the argument unset.
		shadowOf(ee).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("ssc", none));
		assertFalse(ee.appLabels[0].isShown());
		assertFalse(ee.tEvent.getAppArg(0).isSet());
	}

	@Test
	public void fileRowsTakePickedFiles() throws Exception
	{
		// For type 202, helper button 1 asks the system to get content, and the returned file
		// Uri's path fills editor 1.
		EventEdit ee = editor(new TaskerEvent(202)).get();
		ee.helperButtons[1].performClick();
		ShadowActivity.IntentForResult pick = shadowOf(ee).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File file = File.createTempFile("pick", ".txt");
		shadowOf(ee).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getPath(), ee.editors[1].getText().toString());
		// A Uri for a file that doesn't exist is refused with an alert.
		shadowOf(ee).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(file + ".gone"))));
		assertEquals("#1354", alert());

		// For type 201, helper button 0 opens FileSelect with request 7, which lists the external
		// storage directory, so the test creates it and writes a.txt there.
		ee = editor(new TaskerEvent(201)).get();
		ee.helperButtons[0].performClick();
		Intent choose = started(ee, 7).intent;
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), new byte[1]);
		FileSelect chooser = Robolectric.buildActivity(FileSelect.class, choose).setup().get();
		ListView files = (ListView) chooser.findViewById(android.R.id.list);
		for (int i = 0; i < files.getCount(); i++)
			if (files.getItemAtPosition(i).equals("a.txt"))
				click(files, i);
		shadowOf(ee).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals(new File(dir, "a.txt").getPath(), ee.editors[0].getText().toString());
	}

	@Test
	public void actionRowOffersIntentActions()
	{
		EventEdit ee = editor(new TaskerEvent(203)).get();
		// The helper opens a list dialog of intent actions; items 0 and 1 fill the battery-low and
		// boot-completed actions.
		ee.helperButtons[0].performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals(Intent.ACTION_BATTERY_LOW, ee.editors[0].getText().toString());
		ee.helperButtons[0].performClick();
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals(Intent.ACTION_BOOT_COMPLETED, ee.editors[0].getText().toString());
	}

	@Test
	public void selectButtonInsertsAVariable() throws Exception
	{
		// The stored data supplies the variable list that select button 0 offers.
		writeData(app, "{\"variables\": [\"%Data\"]}");
		TaskerEvent ev = new TaskerEvent(3050);
		ev.setStringArg(1, "with %Inner");
		EventEdit ee = editor(ev).get();
		ee.selectButtons[0].performClick();
		assertEquals("#1117", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		assertEquals("%Data", ee.editors[0].getText().toString());
		ee.editors[1].setText("");
		// With editor 1 emptied, select button 1 still offers two items, and item 1 is %Inner.
		ee.selectButtons[1].performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("#691", shadowOf(d).getTitle().toString());
		assertEquals(2, shadowOf(d).getItems().length);
		shadowOf(d).clickOnItem(1);
		idle();
		assertEquals("%Inner", ee.editors[1].getText().toString());
	}

	@Test
	public void pluginEventIsConfiguredByItsApp()
	{
		// Registers an edit screen for the plug-in action, so picking PLUGIN_BASE fills the row
		// with that app's label.
		addApp(new Intent(EventTypes.ACTION_EDIT_CONDITION), "com.example.plugin", "com.example.plugin.Edit", "Plug");
		EventEdit ee = editor(null).get();
		click((ListView) ee.actionPopup.findViewById(android.R.id.list), EventTypes.getCodes(-1).indexOf(EventTypes.PLUGIN_BASE));
		assertEquals("Plug", ee.appLabels[0].getText().toString());
		// Back is refused with an alert until the plug-in has been configured.
		assertFalse(back(ee));
		assertEquals("#340", alert());

		ee.shortcutButtons[0].performClick();
		Intent edit = started(ee, 1).intent;
		assertEquals("com.example.plugin.Edit", edit.getComponent().getClassName());
		Bundle bad = new Bundle();
		bad.putParcelable("i", new Intent());
		// A settings bundle that holds an Intent is refused with an alert.
		shadowOf(ee).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(TextParam.EXTRA_BUNDLE, bad));
		assertEquals("#75", alert());
		Bundle good = new Bundle();
		good.putString("k", "v");
		shadowOf(ee).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra(TextParam.EXTRA_BUNDLE, good).putExtra(TextParam.EXTRA_BLURB, "blurb"));
		// An accepted reply shows the label and the blurb on two lines.
		assertEquals("Plug\nblurb", ee.appLabels[0].getText().toString());
		assertTrue(back(ee));
		TaskerEvent got = result(ee);
		assertEquals("v", got.getTextArg(0).getSettings().getString("k"));
		ee = editor(got).get();
		ee.shortcutButtons[0].performClick();
		// Reopening the saved event passes the stored blurb back to the plug-in's edit screen.
		assertEquals("blurb", started(ee, 1).intent.getStringExtra(TextParam.EXTRA_BLURB));
	}

	@Test
	public void helpItemsOpenTheirPages()
	{
		EventEdit ee = editor(new TaskerEvent(8)).get();
		// Item 7777 opens the help page for the event type in HTMLView, and item 9 opens the
		// editor's own page.
		ee.onOptionsItemSelected(new RoboMenuItem(7777));
		Intent help = shadowOf(ee).getNextStartedActivity();
		assertEquals(HTMLView.class.getName(), help.getComponent().getClassName());
		assertEquals("http://localhost:8765/help/eh_timer.html", help.getStringExtra("url"));
		ee.onOptionsItemSelected(new RoboMenuItem(9));
		assertEquals("http://localhost:8765/help/activity_eventedit.html", shadowOf(ee).getNextStartedActivity().getStringExtra("url"));
	}
}
