/*
 * Runs the main menu screen. LoadContent builds the button layout, sets hover textures and
 * language images, and sets the starting sound-button state. Each frame, update recomputes which
 * cloud, highscore and ad buttons are visible, lets the reward panel take input first, moves
 * gamepad focus between buttons, and acts on a touch release. draw renders the optional
 * background, then the layout, then the reward panel, in one sprite batch. Gamepad focus is each
 * button's isActive flag: the first active button in a fixed order counts as focused, and play
 * gets focus when none is.
 */
package de.prilanor.swampdefense2;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen extends GameScreen
{
	SwampDefense2Activity mainGame;
	/**
	 * Stays null except on Blackberry with a nonzero layout offset; draw skips it while null.
	 */
	Texture2D backGround = null;
	CRewardClass rewardClass;
	
	MenuButtons mainLayout;
	
	MenuButtons reward;
	MenuButtons play;
	MenuButtons shop;
	MenuButtons highscore;
	MenuButtons help;
	MenuButtons moregames;
	MenuButtons soundon;
	MenuButtons soundoff;
	MenuButtons soundfx;
	MenuButtons facebook;
	MenuButtons rate;
	/**
	 * May be null, so every use checks for null first.
	 */
	MenuButtons settings;
	MenuButtons removeads;
	MenuButtons connect;
	MenuButtons download;
	MenuButtons upload;
	/**
	 * Layout object found by name in LoadContent; update shows or hides it with the cloud buttons.
	 */
	CLayoutObj textCloudGamestate;

	SpriteBatch spriteBatch;
	/**
	 * Loads no content here, so LoadContent must run before update or draw touch any button field.
	 */
	public CMenuScreen(SwampDefense2Activity _mainGame)
	{
		mainGame = _mainGame;
		
		spriteBatch = SwampDefense2Activity.spriteBatch;
	}
	
	@Override
	public void LoadContent(ContentManager content)
	{
		mainLayout = new MenuButtons(mainGame);
		// Blackberry with zero offset uses its own layout. Blackberry with an offset uses the
		// layout without background, shifted down, and draws a separate background texture. Other
		// markets use mainMenu.xml shifted by layoutYOffset.
		if (mainGame.market==SwampDefense2Activity.EMARKET.EMARKET_BLACKBERRY)
		{
			if (mainGame.layoutYOffset==0)
			{
				mainLayout.load("mainMenuBlackberry.xml",0,0,0,0);
			}
			else
			{
				mainLayout.load("mainMenuNoBG.xml",0,mainGame.layoutYOffset,0,0);
				this.backGround = content.LoadManagedTexture2D("gfx/quad/mainBack");
			}
		}
		else
		{
			mainLayout.load("mainMenu.xml",0,mainGame.layoutYOffset,0,0);
		}
		rewardClass = new CRewardClass(mainGame);
		rewardClass.loadContent(content);
		
	
		// Play gets the play hover texture, shop and help the medium one, and the rest the small
		// one; settings gets none.
		reward.buttonHover = mainGame.buttonMainSmallActive;
		removeads.buttonHover = mainGame.buttonMainSmallActive;
		soundon.buttonHover = mainGame.buttonMainSmallActive;
		soundoff.buttonHover = mainGame.buttonMainSmallActive;
		soundfx.buttonHover = mainGame.buttonMainSmallActive;
		facebook.buttonHover = mainGame.buttonMainSmallActive;
		rate.buttonHover = mainGame.buttonMainSmallActive;
		highscore.buttonHover = mainGame.buttonMainSmallActive;
		moregames.buttonHover = mainGame.buttonMainSmallActive;
		play.buttonHover = mainGame.buttonMainPlayActive;
		shop.buttonHover = mainGame.buttonMainMediumActive;
		help.buttonHover = mainGame.buttonMainMediumActive;
		connect.buttonHover = mainGame.buttonMainSmallActive;
		download.buttonHover = mainGame.buttonMainSmallActive;
		upload.buttonHover = mainGame.buttonMainSmallActive;

		
		// language dependent button images
		moregames.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonMainMore.png"));
		rate.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonRate.png"));
		removeads.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonMainRemoveAds.png"));
		connect.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonConnect.png"));
		textCloudGamestate = mainLayout.getObjByName("textCloudGamestate");
		textCloudGamestate.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"textCloudGamestate.png"));
		download.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonCloudLoad.png"));
		upload.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonCloudSave.png"));
		// Settings is only made visible here, when the license button is needed.
		if (mainGame.buttonLicenseNeeded)
		{
			if (settings!=null)
				settings.visible = true;
		}
		// Hides remove-ads once bought; update re-checks this every frame, after billing
		// availability.
		if (mainGame.isAdRemoverPurchased || mainGame.allreadyCoinsPurchased)
			removeads.visible = false;
		
		// Shows exactly one of the three sound buttons. Sound and music on shows soundon; sound on
		// and music off shows soundfx. Every other case shows soundoff, including noSound with
		// music still on.
		if (!mainGame.noSound && !mainGame.noMusic)
		{
			soundfx.visible = false;
			soundon.visible = true;
			soundoff.visible = false;
		}
		else if (!mainGame.noSound && mainGame.noMusic)
		{
			soundfx.visible = true;
			soundon.visible = false;
			soundoff.visible = false;
		}
		else
		{
			soundfx.visible = false;
			soundon.visible = false;
			soundoff.visible = true;
		}
		// Lets the reward class refresh on the first load, as on a later resume.
		onResume();
	}
	
	/**
	 * Clears focus on every button, including settings when it exists, so the caller can then
	 * focus exactly one.
	 */
	void disableAllButtons()
	{
		reward.isActive = false;
		play.isActive = false;
		shop.isActive = false;
		highscore.isActive = false;
		help.isActive = false;
		moregames.isActive = false;
		soundon.isActive = false;
		soundoff.isActive = false;
		soundfx.isActive = false;
		facebook.isActive = false;
		rate.isActive = false;
		removeads.isActive = false;
		connect.isActive = false;
		download.isActive = false;
		upload.isActive = false;
		if (settings!=null)
			settings.isActive = false;
	}

	@Override
	public void draw(Color transParentColor)
	{
		spriteBatch.Begin();
		
		if (backGround!=null)
			spriteBatch.Draw(backGround,Vector2.Zero,transParentColor);
		// Drawn before the reward panel, so the panel appears on top of the buttons.
		mainLayout.drawAll(transParentColor);
		rewardClass.draw(transParentColor);	

		spriteBatch.End();
	}

	@Override
	public void update(float deltaTime)
	{
		MenuButtons.updateButtons(deltaTime);
		// Signed out: connect and the cloud text show, and download and upload hide. Without an
		// active game client, the text, highscore and connect hide too. Signed in: download and
		// upload show only when a snapshots client exists, and connect hides.
		if (!this.mainGame.signedIn)
		{
			download.visible = false;
			upload.visible = false;
			connect.visible = true;
			textCloudGamestate.visible = true;
			if (!this.mainGame.gameClientIsActive())
			{
				textCloudGamestate.visible = false;
				highscore.visible = false;
				connect.visible = false;
			}
		}
		else
		{
			textCloudGamestate.visible = true;
			if (this.mainGame.snapshotsClient == null)
			{
				download.visible = false;
				upload.visible = false;				
			}
			else
			{
				download.visible = true;
				upload.visible = true;
			}
			connect.visible = false;
		}
		if (!this.mainGame.gameClientIsActive())
		{
			connect.visible = false;
		}
		// Billing availability decides first; a past purchase then hides the button again.
		if (!mainGame.isInappBillingAvailable())
		{
			removeads.visible = false;
		}
		else
			removeads.visible = true;

		
		if (removeads.visible)
		{
			if (mainGame.isAdRemoverPurchased || mainGame.allreadyCoinsPurchased)
				removeads.visible = false;
		}
		
		mainLayout.update(deltaTime);
		InputState input = mainGame.getGamePadInputState(deltaTime);
		// While the reward class takes the input (returns true), this frame skips the back key,
		// gamepad and touch handling, so the panel blocks the menu.
		if (rewardClass.update(deltaTime, input))
		{
			return;
		}
		if (mainGame.isPressedBack())
			mainGame.Exit();
		
		//input the keys arrows up/down etc from the gamepad
		if (input!=null)
		{
			if (input.gamepadButton2)
			{
				mainGame.finish();
			}
			// Each branch handles the focused button. gamepadButton triggers its action, and a
			// nonzero axis moves focus. The x move runs first. When both axes are nonzero in one
			// frame, the y move runs second and its disableAllButtons call decides the final
			// focus.
			if (play.isActive)
			{
				if (input.gamepadButton)
			    	mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
				// With play focused: x below 0 moves to help, x above 0 to shop, y below 0 to
				// soundon. y above 0 moves to the first visible of connect, download, upload and
				// rate. If none is visible, nothing is focused, and the final else focuses play on
				// the next frame.
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					help.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					soundon.isActive=true;
				}
				else if (input.yaxis>0.0f)
				{
					disableAllButtons();
					if (connect.visible ==true)
						connect.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (rate.visible)
						rate.isActive = true;
				}
			}
			else if (help.isActive)
			{
				if (input.gamepadButton)
			    	mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_HOWTOPLAY);
				if (input.xaxis<0.0f)
				{
					// Falls back through the cloud buttons and rate, and ends on shop when none of
					// them is visible.
					disableAllButtons();
					if (connect.visible ==true)
						connect.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else if (rate.visible)
						rate.isActive = true;
					else						
						shop.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					play.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					soundon.isActive=true;
				}
				else if (input.yaxis>0.0f)
				{
					disableAllButtons();
					if (connect.visible ==true)
						connect.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (rate.visible)
						rate.isActive = true;
				}
			}
			else if (shop.isActive)
			{
				if (input.gamepadButton)
			    	mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_SHOP);
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					play.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					// Tries the same buttons in reverse order (rate first) and ends on help.
					if (rate.visible)
						rate.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else if (connect.visible )
						connect.isActive = true;
					else						
						help.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					soundon.isActive=true;
				}
				else if (input.yaxis>0.0f)
				{
					disableAllButtons();
					if (rate.visible)
						rate.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else if (connect.visible == true)
						connect.isActive = true;
				}
			}
			else if(rate.isActive)
			{
				// Rate, connect, download and upload have no y-above-0 move; y below 0 returns
				// focus to shop.
				if (input.gamepadButton)
			    	performeButtonRate();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					if (connect.visible ==true)
						connect.isActive = true;
					else if (upload.visible)
						upload.isActive = true;
					else if (download.visible)
						download.isActive = true;
					else						
						help.isActive=true;					
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
			}
			else if(connect.isActive)
			{
				if (input.gamepadButton)
			    	performeButtonConnect();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					if (rate.visible)
						rate.isActive = true;
					else						
						shop.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
			}
			else if(download.isActive)
			{
				if (input.gamepadButton)
			    	performeButtonDownload();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					if (rate.visible)
						rate.isActive = true;
					else						
						shop.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					if (upload.visible)
						upload.isActive = true;
					else						
						shop.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				
			}
			else if(upload.isActive)
			{
				if (input.gamepadButton)
			    	performeButtonUpload();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					if (download.visible)
						download.isActive = true;
					else if (rate.visible)
						rate.isActive = true;
					else						
						shop.isActive=true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				if (input.yaxis<0.0f)
				{
					disableAllButtons();
					shop.isActive=true;
				}
				
				
			}
			else if (reward.isActive)
			{
				if (input.gamepadButton)
					rewardClass.showPanel();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					// Left from reward goes to settings only when it exists and is visible;
					// otherwise to moregames.
					if (settings != null && settings.visible)
						settings.isActive = true;
					else
						moregames.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					soundon.isActive = true;
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive = true;
				}
			
			}
			else if (settings != null && settings.isActive)
			{
				if (input.gamepadButton)
			    	performeButtonSettings();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					moregames.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					reward.isActive = true;
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					help.isActive = true;
				}
			
			}
			else if (soundon.isActive)
			{
				if (input.gamepadButton)
					performeButtonSound();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					reward.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					// Right from soundon tries facebook, then highscore, then moregames. If none
					// is visible, focus is empty until the final else restores play.
					if (facebook.visible)
						facebook.isActive = true;
					else
						if (highscore.visible)
							highscore.isActive = true;
						else
							if (moregames.visible)
									moregames.isActive = true;
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive = true;
				}
			
			}
			else if (facebook.isActive)
			{
				
				if (input.gamepadButton)
			    	mainGame.showFaceBookSite();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					soundon.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					if (highscore.visible)
						highscore.isActive = true;
					else
						if (moregames.visible)
								moregames.isActive = true;
						else
							soundon.isActive = true;
					
						
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive = true;
				}
			}
			else if (highscore.isActive)
			{
				if (input.gamepadButton)
			    	performeButtonHighscore();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					if (facebook.visible)
						facebook.isActive = true;
					else
						soundon.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					if (moregames.visible)
						moregames.isActive = true;
					else
						soundon.isActive = true;
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive = true;
				}
			}
			else if (moregames.isActive)
			{
				if (input.gamepadButton)
			    	mainGame.showMoreGames();
				if (input.xaxis<0.0f)
				{
					disableAllButtons();
					if (highscore.visible)
						highscore.isActive = true;
					else
						if (facebook.visible)
							facebook.isActive = true;
						else
							soundon.isActive = true;
				}
				else if (input.xaxis>0.0f)
				{
					disableAllButtons();
					reward.isActive = true;
				}
				if (input.yaxis>0.0f)
				{
					disableAllButtons();
					shop.isActive = true;
				}
			}
			else
			{
				// Reached when no button in the chain is focused, for example on the first gamepad
				// frame or after a move found no visible target.
				play.isActive = true;
			}

		}
		// A tap counts on release: touch in the previous state and none now. It uses the first
		// touch position of the previous state. The first button in the chain that contains the
		// point wins. Play, shop, help, moregames, soundon and facebook are tested without
		// checking visibility.
		if (!mainGame.currentToucheState.AnyTouch())
		{
			if (mainGame.previousToucheState.AnyTouch())
			{
				Vector2 clickPosition = mainGame.previousToucheState.Position(0);

				if (play.pointInObj(clickPosition.X, clickPosition.Y))
				{
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
				}
				else if (shop.pointInObj(clickPosition.X, clickPosition.Y))
				{
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_SHOP);
				}
				else if (help.pointInObj(clickPosition.X, clickPosition.Y))
				{
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_HOWTOPLAY);
			    }
				
				else if (moregames.pointInObj(clickPosition.X,clickPosition.Y))
				{
					mainGame.showMoreGames();					
				}
				else if (soundon.pointInObj(clickPosition.X,clickPosition.Y))
				{
					performeButtonSound();						
				}

				else if (facebook.pointInObj(clickPosition.X, clickPosition.Y))
				{
					mainGame.showFaceBookSite();
				}
				
				else if (rate.visible && rate.pointInObj(clickPosition.X, clickPosition.Y))
				{
					performeButtonRate();
				}

				else if (reward.visible && reward.pointInObj(clickPosition.X, clickPosition.Y))
				{
					rewardClass.showPanel();
				}
				else if (settings!=null && settings.visible && settings.pointInObj(clickPosition.X, clickPosition.Y))
				{
					performeButtonSettings();
				}
				else if (removeads.visible && removeads.pointInObj(clickPosition.X, clickPosition.Y))
				{
					mainGame.buyItem(mainGame.removeAdSKU);
				}
				else if (connect.visible && connect.pointInObj(clickPosition.X, clickPosition.Y) && mainGame.signedIn == false)
				{
					performeButtonConnect();
				}
				else if (highscore.visible && highscore.pointInObj(clickPosition.X, clickPosition.Y))
				{
					performeButtonHighscore();
				}
				else if (download.visible && download.pointInObj(clickPosition.X, clickPosition.Y) && mainGame.signedIn)
				{
					performeButtonDownload();
				}
				else if (upload.visible && upload.pointInObj(clickPosition.X, clickPosition.Y) && mainGame.signedIn)
				{
					performeButtonUpload();
				}
			}
		}
	}

	private void performeButtonUpload()
    {
	    // The notify flag is set before the save starts; the download button does the same for
	    // loading.
	    mainGame.notifyCloudSave = true;
		mainGame.saveGameDataToCloud();
    }

	private void performeButtonDownload()
    {
	    mainGame.notifyCloudLoad = true;
		mainGame.loadGameDataFromCloud();
    }

    /**
     * Does nothing without an active game client. Signs in first when signed out, and only shows
     * the highscores once signed in.
     */
    private void performeButtonHighscore()
    {
	    if (mainGame.gameClientIsActive())
		{
			if (mainGame.signedIn==false)
				mainGame.signIn(false);
			else
				mainGame.showHigscore();
		}
    }

	private void performeButtonConnect()
    {
	    if (mainGame.gameClientIsActive())
		{
			mainGame.signIn(false);
		}
    }

	/**
	 * Opens the store link with a view intent. Any exception from parsing or starting the activity
	 * is caught and ignored, so the menu stays as it was.
	 */
	private void performeButtonRate()
    {
	    try
		{
			Intent myIntent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse(mainGame.storeLink)
			);
			mainGame.startActivity(myIntent);
		}
		catch (Exception e)
		{
		}
    }

	/**
	 * Cycles through three states. All on goes to music off (soundfx shown), music off goes to all
	 * off (soundoff shown), and all off goes back to all on, reloading and playing the menu music.
	 * Exactly one sound button stays visible, and saveConfig stores the new flags.
	 */
	private void performeButtonSound()
    {
	    if (!mainGame.noSound && !mainGame.noMusic)
		{
			//music on -> only music off
			mainGame.noMusic = true;
			mainGame.stopMusic();
			soundfx.visible = true;
			soundon.visible = false;
			soundoff.visible = false;
		}
		else if (!mainGame.noSound && mainGame.noMusic == true)
		{
			//music and sound off
			mainGame.noMusic = true;
			mainGame.noSound = true;
			soundfx.visible = false;
			soundon.visible = false;
			soundoff.visible = true;
		}
		else
		{
			//sound off -> music and sound on
			mainGame.noMusic = false;
			mainGame.noSound = false;
			mainGame.loadMusic("menu");
			mainGame.playMusic();
			soundfx.visible = false;
			soundon.visible = true;
			soundoff.visible = false;
		}
		mainGame.saveConfig();
    }

	public void performeButtonSettings()
    {
	    mainGame.showLicenseScreen();
    }

    /**
     * Forwards to the reward class; LoadContent also calls this.
     */
    public void onResume()
    {
	   rewardClass.onResume();
    }

}
