// Stand-in for the online games service (sign-in, leaderboards, achievements, cloud save), which
// is not rebuilt here: it keeps scores, achievements and one saved game in memory for as long as
// the process runs.
package services;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GamesService {
	public boolean signedIn = false;
	public final Map<String, Long> scores = new HashMap<String, Long>();
	public final Set<String> achievements = new HashSet<String>();
	private byte[] savedGame = null;

	public boolean isActive() {
		return true;
	}

	public void signIn() {
		signedIn = true;
	}

	/** A leaderboard keeps the best score sent to it. */
	public void submitScore(String leaderboard, long score) {
		if (signedIn) {
			Long best = scores.get(leaderboard);
			if (best == null || score > best) {
				scores.put(leaderboard, score);
			}
		}
	}

	public void unlock(String achievement) {
		if (signedIn) {
			achievements.add(achievement);
		}
	}

	/** The stand-in has no screen of its own to show the leaderboards on. */
	public void showLeaderboard() {
	}

	public void save(byte[] data) {
		if (signedIn) {
			savedGame = data.clone();
		}
	}

	public byte[] load() {
		return signedIn && savedGame != null ? savedGame.clone() : null;
	}
}
