/*
 * Drives the game's screens and keeps its progress. LoadContent shows the splash screen, LoadCnt
 * builds the other screens one part per call, and loadLevels creates the 54 regular and 9 bonus
 * levels, restores saved progress and opens either a level left unfinished or the menu. After
 * that, Update and Draw pass each frame to currentScreen, and switchGameMode changes currentScreen
 * and gameMode together, putting the old screen to sleep and saving a level that is left
 * unfinished. Progress and the sound switches are stored as XML documents through MiscHelper, and
 * purchases, reward video and the games service are reached through thin calls on their wrappers.
 */
package de.prilanor.swampdefense2;

import android.os.Bundle;

import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.GamePadState;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InappProductInfo;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import services.Billing;
import services.GamesService;
import services.RewardVideo;

/**
 * Starts the game: owns the screens, switches between them and keeps progress, settings and the
 * outside services (billing, reward video, games service).
 */
public class SwampDefense2Activity extends GameActivity implements GameListener, Billing.PurchaseListener
{
	/**
	 * getScreen maps each mode to its screen, and GMODE_GAME reaches the game loop screen through
	 * that method's default branch.
	 */
	public enum EGMODE { GMODE_START, GMODE_LOADINGSCREEN, GMODE_MENU, GMODE_LEVELCHOOSER, GMODE_SHOP, GMODE_HOWTOPLAY, GMODE_GAME }
	public enum EMARKET { EMARKET_GOOGLE, EMARKET_BLACKBERRY }

	/**
	 * Private files: gameStateFile holds level progress, configFile the sound switches, and
	 * savedGameFile a level left unfinished. loadLevels checks whether savedGameFile exists to
	 * decide whether to resume that level.
	 */
	static final String gameStateFile = "gamestate.bin", configFile = "config.bin", savedGameFile = "svdGame.bin";

	EMARKET market = EMARKET.EMARKET_GOOGLE;
	EGMODE gameMode = EGMODE.GMODE_START;
	GameScreen currentScreen;

	CSplashScreen splashScreen;
	CLoadingScreen loadingScreen;
	CMenuScreen menuScreen;
	CLevelChooserScreen levelChooserScreen;
	CShopScreen shopScreen;
	CHelpScreen helpScreen;
	CGameLoopScreen gameLoopScreen;
	CTutorialPanel tutorialPanel;
	/**
	 * Index of the part LoadCnt loads next. It keeps counting past the last case, and any value
	 * from 6 on makes LoadCnt report that loading is done.
	 */
	int loadStep = 0;

	/**
	 * Regular levels by index. loadLevels fills every slot and unlocks index 0, and loadGameState
	 * then reads saved progress into them by position.
	 */
	CLevel[] level = new CLevel[54];
	/**
	 * Bonus levels, built by loadLevels with the bonus flag set, saved and read back by position
	 * like the regular ones.
	 */
	CLevel[] bonusLevel = new CLevel[9];
	CLevel currentLevel;
	/**
	 * Set by loadLevels when a saved level exists, and cleared by switchGameMode after it loads
	 * that level's waves, so the saved file is read only on that first switch into GMODE_GAME.
	 */
	boolean resumeSavedGame = false;
	CStatistics statistics;

	SpriteFont Font;
	CTimedSound coinsAddSnd;
	Texture2D buttonMainSmallActive, buttonMainMediumActive, buttonMainPlayActive, buttonLevelChooserActive, buttonDifficultyActive,
		buttonShopBuyActive, buttonShopUpgradeActive, buttonShopHomeActive, buttonShopInfoActive, buttonShopPlayActive, purchaseCoinsActive;

	// The game world is 16 x 12 tiles of 128 units.
	Vector2 screenSize = new Vector2(2048, 1536);
	Vector2 TILESIZE = new Vector2(128, 128);
	Vector2 MAXTILES = new Vector2(16, 12);
	Vector2 tmpVector = new Vector2();
	Color tmpColor = new Color();
	Color defaultSceneColorFadeOut = new Color(0, 0, 0, 0);
	int layoutYOffset = 0;
	/**
	 * Seconds since the last screen switch: Update adds each frame's dt to it, and switchGameMode
	 * sets it back to 0.
	 */
	float globalScreenTimer = 0;
	String languageGFXPath = "gfx/en/";
	boolean tutorialStarted = false, isControllerControl = false;

