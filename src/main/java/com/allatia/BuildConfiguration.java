/*
 * A SimpleComponent whose lifecycle hooks all do nothing.
 */
package com.allatia;

public class BuildConfiguration implements SimpleComponent
{
	public void onCreate(JNexusInterface parent) { }

	public void onStart(JNexusInterface parent) { }

	public void onResume(JNexusInterface parent) { }

	public void onPause(JNexusInterface parent) { }

	public void onStop(JNexusInterface parent) { }

	public void onDestroy(JNexusInterface parent) { }

	/**
	 * Answers "False" to every extension call, whatever the method or parameter, so it handles
	 * none.
	 */
	public String CallExtension(Object sender, String method, String param)
	{
		return "False";
	}

}
