/*
 * Callbacks for progress (value out of max), for data with a length, and for completion.
 */
package com.app.wrapper;

public interface DataListener
{
	void onProgress(int val, int max);
	void onData(byte[] data, int length);
	void onComplete();
}
