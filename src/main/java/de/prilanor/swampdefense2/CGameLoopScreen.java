package de.prilanor.swampdefense2;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CMatrix;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDocWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for the game loop
 */
public class CGameLoopScreen extends GameScreen{

    SwampDefense2Activity mainGame;

    public Texture2D positionCircleTexture;
    public Texture2D minPositionCircleTexture;
    Texture2D positionSquare;
   
    Texture2D fingerAimTexture;
    public Texture2D healthBarTexture;
    Texture2D pointerTexture;

    CTower tower[];
    /**
     * Number of tower slots walked when saving.
     */
    int maxTower = 100;
    
    CTowerIcons towerIcons;
    Texture2D[] towerIconsArray;
        
         
    int killedEnemy;
    int lostEnemy;
    int score;
    
    /// The number of Enemies the are need in the current wave
    int neededSpawnedEnemies;

    public CLevelTile[][] levelArray;

    public int currentWaveMaxEnemy;
    public int maxWaves;

    int startMoney = 300;

    /// The current Level index 0-maxLevels
    int currentLevelArrayIndex = 0;
    
    /// The game time
    float gameTime;
    
    ContentManager contentManager;

    /// The number of remaining lives
    public int lives = 10;
    /// the current wave = enemyWave
    public int wave = 1;
    
    /// Enemy instance wave 1
    int enemyWave1 = 10;
   
    
    public boolean levelDone;
    public CMenu gameOverMenu;
    public CMenu victoryMenu;
    public CMenu pauseMenu;

     CEnemyType[] enemiesLevelArray;
     
     /// time until the next wave
     float newWaveTimer = 5;
     /// interval between waves
     float newWaveTime = 5;
     
     /// the time to spawn enemies in seconds
     float addEnemyTimer = 0;
     float addEnemyTime = 1;
     
     public boolean lowFrame = false;
    
    boolean nextLevelUnlocked;
    boolean hardUnlocked;
    
    // skip button values
    Vector2 fastForwardButtonPos;
    CRectangle fastForwardButtonRect;
    Texture2D iconFastForward0;
    Texture2D iconFastForward1;
    Texture2D iconFastForward2;
    Texture2D iconPause;
   
    Vector2 scaleButtonPos;
    CRectangle scaleButtonRect;
    Texture2D iconScale0;
    Texture2D iconScale1;
    boolean doubleScale = true;
        
    Vector2 pointerOrigin;
    
    // finger pointer of tower Manager
    float fingerTagetTimer = 0;
    CTower fingerControledTower = null;
    Vector2 fingerControlPos = new Vector2();
    Vector2 fingerPointerOigin;
    
    /// Vector to position the special attack
    Vector2 specialPositioner = new Vector2(1024,768);
    Vector2 specialPositionerOrigin = new Vector2();
    Texture2D specialPositionerTexture;
    Texture2D specialPositionerText;
        
    Vector2 drawTowerPos;

    CTowerType TowerType1;
    CTowerType TowerType2;
    CTowerType TowerType3;
    CTowerType TowerType4;
    CTowerType TowerType5;
    CTowerType TowerType6;
    CTowerType TowerType7;
    CTowerType TowerType8;
    CTowerType TowerType9;

    //Special Towers
    CTowerType BlockTowerType1;
    CTowerType BlockTowerType2;
    CTowerType BlockTowerType3;
    CTowerType SupportTowerType1;
    CTowerType SupportTowerType2;
    
    CAnimParticle destroyIndicatorArray[];
    
    float pointerDrawTimer = 0;
        

    CTowerIcons towerOptionsIcons;
    Texture2D[] towerOptionsIconsArray;

    public CAnimObject splashAnim;
    public CAnimObject splashAnim2;
    public CAnimObject atomAnim;
    public CAnimObject fireAnim;
    public CAnimObject enemyExplosionAnim;
    public CAnimObject enemyExplosionAnim2;
    CAnimObject speedReducer;
    CAnimObject speedReducerBoss;

    //manager for special attacks
    
    int currentSpecial = 4;
    
    /**
     * These codes are stored in currentSpecial. dropSpecial builds a drop only for these three.
     */
    final int AIR = 1;
    final int ATOM = 2;
    final int SPLASH = 3;
    
    Vector2 pauseButtonPos;
    CRectangle pauseButtonRect;
    Texture2D pauseTexture;
    Texture2D stopTexture;
    Vector2 pausePos;
    Vector2 stopVector;
    float stopAlpha;
    
