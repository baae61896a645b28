/*
 * Holds four public float components and defines no methods or behavior.
 */
package com.prilanor.engine;

public class Vector4 {
	public float X, Y, Z, W;
}
