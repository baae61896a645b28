package de.prilanor.swampdefense2;

import game.engine.Animation2;
import game.engine.BlendMode;
import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.Geometry;
import game.engine.RenderDefaults;
import game.engine.SortMode;
import game.engine.SpriteBatch;
import engine.Vec2;
import combat.TargetPriority;
import combat.UpgradeType;

/**
 * A single instance is reused: launch resets its state, and active gates both draw and update.
 */
public class Bullet
{
	Animation2 animation;
	Animation2 trailAnimation;
	public Enemy2 target;
	int damage;
	public boolean active;
	float speed;
	float angle;
	float turnRate;
	boolean searching;
	boolean homing;
	float searchRadius;
	BulletType type;
	float spinSpeed;
	Turret turret;
	SwampDefense2Activity activity;
	SpriteBatch batch;

	Vec2 drawPos;
	Vec2 tmp;

	Vec2 position;
	Vec2 offset;

	Vec2 aimPoint;
	Vec2 direction;
	Bounds bounds;

	public Bullet(SwampDefense2Activity activity)
	{
		this.activity = activity;
		this.batch = GameActivity.scene;
		drawPos = new Vec2();
		tmp = new Vec2();
		position = new Vec2();
		offset = new Vec2();
		direction = new Vec2();
		bounds = new Bounds();
		aimPoint = new Vec2();
	}

	/**
	 * Only this bullet's own target is dropped. Searching is set so that homing never reads a null
	 * target.
	 */
	public void releaseTarget(Enemy2 enemy)
	{
		if (enemy == target)
		{
			searching = true;
			target = null;
		}
	}

	static final float	TWO_PI	= 6.2831855f;

	public void draw( Color color)
	{
		if (!this.active)
		{
			return;
		}

		// drawPos is scratch: here it is the world position plus scroll, and update reuses it for
		// direction vectors.
		this.drawPos.x = this.position.x + activity.gameScreen.scrollX;
		this.drawPos.y = this.position.y + activity.gameScreen.scrollY;

		Animation2 ani = this.animation;

		// Wrap-around animations are drawn in their own immediate batch with the animation's blend
		// mode. The batch is then restarted in default mode, with the effect texture when enabled,
		// so later sprites draw as before.
		if (ani.wrapAround == true)
		{

			batch.init();
			if(activity.gameScreen.useEffect)
        	batch.addBeginModeTexture(SortMode.Immediate, animation.blendMode, activity.gameScreen.effect);
			else
			batch.addBeginMode(SortMode.Immediate, animation.blendMode);
			
			batch.addSized(ani.getCurrentFrame(), this.drawPos, null, color, angle, this.offset, 1, RenderDefaults.depth, 0);

			batch.init();
			if(activity.gameScreen.useEffect)
			batch.addBeginTexture(activity.gameScreen.effect);
			else
			batch.addBegin();
		}
		else
		{

			batch.addSized(ani.getCurrentFrame(), this.drawPos, null, color, angle, this.offset, 1, RenderDefaults.depth, 0);
		}
	}

