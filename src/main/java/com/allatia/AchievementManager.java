package com.allatia;

/**
 * Contract for an achievement backend, set up through Initialize with a JNexusInterface, its
 * keys, the game's name and its app id.
 */
public interface AchievementManager {
	public boolean Initialize(JNexusInterface jNexusInterface, String productKey,
			String secretKey, String gameName, long appId);

	public String ProcessParameter(String param);

	public void PrintDebug(String msg);

	public void onStop();
}
