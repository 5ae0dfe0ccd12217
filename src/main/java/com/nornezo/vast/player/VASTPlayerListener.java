package com.nornezo.vast.player;

/**
 * Events of a VASTPlayer; progress is in ms within the current creative.
 */
public interface VASTPlayerListener {
	void PlayerReady(VASTPlayer player);

	void PlayerStarted(VASTPlayer player);

	void PlayerProgressChanged(VASTPlayer player, int progress);

	void PlayerImageProgressChanged(VASTPlayer player, int progress);

	void PlayerCompleted(VASTPlayer player);

	void PlayerPaused(VASTPlayer player);

	void PlayerError(VASTPlayer player);
}
