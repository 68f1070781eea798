package net.ixletro.android.tasker;

import org.json.JSONObject;

// a task of the app's data file
public class Task
{
	private final JSONObject data;

	Task(JSONObject data)
	{
		this.data = data;
	}

	public String getName()
	{
		return data.optString("name");
	}

	public int getId()
	{
		return data.optInt("id");
	}

	// a drawable name, "" for none
	public String getIcon()
	{
		return data.optString("icon");
	}

	int getProject()
	{
		return data.optInt("project");
	}
}