	public void launch(Turret turret, Vec2 position, float angle, Enemy2 target, int damage, float searchRadius, BulletType type, Vec2 targetPos)
	{
		this.active = true;
		this.turret = turret;
		this.type = type;
		this.position.x = position.x;
		this.position.y = position.y;
		this.damage = damage;

		this.speed = type.speed;
		// A fresh Animation2 per launch gives each bullet its own frame state.
		this.animation = new Animation2(type.animation, activity);
		this.searching = false;
		this.turnRate = type.turnRate;
		this.angle = angle;
		this.trailAnimation = type.trailAnimation;
		this.homing = type.homing;
		this.searchRadius = searchRadius;
		this.target = target;
		// Half the frame size, so the sprite rotates around its centre.
		this.offset.x = this.animation.getCurrentFrame().width / 2.0f;
		this.offset.y = this.animation.getCurrentFrame().height / 2.0f;

		this.bounds.left = ((int) this.position.x) - (type.width / 2) + type.offsetX;
		this.bounds.top = ((int) this.position.y) - (type.height / 2) + type.offsetY;
		this.bounds.width = type.width;
		this.bounds.height = type.height;

		// The aim point comes from targetPos first, then the target's current position, else a
		// random point within ±50 of the launch position. spinSpeed is randomInRange(6,17)/10,
		// e.g. 12 gives 1.2 rad per time unit.
		if (targetPos != null)
		{
			this.aimPoint.x = targetPos.x;
			this.aimPoint.y = targetPos.y;
		}
		else if (target != null)
		{
			this.aimPoint.x = target.position.x;
			this.aimPoint.y = target.position.y;
		}
		else
		{
			if (homing)
			{
				searching = true;
			}
			this.aimPoint.x = this.position.x + activity.randomInRange(-50, 50);
			this.aimPoint.y = this.position.y + activity.randomInRange(-50, 50);
			this.spinSpeed = ((float) (activity.randomInRange(6, 17))) / 10.0f;
		}

		// Unit vector used only for straight, non-homing flight.
		Vec2.subtract(this.aimPoint, this.position, this.direction);
		this.direction.normalize();

	}

	public void update(float elapsedTime)
	{
		if (!this.active)
		{
			return;
		}

		this.animation.update(elapsedTime);
		// turnRate only spins the sprite, and the angle resets to 0 at a full turn.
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

			// Looks for the nearest enemy within 2.25 × searchRadius, but an existing target is
			// kept in preference.
			if (this.searching)
			{
				// turn
				Enemy2 enemy = this.activity.gameScreen.findNearestEnemy(this.position, this.searchRadius * 2.25f);
				if (this.target == null)
				{
					this.target = enemy;
				}
				if (this.target != null)
				{
					this.searching = false;
					this.spinSpeed = 1f;
					this.aimPoint.x = this.target.position.x;
					this.aimPoint.y = this.target.position.y;
				}

			}
			else
			{
				// Requires a non-null target whenever homing is on and searching is off.
				this.aimPoint.x = this.target.position.x;
				this.aimPoint.y = this.target.position.y;
			}
		}