    Vector2 helpButtonPos;
    CRectangle helpButtonRect;
    Texture2D helpButton;
    
    
    int cGamerscore = 0;
    int currentLevelDoneGamerScore = 0;
    
    boolean isBossinWave = false;
    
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
        
    Color tmpColor;
    /// Sound objects
    CTimedSound explosionSnd[];
    
    CTimedSound laserSnd;
    CTimedSound canonSnd;
    CTimedSound rocketSnd;
    CTimedSound artillerySnd;
    CTimedSound realExplosionSnd;
    CTimedSound slurpSnd;
    CTimedSound fireSnd;
    CTimedSound flakSnd;
    CTimedSound atomSnd;
    CTimedSound gunSnd;
    
    public float enemyLevelFactor;

    Texture2D detailBackFrameTexture;
    Vector2 detailBackFramePos;
    Texture2D creditsBossKill;
    Texture2D creditsBossKillNormalNum;
    Texture2D creditsBossKillHardNum;
    Texture2D creditsSavedLives;
    Texture2D creditsSavedLivesNormalNum;
    Texture2D creditsSavedLivesHardNum;
    Texture2D creditsLevelunlocked;
    Texture2D creditsLevelunlockedNum;
    
    Texture2D iconHeart;
    Texture2D lifePanel;
    Texture2D continueButtonTexture;
    Vector2 lifePanelPos = new Vector2(647,470);
    Vector2 lifePanelCoinsPos = new Vector2(780,512);
    Vector2 lifePanelContinue = new Vector2(817,935);
    CRectangle lifePanel1Life = new CRectangle(659,603,730,131);
    CRectangle lifePanel5Lives = new CRectangle(659,739,730,131);

    
    Texture2D textVictoryTexture;
    Texture2D victoryGamerscoreTexture;
    Vector2 victoryGamerscorePos;
    Vector2 victoryValueGamerscorePos;
    Texture2D victoryHighScoreTexture;
    Vector2 victoryHighScorePos;
    Vector2 victoryValueHighScorePos;
    Vector2 victoryTextPos;

    Texture2D gameOverGameTimeTexture;
    Vector2 gameOverGameTimePos;
    Vector2 gameOverValueGameTimePos;
    Texture2D gameOverKilledEnemiesTexture;
    Vector2 gameOverKilledEnemiesPos;
    Vector2 gameOverValueKilledEnemiesPos;
    Texture2D gameOverSpentMoneyTexture;
    Vector2 gameOverSpentMoneyPos;
    Vector2 gameOverValueSpentMoneyPos;
    Texture2D gameOverWavesCompletedTexture;
    Vector2 gameOverWavesCompletedPos;
    Vector2 gameOverValueWavesCompletedPos;
    Texture2D textGameOverTexture;
    Vector2 gameOverTextPos;

    Texture2D iconMaxUpgrade;
    Texture2D iconNoUpgrade;
    Texture2D iconUpgrade;
    Texture2D iconWaves;
    Texture2D iconMoney;
    Texture2D iconSellTexture;
    Texture2D iconPlus;
    Vector2 iconWavePos;
    Vector2 iconMoneyPos;
    Vector2 iconLivesPos;

    Vector2 iconHeardOrigin;
    float iconHeardIndicatorTime = 0;

    Texture2D iconSpecialSplash0;
    Texture2D iconSpecialSplash1;
    Vector2 iconSpecialSplashPos;
    String iconSpecialSplashText;
    Vector2 iconSpecialSplashTextPos;

    Texture2D iconSpecialAir0;
    Texture2D iconSpecialAir1;
    Vector2 iconSpecialAirPos;
    String iconSpecialAirText;
    Vector2 iconSpecialAirTextPos;
    
    Texture2D iconSpecialAtom0;
    Texture2D iconSpecialAtom1;
    Vector2 iconSpecialAtomPos;
    String iconSpecialAtomText;
    Vector2 iconSpecialAtomTextPos;
    
    boolean moveSpecial = false;

    public Texture2D airDropTexture;


    /// Special Variables
        
    public int spentMoney;
    public int money;
    Vector2 iconPlusOrigin;


    Vector2 textLivesPos;
    Vector2 textWavePos;
    Vector2 textMoneyPos;

    // difficulty texts
    Texture2D textDifficultyNormal;
    Vector2 textDifficultyNormalPos;
    Texture2D textDifficultyHard;
    Vector2 textDifficultyHardPos;
    
