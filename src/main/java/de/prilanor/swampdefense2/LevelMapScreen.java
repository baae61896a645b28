/*
 * Runs the level chooser screen. enter builds every widget from a layout file and selects level 0.
 * update runs once per frame: it scrolls the map, reveals newly unlocked dots, and handles keys
 * and touches. draw renders the scrolled layout, the effects and the pulsing marker. Selection
 * goes through selectLevel or selectSpecialLevel, which mark the chosen dot, move the marker and
 * fill the info labels; centerOnSelected then sets a scroll target that smoothScroll eases toward.
 * Opening a level shows the detail panel through updateButtonStates, and startGame hands the
 * selected map to the activity. The shared offset vector is scratch space overwritten by many
 * methods.
 */
package de.prilanor.swampdefense2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import effects.Projectile;
import game.engine.BaseScreen;
import game.engine.Color;
import game.engine.Geometry;
import game.engine.GameActivity;
import game.engine.InputState;
import game.engine.RenderDefaults;
import game.engine.SoundCache;
import game.engine.SpriteBatch;
import game.engine.Texture;
import game.engine.Vec2;
import game.engine.Widget;

/*
 * **** LEVEL MAP SCREEN ****
 * - touch scrolling
 * - level buttons
 * - level info panel
 * - menu, shop, play buttons
 */
public class LevelMapScreen extends BaseScreen {
    SwampDefense2Activity activity;
    SpriteBatch batch;
    /**
     * Scratch vector overwritten by positioning, drawing and hit tests, so no method can rely on
     * it keeping a value between calls.
     */
    Vec2 offset = new Vec2();
    /**
     * Holds the previous pointer position, shifted by scroll, while the per-frame movement is
     * measured.
     */
    Vec2 touchPoint = new Vec2();

    /**
     * Current map scroll. x stays within -1024..0. y stays within plus or minus worldBounds.top
     * and only changes when the world is shorter than 1536.
     */
    float scrollX = 0; 
    float scrollY = 0;
    /**
     * Set once a held touch moves more than 10 units in one frame; while it is set, touch movement
     * scrolls the map instead of ending as a tap.
     */
    boolean dragging = false;

    Widget levelThumb;
    Widget mapLabel;
    Widget wavesLabel;
    Widget scoreLabel;
    Widget coinsLabel;
    LayoutNode menuButton;
    LayoutNode shopButton;
    /**
     * Regular level dots, indexed 0..53 from the layout names level1..level54.
     */
    LayoutNode[] levelButtons;
    /**
     * Bonus dots, indexed 0..8 from levelSpecial1..levelSpecial9. The keyboard path groups them in
     * threes after regular indices 12, 24 and 46.
     */
    LayoutNode[] specialLevelButtons;
    Widget hardLevel0Button;
    Widget normalLevel0Button;
    Widget detailPanel;
    Widget lockedHardButton;
    Widget starIcon;
    Widget closeButton;

    /**
     * Vertical offsets of the top bar items relative to worldBounds.top, captured in enter and
     * reapplied by updateLayoutPositions.
     */
    int coinsOffsetX;
    int starOffsetX;
    int menuOffsetX;
    int shopOffsetX;
    /**
     * Level shown in the info panel. It is briefly null while a tap is hit-tested against the
     * dots.
     */
    LevelMap selectedLevel = null;

    Texture backgroundImage = null;
    LayoutNode playButton;
    LayoutNode normalButton;
    LayoutNode hardButton;

    /**
     * Running reveal effects. Dead ones are gathered in expiredEffects and removed after the pass
     * over this list.
     */
    List effects = new ArrayList();
    List expiredEffects = new ArrayList();
    /**
     * Single effect instance reused by every addEffect call. refreshLevelView creates it, so
     * addEffect and clearEffects need that call first.
     */
    ReloadShot effect;

    Texture activeDotImage;
    Texture unlockedDotImage;
    Texture extraUnlockedDotImage;
    Texture lockedDotImage;
    LayoutNode layout;
    /**
     * Pulsing highlight positioned over the selected dot and drawn in map coordinates.
     */
    Projectile marker;
    /**
     * Minimum scroll speed, in units per second, used by smoothScroll.
     */
    final float snapThreshold = 200;
    float targetScrollX = 0;
    float targetScrollY = 0;
    /**
     * Seconds left before the next dot may be revealed.
     */
    float revealTimer = 0;
    /**
     * Lowest regular level index the reveal scan starts from; it only grows.
     */
    int waveIndex = 0;
    /**
     * Countdown between marker.fire calls, reloaded with 0.5 seconds.
     */
    float hintTimer = 0;

