/*
 * Shows a loading image and, after a short delay, runs the one-time setup for the mode chosen by
 * setMode, then hands control to the activity. setMode resets the timer and the entered flag, so
 * each call restarts the delay and allows the setup to run once more. On each update, once the
 * delay has passed, the branch for the current mode runs, and the flag keeps that work from
 * repeating on later updates.
 */
package de.prilanor.swampdefense2;

import game.engine.Color;
import game.engine.GameActivity;
import game.engine.SoundCache;
import engine.Texture;
import engine.Vec2;

// loading screen that switches to the requested game mode
public class GameModeScreen extends game.engine.Screen {
    SwampDefense2Activity activity;
    Texture loadingImage;
    SwampDefense2Activity.GameMode mode = SwampDefense2Activity.GameMode.GMODE_START;
    float timer = 0.0f;
    /**
     * Set once a mode's setup has run; only setMode clears it.
     */
    boolean modeEntered = false;

    public GameModeScreen(SwampDefense2Activity activ) {
        activity = activ;
    }

    @Override
    public void loadContent(SoundCache soundCache) {
        // A displayMode of 0 picks the plain image; any other value picks the quad variant.
        if (activity.displayMode == 0) {
            loadingImage = soundCache.loadSound("gfx/loadingScreen");
        } else {
            loadingImage = soundCache.loadSound("gfx/loadingScreenquad");
        }
    }


    @Override
    public void draw(Color step) {
        GameActivity.scene.begin();
        GameActivity.scene.draw(loadingImage, Vec2.scratch, step);
        GameActivity.scene.end();
    }

    void setMode(SwampDefense2Activity.GameMode setmde) {
        timer = 0.0f;
        mode = setmde;
        modeEntered = false;
    }

    @Override
    public void update(float time) {
        timer += time;
        // With time in seconds, frames of 0.2 reach 0.6 on the third update, so setup begins
        // there.
        if (timer > 0.5f) {
            switch (mode) {
                case GMODE_START:
                    // initStage is retried on every update until it returns true; only then do
                    // music and level creation run.
                    if (activity.initStage(activity.content)) {
                        if (!modeEntered) {
                            if (!activity.musicLocked) {
                                activity.playMusic("menu.mp3");
                                activity.resumeMusic();
                            }
                            activity.createLevels(activity.content);
                            modeEntered = true;

                        }
                    }
                    break;
                case GMODE_LEVELCHOOSER:
                    if (!modeEntered) {
                        activity.levelChooserScreen.reset();
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
                        modeEntered = true;

                    }
                    break;
                case GMODE_GAME:
                    if (!modeEntered) {
                        // The game screen is initialized only on first use, but it is reset and
                        // given the current level on every entry.
                        if (!activity.gameScreen.initialized) {
                            activity.gameScreen.initialize(activity.content);
                        }
                        activity.gameScreen.reset();
                        activity.gameScreen.setLevel(activity.currentLevel);
                        activity.gameScreen.setState(1);
                        // The level index is passed on only for a level marked as loaded.
                        if (activity.currentLevel.loaded) {
                            activity.gameScreen.setLevelIndex(activity.currentLevel.levelIndex);

                        }
                        activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_GAME);
                        activity.writeSaveData();
                        modeEntered = true;

                    }
                    break;
            }
        }
    }
}
