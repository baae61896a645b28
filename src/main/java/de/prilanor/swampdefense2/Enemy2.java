/*
 * An enemy that walks a randomly shifted copy of its type's waypoint path, turning gradually
 * toward each segment's direction. It also tracks health, a short-lived health bar and three
 * timers: a flash that slows it, a stun that drains health each update, and a fuse that sets off
 * delayed splash damage. spawn builds the path, animations and bounds, so it must run before
 * update or either draw method. A kill reports setEnemyActive(this, false) and reaching the last
 * waypoint reports setEnemyActive(this, true); both clear alive, after which update, the draw
 * methods and takeDamage return at once.
 */
package de.prilanor.swampdefense2;

import game.engine.Animation2;
import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.Geometry;
import game.engine.RenderDefaults;
import game.engine.SortMode;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;
import game.engine.XmlUtil;
import gamedata.EnemyType;

public class Enemy2 {
    float speed;
    float spawnSpeed;
    Animation2 bodyAnim;
    Waypoints path;
    public int pathSegment;
    int maxHealth;
    boolean skipMove = false;
    Bounds drawRect;
    Bounds healthBar;
    public Bounds hitBounds;
    public Vec2 position;
    public Vec2 halfSize;
    public Vec2 flashOffset;
    Animation2 flashAnim;
    Animation2 stunAnim;
    public float flashTime;
    SwampDefense2Activity activity;
    SpriteBatch renderer;
    public boolean alive;
    public float splashDamage;
    public float explodeTime;
    public float stunTime;
    public Vec2 stunOffset;
    public int spawnIndex;
    public int reward;
    public float health;
    float shield;
    public EnemyType type;
    public float heading;
    public float targetHeading;
    public float pauseTime;
    public Color colorState;
    Vec2 velocity;
    Vec2 direction;

    public Enemy2(SwampDefense2Activity activity) {
        drawRect = new Bounds();
        this.activity = activity;
        renderer = GameActivity.scene;
        alive = false;
        velocity = new Vec2();
        direction = new Vec2();
        pauseTime = 0.0F;
        colorState = new Color(Color.WHITE);
    }

    public void addSplashDamage(int amount) {
        // Only the first hit lights the three-second fuse; later hits add damage without
        // restarting it, and update releases the whole sum at once when the fuse runs out.
        if (explodeTime <= 0.0F) explodeTime = 3F;
        splashDamage += amount;
    }

    public void takeDamage(float damage) {
        if (!alive) return;
        health -= damage;
        // Health is clamped at zero and the kill is reported once, since the alive check above
        // stops any repeat.
        if (health <= 0.0F) {
            health = 0.0F;
            activity.gameScreen.setEnemyActive(this, false);
            alive = false;
        }
        // Bar width is health / maxHealth * 64, e.g. 25 of 100 gives 16 pixels; pauseTime = 1
        // shows the bar for about a second through drawOverlay.
        healthBar.width = (int) ((health / (float) maxHealth) * 64F);
        pauseTime = 1.0F;
    }

    public void drawBody(Color tint) {
        if (!alive) return;
        // Screen position: world position shifted by the scroll offset
        velocity.x = position.x + activity.gameScreen.scrollX;
        velocity.y = position.y + activity.gameScreen.scrollY;
        Texture frame = bodyAnim.getCurrentFrame();
        renderer.addSized(frame, velocity, null, tint, -heading, halfSize, 1.0F,
                RenderDefaults.depth, 0);
        // When the flash animation has wrapAround set, its frame is drawn between renderer.init()
        // calls under a begin using the body's blend mode, then the plain begin is restored. The
        // stun overlay below always uses this pattern. useMatrix picks the begin variants that
        // take splashScreen.
        if (flashTime > 0.0F)
            if (flashAnim.wrapAround) {
                renderer.init();
                if (activity.gameScreen.useMatrix)
                    renderer.addBeginModeTexture(SortMode.Deferred, bodyAnim.blendMode,
                            activity.gameScreen.splashScreen);
                else renderer.addBeginMode(SortMode.Deferred, bodyAnim.blendMode);
                renderer.addSized(flashAnim.getCurrentFrame(), velocity, null, tint, -heading,
                        flashOffset, 1.0F, RenderDefaults.depth, 0);
                renderer.init();
                if (activity.gameScreen.useMatrix)
                    renderer.addBeginTexture(activity.gameScreen.splashScreen);
                else renderer.addBegin();
            } else renderer.addSized(flashAnim.getCurrentFrame(), velocity, null, tint, -heading,
                    flashOffset, 1.0F, RenderDefaults.depth, 0);
        if (stunTime > 0.0F) {
            renderer.init();
            if (activity.gameScreen.useMatrix)
                renderer.addBeginModeTexture(SortMode.Deferred, bodyAnim.blendMode,
                        activity.gameScreen.splashScreen);
            else renderer.addBeginMode(SortMode.Deferred, bodyAnim.blendMode);
            renderer.addSized(stunAnim.getCurrentFrame(), velocity, null, tint, -heading,
                    stunOffset, 1.0F, RenderDefaults.depth, 0);
            renderer.init();
            if (activity.gameScreen.useMatrix)
                renderer.addBeginTexture(activity.gameScreen.splashScreen);
            else renderer.addBegin();
        }
        // While the fuse is burning, the current frame of explosion slot 0 is drawn over the body
        // as a warning.
        if (explodeTime > 0.0F)
            renderer.addSized(activity.gameScreen.explosionFx.slots[0].anim.getCurrentFrame(),
                    velocity, null, tint, -heading, activity.gameScreen.explosionFx.slots[0].offset,
                    1.0F, RenderDefaults.depth, 0);
    }

