/*
 * Tests the licence, achievement and offline paths through the activity's managed dialogs. Dialog
 * builds a dialog by id with onCreateDialog and onPrepareDialog from one Bundle, as showDialog
 * would. Press shows it again and clicks a button, idling the looper so the click's posted work
 * runs.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

public class ManagersTest extends GameHarness
{
	AlertDialog Dialog(int id, String key, String value)
	{
		Bundle args = new Bundle();
		args.putString(key, value);
		args.putString("Question", "Q?");
		AlertDialog dialog = (AlertDialog) m_game.onCreateDialog(id, args);
		m_game.onPrepareDialog(id, dialog, args);
		dialog.show();
		return dialog;
	}

	void Press(AlertDialog dialog, int button)
	{
		// A dialog dismissed by an earlier press is shown again first, so one dialog can take
		// several presses.
		dialog.show();
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void TheLicenceServerRefusesAndEveryWayOutOfItsDialogEndsTheProcess()
	{
		// Only create, with no looper idle yet. The licence refusal is posted, so no dialog shows
		// until the looper runs.
		m_controller = Robolectric.buildActivity(JNexusInterface.class).create();
		m_game = m_controller.get();
		assertNull(shadowOf(m_game).getLastShownDialogId());
		ShadowLooper.idleMainLooper();
		assertEquals(JNexusInterface.POPUP_VERIFICATION_MESSAGE, (int) shadowOf(m_game).getLastShownDialogId());

		AlertDialog dialog = Dialog(JNexusInterface.POPUP_VERIFICATION_MESSAGE, "Dialog_type", "LicenseFailed");
		// Positive opens this package's store page and kills the process. Negative and cancel kill
		// it too, so every way out ends the game.
		Press(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent store = NextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://market.android.com/details?id=com.allatia.tennis", store.getDataString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		// Clears the record between the ways out, so each kill is checked on its own.
		ShadowProcess.clearKilledProcesses();
		Press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		ShadowProcess.clearKilledProcesses();
		dialog.show();
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(NextStartedActivity());
	}

	@Test
	public void GameCenterAsksOnceThenTakesRequestsOnlyWhileThePlayerHasItOn()
	{
		Start();
		// The first request opens the yes/no dialog and answers "0". After yes, requests answer
		// "OK"; after no, they answer "0". A cancel after a yes turns them off as well.
		assertEquals("0", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
		assertEquals(JNexusInterface.POPUP_ACHIEVEMENT_MANAGER_YES_NO, (int) shadowOf(m_game).getLastShownDialogId());

		AlertDialog dialog = Dialog(JNexusInterface.POPUP_ACHIEVEMENT_MANAGER_YES_NO, "Title", "Achievements");
		assertEquals("Achievements", shadowOf(dialog).getTitle().toString());
		assertEquals("Q?", shadowOf(dialog).getMessage().toString());
		Press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("OK", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
		Press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("0", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
		Press(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.show();
		dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertEquals("0", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
	}

	@Test
	public void StartedOfflineGameCenterFindsTheServiceOnceTheNetworkIsUp()
	{
		// Building without setup lets the network be switched off before onCreate runs.
		m_controller = Robolectric.buildActivity(JNexusInterface.class);
		m_game = m_controller.get();
		ConnectivityManager network = (ConnectivityManager) m_game.getSystemService(JNexusInterface.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		m_controller.setup();
		// Offline at start-up, no achievement manager is made, and a request while still offline
		// makes none either.
		assertNull(m_game.achievementManager);
		assertEquals("0", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
		assertNull(m_game.achievementManager);

		shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Once a network is up, the next request creates the manager; its answer is "0" here.
		assertEquals("0", m_game.CallExtension(null, "GameCenter", "UNLOCK_ACE"));
		assertNotNull(m_game.achievementManager);
	}
}
