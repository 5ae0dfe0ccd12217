package com.nornezo.ue;

/**
 * Events of a UEPlayer; progress is in ms within the current item.
 */
public interface UEPlayerListener {
	void PlayerStarted(UEPlayer player);

	void PlayerProgressChanged(UEPlayer player, int progress);

	void PlayerImageProgressChanged(UEPlayer player, int progress);

	void PlayerCompleted(UEPlayer player);

	void PlayerError(UEPlayer player);
}
