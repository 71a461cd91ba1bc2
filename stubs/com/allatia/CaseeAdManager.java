// Stand-in for the ad network, which can't be had here: no ad is ever filled.
package com.allatia;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each requested ad type in a list and returns its index as the ad id for PrintAds; apart
 * from debug printing, every other call does nothing or returns false.
 */
public class CaseeAdManager implements AdManager
{
	List<String> m_adTypes = new ArrayList<String>();

	@Override
	public void Initialize(Activity activity, ViewGroup mainlayout)
	{
	}

	@Override
	public int NewAd(String adType)
	{
		m_adTypes.add(adType);
		return m_adTypes.size() - 1;
	}

	@Override
	public void PrintAds()
	{
		for (int i = 0; i < m_adTypes.size(); i++)
			PrintDebug("ad " + i + ": " + m_adTypes.get(i));
	}

	@Override
	public void PrintDebug(String message)
	{
		JNexusInterface.PrintDebug("CaseeAdManager: " + message);
	}

	@Override
	public boolean ShowAd(int adId)
	{
		return false;
	}

	@Override
	public boolean IsAdReady(int adId)
	{
		return false;
	}

	@Override
	public boolean IsAdFullScreen(int adId)
	{
		return false;
	}

	@Override
	public boolean IsAdAnimating(int adId)
	{
		return false;
	}

	@Override
	public boolean IsWatchingFullScreen()
	{
		return false;
	}

	@Override
	public boolean DismissAd()
	{
		return false;
	}

	@Override
	public void RefreshAd(int adId)
	{
	}

	@Override
	public void SetPosition(int adId, float x, float y)
	{
	}

	@Override
	public void SetPosition(int adId, String position)
	{
	}

	@Override
	public void onCreate(Activity activity)
	{
	}

	@Override
	public void onResume(Activity activity)
	{
	}

	@Override
	public void onPause(Activity activity)
	{
	}

	@Override
	public void onStop(Activity activity)
	{
	}
}
