/*
 * Runs the main menu: loadResources builds the layout, assigns button images, creates the rewards
 * overlay and sets initial visibility, and draw and update then run every frame. update first
 * recomputes the connect, cloud and remove-ads button visibility from the activity's sign-in,
 * leaderboard, snapshot and billing state. It then lets the rewards overlay claim input first, and
 * only when the overlay is closed does it move key selection between buttons and dispatch touches.
 * All actions read and write shared fields on the activity, and rewardsOverlay and cloudStateText
 * are set only in loadResources, so it must run before the first update or draw.
 */
package de.prilanor.swampdefense2;

import android.content.Intent;
import android.net.Uri;

import game.engine.Color;
import game.engine.GameActivity;
import engine.InputState;
import game.engine.Screen;
import game.engine.SoundCache;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;
import game.engine.Widget;

public class MainMenuScreen extends Screen
{
	/**
	 * Holds the state every action reads or changes: audio flags, sign-in and billing state, the
	 * current game mode and the input sources.
	 */
	SwampDefense2Activity activity;
	
	MenuEntity			  mainMenuLayout;
	MenuEntity			  levelButton;
	MenuEntity			  shopButton;
	MenuEntity			  aboutButton;
	MenuEntity			  howToPlayButton;
	MenuEntity			  highscoresButton;
	MenuEntity			  musicButton;
	MenuEntity			  soundButton;
	MenuEntity			  effectsButton;
	MenuEntity			  gameCenterButton;
	MenuEntity			  rewardsButton;
	MenuEntity			  moreGamesButton;
	MenuEntity			  removeAdsButton;
	MenuEntity			  quitButton;
	MenuEntity			  connectButton;
	/**
	 * Looked up by name in the layout during loadResources; update toggles it together with the
	 * connect and cloud buttons.
	 */
	Widget				  cloudStateText;
	MenuEntity			  cloudLoadButton;
	MenuEntity			  cloudSaveButton;
	/**
	 * Set only for one market type when pendingFloatingTexts is nonzero; draw paints it only when
	 * it is non-null.
	 */
	Texture			      backgroundTexture = null;
	RewardsOverlay		  rewardsOverlay;
	SpriteBatch			  spriteBatch;
	
	public MainMenuScreen(SwampDefense2Activity callbackActivity)
	{
		activity = callbackActivity;
		// The static scene batch is captured once here, so draw always uses the batch that existed
		// when this screen was built.
		spriteBatch = GameActivity.scene;
	}

	/**
	 * Does nothing without a sign-in client; otherwise it only starts sign-in. Both the connect
	 * button's key path and its touch path call it.
	 */
	private void startLevel()
	{
		if(activity.hasSignInClient())
		{
			activity.signIn();
		}
	}

	/**
	 * Reached from the cloud-load button; sets the activity's showProgress flag before asking it
	 * to show the snapshot picker.
	 */
	private void openShop()
	{
		activity.showProgress = true;
		activity.showSnapshotPicker();
	}

	/**
	 * Reached from the about button: with a sign-in client it shows the leaderboard when
	 * leaderboards are available and otherwise starts sign-in; without a client nothing happens.
	 */
	private void openHowToPlay()
	{
		if(activity.hasSignInClient())
		{
			if(activity.leaderboardsAvailable)
			{
				activity.showLeaderboard();
			}
			else
			{
				activity.signIn();
			}
		}
	}

	/** opens the market url */
	private void openUrl()
	{
        try
        {                            
            // Any exception, such as ActivityNotFoundException when no app can open the URL, is
            // swallowed so the menu keeps running.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.marketUrl));    
            activity.startActivity(browserIntent);    
        } 
        catch(Exception e)
        {
        }
	}

	/** cycles through the audio states and shows the matching button */
	private void toggleMenu()
	{
		// Three-state cycle. Playing (neither flag set) becomes locked with music paused and the
		// effects button shown. Locked but not muted becomes muted, with the sound button shown.
		// Any muted state resets both flags, restarts the menu track and shows the music button.
		// Exactly one of the three buttons stays visible.
		if(!activity.musicMuted && !activity.musicLocked)
		{
			activity.musicLocked = true;
			activity.pauseMusic();
			
			effectsButton.visible = true;
			musicButton.visible = false;
			soundButton.visible = false;
		}
		else if(!activity.musicMuted && activity.musicLocked)
		{
			activity.musicLocked = true;
			activity.musicMuted = true;
			
			effectsButton.visible = false;
			musicButton.visible = false;
			soundButton.visible = true;
		}
		else
		{
			activity.musicLocked = false;
			activity.musicMuted = false;
			activity.playMusic("menu");
			activity.resumeMusic();
			
			effectsButton.visible = false;
			musicButton.visible = true;
			soundButton.visible = false;
		}
		// Persisted after each step so that loadResources picks the matching button on the next
		// start.
		activity.saveSettings();
	}

