// Stand-in for Umeng update's UmengUpdateListener: the result of an update check (0 new version, 1 none).
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
