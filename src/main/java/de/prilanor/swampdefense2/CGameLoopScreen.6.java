package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CMatrix;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import java.util.List;

/**
 * In-game screen: draws the level, towers, enemies, effects and HUD, and runs the end-of-level
 * stamp sequence that adds to currentLevelDoneGamerScore.
 */
public class CGameLoopScreen  extends GameScreen
{
	/**
	 * Stamp fade rates per second. A stamp starting at alpha 1 lasts 0.5 s while the screen is
	 * touched and 1 s otherwise.
	 */
	private final float STAMP_ALPHA_SPEED = 2.0f;
	private final float STAMP_ALPHA_PAUSE_SPEED= 1.0f;
	/**
	 * Starting alpha of the hard stamp. Drawing clamps alpha to 1, so the stamp stays fully opaque
	 * for the first part of its fade.
	 */
	private final float STAMP_ALPHA_BLEND_TIME = 2.0f;

	SwampDefense2Activity mainGame;
	SpriteBatch spriteBatch;

	/**
	 * Scratch values shared by many draw steps. Each step sets them just before its Draw call, so
	 * they carry nothing from one step to the next.
	 */
	Vector2 tmpVec;
	Vector2 tmpVec2;
	Color tmpColor;

	CTower [] tower;


	CTowerIcons towerIcons;
	CTowerIcons towerOptionsIcons;
	int maxTower;

	public  CEnemy [] enemy;
	public int currentWaveMaxEnemy;

	public List<CExplosion> explosions;

	
	
	public int money;
	public int lives;
	public int wave;
	public int maxWaves;
	float newWaveTimer;
	Texture2D nextWaveTexture;
	Vector2 nextWaveTimePos;
	Vector2 nextWaveTimeValuePos;
	int currentLevelDoneGamerScore;
	
	Texture2D iconSpecialAtom0;
	Texture2D iconSpecialAtom1;
	Vector2 iconSpecialAtomPos;
	Vector2 iconSpecialAtomTextPos;
	Texture2D iconSpecialSplash0;
	Texture2D iconSpecialSplash1;
	Vector2 iconSpecialSplashPos;
	Vector2 iconSpecialSplashTextPos;
	Texture2D iconSpecialAir0;
	Texture2D iconSpecialAir1;
	Vector2 iconSpecialAirPos;
	Vector2 iconSpecialAirTextPos;
	Texture2D iconMoney;
	Vector2 iconMoneyPos;
	Vector2 textMoneyPos;
	
	Texture2D  iconWaves;
	Vector2 iconWavePos;
	Vector2 textWavePos;
	
	Texture2D  iconHeart;
	Vector2 iconLivesPos;
	Vector2 textLivesPos;
	Texture2D iconPlus;
	Vector2 iconHeardOrigin;
	Vector2 iconPlusOrigin;
	float iconHeardIndicatorTime;
	
	Vector2 pauseButtonPos;
	Vector2 fastForwardButtonPos;
	Texture2D iconScale0;
	Texture2D iconScale1;
	Vector2 scaleButtonPos;
	Texture2D helpButton;
	Vector2 helpButtonPos;
	float helpButtonAlpha;
	Texture2D specialPositionerTexture;
	Texture2D specialPositionerText;
	boolean dontSwitchScale;

	// animation effects
	Texture2D fingerAimTexture;
	CTower fingerControledTower;
	Vector2 fingerControlPos;
	Vector2 fingerPointerOigin;

	Texture2D impactParticle;
	
	List<CAnimParticle> destroyIndicator;

	CMatrix doubleMatrix;
	boolean doubleScale;

	CLevel currentLevel;

	float globalDrawYOffset;
	float globalDrawXOffset;

	CTimedSound gunSnd;

	String iconSpecialAirText;
	String iconSpecialAtomText;
	String iconSpecialSplashText;
	
	Texture2D stampHard;
	Texture2D stampCreditsBack;
	Texture2D creditsBossKill;
	Texture2D creditsSavedLives;
	Texture2D creditsLevelunlocked;

	Texture2D creditsLevelunlockedNum;
	Texture2D creditsBossKillNormalNum;
	Texture2D creditsBossKillHardNum;
	Texture2D creditsSavedLivesNormalNum;
	Texture2D creditsSavedLivesHardNum;
	
