/*
 * Callback of RequestTask: receives the server's answer text, or null on failure.
 */
package com.welvazo.baseilertu.common;

public interface AsyncListener {
	void onRequestCompleted(String result);
}
