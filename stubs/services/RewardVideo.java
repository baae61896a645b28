// Stand-in for the reward-video ad service, which is not rebuilt here: a video counts as loaded,
// and showing it plays nothing and earns no reward.
package services;

public class RewardVideo {
	public int shown = 0;

	public boolean isLoaded() {
		return true;
	}

	public void show() {
		shown++;
	}
}
