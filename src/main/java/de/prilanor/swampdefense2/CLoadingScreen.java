/*
 * Draws a background and, once loadingTime has passed since setGameMode, runs the loading work for
 * the chosen mode on a later update. The loaded flag makes that work run once, and setGameMode
 * clears it and the timer, so it must come before each new load. Level-chooser and game loads end
 * by switching the activity's game mode.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CLoadingScreen extends GameScreen
{
	SwampDefense2Activity mainGame;
	Texture2D backGround;
	SwampDefense2Activity.EGMODE gameMode=SwampDefense2Activity.EGMODE.GMODE_START;
	float loadingTimer=0,loadingTime=0.5f;
	boolean loaded=false;
	public CLoadingScreen(SwampDefense2Activity mainGame)
	{
		this.mainGame=mainGame;
	}

	
	void setGameMode(SwampDefense2Activity.EGMODE mode)
	{
		loadingTimer=0;
		gameMode=mode;
		loaded=false;
	}
	public void draw(Color color)
	{
		GameActivity.spriteBatch.Begin();
		GameActivity.spriteBatch.Draw(backGround, Vector2.Zero,color);
		
		GameActivity.spriteBatch.End();
	}
	public void update(float fTimeStep)
	{	
		
		loadingTimer+=fTimeStep;
		if (loadingTimer>loadingTime)
		{
			switch (this.gameMode)
			{
			case GMODE_START:
				// LoadCnt is polled every frame until it returns true; music and levels load only
				// after that, and only once.
				if (mainGame.LoadCnt(mainGame.Content))
				{
					if (!loaded)
					{
						if (!mainGame.noMusic)
						{
							mainGame.loadMusic("menu.mp3");
							mainGame.playMusic();
						}
						mainGame.loadLevels(mainGame.Content);
						loaded=true;
					}
				}		
				break;
			case GMODE_LEVELCHOOSER:
				if (!loaded)
				{
					mainGame.levelChooserScreen.initInfos();
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
					loaded=true;
				}
				
				break;
			case GMODE_GAME:
				if (!loaded)
				{
					if (!mainGame.gameLoopScreen.secondDataLoaded)
						mainGame.gameLoopScreen.loadSecondData(mainGame.Content);				
					// Reset runs before the level is set up, wave 1 starts before any bonus setup,
					// and the state is saved after the mode switch.
					mainGame.gameLoopScreen.reset();
					mainGame.gameLoopScreen.initGameLoop(mainGame.currentLevel);					
					mainGame.gameLoopScreen.initNewWave(1);
					if (mainGame.currentLevel.isBonusLevel)
						mainGame.gameLoopScreen.initBonusLevel(mainGame.currentLevel.index);
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_GAME);
					mainGame.saveGameState(); 
					loaded=true;
				}
			
				break;
			
			}
			
		}
		
		
	
	}
	public void LoadContent(ContentManager Content)
	{
		// A nonzero layoutYOffset selects the quad background.
		if (mainGame.layoutYOffset==0)
			backGround=Content.LoadTexture2D("gfx/loadingScreen");
		else
			backGround=Content.LoadTexture2D("gfx/loadingScreenquad");
	}
	
}
