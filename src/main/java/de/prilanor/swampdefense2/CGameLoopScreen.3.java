package de.prilanor.swampdefense2;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CMatrix;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * Game screen whose LoadContent builds all tower types, their bullet types, the sounds, the HUD
 * positions and the explosion particles used during play.
 */
public class CGameLoopScreen extends GameScreen {
	Texture2D stampHard;
	Texture2D stampCreditsBack;

	Texture2D textDifficultyNormal;
	Texture2D textDifficultyHard;

	ContentManager contentManager;

	Texture2D helpButton;
	Vector2 helpButtonPos;
	CRectangle helpButtonRect;

	Vector2 pauseButtonPos;
	CRectangle pauseButtonRect;

	Vector2 fastForwardButtonPos;
	CRectangle fastForwardButtonRect;

	CRectangle getLivesButton;

	Vector2 scaleButtonPos;
	CRectangle scaleButtonRect;

	Texture2D creditsLevelunlocked;
	Texture2D creditsBossKill;
	Texture2D creditsSavedLives;

	Texture2D creditsLevelunlockedNum;
	Texture2D creditsBossKillNormalNum;
	Texture2D creditsBossKillHardNum;

	Texture2D creditsSavedLivesNormalNum;
	Texture2D creditsSavedLivesHardNum;

	Texture2D nextWaveTexture;
	Vector2 nextWaveTimePos;

	Vector2 nextWaveTimeValuePos;

	Texture2D lifePanel;

	// hastebuttons usw
	Vector2 iconSpecialAirPos;
	Vector2 iconSpecialAtomPos;
	Vector2 iconSpecialSplashPos;

	Vector2 iconSpecialAirTextPos;
	Vector2 iconSpecialAtomTextPos;
	Vector2 iconSpecialSplashTextPos;

	Texture2D iconSpecialAir0;
	Texture2D iconSpecialAir1;

	Texture2D iconSpecialAtom0;
	Texture2D iconSpecialAtom1;

	Texture2D iconSpecialSplash0;
	Texture2D iconSpecialSplash1;

	Vector2 textMoneyPos;
	Vector2 textWavePos;
	Vector2 textLivesPos;

	public Texture2D positionCircleTexture;
	public Texture2D minPositionCircleTexture;
	public int currentWaveMaxEnemy;

	Texture2D impactParticle;

	Vector2 iconWavePos;
	Vector2 iconMoneyPos;
	Vector2 iconLivesPos;

	public Texture2D healthBarTexture;

	// turm und gegner
	CTower tower[];
	/**
	 * Number of CTower instances LoadContent creates up front.
	 */
	int maxTower;

	// Soundzeug
	CTimedSound gunSnd;
	CTimedSound canonSnd;
	CTimedSound rocketSnd;
	CTimedSound atomSnd;
	CTimedSound laserSnd;
	CTimedSound flakSnd;
	CTimedSound fireSnd;
	CTimedSound artillerySnd;
	/**
	 * Filled with exactly three sounds in LoadContent.
	 */
	CTimedSound explosionSnd[];

	CTimedSound slurpSnd;

	CTimedSound realExplosionSnd;

	int enemyWave1;

	CTowerType TowerType1;
	CTowerType TowerType2;
	CTowerType TowerType3;
	CTowerType TowerType4;

	CTowerType TowerType5;
	CTowerType TowerType6;

	CTowerType TowerType7;
	CTowerType TowerType8;

	CTowerType TowerType9;

	CTowerType BlockTowerType1;
	CTowerType BlockTowerType2;
	CTowerType BlockTowerType3;

	CTowerType SupportTowerType1;
	CTowerType SupportTowerType2;

	public CAnimObject enemyExplosionAnim;

	public CAnimObject enemyExplosionAnim2;
	public CAnimObject splashAnim;

	// Wird drin erzeugt in loadcontent
	CAnimObject speedReducer;
	CAnimObject speedReducerBoss;

	CAnimParticle[] destroyIndicatorArray;
	/**
	 * Number of explosion particles built in advance, alternating between two animations.
	 */
	int destroyIndicatorArraySize;

	Texture2D fingerAimTexture;
	Vector2 fingerPointerOigin;

	CMatrix doubleMatrix;
	/**
	 * Applied to doubleMatrix in x and y, while z stays at 1.
	 */
	float doubleScaleFactor;

	SwampDefense2Activity mainGame;

