// Stand-in for Flurry's analytics library, which is not served here: it prints each session's
// start and end and each event with its parameters instead of sending them.
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public class FlurryAgent
{
	public static void onStartSession(Context context, String apiKey)
	{
		System.out.println("FlurryAgent.onStartSession(" + apiKey + ")");
	}

	/**
	 * The context is ignored here; Flurry uses it to pair this end with its onStartSession.
	 */
	public static void onEndSession(Context context)
	{
		System.out.println("FlurryAgent.onEndSession()");
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		System.out.println("FlurryAgent.logEvent(" + eventId + ", " + parameters + ")");
	}
}
