package de.prilanor.swampdefense2;

import java.util.Vector;

import com.prilanor.engine.Vector2;

public class CWaypoints
{
    Vector<Vector2>			waypointArray;
    float			scaleX;
    float			scaleY;
    Vector2	position;
    
	SwampDefense2Activity activity;


	int count=0;
	
    public void addPoint(int x, int y)
    {
      count++;
      // Points are stored with the current position already added, so a later setPosition does not
      // move points that were added earlier.
      Vector2 point= new Vector2(position.X + x, position.Y + y);
      waypointArray.add(point);
    }
    
    public int count()
    {
    	return count;
    }
    
    /**
     * Builds a copy placed at (x, y); each stored point already includes this offset and is cut to
     * int. Example: position (10,0) and addPoint(5,5) store (15,5), so generateWaypointsWithOffset(100,0) holds
     * (115,5).
     */
    public CWaypoints generateWaypointsWithOffset(float x, float y)
    {
      CWaypoints copy = new CWaypoints();
      copy.init(activity,1,1);
      copy.setPosition(x, y);

      int curpoint = 0;
      while (curpoint < waypointArray.size())
      {
        Vector2 point = waypointArray.elementAt(curpoint++);
    	copy.addPoint((int)point.X, (int)point.Y);
      }
      return copy;
    }
    
      
    /**
     * An index past the end returns the shared Vector2.Zero instead of throwing, so callers must
     * not keep or change it.
     */
    public Vector2 getWaypoint(int i)
    {
      if (i >= waypointArray.size())
      {
        return Vector2.Zero;
      }
      return waypointArray.elementAt(i);
    }

    public void init(SwampDefense2Activity activity, float scaleX, float scaleY)
    {
      this.scaleX = scaleX;
      this.scaleY = scaleY;
      waypointArray = new Vector<Vector2>();
      position = new Vector2(0, 0);
      this.activity = activity;
    }

    public void setPosition(float x, float y)
    {
      position.X = x;
      position.Y = y;
    }
}
