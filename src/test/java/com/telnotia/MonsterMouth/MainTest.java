/*
 * Launches Main through its full start-up and checks it from outside. The content view's first
 * child should be the game's GEGLSurfaceView, and its renderer should have the display's pixel
 * size. The renderer's private audio track should be playing after the engine was asked to fill
 * one minimum-size buffer for 22050 Hz 16-bit stereo.
 */
package com.telnotia.MonsterMouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.telnotia.engine.ShadowGERenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startShowsTheGameViewAndPlaysTheEnginesMusic() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		ViewGroup content = main.findViewById(android.R.id.content);
		GEGLSurfaceView view = (GEGLSurfaceView) content.getChildAt(0);
		GERenderer renderer = view.GetRenderer();
		DisplayMetrics metrics = main.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels, renderer.GetScreenWidth());
		assertEquals(metrics.heightPixels, renderer.GetScreenHeight());

		AudioTrack track = ReflectionHelpers.getField(renderer, "m_audioTrack");
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
		int nBufferSize = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		ShadowGERenderer engine = Shadow.extract(renderer);
		// This uses contains, not an exact list, since other engine calls may come before or after
		// the audio request.
		assertTrue(engine.calls.contains("audio " + nBufferSize));
	}
}
