/*
 * Static helpers shared by Robolectric tests of EventEdit. Most helpers that act end with idle(),
 * which runs the main looper's queued work so dialogs, list clicks and results settle before
 * assertions. The sensor helpers register a fake accelerometer and push readings through the
 * shadow sensor manager. editor() and result() carry an event in and out through the "scntxt"
 * bundle extra, and writeData() puts a file named TaskerData.FILE_NAME in the app's files
 * directory.
 */
package net.ixletro.android.tasker;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;

// helpers the tests share
class Support
{
	static void idle()
	{
		// Runs every task queued on the main looper so that posted UI work takes effect before the
		// test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the message of the latest dialog, "" when none is showing
	static String alert()
	{
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog can still be the latest one, so isShowing() is checked to give ""
		// once it has closed.
		return (d == null || !d.isShowing()) ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static void click(ListView list, int position)
	{
		// Builds the item view from the adapter with no recycled view and passes the position as
		// both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	static ShadowSensorManager sensors(Context c)
	{
		return shadowOf((SensorManager) c.getSystemService(Context.SENSOR_SERVICE));
	}

	static Sensor addAccelerometer(Context c)
	{
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors(c).addSensor(s);
		return s;
	}

	static void feed(Context c, Sensor s, float x, float y, float z)
	{
		sensors(c).sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[] { x, y, z }).setTimestamp(1).build());
	}

	static void writeData(Context c, String json) throws Exception
	{
		Files.write(new File(c.getFilesDir(), TaskerData.FILE_NAME).toPath(), json.getBytes("UTF-8"));
	}

	// EventEdit started as its callers start it, with the event in "scntxt" (none: a new event)
	static ActivityController<EventEdit> editor(TaskerEvent event)
	{
		Intent i = new Intent();
		if (event != null)
			i.putExtra("scntxt", event.pack(0).getBundle());
		ActivityController<EventEdit> controller = Robolectric.buildActivity(EventEdit.class, i).setup();
		idle();
		return controller;
	}

	static TaskerEvent result(Activity a)
	{
		// Fails the test unless the activity set RESULT_OK, before the event is rebuilt from the
		// result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return new TaskerEvent(new BundleWrapper(shadowOf(a).getResultIntent().getBundleExtra("scntxt")));
	}

	static boolean back(Activity a)
	{
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		// True when the back key led the activity to finish.
		return a.isFinishing();
	}

	static void press(AlertDialog dialog, int button)
	{
		dialog.getButton(button).performClick();
		idle();
	}
}
