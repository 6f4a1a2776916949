/*
 * Drives the loop between Main's view, its renderer and the engine with no real GL thread or audio
 * device. The test calls the renderer's surface and frame callbacks itself, sends touches through
 * the view, and posts the audio track's native event by reflection. Touches are only queued by the
 * view, and the engine receives them in order on the next frame, before it renders. The activity
 * controller pauses, resumes and destroys Main to check that audio, the held press and the
 * engine's pause flag follow the lifecycle.
 */
package com.telnotia.MonsterMouth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.MotionEvent;

import com.telnotia.engine.ShadowGERenderer;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The game loop as Main joins it: the test plays the GL thread's and the audio device's part. */
@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

	/**
	 * The tests expect the renderer's first audio request, and each one after it, to be sized from
	 * this minimum buffer.
	 */
	private static final int MIN_BUFFER_SIZE = AudioTrack.getMinBufferSize(22050, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

	private ActivityController<Main> m_controller;
	private GEGLSurfaceView m_view;
	private GERenderer m_renderer;
	private ShadowGERenderer m_engine;

	@Before
	public void launch() {
		m_controller = Robolectric.buildActivity(Main.class).setup();
		m_view = m_controller.get().m_View;
		m_renderer = m_view.GetRenderer();
		m_engine = Shadow.extract(m_renderer);
		m_engine.calls.clear();
	}

	private void touch(int nAction, float fX, float fY) {
		m_view.dispatchTouchEvent(MotionEvent.obtain(0, 0, nAction, fX, fY, 0));
	}

	private AudioTrack track() {
		// The track is a private field, so it is read by its name, and renaming the field breaks
		// these tests.
		return ReflectionHelpers.getField(m_renderer, "m_audioTrack");
	}

	@Test
	public void renderLoopInitialisesResizesThenDispatchesPressesAndRenders() {
		m_renderer.onSurfaceCreated(null, null);
		m_renderer.onSurfaceChanged(null, 320, 480);
		touch(MotionEvent.ACTION_DOWN, 10, 20);
		m_renderer.onDrawFrame(null);

		// The locale follows init at once, and the queued press reaches the engine as button 0
		// before render.
		assertEquals(Arrays.asList("init", "locale 0", "resize 320 480", "down 0 10.0 20.0", "render"), m_engine.calls);
	}

	@Test
	public void eachLanguageGivesItsLocaleIndex() {
		Locale original = Locale.getDefault();
		List<String> expected = new ArrayList<String>();
		String[] languages = { "fr", "it", "de", "es", "ja" };
		int[] indices = { 1, 2, 3, 4, 0 };
		try {
			for (int nIndex = 0; nIndex < languages.length; ++nIndex) {
				Locale.setDefault(new Locale(languages[nIndex]));
				m_renderer.onSurfaceCreated(null, null);
				expected.add("init");
				expected.add("locale " + indices[nIndex]);
			}
		} finally {
			// The default locale is process-wide, so it is restored even if a call throws.
			Locale.setDefault(original);
		}
		assertEquals(expected, m_engine.calls);
	}

	@Test
	public void touchesReachTheEngineInOrderOnTheNextFrame() {
		touch(MotionEvent.ACTION_DOWN, 1, 2);
		touch(MotionEvent.ACTION_MOVE, 3, 4);
		touch(MotionEvent.ACTION_UP, 5, 6);
		assertEquals(Arrays.asList(), m_engine.calls);

		m_renderer.onDrawFrame(null);
		m_renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("down 0 1.0 2.0", "move 0 3.0 4.0", "up 0 5.0 6.0", "render", "render"), m_engine.calls);
	}

	@Test
	public void aLaterMoveOverwritesTheQueuedMoveInPlace() {
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		touch(MotionEvent.ACTION_MOVE, 2, 2);
		touch(MotionEvent.ACTION_UP, 3, 3);
		touch(MotionEvent.ACTION_MOVE, 4, 4);
		m_renderer.onDrawFrame(null);

		// The move after the up overwrites the queued move's slot, so the engine gets the move
		// first but with the newer 4,4.
		assertEquals(Arrays.asList("down 0 1.0 1.0", "move 0 4.0 4.0", "up 0 3.0 3.0", "render"), m_engine.calls);
	}

	@Test
	public void pressesPastTheCapOf127AreNotDispatched() {
		for (int nPress = 0; nPress < 130; ++nPress) {
			touch(MotionEvent.ACTION_DOWN, nPress, 0);
		}
		m_renderer.onDrawFrame(null);

		// Of 130 downs only 127 are dispatched, as calls 0 to 126, and the rest are dropped, so
		// with one render there are 128 calls.
		assertEquals(128, m_engine.calls.size());
		assertEquals("down 0 126.0 0.0", m_engine.calls.get(126));
		assertEquals("render", m_engine.calls.get(127));
	}

	@Test
	public void flushInputDropsWhatIsQueued() {
		touch(MotionEvent.ACTION_DOWN, 1, 1);
		m_renderer.FlushInput();
		m_renderer.onDrawFrame(null);

		assertEquals(Arrays.asList("render"), m_engine.calls);
	}

	@Test
	public void pauseReleasesThePressAndPausesAudioAndEngineResumeRestartsThem() {
		m_controller.pause();
		// Pausing first releases press 0 at the origin, then pauses the engine, and also pauses
		// the track.
		assertEquals(Arrays.asList("up 0 0.0 0.0", "paused true"), m_engine.calls);
		assertEquals(AudioTrack.PLAYSTATE_PAUSED, track().getPlayState());

		m_engine.calls.clear();
		m_controller.resume();
		// Resuming refills one whole minimum buffer before it unpauses the engine.
		assertEquals(Arrays.asList("audio " + MIN_BUFFER_SIZE, "paused false"), m_engine.calls);
		assertEquals(AudioTrack.PLAYSTATE_PLAYING, track().getPlayState());
	}

	@Test
	public void eachPeriodicNotificationStreamsOnePeriodOfMusic() {
		ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.write(data, 0, data.length));

		ReflectionHelpers.callStaticMethod(AudioTrack.class, "postEventFromNative",
				ClassParameter.from(Object.class, new WeakReference<AudioTrack>(track())),
				ClassParameter.from(int.class, 4), ClassParameter.from(int.class, 0),
				ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
		// The event is handled through the main looper, so the renderer only reacts once the
		// looper is idled.
		shadowOf(Looper.getMainLooper()).idle();

		// The refill is the buffer size rounded down to whole 4-byte stereo frames; for example,
		// 4098 gives 1024 frames, or 4096 bytes.
		int nRefill = (MIN_BUFFER_SIZE >> 2) * 4;
		assertEquals(Arrays.asList("audio " + nRefill), m_engine.calls);
		assertEquals(nRefill, written.size());
	}

	@Test
	public void quitReleasesTheAudioTrack() {
		AudioTrack track = track();
		// After the full shutdown sequence the track must be released and the view must no longer
		// hold a renderer.
		m_controller.pause().stop().destroy();

		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
		assertNull(m_view.GetRenderer());
	}
}
