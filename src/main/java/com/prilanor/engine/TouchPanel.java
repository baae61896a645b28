/*
 * Copies the touch state of two pointers (pressed flags, pointer count, positions and per-pointer
 * deltas) from the shared GameActivity into a TouchCollection.
 */
package com.prilanor.engine;

/**
 * init must run before GetState, because game is static.
 */
public abstract class TouchPanel {
	static GameActivity game;

	public static TouchCollection GetState() {
		TouchCollection state = new TouchCollection();
		TouchPanel.GetState(state);
		return state;
	}

	/**
	 * snapshot must hold Pos and deltaPos arrays with at least two non-null elements. Only pointer
	 * ids 0 and 1 are read, and every read sits between lockTouchEvents and unLockTouchEvents.
	 */
	public static void GetState(TouchCollection snapshot) {
		game.lockTouchEvents();
		snapshot.isTouched[0] = game.isTouchedID(0);
		snapshot.isTouched[1] = game.isTouchedID(1);
		snapshot.pointerCount = game.getTouchCount();
		snapshot.Pos[0].X = game.getTouchX(0);
		snapshot.Pos[0].Y = game.getTouchY(0);
		snapshot.Pos[1].X = game.getTouchX(1);
		snapshot.Pos[1].Y = game.getTouchY(1);
		snapshot.deltaPos[0].X = game.getDeltaTouchX(0);
		snapshot.deltaPos[0].Y = game.getDeltaTouchY(0);
		snapshot.deltaPos[1].X = game.getDeltaTouchX(1);
		snapshot.deltaPos[1].Y = game.getDeltaTouchY(1);
		game.unLockTouchEvents();
	}

	public static void init(GameActivity game) {
		TouchPanel.game = game;
	}
}
