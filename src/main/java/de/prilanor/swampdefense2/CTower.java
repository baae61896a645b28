package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.BlendState;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.MiscHelper;

/**
 * One tower slot on the board. setType configures it, place/placeAtTile mark its tile occupied,
 * activate starts it, and reset frees the tile and restores level 1 stats. Bullets and particles
 * come from fixed pools allocated in the constructor.
 */
public class CTower {
    public boolean isThere;           
    public CEnemy target;       
    public CTowerType type;
    public CTimedSound shotSound;
    
    // towers effect bonuses
    float  radiusFactor  = 1.0f;       // default range effects
    float  powerFactor  = 1.0f;       // default power effects
    	
    
    public int level = 1;                   // tower level
    
    CAnimObject chargeAnim;         // charge animation
    float fireDelay;                // cooldown between shots
    public float maxRadius;            // range radius in pixels
    float radiusSq;         // squared range for fast distance checks
    int levelDamage;
    float damage;                   // damage per shot
    float pulse=0;                 // pulse width for eternal puse   
    Color chargeTint = new Color(Color.White); // tint color for chargeSprite
	int introPlayed = 0;
	float sway = 0;   				 // animated swaying for wind effect
	boolean swayReverse = false;	 // sway counter for back and forth swaying
	float lifeTime=0;				  // time when any effect is playing that ends with disappearing
	boolean effectTriggered = false;  // sign if an effect was triggered within the last valid time to be played fully
	
	// projectiles per bullet
	int projectileCount = 30;        // max visible sparkle effects
    CParticle[][] projectiles;        
    
    public Vector2 pos;
    public Vector2 tilePos = new Vector2();    // tower tile coordinates X;Y

    public boolean isActivated;     // active state

    float fireCooldown;              // time left before next shot
    public CBullet[] bullets;         // up to 5 in-flight bullets
    
    Vector2 drawPos = new Vector2();
    Vector2 tempVec = new Vector2();      // to calculate the targeting
    
    SwampDefense2Activity activity;
    SpriteBatch batch;
    Texture2D baseImage;
    
    public Vector2 framePivot;        // centers your turret frames
    public Vector2 headPivot;         // centers rotating head sprites    
    
    CAnimObject headAnim;	// special animation that can be seperate from the main animation

    float rotation;             // target turn direction for turrets
    float currentRotation;                   // current turn direction
    float reloadTimer;               // timer for reloading effects
    float spawnFade; 				// fading in of new towers
    CAnimObject levelAnims[];        // hold all level animations
    
    
    CRectangle clickRect;
    Vector2 basePos, origin;
    public Vector2 iconPivot;         // centers your tower icon sprites
    
    /** selected position for moving rockets to selected point */
    Vector2 selectedPos=null;
    
    public CTower(SwampDefense2Activity a, Texture2D sprite) {
        activity = a;
        this.batch = GameActivity.spriteBatch;
        isThere = false;
        baseImage = sprite;

        // preallocate 5 bullets
        
        bullets = new CBullet[5];
        pos = new Vector2();
        basePos = new Vector2();
        origin = new Vector2();
        
        // The bounds are inset 1 px per side. Example: a 64x64 button gives width and height 62.
        // place() later sets left and top to the tile corner.
        clickRect = new CRectangle(1, 1, (int)activity.TILESIZE.X-2, (int)activity.TILESIZE.Y-2);
        
        bullets = new CBullet[5];
        for (int i = 0; i < 5; ++i) bullets[i] = new CBullet(a);
        
        // Rows are indexed by bullet. Row j holds the particles emitted for bullets[j], so both
        // the row count and the bullet count are 5.
        projectiles = new CParticle[5][projectileCount];
        for (int i=0; i < projectileCount; ++i)
        	for (int j=0; j < 5; ++j) {
        		projectiles[j][i] = new CParticle(1.0f, 0.0f);
        	}
        
        	
        framePivot = new Vector2();
        headPivot = new Vector2();
        iconPivot = new Vector2();

    }

    /** activate this turret and reset spawn effect */
    public void activate() {
        isActivated = true;
        spawnFade = 0;
    }

    /** test if point is inside turret area and if placed within tiles */
    public boolean checkClick(Vector2 pt) {
    	// Unplaced turrets never hit, even if the point lies within the stale bounds.
    	if (!isThere) return false;
        return clickRect.Intersects(pt);
    }

    /** drop any references to an enemy being removed */
    public void clearTarget(CEnemy enemy) {
        // Must run before an enemy is removed, so neither the target nor any in-flight bullet
        // keeps a reference to it.
        if (enemy == target) {
            target = null;
        }
        for (int i = 0; i < 5; ++i) {
            CBullet b = bullets[i];
            if (b.active && b.target != null) {
                b.releaseTarget(enemy);
            }
        }
    }

    /** deactivate this turret so it stops firing */
    public void disable() {
        isActivated = false;
    }

    /** draw the range base of the turret and its aura circle */
    public void drawcircle(Color col) {
    	if (!isThere || !isActivated) return;
        float sx = 1.0f / baseImage.Width;
        drawPos.X=basePos.X+activity.gameLoopScreen.globalDrawXOffset;
        drawPos.Y=basePos.Y+activity.gameLoopScreen.globalDrawYOffset;	// move all base to selfmade offset
        
        // The base texture is scaled so its width equals the range diameter. Example: radius 100,
        // rangeFactor 2, width 256 gives 400/256 ≈ 1.56. spawnFade grows it in from 0.
        batch.Draw(
                baseImage,
                drawPos,
                null,
                col,
                0.0f,
                origin,
                maxRadius * sx * radiusFactor*2 * spawnFade, SpriteEffects.None, 0);
        
        // draw aura radius if set
        if (type.minRadius > 0) {
            sx = 1.0f / activity.gameLoopScreen.minPositionCircleTexture.Width;
            batch.Draw(
                    activity.gameLoopScreen.minPositionCircleTexture,
                    drawPos,
                    null,
                    col,
                    0.0f,
                    origin,
                    type.minRadius * sx * 2 * spawnFade, SpriteEffects.None, 0);            	
        }
    }

