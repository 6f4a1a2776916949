// Stand-in for the OpenFeint SDK's leaderboards: the local user's last score on each board is
// kept in memory by id. A new Leaderboard holds no score until getUserScore loads it.
package com.openfeint.api.resource;

import com.openfeint.api.OpenFeint;

import java.util.HashMap;
import java.util.Map;

public class Leaderboard {

	/** Hands on the user's score on the board (null if there is none), or why it failed. */
	public abstract static class GetUserScoreCB {
		public abstract void onSuccess(Score score);

		public void onFailure(String exceptionMessage) {
		}
	}

	static final Map<String, Score> s_localUserScores = new HashMap<String, Score>();

	public final String resourceID;
	/** The local user's last submitted score on this board, or null. */
	public Score localUserScore;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
	}

	/** Looks up the user's score on this board; with no user signed in it fails. */
	public void getUserScore(OpenFeint.User forUser, GetUserScoreCB cb) {
		if (forUser == null) {
			cb.onFailure("No user is logged in.");
			return;
		}
		cb.onSuccess(s_localUserScores.get(resourceID));
	}
}
