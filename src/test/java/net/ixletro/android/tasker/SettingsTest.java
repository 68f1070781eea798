package net.ixletro.android.tasker;

import static net.ixletro.android.tasker.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import guideserver.GuideServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = DialogUtil.getPrefs(app);
	private ActivityController<Settings> controller;

	private Settings start(int tab)
	{
		controller = Robolectric.buildActivity(Settings.class, new Intent().putExtra("tno", tab)).setup();
		idle();
		return controller.get();
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void set(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void tap(Activity a, int id)
	{
		a.findViewById(id).performClick();
		idle();
	}

	@Test
	public void openLoadsStoredValuesOrDefaultsOnTheChosenTab()
	{
		prefs.edit().putLong("guped", 200).putBoolean("tpEn", false).commit();
		Settings s = start(2);
		assertEquals(4, s.getActionBar().getTabCount());
		assertEquals("#1222", s.getActionBar().getTabAt(0).getText().toString());
		assertEquals(2, s.getActionBar().getSelectedNavigationIndex());
		assertEquals("1500", text(s, R.id.launch_check_time_edit));
		assertEquals("200", text(s, R.id.gps_check_time_edit));
		assertEquals("90", text(s, R.id.gps_check_timeout_edit));
		assertEquals("3.5", text(s, R.id.gesture_match_radius_edit));
		assertEquals(9, s.profileTextsizeSeeker.getProgress());
		assertEquals("17", s.profileTextsizeValue.getText().toString());
		assertFalse(((CheckBox) s.findViewById(R.id.tips_checkbox)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.haptic_checkbox)).isChecked());
		assertEquals("#391", text(s, R.id.settings_divider_lock));

		controller.pause();
		controller = Robolectric.buildActivity(Settings.class).setup();
		assertEquals(2, controller.get().getActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void backStoresEveryValueAndReturnsOk()
	{
		Settings s = start(0);
		set(s, R.id.launch_check_time_edit, "2000");
		tap(s, R.id.haptic_checkbox);
		assertTrue(back(s));
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals(2000, prefs.getLong("lperiod", 0));
		assertFalse(prefs.getBoolean("sHapt", true));
		assertEquals(120, prefs.getLong("wfpiod", 0));
		assertEquals("PBEWithMD5And128BitAES-CBC-OpenSSL", prefs.getString("kcph", null));
		assertEquals(17, prefs.getInt("pTs", 0));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		s = start(0);
		s.findViewById(R.id.widget_priority_seeker).setTag(null);
		((android.widget.SeekBar) s.findViewById(R.id.widget_priority_seeker)).setProgress(20);
		assertTrue(back(s));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	// each broken rule keeps the screen open with its message and stores nothing
	@Test
	public void saveRulesRefuseBadValues()
	{
		Object[][] cases = {
			{ "#524 #735", R.id.iterations_edit, "" },
			{ "#625 #735", R.id.iterations_edit, "0" },
			{ "#1349", R.id.launch_check_time_edit, "50" },
			{ "#791 25", R.id.wifi_check_time_edit, "20" },
			{ "#1550", R.id.wifi_check_timeout_edit, "110" },
			{ "#1597", R.id.off_check_timeout_edit, "20" },
			{ "#1779 25", R.id.bt_check_time_edit, "20" },
			{ "#668", R.id.bt_check_timeout_edit, "110" },
			{ "#375", R.id.off_check_timeout_edit, "28" },
			{ "#1357", R.id.off_check_time_edit, "60" },
			{ "#485 25", R.id.wifi_check_timeout_edit, "1", R.id.bt_check_timeout_edit, "1", R.id.off_check_timeout_edit, "16", R.id.off_check_time_edit, "21" },
			{ "#1836", R.id.gps_check_timeout_edit, "120" },
			{ "#1647", R.id.lock_all_checkbox, null },
		};
		for (Object[] c : cases)
		{
			Settings s = start(0);
			for (int i = 1; i < c.length; i += 2)
				if (c[i + 1] == null)
					tap(s, (Integer) c[i]);
				else
					set(s, (Integer) c[i], (String) c[i + 1]);
			assertFalse(back(s));
			assertEquals(c[0], alert());
			assertTrue(prefs.getAll().isEmpty());
		}
	}

	@Test
	public void newLockCodeIsConfirmedBeforeLeaving()
	{
		Settings s = start(0);
		set(s, R.id.lock_code_edit, "1234");
		assertFalse(back(s));
		assertEquals("#1218", alert());
		assertEquals("1234", prefs.getString("lcD", ""));
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
	}

	@Test
	public void resetAndCancelItems()
	{
		prefs.edit().putLong("lperiod", 2000).commit();
		Settings s = start(0);
		s.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("1500", text(s, R.id.launch_check_time_edit));
		assertEquals(1023, Settings.getChangeFlags());
		assertFalse(prefs.contains("lperiod"));

		prefs.edit().putLong("lperiod", 2000).commit();
		s = start(0);
		prefs.edit().putLong("lperiod", 3000).putString("new", "x").commit();
		s.onOptionsItemSelected(new RoboMenuItem(3));
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(s).getResultCode());
		assertEquals(2000, prefs.getLong("lperiod", 0));
		assertFalse(prefs.contains("new"));
	}

	@Test
	public void beginnerModeHidesOptionalRowsUnlessThereAreProjects() throws Exception
	{
		Settings s = start(0);
		tap(s, R.id.beginner_mode_checkbox);
		assertEquals(View.GONE, s.findViewById(R.id.lock_code_layout).getVisibility());
		tap(s, R.id.beginner_mode_checkbox);
		assertEquals(View.VISIBLE, s.findViewById(R.id.lock_code_layout).getVisibility());

		prefs.edit().putBoolean("beginnerMode", true).commit();
		assertEquals(View.GONE, start(0).findViewById(R.id.extra_loggin_layout).getVisibility());

		prefs.edit().clear().commit();
		writeData(app, "{\"projects\": [\"one\", \"two\"]}");
		s = start(0);
		tap(s, R.id.beginner_mode_checkbox);
		assertEquals("#1559", alert());
		assertFalse(((CheckBox) s.findViewById(R.id.beginner_mode_checkbox)).isChecked());
	}

	@Test
	public void gestureCalibrationSuggestsARadius() throws Exception
	{
		Settings s = start(1);
		tap(s, R.id.button_gesture_calibrate);
		assertEquals("#1522 #467", alert());

		Sensor acc = addAccelerometer(app);
		tap(s, R.id.button_gesture_calibrate);
		assertEquals("#814", alert());
		feed(app, acc, 3f, -14f, 2f);
		assertTrue(sensors(app).hasListener(s));
		Thread.sleep(4100);
		feed(app, acc, 1f, 1f, 1f);
		assertEquals("3.5", text(s, R.id.gesture_match_radius_edit));
		assertEquals(14f, prefs.getFloat("accMax", 0), 0f);
		assertEquals("#1694", ShadowToast.getTextOfLatestToast());
		assertFalse(sensors(app).hasListener(s));
	}

	@Test
	public void languageWithoutAGuideOffersItsDownload() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		GuideServer server = GuideServer.start(new File("stubs/guide"), 0);
		prefs.edit().putString("guideUrl", server.url()).putString("lang", "de").commit();
		Settings s = start(0);
		assertEquals(View.VISIBLE, s.langDownloadButton.getVisibility());
		s.langSpinner.setSelection(0);
		idle();
		assertEquals("#394", alert());
		tap(s, R.id.button_lang_download);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		for (int i = 0; i < 250 && s.langDownloadButton.getVisibility() == View.GONE && progress.isShowing(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		server.stop();
		assertFalse(progress.isShowing());
		assertEquals(View.GONE, s.langDownloadButton.getVisibility());
		assertTrue(new File(HTMLView.getLanguageDir("en"), "userguide_en.html").exists());

		s.langSpinner.setSelection(2);
		idle();
		assertEquals("Warning: no userguide for this language yet", alert());
		assertEquals(View.VISIBLE, s.langDownloadButton.getVisibility());
	}
}
