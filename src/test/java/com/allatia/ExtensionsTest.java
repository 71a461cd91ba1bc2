/*
 * Drives JNexusInterface.CallExtension command by command and reads the effects back from
 * Robolectric's shadows. These cover started intents, dialogs, the vibrator, the soft keyboard,
 * killed processes and the printed analytics.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Spanned;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class ExtensionsTest extends GameHarness
{
	/**
	 * Share and ComposeMail wrap their intent in a chooser. This checks the wrapper and returns
	 * the intent inside it.
	 */
	Intent ChosenIntent()
	{
		Intent chooser = NextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void ActivityAndUrlCommandsStartTheirIntents()
	{
		Start();
		// Drops the activity that start-up itself launched, so the queue holds only what the
		// commands start.
		NextStartedActivity();
		// An installed package answers OK and gets ACTION_VIEW sent to its launcher activity, here
		// the game's own class.
		assertEquals("OK", m_game.CallExtension(null, "START_ACTIVITY_PACKAGE", "com.allatia.tennis"));
		Intent launch = NextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, launch.getAction());
		assertEquals(JNexusInterface.class.getName(), launch.getComponent().getClassName());
		// An unknown package still answers OK but starts nothing.
		assertEquals("OK", m_game.CallExtension(null, "START_ACTIVITY_PACKAGE", "no.such.game"));
		assertNull(NextStartedActivity());

		assertEquals("OK", m_game.CallExtension(null, "OpenURL", "http://example.com/"));
		Intent view = NextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.com/", view.getDataString());

		// Share splits its parameter on ';': the second field becomes the subject and the third
		// the text. It answers "0", where the activity commands answer "OK".
		assertEquals("0", m_game.CallExtension(null, "Share", "Tell;Look;Text"));
		Intent share = ChosenIntent();
		assertEquals("Look", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Text", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void ComposeMailCutsAddressSubjectAndBody()
	{
		Start();
		NextStartedActivity();
		assertEquals("0", m_game.CallExtension(null, "ComposeMail", "mailto:a@b.c?subject=S&body=B"));
		Intent mail = ChosenIntent();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("B", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());

		// A body wrapped in <html> arrives as Spanned text, not a plain String.
		m_game.CallExtension(null, "ComposeMail", "mailto:a@b.c?subject=S&body=<html><b>B</b></html>");
		assertTrue(ChosenIntent().getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
		// Without '?', all that follows "mailto:" is the address. With a subject but no body, the
		// text is empty, not absent.
		m_game.CallExtension(null, "ComposeMail", "mailto:a@b.c");
		assertEquals("a@b.c", ChosenIntent().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		m_game.CallExtension(null, "ComposeMail", "mailto:a@b.c?subject=S");
		mail = ChosenIntent();
		assertEquals("S", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		// Without the mailto: prefix nothing starts, yet the answer is still "0".
		assertEquals("0", m_game.CallExtension(null, "ComposeMail", "a@b.c"));
		assertNull(NextStartedActivity());
	}

	@Test
	public void PopupsAndVibrationHangOnDebugMode()
	{
		Start();
		Vibrator vibrator = (Vibrator) m_game.getSystemService(JNexusInterface.VIBRATOR_SERVICE);
		// With DebugMode off, ANDROID_POPUP shows nothing and the vibration runs 400 ms. Turning
		// DebugMode on reverses both.
		assertEquals("0", m_game.CallExtension(null, "ANDROID_POPUP", "x;Hello"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("0", m_game.CallExtension(null, "IPHONE_Vibration", ""));
		assertEquals(400, shadowOf(vibrator).getMilliseconds());

		JNexusInterface.DebugMode = true;
		shadowOf(vibrator).reset();
		m_game.CallExtension(null, "IPHONE_Vibration", "");
		assertFalse(shadowOf(vibrator).isVibrating());
		m_game.CallExtension(null, "ANDROID_POPUP", "x;Hello");
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		// The message is the part after ';'.
		assertEquals("Hello", shadowOf(popup).getMessage().toString());
		// Back dismisses the popup; once the looper runs, a new popup shows its own message, so a
		// dismissed one does not block the next.
		popup.onBackPressed();
		ShadowLooper.idleMainLooper();
		m_game.CallExtension(null, "ANDROID_POPUP", "x;Again");
		assertEquals("Again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void KeyboardCommandsShowAndHideTheSoftInput()
	{
		Start();
		InputMethodManager input = (InputMethodManager) m_game.getSystemService(JNexusInterface.INPUT_METHOD_SERVICE);
		// Both keyboard commands answer OK and take no parameter.
		assertEquals("OK", m_game.CallExtension(null, "BeginKeyboardInput", ""));
		assertTrue(shadowOf(input).isSoftInputVisible());
		assertEquals("OK", m_game.CallExtension(null, "EndKeyboardInput", ""));
		assertFalse(shadowOf(input).isSoftInputVisible());
	}

	@Test
	public void NexusEndEndsTheProcessAndAComponentsAnswerComesFirst()
	{
		Start();
		m_game.CallExtension(null, "NEXUS_END", "");
		// The shadow records Process.killProcess for this pid instead of ending the run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// A component placed first answers OpenURL with "False". That answer is returned as is,
		// and no browser starts: the only intent left is the start-up one.
		m_game.components.add(0, new BuildConfiguration());
		assertEquals("False", m_game.CallExtension(null, "OpenURL", "http://example.com/"));
		NextStartedActivity();
		assertNull(NextStartedActivity());
	}

	@Test
	public void LogEventReachesTheAnalyticsWithItsPairs()
	{
		Start();
		Output();
		// LogEvent splits on ',': the first field names the event, and the rest pair up as
		// key,value in the map handed to FlurryAgent.
		assertEquals("0", m_game.CallExtension(null, "LogEvent", "LEVEL_WON,level,3,score,120"));
		String printed = Output();
		assertTrue(printed.startsWith("FlurryAgent.logEvent(LEVEL_WON, {"));
		assertTrue(printed.contains("level=3") && printed.contains("score=120"));
		// A key without its value drops the whole event, so nothing is printed; the answer is
		// still "0".
		assertEquals("0", m_game.CallExtension(null, "LogEvent", "LEVEL_WON,level"));
		assertEquals("", Output());
	}

	@Test
	public void GooglePlusOneDialogLogsClicksAndSignInIsRetried()
	{
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
			.getInternalMutablePackageInfo("com.allatia.tennis").activities[0].nonLocalizedLabel = null;
		Start();
		ShadowActivity game = shadowOf(m_game);
		// Start-up asks for an account through ACTION_ADD_ACCOUNT with request code 9000.
		ShadowActivity.IntentForResult signIn = game.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_ADD_ACCOUNT, signIn.intent.getAction());
		assertEquals(9000, signIn.requestCode);

		m_game.CallExtension(null, "GooglePlusOne", "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.dismiss();
		// GooglePlusOne reuses one dialog: after a dismiss, a second call shows the same instance
		// again.
		m_game.CallExtension(null, "GooglePlusOne", "");
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(dialog.isShowing());

		Output();
		((ViewGroup) shadowOf(dialog).getView()).getChildAt(0).performClick();
		assertTrue(Output().contains("FlurryAgent.logEvent(PLUS_ONE, {clicked=ANDROID_POPUP})"));
		ShadowActivity.IntentForResult plusOne = game.getNextStartedActivityForResult();
		assertEquals(777, plusOne.requestCode);
		assertEquals("https://play.google.com/store/apps/details?id=com.allatia.tennis", plusOne.intent.getDataString());

		// -1 is Activity.RESULT_OK. A result for 777 logs the confirmation, and a result for 9000
		// makes the game ask for the account again once the looper runs.
		m_game.onActivityResult(777, -1, null);
		assertTrue(Output().contains("FlurryAgent.logEvent(PLUS_ONE, {clicked=CONFIRM_DIALOG})"));
		m_game.onActivityResult(9000, -1, null);
		ShadowLooper.idleMainLooper();
		assertEquals(9000, game.getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void WarningDialogShowsTheMessageOfItsArgs()
	{
		Start();
		Bundle args = new Bundle();
		args.putString("Message", "Low memory");
		// onCreateDialog builds the dialog from the first args, and onPrepareDialog resets the
		// message from the second, so "Disk full" shows.
		AlertDialog dialog = (AlertDialog) m_game.onCreateDialog(JNexusInterface.POPUP_NEXUS_WARNING, args);
		args.putString("Message", "Disk full");
		m_game.onPrepareDialog(JNexusInterface.POPUP_NEXUS_WARNING, dialog, args);
		dialog.show();
		assertEquals("NEXUS WARNING", shadowOf(dialog).getTitle().toString());
		assertEquals("Disk full", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void SetContentTakesOneSwitchAtATime() throws Exception
	{
		Start();
		final FrameLayout menu = new FrameLayout(m_game);
		// Called off the main thread, SetContent only posts the switch, and ContentPending stays
		// true until the looper runs it. The second call comes while one is pending and is
		// dropped, so the layout wins.
		Thread gl = new Thread(new Runnable()
		{
			public void run()
			{
				m_game.SetContent(android.R.layout.simple_list_item_1);
				m_game.SetContent(menu);
			}
		});
		gl.start();
		gl.join();
		assertTrue(m_game.ContentPending);
		ShadowLooper.idleMainLooper();
		assertFalse(m_game.ContentPending);
		assertTrue(m_game.IsContentView(android.R.id.content));
		assertFalse(m_game.IsContentView(menu));

		// On the main thread the switch happens at once.
		m_game.SetContent(menu);
		assertTrue(m_game.IsContentView(menu));
	}

	@Test
	public void ConfigAndMetaDataReadBackAndMissingKeysReadEmpty()
	{
		Start();
		// After the first frame, AppRater has counted one launch and the achievement manager holds
		// app id 1001.
		m_game.onDrawFrame(null);
		assertEquals(1, m_game.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
		assertEquals(1001, ((OpenfeintManager) m_game.achievementManager).m_appId);
		assertFalse(m_game.ReadConfig("flurry.appid").isEmpty());
		// A missing key reads as "", not null, from both the config and the manifest meta-data.
		assertEquals("", m_game.ReadConfig("no.such.key"));
		assertFalse(m_game.ReadMetaDataString("com.allatia.config").isEmpty());
		assertEquals("", m_game.ReadMetaDataString("com.mobclix.APPLICATION_ID"));
	}
}
