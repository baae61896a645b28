package game.engine;

/**
 * State of a single touch pointer.
 */
public class TouchState {
    /** Touch event action type: DOWN. */
    final int STATE_DOWN = 1;
    /** Touch event action type: MOVE. */
    final int STATE_MOVE = 2;
    /** Touch event action type: UP. */
    final int STATE_UP = 3;
    int index = 0;
    int count;
    public int deltaX = 0;
    public int deltaY = 0;
    /**
     * A new pointer starts at zero deltas and zero scroll, and is not pressed.
     */
    public int scroll = 0;
    /** Whether this pointer is currently pressed. */
    public boolean pressed = false;


}