    public void drawOverlay(Color tint) {
        if (!alive) return;
        if (pauseTime > 0.0F) {
            drawRect.left = (int) (healthBar.left + activity.gameScreen.scrollX);
            drawRect.top = (int) (healthBar.top + activity.gameScreen.scrollY);
            drawRect.width = healthBar.width;
            drawRect.height = healthBar.height;
            // colorState receives the result of clampAlphaToMax for tint and pauseTime, and that
            // colour draws the bar.
            XmlUtil.clampAlphaToMax(tint, colorState, pauseTime);
            renderer.addQuad(activity.gameScreen.healthBarTexture, drawRect, colorState);
        }
    }

    public void stunFor(int i) {
        // Keeps whichever stun is longer; a shorter request never cuts a running stun short.
        if (i > stunTime) stunTime = i;
    }

    public void spawn(EnemyType eType, int index) {
        skipMove = false;
        this.spawnIndex = index;
        pauseTime = 0.0F;
        // Random path offset of -15..15 on each axis
        int maxXoffset = 30;
        // randomInRange(0, 30) - 15 shifts the whole path the same way, so the route keeps its
        // shape.
        int halfRange = maxXoffset / 2;
        path = eType.waypoints.translated(activity.randomInRange(0, maxXoffset) - halfRange,
                activity.randomInRange(0, maxXoffset) - halfRange);
        // Animation
        bodyAnim = new Animation2(eType.animation, activity);
        // randomInt(1000) / 10000 adds up to about 0.1, so speed spans roughly 95% to 105% of the
        // type's speed, e.g. 40 gives about 38 to 42.
        float small = (float) GameActivity.randomInt(1000) / 10000F;
        float randomSpeed = 0.95F + small;
        speed = spawnSpeed = eType.speed * randomSpeed;
        // Health grows with the level upgrades
        int base = eType.baseHealth;
        float growth = eType.healthGrowth;
        // With base 100, growth 0.5, levelUpgrades 3 and damageBonus 1.2, this gives 100 * 0.5 * 2
        // * 1.2 = 120 plus 100, so 220. At levelUpgrades 1 it is just base.
        maxHealth = (int) (base * growth * (activity.gameScreen.levelUpgrades - 1)
                * activity.gameScreen.damageBonus) + base;
        if ((eType == activity.gameScreen.bossTypeA || eType == activity.gameScreen.bossTypeB
                || eType == activity.gameScreen.bossTypeC)
                && activity.currentLevel.level >= 29) {
            // The three boss types from level 29 on use damageBonus squared, so the example above
            // gives 144 + 100 = 244.
            maxHealth = base + (int) (base * growth * (activity.gameScreen.levelUpgrades - 1)
                    * activity.gameScreen.damageBonus * activity.gameScreen.damageBonus);
        }
        // healthMultiplier is applied last and truncated to an int, and the result sets both
        // health and maxHealth.
        health = maxHealth = (int) (maxHealth * activity.gameScreen.healthMultiplier);
        alive = true;
        reward = eType.reward;
        type = eType;
        // Vec2 start
        position = new Vec2();
        position.x = path.getPoint(0).x;
        position.y = path.getPoint(0).y;
        pathSegment = 1;
        // Vec2 heading
        Vec2.subtract(path.getPoint(1), path.getPoint(pathSegment - 1), velocity);
        velocity.normalize();
        // atan2(x, y) - pi/2 maps direction (1, 0) to 0 and (0, 1) to 3pi/2 once wrapped. The two
        // checks below keep heading within 0..2pi, and drawing uses -heading.
        heading = (float) (Math.atan2(velocity.x, velocity.y) - 1.5707963267948966D);
        if (heading < 0.0F) {
            heading += 6.2831855F;
        }
        if (heading > 6.2831855F) {
            heading -= 6.2831855F;
        }
        targetHeading = heading;
        // Bounds
        halfSize = new Vec2();
        halfSize.x = (float) bodyAnim.getCurrentFrame().width / 2.0F;
        halfSize.y = (float) bodyAnim.getCurrentFrame().height / 2.0F;
        // The hit box is centred on position and is the size of the body's first frame.
        hitBounds = new Bounds((int) (position.x - halfSize.x), (int) (position.y - halfSize.y),
                bodyAnim.getCurrentFrame().width, bodyAnim.getCurrentFrame().height);
        // Flash anim
        flashOffset = new Vec2();
        flashOffset.x = (float) type.flashAnim.getCurrentFrame().width / 2.0F;
        flashOffset.y = (float) type.flashAnim.getCurrentFrame().height / 2.0F;
        // Stun anim
        stunOffset = new Vec2();
        stunOffset.x = (float) activity.gameScreen.stunAnimation.getCurrentFrame().width / 2.0F;
        stunOffset.y = (float) activity.gameScreen.stunAnimation.getCurrentFrame().height / 2.0F;
        stunAnim = new Animation2(activity.gameScreen.stunAnimation, activity);
        // Healthbar
        healthBar = new Bounds((int) position.x + (bodyAnim.getCurrentFrame().width - 64) / 2,
                (int) position.y, 64, 4);
        // Clearing all timers here keeps flash, stun and a pending explosion from carrying over
        // from a previous life.
        flashTime = stunTime = explodeTime = splashDamage = 0.0F;
        flashAnim = new Animation2(type.flashAnim, activity);
    }

