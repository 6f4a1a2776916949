// Stand-in for the native game engine behind GERenderer's native methods: a Robolectric shadow
// that records each call it receives, in order, and plays a plain tone as the game's music.
package com.telnotia.engine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.telnotia.MonsterMouth.GERenderer")
public class ShadowGERenderer {

	/** Each call the engine received, as its name and arguments, oldest first. */
	public final List<String> calls = new ArrayList<String>();
	private int m_nToneFrame = 0;

	@Implementation
	protected void nativeInit() {
		calls.add("init");
	}

	@Implementation
	protected void nativeRender() {
		calls.add("render");
	}

	@Implementation
	protected void nativeSetPaused(boolean flag) {
		calls.add("paused " + flag);
	}

	@Implementation
	protected void nativeResize(int nWidth, int nHeight) {
		calls.add("resize " + nWidth + " " + nHeight);
	}

	@Implementation
	protected void nativeOnPressDown(int nButton, float fX, float fY) {
		calls.add("down " + nButton + " " + fX + " " + fY);
	}

	@Implementation
	protected void nativeOnPressMove(int nButton, float fX, float fY) {
		calls.add("move " + nButton + " " + fX + " " + fY);
	}

	@Implementation
	protected void nativeOnPressUp(int nButton, float fX, float fY) {
		calls.add("up " + nButton + " " + fX + " " + fY);
	}

	/** Fills the bytes asked for with a 441 Hz tone, 16-bit little-endian stereo at 22050 Hz. */
	@Implementation
	protected void nativeAudioUpdate(byte[] aUncompressedMusic, int nBytesPerInterval) {
		for (int nIndex = 0; nIndex + 3 < nBytesPerInterval; nIndex += 4) {
			short nSample = (short) (8000 * Math.sin(2 * Math.PI * m_nToneFrame++ / 50));
			aUncompressedMusic[nIndex] = aUncompressedMusic[nIndex + 2] = (byte) nSample;
			aUncompressedMusic[nIndex + 1] = aUncompressedMusic[nIndex + 3] = (byte) (nSample >> 8);
		}
		calls.add("audio " + nBytesPerInterval);
	}

	@Implementation
	protected void nativeSetLocale(int languageIndex) {
		calls.add("locale " + languageIndex);
	}

	@Implementation
	protected void nativeAchievementPercentComplete(int achievementID, float percentComplete) {
		calls.add("achievement " + achievementID + " " + percentComplete);
	}
}
