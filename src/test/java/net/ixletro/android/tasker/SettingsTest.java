/*
 * Robolectric tests of the Settings screen: loading stored values or defaults on the chosen tab,
 * save rules on back, lock-code confirmation, the reset and cancel items, beginner mode, gesture
 * calibration, guide downloads from a local GuideServer, the task and icon choosers, change flags
 * with their hints, the static preference helpers, and how orientation and status-bar settings
 * apply to other screens. Each test opens the screen through start and checks the shared
 * preference store directly. Change flags are read through the static Settings.getChangeFlags, and
 * the checkbox loop resets them before each box.
 */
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
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.text.InputType;
import android.hardware.Sensor;
import android.view.View;
import android.view.WindowManager;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same store Settings saves into, so a test can check what back wrote.
	 */
	private final SharedPreferences prefs = DialogUtil.getPrefs(app);
	private ActivityController<Settings> controller;

	private Settings start(int tab)
	{
		// The "tno" extra chooses which tab opens, and idle lets posted work finish before the
		// checks.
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
		// Stored keys override the defaults in their fields, and every other field shows its
		// default.
		prefs.edit().putLong("guped", 200).putBoolean("tpEn", false).commit();
		Settings s = start(2);
		assertEquals(4, s.getActionBar().getTabCount());
		assertEquals("#1222", s.getActionBar().getTabAt(0).getText().toString());
		assertEquals(2, s.getActionBar().getSelectedNavigationIndex());
		assertEquals("1500", text(s, R.id.launch_check_time_edit));
		assertEquals("200", text(s, R.id.gps_check_time_edit));
		assertEquals("90", text(s, R.id.gps_check_timeout_edit));
		assertEquals("3.5", text(s, R.id.gesture_match_radius_edit));
		// Progress 9 and a shown size of 17 are the default pair, and the next test sees 17 saved
		// as "pTs".
		assertEquals(9, s.profileTextsizeSeeker.getProgress());
		assertEquals("17", s.profileTextsizeValue.getText().toString());
		assertFalse(((CheckBox) s.findViewById(R.id.tips_checkbox)).isChecked());
		assertTrue(((CheckBox) s.findViewById(R.id.haptic_checkbox)).isChecked());
		assertEquals("#391", text(s, R.id.settings_divider_lock));

		controller.pause();
		// Opened without "tno", the screen returns to tab 2, the one last shown.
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
		assertEquals(3.5f, prefs.getFloat("accMR", 0), 0f);
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) s.findViewById(R.id.wifi_check_time_edit)).getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, ((TextView) s.findViewById(R.id.gesture_match_radius_edit)).getInputType());
		assertEquals("PBEWithMD5And128BitAES-CBC-OpenSSL", prefs.getString("kcph", null));
		assertEquals(17, prefs.getInt("pTs", 0));
		// Nothing is broadcast while the widget priority is unchanged.
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		s = start(0);
		// With the seek bar's tag cleared, a new progress makes back broadcast a widget update.
		s.findViewById(R.id.widget_priority_seeker).setTag(null);
		((android.widget.SeekBar) s.findViewById(R.id.widget_priority_seeker)).setProgress(20);
		assertTrue(back(s));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	// each broken rule keeps the screen open with its message and stores nothing
	@Test
	public void saveRulesRefuseBadValues()
	{
		// Each row holds the expected alert, then pairs of a view id and its text; a null text
		// means the view is tapped instead of filled.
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
			// A refused save writes nothing, so the store stays empty after each case.
			assertTrue(prefs.getAll().isEmpty());
		}
	}

	@Test
	public void newLockCodeIsConfirmedBeforeLeaving()
	{
		Settings s = start(0);
		set(s, R.id.lock_code_edit, "1234");
		assertFalse(back(s));
		// The new code is already stored under "lcD" while the confirmation alert is showing.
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
		// Reset item 2 puts defaults back into the fields, sets change flags to 1023 (the ten low
		// bits), and removes stored keys.
		s.onOptionsItemSelected(new RoboMenuItem(2));
		assertEquals("1500", text(s, R.id.launch_check_time_edit));
		assertEquals(1023, Settings.getChangeFlags());
		assertFalse(prefs.contains("lperiod"));

		prefs.edit().putLong("lperiod", 2000).commit();
		s = start(0);
		prefs.edit().putLong("lperiod", 3000).putString("new", "x").commit();
		// Cancel item 3 returns the store to what it held when the screen opened: a later change
		// is reverted and a newly added key is dropped.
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
		// Ticking beginner mode hides the lock-code row at once, and unticking shows it again.
		tap(s, R.id.beginner_mode_checkbox);
		assertEquals(View.GONE, s.findViewById(R.id.lock_code_layout).getVisibility());
		tap(s, R.id.beginner_mode_checkbox);
		assertEquals(View.VISIBLE, s.findViewById(R.id.lock_code_layout).getVisibility());

		prefs.edit().putBoolean("beginnerMode", true).commit();
		// A stored beginner mode hides the extra-logging row as the screen opens.
		assertEquals(View.GONE, start(0).findViewById(R.id.extra_loggin_layout).getVisibility());

		prefs.edit().clear().commit();
		writeData(app, "{\"projects\": [\"one\", \"two\"]}");
		s = start(0);
		// With two projects in the data, beginner mode is refused with an alert and the box stays
		// unticked.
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
		// The peak is the largest absolute component, so this sample gives 14.
		feed(app, acc, 3f, -14f, 2f);
		assertTrue(sensors(app).hasListener(s));
		// Waiting past four seconds lets the next sample end the run.
		Thread.sleep(4100);
		feed(app, acc, 1f, 1f, 1f);
		// Both runs suggest a quarter of the stored peak as the radius: 14 gives 3.5 and 8 gives
		// 2.0.
		assertEquals("3.5", text(s, R.id.gesture_match_radius_edit));
		assertEquals(14f, prefs.getFloat("accMax", 0), 0f);
		assertEquals("#1694", ShadowToast.getTextOfLatestToast());
		assertFalse(sensors(app).hasListener(s));

		// a second, gentler run starts from no peak
		tap(s, R.id.button_gesture_calibrate);
		feed(app, acc, 8f, 2f, 0f);
		Thread.sleep(4100);
		feed(app, acc, 1f, 1f, 1f);
		assertEquals("2.0", text(s, R.id.gesture_match_radius_edit));
		assertEquals(8f, prefs.getFloat("accMax", 0), 0f);
	}

	@Test
	public void languageWithoutAGuideOffersItsDownload() throws Exception
	{
		// External storage is reported as mounted, so the downloaded guide can be written.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		GuideServer server = GuideServer.start(new File("stubs/guide"), 0);
		prefs.edit().putString("guideUrl", server.url()).putString("lang", "de").commit();
		Settings s = start(0);
		assertEquals(View.VISIBLE, s.langDownloadButton.getVisibility());
		// Choosing position 0 while the guide is missing shows an alert.
		s.langSpinner.setSelection(0);
		idle();
		assertEquals("#394", alert());
		tap(s, R.id.button_lang_download);
		// A download shows a progress dialog. The loop below polls up to 250 times 20 ms for the
		// button to hide or the dialog to close.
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

		// Position 2 has no guide, so it warns and shows the download button again.
		s.langSpinner.setSelection(2);
		idle();
		assertEquals("Warning: no userguide for this language yet", alert());
		assertEquals(View.VISIBLE, s.langDownloadButton.getVisibility());
	}

	@Test
	public void customNotificationTaskIsChosenFromTheTasks() throws Exception
	{
		Settings s = start(1);
		tap(s, R.id.custom_not_task_two_choose);
		// With no tasks stored, the chooser only shows a toast and opens no dialog.
		assertEquals("#1778", ShadowToast.getTextOfLatestToast());
		assertEquals("", alert());

		writeData(app, "{\"tasks\": [{\"id\": 2, \"name\": \"beta\"}, {\"id\": 1, \"name\": \"Alpha\"}, {\"id\": 3, \"name\": \"gamma\"}]}");
		prefs.edit().putInt("lTsk", 3).commit();
		tap(s, R.id.custom_not_task_two_choose);
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals("Alpha", list.getItemAtPosition(0));
		// "Alpha" comes first although it is stored second, and the checked row 2 is gamma, whose
		// id 3 matches "lTsk".
		assertEquals(2, list.getCheckedItemPosition());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertEquals("beta", text(s, R.id.custom_not_task_two_edit));
		// Choosing beta stores its id, 2, and fills the field with its name.
		assertEquals(2, prefs.getInt("lTsk", 0));
		assertTrue(back(s));
		assertEquals("beta", Settings.getCustomNotTask(app, 1));
	}

	@Test
	public void notificationIconIsChosenAndSaved()
	{
		Settings s = start(1);
		tap(s, R.id.not_icon);
		// Icon item 2 shows the transparent icon without an alert.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle();
		assertEquals(R.drawable.icon_transparent, shadowOf(((android.widget.ImageView) s.findViewById(R.id.not_icon)).getDrawable()).getCreatedFromResId());
		assertEquals("", alert());
		int sdk = Build.VERSION.SDK_INT;
		// With SDK_INT forced to 15, the same choice alerts; the real value comes back right after
		// the click so later code is unaffected.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
		tap(s, R.id.not_icon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		assertEquals("#1583", alert());
		assertTrue(back(s));
		assertEquals("icon_transparent", prefs.getString("cust_notification", null));
	}

	@Test
	public void helpButtonsAndItemsShowTheirPages()
	{
		Settings s = start(0);
		// The lock-code help button shows an alert with its own title and message.
		tap(s, R.id.button_lock_code_help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("#493", shadowOf(help).getTitle().toString());
		assertEquals("#1324", alert());
		// Items 0 and 1 open the gestures help page and the user guide.
		s.onOptionsItemSelected(new RoboMenuItem(0));
		assertEquals("http://localhost:8765/help/gestures.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));
		s.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals("http://localhost:8765/userguide/en/index.html", shadowOf(s).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void changesSetTheirFlagsAndHints()
	{
		prefs.edit().putInt("lph", 2).commit();
		Settings s = start(0);
		// At most bit 0 is set just after opening.
		assertEquals(0, Settings.getChangeFlags() & ~1);
		s.customPulldownSpinner.setSelection(1);
		s.dragModeSpinner.setSelection(3);
		s.orientationSpinner.setSelection(1);
		idle();
		// These three spinners together set bits 0x222.
		assertEquals(0x222, Settings.getChangeFlags() & 0x222);
		s.changeTrackSpinner.setSelection(0);
		idle();
		assertEquals("#225", alert());
		s.changeTrackSpinner.setSelection(1);
		idle();
		assertEquals("#971", alert());
		// Changing the theme sets bits 0xC0 and shows a hint.
		s.themeSpinner.setSelection(1);
		idle();
		assertEquals("#25", alert());
		assertEquals(0xC0, Settings.getChangeFlags() & 0xC0);

		// Each entry holds a checkbox, the flags one tap sets, and the id of the hint alert, where
		// 0 means no alert.
		int[][] boxes = { { R.id.extra_logging_checkbox, 4, 1036 }, { R.id.logging_enable_checkbox, 4, 0 }, { R.id.debugsd_checkbox, 4, 110 },
			{ R.id.monitor_fore_checkbox, 2, 0 }, { R.id.show_enable_checkbox, 8, 0 }, { R.id.tips_checkbox, 0, 1804 } };
		for (int[] box : boxes)
		{
			ShadowAlertDialog.reset();
			Settings.changeFlags = 0;
			tap(s, box[0]);
			assertEquals(box[1], Settings.getChangeFlags());
			assertEquals(box[2] == 0 ? "" : "#" + box[2], alert());
		}
		// Ticking this box hides its content block.
		tap(s, R.id.monitor_not_actions_checkbox);
		assertEquals(View.GONE, s.findViewById(R.id.monitor_not_actions_content).getVisibility());
	}

	@Test
	public void publicCallsReadAndWriteTheSettings()
	{
		prefs.edit().putString("custntaskone", "A").putString("custntasktwo", "B").putBoolean("aExt", true).commit();
		// "A" is replaced by "A2" in the slot that holds it, and slot 2 returns null.
		Settings.setCustomNotTask(app, "A", "A2");
		assertEquals("A2", Settings.getCustomNotTask(app, 0));
		assertEquals("B", Settings.getCustomNotTask(app, 1));
		assertNull(Settings.getCustomNotTask(app, 2));

		assertFalse(Settings.isExtraLoggingEnabled(app));
		prefs.edit().putBoolean("leEnle", true).commit();
		assertTrue(Settings.isExtraLoggingEnabled(app));
		assertTrue(Settings.isSaveMemory(app) && Settings.isAnmEnabled(app) && Settings.isMonitorNotActions(app)
			&& Settings.isHapticEnabled(app) && Settings.isSigMotionEnabled(app));
		assertFalse(Settings.isNewCellApi(app) || Settings.isAndroidBackupEnabled(app) || Settings.isBeginnerMode(prefs));
		assertArrayEquals(new String[] { "No", "#700", "Yes", "#1768" }, Settings.getYesNoChoices(app.getResources()));

		// The toggle flips the stored value and treats a missing key as the given default, false
		// here.
		Settings.toggleBooleanPref(app, "k", false);
		assertTrue(prefs.getBoolean("k", false));
		Settings.toggleBooleanPref(app, "k", false);
		assertFalse(prefs.getBoolean("k", true));

		SharedPreferences old = app.getSharedPreferences("old", 0);
		old.edit().putInt("ipn", 3).commit();
		// Migrating twice leaves "ipn" at 2 in the old store and "ipnu" true in the new one.
		Settings.migratePrefs(old, prefs);
		Settings.migratePrefs(old, prefs);
		assertEquals(2, old.getInt("ipn", 0));
		assertTrue(prefs.getBoolean("ipnu", false));
	}

	@Test
	public void orientationAndStatusBarApplyToTheScreens()
	{
		// With "uiori" 2 the screens are landscape, and with "hideStatusBar" 1 both scene editors
		// go fullscreen while AppSelect does not.
		prefs.edit().putInt("uiori", 2).putInt("hideStatusBar", 1).commit();
		Activity scene = Robolectric.buildActivity(SceneEdit.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, scene.getRequestedOrientation());
		assertTrue(fullscreen(scene));
		assertTrue(fullscreen(Robolectric.buildActivity(SceneEditElement.class).setup().get()));
		assertFalse(fullscreen(Robolectric.buildActivity(AppSelect.class).setup().get()));

		// With "hideStatusBar" 2, only landscape is fullscreen; with 3, portrait is fullscreen as
		// well.
		prefs.edit().putInt("uiori", 0).putInt("hideStatusBar", 2).commit();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, Robolectric.buildActivity(AppSelect.class).setup().get().getRequestedOrientation());
		assertFalse(fullscreen(Robolectric.buildActivity(AppSelect.class).setup().get()));
		RuntimeEnvironment.setQualifiers("+land");
		assertTrue(fullscreen(Robolectric.buildActivity(AppSelect.class).setup().get()));
		prefs.edit().putInt("hideStatusBar", 3).commit();
		RuntimeEnvironment.setQualifiers("+port");
		assertTrue(fullscreen(Robolectric.buildActivity(AppSelect.class).setup().get()));
	}

	private static boolean fullscreen(Activity a)
	{
		// Fullscreen means that the window's FLAG_FULLSCREEN bit is set.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}
}
