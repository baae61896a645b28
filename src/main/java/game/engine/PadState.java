package game.engine;

import android.os.Vibrator;

public class PadState 
{
	// number of pad slots to check.
	final int slotCount = 12;

	// a vibrator device
	Vibrator vibrator = null;
	
	public boolean enabled = false;
	
	// current value of each pad slot.
	public float[] values = new float[slotCount];

	int counter;
	
	// make a duplicate of the shared data array.
	public void copyTo(PadState dest) 
	{ 
		for ( int i = 0; i < slotCount; i++ )
		{
			 dest.values[i] = values[i];
		}
		dest.vibrator = vibrator; 
	}
	
	// translate the android controller button codes into the engine the codes.
	public void applyTo(Controller pad) 
	{ 
		for ( int i = 0; i < slotCount; i++ )
		{
			float current = values[i];
			if ( current != 0.0f )
			{
				switch ( i )
				{
				case 0 : 
					pad.axes[Controller.BUTTON_8] = current;
					break;
				case 1 : 
					pad.axes[Controller.BUTTON_8] = current;
					break;
				case 2 : 
					pad.axes[Controller.BUTTON_9] = current;
					break;
				case 3 : 
					pad.axes[Controller.BUTTON_10] = current;
					break;
				case 4 : 
					pad.axes[Controller.BUTTON_13] = current;
					break;
				case 5 : 
					pad.axes[Controller.BUTTON_14] = current;
					break;
				case 6 : 
					pad.axes[Controller.BUTTON_15] = current;
					break;
				case 7 : 
					pad.axes[Controller.BUTTON_16] = current;
					break;
				case 8 : 
					pad.axes[Controller.BUTTON_17] = current;
					break;
				case 9 : 
					pad.axes[22] = current;
					break;
				case 10 : 
					pad.axes[23] = current;
					break;
				case 11 : 
					pad.axes[24] = current;
					break;
				} 
			} 
		}
	}
	
	/**
	 * Only a strictly positive value counts as pressed.
	 */
	public boolean isPressed(int button) 
	{
		if ( (button < 0) || (button > 21) )
		{
			return false;
		}
		else
		{
			if ( values[button] > 0.0f )
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Only the values are reset; the vibrator is kept.
	 */
	public void clear() 
	{
		for ( int i = 0; i < slotCount; i++ )
		{
			 values[i] = 0.0f;
		}
	}
	
}
