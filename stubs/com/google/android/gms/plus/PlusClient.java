// Stand-in for Google Play services' sign-in client, which is not served here. It stands for a
// device with no signed-in account: connect() reports a failed connection that has a resolution.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient
{
	private final GooglePlayServicesClient.OnConnectionFailedListener m_failedListener;

	private PlusClient(GooglePlayServicesClient.OnConnectionFailedListener failedListener)
	{
		m_failedListener = failedListener;
	}

	public static class Builder
	{
		private final GooglePlayServicesClient.OnConnectionFailedListener m_failedListener;

		/**
		 * Context and callbacks are ignored, so onConnected is never called.
		 */
		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener)
		{
			m_failedListener = failedListener;
		}

		public Builder clearScopes()
		{
			return this;
		}

		public PlusClient build()
		{
			return new PlusClient(m_failedListener);
		}
	}

	/**
	 * Answers later, on the main thread, as the service would.
	 */
	public void connect()
	{
		// This stub always reports a failure and never connects, unlike the real client.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				m_failedListener.onConnectionFailed(new ConnectionResult());
			}
		});
	}

	public void disconnect()
	{
	}

	/**
	 * Null: no account is signed in.
	 */
	public String getAccountName()
	{
		return null;
	}
}
