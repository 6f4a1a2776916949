/*
 * Checks each Java service the renderer offers the native engine by calling it directly on the
 * renderer of a Main that Robolectric has launched. Setup takes the renderer from Main's view and
 * extracts its ShadowGERenderer record, so what reached the engine can be read back in order. The
 * SDK classes keep their accounts, events and counts in static fields that outlive a test, so
 * tests needing an account set one first, and counters are compared by difference or by their
 * tail.
 */
package com.telnotia.MonsterMouth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.ui.Dashboard;
import com.telnotia.engine.ShadowGERenderer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The calls the engine makes, played by the test on the renderer of a launched Main. */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	/**
	 * The test expects the level.txt asset to hold exactly these bytes, newline included, since
	 * both the count and the buffer prefix are compared.
	 */
	private static final byte[] LEVEL = "MONSTER MOUTH TEST LEVEL\n".getBytes();

	private ActivityController<Main> m_controller;
	private Main m_main;
	private GERenderer m_renderer;
	private ShadowGERenderer m_engine;

	@Before
	public void launch() {
		m_controller = Robolectric.buildActivity(Main.class).setup();
		m_main = m_controller.get();
		m_renderer = m_main.m_View.GetRenderer();
		m_engine = Shadow.extract(m_renderer);
		// Launch may already have reached the engine, so the record is emptied and each test sees
		// only its own calls.
		m_engine.calls.clear();
	}

	/** The percent the engine is handed for an achievement, as OFPercentComplete loads it. */
	private String percentAtEngine(int nFeintID) {
		m_engine.calls.clear();
		m_renderer.OFPercentComplete(nFeintID);
		// This relies on the engine call being made before OFPercentComplete returns, which holds
		// because Achievement.load runs its callback at once.
		return m_engine.calls.get(0);
	}

	@Test
	public void filesAndPathsComeFromTheApp() {
		byte[] abData = new byte[64];
		// LoadFile returns how many bytes it copied into the 64-byte buffer, and FileSize must
		// give the same count.
		assertEquals(LEVEL.length, m_renderer.LoadFile("level.txt", abData));
		assertArrayEquals(LEVEL, Arrays.copyOf(abData, LEVEL.length));
		assertEquals(LEVEL.length, m_renderer.FileSize("level.txt"));

		assertEquals(m_main.getApplicationInfo().sourceDir, m_renderer.GetAPKPath());
		assertEquals(m_main.getFilesDir().toString(), m_renderer.GetAppPath());
		assertEquals(m_main.getFilesDir().toString(), m_renderer.GetSDCardPath());
	}

	@Test
	public void aMissingAssetGivesZero() {
		// A missing asset gives 0 from both calls rather than throwing.
		assertEquals(0, m_renderer.LoadFile("missing.txt", new byte[64]));
		assertEquals(0, m_renderer.FileSize("missing.txt"));
	}

	@Test
	public void launchBrowserViewsTheAddress() {
		m_renderer.LaunchBrowser("http://localhost/monster");

		Intent intent = shadowOf(m_main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://localhost/monster", intent.getDataString());
	}

	@Test
	public void loginSignsTheAccountIn() {
		OpenFeint.setLocalAccount("Monty");
		// setLocalAccount also signs any user out, so the renderer starts logged out whatever
		// earlier tests did.
		assertFalse(m_renderer.OFCheckLogin());
		assertEquals(0, m_renderer.OFHasUserApprovedFeint());

		m_renderer.OFLogin();
		assertTrue(m_renderer.OFCheckLogin());
		assertEquals(1, m_renderer.OFHasUserApprovedFeint());
		assertEquals("Monty", m_renderer.OFGetUsername());
	}

	@Test
	public void achievementsUnlockProgressAndReachTheEngine() {
		m_renderer.OFEarnAchievement(101);
		assertEquals("achievement 101 100.0", percentAtEngine(101));

		m_renderer.OFUpdateAchievementProgression(102, 30);
		assertEquals("achievement 102 30.0", percentAtEngine(102));

		// From the stored 30 the expected result is 40.0, so a time of 720 adds 10 points here.
		m_renderer.OFTime(102, 720);
		assertEquals("achievement 102 40.0", percentAtEngine(102));
	}

	@Test
	public void timeProgressionIsCappedAt100() {
		m_renderer.OFUpdateAchievementProgression(103, 95);
		// 95 plus the 10 points that 720 adds would be 105, so the expected 100.0 shows the sum is
		// clamped.
		m_renderer.OFTime(103, 720);
		assertEquals("achievement 103 100.0", percentAtEngine(103));
	}

	@Test
	public void submittedScoresAreTheUsersScore() {
		OpenFeint.setLocalAccount("Monty");
		m_renderer.OFLogin();
		m_renderer.OFSubmitScore(500, 201);
		assertEquals(500, m_renderer.OFGetUsersScore(201));

		m_renderer.OFSubmitScoreWithText(700, "7 bites", 202);
		assertEquals(700, m_renderer.OFGetUsersScore(202));
		assertEquals(0, m_renderer.OFGetUsersScore(203));
	}

	@Test
	public void aScoreThatCannotBeLoadedGivesZero() {
		// With no account the current user is null, so Leaderboard.getUserScore takes its failure
		// path, which the renderer also reports as 0.
		OpenFeint.setLocalAccount(null);
		m_renderer.OFSubmitScore(500, 204);
		assertEquals(0, m_renderer.OFGetUsersScore(204));
	}

	@Test
	public void dashboardOpensOnceWhileUpAndAgainAfterTheGameResumed() {
		int nOpened = Dashboard.getOpenCount();
		m_renderer.OFLaunchDashboard();
		m_renderer.OFLaunchDashboard();
		assertEquals(nOpened + 1, Dashboard.getOpenCount());
		// A second launch is ignored while this flag is set, and Main.onResume clears it, which
		// the pause and resume below bring about.
		assertTrue(Main.m_bFeintUp);

		m_controller.pause().resume();
		m_renderer.OFLaunchDashboard();
		assertEquals(nOpened + 2, Dashboard.getOpenCount());
	}

	@Test
	public void flurryLogsEachEventWithItsLevel() {
		m_renderer.FlurryStartLevel(3);
		m_renderer.FlurryFailedLevel(3);
		m_renderer.FlurryPurchase();

		List<String> events = FlurryAgent.getLoggedEvents();
		assertEquals(Arrays.asList("LEVEL 3 STARTED", "LEVEL 3 FAILED", "PURCHASED"), events.subList(events.size() - 3, events.size()));
	}

	@Test
	public void wallPostSignsInAndPostsTheScoreUnderTheFirstName() {
		Facebook.setLocalAccount("Monty");
		m_renderer.FacebookWallPost(1234);

		assertEquals("feed", Facebook.getPostAction());
		Bundle post = Facebook.getPostParameters();
		assertEquals("Monty just scored 1234 on Monster Mouth!", post.getString("caption"));
		assertEquals("http://cdn.game-studio.example/IconMM_512.png", post.getString("picture"));
		// The actions value is JSON text, so a substring check keeps the test free of key order
		// and spacing.
		assertTrue(post.getString("actions").contains("\"name\":\"Download for Android\""));
	}

	@Test
	public void aCancelledSignInPostsNothing() {
		Facebook.setLocalAccount(null);
		m_renderer.FacebookWallPost(1234);

		assertNull(Facebook.getPostAction());
	}
}
