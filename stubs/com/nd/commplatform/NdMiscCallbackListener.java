// Stand-in for the 91 platform SDK's NdMiscCallbackListener: the login and pay outcome listeners.
package com.nd.commplatform;

public interface NdMiscCallbackListener {
	interface OnLoginProcessListener { void finishLoginProcess(int code); }

	interface OnPayProcessListener { void finishPayProcess(int code); }
}