	Texture2D pointerTexture;
	float pointerDrawTimer;
	Vector2 pointerOrigin;

	Vector2 stopVector;
	Texture2D stopTexture;
	float stopAlpha;

	Texture2D iconFastForward0;
	Texture2D iconFastForward1;
	Texture2D iconFastForward2;
	int fastForward;

	float specialTimer;
	String specialTimerText;
	Vector2 specialPositioner;
	Vector2 specialPositionerOrigin;
	List<dropSpecialInterface> dropSpecials;
	Texture2D iconPause;

	
	/**
	 * Draws the world, then the HUD. World layers use doubleMatrix when doubleScale is on, and the
	 * batch is restarted without it before HUD parts. Every End/Begin pair must leave the batch
	 * open in the matrix the next step expects.
	 */
	public void drawInGame(Color alpha)
	{
		
		
		// The batch arrives without the zoom matrix, so restart it before drawing any world
		// sprites.
		if(this.doubleScale)
		{
			spriteBatch.End();
			spriteBatch.Begin(this.doubleMatrix);
		}
		
		// The tilemap is drawn in two passes, true here and false after units and effects, so the
		// second layer covers them.
		this.mainGame.currentLevel.tilemap.draw(alpha,true);

		// Range circles go first so that tower bases, enemies, tower bodies and bullets all draw
		// over them.
		for(int i = 0 ; i < this.maxTower ; i++)
			this.tower[i].drawcircle(alpha);

		for(int i = 0 ; i < this.maxTower ; i++)
			this.tower[i].drawBeforeEnemy(alpha);

		for(int i = 0 ; i< this.currentWaveMaxEnemy ; i++)
		{
			if(this.enemy[i].isThere){
				this.enemy[i].draw(alpha);
			}
		}

		for(int i = 0 ; i < this.maxTower ; i++)
			this.tower[i].draw(alpha);
		
		for(int i = 0 ; i < this.maxTower ; i++)
		{
			if(this.tower[i].isThere)
				this.tower[i].drawBullets(alpha);
		}

		if(this.fingerControledTower != null)
		{
			this.tmpVec.X = this.fingerControlPos.X+this.globalDrawXOffset;
			this.tmpVec.Y = this.fingerControlPos.Y+this.globalDrawYOffset;
			this.spriteBatch.Draw(this.fingerAimTexture, this.tmpVec, null, alpha,0.0f  , this.fingerPointerOigin, 1.0f, SpriteEffects.None, 0);

		}

		for(CAnimParticle fx:this.destroyIndicator)
		{
			// A particle never gets brighter than the screen fade. All four channels get the same
			// value so the sprite fades evenly.
			if(fx.alpha.a > alpha.a)
				fx.alpha.a = fx.alpha.r = fx.alpha.b = fx.alpha.g = alpha.a;

			this.tmpVec.X = fx.pos.X+this.globalDrawXOffset;
			this.tmpVec.Y = fx.pos.Y+this.globalDrawYOffset;
			// userData 1 uses the shared impactParticle texture instead of the particle's own
			// animation frame.
			if(fx.userData == 1)
			{
				this.spriteBatch.Draw(this.impactParticle, this.tmpVec, null, fx.alpha,fx.rotation  , fx.origin, fx.scale, SpriteEffects.None, 0);
			}else
				this.spriteBatch.Draw(fx.anim.getTexture(), this.tmpVec, null, fx.alpha,fx.rotation  , fx.origin, fx.scale, SpriteEffects.None, 0);

		}

		for(CExplosion fx:this.explosions)
		{
			// An additive explosion needs its own batch with the same zoom matrix. Normal blending
			// is restored right after its single sprite, so each one costs two batch restarts.
			if(fx.blend == BlendState.Additive)
			{
				this.spriteBatch.End();
				if(this.doubleScale)
					this.spriteBatch.Begin(SpriteSortMode.Immediate, BlendState.Additive,this.doubleMatrix);
				else
					this.spriteBatch.Begin(SpriteSortMode.Immediate, BlendState.Additive);

			}

			this.tmpVec.X = fx.pos.X+this.globalDrawXOffset;
			this.tmpVec.Y = fx.pos.Y+this.globalDrawYOffset;

			
			
			this.spriteBatch.Draw(fx.anim.getTexture(), this.tmpVec, null, alpha,0.0f  , fx.origin, fx.scale, SpriteEffects.None, 0);
			if(fx.blend == BlendState.Additive)
			{
				this.spriteBatch.End();
				if(this.doubleScale)
					this.spriteBatch.Begin(this.doubleMatrix);
				else
					this.spriteBatch.Begin();

			}


			
		}

		// Health bars are drawn after all explosions so effects never hide them.
		for(int i = 0 ; i< this.currentWaveMaxEnemy ; i++)
		{
			if(this.enemy[i].isThere)
				this.enemy[i].drawHealthBar(alpha);
		}
		

		
		// DRAW SECOND MAP TILEMAP
		this.mainGame.currentLevel.tilemap.draw(alpha,false);

		// draw move cancel effect
		if(this.stopAlpha > 0.0f)
		{
			// stopAlpha scales the screen alpha for the move-cancel marker.
			MiscHelper.getNewColorFromAlpha(alpha, this.tmpColor, this.stopAlpha);
			
			this.tmpVec.X = this.stopVector.X+this.globalDrawXOffset;
			this.tmpVec.Y = this.stopVector.Y+this.globalDrawYOffset;
			this.spriteBatch.Draw(this.stopTexture, this.tmpVec, this.tmpColor);
		}
		

		for(dropSpecialInterface drp:this.dropSpecials)
			drp.draw(alpha);
		
		// These are still drawn under the zoom matrix; the switch to screen space happens just
		// below.
		this.towerOptionsIcons.draw(alpha);
		this.towerIcons.drawSquare(alpha); // square under icons as own layer
		
		
		
		// draw UI
		
		
		if(this.doubleScale)
		{
			// Everything from here on is HUD in fixed screen coordinates.
			this.spriteBatch.End();
			this.spriteBatch.Begin();
		}

		
		this.towerIcons.draw(alpha);
		

		
		// While a special is on the map or being positioned (specialTimer > 1), all three buttons
		// show their inactive icon with no count.
		if(this.dropSpecials.size() != 0 || this.specialTimer > 1.0f )
		{	
			this.spriteBatch.Draw(iconSpecialAir0,iconSpecialAirPos, alpha);
			this.spriteBatch.Draw(iconSpecialAtom0,iconSpecialAtomPos, alpha);
			this.spriteBatch.Draw(iconSpecialSplash0,iconSpecialSplashPos, alpha);
			
		}else{
			
			// The active icon and count appear only when at least one of that special is owned.
			if(this.mainGame.shopScreen.specialAir > 0)
			{
				this.spriteBatch.Draw(iconSpecialAir1,iconSpecialAirPos, alpha);
				this.spriteBatch.DrawString(this.mainGame.Font, iconSpecialAirText,iconSpecialAirTextPos, alpha);
			}else
				this.spriteBatch.Draw(iconSpecialAir0,iconSpecialAirPos, alpha);
			
			if(this.mainGame.shopScreen.specialAtom > 0)
			{
				this.spriteBatch.Draw(iconSpecialAtom1,iconSpecialAtomPos, alpha);
				this.spriteBatch.DrawString(this.mainGame.Font, iconSpecialAtomText,iconSpecialAtomTextPos, alpha);
			}else
				this.spriteBatch.Draw(iconSpecialAtom0,iconSpecialAtomPos, alpha);
			
			if(this.mainGame.shopScreen.specialSplash > 0)
			{
				this.spriteBatch.Draw(iconSpecialSplash1,iconSpecialSplashPos, alpha);
				this.spriteBatch.DrawString(this.mainGame.Font, iconSpecialSplashText,iconSpecialSplashTextPos, alpha);
			}else
				this.spriteBatch.Draw(iconSpecialSplash0,iconSpecialSplashPos, alpha);
			
			
		}
		
		
		this.spriteBatch.Draw(this.iconMoney, this.iconMoneyPos, alpha);
		this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(money),this.textMoneyPos, alpha);

