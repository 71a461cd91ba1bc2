/*
 * Every method takes the activity as a parameter, so an implementation need not keep a reference
 * to it. CallExtension takes the same sender, method name and parameter string as the activity's
 * own CallExtension.
 */
package com.allatia;

/**
 * A component that JNexusInterface loads by class name: it gets the activity's lifecycle and is
 * asked first by CallExtension, answering NOTPROCESSED for calls that it leaves alone.
 */
public interface SimpleComponent
{
	public void onCreate(JNexusInterface parent);

	public void onStart(JNexusInterface parent);

	public void onResume(JNexusInterface parent);

	public void onPause(JNexusInterface parent);

	public void onStop(JNexusInterface parent);

	public void onDestroy(JNexusInterface parent);

	public String CallExtension(Object sender, String method, String param);
}
