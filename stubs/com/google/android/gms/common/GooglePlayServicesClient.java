// Stand-in for Google Play services' client callbacks, which are not served here.
package com.google.android.gms.common;

public interface GooglePlayServicesClient
{
	public interface ConnectionCallbacks
	{
		/**
		 * Takes no Bundle here, unlike the real callback.
		 */
		public void onConnected();

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener
	{
		public void onConnectionFailed(ConnectionResult result);
	}
}
