/*
 * Bundles the settings of one bullet type; the constructor copies them in and centers the origin
 * on the animation's texture when an animation is given.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Vector2;

public class CBulletType {
	EBULLETTYPE bulletType;

	public float speed;
	public Vector2 origin = new Vector2();

	public CAnimObject anim;
	public CAnimObject tail;
	public float rotationSpeed;
	public boolean homing;

	public float splashRadius;
	public float scaleSplashRadiusDamage;

	int width;
	int height;

	int xoffset;
	int  yoffset;
 
	
	public CBulletType(EBULLETTYPE type,int xoffset, int yoffset, int width, int height,
			CAnimObject anim, float speed, boolean homing, float rotationSpeed, CAnimObject tail,
			float splashRadius)
	
	{
		this.speed = speed;
		this.anim = anim;
		this.rotationSpeed = rotationSpeed;
		this.tail = tail;
		this.homing = homing;

		this.splashRadius = splashRadius;
		// This is not a constructor argument, so every new type starts at zero here.
		scaleSplashRadiusDamage = 0f;

		this.bulletType = type;

		this.width = width;
		this.height = height;
		
		this.xoffset=xoffset;
		this.yoffset=yoffset;

		// Without an animation there is no texture to measure, so the origin keeps the value of a
		// new Vector2.
		if (anim != null)
		{
			origin.X = this.anim.getTexture().halfWidth;
			origin.Y = this.anim.getTexture().halfHeight;
		}
	}

}
