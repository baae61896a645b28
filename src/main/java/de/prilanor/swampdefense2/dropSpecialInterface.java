/*
 * Declares the per-frame update and draw pair that a dropped special provides.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;

public interface dropSpecialInterface
{
	void update(float elapsedSeconds);
	void draw(Color tintColor);
}
