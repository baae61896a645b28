package de.prilanor.swampdefense2;

import game.engine.Animation2;
import game.engine.BlendMode;
import game.engine.Bounds;
import game.engine.Color;
import game.engine.Geometry;
import game.engine.GameActivity;
import game.engine.RenderDefaults;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;
import game.engine.XmlUtil;
import gamedata.Particle;
import gamedata.TargetPriority;
import gamedata.UpgradeType;

/**
 * One tower slot on the board. setType configures it, place/placeAtTile mark its tile occupied,
 * activate starts it, and reset frees the tile and restores level 1 stats. Bullets and particles
 * come from fixed pools allocated in the constructor.
 */
public class Turret {
    public boolean placed;           
    public Enemy2 target;       
    public TowerType type;
    public SpawnTimer spawnTimer;
    
    // towers effect bonuses
    float  rangeFactor  = 1.0f;       // default range effects
    float  powerFactor  = 1.0f;       // default power effects
    	
    
    public int level = 1;                   // tower level
    
    Animation2 chargeAnim;         // charge animation
    float fireDelay;                // cooldown between shots
    public float radius;            // range radius in pixels
    float radiusSq;         // squared range for fast distance checks
    int range;
    float damage;                   // damage per shot
    float pulse=0;                 // pulse width for eternal puse   
    Color chargeTint = new Color(Color.WHITE); // tint color for chargeSprite
	int introPlayed = 0;
	float sway = 0;   				 // animated swaying for wind effect
	boolean swayReverse = false;	 // sway counter for back and forth swaying
	float effectTime=0;				  // time when any effect is playing that ends with disappearing
	boolean effectTriggered = false;  // sign if an effect was triggered within the last valid time to be played fully
	
	// projectiles per bullet
	int projectileCount = 30;        // max visible sparkle effects
    Particle[][] projectiles;        
    
    public Vec2 position;
    public Vec2 tileCoord = new Vec2();    // tower tile coordinates X;Y

    public boolean active;     // active state

    float fireCooldown;              // time left before next shot
    public Bullet[] bullets;         // up to 5 in-flight bullets
    
    Vec2 drawPos = new Vec2();
    Vec2 tempVec = new Vec2();      // to calculate the targeting
    
    SwampDefense2Activity activity;
    SpriteBatch batch;
    Texture baseImage;
    
    public Vec2 framePivot;        // centers your turret frames
    public Vec2 headPivot;         // centers rotating head sprites    
    
    Animation2 headAnim;	// special animation that can be seperate from the main animation

    float targetHeading;             // target turn direction for turrets
    float heading;                   // current turn direction
    float reloadTimer;               // timer for reloading effects
    float spawnFade; 				// fading in of new towers
    Animation2 levelAnims[];        // hold all level animations
    
    
    Bounds bounds;
    Vec2 basePos, origin;
    public Vec2 iconPivot;         // centers your tower icon sprites
    
    /** selected position for moving rockets to selected point */
    Vec2 selectedPos=null;
    
    public Turret(SwampDefense2Activity a, Texture sprite) {
        activity = a;
        this.batch = GameActivity.scene;
        placed = false;
        baseImage = sprite;

        // preallocate 5 bullets
        
        bullets = new Bullet[5];
        position = new Vec2();
        basePos = new Vec2();
        origin = new Vec2();
        
        // The bounds are inset 1 px per side. Example: a 64x64 button gives width and height 62.
        // place() later sets left and top to the tile corner.
        bounds = new Bounds(1, 1, (int)activity.buttonSize.x-2, (int)activity.buttonSize.y-2);
        
        bullets = new Bullet[5];
        for (int i = 0; i < 5; ++i) bullets[i] = new Bullet(a);
        
        // Rows are indexed by bullet. Row j holds the particles emitted for bullets[j], so both
        // the row count and the bullet count are 5.
        projectiles = new Particle[5][projectileCount];
        for (int i=0; i < projectileCount; ++i)
        	for (int j=0; j < 5; ++j) {
        		projectiles[j][i] = new Particle(1.0f, 0.0f);
        	}
        
        	
        framePivot = new Vec2();
        headPivot = new Vec2();
        iconPivot = new Vec2();

    }

    /** activate this turret and reset spawn effect */
    public void activate() {
        active = true;
        spawnFade = 0;
    }

    /** test if point is inside turret area and if placed within tiles */
    public boolean contains(Vec2 pt) {
    	// Unplaced turrets never hit, even if the point lies within the stale bounds.
    	if (!placed) return false;
        return bounds.containsPoint(pt);
    }

    /** drop any references to an enemy being removed */
    public void releaseEnemy(Enemy2 enemy) {
        // Must run before an enemy is removed, so neither the target nor any in-flight bullet
        // keeps a reference to it.
        if (enemy == target) {
            target = null;
        }
        for (int i = 0; i < 5; ++i) {
            Bullet b = bullets[i];
            if (b.inFlight && b.hasTarget) {
                b.releaseTarget(enemy);
            }
        }
    }

    /** deactivate this turret so it stops firing */
    public void deactivate() {
        active = false;
    }