		if (this.searching)
		{
			// circle around while no target is found
			this.position.x += (float) Math.sin(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
			this.position.y += (float) Math.cos(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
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
			Vec2.subtract(this.aimPoint, this.position, this.drawPos);
			this.drawPos.normalize();

			while (this.angle > TWO_PI)
			{
				this.angle -= TWO_PI;
			}
			while (this.angle < 0)
			{
				this.angle += TWO_PI;
			}
			float targetAngle = (float) (Math.atan2(this.drawPos.y, this.drawPos.x) + TWO_PI / 4);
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

			// Snaps to the target angle within 0.1 rad so the heading does not oscillate around
			// it.
			if (Geometry.max(targetAngle, angle) - Geometry.min(targetAngle, angle) < 0.1)
			{
				this.angle = targetAngle;
			}

			this.position.x += (float) Math.sin(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;
			this.position.y += (float) Math.cos(-this.angle - TWO_PI / 2) * this.speed * elapsedTime;

		}
		else
		{
			Vec2.scale(this.direction, this.speed * elapsedTime, this.drawPos);
			this.position.addInPlace(this.drawPos);

		}
		Vec2.subtract(this.aimPoint, this.position, this.drawPos);
		// "Arrived" means the aim point lies inside the bullet's bounds, not that an enemy was
		// touched. The bounds still hold the previous frame's position until the end of update.
		boolean finished = this.bounds.containsPoint(this.aimPoint);
		if (this.homing && this.searching == false && finished == true)
		{
			if (this.type.splashRadius > 0)
			{
				for (int i = this.activity.gameScreen.enemyCount - 1; i >= 0; i--)
				{
					Enemy2 splashEnemy = this.activity.gameScreen.enemies[i];
					if (splashEnemy.alive == true)
					{
						Vec2.add(splashEnemy.position, Vec2.scratch, tmp);
						Vec2.subtract(tmp, position, tmp);
						float dist = tmp.length();

						if (dist <= this.type.splashRadius)
						{
							// Linear falloff: splashRadius 100 and dist 40 give delta 0.6, i.e.
							// 60% damage with falloff 0. splashFalloff raises the floor, and the
							// result is clamped to 1.
							float delta = (this.type.splashRadius - dist) / this.type.splashRadius;
							float mod = Geometry.clamp(delta + this.type.splashFalloff, 0f, 1f);
							this.activity.gameScreen.enemies[i].takeDamage((int) (mod * ((float) this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, this.damage))));
						}
					}
				}

			}
			else
			{
				this.target.takeDamage(this.activity.gameScreen.computeDamage(target, type, damage));
			}

			activity.gameScreen.spawnHitEffect(this.position);
			this.active = false;
		}

		else if (!this.homing)
		{
			UpgradeType upgrade = this.type.upgradeType;
			if (upgrade == UpgradeType.DAMAGE)
			{
				// Bullets more than 1000 units outside the screen are dropped. Each non-homing
				// branch repeats this check.
				if (this.position.x > this.activity.screenSize.x + 1000 || this.position.y > this.activity.screenSize.y + 1000 || this.position.x < -1000 || this.position.y < -1000)
				{
					this.active = false;
					return;
				}

				// Non-splash shots hit only the first live enemy found, scanning from the highest
				// index, within buttonSize.x - 10. Splash shots damage every enemy in the radius.
				if (finished == true)
				{
					for (int i = this.activity.gameScreen.enemyCount - 1; i >= 0; i--)
					{
						Enemy2 splashEnemy = this.activity.gameScreen.enemies[i];
						if (splashEnemy.alive == true)
						{
							Vec2.add(splashEnemy.position, Vec2.scratch, tmp);
							Vec2.subtract(tmp, position, tmp);
							float dist = tmp.length();

							if (this.type.splashRadius > 0)
							{

								if (dist <= this.type.splashRadius)
								{
									float delta = (this.type.splashRadius - dist) / this.type.splashRadius;
									float mod = Geometry.clamp(delta + this.type.splashFalloff, 0f, 1f);

									int new_damage = (int) (mod * ((float) this.damage));

									this.activity.gameScreen.enemies[i].takeDamage(this.activity.gameScreen.computeDamage(splashEnemy, type, new_damage));
									// Turrets with these flamer priorities also stun the enemy for
									// the unscaled computed damage.
									if (turret.info.targetPriority == TargetPriority.FAREST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.FASTEST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.NEAREST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.SLOWEST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.NEAREST_NOTFLAME_FLAMER)
									{
										this.activity.gameScreen.enemies[i].stunFor(this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, this.damage));
									}
								}
							}
							else
							{
								Vec2 button = this.activity.buttonSize;
								if (dist < button.x - 10)
								{
									int new_damage = (int) (((float) this.damage));

									float temp = this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, new_damage);

									this.activity.gameScreen.enemies[i].takeDamage(temp);

									if (turret.info.targetPriority == TargetPriority.FAREST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.FASTEST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.NEAREST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.SLOWEST_TILLDEATH_FLAMER || turret.info.targetPriority == TargetPriority.NEAREST_NOTFLAME_FLAMER)
									{
										this.activity.gameScreen.enemies[i].stunFor(this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, this.damage));
									}

									this.active = false;
									break;

								}
							}
						}

					}

					if (this.type.splashRadius > 0)
					{
						this.activity.gameScreen.spawnSplash(this.aimPoint, this.type.splashRadius, this.activity.gameScreen.splashImage, BlendMode.Additive);
					}

					// The bullet ends on arrival even if no enemy was hit.
					this.active = false;
					this.activity.gameScreen.spawnHitEffect(this.position);

				}

			}
			else if (upgrade == UpgradeType.ADHESIVEBOMB)
			{
				if (this.position.x > this.activity.screenSize.x + 1000 || this.position.y > this.activity.screenSize.y + 1000 || this.position.x < -1000 || this.position.y < -1000)
				{
					this.active = false;
					return;
				}

				// Sticks to the first enemy within half a button width and adds splash damage to
				// it.
				Enemy2 splashEnemy = this.activity.gameScreen.findEnemyAt(this.position, 0, this.activity.buttonSize.x / 2, this.position);
				if (splashEnemy != null)
				{
					splashEnemy.addSplashDamage(this.activity.gameScreen.computeDamage(splashEnemy, type, damage));
					this.active = false;
				}

			}
			else if (upgrade == UpgradeType.LEADING)
			{
				if (this.position.x > this.activity.screenSize.x + 1000 || this.position.y > this.activity.screenSize.y + 1000 || this.position.x < -1000 || this.position.y < -1000)
				{
					this.active = false;
					return;
				}

				// Pierces and deals damage every frame scaled by elapsedTime × 50, e.g. 0.02 gives
				// one full hit per frame. It ends only off-screen.
				for (int i = this.activity.gameScreen.enemyCount - 1; i >= 0; i--)
				{
					Enemy2 splashEnemy = this.activity.gameScreen.enemies[i];
					if (splashEnemy.alive == true)
					{
						Vec2.add(splashEnemy.position, Vec2.scratch, tmp);
						Vec2.subtract(tmp, position, tmp);
						float dist = tmp.length();

						Vec2 button = this.activity.buttonSize;
						if (dist < button.x - 20)
						{
							this.activity.gameScreen.enemies[i].takeDamage(this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, this.damage) * elapsedTime * 50.0f);
						}
					}

				}

			}
			else if (upgrade == UpgradeType.SPEEDREDUCER)
			{
				if (this.position.x > this.activity.screenSize.x + 1000 || this.position.y > this.activity.screenSize.y + 1000 || this.position.x < -1000 || this.position.y < -1000)
				{
					this.active = false;
					return;
				}

				// Every enemy in range this frame is hit, because the loop does not break before
				// the bullet ends.
				for (int i = this.activity.gameScreen.enemyCount - 1; i >= 0; i--)
				{
					Enemy2 splashEnemy = this.activity.gameScreen.enemies[i];
					if (splashEnemy.alive == true)
					{
						Vec2.add(splashEnemy.position, Vec2.scratch, tmp);
						Vec2.subtract(tmp, position, tmp);

						float dist = tmp.length();

						Vec2 button = this.activity.buttonSize;
						if (dist < button.x - 10)
						{
							int mod = this.activity.gameScreen.computeDamage(this.activity.gameScreen.enemies[i], this.type, this.damage);
							this.activity.gameScreen.enemies[i].flashFor(mod);
							this.activity.gameScreen.enemies[i].takeDamage(mod);
							this.active = false;

						}
					}

				}

			}
			else if (upgrade == UpgradeType.SHIELDREDUCER)
			{
				if (this.position.x > this.activity.screenSize.x + 1000 || this.position.y > this.activity.screenSize.y + 1000 || this.position.x < -1000 || this.position.y < -1000)
				{
					this.active = false;
					return;
				}

				for (int i = this.activity.gameScreen.enemyCount - 1; i >= 0; i--)
				{
					Enemy2 splashEnemy = this.activity.gameScreen.enemies[i];
					if (splashEnemy.alive == true)
					{
						Vec2.add(splashEnemy.position, Vec2.scratch, tmp);
						Vec2.subtract(tmp, position, tmp);

						float dist = tmp.length();

						if (dist <= this.type.splashRadius)
						{
							int mod = activity.gameScreen.computeDamage(activity.gameScreen.enemies[i], this.type, this.damage);
							this.activity.gameScreen.enemies[i].reduceShield(mod);
							this.active = false;
						}
					}

				}

			}
		}

		// Recentres the bounds for the next frame's arrival test.
		this.bounds.left = ((int) this.position.x) - (type.width / 2);
		this.bounds.top = ((int) this.position.y) - (type.height / 2);

	}

}
