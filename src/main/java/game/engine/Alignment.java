package game.engine;

/**
 * Anchor positions.
 */
public enum Alignment {
    /**
     * Names give the vertical edge first, then the horizontal position.
     */
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
