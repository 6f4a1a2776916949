// Stand-in for the OpenFeint SDK's leaderboards: the local user's last score on each board is
// kept in memory by id.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Leaderboard {

	static final Map<String, Score> s_localUserScores = new HashMap<String, Score>();

	public final String resourceID;
	/** The local user's last submitted score on this board, or null. */
	public Score localUserScore;

	public Leaderboard(String resourceID) {
		this.resourceID = resourceID;
		localUserScore = s_localUserScores.get(resourceID);
	}
}
