/*
 * Runs the level-chooser map: a scrolling layout with 54 regular level dots and 9 bonus dots, a
 * detail panel for the chosen level, and menu and shop buttons. LoadContent builds the layout and
 * looks up its parts by name. initInfos then selects the current level and creates the unlock
 * animation, so it has to run before update, draw or reset use that animation. Each update eases
 * or drags the map offsets, plays one unlock effect at a time, and handles gamepad and touch
 * input. That input changes selectedLevel, the panel's difficulty buttons, or the game mode. The
 * offsets, selectedLevel and the scratch vectors are shared by all methods.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.ArrayList;
import java.util.List;

public class CLevelChooserScreen extends GameScreen {

    /**
     * spriteBatch is the activity's shared batch, taken in the constructor rather than created
     * here.
     */
    SwampDefense2Activity mainGame;
    SpriteBatch spriteBatch;
    Texture2D background;

    /**
     * Root of the layout loaded from levelChooser.xml; every other layout field is looked up from
     * it by name.
     */
    CSButton mainLayout;
    CLayoutObj coins;
    CLayoutObj iconStar;
    CSButton menu;

    /**
     * Header rows in layout coordinates, already shifted by half of layoutYOffset; tileSafeArea.Y
     * is added whenever they are placed, so setTilesaveDepends can place them again later.
     */
    int coinsYPos;
    int iconStarYPos;
    int menuYPos;

    /**
     * Index i maps to the layout object "level(i+1)" and to mainGame.level[i]; bonus index j maps
     * to "levelSpecial(j+1)" and mainGame.bonusLevel[j]. Each dot's image also records its state:
     * update and resetLevelDots compare it by reference against the four dot textures.
     */
    CSButton[] levelicon;
    CSButton[] bonusLevelicon;
    
    /**
     * Detail panel buttons; under gamepad control their isActive flag marks which one has focus.
     */
    CSButton play;
    CSButton normal;
    CSButton hard1;
    
    CLayoutObj leveltext;
    CLayoutObj levelthumb;
    CLayoutObj waves;
    CLayoutObj score;
    CLayoutObj detailPanel;
    
    /**
     * Difficulty images switched by visibility: normal or normal0, and hard1, hard0 or hardLocked.
     * performeButtonPlay reads hard1.visible as the hard choice.
     */
    CLayoutObj normal0;
    CLayoutObj hard0;
    CLayoutObj hardLocked;

    CLayoutObj close;

    CSButton shop;
    int shopYPos;
    
    /**
     * Current map scroll, applied to every layout object and added to particle positions when
     * drawing. x is kept within [-1024, 0].
     */
    float xOffset = 0;
    float yOffset = 0;

    /**
     * Set once a held touch moves more than 10 pixels in one frame; while it is set, touch
     * movement scrolls the map and the release selects nothing.
     */
    boolean isDrag = false;

    /**
     * Scratch vectors reused by almost every method; each use sets X and Y before reading them.
     */
    Vector2 tmpVector = new Vector2();
    Vector2 tmpVector2 = new Vector2();

    /**
     * Dot textures; they are compared by identity to tell a dot's state, so each dot must only
     * ever be given one of these four.
     */
    Texture2D levelDotActive;
    Texture2D levelDotUnlocked;
    Texture2D levelDotExtraUnlocked;
    Texture2D levelDotLocked;

    /**
     * Pulsing marker drawn over the selected dot; after it finishes, update restarts it 0.5 later.
     */
    CParticle selectedLevelIndicate;
    /**
     * Created in initInfos from the game loop's splash animation; indicateUnlock re-initialises it
     * for each unlock.
     */
    CAnimParticle unlockAnim;
    /**
     * Unlock effects still playing; finished ones are gathered in removeUnlockIndicator and
     * removed after the loop, so the list is never changed while being iterated.
     */
    List<CAnimParticle> unlockIndicator;
    List<CAnimParticle> removeUnlockIndicator;
    /**
     * Minimum scroll speed used by updateLevelOffset, in offset units per unit of ellapsedTime.
     */
    final float mapScrollSpeed = 200;

    /**
     * Set to null only during tap hit-testing in update and restored there when no dot is hit;
     * navigation and setMapToSelectedLevelIcon dereference it.
     */
    CLevel selectedLevel = null;
    /**
     * Targets that updateLevelOffset moves xOffset and yOffset toward; dragging sets them equal to
     * the offsets so the map does not drift back.
     */
    float nextXOffset = 0;
    float nextYOffset = 0;

    /**
     * Set to 1 after each unlock effect; while it is positive the unlock scan is skipped, so
     * effects play one after another.
     */
    float unlockTimer = 0;
    /**
     * Start of the unlock scan; it holds the highest unlocked regular index found so far, so
     * earlier levels are not scanned again.
     */
    int lastUnlockedLevel = 0;

    /**
     * Pause before the selection marker restarts, counted down only while the marker is not
     * showing.
     */
    float indicateWaitTimer;

    /**
     * Only creates the lists and takes references; the layout and textures come later in
     * LoadContent.
     */
    public CLevelChooserScreen(SwampDefense2Activity game) {
        super();
        background = null;
        unlockIndicator = new ArrayList<CAnimParticle>();
        removeUnlockIndicator = new ArrayList<CAnimParticle>();
        indicateWaitTimer = 0;
        yOffset = 0;
        mainGame = game;
        spriteBatch = SwampDefense2Activity.spriteBatch;
        
    }

    /**
     * Loads the layout, places the header items inside the safe area, hooks up the panel buttons
     * with language-specific images, loads the dot textures and fills the icon arrays, then
     * selects level 0 so selectedLevel and the panel texts are never empty.
     */
    @Override
    public void LoadContent(ContentManager content) {
        yOffset = 0;
        nextYOffset = 0;
        mainLayout = new CSButton(mainGame);
        // With no vertical layout offset the layout fits as is; otherwise it is moved down by
        // layoutYOffset and a background texture is loaded, which draw paints only when it is not
        // null.
        if (mainGame.layoutYOffset == 0) {
            mainLayout.load("levelChooser.xml", 0, 0, 0, 0);
        } else {
            mainLayout.load("levelChooser.xml", 0, mainGame.layoutYOffset, 0, 0);
            background = content.LoadManagedTexture2D("gfx/quad/levelChooserBack");
        }
        coins = mainLayout.getObjByName("coins");
        // Example: Top 40 and layoutYOffset 100 give coinsYPos 40 - 50 = -10; with tileSafeArea.Y
        // 20 the coins are placed at y 10. The division is integer, so an odd offset such as 101
        // also gives 50.
        coinsYPos = coins.Top - mainGame.layoutYOffset / 2;

        iconStar = mainLayout.getObjByName("iconStar");
        iconStarYPos = iconStar.Top - mainGame.layoutYOffset / 2;

        menu = (CSButton) mainLayout.getObjByName("menu");
        menu.buttonHover = mainGame.buttonLevelChooserActive;
        menuYPos = menu.Top - mainGame.layoutYOffset / 2;

        // Only Y is adjusted; each header item keeps its layout Left.
        tmpVector.X = coins.Left;
        tmpVector.Y = coinsYPos + mainGame.tileSafeArea.Y;
        coins.setPos(tmpVector);

        tmpVector.X = iconStar.Left;
        tmpVector.Y = iconStarYPos + mainGame.tileSafeArea.Y;
        iconStar.setPos(tmpVector);

        tmpVector.X = menu.Left;
        tmpVector.Y = menuYPos + mainGame.tileSafeArea.Y;
        menu.setPos(tmpVector);

        leveltext = mainLayout.getObjByName("textMap");
        levelthumb = mainLayout.getObjByName("levelthumb");
        waves = mainLayout.getObjByName("textWaves");
        score = mainLayout.getObjByName("textScore");
        detailPanel = mainLayout.getObjByName("detailPanel");
        
        close = mainLayout.getObjByName("close");

        shop = (CSButton) mainLayout.getObjByName("shop");
        shop.buttonHover = mainGame.buttonLevelChooserActive;
        shopYPos = shop.Top - mainGame.layoutYOffset / 2;

        play = (CSButton) mainLayout.getObjByName("play");
        play.buttonHover = mainGame.buttonLevelChooserActive;
        
        tmpVector.X = shop.Left;
        tmpVector.Y = shopYPos + mainGame.tileSafeArea.Y;
        shop.setPos(tmpVector);
        
        normal = (CSButton) mainLayout.getObjByName("normal");
        normal.buttonHover = mainGame.buttonDifficultyActive;
        // The selected and unselected difficulty images come from the language folder, so the
        // button labels follow the game's language.
        normal.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath +"buttonNormal1.png"));
        
        normal0 = mainLayout.getObjByName("normal0");
        normal0.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath + "buttonNormal0.png"));
        
        hard0 = mainLayout.getObjByName("hard0");
        hard0.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath + "buttonHard0.png"));
        
        hard1 = (CSButton)mainLayout.getObjByName("hard1");
        hard1.buttonHover = mainGame.buttonDifficultyActive;
        hard1.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath + "buttonHard1.png"));
        
        hardLocked = mainLayout.getObjByName("hardLocked");
        hardLocked.setImage(content.LoadManagedTexture2D(mainGame.languageGFXPath + "buttonHardLocked.png"));

        levelDotActive = content.LoadManagedTexture2D("gfx/levelDotActive.png");
        selectedLevelIndicate = new CParticle(0.5f, 0);
        levelDotUnlocked = content.LoadManagedTexture2D("gfx/levelDotUnlocked.png");
        levelDotExtraUnlocked = content.LoadManagedTexture2D("gfx/levelDotExtraUnlocked.png");
        levelDotLocked = content.LoadManagedTexture2D("gfx/levelDotLocked.png");

        // Layout names are 1-based, so index 0 is "level1".
        levelicon = new CSButton[54];
        for (int i = 0; i < 54; ++i) {
            levelicon[i] = (CSButton) mainLayout.getObjByName("level" + Integer.toString(i + 1));
        }
        bonusLevelicon = new CSButton[9];
        for (int i = 0; i < 9; ++i) {
            bonusLevelicon[i] = (CSButton) mainLayout.getObjByName("levelSpecial" + Integer.toString(i + 1));
        }
        
        // The coin label shows the shop's gamer score; initInfos refreshes it later.
        coins.text = Integer.toString(mainGame.shopScreen.gamerScore);
        detailPanel.visible = false;
        selectLevel(0);
        
    }

    /**
     * Re-initialises the single unlockAnim at position (a dot centre in map coordinates), adds it
     * to the playing effects and plays the game loop's explosion sound.
     */
    public void indicateUnlock(Vector2 position) {
        unlockAnim.init(position, 1, 128, 128, 2);
        unlockIndicator.add(unlockAnim);
        mainGame.gameLoopScreen.realExplosionSnd.play();
    }

    @Override
    public void draw(Color color) {
        // Paints the background, the layout, the unlock effects, then the selection marker on top.
        spriteBatch.Begin();
        if (background != null) {
            spriteBatch.Draw(background, Vector2.Zero, color);
        }
        mainLayout.drawAll(color);
        
        for (CAnimParticle particle : unlockIndicator) {
            // When the screen fades, the effect's colour is pulled down to the fade alpha on all
            // four channels, so effects never show brighter than the faded map.
            if (particle.alpha.a > color.a) {
                particle.alpha.r = particle.alpha.g = particle.alpha.b = particle.alpha.a = color.a;
            }
            // Particle positions are in map coordinates, so the current scroll is added at draw
            // time.
            tmpVector.X = particle.pos.X + xOffset;
            tmpVector.Y = particle.pos.Y + yOffset;
            spriteBatch.Draw(particle.anim.getTexture(), tmpVector, null, particle.alpha, particle.rotation, particle.origin, particle.scale, SpriteEffects.None, 0);
        }

        // The marker is hidden while the panel is open or while the gamepad focus is on shop or
        // menu.
        if (!(detailPanel.visible || shop.isActive || menu.isActive)) {
            tmpVector.X = selectedLevelIndicate.pos.X + xOffset;
            tmpVector.Y = selectedLevelIndicate.pos.Y + yOffset;
            spriteBatch.Draw(levelDotActive, tmpVector, null, selectedLevelIndicate.alpha, selectedLevelIndicate.rotation, selectedLevelIndicate.origin, selectedLevelIndicate.scale, SpriteEffects.None, 0);
        }
        spriteBatch.End();

    }

    /**
     * Stops the shared animation and drops every playing unlock effect, marking each one gone
     * first.
     */
    public void reset() {
        unlockAnim.reset();
        for (CAnimParticle particle : unlockIndicator) {
            particle.isThere = false;
        }
        unlockIndicator.clear();
        removeUnlockIndicator.clear();
    }

    /**
     * Drops the infos of the 54 regular levels, then selects the current one. selectLevel and
     * selectBonusLevel reload infos when levelThumb is null.
     * The coin label is set here, so it shows the current coins each time the chooser opens.
     */
    public void initInfos() {
        freeInfos();
        if (mainGame.currentLevel.isBonusLevel) {
            selectBonusLevel(mainGame.currentLevel.index);
        } else {
            selectLevel(mainGame.currentLevel.index);
        }
        setMapToSelectedLevelIcon();
        coins.text = Integer.toString(mainGame.shopScreen.gamerScore);
        if (unlockAnim == null) {
            unlockAnim = new CAnimParticle(mainGame.gameLoopScreen.splashAnim, 0, 0);
        }
    }

    /**
     * Frees only the 54 regular levels; bonus level infos are kept.
     */
    public void freeInfos() {
        for (int i = 0; i < 54; ++i) {
            mainGame.level[i].freeLevelInfos();
        }
    }

    /**
     * Sets the scroll targets so the selected icon moves toward (1024, 768). Example: an icon at x
     * 1500 gives nextXOffset -476; one at x 500 gives 524, clamped to 0. Vertical scrolling is
     * only used when the safe area is shorter than 1536, and then it is kept within
     * ±tileSafeArea.Y.
     */
    void setMapToSelectedLevelIcon() {
        CLayoutObj icon;
        if (selectedLevel.isBonusLevel) {
            icon = bonusLevelicon[selectedLevel.index];
        } else {
            icon = levelicon[selectedLevel.index];
        }
        if (mainGame.tileSafeArea.Height < 1536) {
            nextYOffset = 768 - icon.pos.Y;
            if (nextYOffset > mainGame.tileSafeArea.Y) {
                nextYOffset = mainGame.tileSafeArea.Y;
            } else if (nextYOffset < -mainGame.tileSafeArea.Y) {
                nextYOffset = -mainGame.tileSafeArea.Y;
            }
        }
        nextXOffset = 1024 - icon.pos.X;
        if (nextXOffset < -1024) {
            nextXOffset = -1024;
        } else if (nextXOffset > 0) {
            nextXOffset = 0;
        }
    }

    /**
     * Moves each offset toward its target at a speed equal to the remaining distance, but never
     * below mapScrollSpeed, so it starts fast and slows down near the end. Example: a gap of 600
     * with ellapsedTime 0.016 moves 9.6; below a gap of 200 the step stays 3.2. Overshooting is
     * clamped to the target, and the result is then pushed to the whole layout.
     */
    void updateLevelOffset(float ellapsedTime) {
        float speedX = MathHelper.Max(nextXOffset, xOffset) - MathHelper.Min(nextXOffset, xOffset);
        float speedY = MathHelper.Max(nextYOffset, yOffset) - MathHelper.Min(nextYOffset, yOffset);
        if (speedX < mapScrollSpeed) {
            speedX = mapScrollSpeed;
        }
        if (speedY < mapScrollSpeed) {
            speedY = mapScrollSpeed;
        }
        if (nextYOffset < yOffset) {
            yOffset -= ellapsedTime * speedY;
            if (nextYOffset > yOffset) {
                yOffset = nextYOffset;

            }
        } else if (nextYOffset > yOffset) {
            yOffset += ellapsedTime * speedY;
            if (nextYOffset < yOffset) {
                yOffset = nextYOffset;
            }

        }
        if (nextXOffset < xOffset) {
            xOffset -= ellapsedTime * speedX;
            if (nextXOffset > xOffset) {
                xOffset = nextXOffset;
            }
        } else if (nextXOffset > xOffset) {
            xOffset += ellapsedTime * speedX;
            if (nextXOffset < xOffset) {
                xOffset = nextXOffset;
            }
        }
        mainLayout.setOffsetIgnoreSpeedAll(mainLayout, xOffset, yOffset);
    }

    @Override
    public void update(float ellapsedTime) {
        // While the scene fade-out has any alpha, the screen neither handles input nor animates.
        if (mainGame.defaultSceneColorFadeOut.a != 0) {
            return;
        }
        // Back first closes an open detail panel; only with the panel closed does it return to the
        // menu.
        if (mainGame.isPressedBack()) {
            if (detailPanel.visible) {
                detailPanel.visible = false;
            } else {
                mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
            }
        }
        mainLayout.update(ellapsedTime);
        if (nextXOffset != xOffset || nextYOffset != yOffset) {
            updateLevelOffset(ellapsedTime);
        }

        // The close icon is only shown for touch control.
        if (mainGame.isControllerControl) {
            close.visible = false;
        } else {
            close.visible = true;
        }

        if (unlockTimer > 0) {
            unlockTimer -= ellapsedTime;
        } else {
            // unlock one newly reached dot per frame, skipping the rest of the update when one is shown
            for (int i = lastUnlockedLevel; i < 54; ++i) {
                if (!mainGame.level[i].locked) {
                    lastUnlockedLevel = i;
                    // Reaching regular index 13 unlocks bonus dots 0–2, index 25 unlocks 3–5 and
                    // index 47 unlocks 6–8. Each pass shows one of them and returns, so the
                    // regular dot's own effect comes only after its group is done. The bonus dot
                    // changes on the regular level's lock state, not on mainGame.bonusLevel.
                    if(i == 13){
                        for(int j = 0; j < 3; ++j){
                            if(bonusLevelicon[j].image == levelDotLocked){
                                bonusLevelicon[j].setImage(levelDotExtraUnlocked);
                                unlockTimer = 1;
                                tmpVector.X = bonusLevelicon[j].pos.X + bonusLevelicon[j].image.halfWidth;
                                tmpVector.Y = bonusLevelicon[j].pos.Y + bonusLevelicon[j].image.halfHeight;
                                indicateUnlock(tmpVector);
                                return;
                            }
                        }
                    } else if(i == 25){
                        for(int j = 3; j < 6; ++j){
                            if(bonusLevelicon[j].image == levelDotLocked){
                                bonusLevelicon[j].setImage(levelDotExtraUnlocked);
                                unlockTimer = 1;
                                tmpVector.X = bonusLevelicon[j].pos.X + bonusLevelicon[j].image.halfWidth;
                                tmpVector.Y = bonusLevelicon[j].pos.Y + bonusLevelicon[j].image.halfHeight;
                                indicateUnlock(tmpVector);
                                return;
                            }
                        }
                    } else if(i == 47){
                        for(int j = 6; j < 9; ++j){
                            if(bonusLevelicon[j].image == levelDotLocked){
                                bonusLevelicon[j].setImage(levelDotExtraUnlocked);
                                unlockTimer = 1;
                                tmpVector.X = bonusLevelicon[j].pos.X + bonusLevelicon[j].image.halfWidth;
                                tmpVector.Y = bonusLevelicon[j].pos.Y + bonusLevelicon[j].image.halfHeight;
                                indicateUnlock(tmpVector);
                                return;
                            }
                        }
                    }
                    // A dot showing anything other than the locked texture, including the active
                    // one, gets no effect; after the swap it never matches again.
                    if (levelicon[i].image == levelDotLocked) {
                        levelicon[i].setImage(levelDotUnlocked);
                        unlockTimer = 1;
                        tmpVector.X = levelicon[i].pos.X + levelicon[i].image.halfWidth;
                        tmpVector.Y = levelicon[i].pos.Y + levelicon[i].image.halfHeight;
                        indicateUnlock(tmpVector);
                        return;
                    }
                }
            }
        }
        // Reached only when no unlock effect started this frame.
        selectedLevelIndicate.update(ellapsedTime);
        if (!selectedLevelIndicate.isThere) {
            indicateWaitTimer -= ellapsedTime;
            if (indicateWaitTimer <= 0) {
                indicateWaitTimer = 0.5f;
                selectedLevelIndicate.reStart();
            }
        }
        

        // When this is null, all gamepad handling is skipped.
        InputState gamepadState = this.mainGame.getGamePadInputState(ellapsedTime);

        if (gamepadState != null) {
            if (!detailPanel.visible) {
                // On the map, button 2 always returns to the menu.
                if (gamepadState.gamepadButton2) {
                    mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
                }

                // The confirm button follows focus: menu, shop, or else it opens the panel for the
                // selected level and moves focus to play when play is shown.
                if (gamepadState.gamepadButton) {
                    if (menu.isActive) {
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
                    } else if (shop.isActive) {
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_SHOP);
                    } else {
                        this.performeOpenSelectedLevel();
                        if(play.visible){
                            play.isActive = true;
                        }
                    }
                }
                
                // A positive y axis takes focus off menu or shop back to the map; a negative one
                // moves focus from the map to shop first.
                if (gamepadState.yaxis > 0) {
                    if (menu.isActive) {
                        menu.isActive = false;
                    } else if (shop.isActive) {
                        shop.isActive = false;
                    }
                } else if (gamepadState.yaxis < 0) {
                    if (!menu.isActive && !shop.isActive) {
                        shop.isActive = true;
                    }
                } 
                else if (gamepadState.xaxis > 0){                    
                    if(menu.isActive){
                        menu.isActive = false;
                        shop.isActive = true;
                    } else if(shop.isActive){
                        menu.isActive = true;
                        shop.isActive = false;
                    } else {
                        int index = selectedLevel.index;
                        if(selectedLevel.isBonusLevel){
                            if(index == 2){
                                selectLevel(13);
                                setMapToSelectedLevelIcon();
                            } else if(index == 5){
                                selectLevel(25);
                                setMapToSelectedLevelIcon();
                            } else if(index == 8){
                                selectLevel(47);
                                setMapToSelectedLevelIcon();
                            } else{
                                selectBonusLevel(index + 1);
                                setMapToSelectedLevelIcon();
                            }
                        } else {
                            if(index == 12){
                                selectBonusLevel(0);
                                setMapToSelectedLevelIcon();
                            } else if(index == 24){
                                selectBonusLevel(3);
                                setMapToSelectedLevelIcon();
                            } else if(index == 46){
                                selectBonusLevel(6);
                                setMapToSelectedLevelIcon();
                            } else if(index == 53){
                                selectLevel(0);
                                setMapToSelectedLevelIcon();
                            } else{
                                selectLevel(index + 1);
                                setMapToSelectedLevelIcon();
                            }
                        }
                    }
                } else if (gamepadState.xaxis < 0){
                    if(menu.isActive){
                        menu.isActive = false;
                        shop.isActive = true;
                    } else if(shop.isActive){
                        menu.isActive = true;
                        shop.isActive = false;
                    } else {
                        int index = selectedLevel.index;
                        if(index == 13){
                            selectBonusLevel(2);
                            setMapToSelectedLevelIcon();
                        } else if(index == 25){
                            selectBonusLevel(5);
                            setMapToSelectedLevelIcon();
                        } else if(index == 47){
                            selectBonusLevel(8);
                            setMapToSelectedLevelIcon();
                        } else{
                            if(selectedLevel.isBonusLevel){
                                if(index == 0){
                                    selectLevel(12);
                                    setMapToSelectedLevelIcon();
                                } else if(index == 3){
                                    selectLevel(24);
                                    setMapToSelectedLevelIcon();
                                } else if(index == 6){
                                    selectLevel(46);
                                    setMapToSelectedLevelIcon();
                                } else{
                                    selectBonusLevel(index - 1);
                                    setMapToSelectedLevelIcon();
                                }
                            } else {
                                if(index == 0){
                                    selectLevel(53);
                                    setMapToSelectedLevelIcon();
                                } else{
                                    selectLevel(index - 1);
                                    setMapToSelectedLevelIcon();
                                }
                            }
                        }
                    }
                }
            }
            else{ // if detailPanel.visible
                // With the panel open, confirm acts on the focused button; button 2 closes the
                // panel and clears all three focus flags.
                if (gamepadState.gamepadButton) {
                    if(play.isActive){
                        performeButtonPlay();
                    } else if(normal.isActive){
                        performeClickNormale();
                    } else if(hard1.isActive){
                        performeClickHard();
                    }
                }
                if(gamepadState.gamepadButton2){
                    detailPanel.visible = false;
                    play.isActive = false;
                    normal.isActive = false;
                    hard1.isActive = false;
                }
                // Any y input swaps focus between play and the difficulty row. x input swaps
                // normal and hard1, but moves onto hard only when hardLocked is hidden. The
                // else-if chain lets focus move one step per frame.
                if(play.isActive){
                    if(gamepadState.yaxis != 0){
                        play.isActive = false;
                        normal.isActive = true;
                    }
                } else if(normal.isActive){
                    if(gamepadState.yaxis != 0){
                        play.isActive = true;
                        normal.isActive = false;
                    }
                    if(gamepadState.xaxis != 0 && !hardLocked.visible){
                        normal.isActive = false;
                        hard1.isActive = true;
                    }
                } else if(hard1.isActive){
                    if(gamepadState.yaxis != 0){
                        play.isActive = true;
                        hard1.isActive = false;
                    }
                    if(gamepadState.xaxis != 0){
                        hard1.isActive = false;
                        normal.isActive =true;
                    }
                }
            }
        }

        // Dragging follows the change in the first touch point between frames, with the same
        // clamps as setMapToSelectedLevelIcon.
        if (isDrag) {
            if (!mainGame.currentToucheState.AnyTouch()) {
                isDrag = false;
                // Returning on release ends the drag without also treating the release as a tap.
                return;
            }
            if (mainGame.tileSafeArea.Height < 1536) {
                yOffset += mainGame.currentToucheState.Position(0).Y - mainGame.previousToucheState.Position(0).Y;
                if (yOffset > mainGame.tileSafeArea.Y) {
                    yOffset = mainGame.tileSafeArea.Y;
                } else if (yOffset < -mainGame.tileSafeArea.Y) {
                    yOffset = -mainGame.tileSafeArea.Y;
                }
            }
            xOffset += mainGame.currentToucheState.Position(0).X - mainGame.previousToucheState.Position(0).X;
            if (xOffset < -1024) {
                xOffset = -1024;
            } else if (xOffset > 0) {
                xOffset = 0;
            }
            mainLayout.setOffsetIgnoreSpeedAll(mainLayout, xOffset, yOffset);
            nextXOffset = xOffset;
            nextYOffset = yOffset;
        } else if (mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch() && !detailPanel.visible) {
            tmpVector.Y = mainGame.currentToucheState.Position(0).Y;
            tmpVector.Y -= yOffset;
            tmpVector.X = mainGame.currentToucheState.Position(0).X;
            tmpVector.X -= xOffset;
            
            tmpVector2.Y = mainGame.previousToucheState.Position(0).Y;
            tmpVector2.Y -= yOffset;
            tmpVector2.X = mainGame.previousToucheState.Position(0).X;
            tmpVector2.X -= xOffset;
            
            tmpVector.Sub(tmpVector2);
            float length = tmpVector.Length();
            if (length < 0) {
                length = -length;
            }
            if (length > 10) {
                isDrag = true;
            }
        } else if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
            // A tap is handled on release, using the previous frame's position because the current
            // state has no touch.
            Vector2 touchePos = mainGame.previousToucheState.Position(0);
            if (detailPanel.visible) {
                // In the panel, normal responds only for an unlocked level and hard only when
                // nextLevelUnlocked is set; a tap anywhere else closes the panel.
                if (play.pointInObj(touchePos.X, touchePos.Y) && play.visible) {
                    performeButtonPlay();
                } else if(normal.pointInObj(touchePos.X, touchePos.Y) && !selectedLevel.locked) {
                    performeClickNormale();
                } else if(hard1.pointInObj(touchePos.X, touchePos.Y) && selectedLevel.nextLevelUnlocked){
                    performeClickHard();
                } else {
                    detailPanel.visible = false;
                }                
            } else if (menu.pointInObj(touchePos.X, touchePos.Y)) {
                mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
            } else if (shop.pointInObj(touchePos.X, touchePos.Y)) {
                mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_SHOP);
            } else {
                // Cleared first so a tap that hits no dot opens no panel. The test uses a 100x100
                // square centred on the touch. The bonus loop runs second, so where a bonus dot
                // and a level dot overlap, the bonus level wins. The previous selection is
                // restored afterwards when no dot was hit.
                CLevel previousLevel = selectedLevel;
                selectedLevel = null;
                for (int j = 0; j < 54; ++j) {
                    if (levelicon[j].quadInObj(touchePos.X - 50, touchePos.Y - 50, 100, 100)) {
                        selectLevel(j);
                        break;
                    }
                }
                for (int j = 0; j < 9; ++j) {
                    if (bonusLevelicon[j].quadInObj(touchePos.X - 50, touchePos.Y - 50, 100, 100)) {
                        selectBonusLevel(j);
                        break;
                    }
                }
                performeOpenSelectedLevel();
                if (selectedLevel == null) {
                    selectedLevel = previousLevel;
                }
            }
        }
        for (CAnimParticle particle : unlockIndicator) {
            particle.update(ellapsedTime);
            particle.anim.update(ellapsedTime);
            if (!particle.isThere) {
                removeUnlockIndicator.add(particle);
            }
        }
        for (CAnimParticle particle : removeUnlockIndicator) {
            unlockIndicator.remove(particle);
        }
        removeUnlockIndicator.clear();
    }

    /**
     * Starts the selected level: the difficulty comes from which hard image is showing. The
     * loading screen is set to continue to the game, the game state is saved and svdGame.bin is
     * deleted before switching to the loading screen.
     */
    private void performeButtonPlay(){
        selectedLevel.hard = hard1.visible;
        mainGame.currentLevel = selectedLevel;
        mainGame.loadingScreen.setGameMode(SwampDefense2Activity.EGMODE.GMODE_GAME);
        mainGame.saveGameState();
        mainGame.deleteFile("svdGame.bin");
        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LOADINGSCREEN);
        detailPanel.visible = false;     
    }
    
    /**
     * Opens the panel in one of three states: locked level (no play, both difficulties locked),
     * unlocked without nextLevelUnlocked (play, normal only), or fully open (play, normal
     * selected, hard selectable). Nothing happens when no level is selected.
     */
    private void performeOpenSelectedLevel(){
        if(selectedLevel != null){
            if(selectedLevel.locked){
                normal0.visible = true;
                normal.visible = false;
                hardLocked.visible = true;
                hard0.visible = false;
                hard1.visible = false;
                play.visible = false;
            } else{
                if(!selectedLevel.nextLevelUnlocked){
                    normal0.visible = false;
                    normal.visible = true;
                    hardLocked.visible = true;
                    hard0.visible = false;
                    hard1.visible = false;
                    play.visible = true;
                } else{
                    normal0.visible = false;
                    normal.visible = true;
                    hardLocked.visible = false;
                    hard0.visible = true;
                    hard1.visible = false;
                    play.visible = true;
                }
            }
            detailPanel.visible = true;
        }
    }
    
    /**
     * Shows hard as the chosen difficulty and normal as unselected; play reads this through
     * hard1.visible.
     */
    private void performeClickHard(){
        normal0.visible = true;
        normal.visible = false;
        hardLocked.visible = false;
        hard0.visible = false;
        hard1.visible = true;
    }
    
    /**
     * Shows normal as chosen and puts hard back to locked or selectable, depending on
     * nextLevelUnlocked.
     */
    private void performeClickNormale(){
        normal0.visible = false;
        normal.visible = true;
        if(!selectedLevel.nextLevelUnlocked){
            hardLocked.visible = true;
            hard0.visible = false;
        }else{
            hardLocked.visible = false;
            hard0.visible = true;
        }
        hard1.visible = false;
    }
    
    /**
     * Only the dot showing the active texture goes back to its lock-state image; the others keep
     * theirs, so dots not yet animated by update still show the locked texture.
     */
    private void resetLevelDots() {
        for (int i = 0; i < 54; ++i) {
            if (levelicon[i].image == levelDotActive) {
                if (!mainGame.level[i].locked) {
                    levelicon[i].setImage(levelDotUnlocked);
                } else {
                    levelicon[i].setImage(levelDotLocked);
                }
            }
        }
        for (int i = 0; i < 9; ++i) {
            if (bonusLevelicon[i].image == levelDotActive) {
                if (!mainGame.bonusLevel[i].locked) {
                    bonusLevelicon[i].setImage(levelDotExtraUnlocked);
                } else {
                    bonusLevelicon[i].setImage(levelDotLocked);
                }
            }
        }
    }

    /**
     * Sets every dot straight from lock state with no animation; since none then shows the locked
     * texture for an unlocked level, update's scan plays no effects for them.
     */
    public void setLevelDots() {
        for (int i = 0; i < 54; ++i) {
            if (!mainGame.level[i].locked) {
                levelicon[i].setImage(levelDotUnlocked);
            } else {
                levelicon[i].setImage(levelDotLocked);
            }
        }
        for (int i = 0; i < 9; ++i) {
            if (!mainGame.bonusLevel[i].locked) {
                bonusLevelicon[i].setImage(levelDotExtraUnlocked);
            } else {
                bonusLevelicon[i].setImage(levelDotLocked);
            }
        }
    }

    /**
     * Only one dot is active at a time because resetLevelDots runs first. The marker is centred
     * using the dot's Left and Top plus half the active texture size. Level infos load only when
     * the thumbnail is missing, for example after freeInfos.
     */
    void selectLevel(int index) {
        resetLevelDots();
        levelicon[index].setImage(levelDotActive);
        tmpVector.X = levelicon[index].Left + levelDotActive.halfWidth;
        tmpVector.Y = levelicon[index].Top + levelDotActive.halfHeight;
        selectedLevelIndicate.init(tmpVector, 1.0f, levelDotActive.Width, levelDotActive.Height, 1);
        if (mainGame.level[index].levelThumb == null) {
            mainGame.level[index].loadLevelInfos();
        }
        levelthumb.setImage(mainGame.level[index].levelThumb);
        selectedLevel = mainGame.level[index];
        leveltext.text = "Level " + selectedLevel.levelNumber;
        // Shown as reached waves over total waves, e.g. "7/12".
        waves.text = Integer.toString(selectedLevel.maxWave) + "/" + Integer.toString(selectedLevel.maxWaves);
        score.text = Integer.toString(selectedLevel.highscore);
    }

    /**
     * Same steps as selectLevel for a bonus dot; the title is always "Bonus" rather than a level
     * number.
     */
    void selectBonusLevel(int index) {
        resetLevelDots();
        bonusLevelicon[index].setImage(levelDotActive);
        tmpVector.X = bonusLevelicon[index].Left + levelDotActive.halfWidth;
        tmpVector.Y = bonusLevelicon[index].Top + levelDotActive.halfHeight;
        selectedLevelIndicate.init(tmpVector, 1.0f, levelDotActive.Width, levelDotActive.Height, 1);
        if (mainGame.bonusLevel[index].levelThumb == null) {
            mainGame.bonusLevel[index].loadLevelInfos();
        }
        levelthumb.setImage(mainGame.bonusLevel[index].levelThumb);
        selectedLevel = mainGame.bonusLevel[index];
        leveltext.text = "Bonus";
        waves.text = Integer.toString(selectedLevel.maxWave) + "/" + Integer.toString(selectedLevel.maxWaves);
        score.text = Integer.toString(selectedLevel.highscore);
    }

    /**
     * Places the header items again with the current tileSafeArea.Y, as LoadContent does; call it
     * after the safe area changes. The play button and map dots are not moved.
     */
    public void setTilesaveDepends() {
        tmpVector.X = shop.Left;
        tmpVector.Y = shopYPos + mainGame.tileSafeArea.Y;
        shop.setPos(tmpVector);

        tmpVector.X = coins.Left;
        tmpVector.Y = coinsYPos + mainGame.tileSafeArea.Y;
        coins.setPos(tmpVector);

        tmpVector.X = iconStar.Left;
        tmpVector.Y = iconStarYPos + mainGame.tileSafeArea.Y;
        iconStar.setPos(tmpVector);

        tmpVector.X = menu.Left;
        tmpVector.Y = menuYPos + mainGame.tileSafeArea.Y;
        menu.setPos(tmpVector);
    }

}
