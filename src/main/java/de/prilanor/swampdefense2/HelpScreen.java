/*
 * Shows a three-page help overlay over a black background with a continue button, fading and
 * scaling in from the game screen's label position. show resets it to page 0 with alpha 0, and
 * update raises alpha and turns pages on new presses. After the last page, update fades the
 * overlay out and hides it. load must run before draw, because draw reads the bounds and offsets
 * that load computes from the screen size, the textures and gameScreen.labelOffset.
 */
package de.prilanor.swampdefense2;

import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.SoundCache;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;
import game.engine.XmlUtil;

public class HelpScreen
{
    final int PAGE_COUNT=3;

    boolean visible;
    int page = 0;
    boolean fadingOut;
    SwampDefense2Activity activity;
    SpriteBatch renderer;
    Texture background;
    Texture[] helpImages;
    Texture continueButton;
    Vec2 continueOffset;
    float alpha = 1;
    Vec2 titleOffset;
    Vec2 helpOffset;
    /**
     * Per-frame color derived from the caller's view and alpha, shared by all three quads in draw.
     */
    Color viewTransform;
    /**
     * Reused for both scaled quads each frame instead of being reallocated.
     */
    Bounds drawBounds = new Bounds();
    Bounds helpBounds;
    Bounds continueBounds;
    Bounds screenBounds;

    public HelpScreen(SwampDefense2Activity act)
    {
        fadingOut = false;
        viewTransform = new Color();
        activity = act;
        renderer = GameActivity.scene;
    }

    void load(SoundCache cache)
    {
        screenBounds = new Bounds(0.0F, 0.0F, activity.screenSize.x, activity.screenSize.y);
        background = cache.getSound("gfx/black");
        helpImages = new Texture[3];
        helpImages[0] = cache.getSound("gfx/help1");
        helpImages[1] = cache.getSound("gfx/help2");
        helpImages[2] = cache.getSound("gfx/help3");
        continueButton = cache.getSound(activity.imageFolder + "buttonContinue");
        // The rectangle is sized and centered from the first help image only, so every page is
        // drawn into that same rectangle.
        helpBounds = new Bounds((activity.screenSize.x - (float)helpImages[0].width) / 2.0F, (activity.screenSize.y - (float)helpImages[0].height) / 2.0F, (float)helpImages[0].width, (float)helpImages[0].height);
        // The button is centered horizontally on the help rectangle, and its top sits half its
        // height above the rectangle's bottom, so it straddles the bottom edge.
        continueBounds = new Bounds(helpBounds.x + (helpBounds.width - (float)continueButton.width) / 2.0F, helpBounds.y + helpBounds.height - (float)continueButton.halfHeight, (float)continueButton.width, (float)continueButton.height);
        titleOffset = new Vec2(activity.gameScreen.labelOffset.x, activity.gameScreen.labelOffset.y);
        // The offsets are relative to titleOffset, so that draw can scale them by alpha around the
        // label position.
        helpOffset = new Vec2(helpBounds.x - titleOffset.x, helpBounds.y - titleOffset.y);
        continueOffset = new Vec2(continueBounds.x - titleOffset.x, continueBounds.y - titleOffset.y);
    }

    void draw(Color view)
    {
        if (visible)
        {
            XmlUtil.clampAlphaToMax(view, viewTransform, alpha);
            renderer.addQuad(background, screenBounds, viewTransform);
            // Position and size are interpolated by alpha and cast to int. Example: titleOffset.x
            // 100 and helpBounds.x 300 give helpOffset.x 200, so alpha 0.5 places x at 200 with
            // half width, and alpha 1 lands exactly on helpBounds.
            drawBounds.x = (int)(titleOffset.x + helpOffset.x * alpha);
            drawBounds.y = (int)(titleOffset.y + helpOffset.y * alpha);
            drawBounds.width = (int)((float)helpBounds.width * alpha);
            drawBounds.height = (int)((float)helpBounds.height * alpha);
            // The background is added first, then the page image, then the button, so each later
            // quad draws on top.
            renderer.addQuad(helpImages[page], drawBounds, viewTransform);
            drawBounds.x = (int)(titleOffset.x + continueOffset.x * alpha);
            drawBounds.y = (int)(titleOffset.y + continueOffset.y * alpha);
            drawBounds.width = (int)((float)continueButton.width * alpha);
            drawBounds.height = (int)((float)continueButton.height * alpha);
            renderer.addQuad(continueButton, drawBounds, viewTransform);
        }

    }

    void show()
    {
        visible = true;
        page = 0;
        // Starting at alpha 0 makes the overlay grow in from the label position instead of
        // appearing at full size.
        alpha = 0.0F;
        fadingOut = false;
        activity.tutorialStarted = true;
    }

    void update(float delta)
    {
        if (visible)
        {
            if (fadingOut)
            {
                // At 5 per unit of delta, a full fade out takes 0.2 units of delta. Clamping to 0
                // hides the screen so draw stops rendering it.
                alpha -= delta * 5.0F;
                if (alpha <= 0.0F)
                {
                    alpha = 0.0F;
                    visible = false;
                }
            } else
            {
                if (alpha < 1.0F)
                {
                    // The fade in uses the same 0.2-unit duration and is clamped so alpha never
                    // exceeds 1.
                    alpha += delta * 5.0F;
                    if (alpha >= 1.0F)
                    {
                        alpha = 1.0F;
                    }
                }

                // a new press turns the page; after the last page the screen fades out
                if (!activity.previousInput.isPressed() && activity.currentInput.isPressed())
                {
                    ++page;
                    if (page < 3)
                    {
                        return;
                    }

                    // Example: on page 2 a press moves page to 3, which fails the check, so page
                    // goes back to 2 and stays valid for draw while the overlay fades out.
                    --page;
                    fadingOut = true;
                }
            }
        }

    }
}