    /** draw the range base of the turret and its aura circle */
    public void drawBase(Color col) {
    	if (!placed || !active) return;
        float sx = 1.0f / baseImage.width;
        drawPos.x=basePos.x+activity.gameScreen.offsetX;
        drawPos.y=basePos.y+activity.gameScreen.offsetY;	// move all base to selfmade offset
        
        // The base texture is scaled so its width equals the range diameter. Example: radius 100,
        // rangeFactor 2, width 256 gives 400/256 ≈ 1.56. spawnFade grows it in from 0.
        batch.addSized(
                baseImage,
                drawPos,
                null,
                col,
                0.0f,
                origin,
                radius * sx * rangeFactor*2 * spawnFade, RenderDefaults.depth, 0);
        
        // draw aura radius if set
        if (type.auraRadius > 0) {
            sx = 1.0f / activity.gameScreen.towerCircleIcon.width;
            batch.addSized(
                    activity.gameScreen.towerCircleIcon,
                    drawPos,
                    null,
                    col,
                    0.0f,
                    origin,
                    type.auraRadius * sx * 2 * spawnFade, RenderDefaults.depth, 0);            	
        }
    }

    /** directly return damage per shot */
    public int getDamage() {
        return (int) damage;
    }

    /** switch to a new turret type and reset level, range, delay, radius and bullets */
    public void setType(TowerType t) {
    	effectTriggered=false;
    	introPlayed = 0;
    	sway = 0;
    	swayReverse = false;
    	
        for (int i = 0; i < 5; i++) {
            bullets[i].inFlight = false; 
        }
        // Level is not changed here, and the head frames below use the current level.
        effectTime = t.effectDuration;
        rangeFactor = 1.0f;
    	
    	spawnTimer = t.spawnTimer;
        type = t;
        
        /* load all level animations */
        levelAnims = new Animation2[type.levelCount];
        for (int i=0; i < type.levelCount; i++) {
        	levelAnims[i] = new Animation2(type.frames[i], activity);
        }
        
        range = (int) (type.baseRange * type.rangeScale);
        // A larger delayScale means faster fire. Example: 1.2 / 1.5 gives a 0.8 cooldown in dt
        // units.
        fireDelay = t.fireDelay / t.delayScale;
        
        /* set pivot for icon centering */
        if (type.icon != null) {
        	iconPivot.x = type.icon.width / 2;
        	iconPivot.y = type.icon.height / 2;
        }
        
        /* load headAnimation for alternate turret frames */
        if (type.alternateFrames != null) {
        	headPivot.x=type.alternateFrames[level-1].getCurrentFrame().width / 2;
        	headPivot.y=type.alternateFrames[level-1].getCurrentFrame().height / 2;
        	
        	headAnim = new Animation2(type.alternateFrames[level-1], activity);
        
        } else headAnim=null;
        
        /* set pivot for frames centering */
        framePivot.x=levelAnims[0].getCurrentFrame().width / 2;
        framePivot.y=levelAnims[0].getCurrentFrame().height / 2;
        
        radius = type.radius * type.radiusScale;
        radiusSq = radius * radius;    	
        
        // Example: damages[0] of 10 gives 8. setLevel divides by the same 1.25.
        damage = t.damages[0] / 1.25f; // - Set damage to the first level damage
        
        target = null;
        // A value of 1 means no grow-in. activate() sets spawnFade to 0 to restart it.
        spawnFade = 1;
        // Width is used for both axes, so the base is centred only on square textures.
        origin.x = origin.y = baseImage.width / 2;
        targetHeading = 0;
        heading = 0;
        
        if (t.targetPriority == TargetPriority.ETERNALLY) {
        	// reset() clears chargeAnim, so the pulse ring reappears only after setType runs
        	// again.
        	chargeAnim = new Animation2(t.upgrades[0].frames, activity);
        }
    }

    /** just remove placed turret and deactivate */
    public void reset() {
    	if (!placed) return;
        active = false;
        
        /* also stop formation moving to this place */
        FormationRegion f = activity.gameScreen.formation;
        // The position matches exactly because formation targets are taken from tower positions.
        if (f.active && f.target.x==position.x && f.target.y==position.y) {        	
        	f.stop();
        }        
                
        range = (int) (type.baseRange * type.rangeScale);
        fireDelay = type.fireDelay / type.delayScale;
        setRadius(type.radius * type.radiusScale);
        // Level becomes 1 before the enhancer checks below, so they read upgrades[0], the level 1
        // upgrade.
        level=1;
        placed = false;
        target = null;
        chargeAnim = null;
        
        /* for range enhancer towers, cancel all range enhanced affected towers */
        if (type.upgrades[level-1].type==UpgradeType.RANGEENHANCER) {
        	for (int i=0; i < activity.gameScreen.turretCount; i++) {
        		Turret p = activity.gameScreen.turrets[i];
        		if (!p.placed) continue;
        		
        		if (p.type.upgrades[level-1].type!=UpgradeType.RANGEENHANCER)
        			p.rangeFactor = 1.0f;
        	}
        } else if (type.upgrades[level-1].type==UpgradeType.POWERENHANCER) {
        	for (int i=0; i < activity.gameScreen.turretCount; i++) {
        		Turret p = activity.gameScreen.turrets[i];
        		if (!p.placed) continue;
        		
        		if (p.type.upgrades[level-1].type!=UpgradeType.POWERENHANCER)
        			p.powerFactor = 1.0f;
        	}        	
        }
        
        /* unlock tile */
        activity.gameScreen.tiles[(int)(position.x / activity.buttonSize.x)][(int)(position.y / activity.buttonSize.x)].occupied =	false;        
    }
  
