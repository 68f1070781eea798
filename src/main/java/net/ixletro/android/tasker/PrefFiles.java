package net.ixletro.android.tasker;

public class PrefFiles
{
	// screen state such as the last settings tab and the hints shown
	public static final String UI_STATE = "uiState";
}