    // text to display the special timer;
    String specialTimerText;
    float specialTimer = 0;
    /**
     * -1 matches no whole-second value the countdown shows after activation, so the first update
     * always builds the text.
     */
    int lastSpecialTimer = -1;
    CRectangle getLivesButton;
        
    float levelfactor = 1.5f;
    
    final float normalFactor  = 0.8f;
    final float hardFactor  = 1.7f;
    
    public List<CExplosion> explosions = new ArrayList<CExplosion>();
    public List<CExplosion> removeExplosions = new ArrayList<CExplosion>();
    CExplosion[] explosionArray;
    int explosionArraySize = 50;
    
    List<dropSpecialInterface> dropSpecials = new ArrayList<dropSpecialInterface>();
    List<dropSpecialInterface> removeDropSpecials = new ArrayList<dropSpecialInterface>();
    
    public CEnemy enemy[];
    
    /// Sprite batch shared with the activity
    SpriteBatch spriteBatch;
    
    CRectangle tmpRect = new CRectangle();
    
    Texture2D impactParticle;

    List<CAnimParticle> destroyIndicator = new ArrayList<CAnimParticle>();
    List<CAnimParticle> removeDestroyIndicator = new ArrayList<CAnimParticle>();
    int destroyIndicatorArraySize = 30;
    
    Texture2D nextWaveTexture;
    Vector2 nextWaveTimePos;
    Vector2 nextWaveTimeValuePos;
    
    float doubleScaleFactor = 1.5f;
    int lowFrameCount = 0;
    
    // Old highscore
    int lastHighscore;
    int lastMaxWave;
    
    Vector2 tmpVec;
    Vector2 tmpVec2;
    Vector2 tmpVec3;

    
    boolean dontSwitchScale = false;
    /// the current level
    CLevel currentLevel = null;

    // Mapdrag
    float globalDrawYOffset = 0;
    float globalDrawXOffset = 0;
    boolean isMapDrag = false;
    boolean allEnemydeath = false;
    boolean startMap = true;
    
    // stamps
    Vector2 stampPos = new Vector2(874,864);
    Texture2D stampCreditsBack;
    float stampAlpha = 1;
    int levelDoneBossCount = 0;
    int levelDoneLivesCount = 0;
    boolean nextStamp = false;
    boolean stampDone = false;
    Texture2D currentStampTexture = null;
    Texture2D numStampTexture = null;
    Texture2D stampHard;
    
    //time bonus
    int gameTimeBonus = 0;

    public int selectedTower = -1;
    
    // fast forward Mode
    int fastForward = 0;
    
    public boolean pause = false;
    
    boolean secondDataLoaded = false;
    
    boolean getLivesPanel = false;
    
    float helpButtonAlpha = 0;

    float bountyFactor = 1.0f;
    
    public CGameLoopScreen(SwampDefense2Activity mainGame)
    {
        super();
        this.mainGame = mainGame;
        // The batch is the activity's static instance, not one owned by this screen.
        spriteBatch = SwampDefense2Activity.spriteBatch;
        // Scratch vectors shared by the methods here. Any call may overwrite them, so a value left
        // in one does not survive another call.
        tmpVec = new Vector2();
        tmpVec2 = new Vector2();
        tmpVec3 = new Vector2();
    }

    CMatrix doubleMatrix = new CMatrix();
    
    /**
     * Builds the drop object for the special chosen by activateSpecial at pos and queues it in
     * dropSpecials.
     */
    void dropSpecial(Vector2 pos)
    {
        dropSpecialInterface tmpSuper = null;
        switch (currentSpecial)
        {
            case AIR:
            {
               tmpSuper = new CSpecialDropAir(mainGame, pos,airDropTexture);
                break;
            }
            case ATOM:
            {
               tmpSuper = new CSpecialDropAtom(mainGame, pos);
                break;
            }
            case SPLASH:
            {
               tmpSuper = new CSpecialDropSpash(mainGame, pos);
                break;
            }
            
        }
        dropSpecials.add(tmpSuper);

    }