    /** draw level preview */
    public void drawPreview(Color col) {
    	// drawPreview draws exactly the NONE-priority DAMAGE and enhancer towers, and drawTower
    	// draws the rest. Each placed tower is therefore drawn by one of them only.
    	if (!placed) return;    	
    	
        // screen position of the tower
        drawPos.x=position.x+activity.gameScreen.offsetX;
        drawPos.y=position.y+activity.gameScreen.offsetY;	// move all base to selfmade offset
    	
        if (type.targetPriority==TargetPriority.NONE && 
        		(type.upgrades[level-1].type==UpgradeType.DAMAGE ||
        		type.upgrades[level-1].type==UpgradeType.POWERENHANCER ||
        		type.upgrades[level-1].type==UpgradeType.RANGEENHANCER)) {
        	
        	
            if (type.icon != null) {
            	// add icon position offset to center the tower
                batch.addSized(
                        type.icon,
                        drawPos,
                        null,
                        col, 
                        0.0f,
                        iconPivot,
                        1,RenderDefaults.depth, 0);
            }
            
            Animation2 anim = levelAnims[level-1]; // current level frame
            batch.addSized(
            		anim.getCurrentFrame(),
            		drawPos, 
                    null,
                    col, 
                    -heading,
                    framePivot,
                    1, RenderDefaults.depth, 0);        	
        }
    }
    
    /**
     * Draws the turret and any active effects if placed within the tiles and active on screen.
     * @param col draw colour
     */
    public void drawTower(Color col) {
    	if (!placed) return;
    	
        // screen position of the tower
        drawPos.x=position.x+activity.gameScreen.offsetX;
        drawPos.y=position.y+activity.gameScreen.offsetY;	// move all base to selfmade offset
        
        /* damage and enhancer towers are drawn by drawPreview */
        if (type.targetPriority!=TargetPriority.NONE || 
        		(type.upgrades[level-1].type!=UpgradeType.DAMAGE &&
        		type.upgrades[level-1].type!=UpgradeType.POWERENHANCER &&
        		type.upgrades[level-1].type!=UpgradeType.RANGEENHANCER)) {
        	
	        if (type.icon != null) {
	        	// add icon position offset to center the tower
	            batch.addSized(
	                    type.icon,
	                    drawPos,
	                    null,
	                    col, 
	                    0.0f,
	                    iconPivot,
	                    1,RenderDefaults.depth, 0);
	        }
	        
            // Effect towers pick frames by remaining time. frames[0] is used while effectTime >
            // 0.15. frames[1] is drawn once when it drops to 0.15 or below. frames[2] is used
            // afterwards. introPlayed is cleared only by setType.
            if ((type.targetPriority==TargetPriority.NONE && type.upgrades[level-1].type==UpgradeType.STOPWALL) ||
            	(type.targetPriority==TargetPriority.NONE && type.upgrades[level-1].type==UpgradeType.SPEEDREDUCER)) {
            	// animated multi frame tower (e.g. Sesphus)
            	
            	if (effectTime>0.15f) {
					// idle frame while enough effect time is left
					batch.addSized(
							type.frames[0].getCurrentFrame(), 
							drawPos, 
							null, 
							col,
							-heading, 
							framePivot, 
							1, RenderDefaults.depth, 0);
	            	
            	} else if (introPlayed==0) {
            		// play intro
					batch.addSized(
							type.frames[1].getCurrentFrame(), 
							drawPos, 
							null,
							col, 
							-heading, 
							framePivot, 
							1, RenderDefaults.depth, 0);
            		
					introPlayed=1;
            	} else
            		// keep fading Sisphus
					batch.addSized(
							type.frames[2].getCurrentFrame(), 
							drawPos, 
							null,
							col, 
							-heading, 
							framePivot, 
							1, RenderDefaults.depth, 0);
					
            		
            	
            } else {
            	// level based single frame turret (for normal basic towers)
	            // choose level based frame
				batch.addSized(
						levelAnims[level-1].getCurrentFrame(), 
						drawPos, 
						null,
						col, 
						-heading,
						framePivot,
						1, RenderDefaults.depth, 0);
            }
        }

        // Scale is pulse / halfWidth, so the frame's half width matches the pulse radius. Example:
        // pulse 150 with halfWidth 64 gives 2.34. Alpha runs from 1.5 at the start to 0.5 when
        // pulse equals radius.
        if (pulse > 0 && chargeAnim!=null) {
        	/* draw the charging puls for towers with endless charging */
            drawPos.x = chargeAnim.getCurrentFrame().width / 2;
            drawPos.y = chargeAnim.getCurrentFrame().height / 2;
                
            float alpha = 1 - (pulse/radius)+0.5f; // adjust the alpha to grow with pulse and make it less intense at the end
            
            XmlUtil.clampAlphaToMax(col, chargeTint, alpha);

            batch.addSized(
            		chargeAnim.getCurrentFrame(),
            		drawPos,
            		null, 
                    chargeTint,
                    0, 
                    drawPos, 
                    pulse*(1.0f/chargeAnim.getCurrentFrame().halfWidth), RenderDefaults.depth, 0); // scale to the pulse distance
       }

    }

