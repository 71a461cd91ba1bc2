/*
 * Both calls return nothing, so the check's outcome reaches the activity passed to Initialize, not
 * the caller.
 */
package com.allatia;

/**
 * A licence check that JNexusInterface loads by class name; a refusal asks the activity for its
 * POPUP_VERIFICATION_MESSAGE dialog.
 */
public interface LicenseManager
{
	public void Initialize(JNexusInterface parent);

	public void StartChecking();
}
