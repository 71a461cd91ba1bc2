// Stand-in for the online achievement service, which can't be had here: it asks the player once
// whether to turn the service on, then takes requests while it is on.
package com.allatia;

import android.os.Bundle;

public class OpenfeintManager implements AchievementManager
{
	JNexusInterface m_parent;
	String m_gameName;
	long m_appId;
	boolean m_asked = false;
	boolean m_enabled = false;

	@Override
	public boolean Initialize(JNexusInterface parent, String productKey, String secretKey,
			String gameName, long appId)
	{
		m_parent = parent;
		m_gameName = gameName;
		m_appId = appId;
		PrintDebug("Initialize(" + gameName + ", " + appId + ")");
		return true;
	}

	@Override
	public String ProcessParameter(String param)
	{
		if (param.compareTo("USER_ACTIVATES") == 0 || param.compareTo("USER_DECLINES") == 0)
		{
			m_asked = true;
			m_enabled = param.compareTo("USER_ACTIVATES") == 0;
			PrintDebug("player chose " + param);
			return "OK";
		}
		if (!m_asked)
		{
			m_asked = true;
			m_parent.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Bundle args = new Bundle();
					args.putString("Title", m_gameName);
					args.putString("Question", "Turn on online achievements?");
					m_parent.showDialog(JNexusInterface.POPUP_ACHIEVEMENT_MANAGER_YES_NO, args);
				}
			});
			return "0";
		}
		if (!m_enabled)
			return "0";
		System.out.println("OpenfeintManager: request taken: " + param);
		return "OK";
	}

	@Override
	public void PrintDebug(String msg)
	{
		JNexusInterface.PrintDebug("OpenfeintManager: " + msg);
	}

	@Override
	public void onStop()
	{
	}
}
