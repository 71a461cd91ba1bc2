/*
 * Runs a Flurry analytics session across the host's lifecycle and logs named events passed in as
 * comma-separated text. onCreate reads the app id from configuration, and onCreate and onStart
 * both begin a session. onStop ends the session. A static flag is shared by all instances and
 * keeps a session from starting twice.
 */
package com.allatia;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements SimpleComponent
{
	/**
	 * Static, so every instance shares it; set after each start attempt and cleared on stop.
	 */
	public static boolean FlurryStarted = false;
	String FlurryAppId;

	public void PrintDebug(String message)
	{
		if (JNexusInterface.DebugMode)
			System.out.println(message);
	}

	@Override
	public void onCreate(JNexusInterface parent)
	{
		FlurryAppId = parent.ReadConfig("flurry.appid");
		if (!FlurryStarted)
			FlurryAgent.onStartSession(parent, FlurryAppId);
		FlurryStarted = true;
	}

	@Override
	public void onStart(JNexusInterface parent)
	{
		if (!FlurryStarted)
			FlurryAgent.onStartSession(parent, FlurryAppId);
		FlurryStarted = true;
	}

	@Override
	public void onResume(JNexusInterface parent)
	{
	}

	@Override
	public void onPause(JNexusInterface parent)
	{
	}

	@Override
	public void onStop(JNexusInterface parent)
	{
		try
		{
			if (FlurryStarted)
				FlurryAgent.onEndSession(parent);
			FlurryStarted = false;
		}
		catch (Exception e)
		{
		}

	}

	@Override
	public void onDestroy(JNexusInterface parent)
	{
	}

	@Override
	public String CallExtension(Object sender, String method, String param)
	{
		String result = "0";

		try
		{
			if (method.compareTo("LogEvent") == 0)
			{
				// param: event name followed by key,value pairs
				String[] splits = param.split(",");
				// With fewer than three pieces there is no key,value pair, e.g. "Level" or
				// "Level,score".
				if (splits.length < 3)
					return "0";
				Map<String, String> args = new HashMap<String, String>();
				PrintDebug("Flurry logging event: " + splits[0] + " where ");
				// Pairs start at index 1, so "Win,score,10,time,5" logs event Win with score=10
				// and time=5.
				for (int i = 1; i < splits.length; i += 2)
				{
					args.put(splits[i], splits[i + 1]);
					PrintDebug("   key='" + splits[i] + "' and value='" + splits[i + 1]
							+ "'");
				}
				FlurryAgent.logEvent(splits[0], args);
			}
			// Reached for any method, handled or not; the result stays "0" only when an exception
			// is caught.
			result = JNexusInterface.NOTPROCESSED;
		}
		catch (Exception e)
		{
		}

		return result;
	}
}