    void updateSpecialTimer(float dt)
    {
        specialTimer-=dt;
        // The text is rebuilt only when the whole-second part changes. For example, 6 shows "6",
        // and after 0.5 s (int)5.5 = 5 shows "5"; frames in between reuse the same string.
        if ((int)specialTimer != lastSpecialTimer)
        {
                specialTimerText = Integer.toString((int) specialTimer);
                lastSpecialTimer = (int)specialTimer;
        }
        
        // Once the countdown reaches 1 it is held at 1. Every later call therefore drops another
        // special at the positioner until activateSpecial sets the timer again.
        if (specialTimer <= 1)
        {
            specialTimer = 1;
            // -1 forces the next call to rebuild the text, because the truncated timer does not
            // hit -1 while it stays above it.
            lastSpecialTimer = -1;
            // The drop receives the scratch vector tmpVec rather than specialPositioner itself.
            tmpVec.copyFromVector(specialPositioner);
            dropSpecial(tmpVec);
        }
    }
    void activateSpecial(int special)
    {
        // This is the same start point as the field initialiser, so every activation begins from
        // one place.
        specialPositioner.X= 1024;
        specialPositioner.Y= 768;
        // Six seconds. The wrappers below call updateSpecialTimer(0) right after this, so the text
        // shows "6" at once without using up any time.
        specialTimer = 6;
         currentSpecial = special;
    }
    void activateSpecialAir()
    {
        activateSpecial(AIR);
        updateSpecialTimer(0);
    }
    void activateSpecialAtom()
    {
        activateSpecial(ATOM);
        updateSpecialTimer(0);
    }
    void activateSpecialSplash()
    {
        activateSpecial(SPLASH);
        updateSpecialTimer(0);
    }

    void setSpecialAirCount(int value)
    {
        iconSpecialAirText = (Integer.toString(mainGame.shopScreen.specialAir));
        // Centres the count under its icon. An icon 100 wide with text 30 wide gives an offset of
        // 35, and the icon's X is then added. The count shown is read from shopScreen.specialAir.
        iconSpecialAirTextPos.X = (iconSpecialAir0.Width - mainGame.Font.MeasureString(iconSpecialAirText).X
        ) / 2;
        iconSpecialAirTextPos.X += iconSpecialAirPos.X;
        CLayoutObj aircount = mainGame.shopScreen.aircount;
        aircount.setText(iconSpecialAirText);
        CLayoutObj airlayout = mainGame.shopScreen.specialair;
        // Centres the shop's count label horizontally over its layout image and keeps the label's
        // vertical position.
        tmpVec.X = airlayout.Left + (airlayout.image.Width  - aircount.Width)/2;
        tmpVec.Y = aircount.Top;
        aircount.setPos(tmpVec);
        
    }
    void setSpecialSplashCount(int value)
    {
        iconSpecialSplashText = (Integer.toString(mainGame.shopScreen.specialSplash));
        // Same centring as setSpecialAirCount, using the splash icon and the shop's splash
        // counter.
        iconSpecialSplashTextPos.X = (iconSpecialSplash0.Width - mainGame.Font.MeasureString(iconSpecialSplashText).X
            ) / 2;
        iconSpecialSplashTextPos.X += iconSpecialSplashPos.X;
        CLayoutObj splashcount = mainGame.shopScreen.splashcount;
        splashcount.setText(iconSpecialSplashText);
        CLayoutObj splashlayout = mainGame.shopScreen.specialsplash;
        tmpVec.X = splashlayout.Left + (splashlayout.image.Width  - splashcount.Width)/2;
        tmpVec.Y = splashcount.Top;
        splashcount.setPos(tmpVec);
        
    }
    void setSpecialAtomCount(int value)
    {
        iconSpecialAtomText = (Integer.toString(mainGame.shopScreen.specialAtom));
        // Same centring as setSpecialAirCount, using the atom icon and the shop's atom counter.
        iconSpecialAtomTextPos.X = (iconSpecialAtom0.Width - mainGame.Font.MeasureString(iconSpecialAtomText).X
        ) / 2;
        iconSpecialAtomTextPos.X += iconSpecialAtomPos.X;
        CLayoutObj atomcount = mainGame.shopScreen.atomcount;
        atomcount.setText(iconSpecialAtomText);
        CLayoutObj atomlayout = mainGame.shopScreen.specialatom;
        tmpVec.X = atomlayout.Left + (atomlayout.image.Width  - atomcount.Width)/2;
        tmpVec.Y = atomcount.Top;
        atomcount.setPos(tmpVec);
        
    }
 
