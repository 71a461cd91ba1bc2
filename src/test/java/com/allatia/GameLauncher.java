/*
 * Runs the activity through setup, then calls onSurfaceCreated with null GL arguments and
 * onSurfaceChanged at 1280x720 by hand. It draws five frames, pressing space before the third and
 * releasing it before the fourth. After each frame it idles the main looper so UI work posted by
 * the engine runs.
 */
package com.allatia;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the game in Robolectric as Android would; not part of the plain test run, it is run by
 * name: mvn test -Dtest=GameLauncher. The GL thread's part is played here, as Robolectric has no
 * GL surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void Start()
	{
		ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class).setup();
		JNexusInterface game = controller.get();
		ShadowLooper.idleMainLooper();
		game.onSurfaceCreated(null, null);
		game.onSurfaceChanged(null, 1280, 720);
		for (int frame = 0; frame < 5; frame++)
		{
			if (frame == 2)
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
			if (frame == 3)
				game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
			game.onDrawFrame(null);
			ShadowLooper.idleMainLooper();
		}
		// Ends the lifecycle in order, so the engine's pause, stop and destroy paths run as well.
		controller.pause().stop().destroy();
	}
}