	/** requests an upload of the current game state */
	private void openCloudSave()
	{
		activity.uploadRequested = true;
		activity.saveGame();
	}

	public void loadResources(SoundCache cache)
	{
		mainMenuLayout = new MenuEntity(activity);
		
		// For this one market type, a zero pendingFloatingTexts picks a layout with no offsets. A
		// nonzero value picks a layout without a background, passes the value as the third layout
		// argument and loads a separate background that draw paints first.
		if(activity.market == SwampDefense2Activity.MarketType.EMARKET_BLACKBERRY)
		{
			if(activity.pendingFloatingTexts == 0)
			{
				mainMenuLayout.loadLayout("mainMenuBlackberry.xml", 0, 0, 0, 0);
			}
			else
			{
				// layout without background, a static background texture is drawn instead
				mainMenuLayout.loadLayout("mainMenuNoBG.xml", 0, activity.pendingFloatingTexts, 0, 0);
				backgroundTexture = cache.getSound("gfx/quad/mainBack");
			}
		}
		else
		{
			mainMenuLayout.loadLayout("mainMenu.xml", 0, activity.pendingFloatingTexts, 0, 0);
		}
		// The overlay must be created and loaded here because refreshDetails at the end of this
		// method calls its refresh.
		rewardsOverlay = new RewardsOverlay(activity);
		rewardsOverlay.load(cache);
		
		// Most buttons share the small image, the shop and how-to-play buttons use the medium
		// image, and the level button uses the play image.
		rewardsButton.buttonImage = activity.mainSmallButtonImage;
		removeAdsButton.buttonImage = activity.mainSmallButtonImage;
		musicButton.buttonImage = activity.mainSmallButtonImage;
		soundButton.buttonImage = activity.mainSmallButtonImage;
		effectsButton.buttonImage = activity.mainSmallButtonImage;
		gameCenterButton.buttonImage = activity.mainSmallButtonImage;
		moreGamesButton.buttonImage = activity.mainSmallButtonImage;
		aboutButton.buttonImage = activity.mainSmallButtonImage;
		highscoresButton.buttonImage = activity.mainSmallButtonImage;
		levelButton.buttonImage = activity.mainPlayButtonImage;
		shopButton.buttonImage = activity.mainMediumButtonImage;
		howToPlayButton.buttonImage = activity.mainMediumButtonImage;
		connectButton.buttonImage = activity.mainSmallButtonImage;
		cloudLoadButton.buttonImage = activity.mainSmallButtonImage;
		cloudSaveButton.buttonImage = activity.mainSmallButtonImage;
		
		// These buttons also get their own textures, loaded from the activity's image folder.
		highscoresButton.setImage(cache.getSound(activity.imageFolder + "buttonMainMore.png"));
		moreGamesButton.setImage(cache.getSound(activity.imageFolder + "buttonRate.png"));
		removeAdsButton.setImage(cache.getSound(activity.imageFolder + "buttonMainRemoveAds.png"));
		connectButton.setImage(cache.getSound(activity.imageFolder + "buttonConnect.png"));
	
		cloudStateText = mainMenuLayout.findByName("textCloudGamestate"); 
		cloudStateText.setImage(cache.getSound(activity.imageFolder + "textCloudGamestate.png"));
		
		cloudLoadButton.setImage(cache.getSound(activity.imageFolder + "buttonCloudLoad.png"));
		cloudSaveButton.setImage(cache.getSound(activity.imageFolder + "buttonCloudSave.png"));
		
		// quitButton may be null, so it is null-checked here, in deselectAll and in update.
		if(activity.showInitialPrompt)
		{
			if(quitButton != null)
			{
				quitButton.visible = true;
			}
		}
		// Only the initial state; update recomputes this button's visibility every frame.
		if(activity.adsDisabled || activity.coinsPurchased)
		{
			removeAdsButton.visible = false;
		}
		// show the button matching the current audio state
		if(!activity.musicMuted && !activity.musicLocked)
		{
			// Same mapping that toggleMenu leaves after each transition, so the visible button
			// matches the saved flags.
			effectsButton.visible = false;
			musicButton.visible = true;
			soundButton.visible = false;
		}
		else if(!activity.musicMuted && activity.musicLocked)
		{
			effectsButton.visible = true;
			musicButton.visible = false;
			soundButton.visible = false;
		}
		else
		{
			effectsButton.visible = false;
			musicButton.visible = false;
			soundButton.visible = true;
		}
		// Reloads the stored reward level through the overlay and may flag a new reward that the
		// star pulse then shows.
		refreshDetails();
	}

