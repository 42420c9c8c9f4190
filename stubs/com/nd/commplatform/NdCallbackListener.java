// Stand-in for the 91 platform SDK's NdCallbackListener: the answer of an asynchronous SDK call.
package com.nd.commplatform;

public interface NdCallbackListener<T> {
	void callback(int code, T value);
}
