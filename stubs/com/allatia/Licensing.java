// Stand-in for the store's licence server, which can't be had here: it always refuses.
package com.allatia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Licensing implements LicenseManager
{
	JNexusInterface m_parent;

	@Override
	public void Initialize(JNexusInterface parent)
	{
		m_parent = parent;
	}

	/**
	 * The refusal comes later, on the main thread, as a server's answer would.
	 */
	@Override
	public void StartChecking()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				Bundle args = new Bundle();
				args.putString("Dialog_type", "LicenseFailed");
				m_parent.showDialog(JNexusInterface.POPUP_VERIFICATION_MESSAGE, args);
			}
		});
	}
}