    /**
     * Draws projectiles, bullets and the head of the turret.
     */
    public void drawTopLayer(Color col) {
    	if (!placed) return;
    	
		if (type.upgrades!=null) {
			/* Handle special animations that interact with the enemies */
	    	if (type.upgrades[level-1].animation!=null) {
				/* need to be drawn on top of everything */
				for (int j=0; j < 5; j++) {
					for (int i=0; i < projectileCount; i++) {
						// A particle brighter than the draw colour's alpha has all four channels
						// set to that alpha, so particles fade with the screen.
						if (projectiles[j][i].active) {
							// manually adapt the maximum allowe alpha value
							if (projectiles[j][i].tint.alpha > col.alpha) {
								projectiles[j][i].tint.red = col.alpha;
								projectiles[j][i].tint.green = col.alpha;
								projectiles[j][i].tint.blue = col.alpha;
								projectiles[j][i].tint.alpha = col.alpha;
								
							}

				            drawPos.x=projectiles[j][i].position.x+activity.gameScreen.offsetX;
				            drawPos.y=projectiles[j][i].position.y+activity.gameScreen.offsetY;	// move all base to selfmade offset
							
							batch.addSized(
									type.upgrades[level-1].animation.getCurrentFrame(), 
									drawPos, 
									null, 
									projectiles[j][i].tint, 
									projectiles[j][i].rotation, 
									projectiles[j][i].origin, 
									projectiles[j][i].scale, RenderDefaults.depth, 0);
						}
					}
	            }
	    	}
	        for (int i = 0; i < 5; ++i) {
	            Bullet b =  bullets[i];
	            if (!b.inFlight) continue;
	            b.draw(col);            
	        }    	    		  
		}
    	
		/* draw animated head image */
		if (type.alternateFrames != null) {
	    // consider when head is moved by effect render the rotating head a little differently
	    if (type.targetPriority==TargetPriority.NONE && type.upgrades[level-1].type==UpgradeType.SPEEDREDUCER) {
	    	// The head is displaced from the centre by sway pixels along -heading+π/2, giving a
	    	// side-to-side swing of up to 50 px.
	    	float w = -heading;
	    	
	    	Geometry.setFromAngle(w+(float)Math.PI*0.5f, sway, drawPos); // apply wind sway to the angle
	    	drawPos.addInPlace(position);
	    	
	        drawPos.x=drawPos.x+activity.gameScreen.offsetX;
	        drawPos.y=drawPos.y+activity.gameScreen.offsetY;
	    	
			batch.addSized(
					headAnim.getCurrentFrame(), 
					drawPos, 
					null, 	          
					col, 
					-heading,
					headPivot,
					1, RenderDefaults.depth, 0);
	    	
	    	
	    } else
	    if (!headAnim.isFinished()) {
			
	        drawPos.x=position.x+activity.gameScreen.offsetX;
	        drawPos.y=position.y+activity.gameScreen.offsetY;
			
			
			batch.addSized(
					headAnim.getCurrentFrame(), 
					drawPos, 
					null, 	          
					col, 
					-heading,
					headPivot,
					1, RenderDefaults.depth, 0);
	    }
		}    			
    	
    }