    /** directly return damage per shot */
    public int getDamage() {
        return (int) damage;
    }

    /** money back on selling: half of the build price and the paid upgrades up to the current level */
    public int getSellMoney() {
        int spent = 0;
        for (int i = 0; i < level; ++i) spent += type.cost[i];
        return spent / 2;
    }

    /** switch to a new turret type and reset level, range, delay, radius and bullets */
    public void init(CTowerType t) {
    	effectTriggered=false;
    	introPlayed = 0;
    	sway = 0;
    	swayReverse = false;
    	
        for (int i = 0; i < 5; i++) {
            bullets[i].active = false; 
        }
        // Level is not changed here, and the head frames below use the current level.
        lifeTime = t.lifeTime;
        radiusFactor = 1.0f;
    	
    	shotSound = t.shotSound;
        type = t;
        
        /* load all level animations */
        levelAnims = new CAnimObject[type.maxLevel];
        for (int i=0; i < type.maxLevel; i++) {
        	levelAnims[i] = new CAnimObject(type.frames[i], activity);
        }
        
        levelDamage = (int) (type.baseDamage * type.damageFactor);
        // A larger delayScale means faster fire. Example: 1.2 / 1.5 gives a 0.8 cooldown in dt
        // units.
        fireDelay = t.fireDelay / t.fireRateFactor;
        
        /* set pivot for icon centering */
        if (type.icon != null) {
        	iconPivot.X = type.icon.Width / 2;
        	iconPivot.Y = type.icon.Height / 2;
        }
        
        /* load headAnimation for alternate turret frames */
        if (type.alternateFrames != null) {
        	headPivot.X=type.alternateFrames[level-1].getTexture().Width / 2;
        	headPivot.Y=type.alternateFrames[level-1].getTexture().Height / 2;
        	
        	headAnim = new CAnimObject(type.alternateFrames[level-1], activity);
        
        } else headAnim=null;
        
        /* set pivot for frames centering */
        framePivot.X=levelAnims[0].getTexture().Width / 2;
        framePivot.Y=levelAnims[0].getTexture().Height / 2;
        
        maxRadius = type.radius * type.rangeFactor;
        radiusSq = maxRadius * maxRadius;    	
        
        // Example: damages[0] of 10 gives 8. setLevel divides by the same 1.25.
        damage = t.damages[0] / 1.25f; // - Set damage to the first level damage
        
        target = null;
        // A value of 1 means no grow-in. activate() sets spawnFade to 0 to restart it.
        spawnFade = 1;
        // Width is used for both axes, so the base is centred only on square textures.
        origin.X = origin.Y = baseImage.Width / 2;
        rotation = 0;
        currentRotation = 0;
        
        if (t.lockingMode == ELOCKINGMODE.ETERNALLY) {
        	// reset() clears chargeAnim, so the pulse ring reappears only after setType runs
        	// again.
        	chargeAnim = new CAnimObject(t.bulletType[0].anim, activity);
        }
    }

    /** just remove placed turret and deactivate */
    public void removeTower() {
    	if (!isThere) return;
        isActivated = false;
        
        /* also stop formation moving to this place */
        CTowerIcons f = activity.gameLoopScreen.towerOptionsIcons;
        // The position matches exactly because formation targets are taken from tower positions.
        if (f.visible && f.pos.X==pos.X && f.pos.Y==pos.Y) {        	
        	f.hideIcons();
        }        
                
        levelDamage = (int) (type.baseDamage * type.damageFactor);
        fireDelay = type.fireDelay / type.fireRateFactor;
        setRadius(type.radius * type.rangeFactor);
        // Level becomes 1 before the enhancer checks below, so they read upgrades[0], the level 1
        // upgrade.
        level=1;
        isThere = false;
        target = null;
        chargeAnim = null;
        
        /* for range enhancer towers, cancel all range enhanced affected towers */
        if (type.bulletType[level-1].bulletType==EBULLETTYPE.RANGEENHANCER) {
        	for (int i=0; i < activity.gameLoopScreen.maxTower; i++) {
        		CTower p = activity.gameLoopScreen.tower[i];
        		if (!p.isThere) continue;
        		
        		if (p.type.bulletType[level-1].bulletType!=EBULLETTYPE.RANGEENHANCER)
        			p.radiusFactor = 1.0f;
        	}
        } else if (type.bulletType[level-1].bulletType==EBULLETTYPE.POWERENHANCER) {
        	for (int i=0; i < activity.gameLoopScreen.maxTower; i++) {
        		CTower p = activity.gameLoopScreen.tower[i];
        		if (!p.isThere) continue;
        		
        		if (p.type.bulletType[level-1].bulletType!=EBULLETTYPE.POWERENHANCER)
        			p.powerFactor = 1.0f;
        	}        	
        }
        
        /* unlock tile */
        activity.gameLoopScreen.levelArray[(int)(pos.X / activity.TILESIZE.X)][(int)(pos.Y / activity.TILESIZE.Y)].towerPlaced =	false;        
    }
  
