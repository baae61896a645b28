/*
 * Shows the how-to-play image and returns to the menu when the key is released or when back is
 * pressed. attachTo must run first, because it allocates the frame array that loadHowTo fills and
 * drawScreen reads. The image is fetched through the SoundCache host, and restored rather than
 * reloaded on later calls.
 */
package de.prilanor.swampdefense2;

import engine.BaseScreen;
import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.SoundCache;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;

public class HowToPlayScreen extends BaseScreen {

    Texture[] frames;
    SoundCache screenHost;
    Bounds viewport;

    SpriteBatch renderer;
    SwampDefense2Activity activity;
    int frameCount;

    float fade;
    int frameIndex;
    Vec2 offset;

    public HowToPlayScreen(SwampDefense2Activity a) {
        activity = a;
        renderer = GameActivity.scene;
        frameCount = 1;
        fade = 0.0F;
        frameIndex = 0;
        offset = new Vec2(0.0F, activity.hudOffset);
    }

    public void attachTo(SoundCache owner) {
        screenHost = owner;
        frames = new Texture[frameCount];
        // With a HUD offset the image is stretched over the whole screen
        if (activity.hudOffset != 0) {
            viewport = new Bounds(0.0F, 0.0F, activity.screenSize.x, activity.screenSize.y);
        }
    }

    public void drawScreen(Color tint) {
        renderer.addBegin();
        if (viewport == null) renderer.addPlain(frames[frameIndex], offset, tint);
             else renderer.addQuad(frames[frameIndex], viewport, tint);
        renderer.init();
    }

    public void drawHowTo() {
        screenHost.stopSound(frames[0]);
    }

    public void loadHowTo() {
        // The image is loaded only on the first call; later calls pass the existing texture to
        // restoreSound.
        if (frames[0] == null) frames[0] = screenHost.loadSound(activity.imageFolder + "howToPlay");
         else screenHost.restoreSound(frames[0]);
    }

    public void reset() {
        fade = 1.0F;
        frameIndex = 0;
    }

    public void update(float timeDelta) {
        if (fade > 0.0F) fade -= timeDelta * 2.0F;
        if (fade < 0.0F) fade = 0.0F;
        // A press counts on its release: the key was down last update and is up now. With
        // frameCount 1, the first release goes past the last frame and returns to the menu.
        if (!activity.keyState.isPressed() && activity.prevKeyState.isPressed()) {
            frameIndex++;
            fade = 1.0F;
            if (frameIndex > frameCount - 1) {
                fade = 0.0F;
                frameIndex = 0;
                activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
            }
        }
        // Back leaves from any frame but does not reset frameIndex; the next screen entry does
        // that through reset().
        if (activity.consumeBackPressed()) {
            fade = 0.0F;
            activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
        }
    }

}
