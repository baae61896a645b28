/*
 * Shows a tutorial overlay of three help pages that grows out of the help button's position and
 * shrinks back into it. LoadContent must run before showPanel, update or draw, since it loads the
 * textures and computes the layout. showPanel resets the state, update moves a 0–1 scale and turns
 * pages on touch release, and draw scales position, size and alpha by that scale.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CTutorialPanel {
	boolean bshow;
	Texture2D blackTexture;
	Texture2D[] pages;
	SwampDefense2Activity mainGame;

	CRectangle pagesRect;
	CRectangle screenSize;

	Texture2D buttonContinue;
	CRectangle buttonContinuePos;

	Vector2 startPos;
	Vector2 velocity;
	Vector2 velocityButton;

	int currentHelpPage = 0;
	final int maxPages = 3;

	CRectangle tmpRect = new CRectangle();
	/**
	 * Zero means collapsed at the help button and one means fully open; draw uses it for both size
	 * and alpha.
	 */
	float scale = 1;
	boolean fadeOut = false;
	Color tmpColor = new Color();

	public CTutorialPanel(SwampDefense2Activity mainGame) {
		this.mainGame = mainGame;
		this.spriteBatch = GameActivity.spriteBatch;
	}

	SpriteBatch spriteBatch;

	void LoadContent(ContentManager Content) {

		screenSize = new CRectangle(0, 0, mainGame.screenSize.X, mainGame.screenSize.Y);

		blackTexture = Content.LoadManagedTexture2D("gfx/black");

		pages = new Texture2D[maxPages];

		pages[0] = Content.LoadManagedTexture2D("gfx/help1");
		pages[1] = Content.LoadManagedTexture2D("gfx/help2");
		pages[2] = Content.LoadManagedTexture2D("gfx/help3");

		buttonContinue = Content.LoadManagedTexture2D(mainGame.languageGFXPath + "buttonContinue");

		pagesRect = new CRectangle((mainGame.screenSize.X - pages[0].Width) / 2.0f, (mainGame.screenSize.Y - pages[0].Height) / 2.0f,
				pages[0].Width, pages[0].Height);

		// The button is centred horizontally and set half its height above the page's bottom edge,
		// so it straddles that edge.
		buttonContinuePos = new CRectangle(pagesRect.X + (pagesRect.Width - buttonContinue.Width) / 2.0f, pagesRect.Y
				+ pagesRect.Height - buttonContinue.halfHeight, buttonContinue.Width, buttonContinue.Height);

		startPos = new Vector2(mainGame.gameLoopScreen.helpButtonPos.X, mainGame.gameLoopScreen.helpButtonPos.Y);

		// This is the whole offset from the help button to the page corner, so startPos plus
		// velocity times scale lands on pagesRect at scale one.
		velocity = new Vector2(pagesRect.X - startPos.X, pagesRect.Y - startPos.Y);
		velocityButton = new Vector2(buttonContinuePos.X - startPos.X, buttonContinuePos.Y - startPos.Y);

	}

	void showPanel() {
		bshow = true;
		currentHelpPage = 0;
		scale = 0;
		fadeOut = false;
		mainGame.tutorialStarted = true;

	}

	void update(float GameTime) {

		if (!bshow)
			return;

		if (fadeOut) {

			// With GameTime 0.05 each frame, scale drops by 0.25, so a full close takes four such
			// frames.
			scale -= GameTime * 5f;

			if (scale <= 0) {
				scale = 0;
				bshow = false;
			}

			// Returning here stops touches from turning pages while the panel closes.
			return;

		} else if (scale < 1)
			if ((scale += GameTime * 5f) >= 1)
				scale = 1;

		// next page!
		if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {

			// A page turns on release, when the previous state had a touch and the current one has
			// none.
			currentHelpPage++;

			// With maxPages 3, the third advance (index 3) meets this check and starts the
			// fade-out.
			if (currentHelpPage >= maxPages) {

				// Stepping back keeps the index within 0 to 2, so draw still shows the last page
				// while fading out.
				currentHelpPage--;

				fadeOut = true;
			}
		}

	}

	void draw(Color mainColor) {

		if (!bshow)
			return;

		MiscHelper.getNewColorFromAlpha(mainColor, tmpColor, scale);

		// draw the black background
		spriteBatch.Draw(blackTexture, screenSize, tmpColor);

		// draw the current page
		tmpRect.X = (int) (startPos.X + (velocity.X * scale));
		tmpRect.Y = (int) (startPos.Y + (velocity.Y * scale));
		// A page 400 wide at scale 0.5 is drawn 200 wide, with its corner halfway between the help
		// button and pagesRect.
		tmpRect.Width = (int) (pagesRect.Width * scale);
		tmpRect.Height = (int) (pagesRect.Height * scale);

		spriteBatch.Draw(pages[currentHelpPage], tmpRect, tmpColor);

		// draw the continue button
		tmpRect.X = (int) (startPos.X + (velocityButton.X * scale));
		tmpRect.Y = (int) (startPos.Y + (velocityButton.Y * scale));
		tmpRect.Width = (int) (buttonContinue.Width * scale);
		tmpRect.Height = (int) (buttonContinue.Height * scale);

		spriteBatch.Draw(buttonContinue, tmpRect, tmpColor);

	}

}