    /** draw level preview */
    public void drawBeforeEnemy(Color col) {
    	// drawBeforeEnemy draws exactly the NONE-priority DAMAGE and enhancer towers, and draw
    	// draws the rest. Each placed tower is therefore drawn by one of them only.
    	if (!isThere) return;    	
    	
        // screen position of the tower
        drawPos.X=pos.X+activity.gameLoopScreen.globalDrawXOffset;
        drawPos.Y=pos.Y+activity.gameLoopScreen.globalDrawYOffset;	// move all base to selfmade offset
    	
        if (type.lockingMode==ELOCKINGMODE.NONE && 
        		(type.bulletType[level-1].bulletType==EBULLETTYPE.DAMAGE ||
        		type.bulletType[level-1].bulletType==EBULLETTYPE.POWERENHANCER ||
        		type.bulletType[level-1].bulletType==EBULLETTYPE.RANGEENHANCER)) {
        	
        	
            if (type.icon != null) {
            	// add icon position offset to center the tower
                batch.Draw(
                        type.icon,
                        drawPos,
                        null,
                        col, 
                        0.0f,
                        iconPivot,
                        1,SpriteEffects.None, 0);
            }
            
            CAnimObject anim = levelAnims[level-1]; // current level frame
            batch.Draw(
            		anim.getTexture(),
            		drawPos, 
                    null,
                    col, 
                    -currentRotation,
                    framePivot,
                    1, SpriteEffects.None, 0);        	
        }
    }
    
    /**
     * Draws the turret and any active effects if placed within the tiles and active on screen.
     * @param col draw colour
     */
    public void draw(Color col) {
    	if (!isThere) return;
    	
        // screen position of the tower
        drawPos.X=pos.X+activity.gameLoopScreen.globalDrawXOffset;
        drawPos.Y=pos.Y+activity.gameLoopScreen.globalDrawYOffset;	// move all base to selfmade offset
        
        /* damage and enhancer towers are drawn by drawBeforeEnemy */
        if (type.lockingMode!=ELOCKINGMODE.NONE || 
        		(type.bulletType[level-1].bulletType!=EBULLETTYPE.DAMAGE &&
        		type.bulletType[level-1].bulletType!=EBULLETTYPE.POWERENHANCER &&
        		type.bulletType[level-1].bulletType!=EBULLETTYPE.RANGEENHANCER)) {
        	
	        if (type.icon != null) {
	        	// add icon position offset to center the tower
	            batch.Draw(
	                    type.icon,
	                    drawPos,
	                    null,
	                    col, 
	                    0.0f,
	                    iconPivot,
	                    1,SpriteEffects.None, 0);
	        }
	        
            // Effect towers pick frames by remaining time. frames[0] is used while effectTime >
            // 0.15. frames[1] is drawn once when it drops to 0.15 or below. frames[2] is used
            // afterwards. introPlayed is cleared only by setType.
            if ((type.lockingMode==ELOCKINGMODE.NONE && type.bulletType[level-1].bulletType==EBULLETTYPE.STOPWALL) ||
            	(type.lockingMode==ELOCKINGMODE.NONE && type.bulletType[level-1].bulletType==EBULLETTYPE.SPEEDREDUCER)) {
            	// animated multi frame tower (e.g. Sesphus)
            	
            	if (lifeTime>0.15f) {
					// idle frame while enough effect time is left
					batch.Draw(
							type.frames[0].getTexture(), 
							drawPos, 
							null, 
							col,
							-currentRotation, 
							framePivot, 
							1, SpriteEffects.None, 0);
	            	
            	} else if (introPlayed==0) {
            		// play intro
					batch.Draw(
							type.frames[1].getTexture(), 
							drawPos, 
							null,
							col, 
							-currentRotation, 
							framePivot, 
							1, SpriteEffects.None, 0);
            		
					introPlayed=1;
            	} else
            		// keep fading Sisphus
					batch.Draw(
							type.frames[2].getTexture(), 
							drawPos, 
							null,
							col, 
							-currentRotation, 
							framePivot, 
							1, SpriteEffects.None, 0);
					
            		
            	
            } else {
            	// level based single frame turret (for normal basic towers)
	            // choose level based frame
				batch.Draw(
						levelAnims[level-1].getTexture(), 
						drawPos, 
						null,
						col, 
						-currentRotation,
						framePivot,
						1, SpriteEffects.None, 0);
            }
        }

        // Scale is pulse / halfWidth, so the frame's half width matches the pulse radius. Example:
        // pulse 150 with halfWidth 64 gives 2.34. Alpha runs from 1.5 at the start to 0.5 when
        // pulse equals radius.
        if (pulse > 0 && chargeAnim!=null) {
        	/* draw the charging puls for towers with endless charging */
            tempVec.X = chargeAnim.getTexture().Width / 2;
            tempVec.Y = chargeAnim.getTexture().Height / 2;
                
            float alpha = 1 - (pulse/maxRadius)+0.5f; // adjust the alpha to grow with pulse and make it less intense at the end
            
            MiscHelper.getNewColorFromAlpha(col, chargeTint, alpha);

            batch.Draw(
            		chargeAnim.getTexture(),
            		drawPos,
            		null, 
                    chargeTint,
                    0, 
                    tempVec, 
                    pulse*(1.0f/chargeAnim.getTexture().halfWidth), SpriteEffects.None, 0); // scale to the pulse distance
       }

    }