    /**
     * Save the current Gamewave to the given file.
     */
    public void saveGameWave(String fileName)
    {
        // create a XML file to save the wave state
        xmlDocWriter writer = MiscHelper.startDoc(fileName,"SaveGame");
        // The root attributes are written before the first Tower or Enemy element is started, so
        // they belong to the SaveGame element.
        MiscHelper.writeAttribute(writer,"money", Integer.toString(money));
        MiscHelper.writeAttribute(writer,"money", Integer.toString(money));
        MiscHelper.writeAttribute(writer,"spentMoney", Integer.toString(spentMoney));
        MiscHelper.writeAttribute(writer,"cGamerscore", Integer.toString(cGamerscore));
        MiscHelper.writeAttribute(writer,"lives", Integer.toString(lives));
        MiscHelper.writeAttribute(writer,"killedEnemy", Integer.toString(killedEnemy));
        MiscHelper.writeAttribute(writer,"lostEnemy", Integer.toString(lostEnemy));
        MiscHelper.writeAttribute(writer,"gameTime", Float.toString(gameTime));
        
        // Wave Data in the savegame
        MiscHelper.writeAttribute(writer,"wave", Integer.toString(wave));
        MiscHelper.writeAttribute(writer,"newWaveTimer", Float.toString(newWaveTimer));
        MiscHelper.writeAttribute(writer,"neededSpawnedEnemies", Integer.toString(neededSpawnedEnemies));
        MiscHelper.writeAttribute(writer,"currentLevelArrayIndex", Integer.toString(currentLevelArrayIndex));
        
        int typeID=0;
        // Walks all maxTower slots, so tower must hold at least maxTower non-null entries. Only
        // slots with isThere set are written.
        for(int i=0;i<maxTower;i++)
        {
            if (tower[i].isThere==true)
            {
                //find the right typeID
                typeID = tower[i].type==TowerType1?1:
                    tower[i].type==TowerType2?2:
                        tower[i].type==TowerType3?3:
                        tower[i].type==TowerType4?4:
                        tower[i].type==TowerType5?5:
                        tower[i].type==TowerType6?6:
                        tower[i].type==TowerType7?7:
                        tower[i].type==TowerType8?8:
                        tower[i].type==TowerType9?9:
                        tower[i].type==BlockTowerType1?10:
                        tower[i].type==BlockTowerType2?11:
                        tower[i].type==BlockTowerType3?12:
                        tower[i].type==SupportTowerType1?13:
                        tower[i].type==SupportTowerType2?14: 0;
                MiscHelper.startElement(writer,"Tower");
                MiscHelper.writeAttribute(writer,"type", Integer.toString(typeID));
                MiscHelper.writeAttribute(writer,"level", Integer.toString(tower[i].level));
                MiscHelper.writeAttribute(writer,"lifeTime", Float.toString(tower[i].lifeTime));
                // Tile coordinates are truncated to int, while enemy positions below are written
                // as floats.
                MiscHelper.writeAttribute(writer,"XPos", Integer.toString((int)tower[i].tilePos.X));
                MiscHelper.writeAttribute(writer,"YPos", Integer.toString((int)tower[i].tilePos.Y));
                MiscHelper.writeAttribute(writer,"rotation", Float.toString(tower[i].rotation));
                MiscHelper.writeAttribute(writer,"currentRotation", Float.toString(tower[i].currentRotation));
                MiscHelper.endElement(writer,"Tower");
            }
        }
        // Only the first currentWaveMaxEnemy entries of enemy are checked. A live enemy at a
        // higher index is not written.
        for(int i=0;i<currentWaveMaxEnemy;i++)
        {
            if (enemy[i].isThere==true)
            {
                MiscHelper.startElement(writer,"Enemy");
                MiscHelper.writeAttribute(writer,"health", Float.toString(enemy[i].currentHealth));
                MiscHelper.writeAttribute(writer,"currentShield", Float.toString(enemy[i].currentShield));
                MiscHelper.writeAttribute(writer,"index", Integer.toString(enemy[i].index));
                MiscHelper.writeAttribute(writer,"slowtime", Float.toString(enemy[i].slowTime));
                MiscHelper.writeAttribute(writer,"rotation", Float.toString(enemy[i].rotation));
                MiscHelper.writeAttribute(writer,"currentRotation", Float.toString(enemy[i].currentRotation));
                MiscHelper.writeAttribute(writer,"waypoint", Integer.toString(enemy[i].currentWayPoint));
                MiscHelper.writeAttribute(writer,"XPos", Float.toString(enemy[i].pos.X));
                MiscHelper.writeAttribute(writer,"YPos", Float.toString(enemy[i].pos.Y));
                MiscHelper.endElement(writer,"Enemy");
            }
        }
        // The document is closed with the same file name and root name it was started with.
        MiscHelper.endDoc(writer, fileName,"SaveGame");
    }
}
