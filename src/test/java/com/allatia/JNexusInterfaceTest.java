/*
 * Checks what JNexusInterface hands the engine by reading the engine calls it prints: start-up
 * setup, the first frame's init, the later loop, surface sizes, key timing, lifecycle and the ad
 * manager.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

public class JNexusInterfaceTest extends GameHarness
{
	@Test
	public void StartHandsTheEngineItsPathScreenAndAssetsAndLoadsTheComponents()
	{
		Start();
		String printed = Output();
		// Start-up passes the files directory, screen type 2 and the asset manager, and loads
		// FlurryManager then GooglePlusButton, in that order.
		assertTrue(printed.contains("androidsetpath(" + m_game.getFilesDir().getAbsolutePath() + ")"));
		assertTrue(printed.contains("androidsetscreentype(2)"));
		assertTrue(printed.contains("setassetmanager(" + m_game.getAssets() + ")"));
		assertEquals(2, m_game.components.size());
		assertTrue(m_game.components.get(0) instanceof FlurryManager);
		assertTrue(m_game.components.get(1) instanceof GooglePlusButton);
		assertEquals("true", m_game.ReadConfig("apprater.enabled"));
	}

	@Test
	public void FirstFrameStartsTheEngineLaterFramesRunTheLoopAndAnEndedLoopEndsTheProcess()
	{
		Start();
		// The first frame only inits the engine at 800x480, as no surface size was given. Later
		// frames run the loop, so three frames leave current_frame at 2.
		m_game.onDrawFrame(null);
		assertTrue(Output().contains("androidinit(800,480)"));
		m_game.onDrawFrame(null);
		m_game.onDrawFrame(null);
		assertEquals(2, JNexusInterface.current_frame);
		assertFalse(Output().contains("androidinit"));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		// The engine consumes the back key and ends its loop.
		assertTrue(m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The engine ends its loop on this frame, and the process is killed on the main thread,
		// seen only after the looper runs. A later frame still counts, to 3.
		m_game.onDrawFrame(null);
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		m_game.onDrawFrame(null);
		assertEquals(3, JNexusInterface.current_frame);
	}

	@Test
	public void SurfaceTakesSizesOfTheManifestsOrientationAndLogsTheDeviceOnce()
	{
		Start();
		Output();
		// A portrait 480x800 still gives width 800, the larger side, and logs no device info.
		m_game.onSurfaceChanged(null, 480, 800);
		assertEquals(800, m_game.GetScreenWidth());
		assertFalse(Output().contains("DEVICE_INFO_ONCE"));

		// The first landscape size logs device info once, with the resolution written height x
		// width, 720x1280.
		m_game.onSurfaceChanged(null, 1280, 720);
		assertEquals(1280, m_game.GetScreenWidth());
		assertEquals(720, m_game.GetScreenHeight());
		String printed = Output();
		assertTrue(printed.contains("FlurryAgent.logEvent(DEVICE_INFO_ONCE"));
		assertTrue(printed.contains("Resolution=720x1280"));
		// Before init, a size change is only stored and used by the first frame's init. After
		// init, it is passed on at once as androidsurfacechanged.
		assertFalse(printed.contains("androidsurfacechanged"));

		m_game.onDrawFrame(null);
		assertTrue(Output().contains("androidinit(1280,720)"));
		m_game.onSurfaceChanged(null, 1024, 600);
		printed = Output();
		assertEquals("androidsurfacechanged(1024,600)", printed.trim());
	}

	@Test
	public void KeyDownReachesTheEngineAtOnceAndItsKeyUpAFrameLater()
	{
		Start();
		// This frame inits the engine; Output then clears start-up and init text, so only key
		// handling is checked below.
		m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		m_game.onDrawFrame(null);
		Output();

		// Both events return false. The down reaches the engine at once as code 29, state 1. The
		// first frame after prints nothing, and the second delivers state 2 with character 97.
		assertFalse(m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertFalse(m_game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		assertEquals("androidkeyinput(29,1)", Output().trim());
		m_game.onDrawFrame(null);
		assertEquals("", Output());
		m_game.onDrawFrame(null);
		assertEquals("androidkeyinput(29,2)\nandroidcharinput(97,29)", Output().trim());
	}

	@Test
	public void LifecycleReachesTheEngineTheComponentsAndTheAnalyticsSession()
	{
		Start();
		String printed = Output();
		// Start-up opens exactly one analytics session.
		assertEquals(printed.indexOf("FlurryAgent.onStartSession(TESTFLURRYKEY)"),
				printed.lastIndexOf("FlurryAgent.onStartSession("));
		m_controller.pause();
		// Pause and resume reach the engine only as setpaused.
		assertEquals("setpaused(true)", Output().trim());
		m_controller.resume();
		assertEquals("setpaused(false)", Output().trim());
		// Stop adds setstopped and ends the analytics session; restart opens a new one.
		m_controller.pause().stop();
		printed = Output();
		assertTrue(printed.contains("setstopped(true)"));
		assertTrue(printed.contains("FlurryAgent.onEndSession()"));
		m_controller.restart();
		assertTrue(Output().contains("FlurryAgent.onStartSession(TESTFLURRYKEY)"));
		m_controller.pause().stop().destroy();
		assertTrue(Output().contains("ondestroy()"));
	}

	@Test
	public void TheAdManagerIsCaseesAndStaysThroughTheLifecycle()
	{
		Start();
		AdManager ads = m_game.adManager;
		assertTrue(ads instanceof CaseeAdManager);
		m_controller.pause().resume().pause().stop();
		// The ad manager is made once and the same instance outlives pause, resume and stop.
		assertTrue(m_game.adManager == ads);
	}
}
