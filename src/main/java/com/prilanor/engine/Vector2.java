/*
 * Mutable 2D float vector. The static Add, Sub and scale write into a caller-supplied answer,
 * while the instance methods change the vector in place, so callers can reuse objects instead of
 * allocating new ones.
 */
package com.prilanor.engine;

public class Vector2 {
	public static Vector2 Zero = new Vector2();
	public float X, Y;

	public static void Add(Vector2 left, Vector2 right, Vector2 answer) {
		answer.X = left.X + right.X;
		answer.Y = left.Y + right.Y;
	}

	public static void scale(Vector2 vector, float scale, Vector2 answer) {
		answer.X = vector.X * scale;
		answer.Y = vector.Y * scale;
	}

	public static void Sub(Vector2 left, Vector2 right, Vector2 answer) {
		answer.X = left.X - right.X;
		answer.Y = left.Y - right.Y;
	}

	public void Add(Vector2 other) {
		X += other.X;
		Y += other.Y;
	}

	public float Length() {
		float distance = (float) Math.sqrt((X * X) + (Y * Y));
		return (distance != 0) ? distance : 0;
	}

	public float LengthSquared() {
		return (X * X) + (Y * Y);
	}

	public void Mul(float scale) {
		X *= scale;
		Y *= scale;
	}

	/**
	 * Divides both components by Length in place and returns this. A zero-length vector gives 1/0
	 * = infinity, so its components become NaN.
	 */
	public Vector2 Normalize() {
		float magnitude = Length();
		X *= (1 / magnitude);
		Y *= (1 / magnitude);
		return this;
	}

	public void Sub(Vector2 other) {
		X -= other.X;
		Y -= other.Y;
	}

	public void copyFromVector(Vector2 other) {
		X = other.X;
		Y = other.Y;
	}

	public Vector2(float x, float y) {
		super();
		this.X = x;
		this.Y = y;
	}

	public Vector2() {
		super();
		X = 0;
		Y = 0;
	}
}