    /**
     * Draws projectiles, bullets and the head of the turret.
     */
    public void drawBullets(Color col) {
    	if (!isThere) return;
    	
		if (type.bulletType!=null) {
			/* Handle special animations that interact with the enemies */
	    	if (type.bulletType[level-1].tail!=null) {
				/* need to be drawn on top of everything */
				for (int j=0; j < 5; j++) {
					for (int i=0; i < projectileCount; i++) {
						// A particle brighter than the draw colour's alpha has all four channels
						// set to that alpha, so particles fade with the screen.
						if (projectiles[j][i].isThere) {
							// manually adapt the maximum allowe alpha value
							if (projectiles[j][i].alpha.a > col.a) {
								projectiles[j][i].alpha.r = col.a;
								projectiles[j][i].alpha.g = col.a;
								projectiles[j][i].alpha.b = col.a;
								projectiles[j][i].alpha.a = col.a;
								
							}

				            drawPos.X=projectiles[j][i].pos.X+activity.gameLoopScreen.globalDrawXOffset;
				            drawPos.Y=projectiles[j][i].pos.Y+activity.gameLoopScreen.globalDrawYOffset;	// move all base to selfmade offset
							
							batch.Draw(
									type.bulletType[level-1].tail.getTexture(), 
									drawPos, 
									null, 
									projectiles[j][i].alpha, 
									projectiles[j][i].rotation, 
									projectiles[j][i].origin, 
									projectiles[j][i].scale, SpriteEffects.None, 0);
						}
					}
	            }
	    	}
	        for (int i = 0; i < 5; ++i) {
	            CBullet b =  bullets[i];
	            if (!b.active) continue;
	            b.draw(col);            
	        }    	    		  
		}
    	
		/* draw animated head image */
		if (type.alternateFrames != null) {
	    // consider when head is moved by effect render the rotating head a little differently
	    if (type.lockingMode==ELOCKINGMODE.NONE && type.bulletType[level-1].bulletType==EBULLETTYPE.SPEEDREDUCER) {
	    	// The head is displaced from the centre by sway pixels along -heading+π/2, giving a
	    	// side-to-side swing of up to 50 px.
	    	float w = -currentRotation;
	    	
	    	MathHelper.setFromAngle(w+(float)Math.PI*0.5f, sway, drawPos); // apply wind sway to the angle
	    	drawPos.Add(pos);
	    	
	        drawPos.X=drawPos.X+activity.gameLoopScreen.globalDrawXOffset;
	        drawPos.Y=drawPos.Y+activity.gameLoopScreen.globalDrawYOffset;
	    	
			batch.Draw(
					headAnim.getTexture(), 
					drawPos, 
					null, 	          
					col, 
					-currentRotation,
					headPivot,
					1, SpriteEffects.None, 0);
	    	
	    	
	    } else
	    if (!headAnim.isEnd()) {
			
	        drawPos.X=pos.X+activity.gameLoopScreen.globalDrawXOffset;
	        drawPos.Y=pos.Y+activity.gameLoopScreen.globalDrawYOffset;
			
			
			batch.Draw(
					headAnim.getTexture(), 
					drawPos, 
					null, 	          
					col, 
					-currentRotation,
					headPivot,
					1, SpriteEffects.None, 0);
	    }
		}    			
    	
    }

