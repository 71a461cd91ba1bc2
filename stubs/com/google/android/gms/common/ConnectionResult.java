// Stand-in for Google Play services' connection result, which is not served here. It stands for
// a device with no signed-in account: its resolution is the system's sign-in (add account) screen.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

public class ConnectionResult
{
	private final Intent m_resolution = new Intent(Settings.ACTION_ADD_ACCOUNT);

	/**
	 * Always true in this stub, as the field is never null; the real class depends on its error
	 * code and PendingIntent.
	 */
	public boolean hasResolution()
	{
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException
	{
		activity.startActivityForResult(m_resolution, requestCode);
	}

	@Override
	public String toString()
	{
		return "ConnectionResult{SIGN_IN_REQUIRED, resolution=" + m_resolution + "}";
	}
}