	/**
	 * Clears the selection flag on every button; each navigation step calls it before selecting
	 * the target, so at most one button is selected afterwards.
	 */
	void deselectAll()
	{
		rewardsButton.selected = false;
		levelButton.selected = false;
		shopButton.selected = false;
		aboutButton.selected = false;
		howToPlayButton.selected = false;
		highscoresButton.selected = false;
		musicButton.selected = false;
		soundButton.selected = false;
		effectsButton.selected = false;
		gameCenterButton.selected = false;
		moreGamesButton.selected = false;
		removeAdsButton.selected = false;
		connectButton.selected = false;
		cloudLoadButton.selected = false;
		cloudSaveButton.selected = false;
		if(quitButton != null) quitButton.selected = false;
	}

	/**
	 * Draw order is background, then menu layout, then the rewards overlay, so the overlay and its
	 * star appear on top, all between addBegin and init of the shared batch.
	 */
	public void draw(Color overlay)
	{		
		spriteBatch.addBegin();
		
		if(backgroundTexture != null)
		{
			spriteBatch.addPlain(backgroundTexture, Vec2.scratch, overlay);
		}
		mainMenuLayout.draw(overlay);
		rewardsOverlay.draw(overlay);
		
		spriteBatch.init();
	}

	public void refreshDetails()
	{
		rewardsOverlay.refresh();
	}

	public void openMoreGames()
	{
		activity.openMoreGames();
	}

