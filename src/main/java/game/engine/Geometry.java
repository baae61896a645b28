package game.engine;

public abstract class Geometry 
{
	// sets a vector from an angle and a length
	public static void setFromAngle(float angle, float length, Vec2 dest)
	{
		// Angle is in radians, as Math.sin and Math.cos take it; convert degrees with
		// degreesToRadians first.
		dest.y = (float)(Math.sin(angle)*length);
		dest.x = (float)(Math.cos(angle)*length);
	}
	
	// converts degrees to radians
	public static float degreesToRadians(float deg)
	{
		// Example: 180 degrees gives about 3.14159.
		return deg * 0.017453292f; // pi/180
	}
	
	// segment intersection test; writes the hit point into out when given
	public static boolean segmentIntersection(Vec2 start1, Vec2 end1, Vec2 start2, Vec2 end2, Vec2 out)
	{
		float dx1 = end1.x - start1.x; 
		float dy1 = end1.y - start1.y;
		float dx2 = end2.x - start2.x;
		float dy2 = end2.y - start2.y;
		// For parallel or collinear segments det is 0, so s and t become infinite or NaN; every
		// range test then fails and no hit is reported.
		float det = -dx2 * dy1 + dx1 * dy2;
		float s = (-dy1 * (start1.x - start2.x) + dx1 * (start1.y - start2.y)) / det;
		float t = (dx2 * (start1.y - start2.y) - dy2 * (start1.x - start2.x)) / det;
		// Endpoints are included, so segments that only touch at a tip still count as a hit.
		if(s >= 0.0f && s <= 1.0f && t >= 0.0f && t <= 1.0f)
		{
			if(out != null)
			{ 
				// The hit point is found along the first segment using t.
				out.x = start1.x + t * dx1;
				out.y = start1.y + t * dy1; 
			}
			return true;
		}
		return false;
	}
	static Vec2 scratch = new Vec2();
	
	public static float max(float a, float b)
	{
		return Math.max(a,b); 
	}
	
	public static float min(float a, float b)
	{
		return Math.min(a,b); 
	}
	
	public static float clamp(float v, float min, float max) 
	{
		if(v > max) return max;
		if(v < min) return min;
		return v;
	}
	
	public static boolean rectOverlap( float x1,float y1,float width1,float height1, float x2,float y2,float width2,float height2 )
	{
	   // Comparisons are strict, so rectangles sharing an edge overlap: x1=0, width1=10, x2=10
	   // gives true.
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
	
	/**
	 * Only crossings of the four edges are tested, so a segment lying wholly inside the bounds
	 * returns false.
	 */
	public static boolean lineHitsBounds(Vec2 start, Vec2 end, Bounds bounds)
	{
		Vec2 topleft     = new Vec2();
		Vec2 topright    = new Vec2();
		Vec2 bottomleft  = new Vec2();
		Vec2 bottomright = new Vec2();
		// top
		topleft.x = bounds.left;
		topleft.y = bounds.top;
		topright.x = bounds.left + bounds.width;
		topright.y = bounds.top;
		if ( segmentIntersection(start,end,topleft,topright,null) ) return true;
		// right
		topright.x = bounds.left + bounds.width;
		topright.y = bounds.top;
		bottomright.x = bounds.left + bounds.width;
		bottomright.y = bounds.top + bounds.height;
		if ( segmentIntersection(start,end,topright,bottomright,null) ) return true;
		// bottom
		bottomleft.x = bounds.left;
		bottomleft.y = bounds.top + bounds.height;
		bottomright.x = bounds.left + bounds.width;
		bottomright.y = bounds.top + bounds.height;
		if ( segmentIntersection(start,end,bottomleft,bottomright,null) ) return true;
		// left
		topleft.x = bounds.left;
		topleft.y = bounds.top;
		bottomleft.x = bounds.left;
		bottomleft.y = bounds.top + bounds.height;
		if ( segmentIntersection(start,end,topleft,bottomleft,null) ) return true;
		return false;
	}
}
