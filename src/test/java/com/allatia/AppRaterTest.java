/*
 * Drives AppRater against the game's real preferences. Launch calls it with thresholds of 1 day
 * and 2 launches and presses a button on any new prompt, while DaysPass ages the stored first
 * launch. The tests check when the prompt appears and when it stops for good.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppRaterTest extends GameHarness
{
	/** Calls AppRater as the first frame does and answers the prompt it shows, if any. */
	AlertDialog Launch(int button)
	{
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		AppRater.app_launched(m_game, 1, 2);
		ShadowLooper.idleMainLooper();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog keeps the last dialog ever shown, so a prompt counts only if it
		// differs from the one seen before the call.
		if (prompt == before)
			return null;
		prompt.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
		return prompt;
	}

	/** Moves the first launch back, as the clock's advance would. */
	void DaysPass(int days)
	{
		SharedPreferences prefs = m_game.getSharedPreferences("apprater", 0);
		prefs.edit().putLong("date_firstlaunch", prefs.getLong("date_firstlaunch", 0) - days * 86400000L).commit();
	}

	@Test
	public void PromptsAtTheThresholdsAgainAfterLaterAndNeverAfterNoThanks()
	{
		Start();
		// Start draws no frame, so this is launch 1 and stores the first-launch time. Launch 2
		// reaches the count but not the day, so neither launch prompts.
		assertNull(Launch(DialogInterface.BUTTON_NEUTRAL));
		assertNull(Launch(DialogInterface.BUTTON_NEUTRAL));
		DaysPass(1);
		// Launch 3 has count 3 and a first launch one day back, so the prompt shows; Later leaves
		// it free to show again.
		AlertDialog prompt = Launch(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Rate Tennis", shadowOf(prompt).getTitle().toString());
		// Launch 4 prompts anew, since Later set nothing. No, thanks sets the flag, so launch 5
		// returns null.
		assertNotSame(prompt, Launch(DialogInterface.BUTTON_NEGATIVE));
		assertNull(Launch(DialogInterface.BUTTON_NEUTRAL));
	}

	@Test
	public void RateOpensTheStorePageAndNeverAsksAgain()
	{
		Start();
		assertNull(Launch(DialogInterface.BUTTON_POSITIVE));
		// Two launches plus two days back: launch 2 meets both thresholds and Rate opens the store
		// URL built from the package name.
		DaysPass(2);
		Launch(DialogInterface.BUTTON_POSITIVE);
		assertEquals("http://market.android.com/details?id=com.allatia.tennis",
				NextStartedActivity().getDataString());
		assertNull(Launch(DialogInterface.BUTTON_POSITIVE));
	}
}
