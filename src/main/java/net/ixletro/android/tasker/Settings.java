/*
 * Settings screen that loads the shared preferences into controls spread over four tabbed pages,
 * checks and writes them back, and offers static helpers that other code calls to read single
 * preferences. onCreate builds a ViewPager that keeps every page alive, copies all preferences
 * into a Bundle for cancel, and clears the static changeFlags bit set; handlers then OR in bits
 * that callers read through getChangeFlags. The bind methods find views across all pages, and each
 * load method needs its bind method to have run first. Back, home and menu items save, reset or
 * restore; many parallel id, key and text arrays must stay aligned by index.
 */
package net.ixletro.android.tasker;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * One instance handles checkbox and button clicks, spinner selections, seek bar moves and the
 * accelerometer events of gesture calibration, so each callback must work out which view or event
 * it got.
 */
public class Settings extends MyActivity implements
		SensorEventListener,
		View.OnClickListener,
		AdapterView.OnItemSelectedListener,
		SeekBar.OnSeekBarChangeListener
{
	// bit flags recording which kinds of settings were changed
	static int changeFlags = 0;

	// layouts and titles for the settings views. keep in sync.
	private static final int[] tabLayoutIds = new int []
	{
			R.id.tab_one_layout,
			R.id.tab_two_layout,
			R.id.tab_three_layout,
			R.id.tab_four_layout,
	};
	/**
	 * Its length sets the pager's offscreen limit in onCreate, which keeps all pages inflated so
	 * that findViewById on the activity can reach controls on any tab.
	 */
	static final int[] settingsLayoutIds = new int []
	{
			R.layout.settings_ui,
			R.layout.settings_monitor,
			R.layout.settings_action,			
			R.layout.settings_misc,
	};
	/**
	 * onCreate loops over tabLayoutIds and indexes this array with the same counter, so it needs
	 * at least as many entries, in tab order.
	 */
	private static final int[] tabTitleIds = new int []
	{
		1222, // ui
		304,  // monitor	
		1051, // Action
		1106, // Misc
	};

    // checkboxes must be in this order
	private static final int[] checkBoxIds =
	{
		R.id.extra_logging_checkbox,
		R.id.docs_online_checkbox,
        R.id.debugsd_checkbox,
        R.id.logging_enable_checkbox,
        R.id.monitor_fore_checkbox,
        R.id.workaround_checkbox,
        R.id.wakeup_checkbox,
        R.id.toast_enable_checkbox,
        R.id.tips_checkbox,
        R.id.lock_all_checkbox,
        R.id.haptic_checkbox,
        R.id.allow_ext_checkbox,
        R.id.ask_profile_checkbox,
        R.id.animations_checkbox,
		R.id.show_enable_checkbox,
		R.id.confirm_context_and_task_deletes_checkbox,
		R.id.confirm_profile_deletes_checkbox,
		R.id.beginner_mode_checkbox,
		R.id.factory_external_cache_checkbox,
		R.id.save_memory_checkbox,
		R.id.new_cell_api_checkbox,
		R.id.monitor_not_actions_checkbox,
		R.id.android_backup_checkbox,
		R.id.sm_checkbox,
	};
	/**
	 * Default for each checkbox when its key is absent, matched by index to checkBoxIds and
	 * checkBoxPrefKeys. The static readers below repeat some of these defaults as literals (save
	 * memory true, haptic true, significant motion true), so a change here should be made there
	 * too.
	 */
	private static final boolean[] checkBoxDefaults = new boolean[]
	{
		false, //extra
		false, //docs online
		false, // debugsd
		false, // enable file logging
		true,  // monitor fore
		false, // workaround
		false, // wakeforloc
		true,  // toast
		true,  // tips
		false, // lock all
		true,  // haptic
		false, // allow ext
		false, // ask button
		true,  // animations
		true,  // show/enable/set buttons
		true,  // confirm deletes context and tasks
		true,  // confirm deletes profiles
		false, // beginner mode
		false, // factory external cache
		true,   // save memory
		false,  // new cell api
		true,  // monitor actions
		false,  // Android backups
		true,	// significant motion
	};
	/**
	 * Index order is part of the contract: onClick and savePreferences refer to boxes by position
	 * (0 extra logging, 2 debug sd, 3 file logging, 4 monitor fore, 8 tips, 9 lock all, 14 show
	 * enable, 17 beginner mode, 21 monitor actions), so inserting an entry shifts every later
	 * reference.
	 */
	private static final String[] checkBoxPrefKeys = new String[]
	{
		"leEnle", // extra logging
		"avo",	// docs online
		"dsd",	// debug sd
		"lEnable",	// logging enable
		"mFn",	// monitor fore
		"workForLoc",	// workaround
		"wakeForLoc", 	// wakup
		"tEnable",		// toast
		"tpEn",			// tips
		"lae",			// lock all display
		"sHapt",		// haptic
		"aExt",			// allow ext
		"apn",				// ask 
		"anm",			// animations
		"pen",			// show enable
		"lPEna",		// confirm context and task deletes
		"lPdta",		// confirm profile deletes
		"beginnerMode", // beginner mode
		"fExtCache",	// factory external cache
		"saveMemory",	// save memory
        "newCellApi",	// use new cell api
        "notactions",	// monitor actions
        "androidBackups",	// android backups
        "sigmotion",	// significant motion
	};

	/**
	 * Painted with the theme's divider colour in applyDividerColor; ids not found on any page are
	 * skipped there.
	 */
	private static final int[] dividerIds =
	{
		R.id.settings_divider_lock,
		R.id.settings_divider_localization,
		R.id.settings_divider_ui_profile_list_view,
		R.id.settings_divider_ui_general,
		R.id.settings_divider_monitor_general,
		R.id.settings_divider_screen_off,
		R.id.settings_divider_screen_off_or_on,
		R.id.settings_divider_screen_on,
        R.id.settings_divider_gestures,
		R.id.settings_divider_debug,
		R.id.settings_divider_factory,
	};

	/**
	 * Shown only when factory mode is on, in bindUpdateViews; that method does not null-check the
	 * lookup, so these views must exist in the inflated pages.
	 */
	private static final int[] dividerVisibilityIds =
	{
		R.id.settings_divider_factory,
		R.id.factory_external_cache_layout,
	};

	// layouts hidden in beginner mode
	static final int[] optionalLayoutIds =
	{
		R.id.ask_profile_layout,
		R.id.confirm_context_and_task_deletes_layout,
		R.id.confirm_profile_deletes_layout,
		R.id.orientation_layout,
		R.id.hide_status_bar_layout,
		R.id.show_enable_layout,
		R.id.auto_collapse_layout,

		R.id.settings_divider_lock,
		R.id.lock_code_layout,
		R.id.lock_all_layout,

		R.id.settings_divider_screen_on,

		R.id.settings_divider_screen_off_or_on,
		R.id.launch_check_time_layout,
		R.id.custom_not_task_layout,
		R.id.wifi_check_time_layout,
		R.id.bt_check_time_layout,
		R.id.gps_check_time_layout,
		R.id.loc_check_time_layout,
		
		R.id.gps_check_timeout_layout,
		R.id.off_check_time_layout,
		R.id.off_check_timeout_layout,
		R.id.wifi_check_timeout_layout,
		R.id.bt_check_timeout_layout,

		R.id.gesture_match_sample_rate_initial_layout,
		R.id.gesture_match_radius_layout,
		R.id.gesture_match_reset_time_layout,
		R.id.orientation_state_sensitivity_layout,

		R.id.widget_priority_layout,
		R.id.max_tasks_layout,

		R.id.change_track_layout,

		R.id.debugsd_layout,  	// debug logging to sdcard	
		R.id.logging_enable_layout,	// file logging
		R.id.extra_loggin_layout, // extra logging 
	};

	/** label texts, parallel to labelViewIds */
	private static final int[] labelStringIds = new int[] 
	{
		391, 310, 1904, 1979, 1979, 586, 222, 678, 1714, 1968,
		R.string.app_factory_name,
		1714, 1549, 1912, 1663, 1149, 1023, 568, 357, 1038,
		526, 1232, 896, 1048, 591, 348, 239, 134, 1994, 1662,
		493, 1146, 1306, 1200, 1959, 346,
		DialogUtil.isFree() ? 759 : 1417,
		344, 278, 1748, 336, 1142, 1494, 1742, 1179, 1308,
		1285, 1205, 1253, 881, 735, 1998, 1442, 1992, 1391, 1640,
		103, 280, 1353, 812, 599, 1785, 842, 1427, 1553, 956,
		1942, 1547, 316, 785, 1210, 1005, 1641, 1826,
	};

	/** label text views inside layouts */
	private static final int[] labelViewIds = new int[]
	{
		// dividers/titles
		R.id.settings_divider_lock,
		R.id.settings_divider_localization,
		R.id.settings_divider_ui_profile_list_view,
		R.id.settings_divider_ui_general,
		R.id.settings_divider_monitor_general,
		R.id.settings_divider_screen_off_or_on,
		R.id.settings_divider_screen_off,
		R.id.settings_divider_screen_on,
        R.id.settings_divider_gestures,
		R.id.settings_divider_debug,
		R.id.settings_divider_factory,

		R.id.settings_accel_when_off_label,
		R.id.settings_prox_when_off_label,
		R.id.settings_light_when_off_label,
		R.id.settings_magnet_when_off_label,
		R.id.settings_pressure_when_off_label,
		R.id.settings_step_when_off_label,
		R.id.settings_temp_when_off_label,
		R.id.settings_humidity_when_off_label,
		R.id.settings_profile_textsize_label,
        R.id.settings_show_enable_label,
		R.id.settings_ask_profile_label,
		R.id.settings_confirm_context_and_task_deletes_label,
		R.id.settings_confirm_profile_deletes_label,
		R.id.settings_auto_collapse_label,
		R.id.settings_animations_label,
		R.id.settings_haptic_label,
		R.id.settings_tips_label,
		R.id.settings_orientation_label,
		R.id.settings_orientation_state_sensitivity_label,
		R.id.settings_lock_code_label,		
		R.id.settings_lock_all_label,		
		R.id.settings_lang_label,					
		R.id.settings_monitor_fore_label,			
		R.id.settings_monitor_trans_label,			
		R.id.settings_custom_pulldown_label,		
		R.id.settings_launch_check_time_label,
		R.id.settings_custom_not_task_label,		
		R.id.settings_wifi_check_time_label,
		R.id.settings_bt_check_time_label,
		R.id.settings_gps_check_time_label, 		
		R.id.settings_loc_check_time_label,
		R.id.settings_gps_check_timeout_label, 
		R.id.settings_off_check_time_label,
		R.id.settings_off_check_timeout_label,			
		R.id.settings_wifi_check_timeout_label,			
		R.id.settings_bt_check_timeout_label,			
		R.id.settings_gesture_match_sample_rate_initial_label,
		R.id.settings_gesture_match_radius_label,
		R.id.settings_gesture_match_reset_time_label,
		R.id.settings_iterations_label,
		R.id.settings_algorithm_label,
		R.id.settings_focus_time_label,
		R.id.settings_widget_priority_label,
		R.id.settings_workaround_label,
		R.id.settings_wakeup_label,
		R.id.settings_toast_enable_label,
		R.id.settings_max_tasks_label,		
		R.id.settings_update_check_label,		
		R.id.settings_allow_ext_label,		
		R.id.settings_docs_online_label,		
		R.id.settings_extra_logging_label, 		
		R.id.settings_debugsd_label, 		
		R.id.settings_change_track_label,		
		R.id.settings_logging_enable_label,			// file logging
        R.id.settings_hide_status_bar_label,
        R.id.settings_drag_mode_label,
        R.id.theme_label,                       // theme
        R.id.settings_beginner_mode_label,
        R.id.settings_factory_external_cache_label,
        R.id.settings_save_memory_label,
        R.id.settings_new_cell_api_label,
	    R.id.settings_android_backup_label,
	    R.id.settings_sm_label,						// significant motion
	};

    // numeric edits, validated on save
	private static final int[] editIds = new int[] 
	{
		  R.id.iterations_edit,
		  R.id.focus_time_edit,
		  R.id.launch_check_time_edit,
		  R.id.loc_check_time_edit,
		  R.id.gps_check_time_edit,
		  R.id.gps_check_timeout_edit,
		  R.id.wifi_check_time_edit,
		  R.id.wifi_check_timeout_edit,
		  R.id.bt_check_time_edit,
		  R.id.bt_check_timeout_edit,
		  R.id.off_check_time_edit,
		  R.id.off_check_timeout_edit,
		  R.id.gesture_match_radius_edit,
		  R.id.gesture_match_sample_rate_initial_edit,		  
		  R.id.gesture_match_reset_time_edit,

	};
	// parallel to editIds
	private static final int[] editLabelStringIds = new int[] 
	{
		735, 1442, DialogUtil.isFree() ? 759 : 1417, 1142, 336, 1494, 278, 1308, 1748, 1285, 1742,
		1179, 1253, 1205, 881,
	};
	// help titles, parallel to helpButtonIds
	private static final int[] helpTitleIds = new int[]
	{	
		1714, 1549, 1912, 1663, 1149, 1023, 568, 357, 1253, 1205, 881,
		DialogUtil.isFree() ? 759 : 1417,
		344, 493, 735, 1142, 336, 1494, 278, 1308, 1748, 1285, 1742, 1179, 1553, 1785, 842,
		1200, 346, 1959, 1391, 1640, 103, 812, 591, 1998, 1353, 1992, 280, 1442, 1146, 1427,
		1662, 785, 1210, 1005, 1641, 1826,
	};
	
	/**
	 * helpButtonIds, helpTitleIds and helpPageIds are parallel: onClick finds a button's index
	 * here and uses the same index in the other two. onCreate checks only that this array and
	 * helpPageIds have equal length and finishes the activity if not.
	 */
	private static final int[] helpButtonIds = new int[]
	{
		// special ones for the sensor off ones
		R.id.button_accel_when_off_help,
		R.id.button_prox_when_off_help,
		R.id.button_light_when_off_help,
		R.id.button_magnet_when_off_help,
		R.id.button_pressure_when_off_help,
		R.id.button_step_when_off_help,
		R.id.button_temp_when_off_help,
		R.id.button_humidity_when_off_help,

		R.id.button_gesture_match_radius_help, 
		R.id.button_gesture_match_sample_rate_initial_help,
		R.id.button_gesture_match_reset_time_help,
		R.id.button_launch_check_time_help,
		R.id.button_custom_not_task_help, 
		R.id.button_lock_code_help, 
		R.id.button_iterations_help,	
		R.id.button_loc_check_time_help,
		R.id.button_gps_check_time_help, 
		R.id.button_gps_check_timeout_help,
		R.id.button_wifi_check_time_help,
		R.id.button_wifi_check_timeout_help,
		R.id.button_bt_check_time_help,
		R.id.button_bt_check_timeout_help,
		R.id.button_off_check_time_help,
		R.id.button_off_check_timeout_help,
		R.id.button_logging_enable_help,
		R.id.button_extra_logging_help,
	    R.id.button_debugsd_help,
		R.id.button_monitor_fore_help,
		R.id.button_custom_pulldown_help,
		R.id.button_monitor_trans_help,
		R.id.button_workaround_help,
		R.id.button_wakeup_help,
		R.id.button_toast_enable_help,
		R.id.button_allow_ext_help,
		R.id.button_auto_collapse_help,
		R.id.button_algorithm_help,
		R.id.button_update_check_help,
		R.id.button_widget_priority_help,
		R.id.button_max_tasks_help,
		R.id.button_focus_time_help,
	    R.id.button_lock_all_help,
	    R.id.button_change_track_help,
	    R.id.button_ori_sensitivity_help,
	    R.id.button_factory_external_cache_help,
	    R.id.button_save_memory_help,
	    R.id.button_new_cell_api_help,
	    R.id.button_android_backup_help,
	    R.id.button_sm_help,
	};
	// help pages, parallel to helpButtonIds
	private static final int[] helpPageIds = new int[]
	{	
		1854, 844, 1845, 1431, 817, 176, 587, 1221, 141, 1377, 736,
		DialogUtil.isFree() ? 480 : 338,
		109, 1324, 1860, 1870, 1579, 1462, 1850, 1125, 263, 1047, 1134, 1653, 64, 359, 283,
		902, 496, 1449, 923, 266, 1780, 293, 781, 221, 404, 1697, 1411, 1862, 1250, 1741,
		787, 503, 1730, 1243, 773, 1312,
	 };
	
	/**
	 * Not private because the static bindUiViews assigns them through the activity it is given;
	 * onProgressChanged writes the seek bar values into them.
	 */
	TextView
    autoCollapseValue,
    profileTextsizeValue;

	/**
	 * Assigned in bindViews, bindWidgetViews and bindUpdateViews; their selected positions are
	 * what savePreferences stores.
	 */
	private Spinner 
    algorithmSpinner,
    oriSensitivitySpinner,
	pressureWhenOffSpinner, 
	tempWhenOffSpinner, 
	humidityWhenOffSpinner,
	lightWhenOffSpinner, 
	magnetWhenOffSpinner, 
	proxWhenOffSpinner, 
	accelWhenOffSpinner, 
	stepWhenOffSpinner, 
	updateCheckSpinner;

	/**
	 * Package-visible so static helpers that take the activity as a parameter can assign or read
	 * them; onItemSelected tells these apart by view id.
	 */
	Spinner
	customPulldownSpinner, 
	dragModeSpinner,
    hideStatusBarSpinner,
	orientationSpinner,
	themeSpinner,
	changeTrackSpinner,
    langSpinner;
	
	/**
	 * savePreferences parses these as whole numbers after its first loop has checked that each
	 * field holds a non-empty, non-negative number.
	 */
	private EditText
    launchCheckTimeEdit , 
    locCheckTimeEdit , 
    gpsCheckTimeEdit , 
    gpsCheckTimeoutEdit , 
    wifiCheckTimeEdit , 
    btCheckTimeEdit,
    wifiCheckTimeoutEdit , 
    btCheckTimeoutEdit , 
    offCheckTimeEdit , 
    offCheckTimeoutEdit , 
    gestureMatchRadiusEdit,
    gestureMatchSampleRateEdit,
    gestureMatchResetTimeEdit,
    iterationsEdit , 
    focusTimeEdit;
    /**
     * Saving fails while this is empty and the lock-all box is checked.
     */
    EditText lockCodeEdit;
    /**
     * Visible only when the selected language has no user guide file on disk and while no download
     * is in progress.
     */
    Button langDownloadButton;

	// initial selections, for detecting changes
	int
    initialCustomPulldown,
    initialTheme,
    initialDragMode,
    initialChangeTrack,
	initialOrientation,
	initialLangIndex;

	/**
	 * Assigned in onCreate and set to null in onDestroy; onSensorChanged checks for null before
	 * writing to it.
	 */
	SharedPreferences prefs;

    /**
     * Drawable name of the chosen notification icon, stored under "cust_notification";
     * loadTextValues falls back to the monitor service default name.
     */
    String customNotification;			// chosen notification icon name


	/**
	 * A click starts a four second accelerometer calibration.
	 */
	Button gestureCalibrateButton;
    /**
     * A click opens the icon chooser; the view shows the drawable named by customNotification.
     */
    ImageView notIconView;

	/**
	 * Starts true when a lock code is already stored. While false, a successful save with a
	 * non-empty stored code shows a confirm dialog instead of finishing; setLockCodeConfirmed sets
	 * it.
	 */
	boolean lockCodeConfirmed;

    /**
     * Widget priority runs 0..50 (max set in bindWidgetViews); both bars are stored as their raw
     * progress.
     */
    private SeekBar
    widgetPrioritySeeker , 
    maxTasksSeeker;
	/**
	 * Range 0..6, stored raw under "apl".
	 */
	SeekBar autoCollapseSeeker;
    /**
     * Range 0..32 with an offset of 8, so stored text sizes run 8..40; the default 17 shows as
     * progress 9.
     */
    SeekBar profileTextsizeSeeker;

    /**
     * Updated from onProgressChanged with the current progress.
     */
    private TextView
	widgetPriorityValue ,  
	maxTasksValue; 
	
	/**
	 * Snapshot of every preference taken in onCreate; menu item 3 writes it back to undo the
	 * session.
	 */
	private Bundle initialPrefs = null;

	/**
	 * Registered when a language download starts and unregistered in releaseLangDownload, so at
	 * most one is live.
	 */
	private BroadcastReceiver langDownloadReceiver = null;
	/**
	 * Created once per download and dismissed in releaseLangDownload.
	 */
	private ProgressDialog langDownloadDialog = null;
	/**
	 * Slots 0..2 match the keys from getCustomNotTaskKey and the ids in the two arrays below.
	 */
	EditText[] customNotTaskEdits = new EditText[3];
	/**
	 * Edit field per slot, indexed like customNotTaskEdits.
	 */
	private int[] customNotTaskEditIds = new int[] 
	{		
		R.id.custom_not_task_one_edit,
		R.id.custom_not_task_two_edit,
		R.id.custom_not_task_three_edit,		
	};
	/**
	 * Choose button per slot; bindViews gives each its slot number.
	 */
	private int[] customNotTaskChooseIds = new int[] 
	{		
		R.id.custom_not_task_one_choose,
		R.id.custom_not_task_two_choose,
		R.id.custom_not_task_three_choose,		
	};

    /**
     * Each edit listed here gets its own EditChangeWatcher in addTextWatchers; ids not found are
     * skipped.
     */
    private int[] textWatchedIds = new int[]
    {
    	R.id.launch_check_time_edit,
		R.id.bt_check_time_edit,
		R.id.wifi_check_time_edit,
		R.id.gps_check_time_edit,
		R.id.loc_check_time_edit,
		R.id.gps_check_timeout_edit,
		R.id.off_check_time_edit,
		R.id.off_check_timeout_edit,
		R.id.wifi_check_timeout_edit,
		R.id.bt_check_timeout_edit,
		R.id.gesture_match_radius_edit,
		R.id.gesture_match_reset_time_edit,
		R.id.gesture_match_sample_rate_initial_edit,
	};
	
	/**
	 * Indexed like checkBoxIds; a slot stays null until bindCheckBoxes finds the box on some page,
	 * and loadCheckBoxes skips null slots.
	 */
	private CheckBox[] checkBoxes = new CheckBox[checkBoxIds.length];
	/**
	 * Indexed like optionalLayoutIds; a slot stays null when collectOptionalLayouts does not find
	 * the layout.
	 */
	View[] optionalLayouts = new View[optionalLayoutIds.length];
	
    /**
     * Root view of the activity; one page per settings layout.
     */
    private ViewPager viewPager;
    /**
     * Owns the tabs; released in onDestroy.
     */
    private SettingsPagerAdapter tabPagerAdapter;

    /** start time of the gesture calibration */
    private long gestureStartTime;

    // gesture calibration
    private float maxGestureAccel = 0;
	/**
	 * Non-null only while gesture calibration runs, so it doubles as the calibrating flag checked
	 * in onPause and stopGestureCalibration.
	 */
	private SensorManager sensorManager = null;

    // ----------------------------------------------------------------------------------------------------------------------------

    static int flagMonitorChange(int i)
    {
        // Sets bit 2, the monitor change bit, and returns the whole updated flag set.
        return changeFlags |= 2;
    }

	/**
	 * Returns the stored value for slot 0..2, or null when that slot was never set; another number
	 * logs an error and reads the third slot's key.
	 */
	public static String getCustomNotTask(Context context, int num) 
	{
		SharedPreferences prefs = DialogUtil.getPrefs(context);
		return prefs.getString(getCustomNotTaskKey(num), null);		 
	}

    /**
     * Maps the stored orientation spinner position: 1 gives portrait, 2 landscape, anything else
     * (default 0) follows the user's setting. stopGestureCalibration also calls it to undo the
     * no-sensor lock.
     */
    public static void applyOrientation(Activity activity)
    {
        final SharedPreferences prefs = DialogUtil.getPrefs(activity);

        int savedOri = prefs.getInt("uiori", 0);
        int orientation;
        switch (savedOri)
        {
            case 1:  orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
            case 2:  orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
            default: orientation = ActivityInfo.SCREEN_ORIENTATION_USER; break;
        }

        activity.setRequestedOrientation(orientation);
    }
	
	/**
	 * Replaces the stored value of every slot whose value equals notKey, committing per slot, so
	 * two slots holding the same key both get notTitle. notKey must not be null since equals is
	 * called on it; unset slots read as null and never match.
	 */
	public static void setCustomNotTask(Context context, String notKey, String notTitle) 
	{
		for (int slot=0; slot < 3; slot++)		
			if (notKey.equals(getCustomNotTask(context, slot)))
			{
				SharedPreferences sharedPreferences = DialogUtil.getPrefs(context);
				
				String prefKey = getCustomNotTaskKey(slot);
				sharedPreferences.edit().putString(prefKey, notTitle).commit();
			}
	}

    public static void toggleBooleanPref(Context context, String prefKey, boolean defaultValue)
    {
        SharedPreferences sharedPreferences = DialogUtil.getPrefs(context);
        // A missing key reads as defaultValue, so the first toggle stores its opposite. Each call
        // commits immediately.
        boolean value = sharedPreferences.getBoolean(prefKey, defaultValue);

        sharedPreferences.edit().putBoolean(prefKey, !value).commit();
    }

    /**
     * One-time migration guarded by the "ipnu" marker in newPrefs: when the marker is missing, an
     * existing "ipn" value in prefs is rewritten through PrefMigration.convertIpn.
     */
    public static void migratePrefs(SharedPreferences prefs, SharedPreferences newPrefs)
    {
        if (!newPrefs.contains("ipnu"))
        {   // "ipn" still needs migrating

            if (prefs.contains("ipn"))
            {
                int oldValue = prefs.getInt("ipn", 0);
                int migrated = PrefMigration.convertIpn(oldValue);
                prefs.edit().putInt("ipn", migrated).commit();
            }

            // The marker is written even when prefs has no "ipn", so the check never runs again.
            newPrefs.edit().putBoolean("ipnu", true).commit();
        }

    }

    // lets the user pick a task for a custom notification task edit
    static void showTaskChooser(Settings settings, View view, EditText text)
    {
        // The popup is anchored to the view that was tapped.
        IconListMenu menu = new IconListMenu(settings, view);
        // Tasks come sorted alphabetically by name.
        ArrayList<Task> tasks = TaskerData.getForEdit(settings).getTasks(-2, TaskSort.Alpha);

        // With no tasks a message is shown and no menu opens.
        if (tasks.size() == 0)
            DialogUtil.showMessage(settings, 1778, new Object[0]);
        else
        {
            for (Task task : tasks)
                menu.addItem(task.getName(), task.getId(), task.getIcon(), IconPosition.Bottom);

            // The last task, stored under "lTsk", is preselected only when there is more than one
            // item.
            if (menu.getItemCount() > 1)
                menu.select(settings.prefs.getInt("lTsk", -1), true, true);

            // The listener gets the target edit so the chosen task can be written into that slot.
            menu.setListener(new TaskChoiceListener(settings, text)).setEllipsize(TextUtils.TruncateAt.MIDDLE).show();
        }
    }

    /**
     * Finds and sets up the controls of the UI tab on the given activity; must run before
     * populateControls, which reads every field it assigns.
     */
    static void bindUiViews(Settings settings, ScrollView view)
    {
        settings.langDownloadButton = (Button)settings.findViewById(R.id.button_lang_download);
        settings.langDownloadButton.setOnClickListener(settings);

        settings.autoCollapseSeeker = (SeekBar)settings.findViewById(R.id.auto_collapse_seeker);
        // Auto collapse values 0..6.
        settings.autoCollapseSeeker.setMax(6);
        settings.autoCollapseSeeker.setOnSeekBarChangeListener(settings);
        settings.autoCollapseValue = (TextView)settings.findViewById(R.id.auto_collapse_value);

        settings.profileTextsizeSeeker = (SeekBar)settings.findViewById(R.id.profile_textsize_seeker);
        // Progress 0..32 maps to text size 8..40 via the +8 offset used in populateControls,
        // savePreferences and onProgressChanged.
        settings.profileTextsizeSeeker.setMax(32);
        settings.profileTextsizeSeeker.setOnSeekBarChangeListener(settings);
        settings.profileTextsizeValue = (TextView)settings.findViewById(R.id.profile_textsize_value);

        settings.langSpinner = (Spinner)settings.findViewById(R.id.lang_spinner);
        settings.langSpinner.setAdapter(DialogUtil.getArrayAdapter(settings, 56));

        settings.orientationSpinner = (Spinner)settings.findViewById(R.id.orientation_spinner);
        settings.orientationSpinner.setAdapter(DialogUtil.getArrayAdapter(settings, 72));

        settings.hideStatusBarSpinner = (Spinner)settings.findViewById(R.id.hide_status_bar_spinner);
        // Four choices; the selected position 0..3 is what applyHideStatusBar reads.
        settings.hideStatusBarSpinner.setAdapter(DialogUtil.getStringAdapter(settings, ResourceText.getStrings(settings.getResources(), hideStatusBarChoices)));

        settings.dragModeSpinner = (Spinner)settings.findViewById(R.id.drag_mode_spinner);
        settings.dragModeSpinner.setAdapter(DialogUtil.getStringAdapter(settings, ResourceText.getStrings(settings.getResources(), dragModeChoices)));

        settings.themeSpinner = (Spinner)settings.findViewById(R.id.theme_spinner);
        // Theme position is stored as an int and compared with initialTheme in onItemSelected.
        settings.themeSpinner.setAdapter(DialogUtil.getStringAdapter(settings, ThemeUtil.getThemeNames(settings)));

        settings.lockCodeEdit = (EditText)settings.findViewById(R.id.lock_code_edit);
    }

	// ---------------------------------------------------------------------------------------------------------------------------
    private static String getCustomNotTaskKey(int num) 
    {
        // Maps slot 0..2 to its preference key.
        String key;

        switch (num)
        {
            case 0:  key="custntaskone"; break;
            case 1:  key="custntasktwo"; break;
            case 2:  key="custntaskthree"; break;
            // A bad index is logged and falls back to the third slot's key, so reads and writes
            // still go to a real slot.
            default:
                TaskerLog.error("Settings", "gmnctk: bad index: " + num);
                key="custntaskthree";
        }

        return key;
    }

    /**
     * Same key and default as checkbox 0 in the tables above.
     */
    public static boolean isExtraLoggingEnabled(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);
        return prefs.getBoolean("leEnle", false);
    }

    /**
     * Same key as checkbox 17, default off.
     */
    public static boolean isBeginnerMode(SharedPreferences prefs)
    {
        return prefs.getBoolean("beginnerMode", false);
    }

    /**
     * Copies each entry by its runtime type; values of any other type are logged and left out of
     * the bundle, so a cancel restore cannot bring them back.
     */
    private static boolean copyPrefsToBundle(SharedPreferences prefs, Bundle bundle)
	{
        for (Map.Entry<String,?> e : prefs.getAll().entrySet())
        {
            Object value = e.getValue();
            String key = e.getKey();
            if (value instanceof Boolean)
                bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Float)
                bundle.putFloat(key, (Float) value);
            else if (value instanceof Integer)
                bundle.putInt(key, (Integer) value);
            else if (value instanceof Long)
                bundle.putLong(key, (Long) value);
            else if (value instanceof String)
                bundle.putString(key, (String) value);
            else
                TaskerLog.error("Settings", "unhandled type set:string");
        }

        return false;
    }

    /**
     * Marks the lock code as confirmed so the next savePreferences finishes instead of asking
     * again; always returns true.
     */
    static boolean setLockCodeConfirmed(Settings settings, boolean confirmed)
    {
        settings.lockCodeConfirmed = true;
        return true;
    }

	/**
	 * Four-entry choice list shared by the eight sensor-when-off spinners, whose positions 0..3
	 * are stored as ints.
	 */
	public static String[] getYesNoChoices(Resources resources)
	{
		return ResourceText.getStrings(resources, new int[] { R.string.button_label_no, 700, R.string.button_label_yes, 1768} );
	}

    /**
     * Positions 0..3 in the status bar spinner; "hideStatusBar" defaults to 1.
     */
    static final int[] hideStatusBarChoices = new int[]
    {
        940, 210, 462, 1787
    };

    /**
     * Five choices; "dragMode" defaults to position 1.
     */
    static final int[] dragModeChoices = new int[]
    {
        500, 297, 504, 251, 1750
    };

    /**
     * Position 3 always goes full screen, 1 (the default) only for SceneEdit and SceneEditElement,
     * 2 only in landscape, and 0 never. With the default 1, Settings itself keeps its status bar.
     */
    public static void applyHideStatusBar(Activity activity)
    {
        final SharedPreferences prefs = DialogUtil.getPrefs(activity);

        int choice = prefs.getInt("hideStatusBar", 1);

        if ( choice == 3 ||
                (choice == 1 && (activity.getClass() == SceneEdit.class || activity.getClass() == SceneEditElement.class)) ||
                (choice == 2 && DialogUtil.isLandscape(activity) ) )
        {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Keeps slots aligned with optionalLayoutIds by counting every id; layouts not found leave
     * their slot null.
     */
    static void collectOptionalLayouts(Settings settings, ScrollView view)
    {
        int n = 0;
        for (int id : optionalLayoutIds)
        {
            View layout = view.findViewById(id);
            if (layout != null)
                settings.optionalLayouts[n] = layout;
            n++;
        }
    }

    /**
     * Key and default match checkbox 19.
     */
    public static boolean isSaveMemory(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("saveMemory", true);
    }

    /**
     * Key and default match checkbox 13.
     */
    public static boolean isAnmEnabled(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("anm", true);
    }

    /**
     * Bits collected since the last onCreate, which resets them to 0.
     */
    public static final int getChangeFlags()
    {
        return changeFlags;
    }

    /**
     * Key and default match checkbox 20.
     */
    public static boolean isNewCellApi(Context context) { return DialogUtil.getPrefs(context).getBoolean("newCellApi", false); }

    /**
     * Key and default match checkbox 21; also drives whether the monitor actions content is
     * visible.
     */
    public static boolean isMonitorNotActions(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("notactions", true);
    }

    /**
     * Key and default match checkbox 10.
     */
    public static boolean isHapticEnabled(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("sHapt", true);
    }

	/**
	 * Key and default match checkbox 22.
	 */
	public static boolean isAndroidBackupEnabled(Context context)
	{
		SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("androidBackups", false);
	}

    /**
     * Key and default match checkbox 23.
     */
    public static boolean isSigMotionEnabled(Context context)
    {
        SharedPreferences prefs = DialogUtil.getPrefs(context);

        return prefs.getBoolean("sigmotion", true);
    }

    // returns true if the settings were saved and the activity finished
    final boolean savePreferences()
	{
		// Values are collected in this editor and committed only when every check passes; after a
		// failure the editor is dropped and nothing reaches storage.
		final SharedPreferences.Editor edit = prefs.edit();

		// Set by the first failing rule; most later rules are then skipped, so the user sees one
		// message.
		boolean errorSeen = false;
		// Becomes true only when the activity finishes.
		boolean saved = false;

		// every numeric edit must be filled in and positive
		for (int nEdit=0; !errorSeen && nEdit < editIds.length; nEdit++) 
		{
			// The loop stops at the first bad field.
			int editId = editIds[nEdit];
			EditText editView = (EditText)findViewById(editId); 
			
			String prefString = DialogUtil.getText(editView);
			
			// An empty field shows an error naming that field's label from editLabelStringIds.
			if (prefString.length() == 0)
			{				
				DialogUtil.showError(this, 524, new Object[]{ResourceText.getString(this, editLabelStringIds[nEdit], new Object[0])} ); 				
				errorSeen = true;
			}
			else
			{
				// Unparsable text gives null. Negative values are rejected, and so is zero except
				// in the focus time field: "0" in the launch check field fails, "0" in focus time
				// passes.
				Double prefDouble = DialogUtil.parseDouble(prefString);
				if (prefDouble == null || prefDouble < 0 || (prefDouble == 0 && editId != R.id.focus_time_edit)) // focus time may be 0
				{
					DialogUtil.showError(this, 625, new Object[]{ResourceText.getString(this, editLabelStringIds[nEdit], new Object[0])} ); 					
					errorSeen = true;				
				}
			}			
		}
		
		// extra sanity things
		if (!errorSeen)			
		{
            // custom not tasks
			for (int slot=0; slot < 3; slot++)
			{
				// Slot texts go into the editor first but are saved only if the final commit
				// happens.
				String notTask = DialogUtil.getText(customNotTaskEdits[slot]);
				edit.putString(getCustomNotTaskKey(slot), notTask);
			}

        	// The launch check period must be at least 100: 99 is rejected, 100 is stored under
        	// "lperiod".
        	long launchCheckTime = Long.parseLong(DialogUtil.getText(launchCheckTimeEdit));
			if (launchCheckTime < 100)
			{
				DialogUtil.showError(this, 1349, new Object[0]);
				errorSeen = true;
			}
			else
        		edit.putLong("lperiod", launchCheckTime);
			
	    	// All six interval and timeout values are read before the chained rules below.
	    	long wifiCheckTime = Long.parseLong(DialogUtil.getText(wifiCheckTimeEdit));
	    	long wifiCheckTimeout = Long.parseLong(DialogUtil.getText(wifiCheckTimeoutEdit));
	    	long btCheckTime = Long.parseLong(DialogUtil.getText(btCheckTimeEdit));
	    	long btCheckTimeout = Long.parseLong(DialogUtil.getText(btCheckTimeoutEdit));
	    	long offCheckTimeout = Long.parseLong(DialogUtil.getText(offCheckTimeoutEdit));
	    	long offCheckTime = Long.parseLong(DialogUtil.getText(offCheckTimeEdit));

            // Only the first failing rule in this chain reports, and the six values are stored
            // only when all pass. With the defaults (wifi 120/10, bt 120/15, off 600/60): 10 is
            // not above 105 or 45, 15 is not above 105 or 45, 60 is not above 595, and 600 is at
            // least 25, so all six are saved.
            if (wifiCheckTime < 25) {
                // This message is built by appending the literal minimum 25 to the text.
                DialogUtil.showMessageText(this, ResourceText.getString(this, 791, new Object[0]) + " 25", new Object[0]);
                errorSeen = true;
            }
	    	else if (wifiCheckTimeout > wifiCheckTime - 15)
	    	{
	    		DialogUtil.showError(this, 1550, new Object[0]);
	    		errorSeen = true;   
	    	}     		
	    	else if (wifiCheckTimeout > offCheckTimeout - 15)
	    	{
	    		DialogUtil.showError(this, 1597, new Object[0]);
	    		errorSeen = true;   
	    	}
	    	else if (btCheckTime < 25)
            {
    			// Here the minimum 25 goes in as a format argument instead.
    			DialogUtil.showError(this, 1779, new Object[]{25L});
    			errorSeen = true;
            }
	    	else if (btCheckTimeout > btCheckTime - 15)
	    	{
	    		DialogUtil.showError(this, 668, new Object[0]);
	    		errorSeen = true;   
	    	}     		
	    	else if (btCheckTimeout > offCheckTimeout - 15)
	    	{
	    		DialogUtil.showError(this, 375, new Object[0]);
	    		errorSeen = true;   
	    	}     		
	    	else if (offCheckTimeout > offCheckTime - 5)
	    	{
	    		DialogUtil.showError(this, 1357, new Object[0]);
	    		errorSeen = true;   
	    	}
            else if (offCheckTime < 25)
	    	{
	    		DialogUtil.showMessageText(this, ResourceText.getString(this, 485, new Object[0]) + " 25", new Object[0]);
	    		errorSeen = true;
	    	}
	    	else
	    	{
	    		// Reached only when every rule in the chain passed.
	    		edit.putLong("sows", offCheckTimeout);
	    		edit.putLong("wfpiod", wifiCheckTime);		    		
	    		edit.putLong("wip", wifiCheckTimeout);
	    		edit.putLong("btpiod", btCheckTime);		    		
	    		edit.putLong("bttp", btCheckTimeout);

	    		edit.putLong("lfdd", offCheckTime);
	    	}

            // gps check

        	long gpsCheckTime = Long.parseLong(DialogUtil.getText(gpsCheckTimeEdit));
	    	long gpsCheckTimeout = Long.parseLong(DialogUtil.getText(gpsCheckTimeoutEdit));
	    	// The GPS timeout must be strictly below the GPS interval: the defaults 90 and 120
	    	// pass, and equal values fail with an error.
	    	if (gpsCheckTimeout < gpsCheckTime )
	    	{
	    		edit.putLong("guped", gpsCheckTime);
	    		edit.putLong("gupt", gpsCheckTimeout);
	    	}
	    	else
	    	{
        		DialogUtil.showError(this, 1836, new Object[0]);
	    		errorSeen = true;	    		
	    	}
            // The lock code is stored as typed; only an empty code combined with lock-all is
            // refused.
            String lockCodeString = DialogUtil.getText(lockCodeEdit);

            // Index 9 is the lock-all box in the checkbox tables.
            boolean lockAllEnabled = checkBoxes[9].isChecked();

            if (lockCodeString.length() == 0 && lockAllEnabled)
            {
        		DialogUtil.showError(this, 1647, new Object[0]);
                errorSeen = true;
            }
            else
            {
                // The same box is written again under "lae" by the checkbox loop below, with the
                // same value.
                edit.putBoolean("lae", lockAllEnabled);
                edit.putString("lcD", lockCodeString);
            }

            // The radius is parsed as a float, the sample rate and reset time as whole numbers;
            // the first loop only ensured they are non-empty and positive.
            edit.putFloat("accMR", Float.parseFloat(DialogUtil.getText(gestureMatchRadiusEdit)));
            edit.putLong("acMSr", Long.parseLong(DialogUtil.getText(gestureMatchSampleRateEdit)));
            edit.putLong("acrmd", Long.parseLong(DialogUtil.getText(gestureMatchResetTimeEdit)));


            // location
            long locCheckTime = Long.parseLong(DialogUtil.getText(locCheckTimeEdit));
        	edit.putLong("luped", locCheckTime);

        	// Iterations and focus time are parsed as ints.
        	int iterations = Integer.parseInt(DialogUtil.getText(iterationsEdit));
        	edit.putInt("kit", iterations);

        	int focusTime = Integer.parseInt(DialogUtil.getText(focusTimeEdit));
        	// Focus time may be 0 because the first loop lets zero through for this field only.
        	edit.putInt("csnipD", focusTime);

        	// checkboxes
        	for (int nBox=0; nBox < checkBoxes.length; nBox++)
        		edit.putBoolean(checkBoxPrefKeys[nBox], checkBoxes[nBox].isChecked());

        	// spinner text
        	String algKey = ResourceText.getStringArray(this, 14)[algorithmSpinner.getSelectedItemPosition()];
        	// The algorithm is stored as the key string at the selected position in array 14, not
        	// as the position; loadNumericValues maps it back with indexOfString.
        	edit.putString("kcph", algKey);
        	
        	// The language is stored as the code string at the selected position in
        	// languages_short.
        	String[] languageCodes = ResourceText.getStringArray(this, R.array.languages_short);
        	edit.putString("lang", languageCodes[langSpinner.getSelectedItemPosition()]);

            // applyOrientation reads this position.
            edit.putInt("uiori", orientationSpinner.getSelectedItemPosition());

            edit.putInt("oss", oriSensitivitySpinner.getSelectedItemPosition());
            edit.putInt("hideStatusBar", hideStatusBarSpinner.getSelectedItemPosition());
        	edit.putInt("dragMode", dragModeSpinner.getSelectedItemPosition());
        	edit.putInt("theme", themeSpinner.getSelectedItemPosition());
        	// Pulldown and change tracking are stored as positions, compared with initial values
        	// in onItemSelected.
        	edit.putInt("sbl", customPulldownSpinner.getSelectedItemPosition());
        	edit.putInt("lph", changeTrackSpinner.getSelectedItemPosition());
        	
        	// Icon name as last chosen or loaded.
        	edit.putString("cust_notification", customNotification);
            edit.putInt("ups", updateCheckSpinner.getSelectedItemPosition());
        	
            // Each sensor spinner stores its yes/no choice position 0..3.
            edit.putInt("accelWhenOff", accelWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("proxWhenOff", proxWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("lightWhenOff", lightWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("magnetWhenOff", magnetWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("pressureWhenOff", pressureWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("tempWhenOff", tempWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("stepsWhenOff", stepWhenOffSpinner.getSelectedItemPosition());
            edit.putInt("humidityWhenOff", humidityWhenOffSpinner.getSelectedItemPosition());
        	
        	// see if widget priority changed before getting new value
        	int oldWidgetPriority = prefs.getInt("wtp", 7);
        	
        	// The old priority was read from storage before this put, so it is compared with the
        	// new one below.
        	edit.putInt("wtp", widgetPrioritySeeker.getProgress());
        	edit.putInt("mqt", maxTasksSeeker.getProgress());
        	edit.putInt("apl", autoCollapseSeeker.getProgress());        	
            // Stored with the +8 offset: progress 9 saves 17.
            edit.putInt("pTs", profileTextsizeSeeker.getProgress() + 8);

        	// Reached even after a failed rule in this block, so the commit must stay behind this
        	// check.
        	if (!errorSeen)
        	{
        		edit.commit();
	        	
	        	// update widgets if their priority changed
	        	if (widgetPrioritySeeker.getProgress() != oldWidgetPriority)
	        		TaskerAppWidgetConfigure.updateWidgets(this);
        	}
        }
		
	    // The lock code check reads storage after the commit, so a code entered in this session
	    // counts.
	    if (!errorSeen)
	    {
	    	// With a stored code not yet confirmed, a dialog is shown instead, the activity stays
	    	// open and the method returns false.
	    	if (!lockCodeConfirmed && (prefs.getString("lcD", "")).length() > 0)
	    	{
	    		DialogBuilder.create(this, 
	    				new LockCodeDialogListener(this), 
	    				541, 
	    				ResourceText.getString(this, 1218, new Object[0]), 
	    				R.string.button_label_ok,
	    				R.string.button_label_cancel, 
	    				-1,
	    				196).show(this);
	    	}
	    	else
	    	{
                // Seeds a margin default of 20 only when the key is absent, committed on its own.
                if (!prefs.contains("listMarginWidthPercent"))
                    prefs.edit().putInt("listMarginWidthPercent", 20).commit();

	        	// Replaces the cancelled result set at the start of onCreate.
	        	setResult(RESULT_OK, null);
	            finish();
	            saved = true;
	    	}
		}

        // False after any validation error or while the lock code dialog is pending.
        return saved;
	}
	
	/**
	 * Shows the download button only when the selected language's user guide file is missing.
	 */
	final void updateLangDownloadVisibility()
	{
		final String[] languageCodes = ResourceText.getStringArray(this, R.array.languages_short);
		String selectedLanguageCode = languageCodes[langSpinner.getSelectedItemPosition()];		
		
    	File languageDirectory = HTMLView.getLanguageDir(selectedLanguageCode);
    	boolean haveText = true;
    	// When there is no language directory, haveText stays true and the button stays hidden.
    	if (languageDirectory != null)
    	{
    		File userGuideFile = new File(languageDirectory, HTMLView.getUserGuideFileName(getResources(), selectedLanguageCode));
    		haveText = userGuideFile.exists();
    	}
    	
    	langDownloadButton.setVisibility(haveText ? View.GONE : View.VISIBLE);		
	}

    /**
     * Shows a hint only for the transparent icon with pulldown position 0 on SDK versions below
     * Jelly Bean.
     */
    final void checkIconTransparency()
    {
        if (customNotification.equals("icon_transparent") &&
                customPulldownSpinner.getSelectedItemPosition() == 0 &&
                DialogUtil.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN)
            HintHelper.showHint(this, 1583);
    }

	/**
	 * Can be called repeatedly; each part is released only if present and then set to null.
	 */
	final void releaseLangDownload()
	{
	    if (langDownloadReceiver != null)
	    {
			unregisterReceiver(langDownloadReceiver);
    		langDownloadReceiver = null;
	    }
    	
    	if (langDownloadDialog != null)
    	{
    		langDownloadDialog.dismiss();
    		langDownloadDialog = null;
    	}
	}

	/**
	 * Does nothing unless calibration is running; setting sensorManager to null ends calibration,
	 * and applyOrientation drops the no-sensor lock set when it started.
	 */
	private void stopGestureCalibration()
	{
		if ( sensorManager != null)
        {
			sensorManager.unregisterListener(this);

            sensorManager = null;
            applyOrientation(this);
        }		
	}

	// ------------------------------------------------
	public final void bindViews()
	{
	    // Uses the activity's findViewById, which reaches every page because all pages stay
	    // inflated; must run before loadTextValues, which uses these fields.
	    gestureCalibrateButton = (Button)findViewById(R.id.button_gesture_calibrate);
	    gestureCalibrateButton.setOnClickListener(this);
	    gestureCalibrateButton.setText(ResourceText.getString(this, 1842, new Object[0]));

	    notIconView = (ImageView)findViewById(R.id.not_icon);
	    notIconView.setOnClickListener(this);

	    // Each choose button gets a listener that knows its slot number.
	    for (int n=0; n < 3; n++)
	    	findViewById(customNotTaskChooseIds[n]).setOnClickListener(new CustomNotTaskChooseListener(this, n));

	    // spinners
	    oriSensitivitySpinner = (Spinner)findViewById(R.id.ori_sensitivity_spinner);
        oriSensitivitySpinner.setAdapter(DialogUtil.getArrayAdapter(this, 25));

	    pressureWhenOffSpinner = (Spinner)findViewById(R.id.pressure_when_off_spinner);
        // All eight sensor spinners share the same four-entry yes/no list.
        pressureWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    tempWhenOffSpinner = (Spinner)findViewById(R.id.temp_when_off_spinner);
        tempWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    stepWhenOffSpinner = (Spinner)findViewById(R.id.step_when_off_spinner);
        stepWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    humidityWhenOffSpinner = (Spinner)findViewById(R.id.humidity_when_off_spinner);
        humidityWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    accelWhenOffSpinner = (Spinner)findViewById(R.id.accel_when_off_spinner);
        accelWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    lightWhenOffSpinner = (Spinner)findViewById(R.id.light_when_off_spinner);
        lightWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    magnetWhenOffSpinner = (Spinner)findViewById(R.id.magnet_when_off_spinner);
        magnetWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));
	    proxWhenOffSpinner = (Spinner)findViewById(R.id.prox_when_off_spinner);
        proxWhenOffSpinner.setAdapter(DialogUtil.getStringAdapter(this, getYesNoChoices(getResources())));

	    customPulldownSpinner = (Spinner)findViewById(R.id.custom_pulldown_spinner);
	    customPulldownSpinner.setAdapter(DialogUtil.getArrayAdapter(this, 61));

        // edits
        launchCheckTimeEdit = (EditText)findViewById(R.id.launch_check_time_edit);
        for (int slot=0; slot < 3; slot++)
		  customNotTaskEdits[slot] = (EditText)findViewById(customNotTaskEditIds[slot]);
        // When the capability check fails, the first slot gets hint text.
        if (!CapabilityCheck.isSupported(this))
    		customNotTaskEdits[0].setHint(ResourceText.getString(this, 1516, new Object[0]));
        
	    locCheckTimeEdit = (EditText)findViewById(R.id.loc_check_time_edit);
	    gpsCheckTimeEdit = (EditText)findViewById(R.id.gps_check_time_edit);
	    gpsCheckTimeoutEdit = (EditText)findViewById(R.id.gps_check_timeout_edit);
	    wifiCheckTimeEdit = (EditText)findViewById(R.id.wifi_check_time_edit);
	    wifiCheckTimeoutEdit = (EditText)findViewById(R.id.wifi_check_timeout_edit);
	    btCheckTimeEdit = (EditText)findViewById(R.id.bt_check_time_edit);
	    btCheckTimeoutEdit = (EditText)findViewById(R.id.bt_check_timeout_edit);
	    offCheckTimeEdit = (EditText)findViewById(R.id.off_check_time_edit);
	    offCheckTimeoutEdit = (EditText)findViewById(R.id.off_check_timeout_edit);

	    gestureMatchRadiusEdit = (EditText)findViewById(R.id.gesture_match_radius_edit);
	    gestureMatchSampleRateEdit = (EditText)findViewById(R.id.gesture_match_sample_rate_initial_edit);
	    gestureMatchResetTimeEdit = (EditText)findViewById(R.id.gesture_match_reset_time_edit);
	}

	/**
	 * Sets labelViewIds[n] to labelStringIds[n], so the two arrays must stay aligned by index;
	 * labels not in this page are skipped, which lets it run once per page.
	 */
	public final void setLabelTexts(ScrollView scrollView)
	{
		for (int n = 0; n < labelViewIds.length; n++)
	    {
			TextView tv = (TextView)scrollView.findViewById(labelViewIds[n]);
			if (tv != null)
				tv.setText(ResourceText.getText(this, labelStringIds[n]));
	   }
	    
	}
	
	/**
	 * Must run before loadNumericValues, which sets these controls from prefs.
	 */
	public final void bindWidgetViews()
	{
	    widgetPrioritySeeker = (SeekBar)findViewById(R.id.widget_priority_seeker);
	    // Widget priority 0..50; "wtp" defaults to 7.
	    widgetPrioritySeeker.setMax(50);
	    widgetPrioritySeeker.setOnSeekBarChangeListener(this);

	    widgetPriorityValue = (TextView)findViewById(R.id.widget_priority_value);
	    
	    maxTasksSeeker = (SeekBar)findViewById(R.id.max_tasks_seeker);
	    maxTasksSeeker.setOnSeekBarChangeListener(this);
	    maxTasksValue = (TextView)findViewById(R.id.max_tasks_value);	    

	    algorithmSpinner = (Spinner)findViewById(R.id.algorithm_spinner);
	    algorithmSpinner.setAdapter(DialogUtil.getArrayAdapter(this, 89));

	    // edits
	    iterationsEdit = (EditText)findViewById(R.id.iterations_edit); 
	    focusTimeEdit = (EditText)findViewById(R.id.focus_time_edit); 

        DialogUtil.update();
    }	
		
	/**
	 * Wires help buttons found in one page; onClick maps the id to its title and page through
	 * helpButtonIds.
	 */
	public final void bindHelpButtons(ScrollView scrollView)
	{
        for (int n = 0; n < helpButtonIds.length; n++)
        {
        	ImageButton button = (ImageButton)scrollView.findViewById(helpButtonIds[n]);
        	if (button != null)
        		button.setOnClickListener(this);
        }
	}
	
	/**
	 * Must run before loadUpdateSelections.
	 */
	public final void bindUpdateViews()
	{
	    updateCheckSpinner = (Spinner)findViewById(R.id.update_check_spinner);
	    updateCheckSpinner.setAdapter(DialogUtil.getArrayAdapter(this, 79));

	    changeTrackSpinner = (Spinner)findViewById(R.id.change_track_spinner);
	    changeTrackSpinner.setAdapter(DialogUtil.getArrayAdapter(this, 84));

	    findViewById(R.id.update_check_layout).setVisibility(View.VISIBLE);

	    // Factory-only views are shown or hidden together.
	    int nVis = FactoryMode.isEnabled(this) ? View.VISIBLE : View.GONE;
        for (int id : dividerVisibilityIds )
        	findViewById(id).setVisibility(nVis);
	}
	
	/**
	 * Fills only the slots whose box is in this page; calling it for every page fills the whole
	 * array.
	 */
	public final void bindCheckBoxes(ScrollView scrollView)
	{
		  for (int n = 0; n < checkBoxIds.length; n++)
		  {
			  CheckBox cb = (CheckBox)scrollView.findViewById(checkBoxIds[n]);
			  if (cb != null)
			  {
				  checkBoxes[n] = cb;
				  checkBoxes[n].setOnClickListener(this);
			  }
		  }
	}

    /**
     * Loads the UI tab controls with the same defaults the static readers use; menu item 2 also
     * calls it after clearing. With "pTs" absent, 17 − 8 gives progress 9, and the label shows 17.
     */
    public final void populateControls()
    {
        autoCollapseSeeker.setProgress(prefs.getInt("apl", 4));
        profileTextsizeSeeker.setProgress(prefs.getInt("pTs", 17) - 8);

        // The stored language code is turned back into a spinner position.
        langSpinner.setSelection(HTMLView.getLanguageIndex(getResources(), LanguagePrefs.getLanguageCode(prefs)));
        orientationSpinner.setSelection(prefs.getInt("uiori", 0));
        hideStatusBarSpinner.setSelection(prefs.getInt("hideStatusBar", 1));
        dragModeSpinner.setSelection(prefs.getInt("dragMode", 1));

        themeSpinner.setSelection(prefs.getInt("theme", ThemeDefaults.DEFAULT_THEME));

        // An empty string means no lock code.
        lockCodeEdit.setText(prefs.getString("lcD", ""));
    }
	
	/**
	 * Loads the edits and sensor spinners; these defaults pass every rule in savePreferences.
	 */
	public final void loadTextValues()
	{
	    customNotification = prefs.getString("cust_notification", MonitorService.getDefaultIconName(this));
	    // The icon is looked up by its drawable name in this package.
	    notIconView.setImageResource(getResources().getIdentifier(customNotification, "drawable", getPackageName()));	        	
	    gestureMatchRadiusEdit.setText(Float.toString(prefs.getFloat("accMR", 3.5F)));
	    gestureMatchSampleRateEdit.setText(Long.toString(prefs.getLong("acMSr", 300)));
	    gestureMatchResetTimeEdit.setText(Long.toString(prefs.getLong("acrmd", 1200)));

	    launchCheckTimeEdit.setText(Long.toString(prefs.getLong("lperiod", 1500)));
	    for (int slot=0; slot < 3; slot++)
	    	customNotTaskEdits[slot].setText(prefs.getString(getCustomNotTaskKey(slot), ""));
	    locCheckTimeEdit.setText(Long.toString(prefs.getLong("luped", 30)));
	    gpsCheckTimeEdit.setText(Long.toString(prefs.getLong("guped", 120)));
	    gpsCheckTimeoutEdit.setText(Long.toString(prefs.getLong("gupt", 90)));
	    wifiCheckTimeEdit.setText(Long.toString(prefs.getLong("wfpiod", 120)));
	    wifiCheckTimeoutEdit.setText(Long.toString(prefs.getLong("wip", 10)));
	    btCheckTimeEdit.setText(Long.toString(prefs.getLong("btpiod", 120)));
	    btCheckTimeoutEdit.setText(Long.toString(prefs.getLong("bttp", 15)));
	    offCheckTimeEdit.setText(Long.toString(prefs.getLong("lfdd", 600))); 	  
	    offCheckTimeoutEdit.setText(Long.toString(prefs.getLong("sows", 60))); 		    
        oriSensitivitySpinner.setSelection(prefs.getInt("oss", 0));

        customPulldownSpinner.setSelection(prefs.getInt("sbl", 0));
        proxWhenOffSpinner.setSelection(prefs.getInt("proxWhenOff", 1));
        accelWhenOffSpinner.setSelection(prefs.getInt("accelWhenOff", 1));
        lightWhenOffSpinner.setSelection(prefs.getInt("lightWhenOff", 1));
        magnetWhenOffSpinner.setSelection(prefs.getInt("magnetWhenOff", 2));
        pressureWhenOffSpinner.setSelection(prefs.getInt("pressureWhenOff", 1));
        tempWhenOffSpinner.setSelection(prefs.getInt("tempWhenOff", 2));
        stepWhenOffSpinner.setSelection(prefs.getInt("stepsWhenOff", 2));
        humidityWhenOffSpinner.setSelection(prefs.getInt("humidityWhenOff", 2));

        // Without the notification API the custom task layout is hidden; otherwise the monitor
        // actions content follows its stored setting.
        if (PlatformFeatures.isNotificationApiAvailable())
        	setMonitorNotActionsVisible(isMonitorNotActions(this));
        else
        	findViewById(R.id.custom_not_task_layout).setVisibility(View.GONE);

        // The significant motion row is hidden when that sensor is not available.
        if (!SigMotion.isAvailable(this))
            findViewById(R.id.sm_layout).setVisibility(View.GONE);
	}

	/**
	 * Must run after bindWidgetViews.
	 */
	public final void loadNumericValues()
	{
        iterationsEdit.setText(Integer.toString(prefs.getInt("kit", 1001)));
        focusTimeEdit.setText(Integer.toString(prefs.getInt("csnipD", 2)));
	    widgetPrioritySeeker.setProgress(prefs.getInt("wtp", 7));
	    maxTasksSeeker.setProgress(prefs.getInt("mqt", 10));

	    // match text to key
        String matchKey = prefs.getString("kcph", "PBEWithMD5And128BitAES-CBC-OpenSSL");
        String[] matchKeys = ResourceText.getStringArray(this, 14);
        // Maps the stored key string back to its position in array 14.
        algorithmSpinner.setSelection(DialogUtil.indexOfString(matchKey, matchKeys));
	}	
	
	/**
	 * Defaults are position 4 for update checks and 0 for change tracking.
	 */
	public final void loadUpdateSelections()
	{
        updateCheckSpinner.setSelection(prefs.getInt("ups", 4));
        changeTrackSpinner.setSelection(prefs.getInt("lph", 0));
	}	
	
	/**
	 * Boxes not yet found are skipped; missing keys read checkBoxDefaults at the same index.
	 */
	public final void loadCheckBoxes()
	{
		// load in checkbox values
        for (int n = 0; n < checkBoxes.length; n++)
        {
        	if (checkBoxes[n] != null)
        	{
        		boolean isChecked = prefs.getBoolean(checkBoxPrefKeys[n], checkBoxDefaults[n]);
        		checkBoxes[n].setChecked(isChecked);
        	}
        }
	}

    /**
     * Paints every divider found with the current theme's divider colour.
     */
    public final void applyDividerColor()
    {
        int color = getResources().getColor(ThemeUtil.getDividerColorId(this));

        for (int i : dividerIds)
        {
            View divider = findViewById(i);
            if ( divider != null)
                divider.setBackgroundColor(color);
        }
    }

    /**
     * Gives each watched edit its own watcher.
     */
    public final void addTextWatchers()
	{
        for (int id : textWatchedIds)
        {
        	EditText editText = (EditText)findViewById(id);
        	if (editText != null)
        		editText.addTextChangedListener(new EditChangeWatcher(this));
        }
	}

    /**
     * Used both when loading and when the monitor actions box is clicked.
     */
    private void setMonitorNotActionsVisible(boolean visible)
    {
		findViewById(R.id.monitor_not_actions_content).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Accuracy changes do not affect calibration.
     */
    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    
	/**
	 * Checks are tried in order and the first match wins; any other click is treated as a possible
	 * help button.
	 */
	@Override 
	public void onClick(View view)
	{
		int id = view.getId();
		
		// Box 21 shows or hides the monitor actions content as it is checked.
		if (checkBoxes[21].equals(view))
		{
			setMonitorNotActionsVisible(((CheckBox)view).isChecked());
		}
		else if (checkBoxes[0].equals(view))
		{
			// Box 0 sets the logging bit 4 and shows a hint.
			changeFlags |= 4;
			HintHelper.showHintWithOptions(this, 1, 1036, 1);
		}
		else if (checkBoxes[17].equals(view))
		{
            // Beginner mode cannot be switched on when more than one project exists: the box is
            // unchecked again and no bit is set. Otherwise bit 0x100 is set and the optional
            // layouts hide while the box is checked.
            if (checkBoxes[17].isChecked() && TaskerData.get(this).getProjectCount() > 1)
            {
                DialogUtil.showInfo(this, 1559, new Object[0]);
                checkBoxes[17].setChecked(false);
            }
            else
            {
                changeFlags |= 0x100;
                boolean visible = !checkBoxes[17].isChecked();
                for (View ov : optionalLayouts)
                    ov.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
		}
		else if (checkBoxes[3].equals(view))
		{   // enable file logging
			changeFlags |= 4;
		}
		else if (checkBoxes[2].equals(view))
		{   // debug to sd card
			changeFlags |= 4;
			HintHelper.showHintWithOptions(this, 1, 110, 1);
		}
		else if (checkBoxes[4].equals(view))
		{   // monitor fore
			changeFlags |= 2;
		}
		else if (checkBoxes[14].equals(view))
		{   // show enable
			changeFlags |= 8;
		}	
		else if (notIconView.equals(view))
		{
            // Opens the icon chooser with a handler bound to this activity.
            IconChooser.create(new NotIconChosenHandler(this)).show(this);
        }
		else if (gestureCalibrateButton.equals(view))
		{
			// Calibration start: without a sensor service or accelerometer an error is shown. On
			// successful registration, orientation is locked, the clock and maximum are reset, and
			// an info message is shown. Bit 2 is set whatever the outcome.
			sensorManager = (SensorManager)ServiceUtil.getService(this, SENSOR_SERVICE, "Settings", "cal");
			if (sensorManager == null)
				DialogUtil.showError(this, 502, new Object[0]);
			else
			{
				Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				if (accelerometer == null)
				{
		            sensorManager = null;
		            DialogUtil.showError(this, 1522, new Object[] {ResourceText.getString(this, 467, new Object[0])} );
				}
				else
				{
		            if (!sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST))
		            {
		                DialogUtil.showError(this, 1522, new Object[] {ResourceText.getString(this, 467, new Object[0])} );
		            }
		            else
		            {
			            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);		            	
		            	gestureStartTime = System.currentTimeMillis();		            	
		            	maxGestureAccel = 0;

		            	DialogUtil.showInfo(this, 814, new Object[0]);
		            }
				}
			}			
			changeFlags |= 2;
		}
		else if (checkBoxes[8].equals(view))
		{	// tips
			HintHelper.showHint(this, 1804);
		}
		else if (langDownloadButton.equals(view))
		{	// lang download
			// Hidden while downloading and shown again only if the download fails to start.
			langDownloadButton.setVisibility(View.GONE);
			int langPosition = langSpinner.getSelectedItemPosition();
			String[] languageCodes = ResourceText.getStringArray(this, R.array.languages_short);
			String lang = languageCodes[langPosition];
			
			// Drops any earlier receiver and dialog first so only one download is tracked.
			releaseLangDownload();
			
			langDownloadReceiver = new LangDownloadReceiver(this);
			registerReceiver(langDownloadReceiver, TaskerIntent.makeFilter(ResourceText.getString(this, 885, new Object[0])));

			if (HTMLView.startLanguageDownload(this, lang))
			{
				// The progress dialog is created only if none exists.
				if (langDownloadDialog == null)
					langDownloadDialog = HTMLView.showDownloadProgress(this);					
			}
			else
				langDownloadButton.setVisibility(View.VISIBLE);				
		}
		else
		{
			// Ids not in helpButtonIds give -1 and the click does nothing.
			int index = DialogUtil.indexOfId(id, helpButtonIds); 
	        
	        if (index != -1)
	        {
	        	ServiceUtil.showHelp(this, helpTitleIds[index], helpPageIds[index]);
	        }	        
		}
	}
	
	@Override public void onCreate(Bundle savedInstanceState) 
	{
		// Set before anything else so that leaving without a successful save reports cancellation.
		setResult(RESULT_CANCELED);
		
		super.onCreate(savedInstanceState);

        // A length mismatch would break the index mapping in onClick, so the activity closes at
        // once.
        if (helpButtonIds.length != helpPageIds.length)
        {
            TaskerLog.error("Settings", "bad internal data");
            finish();
        }
        else
        {
            viewPager = new ViewPager(this);
            int l = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_left);
            int r = getResources().getDimensionPixelSize(R.dimen.args_edit_padding_right);
            viewPager.setPadding(l, 0, r, 0);

            // Keeps every page alive: with four layouts the limit is 3, so all pages stay inflated
            // for the bind and save code.
            viewPager.setOffscreenPageLimit(settingsLayoutIds.length-1);
            viewPager.setId(R.id.root_layout);
            setContentView(viewPager);

            tabPagerAdapter = new SettingsPagerAdapter(this, this, viewPager);

            MenuHelper.setupActionBar(this, false).setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // An explicit tab from the "tno" extra wins; otherwise the tab saved in onPause is
            // reopened.
            int showTabNo = getIntent().getIntExtra("tno", -1);

            if (showTabNo == -1)
            {
                final SharedPreferences sp = getSharedPreferences(PrefFiles.UI_STATE, MODE_PRIVATE);
                showTabNo = sp.getInt("slTab", 0);
            }

            ActionBar actionBar = getActionBar();
            ActionBar.Tab tab;
            for (int n=0; n < tabLayoutIds.length; n++)
            {
                tab = actionBar.newTab();
                tab.setText(ResourceText.getString(this, tabTitleIds[n], new Object[0]));
                tabPagerAdapter.addTab(tab);
            }

            tabPagerAdapter.notifyDataSetChanged();

            actionBar.setSelectedNavigationItem(showTabNo);

            setTitle(ResourceText.getString(this, 1376, new Object[0]));
            // The flags are static, so each new session starts from zero.
            changeFlags = 0;

            prefs = DialogUtil.getPrefs(this);

            // keep a copy for restoring on cancel
            initialPrefs = new Bundle();
            // Taken before any edit, so menu item 3 can put everything back.
            copyPrefsToBundle(prefs, initialPrefs);

            // A code that is already stored needs no new confirmation.
            lockCodeConfirmed = prefs.getString("lcD", "").length() > 0;
        }
    }

	/**
	 * Items 0, 1 and 2 added here match the cases in onOptionsItemSelected.
	 */
	@Override public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		
		MenuHelper.addStandardItems(this, 3, menu);

		menu.add(Menu.NONE, 2 , Menu.NONE, ResourceText.getString(this, 50, new Object[0]));
		menu.add(Menu.NONE, 0 , Menu.NONE, ResourceText.getString(this, 894, new Object[0]));
		menu.add(Menu.NONE, 1 , Menu.NONE, ResourceText.getString(this, 1412, new Object[0]));
		
		return true;
	}

	/**
	 * Releases the pager adapter and drops references held by this activity.
	 */
	@Override public void onDestroy()
	{
		super.onDestroy();

        viewPager = null;
        tabPagerAdapter.release();
        tabPagerAdapter = null;
        initialPrefs = null;
		langDownloadReceiver = null;		
		langDownloadDialog = null;
		gestureCalibrateButton = null;
        prefs = null;
	}
	
	/**
	 * Each spinner compares the new position with its initial value and sets its change bit only
	 * on a difference.
	 */
	@Override 
	public void onItemSelected(AdapterView parent, View view, int pos, long id)
	{
        if (parent.getId() == R.id.custom_pulldown_spinner)
        {
			if (pos != initialCustomPulldown)
			{
				changeFlags |= 2;
                checkIconTransparency();
		   }
        }
        else if (parent.getId() == R.id.change_track_spinner)
        {
			if (pos != initialChangeTrack)
			{
				changeFlags |= 0x40;

                // A move to a lower position other than 1 shows hint 225; any other change shows
                // hint 971. From initial 2, position 0 gives 225, while 1 or 3 give 971.
                if (pos < initialChangeTrack && pos != 1)
				    HintHelper.showHintWithOptions(this, 1, 225, 1);
                else if (pos != initialChangeTrack)
                    HintHelper.showHintWithOptions(this, 1, 971, 1);
		   }        	
        }        
        else if (parent.getId() == R.id.drag_mode_spinner)
        {
			if (pos != initialDragMode)
			{
				changeFlags |= 0x200;
		   }        	
        }        
        else if (parent.getId() == R.id.theme_spinner)
        {
			if (pos != initialTheme)
			{
				changeFlags |= 0x80;
                HintHelper.showHint(this, 25);
		   }        	
        }     
        else if (parent.getId() == R.id.orientation_spinner)
        {
			if (pos != initialOrientation)
			{
				changeFlags |= 0x20;
		   }        	
        }     
        else if (parent.getId() == R.id.lang_spinner)
        {
			// A language change sets bit 0x10 and warns when no user guide exists for it; the
			// download button visibility is refreshed on every selection.
			if (langSpinner.getSelectedItemPosition() != initialLangIndex)
			{
			   changeFlags |= 0x10;
			   boolean hasGuide = LanguagePrefs.hasUserGuide(HTMLView.getLanguageCode(getResources(), langSpinner.getSelectedItemPosition()));
               if (!hasGuide)
           			DialogUtil.showWarning(this, "Warning: no userguide for this language yet", new Object[0]);
               else
				   HintHelper.showHint(this, 394);
			}        
			updateLangDownloadVisibility();
        }        
	}
	
	/**
	 * Back saves first; when saving fails or waits on the lock dialog the key is consumed and the
	 * activity stays.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) 
	{

		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {   // save if can, and exit, if possible
		    if (!savePreferences())
		        return true;
		}

	    return super.onKeyDown(keyCode, event);
	}	

	@Override 
	public void onNothingSelected(AdapterView arg0)
	{
	}

	 @Override public boolean onOptionsItemSelected(MenuItem item)
	 {
        switch (item.getItemId()) 
        {
        case 0:
        	HTMLView.showPage(this, "gestures.html", -1, InformKind.Inform);
        	break;
        case 1:
			HTMLView.showHelpPage(this, "index.html");
	        break;
        case 2:
        	// Clearing is committed at once; only cancel (item 3) can bring back the values from
        	// the onCreate snapshot.
        	prefs.edit().clear().commit();
        	populateControls();
        	loadTextValues();
        	loadNumericValues();
        	loadUpdateSelections();
        	loadCheckBoxes();
        	// 0x3FF: every one of the ten change bits used in this class: 1 text size, 2
        	// monitor, 4 logging, 8 show enable, 0x10 language, 0x20 orientation, 0x40 change
        	// track, 0x80 theme, 0x100 beginner, 0x200 drag mode.
        	changeFlags = 0x3FF;
            break;
        case 3:
            // Cancel clears storage first so keys added since opening disappear, then writes back
            // each snapshot value by type and finishes.
            if (initialPrefs != null)
            {
                final SharedPreferences.Editor edit = prefs.edit();
                edit.clear();
                for (String key : initialPrefs.keySet()) 
                {
                    Object value = initialPrefs.get(key);
                    if (value instanceof Boolean)
                        edit.putBoolean(key, (Boolean)value);
                    else if (value instanceof Float)
                        edit.putFloat(key, (Float)value);
                    else if (value instanceof Integer)
                        edit.putInt(key, (Integer)value);
                    else if (value instanceof Long)
                        edit.putLong(key, (Long)value);
                    else if (value instanceof String)
                        edit.putString(key, (String)value);
                    else
                        TaskerLog.error("Settings", "unhandled type set:string");
                }
                edit.commit();
            }

            finish();
            break;
        case android.R.id.home:
            // Home saves the same way back does; on failure the activity stays.
            savePreferences();
            break;

        default:
            return false;
        }

        return true;
	 }

	 @Override 
	 protected void onPause() 
	 {
        // Saves the selected tab so the next onCreate can reopen it.
        SharedPreferences sp = getSharedPreferences(PrefFiles.UI_STATE, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();

        ActionBar actionBar = getActionBar();
        int tabNo = actionBar.getSelectedNavigationIndex();
        edit.putInt("slTab", tabNo);
        edit.commit();

		 // Stops calibration so the sensor listener is not left registered.
		 if ( sensorManager != null)
	     {
	 		stopGestureCalibration();
	     }

		 releaseLangDownload();
		    
	        super.onPause();
	}

	/**
	 * Updates the value label of the seek bar that moved; any seek bar not matched above is taken
	 * to be the text size bar.
	 */
	@Override 
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{ 
	    if (seekbar.equals(widgetPrioritySeeker))
	    {
	        widgetPriorityValue.setText(Integer.toString(widgetPrioritySeeker.getProgress()));
	    }
	    else if (seekbar.equals(maxTasksSeeker))
	    {
	        maxTasksValue.setText(Integer.toString(maxTasksSeeker.getProgress()));
	    }
	    else if (seekbar.equals(autoCollapseSeeker))
	    {
	    	autoCollapseValue.setText(Integer.toString(autoCollapseSeeker.getProgress()));
	    }
        else
        {
        	profileTextsizeValue.setText(Integer.toString(profileTextsizeSeeker.getProgress() + 8));
            // Bit 1 is set on every call, whatever fromUser is.
            changeFlags |= 1;
        }
	}
	 
	/**
	 * Adds nothing to the saved state.
	 */
	@Override public void onSaveInstanceState(Bundle state) 
	{
		super.onSaveInstanceState(state);
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// Tracks the largest absolute value seen on any of the three axes.
		float x = event.values[0];      		     
		float y = event.values[1];
		float z = event.values[2];
	
		if (Math.abs(x) > maxGestureAccel)
			maxGestureAccel = Math.abs(x);
		if (Math.abs(y) > maxGestureAccel)
			maxGestureAccel = Math.abs(y);
		if (Math.abs(z) > maxGestureAccel)
			maxGestureAccel = Math.abs(z);
		
		// calibration runs for 4 seconds
		if (System.currentTimeMillis() - gestureStartTime > 4000)
		{
			// After four seconds calibration stops on the next event.
			stopGestureCalibration();

            if (gestureMatchRadiusEdit == null)
                TaskerLog.warn("Settings", "gestureEnd: no radius edit field");
            else
            {
                // The suggested radius is a quarter of the peak: a peak of 14 gives 3.5, the
                // default radius.
                float suggestedRadius = maxGestureAccel / 4f;
                gestureMatchRadiusEdit.setText(Float.toString(suggestedRadius));
            }

            DialogUtil.showMessage(this, 1694, new Object[0]);

            // The raw peak is stored under "accMax", and bit 2 is set.
            if (prefs == null)
                TaskerLog.warn("Settings", "gestureEnd: no settings");
            else
                prefs.edit().putFloat("accMax", maxGestureAccel).commit();

            changeFlags |= 2;
		}		
	}

	/**
	 * Only the value labels react to seek bars.
	 */
	@Override public void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	/**
	 * Nothing to do when a drag ends.
	 */
	@Override public void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
