package game.engine;

public class Vec2 {
	/**
	 * One instance shared by all callers; it holds whatever the last user wrote.
	 */
	public static Vec2 scratch = new Vec2();
	public float x, y;

	/**
	 * answer may be left or right: each component is read before it is written.
	 */
	public static void add(Vec2 left, Vec2 right, Vec2 answer) {
		answer.x = left.x + right.x;
		answer.y = left.y + right.y;
	}

	public static void scale(Vec2 vector, float scale, Vec2 answer) {
		answer.x = vector.x * scale;
		answer.y = vector.y * scale;
	}

	public static void subtract(Vec2 left, Vec2 right, Vec2 answer) {
		answer.x = left.x - right.x;
		answer.y = left.y - right.y;
	}

	public void addInPlace(Vec2 other) {
		x += other.x;
		y += other.y;
	}

	public float length() {
		float distance = (float) Math.sqrt((x * x) + (y * y));
		return (distance != 0) ? distance : 0;
	}

	public float lengthSquared() {
		return (x * x) + (y * y);
	}

	public void scaleInPlace(float scale) {
		x *= scale;
		y *= scale;
	}

	/**
	 * Example: (3, 4) becomes (0.6, 0.8). A zero vector yields NaN components.
	 */
	public Vec2 normalize() {
		float magnitude = length();
		x *= (1 / magnitude);
		y *= (1 / magnitude);
		return this;
	}

	public void subtractInPlace(Vec2 other) {
		x -= other.x;
		y -= other.y;
	}

	public void set(Vec2 other) {
		x = other.x;
		y = other.y;
	}

	public Vec2(float x, float y) {
		super();
		this.x = x;
		this.y = y;
	}

	public Vec2() {
		super();
		x = 0;
		y = 0;
	}
}
