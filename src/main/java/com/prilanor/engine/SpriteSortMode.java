package com.prilanor.engine;

/**
 * Passed to SpriteBatch.Begin, which ignores it: commands replay in the order they were recorded.
 */
public enum SpriteSortMode {
	Deferred, Immediate, BackToFront
}
