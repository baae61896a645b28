/*
 * Subclasses must load content, update and draw; makeReady and goSleep default to doing nothing.
 */
package com.prilanor.engine;

public abstract class GameScreen {
	public abstract void LoadContent(ContentManager contentManager);

	public abstract void update(float elapsedTime);

	public abstract void draw(Color color);

	public void makeReady() {
	}

	public void goSleep() {
	}
}
