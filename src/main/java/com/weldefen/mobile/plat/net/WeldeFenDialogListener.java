/*
 * Callbacks through which WeldeFenMobilePlat reports the outcome of a login dialog: success with
 * the user's data, cancellation, page-load failure, or an error code from the server.
 */
package com.weldefen.mobile.plat.net;

import com.weldefen.mobile.plat.UserInfo;
import com.weldefen.mobile.plat.error.WeldeFenDialogError;
import com.weldefen.mobile.plat.error.WeldeFenMobilePlatError;

public interface WeldeFenDialogListener {

	/**
	 * execution successfully completed.
	 * @param memberInfo
	 */
	public void onComplete(UserInfo memberInfo);
	
	/**
	 * 
	 * execution cancel error
	 */
	public void onCannel();

	/**
	 * 
	 * execution error.
	 */
	public void onError(WeldeFenDialogError error);

	/**
	 * Called when the redirect or a server response carries an error code.
	 */
	public void onWeldeFenError(WeldeFenMobilePlatError weldeFenMobilePlatError);

	

}
