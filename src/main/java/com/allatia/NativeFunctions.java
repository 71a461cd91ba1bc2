/*
 * Declares native in-app purchase callbacks for reporting item status, purchase outcomes,
 * initialization and user cancellation.
 */
package com.allatia;

public class NativeFunctions
{

	public static native void iap_updateitemstatus(String itemid, boolean purchased,
			int count);

	public static native void iap_purchaseitem(String product, boolean success);

	public static native void iap_setinitialized();

	public static native void iap_usercancel(String product);

}
