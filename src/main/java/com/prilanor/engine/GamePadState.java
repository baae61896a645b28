package com.prilanor.engine;

import android.os.Vibrator;

/**
 * Controller state wrapper.
 *
 * <p>Stores axis values and provides helper methods for reading
 * button and axis state.</p>
 */
public class GamePadState {

	/** Number of axes. */
    final int axisCount = 25;

    int deviceID;

    /** Whether d-pad keys, not the hat, drive the d-pad slots. */
    boolean dPadKeyCode = true;

    /** Vibrator for haptic feedback, or null. */
    Vibrator vibrator = null;

    public static int lastButton;

	/**
	 * Button values 1 to 21 fall inside the 0-24 axis range, so they can be passed to getAxis and
	 * isPressed.
	 */
	public static int BUTTON_1 = 1;
	public static int BUTTON_2 = 2;
	public static int BUTTON_3 = 3;
	public static int BUTTON_4 = 4;
	public static int BUTTON_5 = 5;
	public static int BUTTON_6 = 6;
	public static int BUTTON_7 = 7;
	public static int BUTTON_8 = 8;
	public static int BUTTON_9 = 9;
	public static int BUTTON_10 = 10;
	public static int BUTTON_11 = 11;
	public static int BUTTON_12 = 12;
	public static int BUTTON_13 = 13;
	public static int BUTTON_14 = 14;
	public static int BUTTON_15 = 15;
	public static int BUTTON_16 = 16;
	public static int BUTTON_17 = 17;
	public static int BUTTON_18 = 18;
	public static int BUTTON_19 = 19;
	public static int BUTTON_20 = 20;
	public static int BUTTON_21 = 21;

	// Named slots; select, start, menu and the d-pad are the slots RemoteState.copyToStateIfTrue
	// fills, media keys use 22 to 24.
	public static int BUTTON_A = BUTTON_1;
	public static int BUTTON_B = BUTTON_2;
	public static int BUTTON_X = BUTTON_3;
	public static int BUTTON_Y = BUTTON_4;
	public static int BUTTON_SHOULDER_LEFT = BUTTON_5;
	public static int BUTTON_SHOULDER_RIGHT = BUTTON_6;
	public static int BUTTON_SELECT = BUTTON_8;
	public static int BUTTON_START = BUTTON_9;
	public static int BUTTON_MENU = BUTTON_10;
	public static int BUTTON_STICK_LEFT = BUTTON_11;
	public static int BUTTON_STICK_RIGHT = BUTTON_12;
	public static int BUTTON_DPAD_LEFT = BUTTON_13;
	public static int BUTTON_DPAD_RIGHT = BUTTON_14;
	public static int BUTTON_DPAD_UP = BUTTON_15;
	public static int BUTTON_DPAD_DOWN = BUTTON_16;
	public static int BUTTON_DPAD_CENTER = BUTTON_17;
	public static int AXIS_TRIGGER_LEFT = 0;
	public static int AXIS_TRIGGER_RIGHT = 7;
	public static int AXIS_STICK_LEFT_X = 18;
	public static int AXIS_STICK_LEFT_Y = 19;
	public static int AXIS_STICK_RIGHT_X = 20;
	public static int AXIS_STICK_RIGHT_Y = 21;


	/**
	 * Axis values array indexed by axis ID (0-24).
	 * Non-zero values indicate active input.
	 */
	public float[] trigger;

	public boolean isConnected;




    public GamePadState () {
		isConnected = false;
        trigger = new float[ axisCount ];
    }


    /** Copies all axis values and the vibrator to another Controller. */
    public void copyToState( GamePadState other ) {
        // Every axis of other is overwritten, and other's vibrator is replaced even when this one
        // is null.
        for ( int i = 0; i < axisCount; i++ )
            other.trigger[ i ] = trigger[ i ];
        other.vibrator = vibrator;
    }


    /** Merges axis values into another Controller, keeping the higher magnitude value. */
    public void copyToStateIfTrue( GamePadState other ) {
        // Values flow from this controller into other. An axis is taken only if its magnitude
        // exceeds 0.1 and other's. For example, 0.5 replaces -0.3, while 0.08 never replaces
        // anything.
        for ( int i = 0; i < axisCount; i++ ) {
            float a = trigger[ i ];
            if ( a != 0 ) {
                float aa, ba;
                aa = a > 0 ? a : -a;
                ba = other.trigger[ i ];
                ba = ba > 0 ? ba : -ba;
                if ( aa > 0.1f && aa > ba ) {
                    other.trigger[ i ] = a;
                    // A vibrator is handed over only when other has none.
                    if ( other.vibrator == null )
                        other.vibrator = vibrator;
                }
            }
        }
    }


    /** Returns the float value at the given axis index, or 0 if out of range. */
    public float getAxis( int axis ) {
    		// The bound 24 is hard-coded to match axisCount 25.
    		if ( axis < 0 || axis > 24 )
    			return 0;
        return trigger[ axis ];
    }


    /** Returns whether the given axis index has a positive value, or false if out of range. */
    public boolean isPressed( int axis ) {
    		if ( axis < 0 || axis > 24 )
    			return false;
    		// Negative axis values count as not pressed.
    		return trigger[ axis ] > 0.0f;
    }


    /** Clears all axis values to zero. */
    public void reset() {
        for ( int i = 0; i < axisCount; i++ )
            trigger[ i ] = 0f;
    }
}
