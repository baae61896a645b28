package de.prilanor.swampdefense2;

import java.util.Vector;

import engine.Vec2;

public class Waypoints
{
    Vector			points;
    float			scaleX;
    float			scaleY;
    Vec2	position;
    
	SwampDefense2Activity activity;


	int count=0;
	
    public void addPoint(int x, int y)
    {
      count++;
      // Points are stored with the current position already added, so a later setPosition does not
      // move points that were added earlier.
      Vec2 point= new Vec2(position.x + x, position.y + y);
      points.add(point);
    }
    
    public int getCount()
    {
    	return count;
    }
    
    /**
     * Builds a copy placed at (x, y); each stored point already includes this offset and is cut to
     * int. Example: position (10,0) and addPoint(5,5) store (15,5), so translated(100,0) holds
     * (115,5).
     */
    public Waypoints translated(float x, float y)
    {
      Waypoints copy = new Waypoints();
      copy.init(activity,1,1);
      copy.setPosition(x, y);

      int curpoint = 0;
      while (curpoint < points.size())
      {
        Vec2 point = (Vec2)points.elementAt(curpoint++);
    	copy.addPoint((int)point.x, (int)point.y);
      }
      return copy;
    }
    
      
    /**
     * An index past the end returns the shared Vec2.scratch instead of throwing, so callers must
     * not keep or change it.
     */
    public Vec2 getPoint(int i)
    {
      if (i >= points.size())
      {
        return Vec2.scratch;
      }
      return (Vec2)points.elementAt(i);
    }

    public void init(SwampDefense2Activity activity, float scaleX, float scaleY)
    {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      points = new Vector<Vec2>();
      position = new Vec2(0, 0);
      this.activity = activity;
    }

    public void setPosition(float x, float y)
    {
      position.x = x;
      position.y = y;
    }
}
