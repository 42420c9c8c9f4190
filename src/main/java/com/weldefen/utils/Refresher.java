/*
 * Limits how often work runs: shouldRefresh returns true at most once per interval of milliseconds
 * and restarts the clock each time it does.
 */
package com.weldefen.utils;

public class Refresher {
	private int m_interval;
	private long m_lastTime;

	public Refresher(int delta) {
		this(delta, System.currentTimeMillis());
	}

	public Refresher(int delta, long lastTime) {
		m_interval = delta;
		m_lastTime = lastTime;
	}

	public synchronized boolean shouldRefresh() {
		long curTime = System.currentTimeMillis();
		// The test is strictly greater: with an interval of 1000 and a last time of 5000, it is
		// true only from 6001.
		boolean ret = (curTime - m_lastTime > m_interval);
		if (ret) {
			m_lastTime = curTime;
		}
		return ret;
	}

	public synchronized void refreshed() {
		m_lastTime = System.currentTimeMillis();
	}

	public synchronized void reset() {
		m_lastTime = 0;
	}
}
