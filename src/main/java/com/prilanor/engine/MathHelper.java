/*
 * Stateless float geometry on Vector2 and CRectangle: turning an angle and a length into a vector,
 * clamping, and overlap tests for rectangles, segments and boxes. The box test builds each edge of
 * a CRectangle in turn and passes it to the segment test, stopping at the first edge that is
 * crossed.
 */
package com.prilanor.engine;

public abstract class MathHelper 
{
	// sets a vector from an angle and a length
	public static void setFromAngle(float angle, float length, Vector2 dest)
	{
		// The angle is in radians, as Math.sin and Math.cos expect; for example, angle 0 with
		// length 5 gives (5, 0).
		dest.Y = (float)(Math.sin(angle)*length);
		dest.X = (float)(Math.cos(angle)*length);
	}
	
	// converts degrees to radians
	public static float degreesToRadians(float deg)
	{
		// For example, 180 degrees gives about 3.1416.
		return deg * 0.017453292f; // pi/180
	}
	
	// segment intersection test; writes the hit point into out when given
	public static boolean segmentIntersection(Vector2 start1, Vector2 end1, Vector2 start2, Vector2 end2, Vector2 out)
	{
		float dx1 = end1.X - start1.X; 
		float dy1 = end1.Y - start1.Y;
		float dx2 = end2.X - start2.X;
		float dy2 = end2.Y - start2.Y;
		// det is the cross product of the two direction vectors. Parallel or collinear segments
		// make det 0, so s and t become infinite or NaN, the range check fails and false is
		// returned.
		float det = -dx2 * dy1 + dx1 * dy2;
		// s is the position along the second segment and t the position along the first. For
		// (0,0)-(2,2) against (0,2)-(2,0), det is -8 and s = t = 0.5, so the hit point is (1,1).
		float s = (-dy1 * (start1.X - start2.X) + dx1 * (start1.Y - start2.Y)) / det;
		float t = (dx2 * (start1.Y - start2.Y) - dy2 * (start1.X - start2.X)) / det;
		// The bounds are inclusive, so segments that only touch at an endpoint count as
		// intersecting.
		if(s >= 0.0f && s <= 1.0f && t >= 0.0f && t <= 1.0f)
		{
			if(out != null)
			{ 
				out.X = start1.X + t * dx1;
				out.Y = start1.Y + t * dy1; 
			}
			return true;
		}
		return false;
	}
	static Vector2 scratch = new Vector2();
	
	public static float Max(float a, float b)
	{
		return Math.max(a,b); 
	}
	
	public static float Min(float a, float b)
	{
		return Math.min(a,b); 
	}
	
	public static float Clamp(float v, float min, float max) 
	{
		if(v > max) return max;
		if(v < min) return min;
		return v;
	}
	
	public static boolean rectOverlap( float x1,float y1,float width1,float height1, float x2,float y2,float width2,float height2 )
	{
	   // The comparisons are strict, so rectangles that only share an edge overlap: x1 = 0 with
	   // width1 = 10 against x2 = 10 passes.
	   if ( x1 > x2 + width2 )
	      return false;
	   if ( y1 > y2 + height2 )
	      return false;
	   if ( x2 > x1 + width1 )
	      return false;
	   if ( y2 > y1 + height1 )
	      return false;

	   return true;
	}
	
	public static boolean Line2BoxIntersect(Vector2 start, Vector2 end, CRectangle bounds)
	{
		// Only edge crossings count, so a segment lying wholly inside bounds meets no edge and
		// gives false.
		Vector2 topleft     = new Vector2();
		Vector2 topright    = new Vector2();
		Vector2 bottomleft  = new Vector2();
		Vector2 bottomright = new Vector2();
		// top
		topleft.X = bounds.X;
		topleft.Y = bounds.Y;
		topright.X = bounds.X + bounds.Width;
		topright.Y = bounds.Y;
		if ( segmentIntersection(start,end,topleft,topright,null) ) return true;
		// right
		topright.X = bounds.X + bounds.Width;
		topright.Y = bounds.Y;
		bottomright.X = bounds.X + bounds.Width;
		bottomright.Y = bounds.Y + bounds.Height;
		if ( segmentIntersection(start,end,topright,bottomright,null) ) return true;
		// bottom
		bottomleft.X = bounds.X;
		bottomleft.Y = bounds.Y + bounds.Height;
		bottomright.X = bounds.X + bounds.Width;
		bottomright.Y = bounds.Y + bounds.Height;
		if ( segmentIntersection(start,end,bottomleft,bottomright,null) ) return true;
		// left
		topleft.X = bounds.X;
		topleft.Y = bounds.Y;
		bottomleft.X = bounds.X;
		bottomleft.Y = bounds.Y + bounds.Height;
		if ( segmentIntersection(start,end,topleft,bottomleft,null) ) return true;
		return false;
	}
}
