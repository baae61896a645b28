package com.prilanor.engine;

/**
 * State of a single touch pointer.
 */
public class CTouchHelper {
    /** Touch event action type: DOWN. */
    final int STATE_DOWN = 1;
    /** Touch event action type: MOVE. */
    final int STATE_MOVE = 2;
    /** Touch event action type: UP. */
    final int STATE_UP = 3;
    int index = 0;
    int id;
    public int touchX = 0;
    public int touchY = 0;
    /**
     * A new pointer starts at zero position and zero count, and is not pressed.
     */
    public int touchCount = 0;
    /** Whether this pointer is currently pressed. */
    public boolean isTouched = false;


}
