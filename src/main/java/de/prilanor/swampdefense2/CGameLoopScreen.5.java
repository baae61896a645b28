package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import java.util.List;

public class CGameLoopScreen extends GameScreen
{
	/**
	 * Takes the first free slot in the indicator pool. If every slot is in use, the damage mark is
	 * dropped without notice.
	 */
	public void indicateDamage(Vector2 pos)
	{
		for (int i=0;i<destroyIndicatorArraySize;i++)
		{
			if (!destroyIndicatorArray[i].isThere)
			{
				// Each axis is jittered by randomNext(-10, 10) so repeated hits on one spot do not
				// stack exactly.
				tmpVec.X = pos.X + mainGame.randomNext(-10, 10);
				tmpVec.Y = pos.Y + mainGame.randomNext(-10, 10);
				
				destroyIndicatorArray[i].init(tmpVec,0.25f,impactParticle.Width,impactParticle.Height,1f);
				// userData 1 marks a damage indicator. indicateDestroy does not set it.
				destroyIndicatorArray[i].userData = 1; //indicate damage
				destroyIndicator.add(destroyIndicatorArray[i]);

				return;
			}
		}		
	}
	
	/**
	 * Linear scan for a slot whose isThere is false. Returns null when the pool is full, so
	 * callers must check.
	 */
	CAnimParticle getFreeDestroyIndicator()
	{
		for (int i=0;i<destroyIndicatorArraySize;i++)
		{
			if (!destroyIndicatorArray[i].isThere)
			{
				return destroyIndicatorArray[i];
			}
		}
		return null;
	}
	
	public void indicateDestroy(int size,Vector2 pos)
	{
		CAnimParticle destroy = getFreeDestroyIndicator();
		
		if (destroy != null)
		{
			// Scale makes the drawn width equal size pixels. For example, size 32 on a texture 64
			// wide gives scale 0.5.
			float scale = 1f/(float)destroy.anim.getTexture().Width* size;
			tmpVec.X = pos.X + mainGame.randomNext(-10, 10);
			tmpVec.Y = pos.Y + mainGame.randomNext(-10, 10);
			
			destroy.init(tmpVec,-1f,destroy.anim.getTexture().Width,destroy.anim.getTexture().Height,scale);
			destroyIndicator.add(destroy);
			destroy.anim.play(1);	
		}
	}
	
	
	/**
	 * Same pool scan as for the indicators. Returns null when every explosion is active.
	 */
	CExplosion getFreeExplosion()
	{
		for (int i=0;i<explosionArraySize;i++)
		{
			if (!explosionArray[i].isThere)
			{
				return explosionArray[i];
			}
		}
		return null;
	}
	
	public void indicateImpact(Vector2 pos,float scale,CAnimObject ani, BlendState blend)
	{
		
		CExplosion explo = getFreeExplosion();
		if (explo == null)
			return;

		// Scale is 2*scale divided by texture width, so the result is 2*scale pixels wide. For
		// example, scale 16 on a 64-wide texture gives 0.5, which draws 32 pixels.
		explo.init(pos,scale*2*(1f/(float)ani.getTexture().Width),ani,blend);
		explosions.add(explo);
		
	}
	/**
	 * returns the level time as "minutes:seconds"
	 */
	public String getLevelTimeString()
	{
		String time;
		
		// The fraction of a second is cut off. Seconds are not zero-padded, so 65.9 gives "1:5".
		int level = (int)gameTime;
		int minutes= level/60;  

		time = minutes + ":" + (level - (minutes*60));
		
		
		return time;
	}
	
	
	
	@Override
	public void draw(Color backgroundColor) 
	{
		// Scene and every overlay share one Begin/End pair. Overlays are drawn later, so they sit
		// on top.
		spriteBatch.Begin();

		if (!levelDone && !pause)
			drawInGame(backgroundColor);
		else
		{

			Color grey = new Color(backgroundColor);
			// All three channels take half of the red channel. For example, white (1,1,1) becomes
			// (0.5,0.5,0.5), which dims the scene behind the pause and level-end menus.
			grey.r = grey.g = grey.b = backgroundColor.r / 2f;
			drawInGame(grey);

		}

		if (getLivesPanel)
		{
			spriteBatch.Draw(lifePanel, this.lifePanelPos,backgroundColor);
			spriteBatch.Draw(continueButtonTexture, this.lifePanelContinue,backgroundColor);
			spriteBatch.DrawString(mainGame.Font,Integer.toString(mainGame.shopScreen.gamerScore),this.lifePanelCoinsPos,backgroundColor);
			
			if (mainGame.shopScreen.purchasePanel.visible)
				mainGame.shopScreen.purchasePanel.drawAll(backgroundColor);
			
			
		}

		if (pause)
		{
			this.spriteBatch.Draw(pauseTexture, this.pausePos, backgroundColor);
			this.pauseMenu.draw(backgroundColor);
		}
		if (levelDone)
		{

			levelDoneDraw(backgroundColor);
			// The victory menu is shown only while lives remain. At zero lives the game over menu
			// is shown.
			if (lives > 0)
				victoryMenu.draw(backgroundColor);
			else
				gameOverMenu.draw(backgroundColor);
		}
		this.spriteBatch.End();

	}

	
	CAnimParticle[] destroyIndicatorArray;
	CExplosion[] 		explosionArray;
	
