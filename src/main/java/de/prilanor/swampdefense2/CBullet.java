/*
 * Simulates one tower projectile. launch fills the flight state from a CBulletType, a start point
 * and an optional target or target point; update advances the bullet each frame and applies its
 * effect to enemies in gameLoopScreen; draw renders it. A bullet flies straight along a fixed
 * direction, homes toward a target, or circles while it searches for one. An impact counts when
 * the aim point falls inside the bullet's bounds box. While active is false, update and draw
 * return at once.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.BlendState;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Vector2;

public class CBullet
{
	CAnimObject animation;
	CAnimObject trailAnimation;
	public CEnemy target;
	int damage;
	public boolean active;
	float speed;
	float angle;
	float turnRate;
	/**
	 * True while the bullet has no target; update then moves it in a turning circle instead of
	 * toward aimPoint.
	 */
	boolean searching;
	boolean homing;
	float searchRadius;
	CBulletType type;
	float spinSpeed;
	CTower turret;
	SwampDefense2Activity activity;
	SpriteBatch batch;

	/**
	 * Used as the screen position in draw, but update reuses it as a scratch vector for its step
	 * and direction math.
	 */
	Vector2 drawPos;
	Vector2 tmp;

	Vector2 position;
	/**
	 * Half the texture size, used as the rotation origin in draw.
	 */
	Vector2 offset;

	Vector2 aimPoint;
	Vector2 direction;
	/**
	 * Box of type.width by type.height around position, shifted by type.xoffset and type.yoffset.
	 */
	CRectangle bounds;

	public CBullet(SwampDefense2Activity activity)
	{
		this.activity = activity;
		this.batch = GameActivity.spriteBatch;
		drawPos = new Vector2();
		tmp = new Vector2();
		position = new Vector2();
		offset = new Vector2();
		direction = new Vector2();
		bounds = new CRectangle();
		aimPoint = new Vector2();
	}

	/**
	 * Clears the target only if it is this enemy. The next update then circles and, if the bullet
	 * is homing, looks for a new enemy.
	 */
	public void releaseTarget(CEnemy enemy)
	{
		if (enemy == target)
		{
			searching = true;
			target = null;
		}
	}

	static final float	TWO_PI	= 6.2831855f;

	/**
	 * A blend animation needs its own batch pass. The running batch is ended, restarted with the
	 * animation's blend state and drawn into, then restarted with default settings. The caller's
	 * batch must therefore be begun on entry, and it is begun again on exit.
	 */
	public void draw( Color color)
	{
		if (!this.active)
		{
			return;
		}

		// Only the drawn copy gets the global offset; position stays in world coordinates.
		this.drawPos.X = this.position.X + activity.gameLoopScreen.globalDrawXOffset;
		this.drawPos.Y = this.position.Y + activity.gameLoopScreen.globalDrawYOffset;

		CAnimObject ani = this.animation;

		if (ani.isBlend == true)
		{

			batch.End();
			if(activity.gameLoopScreen.doubleScale)
        	batch.Begin(SpriteSortMode.Immediate, animation.blend, activity.gameLoopScreen.doubleMatrix);
			else
			batch.Begin(SpriteSortMode.Immediate, animation.blend);
			
			batch.Draw(ani.getTexture(), this.drawPos, null, color, angle, this.offset, 1, SpriteEffects.None, 0);

			batch.End();
			if(activity.gameLoopScreen.doubleScale)
			batch.Begin(activity.gameLoopScreen.doubleMatrix);
			else
			batch.Begin();
		}
		else
		{

			batch.Draw(ani.getTexture(), this.drawPos, null, color, angle, this.offset, 1, SpriteEffects.None, 0);
		}
	}

	/**
	 * The aim point comes from targetPos first, then from the target's current position, and
	 * otherwise from a random point near the start. For example, offsets (20, -35) from (100, 100)
	 * give (120, 65). In that last case a homing bullet starts out searching.
	 */
	public void launch(CTower turret, Vector2 position, float angle, CEnemy target, int damage, float searchRadius, CBulletType type, Vector2 targetPos)
	{
		this.active = true;
		this.turret = turret;
		this.type = type;
		this.position.X = position.X;
		this.position.Y = position.Y;
		this.damage = damage;

		this.speed = type.speed;
		// A fresh CAnimObject per launch gives each bullet its own frame state.
		this.animation = new CAnimObject(type.anim, activity);
		this.searching = false;
		this.turnRate = type.rotationSpeed;
		this.angle = angle;
		this.trailAnimation = type.tail;
		this.homing = type.homing;
		this.searchRadius = searchRadius;
		this.target = target;
		this.offset.X = this.animation.getTexture().Width / 2.0f;
		this.offset.Y = this.animation.getTexture().Height / 2.0f;

		// position (100.7, 50), width 10 and xoffset 2 give X = 100 - 5 + 2 = 97, because the cast
		// drops the fraction.
		this.bounds.X = ((int) this.position.X) - (type.width / 2) + type.xoffset;
		this.bounds.Y = ((int) this.position.Y) - (type.height / 2) + type.yoffset;
		this.bounds.Width = type.width;
		this.bounds.Height = type.height;

		if (targetPos != null)
		{
			this.aimPoint.X = targetPos.X;
			this.aimPoint.Y = targetPos.Y;
		}
		else if (target != null)
		{
			this.aimPoint.X = target.pos.X;
			this.aimPoint.Y = target.pos.Y;
		}
		else
		{
			if (homing)
			{
				searching = true;
			}
			this.aimPoint.X = this.position.X + activity.randomNext(-50, 50);
			this.aimPoint.Y = this.position.Y + activity.randomNext(-50, 50);
			this.spinSpeed = ((float) (activity.randomNext(6, 17))) / 10.0f;
		}

		Vector2.Sub(this.aimPoint, this.position, this.direction);
		this.direction.Normalize();

	}

	public void update(float elapsedTime)
	{
		if (!this.active)
		{
			return;
		}

		this.animation.update(elapsedTime);
		// Spins the sprite. On reaching TWO_PI the angle resets to 0, dropping any overshoot.
		if (this.turnRate > 0)
		{
			this.angle += this.turnRate * elapsedTime;
			if (this.angle >= TWO_PI)
			{
				this.angle = 0;
			}
		}

		if (this.homing)
		{

			if (this.searching)
			{
				// turn
				CEnemy enemy = this.activity.gameLoopScreen.getNearestEnemy(this.position, 0, this.searchRadius * 2.25f, this.position);
				// The nearest enemy within 2.25 times searchRadius (a radius of 100 searches 225)
				// becomes the target only if none is set. Once a target exists, searching ends and
				// aimPoint follows the target.
				if (this.target == null)
				{
					this.target = enemy;
				}
				if (this.target != null)
				{
					this.searching = false;
					this.spinSpeed = 1f;
					this.aimPoint.X = this.target.pos.X;
					this.aimPoint.Y = this.target.pos.Y;
				}

			}
			else
			{
				// Relies on target being non-null whenever a homing bullet is not searching.
				this.aimPoint.X = this.target.pos.X;
				this.aimPoint.Y = this.target.pos.Y;
			}
		}

		// Heading convention used throughout: sin(-angle - π) = sin(angle) and cos(-angle - π) =
		// -cos(angle), so angle 0 moves toward negative Y and π/2 moves toward positive X. The
		// angle keeps growing by spinSpeed, which curves the path, and is wrapped into [0,
		// TWO_PI].
		if (this.searching)
		{
			// circle around while no target is found
			this.position.X += (float) Math.sin(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
			this.position.Y += (float) Math.cos(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
			this.angle += this.spinSpeed * elapsedTime;
			while (this.angle > TWO_PI)
			{
				this.angle -= TWO_PI;
			}
			while (this.angle < 0)
			{
				this.angle += TWO_PI;
			}
		}
		else if (this.homing)
		{
			Vector2.Sub(this.aimPoint, this.position, this.drawPos);
			this.drawPos.Normalize();

			while (this.angle > TWO_PI)
			{
				this.angle -= TWO_PI;
			}
			while (this.angle < 0)
			{
				this.angle += TWO_PI;
			}
			// Adding a quarter turn maps atan2 onto the heading convention. A target due right
			// (atan2 0) gives π/2, and one straight up (atan2 -π/2) gives 0.
			float targetAngle = (float) (Math.atan2(this.drawPos.Y, this.drawPos.X) + TWO_PI / 4);
			while (targetAngle < 0f)
			{
				targetAngle += TWO_PI;
			}
			while (targetAngle > TWO_PI)
			{
				targetAngle -= TWO_PI;
			}

			// turn towards the target along the shorter way
			if (targetAngle > this.angle)
			{
				// The turn speed is a fixed 2 radians per second. When the gap exceeds half a
				// turn, turning the other way is shorter: angle 0.2 and target 6.0 differ by 5.8,
				// so the angle decreases and wraps.
				if (targetAngle - this.angle > TWO_PI / 2)
				{
					this.angle = this.angle - elapsedTime * 2f;
				}
				else
				{
					this.angle = this.angle + elapsedTime * 2f;
				}
			}
			else if (targetAngle < this.angle)
			{
				if (this.angle - targetAngle > TWO_PI / 2)
				{
					this.angle = this.angle + elapsedTime * 2f;
				}
				else
				{
					this.angle = this.angle - elapsedTime * 2f;
				}
			}

			// Once the heading is within 0.1 radian of the target it snaps to it, since steps of 2
			// * elapsedTime would otherwise overshoot back and forth.
			if (MathHelper.Max(targetAngle, angle) - MathHelper.Min(targetAngle, angle) < 0.1)
			{
				this.angle = targetAngle;
			}

			this.position.X += (float) Math.sin(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
			this.position.Y += (float) Math.cos(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;

		}
		else
		{
			Vector2.scale(this.direction, this.speed * elapsedTime, this.drawPos);
			this.position.Add(this.drawPos);

		}
		Vector2.Sub(this.aimPoint, this.position, this.drawPos);
		// bounds still holds the box from before this frame's move; it is only moved at the end of
		// update.
		boolean finished = this.bounds.Intersects(this.aimPoint);
		if (this.homing && this.searching == false && finished == true)
		{
			if (this.type.splashRadius > 0)
			{
				// Scans enemy slots from currentWaveMaxEnemy - 1 down to 0, skipping any whose
				// isThere is false.
				for (int i = this.activity.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--)
				{
					CEnemy splashEnemy = this.activity.gameLoopScreen.enemy[i];
					if (splashEnemy.isThere == true)
					{
						// Adding Zero copies the enemy position into tmp, which then becomes the
						// offset from the bullet.
						Vector2.Add(splashEnemy.pos, Vector2.Zero, tmp);
						Vector2.Sub(tmp, position, tmp);
						float dist = tmp.Length();

						if (dist <= this.type.splashRadius)
						{
							// Damage falls off linearly with distance, lifted by
							// scaleSplashRadiusDamage. splashRadius 100, dist 40 and a scale of
							// 0.2 give 0.6 + 0.2 = 0.8. Here the factor scales the getDamage
							// result.
							float delta = (this.type.splashRadius - dist) / this.type.splashRadius;
							float mod = MathHelper.Clamp(delta + this.type.scaleSplashRadiusDamage, 0f, 1f);
							this.activity.gameLoopScreen.enemy[i].damage((int) (mod * ((float) this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, this.damage))));
						}
					}
				}

			}
			else
			{
				this.target.damage(this.activity.gameLoopScreen.getDamage(target, type, damage));
			}

			activity.gameLoopScreen.indicateDamage(this.position);
			this.active = false;
		}

		else if (!this.homing)
		{
			// Each non-homing type first drops bullets that are more than 1000 pixels outside
			// screenSize, returning before bounds is moved.
			EBULLETTYPE upgrade = this.type.bulletType;
			if (upgrade == EBULLETTYPE.DAMAGE)
			{
				if (this.position.X > this.activity.screenSize.X + 1000 || this.position.Y > this.activity.screenSize.Y + 1000 || this.position.X < -1000 || this.position.Y < -1000)
				{
					this.active = false;
					return;
				}

				// DAMAGE acts only on impact. With splash, every enemy in range is hit. Without
				// splash, the first enemy in the scan closer than TILESIZE.X - 10 (54 for a
				// 64-wide tile) takes full damage and the scan stops.
				if (finished == true)
				{
					for (int i = this.activity.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--)
					{
						CEnemy splashEnemy = this.activity.gameLoopScreen.enemy[i];
						if (splashEnemy.isThere == true)
						{
							Vector2.Add(splashEnemy.pos, Vector2.Zero, tmp);
							Vector2.Sub(tmp, position, tmp);
							float dist = tmp.Length();

							if (this.type.splashRadius > 0)
							{

								if (dist <= this.type.splashRadius)
								{
									float delta = (this.type.splashRadius - dist) / this.type.splashRadius;
									float mod = MathHelper.Clamp(delta + this.type.scaleSplashRadiusDamage, 0f, 1f);

									// Unlike the homing path, the falloff factor here scales the
									// raw damage before getDamage.
									int new_damage = (int) (mod * ((float) this.damage));

									this.activity.gameLoopScreen.enemy[i].damage(this.activity.gameLoopScreen.getDamage(splashEnemy, type, new_damage));
									// Flamer locking modes also set the enemy on fire with the
									// unscaled getDamage value.
									if (turret.type.lockingMode == ELOCKINGMODE.FAREST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.FASTEST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.NEAREST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.SLOWEST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.NEAREST_NOTFLAME_FLAMER)
									{
										this.activity.gameLoopScreen.enemy[i].fire(this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, this.damage));
									}
								}
							}
							else
							{
								Vector2 button = this.activity.TILESIZE;
								if (dist < button.X - 10)
								{
									int new_damage = (int) (((float) this.damage));

									float temp = this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, new_damage);

									this.activity.gameLoopScreen.enemy[i].damage(temp);

									if (turret.type.lockingMode == ELOCKINGMODE.FAREST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.FASTEST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.NEAREST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.SLOWEST_TILLDEATH_FLAMER || turret.type.lockingMode == ELOCKINGMODE.NEAREST_NOTFLAME_FLAMER)
									{
										this.activity.gameLoopScreen.enemy[i].fire(this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, this.damage));
									}

									this.active = false;
									break;

								}
							}
						}

					}

					// The impact effect and deactivation run whether or not an enemy was hit.
					if (this.type.splashRadius > 0)
					{
						this.activity.gameLoopScreen.indicateImpact(this.aimPoint, this.type.splashRadius, this.activity.gameLoopScreen.splashAnim2, BlendState.Additive);
					}

					this.active = false;
					this.activity.gameLoopScreen.indicateDamage(this.position);

				}

			}
			else if (upgrade == EBULLETTYPE.ADHESIVEBOMB)
			{
				if (this.position.X > this.activity.screenSize.X + 1000 || this.position.Y > this.activity.screenSize.Y + 1000 || this.position.X < -1000 || this.position.Y < -1000)
				{
					this.active = false;
					return;
				}

				// An adhesive bomb needs no impact. Each frame it sticks to the nearest enemy
				// within half a tile; otherwise it flies on until culled.
				CEnemy splashEnemy = this.activity.gameLoopScreen.getNearestEnemy(this.position, 0, this.activity.TILESIZE.X / 2, this.position);
				if (splashEnemy != null)
				{
					splashEnemy.adhesive(this.activity.gameLoopScreen.getDamage(splashEnemy, type, damage));
					this.active = false;
				}

			}
			else if (upgrade == EBULLETTYPE.LEADING)
			{
				if (this.position.X > this.activity.screenSize.X + 1000 || this.position.Y > this.activity.screenSize.Y + 1000 || this.position.X < -1000 || this.position.Y < -1000)
				{
					this.active = false;
					return;
				}

				// LEADING is not deactivated by hits. Each frame it damages every enemy within
				// TILESIZE.X - 20, scaled by elapsedTime * 50, so 0.02 s applies exactly the
				// getDamage value.
				for (int i = this.activity.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--)
				{
					CEnemy splashEnemy = this.activity.gameLoopScreen.enemy[i];
					if (splashEnemy.isThere == true)
					{
						Vector2.Add(splashEnemy.pos, Vector2.Zero, tmp);
						Vector2.Sub(tmp, position, tmp);
						float dist = tmp.Length();

						Vector2 button = this.activity.TILESIZE;
						if (dist < button.X - 20)
						{
							this.activity.gameLoopScreen.enemy[i].damage(this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, this.damage) * elapsedTime * 50.0f);
						}
					}

				}

			}
			else if (upgrade == EBULLETTYPE.SPEEDREDUCER)
			{
				if (this.position.X > this.activity.screenSize.X + 1000 || this.position.Y > this.activity.screenSize.Y + 1000 || this.position.X < -1000 || this.position.Y < -1000)
				{
					this.active = false;
					return;
				}

				// Each enemy within TILESIZE.X - 10 is slowed and damaged by the same value. The
				// scan continues after active is cleared, so every enemy in range this frame is
				// hit.
				for (int i = this.activity.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--)
				{
					CEnemy splashEnemy = this.activity.gameLoopScreen.enemy[i];
					if (splashEnemy.isThere == true)
					{
						Vector2.Add(splashEnemy.pos, Vector2.Zero, tmp);
						Vector2.Sub(tmp, position, tmp);

						float dist = tmp.Length();

						Vector2 button = this.activity.TILESIZE;
						if (dist < button.X - 10)
						{
							int mod = this.activity.gameLoopScreen.getDamage(this.activity.gameLoopScreen.enemy[i], this.type, this.damage);
							this.activity.gameLoopScreen.enemy[i].slow(mod);
							this.activity.gameLoopScreen.enemy[i].damage(mod);
							this.active = false;

						}
					}

				}

			}
			else if (upgrade == EBULLETTYPE.SHIELDREDUCER)
			{
				if (this.position.X > this.activity.screenSize.X + 1000 || this.position.Y > this.activity.screenSize.Y + 1000 || this.position.X < -1000 || this.position.Y < -1000)
				{
					this.active = false;
					return;
				}

				// Uses splashRadius as the range and calls shield with the getDamage value for
				// every enemy inside it.
				for (int i = this.activity.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--)
				{
					CEnemy splashEnemy = this.activity.gameLoopScreen.enemy[i];
					if (splashEnemy.isThere == true)
					{
						Vector2.Add(splashEnemy.pos, Vector2.Zero, tmp);
						Vector2.Sub(tmp, position, tmp);

						float dist = tmp.Length();

						if (dist <= this.type.splashRadius)
						{
							int mod = activity.gameLoopScreen.getDamage(activity.gameLoopScreen.enemy[i], this.type, this.damage);
							this.activity.gameLoopScreen.enemy[i].shield(mod);
							this.active = false;
						}
					}

				}

			}
		}

		// Moves bounds onto the new position for the next frame's impact test, using the same math
		// as launch.
		this.bounds.X = ((int) this.position.X) - (type.width / 2) + type.xoffset;
		this.bounds.Y = ((int) this.position.Y) - (type.height / 2) + type.yoffset;

	}

}