    /* handle specific types of towers here, e.g. eternal pulse */
    public void update(float dt) {
    	if (!isThere) return;
    	
        if (spawnFade<1) {
        	// make the turret spawn itself
        	spawnFade += dt * 8.0f;
        	if (spawnFade>1) spawnFade = 1;
        }
        {        	 
        	// advance the current level animation
        	CAnimObject anim = levelAnims[level-1];
        	anim.update(dt);
        }
        
        CTowerType tType = type;
        CAnimObject[] alternateFrames = tType.alternateFrames;
        
        // Calculate muzzle point once before target handling
        MathHelper.setFromAngle(-currentRotation, tType.muzzleOffset, drawPos);
        drawPos.X=drawPos.X+pos.X;
        drawPos.Y=drawPos.Y+pos.Y;

        // maxR includes the range enhancer bonus. Example: radius 80 with rangeFactor 2 gives 160.
        float maxR = maxRadius * radiusFactor;
        CEnemy tempT=null;	// best target by the tower's priority
        CEnemy aimTarget=null;	// enemy the next shot is fired at
        switch (tType.lockingMode) {
	        case NEAREST:
	        case NEAREST_TILLDEATH:
	        case NEAREST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameLoopScreen.getNearestEnemy(pos, tType.minRadius, maxR, drawPos);
	            break;
	        case NEAREST_NOTFLAME_FLAMER:
	        	tempT = activity.gameLoopScreen.getNearestNotFlameEnemy(pos, tType.minRadius, maxR, drawPos);
	        	break;
	        case FAREST:
	        case FAREST_TILLDEATH:
	        case FAREST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameLoopScreen.getFarestEnemy(pos, maxR);
	            break;
	        case FASTEST:
	        case FASTEST_TILLDEATH:
	        case FASTEST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameLoopScreen.getFastestEnemy(pos, maxR);
	            break;
	        case SLOWEST:
	        case SLOWEST_TILLDEATH:
	        case SLOWEST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameLoopScreen.getSlowestEnemy(pos, maxR);
	            break;
        }
	            
		/* eternally has no target search, it damages everything inside its pulse */
        if (tType.lockingMode == ELOCKINGMODE.ETERNALLY) {
	        	if (this.chargeAnim!=null) this.chargeAnim.update(dt);
	        	
	        	if (fireCooldown <=0) {
	        		if (pulse >= maxR || pulse==0) {
	        			// start the next pulse
			            fireCooldown = fireDelay;
			            
	                    pulse = 1; // start the pulse                    
	                    if (tType.alternateFrames!=null)
	                    	headAnim.reset();	// start rewind animation from scratch
	        		} else {
	        			fireCooldown -=dt;
	        		}
	        	} else {
	        		fireCooldown -=dt;
	        	}	

	            // The reset happens before the damage pass, so a pulse that has passed maxR deals
	            // no damage on that frame.
	            if (pulse > maxR) pulse = 0; // reset after completion
	            if (pulse > 0) {	
	            	// make all enemies inside the circle get some damage 
	            	for (int i=0; i < activity.gameLoopScreen.currentWaveMaxEnemy; i++) {
	            		CEnemy e=activity.gameLoopScreen.enemy[i];
	            		if (!e.isThere) continue;
	            		
	            		Vector2.Sub(e.pos, pos, tempVec);

	            		if (tempVec.Length() > pulse) continue;
	            		
	                    int dmg = activity.gameLoopScreen.getDamage(
	                    		activity.gameLoopScreen.enemy[i], 
	                    		tType.bulletType[level-1], (int) (levelDamage*powerFactor));	                    

	                    /* deal damage per tick */
	                    activity.gameLoopScreen.enemy[i].slow(dmg);	// use the same value for now
	                    // Scaling by dt makes dmg a rate per unit of dt. flashFor still receives
	                    // the unscaled value.
	                    activity.gameLoopScreen.enemy[i].damage(dmg * dt); // to get the right damage per second
	                    
	            	}           		
	            	
	            pulse += 300 * dt; // grow radius in pixels per second
	            
	            
	            }
	            
	         // specific upgrade effects
        } else if (tType.lockingMode == ELOCKINGMODE.NONE) {
	        	if (tType.bulletType!=null) {
		        	/* range enhancer look for other towers in radius and 
		        	 * double their range */
		        	if (tType.bulletType[level-1].bulletType==EBULLETTYPE.RANGEENHANCER) {
		        		for (int i=0; i < activity.gameLoopScreen.maxTower; i++) {
		        			CTower p = activity.gameLoopScreen.tower[i];
		        			if (!p.isThere) continue;
		        			
		        			if (p.type.bulletType[p.level-1].bulletType!=EBULLETTYPE.RANGEENHANCER) {
			                    Vector2.Sub(
			                    		p.pos,
			                    		pos,
			                    		tempVec);
			                    		
			                    float dist = tempVec.Length();
			                    if (this.maxRadius+(activity.gameLoopScreen.tower[i].clickRect.Width/2.0f) >= dist) {
			                    	activity.gameLoopScreen.tower[i].radiusFactor = 2.0f;
			                    }		        				
		        			}	        			
		        		}
		        		        		
			        	
			        }
			        /** PowerEnhancer */
		        	if (tType.bulletType[level-1].bulletType==EBULLETTYPE.POWERENHANCER) {
		        		for (int i=0; i < activity.gameLoopScreen.maxTower; i++) {
		        			CTower p = activity.gameLoopScreen.tower[i];
		        			if (!p.isThere) continue;
		        			
		        			if (p.type.bulletType[p.level-1].bulletType!=EBULLETTYPE.POWERENHANCER) {
			                    Vector2.Sub(
			                    		p.pos,
			                    		pos,
			                    		tempVec);
			                    		
			                    float dist = tempVec.Length();
			                    if (this.maxRadius+(activity.gameLoopScreen.tower[i].clickRect.Width/2.0f) >= dist) {
			                    	activity.gameLoopScreen.tower[i].powerFactor = 1.5f;
			                    }		        				
		        			}	        			
		        		}
		        		        		
			        	
			        }
			        
			        /** Speed reducer damages all enemies inside its area while swaying. */
		        	if (tType.bulletType[level-1].bulletType==EBULLETTYPE.SPEEDREDUCER) {
		        		for (int i=0; i < activity.gameLoopScreen.currentWaveMaxEnemy; i++) {
		        			CEnemy e = activity.gameLoopScreen.enemy[i];
		        			if (!e.isThere) continue;
		        			
		                    Vector2.Add(
		                    		e.pos,
		                    		Vector2.Zero,
		                    		tempVec);	// calculate a virtual position at the middle bottom of the enemy
		                    		
		                    		Vector2.Sub(tempVec, pos, tempVec);
		                    
		                    float dist = tempVec.Length();
		                    if (dist < clickRect.Width/2.0f) {
			                    
		                    	int dmg = activity.gameLoopScreen.getDamage(
			                    		activity.gameLoopScreen.enemy[i], 
			                    		tType.bulletType[level-1], (int) (levelDamage*powerFactor));	                    

			                    /* deal damage per tick */
			                    activity.gameLoopScreen.enemy[i].slow(dmg);	// use the same value for now
			                    activity.gameLoopScreen.enemy[i].damage(dmg * dt); // to get the right damage per second
			                    
			                    effectTriggered = true;	// mark to display the effect for at least one damage tick
			                    
		                    }
		        		}
		        		
		        		/** do the swaying */
		        		if (!swayReverse) {
			        		sway -= 100.0f * dt;
			        		if (sway < -50) {
			        			sway = -50;	// set maximum left
			        			swayReverse = true;
			        		}
		        		} else {
		        			// go max right
			        		sway += 100.0f * dt;
			        		if (sway > 50) {
			        			sway = 50;	// set maximum right
			        			swayReverse = false;
			        		}
		        		}
		        		
		        		/** sum down the effect duration */		        		
	        			if (lifeTime>0) {
	        				
	        				
	        				// to avoid jumpy effects always play the effect to at least one damage tick
	        				if ((effectTriggered || lifeTime <= 0.15f ) ) {
	        					
	        					lifeTime -= dt; 
	        					if (lifeTime<=0) {
	        						lifeTime = 0;
	        						removeTower();	// reset completely
	        					}
	        					effectTriggered=false;
	        				}
	        			}
		        	} 
		        	/** Stop wall halts all enemies inside its area */
		        	else
		        	if (tType.bulletType[level-1].bulletType==EBULLETTYPE.STOPWALL) {
		        		for (int i=0; i < activity.gameLoopScreen.currentWaveMaxEnemy; i++) {
		        			CEnemy e = activity.gameLoopScreen.enemy[i];
		        			if (!e.isThere) continue;
		        			
		                    Vector2.Add(
		                    		e.pos,
		                    		Vector2.Zero,
		                    		tempVec);	// calculate a virtual position at the middle bottom of the enemy
		                    		
		                    		Vector2.Sub(tempVec, pos, tempVec);
		                    
		                    float dist = tempVec.Length();
		                    if (dist < clickRect.Width/2.0f) {
			                    activity.gameLoopScreen.enemy[i].stopMove=true;	// stop the enemies from moving

			                    effectTriggered = true;	// mark to display the effect for at least one damage tick
			                    
		                    }
		        		}
		        		
	        			if (lifeTime>0) {
	        				// to avoid jumpy effects always play the effect to at least one damage tick
	        				if ((effectTriggered || lifeTime <= 0.15f ) ) {
	        					
	        					lifeTime -= dt; 
	        					if (lifeTime<=0) {
	        						lifeTime = 0;
	        						removeTower();	// reset completely
	        					}
	        					effectTriggered=false;
	        				}
	        			}
		        		
		        	}else
		        	/** Bombs enemies within the area and splashes those within the upgrade amount */
		        	if (tType.bulletType[level-1].bulletType==EBULLETTYPE.DAMAGE) {
		        		boolean attack=false;
		        		for (int i=0; i < activity.gameLoopScreen.currentWaveMaxEnemy; i++) {
		        			CEnemy e= activity.gameLoopScreen.enemy[i];
		        			if (!e.isThere) continue;
		        			
		                    Vector2.Add(
		                    		e.pos,
		                    		Vector2.Zero,
		                    		tempVec);
		                    		
		                    		Vector2.Sub(tempVec, pos, tempVec);
		                    
		                    float dist = tempVec.Length();
		                    if (dist < clickRect.Width/2.0f) {
		                    	// compute damage of the turret for the target
			                    
		                    	if (this.type.bulletType[this.level-1].splashRadius>0)
		                    	
		                    	// damage all other enemies within the splash range
		                    	for (int j=0; j < activity.gameLoopScreen.currentWaveMaxEnemy; j++) {
		                    		CEnemy e2= activity.gameLoopScreen.enemy[j];
		                    		if (!e2.isThere || e2==activity.gameLoopScreen.enemy[i]) continue;
		                    		
		                    		Vector2.Sub(
		                    				e2.pos, 
		                    				this.pos, 
		                    				tempVec);
		                    		
		                    		float d = tempVec.Length();
		                    		if (d <= this.type.bulletType[level-1].splashRadius) {

		                    			float dmg = this.type.bulletType[this.level-1].splashRadius;
		                    			dmg = this.type.bulletType[this.level-1].splashRadius;		                    			
		                    			float chance = this.type.bulletType[this.level-1].scaleSplashRadiusDamage;

		                    			int upDmg = (int)(MathHelper.Clamp(powerFactor, 0, 1)*levelDamage);
		                    			
		                    			activity.gameLoopScreen.enemy[j].damage(activity.gameLoopScreen.getDamage(
		                    						activity.gameLoopScreen.enemy[j],		    	                    		
			    	                    		this.type.bulletType[this.level-1],
			    	                    		
			    	                    		(int)(upDmg*powerFactor)));	                    

		                    		}		            		
		                    	}
			                    
		                        int dmg = activity.gameLoopScreen.getDamage(
			                    		e, 
			                    		this.type.bulletType[this.level-1], (int) (levelDamage*powerFactor));

		                        // The compound assignment keeps dmg an int, so any fractional part
		                        // of the multiplied damage is dropped.
		                        dmg *=activity.gameLoopScreen.levelfactor;		                    
			                    e.damage(dmg);

			                    attack=true;
			                    
			                    
		                    }
		        		}
		        		if (attack==true) {
		        			if (this.type.bulletType[level-1].splashRadius>0)
		        				activity.gameLoopScreen.indicateImpact(
		        					this.pos, 
		        					this.type.bulletType[this.level-1].splashRadius*0.7f,
		        					activity.gameLoopScreen.splashAnim, BlendState.AlphaBlend);		        			
		        			
		        			shotSound.play();		        			
		        			removeTower();
		        			
		        		}	
		        		
		        	}
	        	}
	        	
        } else {
	            // For TILLDEATH variants, a kept target is dropped when it leaves maxR or enters
	            // the auraRadius dead zone. The replacement tempT may be null. NOTFLAME also drops
	            // stunned targets. All other priorities retarget every frame.
	            if (target == null) {
	            	target = tempT;
	            	
	            } else {
	            	
	            	switch (type.lockingMode) {
	            	// keep the target while it stays between aura and range
		            case NEAREST_TILLDEATH:
		            case FAREST_TILLDEATH_FLAMER:
		            case FASTEST_TILLDEATH_FLAMER:
		            case NEAREST_TILLDEATH_FLAMER:  
	            	case FAREST_TILLDEATH:
		            case SLOWEST_TILLDEATH:
		            case FASTEST_TILLDEATH:
		            case SLOWEST_TILLDEATH_FLAMER:
		                    Vector2.Add(
		                    		target.pos,
		                    		Vector2.Zero,
		                    		tempVec);

		                    tempVec.Sub(pos);

		                    if ((tempVec.Length() > maxR) || tempVec.Length() <= tType.minRadius)
			            		target = tempT;

		                break;        
	                	
	            	case NEAREST_NOTFLAME_FLAMER:
		                /** also check for stunned enemies */
		                if (target.fireTime>0) { 
		                	target = tempT;
		                	
		                	break;
		                }
		            	
	                    Vector2.Add(
	                    		target.pos,
	                    		Vector2.Zero,
	                    		tempVec);
	                    

	                    tempVec.Sub(pos);

	                    if ((tempVec.Length() > maxR) || tempVec.Length() <= tType.minRadius)
		            		target = tempT;
	                    
	                		break;
	                
	                
		            default:
		            	// always replace targets with the current
		            	target = tempT;            	
	            	}
	            	
	            	
	            }
            	
	            // A selected turret aims at the selected point even with no target. Special types
	            // aim at the first alive enemy whose hit box crosses the line to the point. That
	            // may be none, which blocks the shot. Other types use enemies[0].
	            if (target != null || activity.gameLoopScreen.fingerControledTower==this) {
	            	
	            	if (activity.gameLoopScreen.fingerControledTower==this)
	            	{
	                    Vector2.Add(
	                    		activity.gameLoopScreen.fingerControlPos,
	                    		Vector2.Zero,
	                    		tempVec);
	                    selectedPos=activity.gameLoopScreen.fingerControlPos;
	                    
	                    /** for special rockets aim to the selection, for normal towers to the all enemies spot */
	                    if (type == activity.gameLoopScreen.TowerType6) {
	                    	// detect the first enemy on the line to the selection
		                    	for (int i=0; i < activity.gameLoopScreen.currentWaveMaxEnemy; i++)
		                    	{		                    	
		                    		CEnemy alien=activity.gameLoopScreen.enemy[i];
		                    		if (!alien.isThere) continue;
		                    		if (MathHelper.Line2BoxIntersect(selectedPos, pos, alien.pointRect)) {
		                    			aimTarget = activity.gameLoopScreen.enemy[i]; 
		                    			break;
		                    		}
		                    	}
		                    	
	                    } else
	                    	aimTarget = activity.gameLoopScreen.enemy[0]; // given default enemy
	            	} else {
	                    Vector2.Add(
	                    		target.pos,
	                    		Vector2.Zero,
	                    		tempVec);	  
	                    selectedPos=null;
	                    aimTarget = target;
	            	}

	            	
                    // compute direction vector from turret to target
                    Vector2.Sub(
                    		pos, 
                    		tempVec, 
                    		tempVec);
                    
                    while (currentRotation > (float)Math.PI * 2) currentRotation -= (float)Math.PI * 2;
                    while (currentRotation < 0) currentRotation += (float)Math.PI * 2;

                    // compute desired turn heading from direction
                    rotation =
                            (float)(Math.atan2(
                            		tempVec.X, 
                            		tempVec.Y) - Math.PI * 1.5); // fix axis direction

                    	while (rotation < 0) rotation += (float)Math.PI * 2;
                    	
                    while (rotation > (float)Math.PI * 2) rotation -= (float)Math.PI * 2;

	                    // The turn runs at 5 rad per unit of dt in the shorter direction. Both
	                    // angles are normalised into [0, 2π] above, so a difference above π means
	                    // going the other way round is shorter.
	                    if (rotation > currentRotation) 
	                    {
	                    	if (rotation-currentRotation > (float)Math.PI) 	// turn left when other angle is to close
	                    		currentRotation = currentRotation-dt*5;
	                    	else
	                    		currentRotation = currentRotation+dt*5;	// turn right one beep
	                    } else
	                    if (rotation < currentRotation) 
	                    {
	                    	if (currentRotation-rotation > (float)Math.PI) 	// turn right when other angle is to close
	                    		currentRotation = currentRotation+dt*5;
	                    	else
	                    		currentRotation = currentRotation+-dt*5;	// turn left one beep
	                    }
	                    
                   
	                    /* if turner is pretty close to enemy->show normal even if still calculating the heading */
	                    if (MathHelper.Max(rotation, currentRotation) - MathHelper.Min(rotation, currentRotation) < 0.3)
	                    	currentRotation = rotation;
                    
	                    
	                    if (fireCooldown <= 0f) {
	                    	// Shots need heading to equal targetHeading exactly, which in practice
	                    	// happens only after the 0.3 rad snap above or after setAngle. A
	                    	// turret still turning never fires.
	                    	if (currentRotation==rotation && aimTarget != null) {	// only shoot at the enemy when the turrets aiming correctly
		                    	
			                    // when without frames only the icon will be displaced
				        		if (type.alternateFrames!=null)  {
				        			if (headAnim.isEnd()) {

				        				headAnim.play(1);
					        		}	
				        			
				        		}
								if (tType.frames!=null) {
									levelAnims[level-1].play(1);
								}
		                    	
		                        // schedule next shot
		                        fireCooldown = fireDelay;

		        	            // The cooldown is reset and the shot sound played before the bullet
		        	            // search below. If all five bullets are in flight, the shot is
		        	            // counted but nothing is launched.
		        	            if (shotSound!=null) {
		        	            	shotSound.play();
		        	            }	                        		 

		                        // launch next bullet when heading towards the enemy
		                        for (int i = 0; i < 5; ++i) {
		                            CBullet b =bullets[i];		                     

		                            if (b.active) continue;
		                            
		                            b.launch(
		                                    this,
		                                    pos,
		                                    -(currentRotation-(float)Math.PI/2),
		                                    aimTarget,
		                                    (int) (levelDamage*powerFactor),
		                                    maxR,
		                                    tType.bulletType[level-1],
		                                    selectedPos);
		                            
		                            break;
		                        }	                    	
	                    	} else {
	                    		// stall the turret animation in the cannon moves
	    						levelAnims[level-1].resetState();
	    						levelAnims[level-1].stop();
	                    		
	                    	}
	                    	
	                    	
	                    } else {                    	
	                        fireCooldown -= dt;
	                    }

	            	
	            } else {

	                // The cooldown keeps running without a target, so the turret can fire as soon
	                // as one appears.
	                fireCooldown -= dt;
	            }
        }
        // update bullet movement        

        if (type.bulletType!=null) {
			for (int i = 0; i < 5; ++i) {
				CBullet b =  bullets[i];
				if (!b.active) continue;
				b.update(dt);
			}
			
			if (type.bulletType[level-1].tail!=null) {
				type.bulletType[level-1].tail.update(dt);
				
	            /** -------------- UPDATE SPECIAL UPGRADE ANIMATION PROJECTILES ------------------ */
				for (int j=0; j < 5; j++) {	// for each rocket
					for (int i=0; i < projectileCount; i++) {
						if (!projectiles[j][i].isThere) continue;
						
						
						projectiles[j][i].update(dt);
					}
	            }
				
				
	            /** ------------------RELOAD UPGRADE ANIMATION------------- */
				if (reloadTimer <=0) {
					
					for (int j=0; j < 5; j++) {	// for each rocket
						if (bullets[j].active) {
							for (int i=0; i < projectileCount; i++) {
								if (projectiles[j][i].isThere) continue;
								
								Vector2 pos=new Vector2(bullets[j].position.X, bullets[j].position.Y);
								
								pos.X +=(float)Math.sin(-bullets[j].angle)*30;
								pos.Y +=(float)Math.cos(-bullets[j].angle)*30;
								
								projectiles[j][i].init(
										pos, // starting point 
										tType.tailLifeTime, 
										type.bulletType[level-1].tail.getTexture().Width, 
										type.bulletType[level-1].tail.getTexture().Height, 
										1.0f);
					            break;
							}
						}
					}	                
	                
					if (activity.gameLoopScreen.lowFrame)
						reloadTimer = type.tailTime*2;
					else
						reloadTimer = type.tailTime;
				}
	        	// reloadTimer starts at 0 and is lowered after the check, so the first emission
	        	// happens on the first update.
	        	reloadTimer-=dt;
	        	            	
	        	
	        	
	        	
			} 
			
			
		}
		
		/* animate the head correctly when special animation still playing */
		if (tType.alternateFrames!=null && !headAnim.isEnd()) {			
			headAnim.update(dt);
		}
		
    }

