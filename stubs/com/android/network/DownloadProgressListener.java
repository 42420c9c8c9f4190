// Stand-in for the downloader's progress listener: told the bytes downloaded so far.
package com.android.network;

public interface DownloadProgressListener {
	void onDownloadSize(int size);
}
