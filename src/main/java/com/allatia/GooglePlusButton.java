/*
 * Offers a Google +1 button inside a dialog and keeps a PlusClient connected while the host is
 * started. onCreate builds the client and the button, then posts a dialog builder holding the
 * button to the UI thread. onStart connects, onResume binds the button to the app's store page,
 * and onStop disconnects. A "GooglePlusOne" extension call shows the dialog, creating it once and
 * reusing it. The host forwards activity results through the "onActivityResult" extension, which
 * reconnects after a resolved connection error or logs a confirmed +1 as an event.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;

public class GooglePlusButton implements SimpleComponent, View.OnClickListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		PlusOneButton.OnPlusOneClickListener
{

	private static final String TAG = "ExampleActivity";
	JNexusInterface m_parent;
	/**
	 * Created from dialog_builder on the first GooglePlusOne call and reused afterwards.
	 */
	AlertDialog dialog;
	AlertDialog.Builder dialog_builder;

	/**
	 * Holds the last failed connection result; cleared when a resolution comes back OK.
	 */
	private ConnectionResult mConnectionResult;
	private PlusClient mPlusClient;
	private ProgressDialog mConnectionProgressDialog;
	private PlusOneButton mPlusOneButton;

	public void Log(String msg)
	{
		JNexusInterface.PrintDebug("GooglePlusButton: " + msg);
	}

	@Override
	public void onCreate(final JNexusInterface parent)
	{

		m_parent = parent;

		mPlusClient = new PlusClient.Builder(parent, this, this).clearScopes().build();
		mConnectionProgressDialog = new ProgressDialog(m_parent);
		mConnectionProgressDialog.setMessage("Signing in...");
		mPlusOneButton = new PlusOneButton(m_parent);
		mPlusOneButton.setSize(2);
		mPlusOneButton.setAnnotation(2);
		mPlusOneButton.setOnPlusOneClickListener(this);

		Log("OnCreate");
		dialog = null;
		String app_title = null;
		try
		{
			// Looks up the label of the first activity declared in the package.
			app_title = m_parent
					.getPackageManager()
					.getPackageInfo(m_parent.getPackageName(),
							PackageManager.GET_ACTIVITIES).activities[0]
					.loadLabel(m_parent.getPackageManager()).toString();

		}
		catch (PackageManager.NameNotFoundException e2)
		{
			e2.printStackTrace();
			JNexusInterface.PrintDebug("app_launched error " + e2.getMessage());
			app_title = "us";
		}

		final String s = "+1 " + app_title + " on Google";
		Runnable r = new Runnable()
		{

			@Override
			public void run()
			{
				// onCreate runs on the UI thread, so the builder is built before any GooglePlusOne
				// call can use it.
				dialog_builder = new AlertDialog.Builder(m_parent);
				RelativeLayout ll = new RelativeLayout(m_parent);
				ll.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, 13));
				// Converts 20 density-independent pixels to pixels, e.g. 40 at density 2.0.
				int size = (int) (20 * m_parent.getResources().getDisplayMetrics().density);
				ll.setPadding(size, size, size, size);
				ll.addView(mPlusOneButton);
				dialog_builder.setInverseBackgroundForced(true);
				dialog_builder.setView(ll);
			}
		};
		m_parent.runOnUiThread(r);

	}

	@Override
	public void onStart(JNexusInterface parent)
	{

		// The outcome arrives through onConnected or onConnectionFailed.
		mPlusClient.connect();
		Log("onStart");
	}

	@Override
	public void onResume(JNexusInterface parent)
	{
		// Binds the button to the app's Play Store page, built from the package name, each time
		// the host resumes.
		mPlusOneButton.initialize(mPlusClient,
				"https://play.google.com/store/apps/details?id=" + m_parent.getPackageName(),
				JNexusInterface.PLUS_ONE_REQUEST_CODE);
		Log("onResume");
	}

	@Override
	public void onPause(JNexusInterface parent)
	{

	}

	@Override
	public void onStop(JNexusInterface parent)
	{

		mPlusClient.disconnect();
		Log("onStop");
	}

	@Override
	public void onDestroy(JNexusInterface parent)
	{
	}

	@Override
	public String CallExtension(Object sender, String method, String param)
	{

		if (method.compareTo("onActivityResult") == 0)
		{
			try
			{
				// param is "requestCode,resultCode"; input that does not parse throws and is
				// ignored by the catch below.
				String parms[] = param.split(",");
				int requestCode = Integer.parseInt(parms[0]);
				int resultCode = Integer.parseInt(parms[1]);
				// The user resolved a connection error, so the client connects again from scratch.
				if (requestCode == JNexusInterface.REQUEST_CODE_RESOLVE_ERR && resultCode == Activity.RESULT_OK)
				{
					mConnectionResult = null;
					mPlusClient.connect();
					Log("onActivityResult");
				}
				else if (requestCode == JNexusInterface.PLUS_ONE_CLICKED_CODE && resultCode == Activity.RESULT_OK)
				{
					// Sent as a LogEvent extension call; in the form FlurryManager parses, this is
					// event PLUS_ONE with key clicked and value CONFIRM_DIALOG.
					m_parent.CallExtension(null, "LogEvent",
							"PLUS_ONE,clicked,CONFIRM_DIALOG");

				}

			}
			catch (Exception e)
			{
			}
			// Returns NOTPROCESSED even when a result was handled, as every path of this method
			// does.
			return JNexusInterface.NOTPROCESSED;
		}

		if (method.compareTo("GooglePlusOne") == 0)
		{
			Log("Call Extension " + method + " with param " + param);
			Runnable r = new Runnable()
			{

				@Override
				public void run()
				{
					// dialog_builder is set by the runnable onCreate posted to this same UI
					// thread.
					if (dialog == null)
					{
						dialog = dialog_builder.create();
					}
					dialog.show();
				}
			};
			m_parent.runOnUiThread(r);

		}

		return JNexusInterface.NOTPROCESSED;
	}

	@Override
	public void onConnected()
	{
		mPlusClient.getAccountName();
		Log("onConnected");
	}

	@Override
	public void onDisconnected()
	{
		Log("disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult)
	{
		if (connectionResult.hasResolution())
		{
			try
			{
				// Launches the resolution UI; its outcome comes back through the onActivityResult
				// extension with REQUEST_CODE_RESOLVE_ERR.
				connectionResult.startResolutionForResult(m_parent, JNexusInterface.REQUEST_CODE_RESOLVE_ERR);
			}
			catch (IntentSender.SendIntentException e)
			{
				// If the resolution intent cannot be sent, the client tries to connect again.
				mPlusClient.connect();
			}
		}

		// Stored whether or not a resolution was started.
		mConnectionResult = connectionResult;
		Log("onConnectionFailed(" + connectionResult.toString() + ")");
	}

	@Override
	public void onClick(View view)
	{
		Log("Click!");
	}

	@Override
	public void onPlusOneClick(Intent intent)
	{
		// Logs the popup click as event PLUS_ONE with key clicked and value ANDROID_POPUP, then
		// starts the +1 activity; its result returns with PLUS_ONE_CLICKED_CODE.
		m_parent.CallExtension(null, "LogEvent", "PLUS_ONE,clicked,ANDROID_POPUP");
		m_parent.startActivityForResult(intent, JNexusInterface.PLUS_ONE_CLICKED_CODE);
	}

}