	String storeLink = "market://details?id=de.prilanor.swampdefense2";
	String moreGamesLink = "market://search?q=de.prilanor";
	String removeAdSKU = "removeads", specialMoneySKU = "specialmoney", coins400_SKU = "coins400", coins800_SKU = "coins800",
		coins2400_SKU = "coins2400", coins8000_SKU = "coins8000", coins24000_SKU = "coins24000";
	String specialMoneySKU_Cost, coins400_SKU_Cost, coins800_SKU_Cost, coins2400_SKU_Cost, coins8000_SKU_Cost, coins24000_SKU_Cost;
	/**
	 * specialMoney is set when the special-money product is credited; allreadyCoinsPurchased is
	 * set when any coin pack is credited.
	 */
	boolean specialMoney = false, allreadyCoinsPurchased = false;

	static GamesService games = new GamesService();
	Billing billing = new Billing(this);
	RewardVideo rewardVideo = new RewardVideo();
	boolean signedIn = false, notifyCloudSave = false, notifyCloudLoad = false;
	/**
	 * Holds the games service while signIn reports the player signed in, and null otherwise.
	 */
	Object snapshotsClient = null;

	// Gamepad and key input handed to the screens: a direction repeats while held.
	InputState inputState = new InputState();
	/**
	 * The d-pad axes seen on the previous call, and the seconds left before a held direction is
	 * reported again.
	 */
	float lastXAxis, lastYAxis, inputRepeatTimer;
	static final float inputRepeatTime = 0.3f;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setGameListener(this);
		showLicenseScreenOnStart = true;
		dataIsInZip = false;
		setNativeResolution(2048, 1536);
		setScaleToWidth(false);
		super.onCreate(savedInstanceState);
		// The game screen reads isTV and vibrates while a tower is aimed by finger.
		checkTVMode();
		initVibrator();
		// Prices are read once, when the activity is created, and kept as strings for the shop to
		// show.
		specialMoneySKU_Cost = billing.getPrice(specialMoneySKU);
		coins400_SKU_Cost = billing.getPrice(coins400_SKU);
		coins800_SKU_Cost = billing.getPrice(coins800_SKU);
		coins2400_SKU_Cost = billing.getPrice(coins2400_SKU);
		coins8000_SKU_Cost = billing.getPrice(coins8000_SKU);
		coins24000_SKU_Cost = billing.getPrice(coins24000_SKU);
	}

	@Override
	public void LoadContent(ContentManager content)
	{
		// The config is read first, so noSound and noMusic already hold their saved values when
		// the splash screen and the later sounds load.
		loadConfig();
		statistics = new CStatistics();
		splashScreen = new CSplashScreen(this);
		splashScreen.LoadContent(content);
		currentScreen = splashScreen;
		gameMode = EGMODE.GMODE_START;
	}

	/**
	 * Loads one part per call, in the order the screens need each other; true once all is loaded.
	 */
	boolean LoadCnt(ContentManager content)
	{
		// loadStep++ yields the old value, so the first call runs case 0 and each later call moves
		// on by one case. Once case 5 has run, every further call returns true.
		switch (loadStep++)
		{
		case 0:
			// The game loop screen must exist before loadLevels, which calls loadSecondData and
			// reset on it when a saved level is resumed.
			gameLoopScreen = new CGameLoopScreen(this);
			gameLoopScreen.LoadContent(content);
			return false;
		case 1:
			Font = content.LoadFont("font/font.ttf");
			coinsAddSnd = new CTimedSound(new CSound(this, "snd/coins"));
			buttonMainSmallActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonMainSmallActive");
			buttonMainMediumActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonMainMediumActive");
			buttonMainPlayActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonMainPlayActive");
			buttonLevelChooserActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonLevelChooserActive");
			buttonDifficultyActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonDifficultyActive");
			buttonShopBuyActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonShopBuyActive");
			buttonShopUpgradeActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonShopUpgradeActive");
			buttonShopHomeActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonShopHomeActive");
			buttonShopInfoActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonShopInfoActive");
			buttonShopPlayActive = content.LoadManagedTexture2D("gfx/buttonActive/buttonShopPlayActive");
			purchaseCoinsActive = content.LoadManagedTexture2D("gfx/buttonActive/purchaseCoinsActive");
			return false;
		case 2:
			shopScreen = new CShopScreen(this);
			shopScreen.LoadContent(content);
			return false;
		case 3:
			tutorialPanel = new CTutorialPanel(this);
			tutorialPanel.LoadContent(content);
			return false;
		case 4:
			// CMenuScreen's buttons register themselves on menuScreen while its layout loads.
			menuScreen = new CMenuScreen(this);
			menuScreen.LoadContent(content);
			return false;
		case 5:
			helpScreen = new CHelpScreen(this);
			helpScreen.LoadContent(content);
			return false;
		default:
			return true;
		}
	}

	/**
	 * Builds the levels, restores the progress, loads the level chooser (which shows the levels)
	 * and goes on: into a level left unfinished, or to the menu.
	 */
	void loadLevels(ContentManager content)
	{
		for (int i = 0; i < level.length; i++)
			level[i] = new CLevel(this, i, false);
		for (int i = 0; i < bonusLevel.length; i++)
		{
			bonusLevel[i] = new CLevel(this, i, true);
			bonusLevel[i].isBonusLevel = true;
		}
		// Level 0 is unlocked before loadGameState, so it can be played on a first start with no
		// saved file. A saved file then overwrites locked for every level it lists.
		level[0].locked = false;
		// The current level on a first start; loadGameState replaces it when a saved file exists.
		currentLevel = level[0];
		loadGameState();
		levelChooserScreen = new CLevelChooserScreen(this);
		levelChooserScreen.LoadContent(content);
		// Runs after loadGameState, so the dots are set from the restored progress.
		levelChooserScreen.setLevelDots();
		if (getFileStreamPath(savedGameFile).exists())
		{
			// Straight into the level: CLoadingScreen sets loaded after this call, so it would not load it.
			resumeSavedGame = true;
			gameLoopScreen.loadSecondData(content);
			gameLoopScreen.reset();
			switchGameMode(EGMODE.GMODE_GAME);
		}
		else
			switchGameMode(EGMODE.GMODE_MENU);
	}

	GameScreen getScreen(EGMODE mode)
	{
		switch (mode)
		{
		case GMODE_START: return splashScreen;
		case GMODE_LOADINGSCREEN: return loadingScreen;
		case GMODE_MENU: return menuScreen;
		case GMODE_LEVELCHOOSER: return levelChooserScreen;
		case GMODE_SHOP: return shopScreen;
		case GMODE_HOWTOPLAY: return helpScreen;
		default: return gameLoopScreen;
		}
	}

	void switchGameMode(EGMODE mode)
	{
		GameScreen next = getScreen(mode);
		// The next screen is made ready before the current one sleeps. When both are the same
		// screen, it is made ready again but not put to sleep.
		next.makeReady();
		if (currentScreen != null && currentScreen != next)
			currentScreen.goSleep();
		// A level left before it is won or lost is kept, to be resumed at the next start.
		if (gameMode == EGMODE.GMODE_GAME && mode != EGMODE.GMODE_GAME && !gameLoopScreen.levelDone)
			gameLoopScreen.saveGameWave(savedGameFile);
		switch (mode)
		{
		case GMODE_LEVELCHOOSER:
			// The chooser and the shop reread their data on every switch, so changes made
			// elsewhere (for example, coins credited by a purchase) show when they open.
			levelChooserScreen.initInfos();
			break;
		case GMODE_SHOP:
			shopScreen.initInfos();
			break;
		case GMODE_HOWTOPLAY:
			helpScreen.reset();
			break;
		case GMODE_GAME:
			if (resumeSavedGame)
			{
				resumeSavedGame = false;
				// The saved level is loaded only on this switch. Later switches into GMODE_GAME
				// find resumeSavedGame false.
				gameLoopScreen.loadGameWave(savedGameFile);
			}
			break;
		default:
			break;
		}
		// gameMode, currentScreen and the screen timer change together, after the old mode was
		// used above to decide whether to save.
		gameMode = mode;
		currentScreen = next;
		globalScreenTimer = 0;
	}

	@Override
	public void Update(float dt)
	{
		globalScreenTimer += dt;
		// Read from the engine's static gamepad flag on every frame, so this stays current when a
		// pad is connected or put away.
		isControllerControl = GameActivity.isGamePadActive;
		currentScreen.update(dt);
	}

	@Override
	public void Draw()
	{
		currentScreen.draw(Color.White);
	}

	@Override
	public void surfaceChanged()
	{
		// Null checks are needed because the surface can change before LoadCnt or loadLevels has
		// created these screens.
		if (gameLoopScreen != null)
			gameLoopScreen.setTilesaveDepends();
		if (levelChooserScreen != null)
			levelChooserScreen.setTilesaveDepends();
	}

	@Override
	public void newSufaceCreated()
	{
	}

	@Override
	public void createBuyDialog()
	{
	}

	@Override
	public void showBuyDialog()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// menuScreen is null until LoadCnt reaches case 4, and onResume can come before that.
		if (menuScreen != null)
			menuScreen.onResume();
	}

	@Override
	protected void onPause()
	{
		// Uses the same rule as switchGameMode, so a level interrupted by the app going to the
		// background is found and resumed by loadLevels at the next start.
		if (gameMode == EGMODE.GMODE_GAME && !gameLoopScreen.levelDone)
			gameLoopScreen.saveGameWave(savedGameFile);
		super.onPause();
	}

	/**
	 * Confirm is A or the d-pad centre, back is B; a direction counts when it starts and then again
	 * every inputRepeatTime while it is held. Null when no gamepad or key input is there.
	 */
	InputState getGamePadInputState(float dt)
	{
		GamePadState now = currentCommonGamePadState, before = previousCommonGamePadState;
		if (now == null)
			return null;
		// Right minus left and down minus up, so with digital values of 0 or 1, holding right
		// gives x = 1, holding left gives x = -1, and holding both gives 0.
		float x = now.trigger[GamePadState.BUTTON_DPAD_RIGHT] - now.trigger[GamePadState.BUTTON_DPAD_LEFT];
		float y = now.trigger[GamePadState.BUTTON_DPAD_DOWN] - now.trigger[GamePadState.BUTTON_DPAD_UP];
		inputState.gamepadButton = pressed(now, before, GamePadState.BUTTON_A) || pressed(now, before, GamePadState.BUTTON_DPAD_CENTER);
		inputState.gamepadButton2 = pressed(now, before, GamePadState.BUTTON_B);
		inputRepeatTimer -= dt;
		// A change on either axis is reported at once and restarts the 0.3 s timer. While the same
		// direction is held, the axes read 0 until the timer runs out. Example: right pressed
		// gives x = 1 on that call, then 0 for about 0.3 s, then 1 again. Releasing it is a change
		// too, so it reports 0 and restarts the timer.
		if (x != lastXAxis || y != lastYAxis || inputRepeatTimer <= 0)
		{
			inputState.xaxis = x;
			inputState.yaxis = y;
			inputRepeatTimer = inputRepeatTime;
		}
		else
		{
			inputState.xaxis = 0;
			inputState.yaxis = 0;
		}
		lastXAxis = x;
		lastYAxis = y;
		// Returning null lets screens fall back to touch when no button was pressed and no
		// direction is due this call.
		if (inputState.xaxis == 0 && inputState.yaxis == 0 && !inputState.gamepadButton && !inputState.gamepadButton2)
			return null;
		return inputState;
	}

	boolean pressed(GamePadState now, GamePadState before, int button)
	{
		// A button counts only on the call where its trigger crosses 0.5 upward, so a held button
		// fires once.
		return now.trigger[button] > 0.5f && before.trigger[button] <= 0.5f;
	}

	boolean isPressedBackOrB()
	{
		// Without a current gamepad state, only the back key decides the result.
		boolean b = currentCommonGamePadState != null
			&& pressed(currentCommonGamePadState, previousCommonGamePadState, GamePadState.BUTTON_B);
		return isPressedBack() || b;
	}

	/** Each level's progress, the level played last and the tutorial flag. */
	void saveGameState()
	{
		xmlDocWriter writer = MiscHelper.startDoc(gameStateFile, "GameState");
		MiscHelper.writeAttribute(writer, "tutorialStarted", Boolean.toString(tutorialStarted));
		MiscHelper.writeAttribute(writer, "currentLevel", Integer.toString(currentLevel.index));
		MiscHelper.writeAttribute(writer, "currentBonusLevel", Boolean.toString(currentLevel.isBonusLevel));
		// Levels are written in array order, and readLevels reads them back by position, so order
		// is the only link between an element and its level.
		for (CLevel l : level)
			writeLevel(writer, "Level", l);
		for (CLevel l : bonusLevel)
			writeLevel(writer, "BonusLevel", l);
		MiscHelper.endDoc(writer, gameStateFile, "GameState");
	}

	void writeLevel(xmlDocWriter writer, String element, CLevel l)
	{
		MiscHelper.startElement(writer, element);
		MiscHelper.writeAttribute(writer, "locked", Boolean.toString(l.locked));
		MiscHelper.writeAttribute(writer, "nextLevelUnlocked", Boolean.toString(l.nextLevelUnlocked));
		MiscHelper.writeAttribute(writer, "highscore", Integer.toString(l.highscore));
		MiscHelper.writeAttribute(writer, "maxWave", Integer.toString(l.maxWave));
		MiscHelper.endElement(writer, element);
	}

	void loadGameState()
	{
		xmlDoc doc = MiscHelper.openDoc(gameStateFile);
		if (doc == null)
			return;
		org.w3c.dom.Element e = MiscHelper.loadDoc(doc);
		tutorialStarted = MiscHelper.parseBooleanOfElementAttribute(e, "tutorialStarted");
		readLevels(e.getElementsByTagName("Level"), level);
		readLevels(e.getElementsByTagName("BonusLevel"), bonusLevel);
		int current = MiscHelper.parseIntegerOfElementAttribute(e, "currentLevel");
		// The saved index is looked up in the bonus array when currentBonusLevel is true, and in
		// the regular array otherwise.
		currentLevel = MiscHelper.parseBooleanOfElementAttribute(e, "currentBonusLevel") ? bonusLevel[current] : level[current];
		MiscHelper.closeOpenDoc(doc);
	}

	void readLevels(NodeList elements, CLevel[] levels)
	{
		// Reads no more elements than the array holds. Levels beyond the file's element count keep
		// the values loadLevels gave them.
		for (int i = 0; i < elements.getLength() && i < levels.length; i++)
		{
			NamedNodeMap map = elements.item(i).getAttributes();
			levels[i].locked = Boolean.parseBoolean(map.getNamedItem("locked").getNodeValue());
			levels[i].nextLevelUnlocked = Boolean.parseBoolean(map.getNamedItem("nextLevelUnlocked").getNodeValue());
			levels[i].highscore = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "highscore");
			levels[i].maxWave = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "maxWave");
		}
	}

	/** Sound and music switches. */
	void saveConfig()
	{
		xmlDocWriter writer = MiscHelper.startDoc(configFile, "Config");
		MiscHelper.writeAttribute(writer, "noSound", Boolean.toString(noSound));
		MiscHelper.writeAttribute(writer, "noMusic", Boolean.toString(noMusic));
		MiscHelper.endDoc(writer, configFile, "Config");
	}

	void loadConfig()
	{
		xmlDoc doc = MiscHelper.openDoc(configFile);
		if (doc == null)
			return;
		org.w3c.dom.Element e = MiscHelper.loadDoc(doc);
		noSound = MiscHelper.parseBooleanOfElementAttribute(e, "noSound");
		noMusic = MiscHelper.parseBooleanOfElementAttribute(e, "noMusic");
		MiscHelper.closeOpenDoc(doc);
	}

	boolean isInappBillingAvailable()
	{
		return billing.isAvailable();
	}

	void buyItem(String sku)
	{
		billing.buy(sku);
	}

	@Override
	public void onPurchased(String sku)
	{
		// Wraps the product id, so purchases from the billing wrapper are credited by the same
		// handler as the engine's.
		InappProductInfo item = new InappProductInfo();
		item.productId = sku;
		onInappItemPurchased(item);
	}

	/** Credits what the product names: coins, the ad removal or the money bonus. */
	@Override
	public void onInappItemPurchased(InappProductInfo item)
	{
		// Example: coins800 yields 800. A product that is not a coin pack yields 0 and goes on to
		// the ad-removal and special-money checks below.
		int coins = item.productId.equals(coins400_SKU) ? 400 : item.productId.equals(coins800_SKU) ? 800
			: item.productId.equals(coins2400_SKU) ? 2400 : item.productId.equals(coins8000_SKU) ? 8000
			: item.productId.equals(coins24000_SKU) ? 24000 : 0;
		if (coins > 0)
		{
			allreadyCoinsPurchased = true;
			// Coins are added to the shop's gamerScore and saved at once, so a purchase is not
			// lost if the app stops before the next save.
			shopScreen.gamerScore += coins;
			shopScreen.save();
		}
		else if (item.productId.equals(removeAdSKU))
			isAdRemoverPurchased = true;
		else if (item.productId.equals(specialMoneySKU))
			specialMoney = true;
	}

	boolean isRewardAdLoaded()
	{
		return rewardVideo.isLoaded();
	}

	void showRewardAd()
	{
		rewardVideo.show();
	}

	boolean gameClientIsActive()
	{
		return games.isActive();
	}

	void signIn(boolean silent)
	{
		games.signIn();
		signedIn = games.signedIn;
		snapshotsClient = signedIn ? games : null;
	}

	void showHigscore()
	{
		games.showLeaderboard();
	}

	/** The sum of all levels' highscores goes to one leaderboard. */
	void sendAllScore()
	{
		// Sums the highscores of all 63 levels, regular and bonus, in a long.
		long total = 0;
		for (CLevel l : level)
			total += l.highscore;
		for (CLevel l : bonusLevel)
			total += l.highscore;
		games.submitScore("highscore", total);
	}

	/** One achievement for each level that is unlocked. */
	void setUnlockAchievements()
	{
		for (CLevel l : level)
			if (!l.locked)
				games.unlock("level" + (l.index + 1));
	}

	/** The shop's save data (coins, towers, upgrades, specials) is the game kept in the cloud. */
	void saveGameDataToCloud()
	{
		// Saved first, so the file read below holds the shop's current state.
		shopScreen.save();
		try
		{
			InputStream in = openFileInput(shopScreen.saveDataFilename);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies the file in 4096-byte chunks until read returns no more bytes.
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			games.save(out.toByteArray());
		}
		catch (Exception e)
		{
		}
	}

	void loadGameDataFromCloud()
	{
		byte[] data = games.load();
		if (data != null)
			loadCloudDataResult(shopScreen.saveDataFilename, data);
	}

	@Override
	public void loadCloudDataResult(String key, byte[] value)
	{
		// The downloaded bytes replace the shop's state and are written straight to its local save
		// file, so both hold the cloud copy.
		shopScreen.load(value);
		shopScreen.save();
	}

	void showMoreGames()
	{
		openUrl(moreGamesLink);
	}
}
