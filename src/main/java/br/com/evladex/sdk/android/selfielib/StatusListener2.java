package br.com.evladex.sdk.android.selfielib;

/**
 * Interface to handle async operation events from the process
 */
public interface StatusListener2  {
	/**
	 * Process events for the owner. onResult carries the outcome as a plain boolean.
	 */
	void onFinished();
	void onResult(boolean result);
}