	/**
	 * Loads and builds everything in one pass. Several steps read fields set earlier in the same
	 * method, so the block order matters: sounds before the tower types that reuse them, and
	 * textures before the objects that take them.
	 */
	@Override
	public void LoadContent(ContentManager contentManager) {

		// Reset to identity before scaling, so repeated LoadContent calls set the scale afresh
		// instead of multiplying it onto the last one. doubleMatrix and doubleScaleFactor are not
		// created here and must be set before this runs.
		CMatrix.setIdentityM(doubleMatrix);
		CMatrix.scaleM(doubleMatrix, doubleScaleFactor, doubleScaleFactor, 1);

		helpButton = contentManager.LoadTexture2D("gfx/buttonHelp");

		// Kept so content can still be loaded after LoadContent returns.
		this.contentManager = contentManager;

		// The wave enemy count starts from enemyWave1, which must be set before this call.
		currentWaveMaxEnemy = enemyWave1;

		lifePanel = contentManager.LoadTexture2D("gfx/lifePanel");
		creditsBossKill = contentManager.LoadTexture2D(mainGame.languageGFXPath + "creditsBossKill");
		creditsLevelunlocked = contentManager.LoadTexture2D(mainGame.languageGFXPath + "creditsLevelunlocked");
		creditsSavedLives = contentManager.LoadTexture2D(mainGame.languageGFXPath + "creditsSavedLives");

		stampHard = contentManager.LoadTexture2D(mainGame.languageGFXPath + "stampHard");

		textDifficultyNormal = contentManager.LoadTexture2D(mainGame.languageGFXPath + "textDifficultyNormal");
		textDifficultyHard = contentManager.LoadTexture2D(mainGame.languageGFXPath + "textDifficultyHard");

		creditsBossKillNormalNum = contentManager.LoadTexture2D("gfx/numCreditBossNormal");
		creditsBossKillHardNum = contentManager.LoadTexture2D("gfx/numCreditBossHard");

		creditsLevelunlockedNum = contentManager.LoadTexture2D("gfx/numCreditsLevelUnlocked");

		creditsSavedLivesNormalNum = contentManager.LoadTexture2D("gfx/numCreditSavedNormal");
		creditsSavedLivesHardNum = contentManager.LoadTexture2D("gfx/numCreditsSavedHard");

		stampCreditsBack = contentManager.LoadTexture2D("gfx/stampCreditBack");

		this.positionCircleTexture = contentManager.LoadTexture2D("gfx/positionCircle");

		this.minPositionCircleTexture = contentManager.LoadTexture2D("gfx/tower8/circle");

		impactParticle = contentManager.LoadTexture2D("gfx/particle/hit");

		fingerAimTexture = contentManager.LoadTexture2D("gfx/aim");
		fingerPointerOigin = new Vector2(fingerAimTexture.Width / 2, fingerAimTexture.Height / 2);

		CBulletType bullettyp1;
		CBulletType bullettyp2;
		CBulletType bullettyp3;

		// Sized from maxTower, which must be set before LoadContent. The slots stay null until the
		// loop near the end of this method fills them. With maxTower 0 the array is empty.
		tower = new CTower[maxTower];

		// Tower 1

		// objekte fuer die verschiedenen turm stages
		CAnimObject towerPart1;
		CAnimObject towerPart2;
		CAnimObject towerPart3;

		CAnimObject towerBulletAnim;

		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);

		towerBulletAnim = new CAnimObject(mainGame);

		// two further animation objects that this tower does not use
		CAnimObject towerParticleAnim = new CAnimObject(mainGame);
		new CAnimObject(mainGame);

		towerPart1.init("gfx/tower1/1", 15, 0);
		towerPart2.init("gfx/tower1/2", 15, 0);
		towerPart3.init("gfx/tower1/3", 15, 0);

		// One bullet animation object is shared by all three bullet types of this tower. Each
		// tower block creates its own.
		towerBulletAnim.init(new Texture2D[] { contentManager.LoadTexture2D("gfx/tower1/bullet1_1") }, 1, 5, -1);

		// lockingmode is one local reused by every block. Each block sets it again before its
		// CTowerType is built, otherwise the previous tower's mode would carry over.
		ELOCKINGMODE lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;

