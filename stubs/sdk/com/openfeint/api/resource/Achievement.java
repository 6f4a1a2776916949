// Stand-in for the OpenFeint SDK's achievements: each one's percent is kept in memory by id.
package com.openfeint.api.resource;

import java.util.HashMap;
import java.util.Map;

public class Achievement {

	/** Called once load has filled percentComplete. */
	public interface LoadCB extends CB {
	}

	private static final Map<String, Float> s_percents = new HashMap<String, Float>();

	public final String resourceID;
	public float percentComplete;

	public Achievement(String resourceID) {
		this.resourceID = resourceID;
	}

	public void unlock(CB cb) {
		updateProgression(100.0f, cb);
	}

	public void updateProgression(float percent, CB cb) {
		s_percents.put(resourceID, percent);
		percentComplete = percent;
		if (cb != null) {
			cb.onSuccess();
		}
	}

	public void load(LoadCB cb) {
		Float percent = s_percents.get(resourceID);
		percentComplete = percent == null ? 0.0f : percent;
		cb.onSuccess();
	}
}
