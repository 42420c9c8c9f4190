// Stand-in for the UC game SDK's UCCallbackListener: the answer of an SDK call.
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T data);
}
