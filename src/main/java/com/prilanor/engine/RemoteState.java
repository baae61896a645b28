/*
 * Holds twelve remote-control slot values and carries them into GamePadState slots. copyToState
 * clones the values into another RemoteState. copyToStateIfTrue writes only non-zero slots, so a
 * zero slot leaves the pad's current value in place.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class RemoteState 
{
	// number of pad slots to check.
	final int slotCount = 12;

	// a vibrator device
	Vibrator vibrator = null;
	
	public boolean isConnected = false;
	
	// current value of each pad slot.
	public float[] trigger = new float[slotCount];

	int deviceID;
	
	// make a duplicate of the shared data array.
	public void copyToState(RemoteState dest) 
	{ 
		for ( int i = 0; i < slotCount; i++ )
		{
			 dest.trigger[i] = trigger[i];
		}
		// The vibrator reference is shared, not duplicated.
		dest.vibrator = vibrator; 
	}
	
	// translate the android controller button codes into the engine the codes.
	public void copyToStateIfTrue(GamePadState pad) 
	{ 
		for ( int i = 0; i < slotCount; i++ )
		{
			float current = trigger[i];
			if ( current != 0.0f )
			{
				// Slots 0 and 1 both land in BUTTON_8, so slot 1 wins when both are set. Slots 2
				// and 3 go to 9 and 10, slots 4 to 8 go to the d-pad slots 13 to 17, and slots 9
				// to 11 go to pad indices 22 to 24.
				switch ( i )
				{
				case 0 : 
					pad.trigger[GamePadState.BUTTON_8] = current;
					break;
				case 1 : 
					pad.trigger[GamePadState.BUTTON_8] = current;
					break;
				case 2 : 
					pad.trigger[GamePadState.BUTTON_9] = current;
					break;
				case 3 : 
					pad.trigger[GamePadState.BUTTON_10] = current;
					break;
				case 4 : 
					pad.trigger[GamePadState.BUTTON_13] = current;
					break;
				case 5 : 
					pad.trigger[GamePadState.BUTTON_14] = current;
					break;
				case 6 : 
					pad.trigger[GamePadState.BUTTON_15] = current;
					break;
				case 7 : 
					pad.trigger[GamePadState.BUTTON_16] = current;
					break;
				case 8 : 
					pad.trigger[GamePadState.BUTTON_17] = current;
					break;
				case 9 : 
					pad.trigger[22] = current;
					break;
				case 10 : 
					pad.trigger[23] = current;
					break;
				case 11 : 
					pad.trigger[24] = current;
					break;
				} 
			} 
		}
	}
	
	public boolean isPressed(int button) 
	{
		// Valid buttons are 0 to 11. Only positive values count as pressed, so a negative value
		// reads as released.
		if ( (button < 0) || (button >= slotCount) )
		{
			return false;
		}
		else
		{
			if ( trigger[button] > 0.0f )
				return true;
			else
				return false;
		}
	}
	
	public void reset() 
	{
		for ( int i = 0; i < slotCount; i++ )
		{
			 trigger[i] = 0.0f;
		}
	}
	
}
