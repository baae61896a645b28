/*
 * Tracks touch input for up to two pointers: a touched flag, position and position delta per
 * pointer, plus a pointer count. copyToState writes each value into the target's existing vectors,
 * so a saved snapshot shares no objects with this collection.
 */
package com.prilanor.engine;

public class TouchCollection 
{
	//touch state of the first and second pointer
	public boolean[] isTouched = new boolean[]{false,false};
	
	public int pointerCount = 0;
	
	Vector2[] Pos;
	Vector2[] deltaPos;
	
	public TouchCollection()
	{
		Pos = new Vector2[2];
		Pos[0] = new Vector2();
		Pos[1] = new Vector2();
		deltaPos = new Vector2[2];
		deltaPos[0] = new Vector2();
		deltaPos[1] = new Vector2();
	}
	
	public void copyToState(TouchCollection state)
	{
		
		state.isTouched[0] = isTouched[0];
		state.isTouched[1] = isTouched[1];
		state.pointerCount = pointerCount;
		state.Pos[0].X = Pos[0].X;
		state.Pos[0].Y = Pos[0].Y;
		state.Pos[1].X = Pos[1].X;
		state.Pos[1].Y = Pos[1].Y;
		state.deltaPos[0].X = deltaPos[0].X;
		state.deltaPos[0].Y = deltaPos[0].Y;
		state.deltaPos[1].X = deltaPos[1].X;
		state.deltaPos[1].Y = deltaPos[1].Y;
		
	}
	
	public boolean AnyTouch()
	{
		// True when either pointer is down, independent of pointerCount.
		return isTouched[0] || isTouched[1];
	}
	
	/**
	 * Only indices 0 and 1 are valid; any other index returns null, so callers must check before
	 * using the vector.
	 */
	public Vector2 Position( int i )
	{
		if( i > -1 && i < 2 )
		{
			return Pos[i];
		}
		else
		{
			return null;
		}
	}
	
	public Vector2 DeltaPos( int i )
	{
		if( i > -1 && i < 2 )
		{
			return deltaPos[i];
		}
		else
		{
			return null;
		}
	}
}
