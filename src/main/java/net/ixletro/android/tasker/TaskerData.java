package net.ixletro.android.tasker;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The app's projects, tasks and variables, read from the data file the app keeps, "data.json" in
 * its files folder: {"projects": [names], "tasks": [{"id", "name", "icon", "project"}],
 * "variables": [names]}. A missing or unreadable file is an empty data set.
 */
public class TaskerData
{
	static final String FILE_NAME = "data.json";

	private final JSONObject data;

	private TaskerData(JSONObject data)
	{
		this.data = data;
	}

	public static TaskerData get(Context context)
	{
		File file = new File(context.getFilesDir(), FILE_NAME);
		try
		{
			return new TaskerData(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
		}
		catch (IOException | JSONException e)
		{
			if (file.exists())
				TaskerLog.error("TaskerData", "read " + file + ": " + e);
			return new TaskerData(new JSONObject());
		}
	}

	// the data an editor works on: read afresh each time
	public static TaskerData getForEdit(Context context)
	{
		return get(context);
	}

	public int getProjectCount()
	{
		JSONArray projects = data.optJSONArray("projects");
		return (projects == null) ? 0 : projects.length();
	}

	// project -2: the tasks of all projects
	public ArrayList<Task> getTasks(int project, TaskSort sort)
	{
		ArrayList<Task> tasks = new ArrayList<Task>();
		JSONArray all = data.optJSONArray("tasks");
		for (int i = 0; all != null && i < all.length(); i++)
		{
			Task task = new Task(all.optJSONObject(i));
			if (project == -2 || task.getProject() == project)
				tasks.add(task);
		}
		if (sort == TaskSort.Alpha)
			Collections.sort(tasks, Comparator.comparing(Task::getName, String.CASE_INSENSITIVE_ORDER));
		return tasks;
	}

	ArrayList<String> getVariableNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		JSONArray all = data.optJSONArray("variables");
		for (int i = 0; all != null && i < all.length(); i++)
			names.add(all.optString(i));
		return names;
	}
}
