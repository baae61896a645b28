package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Vector2;

public class CAnimParticle extends CParticle 
{
	CAnimObject anim;
	int userData;
	
	public CAnimParticle(CAnimObject _anim, float _x, float _y) 
	{
		super(_x, _y);
		
		userData = 0;
		
		anim = _anim;
	}
	
	/**
	 * A reused particle restarts its animation and clears userData.
	 */
	@Override
	public void init(Vector2 pos, float life_time, int scale, int _i_s, float _velocity) 
	{
		super.init(pos, life_time, scale, _i_s, _velocity);
		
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
		
		// The particle resets as soon as its animation ends, after the base update has run.
		if(anim != null && anim.isEnd())
		{
			reset();
		}
	}
}
