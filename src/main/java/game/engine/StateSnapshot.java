/*
 * Stores two current and two previous 2D points with two flags and an index, and copies them value
 * by value into another snapshot's existing Vec2 objects.
 */
package game.engine;

public class StateSnapshot {
	Vec2[] current, previous;
	public boolean[] flags = new boolean[2];
	public int index = 0;

	public boolean isAnySet() {
		return flags[0] || flags[1];
	}

	public Vec2 getCurrent(int index) {
		// The parameter shadows the index field; indices other than 0 or 1 yield null rather than
		// an exception.
		if (index > -1 && index < 2) {
			return current[index];
		} else {
			return null;
		}
	}

	public void copyTo(StateSnapshot copy) {
		copy.flags[0] = flags[0];
		copy.flags[1] = flags[1];
		copy.index = index;
		// Writes into the copy's own vectors, so they must already exist, as the constructor
		// ensures.
		copy.current[0].x = current[0].x;
		copy.current[0].y = current[0].y;
		copy.current[1].x = current[1].x;
		copy.current[1].y = current[1].y;
		copy.previous[0].x = previous[0].x;
		copy.previous[0].y = previous[0].y;
		copy.previous[1].x = previous[1].x;
		copy.previous[1].y = previous[1].y;
	}

	public StateSnapshot() {
		super();
		flags = new boolean[2];
		flags[0] = false;
		flags[1] = false;
		index = 0;
		current = new Vec2[2];
		current[0] = new Vec2();
		current[1] = new Vec2();
		previous = new Vec2[2];
		previous[0] = new Vec2();
		previous[1] = new Vec2();
	}
}
