package net.ixletro.android.tasker;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

// the accessibility service some event types need; the editors only ask whether it runs
public class MyAccessibilityService extends AccessibilityService
{
	private static boolean running;

	public static boolean isRunning()
	{
		return running;
	}

	@Override
	protected void onServiceConnected()
	{
		running = true;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		running = false;
		return super.onUnbind(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {}

	@Override
	public void onInterrupt() {}
}
