/*
 * Handles text/plain media only as a compatibility answer: isCompatibleWith checks for that one
 * mime type, while both constructors and every playback method have empty bodies.
 */
package com.nornezo.vast.player;

import android.view.SurfaceView;

import java.util.Arrays;
import java.util.List;

/**
 * @ClassName VASTTextPlayer
 * @Description 文本类资源群播放器
 */
public class VASTTextPlayer extends VASTPlayer {

	protected final List<String> MEDIA_TYPES = Arrays.asList("text/plain");

	public VASTTextPlayer(SurfaceView surface, VASTPlayerListener listener,
			int width, int height) {

	}

	public VASTTextPlayer(SurfaceView surface, VASTPlayerListener listener) {

	}

	public boolean isCompatibleWith(String mimeType) {

		// Exact string match, so a value such as text/plain with a charset parameter is rejected.
		return MEDIA_TYPES.contains(mimeType);
	}

	public void play(String pathToLocalFileOrURL) {

	}

	public void pauseView() {

	}

	public void stop() {

	}

	public void destroy() {

	}

	public void resize(int width, int height) {

	}

	@Override
	public void resumeView() {

	}

}
