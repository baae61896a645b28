/*
 * Plain holder of two axis floats and two gamepad button flags.
 */
package com.prilanor.engine;

public class InputState {
	public float xaxis, yaxis;
	public boolean gamepadButton, gamepadButton2;
}
