package net.ixletro.android.tasker;

public class PrefMigration
{
	// "ipn" was stored counting from 1; it now counts from 0
	public static int convertIpn(int old)
	{
		return Math.max(0, old - 1);
	}
}
