// Stand-in for Umeng SNS's UMSnsService: share() acts as a person who shares to `shareTo` and the
// post goes through: the listener is told UPDATED. The shared text is kept in `lastContent`.
package com.umeng.api.sns;

import android.content.Context;

public class UMSnsService {
	public enum SHARE_TO { SINA }
	public enum RETURN_STATUS { UPDATED, REPEATED, NETWORK_UNAVAILABLE, SEND_TIME_EXTENDS_LIMIT }

	public interface DataSendCallbackListener {
		void onDataSendFinished(RETURN_STATUS status, SHARE_TO platform);
		void onDataSendFailedWithException(UMSNSException e, SHARE_TO platform);
	}

	public static SHARE_TO shareTo = SHARE_TO.SINA;
	public static String lastContent;

	public static void share(Context c, byte[] picture, String content, DataSendCallbackListener l) {
		lastContent = content;
		l.onDataSendFinished(RETURN_STATUS.UPDATED, shareTo);
	}
}