    public LevelMapScreen(SwampDefense2Activity activity) {
        this.activity = activity;
        this.batch = GameActivity.scene;
    }

    /**
     * Builds the screen for a fresh visit. It must run before update or draw, because every widget
     * field is looked up here. Only a nonzero pendingFloatingTexts is passed to loadLayout and
     * also loads the background texture.
     */
    public void enter(SoundCache images) {
        scrollY = 0;
        targetScrollY = 0;
        
        layout = new LayoutNode(activity);
        
        if (activity.pendingFloatingTexts == 0) {
            layout.loadLayout("levelChooser.xml", 0, 0, 0, 0);
        } else {
            layout.loadLayout("levelChooser.xml", 0, activity.pendingFloatingTexts, 0, 0);
            backgroundImage = images.getSound("gfx/quad/levelChooserBack");
        }

        coinsLabel = layout.findByName("coins");
        // Each top bar item keeps its layout top minus half of pendingFloatingTexts as an offset.
        // It is then placed at that offset plus worldBounds.top so it follows the visible edge;
        // updateLayoutPositions repeats this placement.
        coinsOffsetX = coinsLabel.top - activity.pendingFloatingTexts / 2;
        starIcon = layout.findByName("iconStar");
        starOffsetX = starIcon.top - activity.pendingFloatingTexts / 2;
        menuButton = (LayoutNode) layout.findByName("menu");
        menuButton.buttonImage = activity.levelChooserButtonImage;
        menuOffsetX = menuButton.top - activity.pendingFloatingTexts / 2;
        offset.x = coinsLabel.left;
        offset.y = coinsOffsetX + activity.worldBounds.top;
        coinsLabel.setPosition(offset);
        offset.x = starIcon.left;
        offset.y = starOffsetX + activity.worldBounds.top;
        starIcon.setPosition(offset);
        offset.x = menuButton.left;
        offset.y = menuOffsetX + activity.worldBounds.top;
        menuButton.setPosition(offset);
        mapLabel = layout.findByName("textMap");
        levelThumb = layout.findByName("levelthumb");
        wavesLabel = layout.findByName("textWaves");
        scoreLabel = layout.findByName("textScore");

        detailPanel = layout.findByName("detailPanel");

        closeButton = layout.findByName("close");

        shopButton = (LayoutNode) layout.findByName("shop");
        shopButton.buttonImage = activity.levelChooserButtonImage;
        shopOffsetX = shopButton.top - activity.pendingFloatingTexts / 2;

        playButton = (LayoutNode) layout.findByName("play");
        playButton.buttonImage = activity.levelChooserButtonImage;

        offset.x = shopButton.left;
        offset.y = shopOffsetX + activity.worldBounds.top;
        shopButton.setPosition(offset);

        normalButton = (LayoutNode) layout.findByName("normal");
        normalButton.buttonImage = activity.difficultyButtonImage;
        // Each difficulty has two images. The 1 variant shows the chosen difficulty and the 0
        // variant the other one; selectNormalMode and selectHardMode swap them.
        normalButton.setImage(images.getSound(activity.imageFolder + "buttonNormal1.png"));
        normalLevel0Button = layout.findByName("normal0");
        normalLevel0Button.setImage(images.getSound(activity.imageFolder + "buttonNormal0.png"));
        hardLevel0Button = layout.findByName("hard0");
        hardLevel0Button.setImage(images.getSound(activity.imageFolder + "buttonHard0.png"));
        hardButton = (LayoutNode) layout.findByName("hard1");
        hardButton.buttonImage = activity.difficultyButtonImage;
        hardButton.setImage(images.getSound(activity.imageFolder + "buttonHard1.png"));
        lockedHardButton = layout.findByName("hardLocked");
        lockedHardButton.setImage(images.getSound(activity.imageFolder + "buttonHardLocked.png"));

        activeDotImage = images.getSound("gfx/levelDotActive.png");
        marker = new Projectile(0.5f, 0f);
        unlockedDotImage = images.getSound("gfx/levelDotUnlocked.png");
        extraUnlockedDotImage = images.getSound("gfx/levelDotExtraUnlocked.png");
        lockedDotImage = images.getSound("gfx/levelDotLocked.png");

        // Layout names are 1-based while the array is 0-based, so level1 lands at index 0.
        levelButtons = new LayoutNode[54];
        for (int i = 0; i < 54; i++) {
            levelButtons[i] = (LayoutNode) layout.findByName("level" + Integer.toString(i + 1));
        }
        specialLevelButtons = new LayoutNode[9];
        for (int i = 0; i < 9; i++) {
            specialLevelButtons[i] = (LayoutNode) layout.findByName("levelSpecial" + Integer.toString(i + 1));
        }

        coinsLabel.text = Integer.toString(activity.statisticsScreen.coins);
        detailPanel.visible = false;
        // Selecting level 0 places the marker and fills the labels before the first draw. The
        // detail panel stays hidden until a tap or a confirm opens it.
        selectLevel(0);
    }