	int explosionArraySize;
	int destroyIndicatorArraySize;
	
	List<CAnimParticle> destroyIndicator;
	public List<CExplosion> explosions;
	public CMenu gameOverMenu;
	public CMenu victoryMenu;

	public CMenu pauseMenu;
	//Level data!
	public int maxWaves;
	public CLevelTile[][] levelArray;
	
	//score data
	public int lives;
	public boolean pause;
	public boolean levelDone;	

	float gameTime;

	//Textures
	Texture2D impactParticle,lifePanel;
	Texture2D pauseTexture,continueButtonTexture;

	//positions and temp data
	Vector2 tmpVec,lifePanelPos = new Vector2(647f, 470f),lifePanelCoinsPos = new Vector2(780f, 512f),lifePanelContinue = new Vector2(817f, 935f);
	Vector2 pausePos;
		
	
	
	/**
	 * Loads the level, then sets bounty, tower upgrade and difficulty factors, then assigns
	 * waypoints to every enemy and boss type.
	 */
	public void initGameLoop(CLevel level)
	{	
		this.currentLevel = level;
		currentLevel.loadLevel();
		
		float sumFac;
		
		//ask if we have special Money
		if (mainGame.specialMoney)
			sumFac = 1.2f;
		else
			sumFac = 1.0f;
		
		//ask for other reward factor
		if (mainGame.menuScreen.rewardClass.lastRewardCount>=5)
			sumFac+=.1f;
		
		bountyFactor =sumFac;
		
		//upgradeFactors
		TowerType1.rangeFactor = 1.3f - (TowerType1.endRange - TowerType1.shopRange)*0.1f;
		TowerType1.damageFactor = 1.3f - (TowerType1.endDamage - TowerType1.shopDamage)*0.1f;
		TowerType1.fireRateFactor= 1.15f - (TowerType1.endFireRate - TowerType1.shopFireRate)*0.05f;
		
		TowerType2.rangeFactor = 1.3f - (TowerType2.endRange - TowerType2.shopRange)*0.1f;
		TowerType2.damageFactor = 1.3f - (TowerType2.endDamage - TowerType2.shopDamage)*0.1f;
		TowerType2.fireRateFactor= 1.15f - (TowerType2.endFireRate - TowerType2.shopFireRate)*0.05f;
		
		TowerType3.rangeFactor = 1.3f - (TowerType3.endRange - TowerType3.shopRange)*0.1f;
		TowerType3.damageFactor = 1.3f - (TowerType3.endDamage - TowerType3.shopDamage)*0.1f;
		TowerType3.fireRateFactor= 1.15f - (TowerType3.endFireRate - TowerType3.shopFireRate)*0.05f;
		
		TowerType4.rangeFactor = 1.3f - (TowerType4.endRange - TowerType4.shopRange)*0.1f;
		// This tower type's damage uses the 1.15 base and 0.05 step, unlike the other types.
		TowerType4.damageFactor = 1.15f - (TowerType4.endDamage - TowerType4.shopDamage)*0.05f;
		TowerType4.fireRateFactor= 1.15f - (TowerType4.endFireRate - TowerType4.shopFireRate)*0.05f;
		
		TowerType5.rangeFactor = 1.3f - (TowerType5.endRange - TowerType5.shopRange)*0.1f;
		TowerType5.damageFactor = 1.3f - (TowerType5.endDamage - TowerType5.shopDamage)*0.1f;
		TowerType5.fireRateFactor= 1.15f - (TowerType5.endFireRate - TowerType5.shopFireRate)*0.05f;
		
		TowerType6.rangeFactor = 1.3f - (TowerType6.endRange - TowerType6.shopRange)*0.1f;
		TowerType6.damageFactor = 1.3f - (TowerType6.endDamage - TowerType6.shopDamage)*0.1f;
		TowerType6.fireRateFactor= 1.15f - (TowerType6.endFireRate - TowerType6.shopFireRate)*0.05f;
		
		TowerType7.rangeFactor = 1.3f - (TowerType7.endRange - TowerType7.shopRange)*0.1f;
		TowerType7.damageFactor = 1.3f - (TowerType7.endDamage - TowerType7.shopDamage)*0.1f;
		TowerType7.fireRateFactor= 1.15f - (TowerType7.endFireRate - TowerType7.shopFireRate)*0.05f;
		
		TowerType8.rangeFactor = 1.3f - (TowerType8.endRange - TowerType8.shopRange)*0.1f;
		TowerType8.damageFactor = 1.3f - (TowerType8.endDamage - TowerType8.shopDamage)*0.1f;
		TowerType8.fireRateFactor= 1.15f - (TowerType8.endFireRate - TowerType8.shopFireRate)*0.05f;
		
		TowerType9.rangeFactor = 1.3f - (TowerType9.endRange - TowerType9.shopRange)*0.1f;
		TowerType9.damageFactor = 1.3f - (TowerType9.endDamage - TowerType9.shopDamage)*0.1f;
		TowerType9.fireRateFactor= 1.15f - (TowerType9.endFireRate - TowerType9.shopFireRate)*0.05f;
		
		float difficultyFac = 0.8f;
		if (currentLevel.hard)
			difficultyFac = 1.7f;
		
		// Default for regular levels below index 4.
		levelfactor = 1.5f * difficultyFac; 
			
		
		
		if (!mainGame.currentLevel.isBonusLevel)
		{
			
			// The checks run from the highest threshold down, and the first match wins. Reordering
			// them would make lower tiers hide higher ones. For example, hard index 30 gives 2.3 *
			// 1.7 = 3.91.
			if (mainGame.currentLevel.index >=49)
				levelfactor = 3.3f * difficultyFac;
			else if (mainGame.currentLevel.index >= 44)
				levelfactor = 3.0f * difficultyFac;
			else if (mainGame.currentLevel.index >= 29)
				levelfactor = 2.3f * difficultyFac;
			else if (mainGame.currentLevel.index >= 24)
				levelfactor = 2.1f * difficultyFac;
			else if (mainGame.currentLevel.index >= 19)
				levelfactor = 1.9f * difficultyFac;
			else if (mainGame.currentLevel.index >= 14)
				levelfactor = 1.8f * difficultyFac;
			else if (mainGame.currentLevel.index >= 9)
				levelfactor = 1.7f * difficultyFac;
			else if (mainGame.currentLevel.index >= 4)
				levelfactor = 1.6f * difficultyFac;
		}
		else
		{
			if (mainGame.currentLevel.index >= 6)
				levelfactor = 3.0f * difficultyFac;
			else if (mainGame.currentLevel.index >= 3)
				levelfactor = 2.1f * difficultyFac;
			else
				levelfactor = 1.7f * difficultyFac;
		}
		
		levelArray = currentLevel.levelArray;
		maxWaves = currentLevel.maxWaves;	
		levelDone = false;
		
		//Generate Waypoints for the Enemies
		CWaypoints wp1 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		// One call per enemy or boss type, so each type receives the result of its own call.
		CWaypoints wp2= currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp3 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp4= currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp5 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp6 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp7 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp8 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp9 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp10 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp11 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp16 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp17 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp18 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		CWaypoints wp19 = currentLevel.waypoints.generateWaypointsWithOffset(0, 0);
		
		
		
		EnemyType1.setWaypoints(wp1);
		EnemyType2.setWaypoints(wp2);
		EnemyType3.setWaypoints(wp3);
		EnemyType4.setWaypoints(wp4);
		EnemyType5.setWaypoints(wp5);
		EnemyType6.setWaypoints(wp6);
		EnemyType7.setWaypoints(wp7);
		EnemyType8.setWaypoints(wp8);
		EnemyType9.setWaypoints(wp9);
		EnemyType10.setWaypoints(wp10);
		EnemyType11.setWaypoints(wp11);

		
		boss1Type.setWaypoints(wp16);
		boss2Type.setWaypoints(wp17);
		boss3Type.setWaypoints(wp18);
		boss4Type.setWaypoints(wp19);
		
			
	}
	
	
	SwampDefense2Activity mainGame;
	SpriteBatch spriteBatch;
	
	CLevel currentLevel;
	
	CEnemyType EnemyType1;
	CEnemyType EnemyType2;
	CEnemyType EnemyType3;
	CEnemyType EnemyType4;
	CEnemyType EnemyType5;
	CEnemyType EnemyType6;
	CEnemyType EnemyType7;
	CEnemyType EnemyType8;
	CEnemyType EnemyType9;
	CEnemyType EnemyType10;
	CEnemyType EnemyType11;

	CEnemyType boss1Type;
	CEnemyType boss2Type;
	CEnemyType boss3Type;
	CEnemyType boss4Type;

	
	boolean getLivesPanel;
	float levelfactor;
	float bountyFactor;
	

	//TowerTypes
	CTowerType TowerType1,TowerType2,TowerType3,TowerType4;
	CTowerType TowerType5,TowerType6,TowerType7,TowerType8,TowerType9;

	
}
