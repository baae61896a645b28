/*
 * Holds one particle that fades out over its lifetime. init places it and starts the lifetime.
 * Each update sets all four color channels to the remaining fraction of the lifetime, turns and
 * scales the particle at fixed per-second rates, and clears isThere when the lifetime runs out.
 * reStart replays it from its start values, so the object can be reused.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;
import com.prilanor.engine.Vector2;

public class CParticle {
	/**
	 * Marks the particle as live; update does nothing while it is false.
	 */
	public boolean isThere = false;
	public Vector2 pos;
	public float rotation;
	public float startRotation;
	public float scale = 1;
	public float vscale;
	public float vrotation;
	public Color alpha;
	
	public Vector2 origin;
	public float maxLifeTime;
	public float lifetime;
	public float startScale = 1;
	public CParticle(float _vscale, float _vrotation){
		vscale = _vscale;
		vrotation = _vrotation;
		rotation=0;
		startRotation = 0;
		pos = new Vector2();
		alpha = new Color(255f,255f,255f,255f);
		origin = new Vector2();
	}
	 public void init(Vector2 position, float _maxLifeTime, int width, int height, float startscale) 
	 {
		maxLifeTime = _maxLifeTime;
		// Integer division centers the origin, rounding down for odd sizes: width 5 gives 2.
		origin.X = width/2; 
		origin.Y = height / 2; 
		pos.X = position.X; 
		pos.Y = position.Y;
		isThere = true;
		lifetime = maxLifeTime;
		 scale = startscale; 
		 startScale = scale; 
		 rotation = 0; 
		 startRotation = 0; 
		 alpha.a = 1; 
		 alpha.b = 1;
		 alpha.g = 1;
		 alpha.r = 1;

	 }
	 /**
	  * Leaves origin unchanged and resets scale to 1.
	  */
	 public void init(Vector2 position, float _maxLifeTime) 
	 {
		maxLifeTime = _maxLifeTime;
		pos.X = position.X; 
		pos.Y = position.Y;
		isThere = true;
		lifetime = maxLifeTime;
		scale = 1f; 
		startScale = 1f; 
		rotation = 0; 
		startRotation = 0; 
		alpha.a = 1; 
		alpha.b = 1;
		alpha.g = 1;
		alpha.r = 1;

	 }
	 
	
	 public void reStart()
	 {
		isThere = true;
		alpha.a = 1; 
		alpha.b = 1;
		alpha.g = 1;
		alpha.r = 1;

		 this.lifetime = this.maxLifeTime;
		 rotation = startRotation;
		 scale = startScale;
	 }
	 
	 public void reset()
	 {
		isThere = false;
	 }
	 public void update(float deltaTime)
	 {
		 if (isThere==false)
			 return;
		// Example: maxLifeTime 2 with 0.5 left gives 0.25 on every channel. With maxLifeTime -1
		// the lifetime is never decreased, so progress stays 1.
		float progress = lifetime/maxLifeTime;
		
		alpha.a = progress;
		alpha.b = progress;
		alpha.g = progress;
		alpha.r = progress;
		 if (vrotation!=0)
		 {
			 rotation += vrotation*deltaTime;
			 // Wraps to 0 instead of subtracting a full turn, and only for growing angles.
			 if (rotation>=2f*(float)Math.PI)
				 rotation = 0;
			
		 }
		 if (vscale!=0)
		 {
			scale += vscale*deltaTime;
		 }
		
		// a max lifetime of -1 means the particle never expires
		if (maxLifeTime!=-1)
		{
			lifetime-=deltaTime;
			if (lifetime<=0)
			{
				 reset();
			}
		}
	 }

}
