/*
 * Particle that also plays an animation: init restarts the animation and clears userData, and
 * update calls the inherited reset() once a present animation reports its end.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Vector2;

public class CAnimParticle extends CParticle 
{
	CAnimObject anim;
	int userData;
	
	public CAnimParticle(CAnimObject _anim, float _vscale, float _vrotation) 
	{
		super(_vscale, _vrotation);
		
		userData = 0;
		
		anim = _anim;
	}
	
	@Override
	public void init(Vector2 pos, float life_time, int width, int height, float startscale) 
	{
		super.init(pos, life_time, width, height, startscale);
		
		if(anim != null)
		{
			anim.reset();
		}
		
		userData = 0;
		
	}
	
	@Override
	public void update(float Time) 
	{
		super.update(Time);
		
		// Without an animation, only the base update governs the particle.
		if(anim != null && anim.isEnd())
		{
			reset();
		}
	}
}
