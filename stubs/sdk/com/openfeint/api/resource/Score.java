// Stand-in for the OpenFeint SDK's scores.
package com.openfeint.api.resource;

public class Score {

	public final long score;
	public final String displayText;

	public Score(long score) {
		this(score, null);
	}

	public Score(long score, String displayText) {
		this.score = score;
		this.displayText = displayText;
	}

	/** Stores this score as the local user's on the board. */
	public void submitTo(Leaderboard leaderboard, CB cb) {
		Leaderboard.s_localUserScores.put(leaderboard.resourceID, this);
		leaderboard.localUserScore = this;
		if (cb != null) {
			cb.onSuccess();
		}
	}
}
