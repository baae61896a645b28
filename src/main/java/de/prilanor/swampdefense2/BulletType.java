/*
 * Describes one projectile kind: speed, optional homing with a turn rate, splash radius, its
 * animations and a pixel rectangle, linked to an upgrade type.
 */
package de.prilanor.swampdefense2;

import game.engine.Animation2;
import engine.Vec2;
import combat.UpgradeType;

public class BulletType {
	public float speed;
	public Animation2 animation;
	public float turnRate;
	public boolean homing;
	public float splashRadius;
	public float splashFalloff;
	public Animation2 trailAnimation;
	UpgradeType upgradeType;
	public Vec2 halfSize = new Vec2();
	int width, height, offsetX, offsetY;

	public BulletType(UpgradeType upgradeType, int offsetX, int offsetY, int width, int height, Animation2 animation, float speed,  boolean homing, float turnRate, Animation2 trailAnimation, float splashRadius) {
		this.speed = speed;
		this.animation = animation;
		this.turnRate = turnRate;
		this.trailAnimation = trailAnimation;
		this.homing = homing;
		this.splashRadius = splashRadius;
		// Falloff is not a constructor parameter, so it starts at zero until a caller sets the
		// public field.
		this.splashFalloff = 0f;
		this.upgradeType = upgradeType;
		this.width = width;
		this.height = height;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// The half-size comes from whichever frame is current at construction.
		if (animation != null) {
			halfSize.x = this.animation.getCurrentFrame().halfWidth;
			halfSize.y = this.animation.getCurrentFrame().halfHeight;
		}

	}
}