    public void setHealth(float amount) {
        health = amount;
        // Uses the same width formula as takeDamage but leaves alive and pauseTime unchanged.
        healthBar.width = (int) (amount / (float) maxHealth * 64F);
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        hitBounds.left = (int) (x - halfSize.x);
        hitBounds.top = (int) (y - halfSize.y);
        healthBar.left = (int) x + (bodyAnim.getCurrentFrame().width - 64) / 2;
        healthBar.top = (int) position.y;
        // Setting pauseTime to 0 hides the health bar after the move.
        pauseTime = 0.0F;
    }

    public void reduceShield(float shieldStrength) {
        shield -= shieldStrength;
        // The shield never drops below zero.
        if (shield < 0.0F) shield = 0.0F;
    }

    public void flashFor(int timeSeconds) {
        // Like stunFor, this only ever extends the flash.
        if (timeSeconds > flashTime) flashTime = timeSeconds;
    }

    public void update(float timeDelta) {
        if (!alive) return;
        if (pauseTime > 0.0F) {
            // pauseTime counts down the health bar's visibility and stops at zero.
            pauseTime -= timeDelta;
            if (pauseTime < 0.0F) pauseTime = 0.0F;
        }
        // When skipMove is set, movement is skipped for exactly one update and the flag is
        // cleared, while the timers and animations below still run.
        if (!skipMove) {
            // Vec2 heading
            Vec2.subtract(path.getPoint(pathSegment), path.getPoint(pathSegment - 1), velocity);
            velocity.normalize();
            // Turn towards the target heading along the shorter way round
            if (targetHeading != heading) {
                if (targetHeading > heading) {
                    if (targetHeading - heading > 3.1415927F) {
                        if (targetHeading > 3.1415927F) heading += 6.2831855F;
                        heading -= timeDelta * 8F;
                    } else {
                        heading += timeDelta * 8F;
                    }
                } else if (targetHeading < heading) {
                    if (heading - targetHeading > 3.1415927F) {
                        if (heading > 3.1415927F) targetHeading += 6.2831855F;
                        heading += timeDelta * 8F;
                    } else {
                        heading -= timeDelta * 8F;
                    }
                }
                if (Math.max(heading, targetHeading) - Math.min(heading, targetHeading) < 0.2D)
                    heading = targetHeading;
            }
            // Vec2 position
            Vec2.subtract(position, path.getPoint(pathSegment), direction);
            // Distance to the waypoint is measured before the step and compared with the distance
            // after it.
            float startLength = direction.length();
            velocity.scaleInPlace(speed * timeDelta);
            position.addInPlace(velocity);
            hitBounds.left = (int) (position.x - halfSize.x);
            hitBounds.top = (int) (position.y - halfSize.y);
            Vec2.subtract(position, path.getPoint(pathSegment), velocity);
            // Moving away from the waypoint means it was passed
            if (startLength < velocity.length()) {
                position.x = path.getPoint(pathSegment).x;
                position.y = path.getPoint(pathSegment).y;
                pathSegment++;
                // On reaching the last point, bonusLevelCount drops by the type's lifeCost only
                // while it is still positive.
                if (pathSegment == path.getCount()) {
                    activity.gameScreen.setEnemyActive(this, true);
                    alive = false;
                    if (activity.gameScreen.bonusLevelCount > 0)
                        activity.gameScreen.bonusLevelCount -= type.lifeCost;
                } else {
                    Vec2.subtract(path.getPoint(pathSegment),
                            path.getPoint(pathSegment - 1), velocity);
                    velocity.normalize();
                    // The new segment sets only targetHeading; the turn code above moves heading
                    // toward it over the next updates, and the loops wrap it into 0..2pi.
                    targetHeading = (float) (Math.atan2(velocity.x, velocity.y) - 1.5707963267948966D);
                    for (; targetHeading < 0.0F; targetHeading += 6.2831855F) ;
                    for (; targetHeading > 6.2831855F; targetHeading -= 6.2831855F) ;
                }
            }
            healthBar.left = (int) (position.x - (halfSize.x / 2.0F));
            healthBar.top = (int) (position.y - halfSize.y);
        } else skipMove = false;
        bodyAnim.update(timeDelta);
        if (flashTime > 0.0F) {
            float baseSpeed = spawnSpeed;
            // Speed becomes spawnSpeed * (1 - flashTime / 20), e.g. flashTime 5 gives 75%. A flash
            // of 20 or more stops the enemy, and full speed returns when the timer runs out.
            speed = baseSpeed - ((flashTime / 20.0F) * baseSpeed);
            if (speed < 0.0F) speed = 0.0F;
            flashTime -= timeDelta;
            if (flashTime < 0.0F) {
                flashTime = 0.0F;
                speed = baseSpeed;
            }
            flashAnim.update(timeDelta);
        }
        if (explodeTime > 0.0F) {
            explodeTime -= timeDelta;
            if (explodeTime <= 0.0F) {
                float radius = activity.gameScreen.explosionFx.slots[0].radius;
                activity.gameScreen.explodeAt((int) radius, position);
                // Damage falls off linearly with the distance from the explosion
                for (int i = activity.gameScreen.enemyCount - 1; i >= 0; i--) {
                    Enemy2 e = activity.gameScreen.enemies[i];
                    if (e.alive) {
                        Vec2.add(e.position, Vec2.scratch, direction);
                        Vec2.subtract(direction, position, direction);
                        float dist = direction.length();
                        if (dist <= radius) {
                            float factor = (radius - dist) / radius;
                            factor = Geometry.clamp(factor, 0.0F, 1.0F);
                            activity.gameScreen.enemies[i].takeDamage((int) (factor * splashDamage));
                        }
                    }
                } // End 'for' each enemy

                activity.gameScreen.realExplosionSound.play();
                explodeTime = 0.0F;
                // The fuse and the stored damage are cleared together, so the next addSplashDamage
                // starts a new three-second fuse.
                splashDamage = 0.0F;
            }
        }
        if (stunTime > 0.0F) {
            // Stun damage is stunTime / 20 per update, not scaled by timeDelta, so a stun of 4
            // takes 0.2 each update and tapers off as the timer falls.
            takeDamage(stunTime / 20.0F);
            stunTime -= timeDelta;
            if (stunTime < 0.0F) stunTime = 0.0F;
            stunAnim.update(timeDelta);
        }
    }
}
