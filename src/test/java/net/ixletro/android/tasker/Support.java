package net.ixletro.android.tasker;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.ListView;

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
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the message of the latest dialog, "" when none is showing
	static String alert()
	{
		idle();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return (d == null || !d.isShowing()) ? "" : String.valueOf(shadowOf(d).getMessage());
	}

	static void click(ListView list, int position)
	{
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
}
