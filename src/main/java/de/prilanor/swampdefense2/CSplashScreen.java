/*
 * Shows a splash texture for just over one second, then creates and loads a loading screen set to
 * the start mode and switches the game to it; LoadContent must run before draw and goSleep, which
 * frees the texture.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen extends GameScreen {

	// GameClass reference
	SwampDefense2Activity mainGame;
	ContentManager contentManager;
	SpriteBatch spriteBatch;

	// Seconds the splash has been shown
	float loadCounter = 0;

	// Images
	Texture2D splash;

	public CSplashScreen(SwampDefense2Activity a_mainGame) {

		// Store reference
		mainGame = a_mainGame;
		spriteBatch = SwampDefense2Activity.spriteBatch;

    // The splash is drawn at the left edge, shifted down by the activity's layout offset.
    pos = new Vector2(0, mainGame.layoutYOffset);
	}
	

  
  Vector2 pos;
  
	public void LoadContent(ContentManager a_contentManager) {

		GameActivity.Renderer.setClearColor(0.29803923f,0.29803923f,0.29803923f, 1.0f);

		// Store reference
		contentManager = a_contentManager;

		// Splash image
		splash = contentManager.LoadTexture2D("gfx/splashScreen");

	}

	public void makeReady() {
		// Do nothing
	}

	public void draw(Color color) {

		// Draw splash screen
    spriteBatch.Begin();
		spriteBatch.Draw(splash, pos, color);
		spriteBatch.End();
	}

	public void update(float dt) {

		loadCounter += dt;

		// Frame times add up, so at dt = 0.016 the check first passes on the 63rd update (1.008
		// seconds).
		if (loadCounter > 1.0f) {
      mainGame.loadingScreen = new CLoadingScreen(mainGame);
      // The new screen is loaded and given its target mode before the switch, so it is ready when
      // it becomes active.
      mainGame.loadingScreen.LoadContent(mainGame.Content);
      mainGame.loadingScreen.setGameMode(SwampDefense2Activity.EGMODE.GMODE_START);
      mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LOADINGSCREEN);
		}
	}

	public void goSleep(){
		// Uses the content manager stored by LoadContent, so this must not be called before it.
		contentManager.deleteTexture(splash);
	}
}