    /**
     * Queues the background, the layout, the effects and then the marker into the batch between
     * addBegin and init.
     */
    public void draw(Color fade) {
        batch.addBegin();
        if (backgroundImage != null) {
            batch.addPlain(backgroundImage, Vec2.scratch, fade);
        }

        layout.draw(fade);

        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ReloadShot effect = (ReloadShot) iterator.next();

            // Caps each effect's tint at the screen fade alpha, with all channels set equal to it,
            // so effects fade out with the screen. The tint is changed in place and stays lowered
            // afterwards.
            if (effect.tint.alpha > fade.alpha) {
                effect.tint.green = fade.alpha;
                effect.tint.red = fade.alpha;
                effect.tint.blue = fade.alpha;
                effect.tint.alpha = fade.alpha;
            }
            // Effect and marker positions are stored in map coordinates and get the current scroll
            // added here.
            offset.x = effect.position.x + scrollX;
            offset.y = effect.position.y + scrollY;
            batch.addSized(effect.animation.currentFrame(), offset, null, effect.tint, effect.rotation, effect.origin, effect.scale, RenderDefaults.depth, 0);
        }

        // The marker is hidden while the panel is open or while keyboard focus sits on shop or
        // menu.
        if ((!detailPanel.visible && !shopButton.pressed && !menuButton.pressed)) {
            offset.x = marker.position.x + scrollX;
            offset.y = marker.position.y + scrollY;
            batch.addSized(activeDotImage, offset, null, marker.tint, marker.rotation, marker.origin, marker.scale, RenderDefaults.depth, 0);
        }

