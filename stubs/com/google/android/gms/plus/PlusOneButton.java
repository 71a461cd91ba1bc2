// Stand-in for Google Play services' +1 button, which is not served here: a button showing "+1"
// that hands its listener an Intent to +1 the URL given to initialize.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button
{
	public interface OnPlusOneClickListener
	{
		public void onPlusOneClick(Intent intent);
	}

	private OnPlusOneClickListener m_listener;
	private String m_url;

	public PlusOneButton(Context context)
	{
		super(context);
		setText("+1");
		setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if (m_listener != null && m_url != null)
					m_listener.onPlusOneClick(new Intent("com.google.android.gms.plus.action.PLUS_ONE", Uri.parse(m_url)));
			}
		});
	}

	/**
	 * Ignored here; the real button changes size.
	 */
	public void setSize(int size)
	{
	}

	public void setAnnotation(int annotation)
	{
	}

	public void setOnPlusOneClickListener(OnPlusOneClickListener listener)
	{
		m_listener = listener;
	}

	/**
	 * The client and request code are ignored; only the URL is kept.
	 */
	public void initialize(PlusClient client, String url, int activityRequestCode)
	{
		m_url = url;
	}
}
