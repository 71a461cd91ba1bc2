/*
 * Keeps a launch count and the first launch's time in the private "apprater" preferences and
 * updates both on every app_launched call. Once both thresholds are met, it posts ShowRateDialog
 * to the UI thread with the same preferences object. The Rate and No, thanks buttons then write
 * the "dontshowagain" flag, which makes every later call return before counting.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Counts the game's launches in preferences of its own and, once both the launches and the days
 * since the first launch reach their thresholds, asks the player to rate the game.
 */
public class AppRater
{
	/**
	 * Each call counts as one launch and may come from any thread. Example: with 1 day and 2
	 * launches, the second call prompts only if it comes 24 hours or more after the first.
	 */
	public static void app_launched(final Activity activity, int daysUntilPrompt, int launchesUntilPrompt)
	{
		final SharedPreferences prefs = activity.getSharedPreferences("apprater", Activity.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false))
			return;

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		long date_firstlaunch = prefs.getLong("date_firstlaunch", 0);
		// 0 means no first launch is stored yet; once stored, the time never changes, so days
		// always count from the first call.
		if (date_firstlaunch == 0)
			date_firstlaunch = System.currentTimeMillis();
		prefs.edit().putLong("launch_count", launch_count).putLong("date_firstlaunch", date_firstlaunch).commit();

		// 24L keeps the product in long; in int, 25 days would already overflow. Later sets no
		// flag, so every launch past the thresholds prompts again.
		if (launch_count >= launchesUntilPrompt
				&& System.currentTimeMillis() >= date_firstlaunch + daysUntilPrompt * 24L * 60 * 60 * 1000)
		{
			activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					ShowRateDialog(activity, prefs);
				}
			});
		}
	}

	/**
	 * "Rate" opens the store page and "No, thanks" declines; neither asks again. "Later" asks
	 * again at a later launch.
	 */
	private static void ShowRateDialog(final Activity activity, final SharedPreferences prefs)
	{
		String app_title;
		try
		{
			app_title = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
					PackageManager.GET_ACTIVITIES).activities[0].loadLabel(activity.getPackageManager()).toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			app_title = "this game";
		}

		DialogInterface.OnClickListener never = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				prefs.edit().putBoolean("dontshowagain", true).commit();
				if (which == DialogInterface.BUTTON_POSITIVE)
					activity.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://market.android.com/details?id=" + activity.getPackageName())));
			}
		};
		new AlertDialog.Builder(activity).setTitle("Rate " + app_title)
				.setMessage("If you enjoy playing " + app_title + ", would you take a moment to rate it?")
				.setPositiveButton("Rate", never)
				.setNeutralButton("Later", null)
				.setNegativeButton("No, thanks", never)
				.show();
	}
}
