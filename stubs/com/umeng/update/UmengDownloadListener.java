// Stand-in for Umeng update's UmengDownloadListener: end of an update download.
package com.umeng.update;

public interface UmengDownloadListener {
	void OnDownloadEnd(int result);
}