    /** upgrade tower by one level */
    public void upgrade() {
        // The increment happens first, and setLevel clamps to levelCount, so level never exceeds
        // it.
        upgrade(++level);
    }

    /** set the tower level and update stats */
    public void upgrade(int lvl) {
        CTowerType tType = type;
        
        int newLevel = lvl;
        
        // limit new level to maximum level
        if (newLevel > type.maxLevel) newLevel = type.maxLevel;

        // apply radius growth for passed levels
        setRadius(tType.radius * tType.rangeFactor);
        for (int i = 0; i < newLevel; ++i) {
            setRadius(maxRadius + tType.radiusGrowth * maxRadius * i);
        }

        // The damage is baseDamage*(1 + damageGrowth*(level-1)*1.1), then scaled, with truncation to int
        // after each step. Example: base 40, growth 0.2, level 3, scale 1.5 gives 40+17.6=57, then
        // 57*1.5=85.
        levelDamage =  (int) (type.baseDamage + type.baseDamage * (type.damageGrowth * (newLevel - 1) * 1.1f));
        
        levelDamage = (int) (levelDamage * tType.damageFactor);
        
        // The delay is divided by delayGrowth once per level, level 1 included. Example: 1.0 /
        // delayScale 1.0 / 1.25 gives 0.8 at level 1 and 0.64 at level 2.
        fireDelay = tType.fireDelay / tType.fireRateFactor;
        for (int i = 0; i < newLevel; ++i)
            fireDelay /= type.delayGrowth;

        damage = 0;
        
        // sum up all damages of all passed levels
        for (int i = 0; i < newLevel; ++i) {
        	damage+=tType.damages[i];
        }
            
        damage /= 1.25f; // scale the summed damage
        
        // setLevel leaves the turret inactive, so the caller must call activate() again.
        isActivated = false;
        level = newLevel; // finally apply the new level
        
        // The head animation is rebuilt so it matches the new level's frames.
        if (type.alternateFrames!=null) {
        	headAnim=null;
        	headPivot.X=type.alternateFrames[level-1].getTexture().Width / 2;
        	headPivot.Y=type.alternateFrames[level-1].getTexture().Height / 2;
        	
        	headAnim = new CAnimObject(type.alternateFrames[level-1], activity);
        
        }
    }
    
