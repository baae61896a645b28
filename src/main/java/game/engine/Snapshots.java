package game.engine;

/**
 * setGame must run before create or fill, because game is static.
 */
public abstract class Snapshots {
	static HostActivity game;

	public static StateSnapshot create() {
		StateSnapshot state = new StateSnapshot();
		Snapshots.fill(state);
		return state;
	}

	public static void fill(StateSnapshot snapshot) {
		// Touch points are refreshed before reading and expired ones cleared after, so this
		// snapshot still sees touches ending this frame.
		game.updateTouchPoints();
		snapshot.flags[0] = game.isPointerActive(0);
		snapshot.flags[1] = game.isPointerActive(1);
		snapshot.index = game.getPointerCount();
		snapshot.current[0].x = game.getTouchX(0);
		snapshot.current[0].y = game.getTouchY(0);
		snapshot.current[1].x = game.getTouchX(1);
		snapshot.current[1].y = game.getTouchY(1);
		snapshot.previous[0].x = game.getTouchDelta(0);
		snapshot.previous[0].y = game.getTouchSpeed(0);
		snapshot.previous[1].x = game.getTouchDelta(1);
		snapshot.previous[1].y = game.getTouchSpeed(1);
		game.clearExpiredTouches();
	}

	public static void setGame(HostActivity game) {
		Snapshots.game = game;
	}
}