		// gibt also 3 bullet typen, einen pro turm level
		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 13, 40,
				towerBulletAnim, 500, false, 0, null, 0.0f);
		// scaleSplashRadiusDamage is set explicitly only for Type 1, 7 and 8. The other types keep
		// whatever CBulletType starts with.
		bullettyp1.scaleSplashRadiusDamage = 1.0F;
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 43, 40,
				towerBulletAnim, 500, false, 0, null, 0.0f);
		bullettyp2.scaleSplashRadiusDamage = 1.0F;
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 56, 40,
				towerBulletAnim, 500, false, 0, null, 0.0f);
		bullettyp3.scaleSplashRadiusDamage = 1.0F;

		gunSnd = new CTimedSound(new CSound(mainGame, "snd/gunShot"));
		CAnimObject[] towerAnimObjectArray = new CAnimObject[] { towerPart1,
				towerPart2, towerPart3 };
		CAnimObject[] evolveMagic;

		Texture2D iconTex = contentManager.LoadTexture2D("gfx/icons/iconGun1");
		Texture2D iconBlockedTex = contentManager
				.LoadTexture2D("gfx/icons/iconGun0");

		evolveMagic = null;

		// Three stage animations, three int values and three bullet types, one of each per tower
		// level. The nine attacking towers keep all three at that length.
		TowerType1 = new CTowerType(lockingmode, 34, 3, 35, 0.5f, 0.0f, 1.4f,
				0.1f, towerAnimObjectArray, evolveMagic, gunSnd, 175f,
				new int[] { 150, 200, 250 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);
		// For every tower type here, each stat runs from start to end over exactly 3, with start
		// and shop always equal. Example: damage 2 to 5, fire rate 7 to 10, range 3 to 6.
		TowerType1.startDamage = 2;
		TowerType1.shopDamage = 2;
		TowerType1.endDamage = 5;

		TowerType1.startFireRate = 7;
		TowerType1.shopFireRate = 7;
		TowerType1.endFireRate = 10;

		TowerType1.startRange = 3;
		TowerType1.shopRange = 3;
		TowerType1.endRange = 6;

		// Type 2
		laserSnd = new CTimedSound(new CSound(mainGame, "snd/laserShot"));
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;

		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower2/1", 15, 0);
		towerPart2.init("gfx/tower2/2", 15, 0);
		towerPart3.init("gfx/tower2/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower2/bullet1_1") }, 1, 5, -1);

		bullettyp1 = new CBulletType(EBULLETTYPE.LEADING, 0, 0, 25, 25,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.LEADING, 0, 0, 25, 25,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.LEADING, 0, 0, 25, 25,
				towerBulletAnim, 400, false, 0, null, 0.0f);

		CAnimObject[] t2partArray = new CAnimObject[] { towerPart1, towerPart2,
				towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconLaser1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconLaser0");
		TowerType2 = new CTowerType(lockingmode, 34, 3, 4, 2.0f, 0.8f, 1.2f,
				0.1f, t2partArray, evolveMagic, laserSnd, 175,
				new int[] { 200, 300, 400 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType2.startDamage = 4;
		TowerType2.shopDamage = 4;
		TowerType2.endDamage = 7;

		TowerType2.startFireRate = 3;
		TowerType2.shopFireRate = 3;
		TowerType2.endFireRate = 6;

		TowerType2.startRange = 3;
		TowerType2.shopRange = 3;
		TowerType2.endRange = 6;

		// Type 3, "flammenwerfer"
		fireSnd = new CTimedSound(new CSound(mainGame, "snd/fireShot"));
		lockingmode = ELOCKINGMODE.NEAREST_NOTFLAME_FLAMER;

		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower3/1", 15, 0);
		towerPart2.init("gfx/tower3/2", 15, 0);
		towerPart3.init("gfx/tower3/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower3/bullet1_1") }, 1, 5, -1);

		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 400, false, 0, null, 0.0f);

		CAnimObject[] t3partArray = new CAnimObject[] { towerPart1, towerPart2,
				towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconFire1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconFire0");
		TowerType3 = new CTowerType(lockingmode, 34, 3, 30, 2.0f, 0.8f, 1.2f,
				0.1f, t3partArray, evolveMagic, fireSnd, 175, new int[] { 250,
						375, 500 }, new CBulletType[] { bullettyp1, bullettyp2,
						bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType3.startDamage = 3;
		TowerType3.shopDamage = 3;
		TowerType3.endDamage = 6;

		TowerType3.startFireRate = 2;
		TowerType3.shopFireRate = 2;
		TowerType3.endFireRate = 5;

		TowerType3.startRange = 3;
		TowerType3.shopRange = 3;
		TowerType3.endRange = 6;

		// Type 4, Gluewerfer
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower4/1", 15, 0);
		towerPart2.init("gfx/tower4/2", 15, 0);
		towerPart3.init("gfx/tower4/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower4/bullet1_1") }, 1, 5, -1);

		// enemy slow
		bullettyp1 = new CBulletType(EBULLETTYPE.SPEEDREDUCER, 0, 0, 20, 50,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.SPEEDREDUCER, 0, 0, 40, 42,
				towerBulletAnim, 400, false, 0, null, 0.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.SPEEDREDUCER, 0, 0, 48, 48,
				towerBulletAnim, 400, false, 0, null, 0.0f);

		slurpSnd = new CTimedSound(new CSound(mainGame, "snd/slurpSnd"));

		lockingmode = ELOCKINGMODE.FAREST;
		// A fresh array is built for every tower instead of writing into the previous one. The
		// array handed to TowerType2 is left untouched.
		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconEmp1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconEmp0");

		TowerType4 = new CTowerType(lockingmode, 34, 3, 7, 1.0f, 0.1f, 1.1f,
				0.1f, t2partArray, evolveMagic, slurpSnd, 175, new int[] {
						150, 225, 300 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType4.startDamage = 1;
		TowerType4.shopDamage = 1;
		TowerType4.endDamage = 4;

		TowerType4.startFireRate = 2;
		TowerType4.shopFireRate = 2;
		TowerType4.endFireRate = 5;

		TowerType4.startRange = 3;
		TowerType4.shopRange = 3;
		TowerType4.endRange = 6;

		// Type 5
		canonSnd = new CTimedSound(new CSound(mainGame, "snd/canonShot"));
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower5/1", 15, 0);
		towerPart2.init("gfx/tower5/2", 15, 0);
		towerPart3.init("gfx/tower5/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower5/bullet1") }, 1, 5, -1);
		// The last argument rises 50, 70, 100 across the three levels. In every other tower the
		// three bullet types share one value.
		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 48, 48,
				towerBulletAnim, 400, false, 1.5f, null, 50.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 48, 48,
				towerBulletAnim, 400, false, 1.5f, null, 70.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 48, 48,
				towerBulletAnim, 400, false, 1.5f, null, 100.0f);

		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };
		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconCanon1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconCanon0");

		TowerType5 = new CTowerType(lockingmode, 34, 3, 120, 1.0f, 0.5f, 1.2f,
				0.2f, t2partArray, evolveMagic, canonSnd, 175, new int[] { 300,
						450, 600 }, new CBulletType[] { bullettyp1, bullettyp2,
						bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType5.startDamage = 5;
		TowerType5.shopDamage = 5;
		TowerType5.endDamage = 8;

		TowerType5.startFireRate = 4;
		TowerType5.shopFireRate = 4;
		TowerType5.endFireRate = 7;

		TowerType5.startRange = 3;
		TowerType5.shopRange = 3;
		TowerType5.endRange = 6;

		// Type 6 Rakete
		rocketSnd = new CTimedSound(new CSound(mainGame, "snd/rocketShot"));
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);
		// Rocket bullets take this particle animation and pass true where the other towers pass
		// false.
		towerParticleAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower6/1", 15, 0);
		towerPart2.init("gfx/tower6/2", 15, 0);
		towerPart3.init("gfx/tower6/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower6/bullet1_1") }, 1, 5, -1);
		towerParticleAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower6/particle") }, 1, 5, -1);

		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 300, true, 0.0f, towerParticleAnim, 100.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 300, true, 0.0f, towerParticleAnim, 100.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 60, 60,
				towerBulletAnim, 300, true, 0.0f, towerParticleAnim, 100.0f);

		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconRocket1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconRocket0");

		TowerType6 = new CTowerType(lockingmode, 34, 3, 155, 1.1f, 0.8f, 1.2f,
				0.3f, t2partArray, evolveMagic, rocketSnd, 220,
				new int[] { 400, 600, 800 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType6.startDamage = 5;
		TowerType6.shopDamage = 5;
		TowerType6.endDamage = 8;

		TowerType6.startFireRate = 4;
		TowerType6.shopFireRate = 4;
		TowerType6.endFireRate = 7;

		TowerType6.startRange = 6;
		TowerType6.shopRange = 6;
		TowerType6.endRange = 9;

		// Type 7 flak
		flakSnd = new CTimedSound(new CSound(mainGame, "snd/flakShot"));
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		// Flak stages are initialised with 25 instead of the 15 the other towers use.
		towerPart1.init("gfx/tower7/1", 25, 0);
		towerPart2.init("gfx/tower7/2", 25, 0);
		towerPart3.init("gfx/tower7/3", 25, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower7/bullet1_1") }, 1, 5, -1);
		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 40, 40,
				towerBulletAnim, 700, false, 0.0f, null, 200.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 40, 40,
				towerBulletAnim, 700, false, 0.0f, null, 200.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 40, 40,
				towerBulletAnim, 700, false, 0.0f, null, 200.0f);

		bullettyp1.scaleSplashRadiusDamage = 1.0f;
		bullettyp2.scaleSplashRadiusDamage = 1.0f;
		bullettyp3.scaleSplashRadiusDamage = 1.0f;

		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconFlak1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconFlak0");

		TowerType7 = new CTowerType(lockingmode, 34, 3, 15, 0.5f, 0.8f, 1.2f,
				0.1f, t2partArray, evolveMagic, flakSnd, 350, new int[] { 600,
						900, 1200 }, new CBulletType[] { bullettyp1, bullettyp2,
						bullettyp3 }, iconTex, iconBlockedTex, null);
		// minRadius is set only here and for TowerType8. The minPositionCircleTexture loaded above
		// comes from tower8's folder.
		TowerType7.minRadius = 200.0f;

		TowerType7.startDamage = 2;
		TowerType7.shopDamage = 2;
		TowerType7.endDamage = 5;

		TowerType7.startFireRate = 7;
		TowerType7.shopFireRate = 7;
		TowerType7.endFireRate = 10;

		TowerType7.startRange = 6;
		TowerType7.shopRange = 6;
		TowerType7.endRange = 9;

		// Type 8 artillery
		artillerySnd = new CTimedSound(new CSound(mainGame,
				"snd/artilleryShot"));
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);
		towerParticleAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower8/1", 15, 0);
		towerPart2.init("gfx/tower8/2", 15, 0);
		towerPart3.init("gfx/tower8/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower8/bullet1_1") }, 1, 15, -1);
		towerParticleAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower8/particle") }, 1, 5, -1);

		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 100, 100,
				towerBulletAnim, 1500, false, 0.0f, towerParticleAnim, 80.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 100, 100,
				towerBulletAnim, 1500, false, 0.0f, towerParticleAnim, 80.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.DAMAGE, 0, 0, 100, 100,
				towerBulletAnim, 1500, false, 0.0f, towerParticleAnim, 80.0f);

		bullettyp1.scaleSplashRadiusDamage = 1.0f;
		bullettyp2.scaleSplashRadiusDamage = 1.0f;
		bullettyp3.scaleSplashRadiusDamage = 1.0f;

		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };

		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconArtillery1");
		iconBlockedTex = contentManager
				.LoadTexture2D("gfx/icons/iconArtillery0");

		TowerType8 = new CTowerType(lockingmode, 34, 3, 1500, 4.0f, 0.8f, 1.0f,
				0.1f, t2partArray, evolveMagic, artillerySnd, 400, new int[] {
						800, 1200, 1600 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);
		TowerType8.tailTime = 0.01f;
		TowerType8.tailLifeTime = 5.0f;

		TowerType8.minRadius = 200.0f;

		TowerType8.startDamage = 7;
		TowerType8.shopDamage = 7;
		TowerType8.endDamage = 10;

		TowerType8.startFireRate = 1;
		TowerType8.shopFireRate = 1;
		TowerType8.endFireRate = 4;

		TowerType8.startRange = 7;
		TowerType8.shopRange = 7;
		TowerType8.endRange = 10;

		// bomben turm
		// Type 9
		lockingmode = ELOCKINGMODE.NEAREST_TILLDEATH;
		towerPart1 = new CAnimObject(mainGame);
		towerPart2 = new CAnimObject(mainGame);
		towerPart3 = new CAnimObject(mainGame);
		towerBulletAnim = new CAnimObject(mainGame);

		towerPart1.init("gfx/tower9/1", 15, 0);
		towerPart2.init("gfx/tower9/2", 15, 0);
		towerPart3.init("gfx/tower9/3", 15, 0);
		towerBulletAnim.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower9/bullet1_1") }, 1, 15, -1);
		bullettyp1 = new CBulletType(EBULLETTYPE.ADHESIVEBOMB, 0, 0, 60, 60,
				towerBulletAnim, 200, false, 1.5f, null, 250.0f);
		bullettyp2 = new CBulletType(EBULLETTYPE.ADHESIVEBOMB, 0, 0, 60, 60,
				towerBulletAnim, 200, false, 1.5f, null, 250.0f);
		bullettyp3 = new CBulletType(EBULLETTYPE.ADHESIVEBOMB, 0, 0, 60, 60,
				towerBulletAnim, 200, false, 1.5f, null, 250.0f);
		t2partArray = new CAnimObject[] { towerPart1, towerPart2, towerPart3 };
		evolveMagic = null;
		iconTex = contentManager.LoadTexture2D("gfx/icons/iconBomb1");
		iconBlockedTex = contentManager.LoadTexture2D("gfx/icons/iconBomb0");

		// canonSnd is created in the Type 5 block and reused here, so Type 5 has to stay above
		// this block. Moved below it, this tower would get whatever canonSnd held before.
		TowerType9 = new CTowerType(lockingmode, 34, 3, 150, 2.0f, 0.8f, 1.2f,
				0.15f, t2partArray, evolveMagic, canonSnd, 180, new int[] {
						200, 300, 400 }, new CBulletType[] { bullettyp1,
						bullettyp2, bullettyp3 }, iconTex, iconBlockedTex, null);

		TowerType9.startDamage = 7;
		TowerType9.shopDamage = 7;
		TowerType9.endDamage = 10;

		TowerType9.startFireRate = 1;
		TowerType9.shopFireRate = 1;
		TowerType9.endFireRate = 4;

		TowerType9.startRange = 7;
		TowerType9.shopRange = 7;
		TowerType9.endRange = 10;

		CAnimObject mine;

		mine = new CAnimObject(mainGame);
		mine.init(new Texture2D[] {
				contentManager.LoadTexture2D("gfx/companion1/1"),
				contentManager.LoadTexture2D("gfx/companion1/2") }, 2, 5, -1);

		// Exactly three explosion sounds, so any index into explosionSnd must stay within 0 to 2.
		explosionSnd = new CTimedSound[3];
		explosionSnd[0] = new CTimedSound(new CSound(mainGame,
				"snd/explosion"));
		explosionSnd[1] = new CTimedSound(new CSound(mainGame,
				"snd/explosion2"));
		explosionSnd[2] = new CTimedSound(new CSound(mainGame,
				"snd/explosion3"));
		atomSnd = new CTimedSound(new CSound(mainGame, "snd/explosionAtom"));

		// Assigned before BlockTowerType1 is built, which takes it as its sound.
		realExplosionSnd = new CTimedSound(new CSound(mainGame, "snd/realExplosion"));

		int damageWherever = 0;

		bullettyp1 = new CBulletType(EBULLETTYPE.DAMAGE, damageWherever,
				damageWherever, 20, 50, null, 0, false, 0.0f, null, 250.0f);

		lockingmode = ELOCKINGMODE.NONE;
		t2partArray = new CAnimObject[] { mine, mine, mine };
		evolveMagic = null;

		// The same mine object fills all three stage slots and the same bullet type fills all
		// three bullet slots. The int array holds a single entry, unlike the three-level towers.
		BlockTowerType1 = new CTowerType(lockingmode, 34, 1, 1500, 3.0f, 0.8f,
				1.2f, 0.3f, t2partArray, evolveMagic, realExplosionSnd, 250,
				new int[] {
				50 }, new CBulletType[] { bullettyp1, bullettyp1, bullettyp1 },
				contentManager.LoadTexture2D("gfx/icons/iconMine1"),
				contentManager.LoadTexture2D("gfx/icons/iconMine0"), null);

		damageWherever = 0;

		bullettyp1 = new CBulletType(EBULLETTYPE.STOPWALL, damageWherever,
				damageWherever, 20, 50, null, 0, false, 0.0f, null, 0.0f);

		// mine now points at a new object. The array built for BlockTowerType1 still holds the
		// two-frame mine, so the block types keep separate graphics.
		mine = new CAnimObject(mainGame);
		mine.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/companion2/1") }, 1, 5, -1);

		CAnimObject mine2 = new CAnimObject(mainGame);
		mine2
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/companion2/2") }, 1, 5, -1);

		CAnimObject mine3 = new CAnimObject(mainGame);
		mine3
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/companion2/3") }, 1, 5, -1);

		lockingmode = ELOCKINGMODE.NONE;
		t2partArray = new CAnimObject[] { (CAnimObject) mine, (CAnimObject) mine2,
				(CAnimObject) mine3 };

		// No evolve animations and no sound for the wall type.
		BlockTowerType2 = new CTowerType(lockingmode, 34, 1, 1500, 3.0f, 0.8f,
				1.2f, 0.3f, t2partArray, null, null, 250, new int[] {
						50 }, new CBulletType[] { bullettyp1, bullettyp1,
						bullettyp1 }, contentManager
						.LoadTexture2D("gfx/icons/iconBlockWall1"),
				contentManager.LoadTexture2D("gfx/icons/iconBlockWall0"), null);

		// lifeTime is set only for the wall and the E-field types.
		BlockTowerType2.lifeTime = 5.0f;

		damageWherever = 0;

		bullettyp1 = new CBulletType(EBULLETTYPE.SPEEDREDUCER, damageWherever,
				damageWherever, 20, 50, null, 0, false, 0.0f, null, 0.0f);

		mine = new CAnimObject(mainGame);
		mine.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/companion3/1") }, 1, 5, -1);

		mine2 = new CAnimObject(mainGame);
		mine2
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/companion3/2") }, 1, 5, -1);

		mine3 = new CAnimObject(mainGame);
		mine3
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/companion3/3") }, 1, 5, -1);

		CAnimObject mine4 = new CAnimObject(mainGame);
		mine4
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/companion3/muzzle") }, 1, 5, -1);

		lockingmode = ELOCKINGMODE.NONE;
		CAnimObject[] baseAnimArray = new CAnimObject[] { mine, mine2, mine3 };
		CAnimObject[] muzzleAnimArray = new CAnimObject[] { mine4 };

		// muzzleAnimArray goes into the slot the other towers fill with evolveMagic. This tower
		// passes 1.0f where the others pass 175 to 400.
		BlockTowerType3 = new CTowerType(lockingmode, 34, 1, 12, 3.0f, 0.1f,
				1.2f, 0.3f, baseAnimArray, muzzleAnimArray, null, 1.0f,
				new int[] { 50 }, new CBulletType[] { bullettyp1, bullettyp1,
						bullettyp1 }, contentManager
						.LoadTexture2D("gfx/icons/iconEField1"),
				contentManager.LoadTexture2D("gfx/icons/iconEField0"), null);

		BlockTowerType3.lifeTime = 5.0f;

		// supporttower 2Types, reichweite vergroessern oder dmg

		damageWherever = 0;

		bullettyp1 = new CBulletType(EBULLETTYPE.RANGEENHANCER, damageWherever,
				damageWherever, 20, 50, null, 0, false, 0.0f, null, 0.0f);

		mine = new CAnimObject(mainGame);
		mine
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/supportTower2/stand") }, 1, 5, -1);

		lockingmode = ELOCKINGMODE.NONE;
		baseAnimArray = new CAnimObject[] { mine, mine, mine };

		// Support towers have a single int entry of 1000 and show the same stand animation at all
		// three levels.
		SupportTowerType1 = new CTowerType(lockingmode, 34, 1, 12, 3.0f, 0.1f,
				1.2f, 0.3f, baseAnimArray, null, null, 175, new int[] {
						1000 }, new CBulletType[] { bullettyp1, bullettyp1,
						bullettyp1 }, contentManager
						.LoadTexture2D("gfx/icons/iconSupportRange1"),
				contentManager.LoadTexture2D("gfx/icons/iconSupportRange0"),
				null);

		bullettyp1 = new CBulletType(EBULLETTYPE.POWERENHANCER, damageWherever,
				damageWherever, 20, 50, null, 0, false, 0.0f, null, 0.0f);

		mine = new CAnimObject(mainGame);
		mine
				.init(new Texture2D[] { contentManager
						.LoadTexture2D("gfx/supportTower1/stand") }, 1, 5, -1);

		lockingmode = ELOCKINGMODE.NONE;
		baseAnimArray = new CAnimObject[] { mine, mine, mine };

		SupportTowerType2 = new CTowerType(lockingmode, 34, 1, 12, 3.0f, 0.1f,
				1.2f, 0.3f, baseAnimArray, null, null, 175, new int[] {
						1000 }, new CBulletType[] { bullettyp1, bullettyp1,
						bullettyp1 }, contentManager
						.LoadTexture2D("gfx/icons/iconSupportDamage1"),
				contentManager.LoadTexture2D("gfx/icons/iconSupportDamage0"),
				null);

		healthBarTexture = contentManager.LoadTexture2D("gfx/healthBar");

		// je 1 fuer jeden turm
		for (int i = 0; i < maxTower; i++) {
			tower[i] = new CTower(mainGame, positionCircleTexture);
		}

		// speedReducer Animation
		speedReducer = new CAnimObject(mainGame);
		speedReducerBoss = new CAnimObject(mainGame);

		speedReducer.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower4/glue1") }, 1, 10, -1);
		speedReducerBoss.init(new Texture2D[] { contentManager
				.LoadTexture2D("gfx/tower4/glue2") }, 1, 10, -1);

		// hastebuttons

		iconSpecialAir0 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialAir0");
		iconSpecialAir1 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialAir1");

		iconSpecialAtom0 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialAtom0");
		iconSpecialAtom1 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialAtom1");

		iconSpecialSplash0 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialSplash0");
		iconSpecialSplash1 = contentManager
				.LoadTexture2D("gfx/icons/iconSpecialSplash1");

		// Each special icon x adds the same 236 + 8 = 244 shift. Splash lands at 1360 + 244 =
		// 1604, Air at 1508 + 244 = 1752, Atom at 1656 + 244 = 1900, each 148 apart in that order.
		iconSpecialAirPos = new Vector2(1508 + 236 + 8, mainGame.tileSafeArea.Y
				+ 20);

		iconSpecialAtomPos = new Vector2(1656 + 236 + 8, mainGame.tileSafeArea.Y
				+ 20);

		iconSpecialSplashPos = new Vector2(1360 + 236 + 8, mainGame.tileSafeArea.Y
				+ 20);

		iconSpecialAirTextPos = new Vector2(0, mainGame.tileSafeArea.Y
				+ 118);

		iconSpecialAtomTextPos = new Vector2(0, mainGame.tileSafeArea.Y
				+ 118);

		iconSpecialSplashTextPos = new Vector2(0, mainGame.tileSafeArea.Y
				+ 118);

		// money
		iconMoneyPos = new Vector2(141 + 244, mainGame.tileSafeArea.Y + 28);
		iconWavePos = new Vector2(401 + 244, mainGame.tileSafeArea.Y + 36);
		iconLivesPos = new Vector2(696 + 244, mainGame.tileSafeArea.Y + 36);

		// Starts at the lives icon and subtracts the 36 added above, so its top is tileSafeArea.Y.
		// It spans 256 by 128.
		getLivesButton = new CRectangle(iconLivesPos.X, iconLivesPos.Y - 36,
				256, 128);

		textMoneyPos = new Vector2(209 + 244, mainGame.tileSafeArea.Y + 40);
		textWavePos = new Vector2(497 + 244, mainGame.tileSafeArea.Y + 40);
		textLivesPos = new Vector2(776 + 244, mainGame.tileSafeArea.Y + 40);

		// Its Width is read a few lines below for nextWaveTimeValuePos, so it has to be loaded
		// first.
		nextWaveTexture = contentManager
				.LoadManagedTexture2D(mainGame.languageGFXPath
						+ "textNextWave");

		nextWaveTimePos = new Vector2(60, mainGame.tileSafeArea.Y + 120);

		// zusammen mit textNextWave wavetime x pos
		int pano = 35;
		// The value follows the label with a 35 gap. For a 200-wide label, x = 60 + 200 + 35 =
		// 295.
		nextWaveTimeValuePos = new Vector2(60 + nextWaveTexture.Width + pano,
				mainGame.tileSafeArea.Y + 110);

		pauseButtonPos = new Vector2(60, mainGame.tileSafeArea.Y + 40);
		// Not derived from pauseButtonPos. It starts at x 0 at the top of the safe area and covers
		// 128 by 168.
		pauseButtonRect = new CRectangle(0, mainGame.tileSafeArea.Y, 128, 168);

		// The hit rect below starts 20 left of and 20 above this position: x 1380 - 20 = 1360, y
		// tileSafeArea.Y + 15, size 167 by 108.
		scaleButtonPos = new Vector2(1380, mainGame.tileSafeArea.Y + 35);
		// 20,20 ist offset
		scaleButtonRect = new CRectangle((int) scaleButtonPos.X - 20,
				(int) scaleButtonPos.Y - 20, 167, 108);

		helpButtonPos = new Vector2(189, mainGame.tileSafeArea.Y + 35);
		// Same offset and size as the scale button, giving x 169 and y tileSafeArea.Y + 15.
		helpButtonRect = new CRectangle((int) helpButtonPos.X - 20,
				(int) helpButtonPos.Y - 20, 167, 108);

		fastForwardButtonPos = new Vector2(1150, mainGame.tileSafeArea.Y + 20);
		// Gives x 1130 and y tileSafeArea.Y, since this button sits 15 higher than the scale and
		// help buttons.
		fastForwardButtonRect = new CRectangle((int) fastForwardButtonPos.X - 20,
				(int) fastForwardButtonPos.Y - 20, 167, 108);

		enemyExplosionAnim = new CAnimObject(mainGame);
		enemyExplosionAnim.init("gfx/particle/explosion1", 20, -1);

		enemyExplosionAnim2 = new CAnimObject(mainGame);
		enemyExplosionAnim2.init("gfx/particle/explosion3", 20, -1);

		// indikator erzeugen, abwechselnd mit beiden explosionen
		destroyIndicatorArray = new CAnimParticle[destroyIndicatorArraySize];

		// Even indices use explosion1 and odd ones explosion3; with a size of 5 that is three and
		// two. Both templates are initialised just above and must stay before this loop. A size of
		// 0 leaves the array empty.
		for (int i = 0; i < destroyIndicatorArraySize; i++) {
			CAnimObject animRef;
			if (i % 2 == 0) {
				animRef = enemyExplosionAnim;
			} else {
				animRef = enemyExplosionAnim2;

			}

			// Each particle gets its own new CAnimObject built from the template rather than the
			// shared template itself.
			CAnimObject anim = new CAnimObject(animRef, mainGame);

			destroyIndicatorArray[i] = new CAnimParticle(anim, 0.0f, 0.0f);

		}

		// Set up after the loop and not among the indicator templates.
		splashAnim = new CAnimObject(mainGame);
		splashAnim.init("gfx/particle/explosion2", 20, -1);

	}
}
