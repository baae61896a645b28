package com.prilanor.engine;

/**
 * Flip flags for SpriteBatch.Draw; they combine with | (Sprite mirrors both axes for 6).
 */
public class SpriteEffects {
	public static final int None = 0;
	public static final int FlipHorizontally = 2;
	public static final int FlipVertically = 4;
}
