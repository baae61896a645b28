/*
 * Holds a 2D placement (position, angle and per-axis scale) and offers exact equality tests,
 * interpolation toward another transform, and composition with a parent so a local transform
 * becomes a world one.
 */
package com.prilanor.engine;

public class Transform 
{
	
	float x;
	float y;
	float angle;
	float scale_x;
	float scale_y;
	
	Transform()
	{
		x			= 0.0f;
		y			= 0.0f;
		angle		= 0.0f;
		scale_x		= 1.0f;
		scale_y		= 1.0f;
	}
	
	Transform( float _x, float _y, float _angle, float _sx, float _sy )
	{
		x			= _x;
		y			= _y;
		angle		= _angle;
		scale_x		= _sx;
		scale_y		= _sy;
	}
	
	boolean equal( Transform p_Transform )
	{
		return ( x == p_Transform.x && y == p_Transform.y && angle == p_Transform.angle && scale_x == p_Transform.scale_x && scale_y == p_Transform.scale_y );
	}
	
	boolean nequal( Transform p_Transform )
	{
		return ( x != p_Transform.x || y != p_Transform.y || angle != p_Transform.angle || scale_x != p_Transform.scale_x || scale_y != p_Transform.scale_y );
	}
	
	/**
	 * Position and scale always move toward p_From by p_factor. The angle moves only when
	 * IS_CIRCULAR is nonzero, and its sign chooses the direction of spin.
	 */
	void lerp( Transform p_From, float p_factor, int IS_CIRCULAR )
	{
		x = MathHelper.lerp( x, p_From.x, p_factor );
		y = MathHelper.lerp( y, p_From.y, p_factor );

		// the angle is only interpolated when a spin direction is given
		if( IS_CIRCULAR != 0 )
		{
			// Spinning forward from a larger angle lifts the target by 360: angle 350 toward 10
			// interpolates toward 370, and the result is not wrapped back into 0..360.
			if( IS_CIRCULAR > 0 && angle > p_From.angle )
			{
				angle = MathHelper.lerp( angle, p_From.angle + 360, p_factor );
				
				scale_x = MathHelper.lerp( scale_x, p_From.scale_x, p_factor );
				scale_y = MathHelper.lerp( scale_y, p_From.scale_y, p_factor );
				
				// The early return skips the scale steps at the end, which is why scale is
				// interpolated inside this branch too.
				return;
			}
			else if( IS_CIRCULAR < 0 && angle < p_From.angle )
			{
				angle = MathHelper.lerp( angle, p_From.angle - 360, p_factor );

				scale_x = MathHelper.lerp( scale_x, p_From.scale_x, p_factor );
				scale_y = MathHelper.lerp( scale_y, p_From.scale_y, p_factor );
				
				return;
			}

			// Reached when the spin direction already matches, e.g. forward from 10 to 350, so no
			// 360 offset is needed.
			angle = MathHelper.lerp( angle, p_From.angle, p_factor );
		}
		
		scale_x = MathHelper.lerp( scale_x, p_From.scale_x, p_factor );
		scale_y = MathHelper.lerp( scale_y, p_From.scale_y, p_factor );

	}
	
	/**
	 * The order matters: the local position is scaled by the parent's scale first, then rotated by
	 * the parent's angle about the parent's position.
	 */
	void apply_parent_transform( Transform p_Transform )
	{
		x *= p_Transform.scale_x;
		
		y *= p_Transform.scale_y;
		
		// Exactly one negative parent scale axis mirrors the child, and flip is passed so the
		// rotation accounts for it.
		boolean flip = ( (p_Transform.scale_x < 0) != (p_Transform.scale_y < 0) );

		// One-element arrays let rotate_point hand the new coordinates back; they are copied into
		// x and y afterwards.
		float tmpx[] = { x };
		
		float tmpy[] = { y };
		
		MathHelper.rotate_point( tmpx, tmpy, p_Transform.angle, p_Transform.x, p_Transform.y, flip);
		
		x = tmpx[0];
		
		y = tmpy[0];
				
		angle += p_Transform.angle;
		
		scale_x *= p_Transform.scale_x;
		
		scale_y *= p_Transform.scale_y;
	}
	
}
