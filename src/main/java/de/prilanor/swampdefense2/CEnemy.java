/*
 * Models one enemy that walks along its own offset copy of its type's waypoint path, with health,
 * burning, slowing and a delayed adhesive splash. init resets the state and sets isThere, so an
 * instance can be used again; update, damage, draw and drawHealthBar do nothing while isThere is
 * false. Each frame, update turns the enemy, moves it, runs the effect timers and reports a kill
 * or an escape to the game loop screen. draw renders the sprite and any active effect overlays,
 * and drawHealthBar shows a bar that fades after each hit.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CEnemy {
    /**
     * Centre of the sprite in world coordinates; pointRect and the draw origin are offset from it
     * by half the texture size.
     */
    public Vector2 pos;
    /**
     * Angle currently drawn, in radians; update turns it toward rotation, the angle of the current
     * path segment.
     */
    public float currentRotation;
    public float rotation;
    public boolean isThere;
    public float currentHealth;
    /**
     * Index of the waypoint being walked toward; the segment runs from currentWayPoint - 1 to it.
     */
    public int currentWayPoint;
    public CRectangle pointRect;
    public int index;
    public Vector2 origin;
    /**
     * When true, the next update skips one movement step and clears the flag.
     */
    boolean stopMove = false;
    /**
     * Remaining burn time; each frame it also sets the burn damage, so damage falls as the fire
     * runs out.
     */
    public float fireTime;
    public Vector2 fireOrigin;
    public float slowTime;
    public Vector2 slowOrigin;
    /**
     * Set to 1 by damage and reduced by elapsedTime in update; the bar is drawn only while it is
     * above 0.
     */
    public float healthBarAlpha;
    public Color healthBarColor;
    /**
     * Fuse of a pending adhesive charge; adhesiveDamage collects the damage it releases.
     */
    public float adhesiveTime;
    public float adhesiveDamage;
    CRectangle tmpRect = new CRectangle();
    public int bounty;
    CAnimObject fireAnim;
    CAnimObject speedReducer;
    float currentShield;
    SwampDefense2Activity mainGame;
    SpriteBatch spriteBatch;
    /**
     * Maximum health computed in init; currentHealth / health gives the health bar fraction.
     */
    int health;
    CWaypoints waypoints;
    float walkSpeed;
    /**
     * Speed rolled at spawn; walkSpeed is derived from it while slowed and restored from it
     * afterwards.
     */
    float spawnWalkSpeed;
    CAnimObject anim;
    /**
     * Scratch vectors reused every frame so update and draw allocate nothing.
     */
    Vector2 tmpVec;
    Vector2 tmpVec2;
    public CEnemyType type;

    /**
     * Health bar geometry; Width runs from 0 to 64 with the health fraction.
     */
    CRectangle healthBarRect;

    public CEnemy(SwampDefense2Activity mainGame) {
        this.mainGame = mainGame;
        spriteBatch = SwampDefense2Activity.spriteBatch;
        // Stays inactive until init, so early calls to update, draw or damage return at once.
        isThere = false;
        tmpVec = new Vector2();
        tmpVec2 = new Vector2();

        healthBarAlpha = 0;
        healthBarColor = new Color(Color.White);
    }


    /**
     * Keeps the longer of the remaining and the new slow time: with slowTime 5, slow(3) leaves 5.
     */
    public void slow(int t) {
        if (t > slowTime)
            slowTime = t;
    }

    /**
     * The first hit lights a 3.0 fuse; later hits during the fuse only add damage and do not
     * restart it.
     */
    public void adhesive(int dmg) {
        if (adhesiveTime <= 0)
            adhesiveTime = 3.0f;
        adhesiveDamage += dmg;
    }

    public void fire(int t) {
        if (t > fireTime)
            fireTime = t;
    }

    /**
     * Lowers currentShield and clamps it at 0.
     */
    public void shield(float val) {
        currentShield -= val;
        if (currentShield < 0)
            currentShield = 0;
    }

    /**
     * The check on isThere means a kill is reported at most once, since isThere is cleared on
     * death.
     */
    public void damage(float dmg) {
        if (!isThere)
            return;

        currentHealth -= dmg;
        if (currentHealth <= 0) {
            currentHealth = 0;
            // false marks a kill; the escape path in update passes true.
            mainGame.gameLoopScreen.reportDestroyEnemy(this, false);
            isThere = false;
        }
        // Example: health 200 and currentHealth 50 give a bar 16 pixels wide; a kill leaves it 0
        // wide.
        healthBarRect.Width = (int) ((currentHealth / (float) health) * 64.0f);
        healthBarAlpha = 1.0f;
    }

    public void init(CEnemyType type, int index) {
        stopMove = false;
        this.index = index;
        healthBarAlpha = 0;
        // Shifts the type's path by a random amount of roughly ±15 on each axis.
        waypoints = type.wayPoints.generateWaypointsWithOffset(mainGame.randomNext(0, 30) - 15,
                mainGame.randomNext(0, 30) - 15);

        anim = new CAnimObject(type.anim, mainGame);
        // modRnd runs from 0.95 to about 1.05; a roll of 500 gives exactly 1.0.
        float modRnd = 0.95f + (((float) SwampDefense2Activity.randomNext(1000)) / 10000.0f);
        walkSpeed = spawnWalkSpeed = type.walkSpeed * modRnd;
        // Health grows linearly with each wave after the first: base 100, healtFactor 0.5, wave 3
        // and levelfactor 1 give 100 + 100*0.5*2*1 = 200.
        health = type.health + (int) (type.health * type.healtFactor * (mainGame.gameLoopScreen.wave - 1) * mainGame.gameLoopScreen.levelfactor);
        // On levels with index 29 or more, the three boss types use levelfactor squared instead.
        if (type == mainGame.gameLoopScreen.boss1Type || type == mainGame.gameLoopScreen.boss2Type || type == mainGame.gameLoopScreen.boss3Type)
        {
        	if (mainGame.currentLevel.index>=29)
        	    	health = type.health + (int) (type.health * type.healtFactor * (mainGame.gameLoopScreen.wave - 1) * mainGame.gameLoopScreen.levelfactor* mainGame.gameLoopScreen.levelfactor);

        }
        health *= mainGame.gameLoopScreen.enemyLevelFactor;
        currentHealth = health;


        isThere = true;
        bounty = type.bounty;
        this.type = type;
        pos = new Vector2();
        pos.X = waypoints.getWaypoint(0).X;
        pos.Y = waypoints.getWaypoint(0).Y;

        // Starts on waypoint 0 and heads for waypoint 1, so the path needs at least two points.
        currentWayPoint = 1;

        Vector2.Sub(waypoints.getWaypoint(currentWayPoint), waypoints.getWaypoint(currentWayPoint - 1), tmpVec);

        tmpVec.Normalize();
        // Direction (1,0) gives atan2(1,0) - π/2 = 0; direction (0,1) gives -π/2, which is wrapped
        // to 3π/2. A single wrap is enough because the raw value lies in [-3π/2, π/2].
        currentRotation = (float) (Math.atan2(tmpVec.X, tmpVec.Y) - Math.PI / 2);
        if (currentRotation < 0)
            currentRotation += (float) (Math.PI * 2);
        if (currentRotation > (float) (Math.PI * 2))
            currentRotation -= (float) (Math.PI * 2);
        // Target and drawn angle are equal, so a new enemy does not turn at spawn.
        rotation = currentRotation;
        origin = new Vector2();
        origin.X = anim.getTexture().Width / 2.0f;
        origin.Y = anim.getTexture().Height / 2.0f;

        pointRect = new CRectangle((int) (pos.X - origin.X), (int) (pos.Y - origin.Y), anim.getTexture().Width, anim.getTexture().Height);
        slowOrigin = new Vector2();

        slowOrigin.X = this.type.speedReducer.getTexture().Width / 2.0f;
        slowOrigin.Y = this.type.speedReducer.getTexture().Height / 2.0f;
        fireOrigin = new Vector2();

        fireOrigin.X = mainGame.gameLoopScreen.fireAnim.getTexture().Width / 2.0f;
        fireOrigin.Y = mainGame.gameLoopScreen.fireAnim.getTexture().Height / 2.0f;

        fireAnim = new CAnimObject(mainGame.gameLoopScreen.fireAnim, mainGame);

        // Initial bar position only; update moves the bar with the enemy.
        healthBarRect = new CRectangle((int) pos.X + (anim.getTexture().Width - 64) / 2, (int) pos.Y, 64, 4);
        slowTime = 0;

        fireTime = 0;
        adhesiveTime = 0;
        adhesiveDamage = 0;
        speedReducer = new CAnimObject(type.speedReducer, mainGame);
    }


    /**
     * Moves the enemy at once, carries both rectangles along and hides the health bar.
     */
    public void setPos(float x, float y) {
        pos.X = x;
        pos.Y = y;
        pointRect.X = (int) (pos.X - origin.X);
        pointRect.Y = (int) (pos.Y - origin.Y);
        healthBarRect.X = (int) pos.X + (anim.getTexture().Width - 64) / 2;
        healthBarRect.Y = (int) pos.Y;
        healthBarAlpha = 0;
    }


    public boolean Intersects(CRectangle intersectRect) {
        return pointRect.Intersects(intersectRect);
    }

    /**
     * Sets health without the death check, so a value of 0 or less is not reported as a kill.
     */
    public void setCurrentHealth(float val) {
        currentHealth = val;
        healthBarRect.Width = (int) ((val / (float) health) * 64.0f);
    }

    public void update(float elapsedTime) {

        if (!isThere)
            return;

        // With an alpha of 1, the bar fades out after 1.0 of elapsedTime.
        if (healthBarAlpha > 0) {
            healthBarAlpha -= elapsedTime;
            if (healthBarAlpha < 0)
                healthBarAlpha = 0;
        }
        // While stopMove is set, this frame skips turning and walking and only clears the flag.
        if (!stopMove) {
            Vector2.Sub(waypoints.getWaypoint(currentWayPoint), waypoints.getWaypoint(currentWayPoint - 1), tmpVec);
            tmpVec.Normalize();


            // Turns at 8 radians per elapsedTime unit along the shorter way. If the gap exceeds π,
            // one angle is shifted by 2π so the turn crosses 0. Example: current 0.1 and target
            // 6.2 turn current into 6.383, which then decreases toward 6.2.
            if (rotation != currentRotation) {
                if (rotation > currentRotation)
                {
                    if ((rotation - currentRotation) > (float) Math.PI) {
                        if (rotation > (float) Math.PI)
                            currentRotation += (float) (Math.PI * 2);
                        currentRotation -= 8 * elapsedTime;
                    } else {
                        currentRotation += 8 * elapsedTime;
                    }
                } else if (rotation < currentRotation) {
                    if ((currentRotation - rotation) > (float) Math.PI) {
                        if (currentRotation > (float) Math.PI)
                            rotation += (float) (Math.PI * 2);
                        currentRotation += 8 * elapsedTime;
                    } else {
                        currentRotation -= 8 * elapsedTime;
                    }
                }
                // Snaps onto the target within 0.2 rad, which ends the turn instead of letting the
                // fixed step swing past it.
                if ((Math.max(currentRotation, rotation) - Math.min(currentRotation, rotation)) < 0.2)
                    currentRotation = rotation;
            }

            // Passing a waypoint shows as a growing distance: 1 unit away with a step of 5 leaves
            // it 4 units away, so the enemy is put back onto the waypoint.
            Vector2.Sub(pos, waypoints.getWaypoint(currentWayPoint), tmpVec2);
            float l1 = tmpVec2.Length();
            tmpVec.Mul(walkSpeed * elapsedTime);
            pos.Add(tmpVec);

            pointRect.X = (int) (pos.X - origin.X);
            pointRect.Y = (int) (pos.Y - origin.Y);

            Vector2.Sub(pos, waypoints.getWaypoint(currentWayPoint), tmpVec);
            if (l1 < tmpVec.Length()) {
                pos.X = waypoints.getWaypoint(currentWayPoint).X;
                pos.Y = waypoints.getWaypoint(currentWayPoint).Y;
                currentWayPoint++;
                // With waypoints left, it aims for the next segment; otherwise the enemy has
                // reached the path's end.
                if (currentWayPoint != waypoints.count()) {
                    Vector2.Sub(waypoints.getWaypoint(currentWayPoint), waypoints.getWaypoint(currentWayPoint - 1), tmpVec);
                    tmpVec.Normalize();
                    rotation = (float) (Math.atan2(tmpVec.X, tmpVec.Y) - Math.PI / 2);

                    while (rotation < 0)
                        rotation += (float) (Math.PI * 2);
                    while (rotation > (float) (Math.PI * 2))
                        rotation -= (float) (Math.PI * 2);
                } else {
                    // Reported as an escape, and lives drop by the type's deciLives while any
                    // lives remain.
                    mainGame.gameLoopScreen.reportDestroyEnemy(this, true);
                    isThere = false;
                    if (mainGame.gameLoopScreen.lives > 0)
                        mainGame.gameLoopScreen.lives -= type.deciLives;
                }
            }
            healthBarRect.X = (int) (pos.X - origin.X / 2.0f);
            healthBarRect.Y = (int) (pos.Y - origin.Y);
        } else
            stopMove = false;


        // The walk animation advances even on a frame with stopMove set.
        anim.update(elapsedTime);

        if (slowTime > 0) {
            // Speed drops by slowTime/20: a slowTime of 10 halves it, and 20 or more stops it.
            // When the timer expires, the enemy's own speed from its spawn is restored.
            walkSpeed = spawnWalkSpeed - (spawnWalkSpeed * ((float) slowTime / 20.0f));
            if (walkSpeed < 0)
                walkSpeed = 0;

            // slowTime counts down in elapsedTime units, and the overlay animation advances only
            // while it runs.
            slowTime -= elapsedTime;
            if (slowTime < 0) {
                slowTime = 0;
                walkSpeed = spawnWalkSpeed;
            }
            speedReducer.update(elapsedTime);
        }

        // When the fuse runs out, every live enemy within tower type 9's first bullet splash
        // radius is hit, this one included. The damage falls linearly with distance: radius 100,
        // distance 25 and 40 stored damage give s = 0.75, so 30.
        if (adhesiveTime > 0) {
            adhesiveTime -= elapsedTime;
            if (adhesiveTime <= 0) {
                float splashRadius = mainGame.gameLoopScreen.TowerType9.bulletType[0].splashRadius;
                mainGame.gameLoopScreen.indicateDestroy((int) splashRadius, pos);
                for (int i = mainGame.gameLoopScreen.currentWaveMaxEnemy - 1; i >= 0; i--) {
                    if (mainGame.gameLoopScreen.enemy[i].isThere) {
                        // Adding Vector2.Zero copies the other enemy's position into tmpVec2, so
                        // the subtraction leaves that enemy's pos unchanged.
                        Vector2.Add(mainGame.gameLoopScreen.enemy[i].pos, Vector2.Zero, tmpVec2);
                        Vector2.Sub(tmpVec2, pos, tmpVec2);
                        float dist = tmpVec2.Length();
                        if (dist <= splashRadius) {
                            float s = (splashRadius - dist) / splashRadius;
                            s = MathHelper.Clamp(s, 0, 1.0f);
                            // This may kill neighbours, and each kill is reported through damage.
                            mainGame.gameLoopScreen.enemy[i].damage((int) (s * adhesiveDamage));
                        }
                    }
                }
                mainGame.gameLoopScreen.realExplosionSnd.play();
                // Clearing both values lets the next adhesive hit start a fresh fuse.
                adhesiveTime = 0;
                adhesiveDamage = 0;
            }
        }

        if (fireTime > 0) {
            // fireTime 10 deals 0.5 damage this frame, and the amount drops as fireTime counts
            // down.
            damage((float) fireTime / 20.0f);
            fireTime -= elapsedTime;
            if (fireTime < 0)
                fireTime = 0;
            fireAnim.update(elapsedTime);
        }
    }

    /**
     * A sprite batch must be open on entry, because the overlays end it; draw always leaves a
     * default batch open.
     */
    public void draw(Color c) {
        if (!isThere)
            return;

        // World position shifted by the global draw offsets; tmpVec is reused here after update.
        tmpVec.X = pos.X + mainGame.gameLoopScreen.globalDrawXOffset;
        tmpVec.Y = pos.Y + mainGame.gameLoopScreen.globalDrawYOffset;
        Texture2D texture2D = anim.getTexture();


        spriteBatch.Draw(texture2D, tmpVec, null, c, -currentRotation, origin, 1.0f, SpriteEffects.None, 0);

        if (slowTime > 0) {
            // Blended overlays need their own batch with anim.blend and the double-scale matrix
            // when it is active, and a plain batch is begun again afterwards.
            if (speedReducer.isBlend) {
                spriteBatch.End();
                if (mainGame.gameLoopScreen.doubleScale)
                    spriteBatch.Begin(SpriteSortMode.Deferred, anim.blend, mainGame.gameLoopScreen.doubleMatrix);
                else
                    spriteBatch.Begin(SpriteSortMode.Deferred, anim.blend);

                spriteBatch.Draw(speedReducer.getTexture(), tmpVec, null, c, -currentRotation, slowOrigin, 1.0f, SpriteEffects.None, 0);
                spriteBatch.End();

                if (mainGame.gameLoopScreen.doubleScale)
                    spriteBatch.Begin(mainGame.gameLoopScreen.doubleMatrix);
                else
                    spriteBatch.Begin();
            } else
                spriteBatch.Draw(speedReducer.getTexture(), tmpVec, null, c, -currentRotation, slowOrigin, 1.0f, SpriteEffects.None, 0);
        }
        // The fire overlay is always drawn in its own blended batch.
        if (fireTime > 0) {
            spriteBatch.End();
            if (mainGame.gameLoopScreen.doubleScale)
                spriteBatch.Begin(SpriteSortMode.Deferred, anim.blend, mainGame.gameLoopScreen.doubleMatrix);
            else
                spriteBatch.Begin(SpriteSortMode.Deferred, anim.blend);

            spriteBatch.Draw(fireAnim.getTexture(), tmpVec, null, c, -currentRotation, fireOrigin, 1.0f, SpriteEffects.None, 0);
            spriteBatch.End();
            if (mainGame.gameLoopScreen.doubleScale)
                spriteBatch.Begin(mainGame.gameLoopScreen.doubleMatrix);
            else
                spriteBatch.Begin();
        }
        // A pending adhesive charge is drawn with tower type 9's first bullet texture and origin.
        if (adhesiveTime > 0) {
            spriteBatch.Draw(mainGame.gameLoopScreen.TowerType9.bulletType[0].anim.getTexture(), tmpVec, null, c, -currentRotation, mainGame.gameLoopScreen.TowerType9.bulletType[0].origin, 1.0f, SpriteEffects.None, 0);
        }

    }

    public void drawHealthBar(Color c) {
        if (!isThere)
            return;

        if (healthBarAlpha > 0) {
            tmpRect.X = (int) (healthBarRect.X + mainGame.gameLoopScreen.globalDrawXOffset);
            tmpRect.Y = (int) (healthBarRect.Y + mainGame.gameLoopScreen.globalDrawYOffset);
            tmpRect.Width = healthBarRect.Width;
            tmpRect.Height = healthBarRect.Height;
            // healthBarColor is derived from c and the current alpha, then used to tint the bar.
            MiscHelper.getNewColorFromAlpha(c, healthBarColor, healthBarAlpha);
            spriteBatch.Draw(mainGame.gameLoopScreen.healthBarTexture, tmpRect, healthBarColor);
        }
    }
}
