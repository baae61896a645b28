/*
 * Throttles a sound so that play() does nothing until update() has counted game time down past
 * minTime since the last accepted play.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CSound;
import com.prilanor.engine.GameActivity;

public class CTimedSound {
	
	CSound sound;
	public CTimedSound(CSound snd)
	{
		sound = snd;
		if( ((SwampDefense2Activity)GameActivity.listener).market == SwampDefense2Activity.EMARKET.EMARKET_BLACKBERRY ){
			minTime= 0.5f;
		}
	}
	void play()
	{
		if( ftime <= 0)
		{
			sound.play();
			ftime = minTime;
		}
	}
	float ftime;
	float minTime = 0.1f;
	void update(float fGameTime)
	{
		if( ftime > 0)
			ftime -= fGameTime;
	}
	
}
