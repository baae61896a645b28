package de.prilanor.swampdefense2;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CGameLoopScreen extends GameScreen
{
	CTowerType BlockTowerType1;
	CTowerType BlockTowerType2;
	CTowerType BlockTowerType3;
	CEnemyType EnemyType1;
	CEnemyType EnemyType10;
	CEnemyType EnemyType11;
	CEnemyType EnemyType2;
	CEnemyType EnemyType3;
	CEnemyType EnemyType4;
	CEnemyType EnemyType5;
	CEnemyType EnemyType6;
	CEnemyType EnemyType7;
	CEnemyType EnemyType8;
	CEnemyType EnemyType9;
	CTowerType SupportTowerType1;
	CTowerType SupportTowerType2;
	CTowerType TowerType1;
	CTowerType TowerType2;
	CTowerType TowerType3;
	CTowerType TowerType4;
	CTowerType TowerType5;
	CTowerType TowerType6;
	CTowerType TowerType7;
	CTowerType TowerType8;
	CTowerType TowerType9;
	public Texture2D airDropTexture;
	public CAnimObject atomAnim;
	CEnemyType boss1Type;
	CEnemyType boss2Type;
	CEnemyType boss3Type;
	CEnemyType boss4Type;
	Texture2D continueButtonTexture;
	Vector2 detailBackFramePos;
	Texture2D detailBackFrameTexture;
	Vector2 drawTowerPos;
	CExplosion[] explosionArray;
	public CAnimObject fireAnim;
	Vector2 gameOverGameTimePos;
	Texture2D gameOverGameTimeTexture;
	Vector2 gameOverKilledEnemiesPos;
	Texture2D gameOverKilledEnemiesTexture;
	public CMenu gameOverMenu;
	Vector2 gameOverSpentMoneyPos;
	Texture2D gameOverSpentMoneyTexture;
	Vector2 gameOverTextPos;
	Vector2 gameOverValueGameTimePos;
	Vector2 gameOverValueKilledEnemiesPos;
	Vector2 gameOverValueSpentMoneyPos;
	Vector2 gameOverValueWavesCompletedPos;
	Vector2 gameOverWavesCompletedPos;
	Texture2D gameOverWavesCompletedTexture;
	Texture2D iconFastForward0;
	Texture2D iconFastForward1;
	Texture2D iconFastForward2;
	Vector2 iconHeardOrigin;
	Texture2D iconHeart;
	Texture2D iconMaxUpgrade;
	Texture2D iconMoney;
	Texture2D iconNoUpgrade;
	Texture2D iconPause;
	Texture2D iconPlus;
	Vector2 iconPlusOrigin;
	Texture2D iconScale0;
	Texture2D iconScale1;
	Texture2D iconSellTexture;
	Texture2D iconUpgrade;
	Texture2D iconWaves;
	public int money;
	public CMenu pauseMenu;
	Vector2 pausePos;
	Texture2D pauseTexture;
	Vector2 pointerOrigin;
	Texture2D pointerTexture;
	Texture2D positionSquare;
	Texture2D specialPositionerText;
	Texture2D specialPositionerTexture;
	CAnimObject speedReducer;
	CAnimObject speedReducerBoss;
	public CAnimObject splashAnim2;
	float stopAlpha;
	Texture2D stopTexture;
	Vector2 stopVector;
	Texture2D textDifficultyHard;
	Vector2 textDifficultyHardPos;
	Texture2D textDifficultyNormal;
	Vector2 textDifficultyNormalPos;
	Texture2D textGameOverTexture;
	Texture2D textVictoryTexture;
	Color tmpColor;
	CTowerIcons towerIcons;
	Texture2D[] towerIconsArray;
	CTowerIcons towerOptionsIcons;
	Texture2D[] towerOptionsIconsArray;
	Vector2 victoryGamerscorePos;
	Texture2D victoryGamerscoreTexture;
	Vector2 victoryHighScorePos;
	Texture2D victoryHighScoreTexture;
	public CMenu victoryMenu;
	Vector2 victoryTextPos;
	Vector2 victoryValueGamerscorePos;
	Vector2 victoryValueHighScorePos;
	int explosionArraySize;
	int startMoney;
	Vector2 specialPositionerOrigin;
	boolean secondDataLoaded;
	SwampDefense2Activity mainGame;

	/**
	 * Loads the level graphics, enemy and boss types, menus and layout positions once. Before the
	 * first call, these must already be set: speedReducer, speedReducerBoss,
	 * specialPositionerOrigin, textDifficultyHard, textDifficultyNormal, all fourteen tower types,
	 * startMoney and explosionArraySize. Otherwise this method fails with a NullPointerException,
	 * or builds an empty explosion pool.
	 */
	void loadSecondData(ContentManager cm)
	{
		// Only the first call loads anything, and later calls return here. The flag is set only on
		// the last line, so if a load throws partway, the next call starts over from the top. That
		// also means money, stopAlpha and the explosion pool are reset only on the first call, not
		// when a level restarts.
		if (secondDataLoaded)
		{
			return;
		}
		// Add enemies
		CAnimObject animObject1 = new CAnimObject(mainGame);
		animObject1.init("gfx/enemy1", 10, -1);
		EnemyType1 = new CEnemyType(1, 75, 0.35f, 128f,
				animObject1, speedReducer, 15, null);

		CAnimObject animObject2 = new CAnimObject(mainGame);
		animObject2.init("gfx/enemy2", 10, -1);
		EnemyType2 = new CEnemyType(1, 50, 0.35f, 240f,
				animObject2, speedReducer, 15, null);

		CAnimObject animObject3 = new CAnimObject(mainGame);
		animObject3.init("gfx/enemy3", 10, -1);
		EnemyType3 = new CEnemyType(1, 540, 0.35f, 128f,
				animObject3, speedReducer, 20, null);

		CAnimObject animObject4 = new CAnimObject(mainGame);
		animObject4.init("gfx/enemy4", 10, -1);
		EnemyType4 = new CEnemyType(1, 200, 0.35f, 160f,
				animObject4, speedReducer, 15, null);

		CAnimObject animObject5 = new CAnimObject(mainGame);
		animObject5.init("gfx/enemy5", 10, -1);
		EnemyType5 = new CEnemyType(1, 150, 0.35f, 112f,
				animObject5, speedReducer, 15, null);

		CAnimObject animObject6 = new CAnimObject(mainGame);
		animObject6.init("gfx/enemy6", 10, -1);
		EnemyType6 = new CEnemyType(1, 720, 0.35f, 136f,
				animObject6, speedReducer, 20, null);

		CAnimObject animObject7 = new CAnimObject(mainGame);
		animObject7.init("gfx/enemy7", 10, -1);
		EnemyType7 = new CEnemyType(1, 100, 0.35f, 144f,
				animObject7, speedReducer, 15, null);

		CAnimObject animObject8 = new CAnimObject(mainGame);
		animObject8.init("gfx/enemy8", 10, -1);
		EnemyType8 = new CEnemyType(1, 1000, 0.35f, 104f,
				animObject8, speedReducer, 20, null);

		CAnimObject animObject9 = new CAnimObject(mainGame);
		animObject9.init("gfx/enemy9", 10, -1);
		EnemyType9 = new CEnemyType(1, 300, 0.35f, 120f,
				animObject9, speedReducer, 15, null);

		CAnimObject animObject10 = new CAnimObject(mainGame);
		animObject10.init("gfx/enemy10", 10, -1);
		// EnemyType10 is the weakest entry: 10 and 2, against at least 50 and 15 for the other
		// regular types.
		EnemyType10 = new CEnemyType(1, 10, 0.35f, 96f,
				animObject10, speedReducer, 2, null);

		CAnimObject animObject11 = new CAnimObject(mainGame);
		animObject11.init("gfx/enemy11", 10, -1);
		EnemyType11 = new CEnemyType(1, 220, 0.35f, 152f,
				animObject11, speedReducer, 15, null);

		// bosses
		CAnimObject animBoss1 = new CAnimObject(mainGame);
		animBoss1.init("gfx/boss1", 10, -1);
		// Compared with the regular enemies, the bosses use 0.17f instead of 0.35f, take
		// speedReducerBoss instead of speedReducer, and have much larger second and seventh
		// arguments.
		boss1Type = new CEnemyType(1, 2070, 0.17f, 64f,
				animBoss1, speedReducerBoss, 100, null);

		CAnimObject animBoss2 = new CAnimObject(mainGame);
		animBoss2.init("gfx/boss2", 10, -1);
		boss2Type = new CEnemyType(1, 2430, 0.17f, 80f,
				animBoss2, speedReducerBoss, 120, null);

		CAnimObject animBoss3 = new CAnimObject(mainGame);
		animBoss3.init("gfx/boss3", 10, -1);
		boss3Type = new CEnemyType(1, 2700, 0.17f, 80f,
				animBoss3, speedReducerBoss, 150, null);

		CAnimObject animBoss4 = new CAnimObject(mainGame);
		animBoss4.init("gfx/boss4", 10, -1);
		boss4Type = new CEnemyType(1, 2430, 0.17f, 96f,
				animBoss4, speedReducerBoss, 120, null);

		// Texturen
		positionSquare = cm.LoadTexture2D("gfx/icons/positionSquare");
		iconPause = cm.LoadTexture2D("gfx/icons/iconPause");
		iconSellTexture = cm.LoadTexture2D("gfx/icons/iconSell");
		iconUpgrade = cm.LoadTexture2D("gfx/icons/iconUpgrade");
		iconNoUpgrade = cm.LoadTexture2D("gfx/icons/iconNoUpgrade");
		iconMaxUpgrade = cm.LoadTexture2D("gfx/icons/iconMaxUpgrade");

		// Doppel-Buttons
		iconFastForward0 = cm.LoadTexture2D("gfx/icons/iconMaxSpeed0");
		iconFastForward1 = cm.LoadTexture2D("gfx/icons/iconMaxSpeed1");
		iconFastForward2 = cm.LoadTexture2D("gfx/icons/iconMaxSpeed2");
		iconScale0 = cm.LoadTexture2D("gfx/icons/buttonZoomPlus");
		iconScale1 = cm.LoadTexture2D("gfx/icons/buttonZoomMinus");

		// gamestates
		iconHeart = cm.LoadTexture2D("gfx/icons/iconHeart");
		// Centre of the heart texture; iconPlusOrigin and pointerOrigin below are built the same
		// way.
		iconHeardOrigin = new Vector2(iconHeart.halfWidth, iconHeart.halfHeight);
		iconPlus = cm.LoadTexture2D("gfx/plus");
		iconPlusOrigin = new Vector2(iconPlus.halfWidth, iconPlus.halfHeight);
		iconMoney = cm.LoadTexture2D("gfx/icons/iconMoney");
		iconWaves = cm.LoadTexture2D("gfx/icons/iconWaves");

		// SpecialPositioner
		specialPositionerTexture = cm.LoadTexture2D("gfx/specialPositioner");
		// This writes into the existing specialPositionerOrigin instead of creating a new Vector2,
		// so that field must already be non-null.
		specialPositionerOrigin.X = specialPositionerTexture.Width / 2;
		specialPositionerOrigin.Y = specialPositionerTexture.Height / 2;
		specialPositionerText = cm.LoadTexture2D(mainGame.languageGFXPath + "targetPlacingText");

		// Pointer
		pointerTexture = cm.LoadTexture2D("gfx/pointer");
		pointerOrigin = new Vector2(pointerTexture.Width / 2, pointerTexture.Height / 2);

		// textParts
		textGameOverTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textGameOver");
		textVictoryTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textVictory");
		pauseTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textPause");
		// Centred horizontally at a fixed height. For example, a screen width of 1920 and a
		// texture width of 400 give x = (1920 - 400) / 2 = 760.
		pausePos = new Vector2((mainGame.screenSize.X - pauseTexture.Width) / 2, 519f);
		stopTexture = cm.LoadTexture2D("gfx/icons/stop");
		stopVector = new Vector2(0f, 0f);
		stopAlpha = 0;
		// towerIcons
		towerIconsArray = new Texture2D[] { TowerType1.iconTexture2, TowerType2.iconTexture2, TowerType3.iconTexture2,
				TowerType4.iconTexture2, TowerType5.iconTexture2, TowerType6.iconTexture2, TowerType7.iconTexture2,
				TowerType8.iconTexture2, TowerType9.iconTexture2, BlockTowerType1.iconTexture2,
				BlockTowerType2.iconTexture2, BlockTowerType3.iconTexture2, SupportTowerType1.iconTexture2,
				SupportTowerType2.iconTexture2 };

		towerOptionsIconsArray = new Texture2D[] { iconSellTexture, iconUpgrade };

		// start money
		money = startMoney;

		// This texture is shared by the pause, victory and game-over menus, so it has to be loaded
		// before they are built below.
		continueButtonTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "buttonContinue");
		// pauseMenu
		pauseMenu = new CMenu(mainGame, 2);
		pauseMenu.setMenuItem(0, // quit level
				new Vector2(526, 760), cm.LoadTexture2D(mainGame.languageGFXPath + "buttonQuitLevel"), 1.7f,
				mainGame.buttonShopBuyActive);
		pauseMenu.setMenuItem(1, new Vector2(1080, 760), continueButtonTexture, 1.7f, mainGame.buttonShopBuyActive);

		// VictoryMenu
		victoryMenu = new CMenu(mainGame, 1);
		victoryMenu.setMenuItem(0, new Vector2(807, 1050), continueButtonTexture, 1.7f, mainGame.buttonShopBuyActive);

		// GameOverMenu
		gameOverMenu = new CMenu(mainGame, 1);
		gameOverMenu.setMenuItem(0, new Vector2(807, 1050), continueButtonTexture, 1.7f, mainGame.buttonShopBuyActive);

		// Same centring as pausePos. The game-over and victory titles share the same y because
		// only one of them is shown at a time.
		gameOverTextPos = new Vector2((mainGame.screenSize.X - textGameOverTexture.Width) / 2f, 328f);
		victoryTextPos = new Vector2((mainGame.screenSize.X - textVictoryTexture.Width) / 2f, 328f);
		// textDifficultyHard and textDifficultyNormal are not loaded in this method, so they must
		// already be set when it runs.
		textDifficultyHardPos = new Vector2((mainGame.screenSize.X - textDifficultyHard.Width) / 2f, 509f);
		textDifficultyNormalPos = new Vector2((mainGame.screenSize.X - textDifficultyNormal.Width) / 2f, 509f);
		gameOverKilledEnemiesTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndKilled");
		gameOverWavesCompletedTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndWaves");
		gameOverGameTimeTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndTimePlayed");
		gameOverSpentMoneyTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndSpendMoney");
		victoryHighScoreTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndHighscore");
		victoryGamerscoreTexture = cm.LoadTexture2D(mainGame.languageGFXPath + "textEndCredits");

		// Labels sit in a column at x = 752 and their values at x = 1150. Each label shares its
		// row's y with its value, so a row change must update both positions.
		gameOverKilledEnemiesPos = new Vector2(752f, 597f);
		gameOverWavesCompletedPos = new Vector2(752f, 671f);
		gameOverGameTimePos = new Vector2(752f, 740f);
		gameOverSpentMoneyPos = new Vector2(752f, 813f);
		gameOverValueKilledEnemiesPos = new Vector2(1150f, 597f);
		gameOverValueWavesCompletedPos = new Vector2(1150f, 671f);
		gameOverValueGameTimePos = new Vector2(1150f, 740f);
		gameOverValueSpentMoneyPos = new Vector2(1150f, 813f);

		victoryGamerscorePos = new Vector2(752f, 889f);		
		victoryValueGamerscorePos = new Vector2(1150f, 889f);

		victoryHighScorePos = new Vector2(752f, 958f);		
		victoryValueHighScorePos = new Vector2(1150f, 958f);

		detailBackFrameTexture = cm.LoadManagedTexture2D("gfx/detailBackFrame.png");
		detailBackFramePos = new Vector2(647f, 301f);
		drawTowerPos = new Vector2(-1f, -1f);
		towerIcons = new CTowerIcons(mainGame, 128, 300, positionSquare, null, true);
		towerOptionsIcons = new CTowerIcons(mainGame, 128, 128);

		tmpColor = new Color(Color.White);

		splashAnim2 = new CAnimObject(mainGame);
		splashAnim2.init("gfx/particle/hitSplash", 20, -1);

		fireAnim = new CAnimObject(mainGame);
		fireAnim.init("gfx/particle/explosion5", 20, -1);

		airDropTexture = cm.LoadTexture2D("gfx/air/1");
		atomAnim = new CAnimObject(mainGame);
		atomAnim.init("gfx/particle/explosion4", 20, -1);

		// Pool of reusable explosions, fully filled so no slot is null. An explosionArraySize of
		// zero gives an empty pool.
		explosionArray = new CExplosion[explosionArraySize];
		for (int i = 0; i < explosionArraySize; i++)
		{
			explosionArray[i] = new CExplosion(mainGame);
		}
		secondDataLoaded = true;
	}

	/**
	 * Puts every slot back to its tower's iconTexture2 without reallocating the array. It needs
	 * loadSecondData to have run first, because towerIconsArray is null until then. It assumes the
	 * array still has the 14 slots built there.
	 */
	void resetTowerIcons()
	{
		towerIconsArray[0] = TowerType1.iconTexture2;
		towerIconsArray[1] = TowerType2.iconTexture2;
		towerIconsArray[2] = TowerType3.iconTexture2;
		towerIconsArray[3] = TowerType4.iconTexture2;
		towerIconsArray[4] = TowerType5.iconTexture2;
		towerIconsArray[5] = TowerType6.iconTexture2;
		towerIconsArray[6] = TowerType7.iconTexture2;
		towerIconsArray[7] = TowerType8.iconTexture2;
		towerIconsArray[8] = TowerType9.iconTexture2;
		towerIconsArray[9] = BlockTowerType1.iconTexture2;
		towerIconsArray[10] = BlockTowerType2.iconTexture2;
		towerIconsArray[11] = BlockTowerType3.iconTexture2;
		towerIconsArray[12] = SupportTowerType1.iconTexture2;
		towerIconsArray[13] = SupportTowerType2.iconTexture2;
	}

}