    /** set radius and move the base to the turret position */
    public void setRadius(float r) {
        maxRadius = r;
        radiusSq = r * r;

        // basePos follows position, which keeps the range base drawn under the tower.
        basePos.X = pos.X;
        basePos.Y = pos.Y;
    }

    /** set the base turn heading */
    public void setRotation(float ang) {
        rotation = ang;
        // Setting both angles skips the turn, so the next shot can fire immediately.
        currentRotation = ang;
    }

    /** place turret at exact pixel pos and mark as placed but not active */
    public void setPos(float x, float y) {
        clickRect.X = (int)x;
        clickRect.Y = (int)y;
        // position is the tile centre. Example: 64 px tiles with x=128, y=64 give position (160,
        // 96) and tile [2][1].
        pos.X = x + activity.TILESIZE.X / 2;
        pos.Y = y + activity.TILESIZE.Y / 2;
        isThere = true;
        activity.gameLoopScreen.levelArray[(int)(x / activity.TILESIZE.X)][(int)(y / activity.TILESIZE.Y)].towerPlaced =	true;        
        basePos.X = pos.X;
        basePos.Y = pos.Y;
        tilePos.X = x / activity.TILESIZE.X;
        tilePos.Y = y / activity.TILESIZE.Y;
        
        // Bonuses are cleared on placement, and enhancers reapply them on their next update.
        radiusFactor = 1.0f;
        powerFactor = 1.0f;	
    }

    /** place turret on the board at tile coordinates */
    public void setTilePos(int col, int row) {
        setPos(col * activity.TILESIZE.X, row * activity.TILESIZE.Y);
    }
}
