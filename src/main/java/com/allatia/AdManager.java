/*
 * Declares the contract for an ad backend: lifecycle hooks taking an Activity, setup against a
 * layout, and ads created by type.
 */
package com.allatia;

import android.app.Activity;
import android.view.ViewGroup;

public interface AdManager {
	public void onCreate(Activity activity);

	public void onStop(Activity activity);

	public void Initialize(Activity activity, ViewGroup mainlayout);

	public void PrintDebug(String message);

	/**
	 * Returns the int id that RefreshAd, SetPosition, ShowAd and the Is* queries take.
	 */
	public int NewAd(String adType);

	public void RefreshAd(int adId);

	public void SetPosition(int adId, float x, float y);

	public void SetPosition(int adId, String position);

	public boolean DismissAd();

	public boolean ShowAd(int adId);

	void PrintAds();

	boolean IsAdFullScreen(int adId);

	boolean IsAdAnimating(int adId);

	boolean IsWatchingFullScreen();

	void onResume(Activity activity);

	void onPause(Activity activity);

	boolean IsAdReady(int adId);
}
