/*
 * Shows how-to-play images and returns to the game menu. With howToPlayScreens at 1 there is one
 * image: LoadContent sizes the array, makeReady loads or revives that texture, and goSleep hands
 * it back, so makeReady must run before draw. Each released touch moves to the next image and,
 * after the last one, resets the index and switches to the menu; pressing back goes to the menu at
 * once. When the layout has a vertical offset, draw stretches the image over the whole screen
 * instead of placing it at pos.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CHelpScreen extends GameScreen {
    SwampDefense2Activity mainGame;
    SpriteBatch spriteBatch;
    Texture2D[] howToPlayTextures;
    CRectangle screenSize;
    int howToPlayScreens;
    float howToPlayAlpha;
    int currentHowToPlayScreenIndex;
    Vector2 pos;

    ContentManager contentManager;

    public CHelpScreen(SwampDefense2Activity mainGame) {
        this.mainGame = mainGame;
        spriteBatch = SwampDefense2Activity.spriteBatch;
        howToPlayScreens = 1;
        howToPlayAlpha = 0.0f;
        currentHowToPlayScreenIndex = 0;
        // Position used when no stretch rectangle is set: the image's top edge at layoutYOffset.
        pos = new Vector2(0, this.mainGame.layoutYOffset);
    }

    @Override
    public void LoadContent(ContentManager contentManager) {
        this.contentManager = contentManager;
        howToPlayTextures = new Texture2D[howToPlayScreens];
        // screenSize stays null when the offset is 0, and draw then uses pos.
        if (mainGame.layoutYOffset != 0)
            screenSize = new CRectangle(0.0f, 0.0f, mainGame.screenSize.X, mainGame.screenSize.Y);
    }

    @Override
    public void draw(Color c) {
        spriteBatch.Begin();
        if (screenSize == null)
            spriteBatch.Draw(howToPlayTextures[currentHowToPlayScreenIndex], pos, c);
        else
            spriteBatch.Draw(howToPlayTextures[currentHowToPlayScreenIndex], screenSize, c);

        spriteBatch.End();
    }

    public void reset() {
        howToPlayAlpha = 1;
        currentHowToPlayScreenIndex = 0;
    }

    @Override
    public void update(float elapsedTime) {
        // The alpha falls at 2 per elapsedTime unit, so it goes from 1 to 0 in 0.5.
        if (howToPlayAlpha > 0) {
            howToPlayAlpha -= elapsedTime * 2;
        }
        if (howToPlayAlpha < 0)
            howToPlayAlpha = 0;

        // A touch counts when the previous frame had one and this frame has none, so holding a
        // finger down advances only once.
        if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
            currentHowToPlayScreenIndex++;
            howToPlayAlpha = 1;
            // Passing the last image wraps the index to 0; with a single image, the first tap
            // leaves the screen.
            if (currentHowToPlayScreenIndex > howToPlayScreens - 1) {
                howToPlayAlpha = 0;
                currentHowToPlayScreenIndex = 0;
                mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
            }
        }

        // Back leaves without resetting currentHowToPlayScreenIndex.
        if (mainGame.isPressedBack()) {
            howToPlayAlpha = 0.0f;
            mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
        }
    }

    /**
     * Only texture 0 is handed back, matching the single slot that makeReady fills.
     */
    public void goSleep() {
        contentManager.goSleep(howToPlayTextures[0]);
    }

    public void makeReady() {
        // The first call loads the image from the language-specific graphics path; later calls ask
        // the content manager to make the existing texture ready again.
        if (howToPlayTextures[0] == null) {
            howToPlayTextures[0] = contentManager.LoadTexture2D(mainGame.languageGFXPath + "howToPlay");
        } else contentManager.makeReady(howToPlayTextures[0]);
    }
}