    /* handle specific types of towers here, e.g. eternal pulse */
    public void update(float dt) {
    	if (!placed) return;
    	
        if (spawnFade<1) {
        	// make the turret spawn itself
        	spawnFade += dt * 8.0f;
        	if (spawnFade>1) spawnFade = 1;
        }
        {        	 
        	// advance the current level animation
        	Animation2 anim = levelAnims[level-1];
        	anim.update(dt);
        }
        
        TowerType tType = type;
        Animation2[] alternateFrames = tType.alternateFrames;
        
         for (int i = 0; i < 5; ++i) {
            Bullet b = bullets[i];
            if (!b.inFlight) continue;
            b.update(dt);
        }

        // Calculate muzzle point once before target handling
        Geometry.setFromAngle(-heading, tType.muzzleOffset, drawPos);
        drawPos.x=drawPos.x+position.x;
        drawPos.y=drawPos.y+position.y;

        // maxR includes the range enhancer bonus. Example: radius 80 with rangeFactor 2 gives 160.
        float maxR = radius * rangeFactor;
        Enemy2 tempT=null;	// best target by the tower's priority
        Enemy2 aimTarget=null;	// enemy the next shot is fired at
        switch (tType.targetPriority) {
	        case NEAREST:
	        case NEAREST_TILLDEATH:
	        case NEAREST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameScreen.findNearest(position, tType.auraRadius, maxR, drawPos);
	            break;
	        case NEAREST_NOTFLAME_FLAMER:
	        	tempT = activity.gameScreen.findNearestAlt(position, tType.auraRadius, maxR, drawPos);
	        	break;
	        case FAREST:
	        case FAREST_TILLDEATH:
	        case FAREST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameScreen.findFarthest(position, maxR);
	            break;
	        case FASTEST:
	        case FASTEST_TILLDEATH:
	        case FASTEST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameScreen.findFastest(position, maxR);
	            break;
	        case SLOWEST:
	        case SLOWEST_TILLDEATH:
	        case SLOWEST_TILLDEATH_FLAMER:	        	
	            tempT = activity.gameScreen.findSlowest(position, maxR);
	            break;
        }
	            
		/* eternally has no target search, it damages everything inside its pulse */
        if (tType.targetPriority == TargetPriority.ETERNALLY) {
	        	if (this.chargeAnim!=null) this.chargeAnim.update(dt);
	        	
	        	if (fireCooldown <=0) {
	        		if (pulse >= maxR || pulse==0) {
	        			// start the next pulse
			            fireCooldown = fireDelay;
			            
	                    pulse = 1; // start the pulse                    
	                    if (tType.alternateFrames!=null)
	                    	headAnim.rewind();	// start rewind animation from scratch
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
	            	for (int i=0; i < activity.gameScreen.enemyCount; i++) {
	            		Enemy2 e=activity.gameScreen.enemies[i];
	            		if (!e.alive) continue;
	            		
	            		Vec2.subtract(e.position, position, tempVec);

	            		if (tempVec.length() > pulse) continue;
	            		
	                    int dmg = activity.gameScreen.computeDamage(
	                    		activity.gameScreen.enemies[i], 
	                    		tType.upgrades[level-1], (int) (range*powerFactor));	                    

	                    /* deal damage per tick */
	                    activity.gameScreen.enemies[i].flashFor(dmg);	// use the same value for now
	                    // Scaling by dt makes dmg a rate per unit of dt. flashFor still receives
	                    // the unscaled value.
	                    activity.gameScreen.enemies[i].takeDamage(dmg * dt); // to get the right damage per second
	                    
	            	}           		
	            	
	            pulse += 300 * dt; // grow radius in pixels per second
	            
	            
	            }
	            
	         // specific upgrade effects
        } else if (tType.targetPriority == TargetPriority.NONE) {
	        	if (tType.upgrades!=null) {
		        	/* range enhancer look for other towers in radius and 
		        	 * double their range */
		        	if (tType.upgrades[level-1].type==UpgradeType.RANGEENHANCER) {
		        		for (int i=0; i < activity.gameScreen.turretCount; i++) {
		        			Turret p = activity.gameScreen.turrets[i];
		        			if (!p.placed) continue;
		        			
		        			if (p.type.upgrades[level-1].type!=UpgradeType.RANGEENHANCER) {
			                    Vec2.subtract(
			                    		p.position,
			                    		position,
			                    		tempVec);
			                    		
			                    float dist = tempVec.length();
			                    if (this.radius+(activity.gameScreen.turrets[i].bounds.width/2.0f) >= dist) {
			                    	activity.gameScreen.turrets[i].rangeFactor = 2.0f;
			                    }		        				
		        			}	        			
		        		}
		        		        		
			        	
			        }
			        /** PowerEnhancer */
		        	if (tType.upgrades[level-1].type==UpgradeType.POWERENHANCER) {
		        		for (int i=0; i < activity.gameScreen.turretCount; i++) {
		        			Turret p = activity.gameScreen.turrets[i];
		        			if (!p.placed) continue;
		        			
		        			if (p.type.upgrades[level-1].type!=UpgradeType.POWERENHANCER) {
			                    Vec2.subtract(
			                    		p.position,
			                    		position,
			                    		tempVec);
			                    		
			                    float dist = tempVec.length();
			                    if (this.radius+(activity.gameScreen.turrets[i].bounds.width/2.0f) >= dist) {
			                    	activity.gameScreen.turrets[i].powerFactor = 1.5f;
			                    }		        				
		        			}	        			
		        		}
		        		        		
			        	
			        }
			        
			        /** Speed reducer damages all enemies inside its area while swaying. */
		        	if (tType.upgrades[level-1].type==UpgradeType.SPEEDREDUCER) {
		        		for (int i=0; i < activity.gameScreen.enemyCount; i++) {
		        			Enemy2 e = activity.gameScreen.enemies[i];
		        			if (!e.alive) continue;
		        			
		                    Vec2.add(
		                    		e.position,
		                    		Vec2.scratch,
		                    		tempVec);	// calculate a virtual position at the middle bottom of the enemy
		                    		
		                    		Vec2.subtract(tempVec, position, tempVec);
		                    
		                    float dist = tempVec.length();
		                    if (dist < bounds.width/2.0f) {
			                    
		                    	int dmg = activity.gameScreen.computeDamage(
			                    		activity.gameScreen.enemies[i], 
			                    		tType.upgrades[level-1], (int) (range*powerFactor));	                    

			                    /* deal damage per tick */
			                    activity.gameScreen.enemies[i].flashFor(dmg);	// use the same value for now
			                    activity.gameScreen.enemies[i].takeDamage(dmg * dt); // to get the right damage per second
			                    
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
	        			if (effectTime>0) {
	        				
	        				
	        				// to avoid jumpy effects always play the effect to at least one damage tick
	        				if ((effectTriggered || effectTime <= 0.15f ) ) {
	        					
	        					effectTime -= dt; 
	        					if (effectTime<=0) {
	        						effectTime = 0;
	        						reset();	// reset completely
	        					}
	        					effectTriggered=false;
	        				}
	        			}
		        	} 
		        	/** Stop wall halts all enemies inside its area */
		        	else
		        	if (tType.upgrades[level-1].type==UpgradeType.STOPWALL) {
		        		for (int i=0; i < activity.gameScreen.enemyCount; i++) {
		        			Enemy2 e = activity.gameScreen.enemies[i];
		        			if (!e.alive) continue;
		        			
		                    Vec2.add(
		                    		e.position,
		                    		Vec2.scratch,
		                    		tempVec);	// calculate a virtual position at the middle bottom of the enemy
		                    		
		                    		Vec2.subtract(tempVec, position, tempVec);
		                    
		                    float dist = tempVec.length();
		                    if (dist < bounds.width/2.0f) {
			                    activity.gameScreen.enemies[i].skipMove=true;	// stop the enemies from moving

			                    effectTriggered = true;	// mark to display the effect for at least one damage tick
			                    
		                    }
		        		}
		        		
	        			if (effectTime>0) {
	        				// to avoid jumpy effects always play the effect to at least one damage tick
	        				if ((effectTriggered || effectTime <= 0.15f ) ) {
	        					
	        					effectTime -= dt; 
	        					if (effectTime<=0) {
	        						effectTime = 0;
	        						reset();	// reset completely
	        					}
	        					effectTriggered=false;
	        				}
	        			}
		        		
		        	}else
		        	/** Bombs enemies within the area and splashes those within the upgrade amount */
		        	if (tType.upgrades[level-1].type==UpgradeType.DAMAGE) {
		        		boolean attack=false;
		        		for (int i=0; i < activity.gameScreen.enemyCount; i++) {
		        			Enemy2 e= activity.gameScreen.enemies[i];
		        			if (!e.alive) continue;
		        			
		                    Vec2.add(
		                    		e.position,
		                    		Vec2.scratch,
		                    		tempVec);
		                    		
		                    		Vec2.subtract(tempVec, position, tempVec);
		                    
		                    float dist = tempVec.length();
		                    if (dist < bounds.width/2.0f) {
		                    	// compute damage of the turret for the target
			                    
		                    	if (this.type.upgrades[this.level-1].amount>0)
		                    	
		                    	// damage all other enemies within the splash range
		                    	for (int j=0; j < activity.gameScreen.enemyCount; j++) {
		                    		Enemy2 e2= activity.gameScreen.enemies[j];
		                    		if (!e2.alive || e2==activity.gameScreen.enemies[i]) continue;
		                    		
		                    		Vec2.subtract(
		                    				e2.position, 
		                    				this.position, 
		                    				tempVec);
		                    		
		                    		float d = tempVec.length();
		                    		if (d <= this.type.upgrades[level-1].amount) {

		                    			float dmg = this.type.upgrades[this.level-1].amount;
		                    			dmg = this.type.upgrades[this.level-1].amount;		                    			
		                    			float chance = this.type.upgrades[this.level-1].strength;

		                    			int upDmg = (int)(Geometry.clamp(powerFactor, 0, 1)*range);
		                    			
		                    			activity.gameScreen.enemies[j].takeDamage(activity.gameScreen.computeDamage(
		                    						activity.gameScreen.enemies[j],		    	                    		
			    	                    		this.type.upgrades[this.level-1],
			    	                    		
			    	                    		(int)(upDmg*powerFactor)));	                    

		                    		}		            		
		                    	}
			                    
		                        int dmg = activity.gameScreen.computeDamage(
			                    		e, 
			                    		this.type.upgrades[this.level-1], (int) (range*powerFactor));

		                        // The compound assignment keeps dmg an int, so any fractional part
		                        // of the multiplied damage is dropped.
		                        dmg *=activity.gameScreen.damageMultiplier;		                    
			                    e.takeDamage(dmg);

			                    attack=true;
			                    
			                    
		                    }
		        		}
		        		if (attack==true) {
		        			if (this.type.upgrades[level-1].amount>0)
		        				activity.gameScreen.spawnFloatText(
		        					this.position, 
		        					this.type.upgrades[this.level-1].amount*0.7f,
		        					activity.gameScreen.damageColor, BlendMode.AlphaBlend);		        			
		        			
		        			spawnTimer.fire();		        			
		        			reset();
		        			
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
	            	
	            	switch (type.targetPriority) {
	            	// keep the target while it stays between aura and range
		            case NEAREST_TILLDEATH:
		            case FAREST_TILLDEATH_FLAMER:
		            case FASTEST_TILLDEATH_FLAMER:
		            case NEAREST_TILLDEATH_FLAMER:  
	            	case FAREST_TILLDEATH:
		            case SLOWEST_TILLDEATH:
		            case FASTEST_TILLDEATH:
		            case SLOWEST_TILLDEATH_FLAMER:
		                    Vec2.add(
		                    		target.position,
		                    		Vec2.scratch,
		                    		tempVec);

		                    tempVec.subtractInPlace(position);

		                    if ((tempVec.length() > maxR) || tempVec.length() <= tType.auraRadius)
			            		target = tempT;

		                break;        
	                	
	            	case NEAREST_NOTFLAME_FLAMER:
		                /** also check for stunned enemies */
		                if (target.stunTime>0) { 
		                	target = tempT;
		                	
		                	break;
		                }
		            	
	                    Vec2.add(
	                    		target.position,
	                    		Vec2.scratch,
	                    		tempVec);
	                    

	                    tempVec.subtractInPlace(position);

	                    if ((tempVec.length() > maxR) || tempVec.length() <= tType.auraRadius)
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
	            if (target != null || activity.gameScreen.selectedTurret==this) {
	            	
	            	if (activity.gameScreen.selectedTurret==this)
	            	{
	                    Vec2.add(
	                    		activity.gameScreen.selectedPoint,
	                    		Vec2.scratch,
	                    		tempVec);
	                    selectedPos=activity.gameScreen.selectedPoint;
	                    
	                    /** for special rockets aim to the selection, for normal towers to the all enemies spot */
	                    if (type == activity.gameScreen.specialTypeA || type == activity.gameScreen.specialTypeB) {
	                    	// detect the first enemy on the line to the selection
		                    	for (int i=0; i < activity.gameScreen.enemyCount; i++)
		                    	{		                    	
		                    		Enemy2 alien=activity.gameScreen.enemies[i];
		                    		if (!alien.alive) continue;
		                    		if (Geometry.lineHitsBounds(selectedPos, position, alien.hitBox)) {
		                    			aimTarget = activity.gameScreen.enemies[i]; 
		                    			break;
		                    		}
		                    	}
		                    	
	                    } else
	                    	aimTarget = activity.gameScreen.enemies[0]; // given default enemy
	            	} else {
	                    Vec2.add(
	                    		target.position,
	                    		Vec2.scratch,
	                    		tempVec);	  
	                    selectedPos=null;
	                    aimTarget = target;
	            	}

	            	
                    // compute direction vector from turret to target
                    Vec2.subtract(
                    		position, 
                    		tempVec, 
                    		tempVec);
                    
                    while (heading > (float)Math.PI * 2) heading -= (float)Math.PI * 2;
                    while (heading < 0) heading += (float)Math.PI * 2;

                    // compute desired turn heading from direction
                    targetHeading =
                            (float)(Math.atan2(
                            		tempVec.x, 
                            		tempVec.y) - Math.PI * 1.5); // fix axis direction

                    	while (targetHeading < 0) targetHeading += (float)Math.PI * 2;
                    	
                    while (targetHeading > (float)Math.PI * 2) targetHeading -= (float)Math.PI * 2;

	                    // The turn runs at 5 rad per unit of dt in the shorter direction. Both
	                    // angles are normalised into [0, 2π] above, so a difference above π means
	                    // going the other way round is shorter.
	                    if (targetHeading > heading) 
	                    {
	                    	if (targetHeading-heading > (float)Math.PI) 	// turn left when other angle is to close
	                    		heading = heading-dt*5;
	                    	else
	                    		heading = heading+dt*5;	// turn right one beep
	                    } else
	                    if (targetHeading < heading) 
	                    {
	                    	if (heading-targetHeading > (float)Math.PI) 	// turn right when other angle is to close
	                    		heading = heading+dt*5;
	                    	else
	                    		heading = heading+-dt*5;	// turn left one beep
	                    }
	                    
                   
	                    /* if turner is pretty close to enemy->show normal even if still calculating the heading */
	                    if (Geometry.max(targetHeading, heading) - Geometry.min(targetHeading, heading) < 0.3)
	                    	heading = targetHeading;
                    
	                    
	                    if (fireCooldown <= 0f) {
	                    	// Shots need heading to equal targetHeading exactly, which in practice
	                    	// happens only after the 0.3 rad snap above or after setAngle. A
	                    	// turret still turning never fires.
	                    	if (heading==targetHeading && aimTarget != null) {	// only shoot at the enemy when the turrets aiming correctly
		                    	
			                    // when without frames only the icon will be displaced
				        		if (type.alternateFrames!=null)  {
				        			if (headAnim.isFinished()) {

				        				headAnim.playFor(1);
					        		}	
				        			
				        		}
								if (tType.frames!=null) {
									levelAnims[level-1].playFor(1);
								}
		                    	
		                        // schedule next shot
		                        fireCooldown = fireDelay;

		        	            // The cooldown and spawnTimer are consumed before the bullet
		        	            // search below. If all five bullets are in flight, the shot is
		        	            // counted but nothing is launched.
		        	            if (spawnTimer!=null) {
		        	            	spawnTimer.fire();
		        	            }	                        		 

		                        // launch next bullet when heading towards the enemy
		                        for (int i = 0; i < 5; ++i) {
		                            Bullet b =bullets[i];		                     

		                            if (b.inFlight) continue;
		                            
		                            b.launch(
		                                    this,
		                                    position,
		                                    -(heading-(float)Math.PI/2),
		                                    aimTarget,
		                                    (int) (range*powerFactor),
		                                    maxR,
		                                    tType.upgrades[level-1],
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

        if (type.upgrades!=null) {
			for (int i = 0; i < 5; ++i) {
				Bullet b =  bullets[i];
				if (!b.inFlight) continue;
				b.update(dt);
			}
			
			if (type.upgrades[level-1].animation!=null) {
				type.upgrades[level-1].animation.update(dt);
				
	            /** -------------- UPDATE SPECIAL UPGRADE ANIMATION PROJECTILES ------------------ */
				for (int j=0; j < 5; j++) {	// for each rocket
					for (int i=0; i < projectileCount; i++) {
						if (!projectiles[j][i].active) continue;
						
						
						projectiles[j][i].update(dt);
					}
	            }
				
				
	            /** ------------------RELOAD UPGRADE ANIMATION------------- */
				if (reloadTimer <=0) {
					
					for (int j=0; j < 5; j++) {	// for each rocket
						if (bullets[j].inFlight) {
							for (int i=0; i < projectileCount; i++) {
								if (projectiles[j][i].active) continue;
								
								Vec2 pos=new Vec2(bullets[j].position.x, bullets[j].position.y);
								
								pos.x +=(float)Math.sin(-bullets[j].facing)*30;
								pos.y +=(float)Math.cos(-bullets[j].facing)*30;
								
								projectiles[j][i].launch(
										pos, // starting point 
										tType.shotSpeed, 
										type.upgrades[level-1].animation.getCurrentFrame().width, 
										type.upgrades[level-1].animation.getCurrentFrame().height, 
										1.0f);
					            break;
							}
						}
					}	                
	                
					if (activity.gameScreen.doubleReload)
						reloadTimer = type.reloadTime*2;
					else
						reloadTimer = type.reloadTime;
				}
	        	// reloadTimer starts at 0 and is lowered after the check, so the first emission
	        	// happens on the first update.
	        	reloadTimer-=dt;
	        	            	
	        	
	        	
	        	
			} 
			
			
		}
		
		/* animate the head correctly when special animation still playing */
		if (tType.alternateFrames!=null && !headAnim.isFinished()) {			
			headAnim.update(dt);
		}
		
    }

    /** upgrade tower by one level */
    public void levelUp() {
        // The increment happens first, and setLevel clamps to levelCount, so level never exceeds
        // it.
        setLevel(++level);
    }

    /** set the tower level and update stats */
    public void setLevel(int lvl) {
        TowerType tType = type;
        
        int newLevel = lvl;
        
        // limit new level to maximum level
        if (newLevel > type.levelCount) newLevel = type.levelCount;

        // apply radius growth for passed levels
        setRadius(tType.radius * tType.radiusScale);
        for (int i = 0; i < newLevel; ++i) {
            setRadius(radius + tType.radiusGrowth * radius * i);
        }

        // Range is baseRange*(1 + rangeGrowth*(level-1)*1.1), then scaled, with truncation to int
        // after each step. Example: base 40, growth 0.2, level 3, scale 1.5 gives 40+17.6=57, then
        // 57*1.5=85.
        range =  (int) (type.baseRange + type.baseRange * (type.rangeGrowth * (newLevel - 1) * 1.1f));
        
        range = (int) (range * tType.rangeScale);
        
        // The delay is divided by delayGrowth once per level, level 1 included. Example: 1.0 /
        // delayScale 1.0 / 1.25 gives 0.8 at level 1 and 0.64 at level 2.
        fireDelay = tType.fireDelay / tType.delayScale;
        for (int i = 0; i < newLevel; ++i)
            fireDelay /= type.delayGrowth;

        damage = 0;
        
        // sum up all damages of all passed levels
        for (int i = 0; i < newLevel; ++i) {
        	damage+=tType.damages[i];
        }
            
        damage /= 1.25f; // scale the summed damage
        
        // setLevel leaves the turret inactive, so the caller must call activate() again.
        active = false;
        level = newLevel; // finally apply the new level
        
        // The head animation is rebuilt so it matches the new level's frames.
        if (type.alternateFrames!=null) {
        	headAnim=null;
        	headPivot.x=type.alternateFrames[level-1].getCurrentFrame().width / 2;
        	headPivot.y=type.alternateFrames[level-1].getCurrentFrame().height / 2;
        	
        	headAnim = new Animation2(type.alternateFrames[level-1], activity);
        
        }
    }
    
    /** set radius and move the base to the turret position */
    public void setRadius(float r) {
        radius = r;
        radiusSq = r * r;

        // basePos follows position, which keeps the range base drawn under the tower.
        basePos.x = position.x;
        basePos.y = position.y;
    }

    /** set the base turn heading */
    public void setAngle(float ang) {
        targetHeading = ang;
        // Setting both angles skips the turn, so the next shot can fire immediately.
        heading = ang;
    }

    /** place turret at exact pixel pos and mark as placed but not active */
    public void place(float x, float y) {
        bounds.left = (int)x;
        bounds.top = (int)y;
        // position is the tile centre. Example: 64 px tiles with x=128, y=64 give position (160,
        // 96) and tile [2][1].
        position.x = x + activity.buttonSize.x / 2;
        position.y = y + activity.buttonSize.y / 2;
        placed = true;
        activity.gameScreen.tiles[(int)(x / activity.buttonSize.x)][(int)(y / activity.buttonSize.y)].occupied =	true;        
        basePos.x = position.x;
        basePos.y = position.y;
        tileCoord.x = x / activity.buttonSize.x;
        tileCoord.y = y / activity.buttonSize.y;
        
        // Bonuses are cleared on placement, and enhancers reapply them on their next update.
        rangeFactor = 1.0f;
        powerFactor = 1.0f;	
    }

    /** place turret on the board at tile coordinates */
    public void placeAtTile(int col, int row) {
        place(col * activity.buttonSize.x, row * activity.buttonSize.y);
    }
}