        batch.init();
    }

    /**
     * Releases the thumbnails of the 54 regular levels. selectLevel reloads a thumbnail on demand
     * when it finds it null.
     */
    public void resetLevels() {
        for (int i = 0; i < 54; i++) {
            activity.levels[i].releaseThumbnail();
        }
    }

    /**
     * Restarts the shared effect at pos, queues it and plays the game screen's sound. It needs
     * refreshLevelView to have created effect.
     */
    public void addEffect(Vec2 pos) {
        effect.onHit(pos, 1, 128, 128, 2);
        effects.add(effect);
        activity.gameScreen.sounds.play();
    }

    /**
     * Syncs the map with activity.currentLevel. A set loaded flag picks from the bonus set, a
     * clear one from the regular set, and the scroll target is then centred on that dot.
     */
    public void refreshLevelView() {
        resetLevels();
        if (activity.currentLevel.loaded) {
            selectSpecialLevel(activity.currentLevel.levelIndex);
        } else {
            selectLevel(activity.currentLevel.levelIndex);
        }
        centerOnSelected();
        if (effect == null) {
            effect = new ReloadShot(activity.gameScreen.explosionEffect2, 0, 0);
        }
    }

    /**
     * Marks every queued effect dead and empties both lists. Like addEffect, it needs effect to
     * exist.
     */
    public void clearEffects() {
        effect.reset();
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            (((ReloadShot) iterator.next())).alive = false;
        }
        effects.clear();
        expiredEffects.clear();
    }

    /**
     * Highlights bonus dot levelIndex, which must be 0..8, and centres the marker on it using the
     * dot image's half size. It loads the thumbnail if missing and fills the labels from
     * bonusLevels.
     */
    void selectSpecialLevel(int levelIndex) {
        resetLevelDots();
        specialLevelButtons[levelIndex].setImage(activeDotImage);
        offset.x = specialLevelButtons[levelIndex].left + activeDotImage.halfWidth;
        offset.y = specialLevelButtons[levelIndex].top + activeDotImage.halfHeight;
        marker.onHit(offset, 1, activeDotImage.width, activeDotImage.height, 1);
        if (activity.bonusLevels[levelIndex].thumbnail == null) {
            activity.bonusLevels[levelIndex].loadThumbnail();
        }

        levelThumb.setImage(activity.bonusLevels[levelIndex].thumbnail);
        selectedLevel = activity.bonusLevels[levelIndex];
        mapLabel.text = "Bonus";
        // Both selectors fill the second label as mapHeight over segmentCount, for example 3/10,
        // and the third label with mapWidth.
        wavesLabel.text = Integer.toString(selectedLevel.mapHeight) + "/" + Integer.toString(selectedLevel.segmentCount);
        scoreLabel.text = Integer.toString(selectedLevel.mapWidth);
    }

    /**
     * Same steps as selectSpecialLevel for the regular set; levelIndex must be 0..53.
     */
    void selectLevel(int levelIndex) {
        resetLevelDots();
        levelButtons[levelIndex].setImage(activeDotImage);
        offset.x = levelButtons[levelIndex].left + activeDotImage.halfWidth;
        offset.y = levelButtons[levelIndex].top + activeDotImage.halfHeight;
        marker.onHit(offset, 1, activeDotImage.width, activeDotImage.height, 1);
        if (activity.levels[levelIndex].thumbnail == null) {
            activity.levels[levelIndex].loadThumbnail();
        }

        levelThumb.setImage(activity.levels[levelIndex].thumbnail);
        selectedLevel = activity.levels[levelIndex];
        mapLabel.text = "Level " + selectedLevel.levelNumber;
        wavesLabel.text = Integer.toString(selectedLevel.mapHeight) + "/" + Integer.toString(selectedLevel.segmentCount);
        scoreLabel.text = Integer.toString(selectedLevel.mapWidth);
    }

    /**
     * Restores only the dot currently showing the active image, so one selection costs one image
     * swap. A level with its active flag set gets the locked image; the others get the unlocked or
     * bonus-unlocked image.
     */
    private void resetLevelDots() {
        for (int i = 0; i < 54; i++) {
            if (levelButtons[i].image == activeDotImage) {
                if (!activity.levels[i].active) {
                    levelButtons[i].setImage(unlockedDotImage);
                } else {
                    levelButtons[i].setImage(lockedDotImage);
                }
            }
        }
        for (int i = 0; i < 9; i++) {
            if (specialLevelButtons[i].image == activeDotImage) {
                if (!activity.bonusLevels[i].active) {
                    specialLevelButtons[i].setImage(extraUnlockedDotImage);
                } else {
                    specialLevelButtons[i].setImage(lockedDotImage);
                }
            }
        }
    }

    /**
     * Resets every dot from the level flags. Unlike resetLevelDots, this also removes the active
     * highlight from the selected dot.
     */
    public void updateLevelDots() {
        for (int i = 0; i < 54; i++) {
            if (!activity.levels[i].active) {
                levelButtons[i].setImage(unlockedDotImage);
            } else {
                levelButtons[i].setImage(lockedDotImage);
            }
        }
        for (int i = 0; i < 9; i++) {
            if (!activity.bonusLevels[i].active) {
                specialLevelButtons[i].setImage(extraUnlockedDotImage);
            } else {
                specialLevelButtons[i].setImage(lockedDotImage);
            }
        }
    }

    /**
     * Sets scroll targets that bring the selected dot toward the middle of a 2048 by 1536 map;
     * smoothScroll does the actual moving. Example: a dot at x 1500 gives 1024 - 1500 = -476,
     * which is kept; a dot at x 200 gives 824, which is clamped to 0.
     */
    void centerOnSelected() {
        Widget closestLevel;

        if (selectedLevel.loaded) {
            closestLevel = specialLevelButtons[selectedLevel.levelIndex];
        } else {
            closestLevel = levelButtons[selectedLevel.levelIndex];
        }


        // Vertical targeting only happens when the world is shorter than 1536. The target is
        // clamped to plus or minus worldBounds.top, the same limits that dragging uses.
        if (activity.worldBounds.height < 1536) {
            targetScrollY = 1536 / 2 - closestLevel.position.y;

            if (targetScrollY > activity.worldBounds.top) {
                targetScrollY = activity.worldBounds.top;
            } else if (targetScrollY < -activity.worldBounds.top) {
                targetScrollY = -activity.worldBounds.top;
            }
        }

        // The horizontal range is -1024..0, the same clamp that dragging uses.
        targetScrollX = 2048 / 2 - closestLevel.position.x;
        if (targetScrollX < -2048 / 2) {
            targetScrollX = -2048 / 2;
        } else if (targetScrollX > 0) {
            targetScrollX = 0;
        }
    }

    /**
     * Re-places the top bar items from their stored offsets, so they track worldBounds.top after
     * it changes.
     */
    public void updateLayoutPositions() {
        offset.x = shopButton.left;
        offset.y = shopOffsetX + activity.worldBounds.top;
        shopButton.setPosition(offset);
        offset.x = coinsLabel.left;
        offset.y = coinsOffsetX + activity.worldBounds.top;
        coinsLabel.setPosition(offset);
        offset.x = starIcon.left;
        offset.y = starOffsetX + activity.worldBounds.top;
        starIcon.setPosition(offset);
        offset.x = menuButton.left;
        offset.y = menuOffsetX + activity.worldBounds.top;
        menuButton.setPosition(offset);
    }

    /**
     * Per-frame logic runs in a fixed order: back key, animations, scroll easing, dot reveal,
     * marker pulse, key input, touch input, then effect upkeep. Several branches return early and
     * skip the rest of the frame, including effect upkeep.
     */
    public void update(float elapsed) {
        // Nothing reacts while a fade is in progress, so input during a transition is dropped.
        if (activity.fadeColor.alpha != 0) {
            return;
        }

        // Back closes the detail panel first; only a second back leaves for the menu.
        if (activity.consumeBackPressed()) {
            if (detailPanel.visible) {
                detailPanel.visible = false;
            } else {
                activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
            }
        }

        layout.updateAnimations(elapsed);

        if (targetScrollX != scrollX || targetScrollY != scrollY) {
            smoothScroll(elapsed);
        }

        if (activity.closeButtonHidden) {
            closeButton.visible = false;
        } else {
            closeButton.visible = true;
        }

        // reveal one newly unlocked dot at a time; leaves the update once a dot was revealed
        if (revealTimer > 0) {
            // While the timer runs, the reveal scan is skipped, which spaces reveals one second
            // apart.
            revealTimer -= elapsed;
        } else {
            // Scans from waveIndex. Each level whose active flag is clear moves waveIndex up to
            // it, so later scans skip the earlier levels.
            for (int i = waveIndex; i < 54; i++) {
                if (!activity.levels[i].active) {
                    waveIndex = i;

                    // Reaching regular index 13, 25 or 47 first reveals the matching bonus trio,
                    // one dot per second. Example: with bonus dots 0 to 2 locked, three successive
                    // scans reveal 0, 1 and 2, and only the fourth reaches regular dot 13 below.
                    if (i == 13) {
                        for (int j = 0; j < 3; j++) {
                            if (specialLevelButtons[j].image == lockedDotImage) {
                                specialLevelButtons[j].setImage(extraUnlockedDotImage);
                                revealTimer = 1;
                                offset.x = specialLevelButtons[j].position.x + specialLevelButtons[j].image.halfWidth;
                                offset.y = specialLevelButtons[j].position.y + specialLevelButtons[j].image.halfHeight;
                                addEffect(offset);
                                return;
                            }
                        }
                    } else if (i == 25) {
                        for (int j = 3; j < 6; j++) {
                            if (specialLevelButtons[j].image == lockedDotImage) {
                                specialLevelButtons[j].setImage(extraUnlockedDotImage);
                                revealTimer = 1;
                                offset.x = specialLevelButtons[j].position.x + specialLevelButtons[j].image.halfWidth;
                                offset.y = specialLevelButtons[j].position.y + specialLevelButtons[j].image.halfHeight;
                                addEffect(offset);
                                return;
                            }
                        }
                    } else if (i == 47) {
                        for (int j = 6; j < 9; j++) {
                            if (specialLevelButtons[j].image == lockedDotImage) {
                                specialLevelButtons[j].setImage(extraUnlockedDotImage);
                                revealTimer = 1;
                                offset.x = specialLevelButtons[j].position.x + specialLevelButtons[j].image.halfWidth;
                                offset.y = specialLevelButtons[j].position.y + specialLevelButtons[j].image.halfHeight;
                                addEffect(offset);
                                return;
                            }
                        }
                    }

                    // A regular dot still showing the locked image is switched to unlocked, with a
                    // burst at its centre.
                    if (levelButtons[i].image == lockedDotImage) {
                        levelButtons[i].setImage(unlockedDotImage);
                        revealTimer = 1;
                        offset.x = levelButtons[i].position.x + levelButtons[i].image.halfWidth;
                        offset.y = levelButtons[i].position.y + levelButtons[i].image.halfHeight;
                        addEffect(offset);
                        return;
                    }
                }
            }
        }


        marker.update(elapsed);

        // While the marker animation is unfinished, fire is repeated every 0.5 seconds.
        if (!marker.finished) {
            hintTimer -= elapsed;
            if (hintTimer <= 0) {
                hintTimer = 0.5f;
                marker.fire();
            }
        }
        
        // Key or controller input, which may be null. In this block the pressed flags on buttons
        // serve as keyboard focus.
        InputState input = activity.readInput(elapsed);
        if (input != null) {
            if (!detailPanel.visible) {
                if (input.cancel) {
                    activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
                }

                // Confirm acts on a focused menu or shop button. Otherwise it opens the panel for
                // the selected level and focuses play when play is available.
                if (input.confirm) {
                    if (menuButton.pressed) {
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
                    } else if (shopButton.pressed) {
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_SHOP);
                    } else {
                        updateButtonStates();
                        if (playButton.visible) {
                            playButton.pressed = true;
                        }
                    }
                }

                // A positive moveY drops focus from the top bar; a negative one puts focus on shop
                // if nothing there has it.
                if (input.moveY > 0) {
                    if (menuButton.pressed) {
                        menuButton.pressed = false;
                    } else if (shopButton.pressed) {
                        shopButton.pressed = false;
                    }
                } else if (input.moveY < 0) {
                    if (!menuButton.pressed && !shopButton.pressed) {
                        shopButton.pressed = true;
                    }
                } else if (input.moveX > 0) {
                    if (menuButton.pressed) {
                        menuButton.pressed = false;
                        shopButton.pressed = true;
                    } else if (shopButton.pressed) {
                        shopButton.pressed = false;
                        menuButton.pressed = true;
                    } else {
                        int levelIndex = selectedLevel.levelIndex;

                        if (selectedLevel.loaded) {
                            if (levelIndex == 2) {
                                selectLevel(13);
                                centerOnSelected();
                            } else if (levelIndex == 5) {
                                selectLevel(25);
                                centerOnSelected();
                            } else if (levelIndex == 8) {
                                selectLevel(47);
                                centerOnSelected();
                            } else {
                                selectSpecialLevel(levelIndex + 1);
                                centerOnSelected();
                            }
                        } else {
                            if (levelIndex == 12) {
                                selectSpecialLevel(0);
                                centerOnSelected();
                            } else if (levelIndex == 24) {
                                selectSpecialLevel(3);
                                centerOnSelected();
                            } else if (levelIndex == 46) {
                                selectSpecialLevel(6);
                                centerOnSelected();
                            } else {
                                if (levelIndex == 54 - 1) {
                                    selectLevel(0);
                                    centerOnSelected();
                                } else {
                                    selectLevel(levelIndex + 1);
                                    centerOnSelected();
                                }
                            }
                        }
                    }
                } else if (input.moveX < 0) {
                    if (menuButton.pressed) {
                        menuButton.pressed = false;
                        shopButton.pressed = true;
                    } else if (shopButton.pressed) {
                        shopButton.pressed = false;
                        menuButton.pressed = true;
                    } else {
                        int levelIndex = selectedLevel.levelIndex;

                        if (levelIndex == 13) {
                            selectSpecialLevel(2);
                            centerOnSelected();
                        } else if (levelIndex == 25) {
                            selectSpecialLevel(5);
                            centerOnSelected();
                        } else if (levelIndex == 47) {
                            selectSpecialLevel(8);
                            centerOnSelected();
                        } else {
                            if (selectedLevel.loaded) {
                                if (levelIndex == 0) {
                                    selectLevel(12);
                                    centerOnSelected();
                                } else if (levelIndex == 3) {
                                    selectLevel(24);
                                    centerOnSelected();
                                } else if (levelIndex == 6) {
                                    selectLevel(46);
                                    centerOnSelected();
                                } else {
                                    selectSpecialLevel(levelIndex - 1);
                                    centerOnSelected();
                                }
                            } else {
                                if (levelIndex == 0) {
                                    selectLevel(54 - 1);
                                    centerOnSelected();
                                } else {
                                    selectLevel(levelIndex - 1);
                                    centerOnSelected();
                                }
                            }
                        }
                    }
                }
            } else {
                // Confirm in the panel activates whichever of play, normal or hard has focus.
                if (input.confirm) {
                    if (playButton.pressed) {
                        startGame();
                    } else if (normalButton.pressed) {
                        selectNormalMode();
                    } else if (hardButton.pressed) {
                        selectHardMode();
                    }
                }

                // Cancel closes the panel and clears all panel focus, so the next confirm reopens
                // it fresh.
                if (input.cancel) {
                    detailPanel.visible = false;
                    playButton.pressed = false;
                    normalButton.pressed = false;
                    hardButton.pressed = false;
                }

                // In the panel, vertical moves swap focus between play and a difficulty button,
                // entering at normal. Horizontal moves swap between normal and hard, and reach
                // hard only when the locked hard image is hidden.
                if (playButton.pressed) {
                    if (input.moveY != 0) {
                        playButton.pressed = false;
                        normalButton.pressed = true;
                    }
                } else if (normalButton.pressed) {
                    if (input.moveY != 0) {
                        playButton.pressed = true;
                        normalButton.pressed = false;
                    }

                    if (input.moveX != 0) {
                        if (!lockedHardButton.visible) {
                            normalButton.pressed = false;
                            hardButton.pressed = true;
                        }
                    }
                } else if (hardButton.pressed) {
                    if (input.moveY != 0) {
                        playButton.pressed = true;
                        hardButton.pressed = false;
                    }

                    if (input.moveX != 0) {
                        hardButton.pressed = false;
                        normalButton.pressed = true;
                    }
                }
            }
        }

        // Releasing the touch ends the drag and returns at once, so the release is never treated
        // as a tap.
        if (dragging) {
            if (!activity.keyState.isActive()) {
                dragging = false;
                return;
            }

            if (activity.worldBounds.height < 1536) {
                // Scrolls by the pointer's movement since the last frame, clamped to the same
                // limits as centerOnSelected.
                scrollY += activity.keyState.getPosition(0).y - activity.prevKeyState.getPosition(0).y;
                if (scrollY > activity.worldBounds.top) {
                    scrollY = activity.worldBounds.top;
                } else if (scrollY < -activity.worldBounds.top) {
                    scrollY = -activity.worldBounds.top;
                }
            }

            scrollX += activity.keyState.getPosition(0).x - activity.prevKeyState.getPosition(0).x;
            if (scrollX < -2048 / 2) {
                scrollX = -2048 / 2;
            } else if (scrollX > 0) {
                scrollX = 0;
            }
            layout.moveTo(layout, scrollX, scrollY);
            // The targets follow the drag so smoothScroll does not pull the map back afterwards.
            targetScrollX = scrollX;
            targetScrollY = scrollY;
        } else {
            // Both points are shifted by the same scroll, so the result is just the raw movement
            // since the previous frame. Example: moving from (100,100) to (107,108) gives a length
            // of about 10.6, above 10, so dragging starts; moving to (106,108) gives exactly 10
            // and does not. A slow move under 10 per frame never starts a drag and ends as a tap.
            if (activity.keyState.isActive() && activity.prevKeyState.isActive() && !detailPanel.visible) {
                offset.y = activity.keyState.getPosition(0).y;
                offset.y -= scrollY;
                offset.x = activity.keyState.getPosition(0).x;
                offset.x -= scrollX;            
                touchPoint.y = activity.prevKeyState.getPosition(0).y;
                touchPoint.y -= scrollY;
                touchPoint.x = activity.prevKeyState.getPosition(0).x;
                touchPoint.x -= scrollX;
                offset.subtractInPlace(touchPoint);

                float magnitude = offset.length();

                if (Math.abs(magnitude) > 10) {
                    dragging = true;
                }
            } else if (!activity.keyState.isActive() && activity.prevKeyState.isActive()) {
                // A release counts as a tap at the last held position.
                Vec2 point = activity.prevKeyState.getPosition(0);

                // With the panel open, each button has a condition: play must be visible, normal
                // needs the active flag clear, and hard needs completed. A tap anywhere else
                // closes the panel.
                if (detailPanel.visible) {
                    if (playButton.containsPoint(point.x, point.y) && playButton.visible) {
                        startGame();
                    } else if (normalButton.containsPoint(point.x, point.y) && !selectedLevel.active) {
                        selectNormalMode();
                    } else if (hardButton.containsPoint(point.x, point.y) && selectedLevel.completed) {
                        selectHardMode();
                    } else {
                        detailPanel.visible = false;
                    }
                } else {
                    if (menuButton.containsPoint(point.x, point.y)) {
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
                    } else if (shopButton.containsPoint(point.x, point.y)) {
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_SHOP);
                    } else {
                        // Cleared so that updateButtonStates opens the panel only if a dot was
                        // hit. Each hit test uses a 100x100 box centred on the tap. Both loops
                        // run, so a bonus hit overrides a regular one. The previous selection is
                        // kept when no dot was hit.
                        LevelMap previousLevel = selectedLevel;
                        selectedLevel = null;
                        
                        for (int i = 0; i < 54; i++) {
                            if (levelButtons[i].hitTestScaled(point.x - 50, point.y - 50, 100, 100)) {
                                selectLevel(i);
                                break;
                            }
                        }
                        for (int i = 0; i < 9; i++) {
                            if (specialLevelButtons[i].hitTestScaled(point.x - 50, point.y - 50, 100, 100)) {
                                selectSpecialLevel(i);
                                break;
                            }
                        }
                        updateButtonStates();
                        if (selectedLevel == null) {
                            selectedLevel = previousLevel;
                        }
                    }
                }
            }
        }

        // Dead effects are collected first and removed afterwards, because removing from effects
        // while iterating it would throw ConcurrentModificationException.
        Iterator iterator = effects.iterator();
        while (iterator.hasNext()) {
            ReloadShot effect = (ReloadShot) iterator.next();
            effect.update(elapsed);
            effect.animation.advance(elapsed);
            if (!effect.alive) {
                expiredEffects.add(effect);
            }
        }

        iterator = expiredEffects.iterator();
        while (iterator.hasNext()) {
            effects.remove(iterator.next());
        }
        expiredEffects.clear();
    }

    /**
     * Sets the panel buttons from the selected level and shows the panel; it does nothing when
     * selectedLevel is null. There are three cases. With the active flag set, play is hidden and
     * no difficulty is offered. If the level is not completed, normal shows as chosen and hard is
     * locked. If it is completed, hard is also offered, in its unchosen image.
     */
    private void updateButtonStates() {
        if (selectedLevel != null) {
            if (selectedLevel.active) {
                normalLevel0Button.visible = true;
                normalButton.visible = false;
                lockedHardButton.visible = true;
                hardLevel0Button.visible = false;
                hardButton.visible = false;
                playButton.visible = false;
            } else {
                if (!selectedLevel.completed) {
                    normalLevel0Button.visible = false;
                    normalButton.visible = true;
                    lockedHardButton.visible = true;
                    hardLevel0Button.visible = false;
                    hardButton.visible = false;
                    playButton.visible = true;
                } else {
                    normalLevel0Button.visible = false;
                    normalButton.visible = true;
                    lockedHardButton.visible = false;
                    hardLevel0Button.visible = true;
                    hardButton.visible = false;
                    playButton.visible = true;
                }
            }
            detailPanel.visible = true;
        }
    }

    /**
     * Stores whether the chosen hard image is showing into the level's initialized flag and makes
     * the level current. It then writes save data and deletes svdGame.bin before switching to the
     * loading screen.
     */
    private void startGame() {
        selectedLevel.initialized = hardButton.visible;
        activity.currentLevel = selectedLevel;
        activity.screenTracker.show(SwampDefense2Activity.GameMode.GMODE_GAME);
        activity.writeSaveData();
        activity.deleteFile("svdGame.bin");
        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LOADINGSCREEN);
        detailPanel.visible = false;
    }

    /**
     * Shows normal as chosen. Hard is offered in its unchosen image only for completed levels;
     * otherwise it stays locked.
     */
    private void selectNormalMode() {
        normalLevel0Button.visible = false;
        normalButton.visible = true;
        if (!selectedLevel.completed) {
            lockedHardButton.visible = true;
            hardLevel0Button.visible = false;
        } else {
            lockedHardButton.visible = false;
            hardLevel0Button.visible = true;
        }
        hardButton.visible = false;
    }

    /**
     * Shows hard as chosen and normal in its unchosen image.
     */
    private void selectHardMode() {
        normalLevel0Button.visible = true;
        normalButton.visible = false;
        lockedHardButton.visible = false;
        hardLevel0Button.visible = false;
        hardButton.visible = true;
    }

    /**
     * Moves each axis toward its target at a speed equal to the remaining gap per second, but
     * never below snapThreshold. It stops exactly on the target instead of overshooting. Example:
     * a gap of 1000 with elapsed 0.016 moves 16; a gap of 50 moves 200 * 0.016 = 3.2, so the last
     * stretch runs at constant speed.
     */
    void smoothScroll(float elapsed) {
        // The gap is taken as max minus min, so it is the same whichever side the target is on.
        float distanceX = Geometry.max(targetScrollX, scrollX) - Geometry.min(targetScrollX, scrollX);
        float distanceY = Geometry.max(targetScrollY, scrollY) - Geometry.min(targetScrollY, scrollY);
        if (distanceX < snapThreshold) {
            distanceX = snapThreshold;
        }

        if (distanceY < snapThreshold) {
            distanceY = snapThreshold;
        }

        if (targetScrollY < scrollY) {
            scrollY -= elapsed * distanceY;

            if (targetScrollY > scrollY) {
                scrollY = targetScrollY;
            }
        } else if (targetScrollY > scrollY) {
            scrollY += elapsed * distanceY;

            if (targetScrollY < scrollY) {
                scrollY = targetScrollY;
            }
        }

        if (targetScrollX < scrollX) {
            scrollX -= elapsed * distanceX;

            if (targetScrollX > scrollX) {
                scrollX = targetScrollX;
            }
        } else if (targetScrollX > scrollX) {
            scrollX += elapsed * distanceX;

            if (targetScrollX < scrollX) {
                scrollX = targetScrollX;
            }
        }
        // Applies the new scroll to the whole layout so the dots move with the map.
        layout.moveTo(layout, scrollX, scrollY);
    }
}
