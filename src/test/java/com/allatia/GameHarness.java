/*
 * Base class for the Robolectric tests. Before each test it resets the JNexusInterface and
 * FlurryManager statics and sends System.out into a buffer, so Output can read what the engine
 * calls and FlurryAgent print. After the test the console comes back.
 */
package com.allatia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game as Android would and reads what the stand-ins print. The app's statics outlive
 * a test in the shared sandbox, so each test begins with them as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness
{
	ByteArrayOutputStream m_output = new ByteArrayOutputStream();
	PrintStream m_console;
	ActivityController<JNexusInterface> m_controller;
	JNexusInterface m_game;

	@Before
	public void CaptureOutput()
	{
		// These statics survive between tests in one sandbox, and a stale NexusStarted or
		// FlurryStarted would skip start-up steps that tests count on.
		JNexusInterface.NexusStarted = false;
		JNexusInterface.isPaused = false;
		JNexusInterface.DebugMode = false;
		FlurryManager.FlurryStarted = false;
		m_console = System.out;
		System.setOut(new PrintStream(m_output, true));
	}

	@After
	public void RestoreOutput()
	{
		System.setOut(m_console);
	}

	JNexusInterface Start()
	{
		// setup runs create, start, postCreate, resume and visible. Idling the main looper then
		// runs what those posted, such as the licence refusal.
		m_controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		m_game = m_controller.get();
		ShadowLooper.idleMainLooper();
		return m_game;
	}

	/** What was printed since the last call. */
	String Output()
	{
		String printed = m_output.toString();
		m_output.reset();
		return printed;
	}

	Intent NextStartedActivity()
	{
		// Removes and returns the oldest started intent; null when none is left.
		return shadowOf(m_game).getNextStartedActivity();
	}
}
