package com.allatia;

/**
 * Contract for an achievement backend, set up through Initialize with a JNexusInterface and a
 * timeout.
 */
public interface AchievementManager {
	public boolean Initialize(JNexusInterface jNexusInterface, String string,
			String string2, String string3, long timeout);

	public String ProcessParameter(String param);

	public void PrintDebug(String msg);

	public void onStop();
}
