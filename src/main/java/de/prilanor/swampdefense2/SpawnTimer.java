/*
 * Plays a sound at most once per interval: fire plays it only after tick has counted timer down to
 * zero, then restarts the wait.
 */
package de.prilanor.swampdefense2;

import game.engine.GameActivity;
import game.engine.SoundEffect;

// Interval sound effect player
public class SpawnTimer
{
	float interval = 0.1f;
	float timer;
	SoundEffect listener;
	public SpawnTimer(SoundEffect _listener)
	{
		listener = _listener;
		// One market type gets a half-second interval.
		if(((SwampDefense2Activity)GameActivity.gameListener).market == SwampDefense2Activity.MarketType.EMARKET_BLACKBERRY)
		{
			interval = 0.5f;
		}
	}
	
	void fire()
	{
		if(timer <= 0)
		{
			listener.play();
			timer = interval;
		}
	}
	
	void tick(float deltaTime)
	{
		if(timer > 0)
		{
			timer -= deltaTime;
		}
	}
}