	/**
	 * Runs once per frame: advance the shared pulse, fix visibility, animate, then hand input to
	 * the overlay and, if it is closed, to key navigation and touch dispatch.
	 */
	public void update(float seconds)
	{
		MenuEntity.advancePulse(seconds);
		// Without leaderboards, the cloud buttons are hidden and the connect button and state text
		// are shown. Both are hidden again, together with the about button, when there is no
		// sign-in client. With leaderboards, the state text is shown, the cloud buttons appear
		// only when snapshotsClient is non-null, and connect is hidden.
		if(!activity.leaderboardsAvailable)
		{
			cloudLoadButton.visible = false;
			cloudSaveButton.visible = false;
			connectButton.visible = true;
			cloudStateText.visible = true;

			if(!activity.hasSignInClient())
			{
				cloudStateText.visible = false;
				aboutButton.visible = false;
				connectButton.visible = false;
			}
		}
		else
		{
			cloudStateText.visible = true;
			if(activity.snapshotsClient == null)
			{
				cloudLoadButton.visible = false;
				cloudSaveButton.visible = false;
			}
			else
			{
				cloudLoadButton.visible = true;
				cloudSaveButton.visible = true;
			}
			connectButton.visible = false;
		}
		// Final override for both branches: connect is never visible without a sign-in client.
		if(!activity.hasSignInClient())
		{
			connectButton.visible = false;
		}
		
		// While isBillingReady() returns false the button is hidden. Otherwise it is shown unless
		// ads are disabled or coins have been purchased.
		if(!activity.isBillingReady())
		{
			removeAdsButton.visible = false;
		}
		else
		{
			removeAdsButton.visible = true;
		}
		if(removeAdsButton.visible)
		{
			if(activity.adsDisabled || activity.coinsPurchased)
			{
				removeAdsButton.visible = false;
			}
		}
		mainMenuLayout.updateAnimations(seconds);
		
		// May return null; the key navigation is guarded against that, and the touch path reads
		// touchInput directly instead.
		InputState state = activity.readInput(seconds);
		// While the overlay is showing, its update returns true and all menu input below (exit
		// check, keys, touches) is skipped, so a tap on the panel cannot also hit a menu button.
		if(!rewardsOverlay.update(seconds, state))
		{
			if(activity.isExitRequested())
				activity.exitGame();
			
			// key navigation between the menu buttons
			if(state != null)
			{
				if(state.backPressed)
				{
					// Finishing does not return, so the rest of this frame's navigation still
					// runs.
					activity.finish();
				}
				// Each branch handles the single selected button: selectPressed runs its action,
				// and moves pick a new target after deselectAll. Horizontal and vertical moves are
				// both applied in one frame, and the vertical one runs second and wins. For
				// example, level selected with moveX < 0 and moveY < 0 ends on the music button.
				if(levelButton.selected)
				{
					if(state.selectPressed)
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
					}
					if(state.moveX < 0)
					{
						deselectAll();
						howToPlayButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
					if(state.moveY < 0)
					{
						deselectAll();
						musicButton.selected = true;
					}
					else if(state.moveY > 0)
					{
						// Fallback order is connect, cloud load, cloud save, more games. If none
						// is visible, nothing stays selected, and the final else picks the level
						// button on the next frame.
						deselectAll();
						if(connectButton.visible)
						{
							connectButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
					}
				}
				else if(howToPlayButton.selected)
				{
					if(state.selectPressed)
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_HOWTOPLAY);
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(connectButton.visible)
						{
							connectButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else
						{
							// Last resort when none of the right-hand buttons is visible.
							shopButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						levelButton.selected = true;
					}
					if(state.moveY < 0)
					{
						deselectAll();
						musicButton.selected = true;
					}
					else if(state.moveY > 0)
					{
						deselectAll();
						if(connectButton.visible)
						{
							connectButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
					}
				}
				else if(shopButton.selected)
				{
					if(state.selectPressed)
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_SHOP);
					}
					if(state.moveX < 0)
					{
						deselectAll();
						levelButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(connectButton.visible)
						{
							connectButton.selected = true;
						}
						else
						{
							howToPlayButton.selected = true;
						}
					}
					if(state.moveY < 0)
					{
						deselectAll();
						musicButton.selected = true;
					}
					else if(state.moveY > 0)
					{
						deselectAll();
						if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(connectButton.visible)
						{
							connectButton.selected = true;
						}
					}
				}
				else if(moreGamesButton.selected)
				{
					if(state.selectPressed)
					{
						// Opens the activity's marketUrl in a browser intent.
						openUrl();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(connectButton.visible)
						{
							connectButton.selected = true;
						}
						else if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else
						{
							howToPlayButton.selected = true;
						}
					}
					if(state.moveY < 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(connectButton.selected)
				{
					if(state.selectPressed)
					{
						// The key path calls startLevel whatever leaderboardsAvailable is, while
						// the touch path below requires leaderboards to be unavailable.
						startLevel();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else
						{
							shopButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
					if(state.moveY < 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(cloudLoadButton.selected)
				{
					if(state.selectPressed)
					{
						// Opens the snapshot picker, whatever the method name suggests.
						openShop();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else
						{
							shopButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(cloudSaveButton.visible)
						{
							cloudSaveButton.selected = true;
						}
						else
						{
							shopButton.selected = true;
						}
					}
					if(state.moveY < 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(cloudSaveButton.selected)
				{
					if(state.selectPressed)
					{
						openCloudSave();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(cloudLoadButton.visible)
						{
							cloudLoadButton.selected = true;
						}
						else if(moreGamesButton.visible)
						{
							moreGamesButton.selected = true;
						}
						else
						{
							shopButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
					if(state.moveY < 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(rewardsButton.selected)
				{
					if(state.selectPressed)
					{
						// Once shown, the overlay's update returns true from the next frame and
						// takes over input until it closes.
						rewardsOverlay.show();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						// Falls back to the highscores button when the quit button is null or
						// hidden.
						if(quitButton != null && quitButton.visible)
						{
							quitButton.selected = true;
						}
						else
						{
							highscoresButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						musicButton.selected = true;
					}
					if(state.moveY > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(quitButton != null && quitButton.selected)
				{
					if(state.selectPressed)
					{
						openMoreGames();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						highscoresButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						rewardsButton.selected = true;
					}
					if(state.moveY > 0)
					{
						deselectAll();
						howToPlayButton.selected = true;
					}
				}
				else if(musicButton.selected)
				{
					if(state.selectPressed)
					{
						// Advances the three-state audio cycle; the selection stays on musicButton
						// even when that button is hidden afterwards.
						toggleMenu();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						rewardsButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(gameCenterButton.visible)
						{
							gameCenterButton.selected = true;
						}
						else if(aboutButton.visible)
						{
							aboutButton.selected = true;
						}
						else if(highscoresButton.visible)
						{
							highscoresButton.selected = true;
						}
					}
					if(state.moveY > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(gameCenterButton.selected)
				{
					if(state.selectPressed)
					{
						activity.openFacebookPage();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						musicButton.selected = true;
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(aboutButton.visible)
						{
							aboutButton.selected = true;
						}
						else if(highscoresButton.visible)
						{
							highscoresButton.selected = true;
						}
						else
						{
							musicButton.selected = true;
						}
					}
					if(state.moveY > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(aboutButton.selected)
				{
					if(state.selectPressed)
					{
						openHowToPlay();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(gameCenterButton.visible)
						{
							gameCenterButton.selected = true;
						}
						else
						{
							musicButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						if(highscoresButton.visible)
						{
							highscoresButton.selected = true;
						}
						else
						{
							musicButton.selected = true;
						}
					}
					if(state.moveY > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else if(highscoresButton.selected)
				{
					if(state.selectPressed)
					{
						// The highscores button opens the activity's more-apps page on both the
						// key and touch paths.
						activity.openMoreApps();
					}
					if(state.moveX < 0)
					{
						deselectAll();
						if(aboutButton.visible)
						{
							aboutButton.selected = true;
						}
						else if(gameCenterButton.visible)
						{
							gameCenterButton.selected = true;
						}
						else
						{
							musicButton.selected = true;
						}
					}
					else if(state.moveX > 0)
					{
						deselectAll();
						rewardsButton.selected = true;
					}
					if(state.moveY > 0)
					{
						deselectAll();
						shopButton.selected = true;
					}
				}
				else
				{
					// Reached when nothing is selected, at first or after a fallback found no
					// visible target; the level button becomes the default, without deselectAll.
					levelButton.selected = true;
				}
			}
			
			// touch input, only while a single touch is active
			if(!activity.secondaryTouches.hasTouch())
			{
				// Only the first touch point is tested. Tests run in a fixed order and the first
				// hit wins and returns. The first six buttons are tested without a visibility
				// check; the rest only when visible.
				if(activity.touchInput.hasTouch())
				{	
					Vec2 pos = activity.touchInput.position(0);
					if(levelButton.containsPoint(pos.x, pos.y))
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
						return;
					}
					else if(shopButton.containsPoint(pos.x, pos.y))
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_SHOP);
						return;
					}
					else if(howToPlayButton.containsPoint(pos.x, pos.y))
					{
						activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_HOWTOPLAY);
						return;
					}
					else if(highscoresButton.containsPoint(pos.x, pos.y))
					{
						activity.openMoreApps();
						return;
					}
					else if(musicButton.containsPoint(pos.x, pos.y))
					{
						toggleMenu();
						return;
					}
					else if(gameCenterButton.containsPoint(pos.x, pos.y))
					{
						activity.openFacebookPage();
						return;
					}
					else if(moreGamesButton.visible && moreGamesButton.containsPoint(pos.x, pos.y))
					{
						openUrl();
						return;
					}
					
					else if(rewardsButton.visible && rewardsButton.containsPoint(pos.x, pos.y))
					{
						rewardsOverlay.show();
						return;
					}
					
					else if(quitButton != null && (quitButton.visible && quitButton.containsPoint(pos.x, pos.y)))
					{
						openMoreGames();
						return;
					}
					else if(removeAdsButton.visible && removeAdsButton.containsPoint(pos.x, pos.y))
					{
						// Starts the purchase of the product whose id the activity keeps in
						// removeAdsId.
						activity.purchaseProduct(activity.removeAdsId);
						return;
					}
					else if(connectButton.visible && connectButton.containsPoint(pos.x, pos.y) && !activity.leaderboardsAvailable)
					{
						startLevel();
						return;
					}
					else if(aboutButton.visible && aboutButton.containsPoint(pos.x, pos.y))
					{
						openHowToPlay();
						return;
					}
					else if((cloudLoadButton.visible && cloudLoadButton.containsPoint(pos.x, pos.y) && activity.leaderboardsAvailable))
					{
						openShop();
						return;
					}
					else if((cloudSaveButton.visible && cloudSaveButton.containsPoint(pos.x, pos.y) && activity.leaderboardsAvailable))
					{
						openCloudSave();
					}
				}
			}
		}
	}
}