		this.spriteBatch.Draw(this.iconWaves, this.iconWavePos, alpha);
		this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(wave)+"/"+Integer.toString(maxWaves),this.textWavePos, alpha);

		if(newWaveTimer > 0.0f)
		{
			this.spriteBatch.Draw(this.nextWaveTexture, this.nextWaveTimePos, alpha);
			// The cast truncates the timer, so 4.9 s shows "4".
			this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString((int)newWaveTimer),this.nextWaveTimeValuePos, alpha);
			
			
			
			// draw little animated arrow to tell the players is the waypoints orientation
			
			if(this.doubleScale)
			{
				this.spriteBatch.End();
				this.spriteBatch.Begin(this.doubleMatrix);
			}
			
			// The arrow is drawn only while pointerDrawTimer is at most 0.5.
			if(this.pointerDrawTimer <= 0.5f)
			{
				
				// Reads waypoints 0 and 1, so the path must have at least two.
				Vector2.Sub(this.currentLevel.waypoints.getWaypoint(1),this.currentLevel.waypoints.getWaypoint(0),this.tmpVec2);
				this.tmpVec2.Normalize();
				float rot = 0.0f;
				
				// point the arrow along the first path segment
				if(this.tmpVec2.Y < -0.9f)
				{
					rot = -3.1415927f; 
				}else if(this.tmpVec2.Y > 0.9f)
				{
					rot = 0; 
				}else if(this.tmpVec2.X > 0.9f){
					rot = -1.5707964f;
				}else if(this.tmpVec2.X < -0.9f)
				{
					rot = 1.5707964f; 
				}else
				{
					rot = 0; 
				}
				
				
				// Clamping keeps the arrow on screen even when the path starts off screen. The
				// draw offsets are added after the clamp.
				this.tmpVec.Y = MathHelper.Clamp(this.currentLevel.waypoints.getWaypoint(0).Y, this.pointerOrigin.Y+this.mainGame.tileSafeArea.Y, this.mainGame.tileSafeArea.Height+this.mainGame.tileSafeArea.Y-this.pointerOrigin.Y);
				this.tmpVec.X = MathHelper.Clamp(this.currentLevel.waypoints.getWaypoint(0).X, this.pointerOrigin.X, this.mainGame.screenSize.X-this.pointerOrigin.X*2);
				this.tmpVec.X +=this.globalDrawXOffset;
				this.tmpVec.Y +=this.globalDrawYOffset;
				this.spriteBatch.Draw(this.pointerTexture, this.tmpVec, null,alpha,rot ,this.pointerOrigin, 1.0f, SpriteEffects.None,0);
				
				
			}
			
			// Return to screen space for the rest of the HUD.
			if(this.doubleScale)
			{
				this.spriteBatch.End();
				this.spriteBatch.Begin();
			}
			
		}
		
		this.spriteBatch.Draw(iconHeart,this.iconLivesPos, alpha);
		
		if(this.iconHeardIndicatorTime > 0.0f)
		{
			this.tmpVec.X = this.iconLivesPos.X + this.iconHeardOrigin.X;
			this.tmpVec.Y = this.iconLivesPos.Y+ this.iconHeardOrigin.Y;
			
			// With t above 1 the plus-heart stays opaque and shrinks from scale t toward 1; below
			// 1 it fades at scale 1. For example, t=1.5 gives alpha 1 and scale 1.5, and t=0.4
			// gives alpha 0.4 and scale 1.
			float aheart	 = this.iconHeardIndicatorTime;
			if(aheart > 1.0f)
				aheart = 1.0f;
			float sheart	 = 2.0f-this.iconHeardIndicatorTime > 1.0f ? 1.0f : this.iconHeardIndicatorTime;
			
			MiscHelper.getNewColorFromAlpha(alpha, this.tmpColor, aheart);
			this.spriteBatch.Draw(iconHeart,this.tmpVec,null,this.tmpColor,0.0f,this.iconHeardOrigin,sheart,SpriteEffects.None,0);
			this.spriteBatch.Draw(iconPlus,this.tmpVec,null,this.tmpColor,0.0f,this.iconPlusOrigin,sheart,SpriteEffects.None,0);
		}
		
		this.spriteBatch.DrawString(this.mainGame.Font, Integer.toString(lives),this.textLivesPos,alpha);
		
		// Values 1 and 2 select their icons; any other value shows the normal-speed icon.
		if(this.fastForward == 1)
			this.spriteBatch.Draw(this.iconFastForward1, this.fastForwardButtonPos, alpha);
		else if(this.fastForward == 2)
			this.spriteBatch.Draw(this.iconFastForward2, this.fastForwardButtonPos, alpha);
		else
			this.spriteBatch.Draw(this.iconFastForward0, this.fastForwardButtonPos, alpha);
		
		if(this.dontSwitchScale == false)
		{
			if(this.doubleScale)
				this.spriteBatch.Draw(iconScale1,this.scaleButtonPos, alpha);
			else
				this.spriteBatch.Draw(iconScale0,this.scaleButtonPos, alpha);
		}
		this.spriteBatch.Draw(iconPause,this.pauseButtonPos, alpha);
		
		if(this.mainGame.isTV == false)
		{
			this.spriteBatch.Draw(helpButton,this.helpButtonPos, alpha);
			// The glow is drawn additively. helpButtonAlpha between 1 and 2 is mirrored, so 1.5
			// gives 0.5 and 0.8 stays 0.8, and the glow rises then falls.
			if(this.helpButtonAlpha > 0.0f)
			{
				this.spriteBatch.End();
				this.spriteBatch.Begin(SpriteSortMode.Deferred,BlendState.Additive);
				float a = this.helpButtonAlpha;
				if(a > 1.0f)
					a = 1.0f-(a-1.0f);
				MiscHelper.getNewColorFromAlpha(alpha, this.tmpColor, a);
				this.spriteBatch.Draw(helpButton,this.helpButtonPos, this.tmpColor);
				this.spriteBatch.End();
				this.spriteBatch.Begin();
			}
		}
		
		if(this.specialTimer > 1.0f) // draw special positioner
		{
			// The caption is centred on x = 1024, 200 below the top of the tile safe area, in
			// screen space.
			this.tmpVec.X = 1024-this.specialPositionerText.halfWidth;
			this.tmpVec.Y = this.mainGame.tileSafeArea.Y+200.0f;
			this.spriteBatch.Draw(this.specialPositionerText, this.tmpVec, alpha);
			
			// The marker is in world coordinates. Its position is computed first, then the batch
			// switches to the zoom matrix.
			this.tmpVec.X = this.specialPositioner.X+this.globalDrawXOffset;
			this.tmpVec.Y = this.specialPositioner.Y+this.globalDrawYOffset;
			
			

			if(this.doubleScale)
			{
				this.spriteBatch.End();
				this.spriteBatch.Begin(this.doubleMatrix);
			}
			
			this.spriteBatch.Draw(this.specialPositionerTexture, this.tmpVec, null, alpha,0.0f  , this.specialPositionerOrigin, 1.0f, SpriteEffects.None, 0);

			// The timer text sits 14 left of and 33 above the marker's drawn position.
			this.tmpVec2.X = this.tmpVec.X-14.0f;
			this.tmpVec2.Y = this.tmpVec.Y-33.0f;
			this.spriteBatch.DrawString(this.mainGame.Font, this.specialTimerText,this.tmpVec2,alpha);
			
			if(this.doubleScale)
			{
				this.spriteBatch.End();
				this.spriteBatch.Begin();
			}
			
		}
		
		// The tutorial panel is drawn last so it lies over the whole HUD.
		this.mainGame.tutorialPanel.draw(alpha);
		
		
	}

	/**
	 * Draws the current stamp. stampAlpha can exceed 1 (the hard stamp starts at 2), so it is
	 * clamped here.
	 */
	void drawStampCounter(Color alpha)
	{
		if(this.currentStampTexture != null)
		{
			MiscHelper.getNewColorFromAlpha(alpha, this.tmpColor, this.stampAlpha > 1.0f ? 1.0f : this.stampAlpha);
			
			if(this.currentStampTexture != this.stampHard) // stampHard is a single picture at a fixed position, the others stand under a template with the counter on it
			{
				this.spriteBatch.Draw(this.stampCreditsBack, this.stampPos, this.tmpColor);
				
				if(numStampTexture != null)
				{
					// draw stamp counter
					this.tmpVec.X = this.stampPos.X+this.stampCreditsBack.halfWidth-this.numStampTexture.halfWidth;
					// The counter is always on row y = 1005, whatever stampPos is.
					this.tmpVec.Y = 1005;
					
					this.spriteBatch.Draw(this.numStampTexture, this.tmpVec, this.tmpColor);
					
				}
				
				// The stamp is centred under the background template.
				this.tmpVec.X = this.stampPos.X+this.stampCreditsBack.halfWidth-this.currentStampTexture.halfWidth;
				this.tmpVec.Y = this.stampPos.Y+this.stampCreditsBack.Height;
			}else
			{
				this.tmpVec.X = 771.0f;
				this.tmpVec.Y = 864.0f;
			}
			
			this.spriteBatch.Draw(this.currentStampTexture, this.tmpVec, this.tmpColor);
		}
	}
	
	Texture2D currentStampTexture;
	Texture2D numStampTexture;

	int levelDoneBossCount;
	int levelDoneLivesCount;
	boolean hardUnlocked;
	boolean nextLevelUnlocked;
	boolean nextStamp;
	boolean stampDone;

	float stampAlpha;
	Vector2 stampPos;






	/**
	 * Shows one stamp each time stampAlpha falls to 0 or below, in this order: boss kills, saved
	 * lives, level unlocked, hard mode. After a group's last stamp, nextStamp makes the next
	 * expiry a blank gap with alpha reset to 1. stampDone is set once nothing is left.
	 */
	void updateStampCount(float dt)
	{

		// Touching the screen doubles the fade speed.
		if(this.mainGame.currentToucheState.AnyTouch())
			this.stampAlpha -=this.STAMP_ALPHA_SPEED*dt;
		else
			this.stampAlpha -=this.STAMP_ALPHA_PAUSE_SPEED*dt;
		
		if(this.stampAlpha <= 0.0f)
		{
			if(this.nextStamp) // clear
			{
				
				this.currentStampTexture = null;
				this.numStampTexture = null;
				this.nextStamp = false;
			}
			else if(this.levelDoneBossCount > 0)
			{
				this.currentStampTexture = this.creditsBossKill;
				this.levelDoneBossCount --;

				if(this.currentLevel.hard == false)
				{
					this.numStampTexture = this.creditsBossKillNormalNum;
					// Points per stamp: boss 40 normal or 60 hard, saved life 10 or 15, unlock
					// 100. For example, 2 boss kills and 3 lives on hard give 2*60 + 3*15 = 165.
					this.currentLevelDoneGamerScore += 40;
				}else{
					this.numStampTexture = this.creditsBossKillHardNum;
					this.currentLevelDoneGamerScore += 60;
				}

				this.gunSnd.sound.play();

				if(this.levelDoneBossCount == 0)
					this.nextStamp = true;
			}
			else if(this.levelDoneLivesCount > 0)
			{
				this.currentStampTexture = this.creditsSavedLives;
				this.levelDoneLivesCount --;

				if(this.currentLevel.hard == false)
				{
					this.numStampTexture = this.creditsSavedLivesNormalNum;
					this.currentLevelDoneGamerScore += 10;
				}else
				{
					this.numStampTexture = this.creditsSavedLivesHardNum;
					this.currentLevelDoneGamerScore += 15;
				}

				this.gunSnd.sound.play();

				if(this.levelDoneLivesCount == 0)
					this.nextStamp = true;
			}
			else if(this.nextLevelUnlocked)
			{
				this.nextLevelUnlocked = false;
				this.numStampTexture =  this.creditsLevelunlockedNum;
				this.currentStampTexture = this.creditsLevelunlocked;
				
				this.currentLevelDoneGamerScore+=100;

				this.gunSnd.sound.play();

				this.nextStamp = true;

			}else if(this.hardUnlocked)
			{
				if(this.currentStampTexture == this.stampHard) // stamp twice - one more time after the last show (when alpha already 0.0f) -> handle that second pass as new indicator to break and not to redraw the hard stamp
				{
					this.currentStampTexture = null;
					this.numStampTexture = null;
					this.stampDone = true;
					return;
				}else{
					this.currentStampTexture = this.stampHard;
					this.gunSnd.sound.play();
					// This return skips the reset to 1 below, so the hard stamp starts at 2.
					this.stampAlpha = this.STAMP_ALPHA_BLEND_TIME;
					return; // save some stamp alpha leftover for 2 times showing 
				}
				
			}else
			{
				this.currentStampTexture = null;
				this.numStampTexture = null;
				this.stampDone = true;
				return; // done - no next stamp
			}

			// Each new stamp or blank gap starts fully opaque.
			this.stampAlpha = 1.0f;
		}
	}
}
