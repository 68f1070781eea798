/*
 * Reports whether a significant-motion sensor exists; a missing sensor service counts as none,
 * logged by ServiceUtil.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SigMotion
{
	// true when the device has a significant-motion sensor
	public static boolean isAvailable(Context context)
	{
		SensorManager sm = (SensorManager) ServiceUtil.getService(context, Context.SENSOR_SERVICE, "SigMotion", "sm");
		return sm != null && sm.getDefaultSensor(Sensor.TYPE_SIGNIFICANT_MOTION) != null;
	}
}
