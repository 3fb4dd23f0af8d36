package com.lanrinex.stopwatchrefree.Utils;

/**
 * Callback that ShakeDetector invokes once for each detected shake.
 */
public interface ShakeListener {
	public void onShake();
}
