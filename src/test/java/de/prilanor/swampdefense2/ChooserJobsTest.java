/*
 * Tests the level chooser through whole-game runs. Each test starts GameHost in the main menu,
 * gives level 2 progress, taps PLAY to reach the chooser, then taps layout objects or presses BACK
 * and checks the chooser's fields and the game's mode. tearDown closes the host so the next test
 * starts a new activity. Level indices are zero-based, so level[1] is shown as "Level 2".
 */
package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The level chooser's jobs, each from the start of the game, driven by taps and BACK. */
@RunWith(RobolectricTestRunner.class)
public class ChooserJobsTest
{
	GameHost host;
	CLevelChooserScreen chooser;

	@After
	public void tearDown()
	{
		if (host != null)
			host.close();
	}

	/** Starts the game; level 2 has progress (unlocked, wave 3 reached, highscore 1200). */
	void start()
	{
		host = GameHost.inMenu();
		chooser = host.game.levelChooserScreen;
		CLevel second = host.game.level[1];
		second.locked = false;
		second.maxWave = 3;
		second.highscore = 1200;
		openChooser();
	}

	void openChooser()
	{
		host.tap(host.game.menuScreen.play);
		// The chooser must show within 30 frames, or until throws.
		host.until(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, 30);
	}

	@Test
	public void tappingALevelDotShowsItsWavesAndScore()
	{
		start();
		host.tap(chooser.levelicon[1]);
		assertTrue(chooser.detailPanel.visible);
		assertSame(host.game.level[1], chooser.selectedLevel);
		assertEquals("Level 2", chooser.leveltext.text);
		// The wave text is the highest wave reached over the level's wave count.
		assertEquals("3/" + host.game.level[1].maxWaves, chooser.waves.text);
		assertEquals("1200", chooser.score.text);
	}

	@Test
	public void lockedLevelsCannotBePlayed()
	{
		start();
		// levelicon[2] is level 3, which is still locked.
		host.tap(chooser.levelicon[2]);
		assertTrue(chooser.detailPanel.visible);
		assertFalse(chooser.play.visible);
		// Tapping where the hidden play button sits closes the panel and starts nothing.
		host.tap(chooser.play);
		assertFalse(chooser.detailPanel.visible);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
	}

	@Test
	public void hardIsLockedUntilTheLevelUnlocksIt()
	{
		start();
		host.tap(chooser.levelicon[1]);
		assertTrue(chooser.hardLocked.visible);
		host.tap(chooser.hardLocked); // a tap beside the level's choices closes its panel
		assertFalse(chooser.hard1.visible);
		assertFalse(chooser.detailPanel.visible);
		host.game.level[1].nextLevelUnlocked = true; // level 2 won
		host.tap(chooser.levelicon[1]);
		assertFalse(chooser.hardLocked.visible);
		// Tapping hard0 selects hard mode, which shows hard1.
		host.tap(chooser.hard0);
		assertTrue(chooser.hard1.visible);
		host.tap(chooser.play);
		assertTrue(host.game.level[1].hard);
	}

	@Test
	public void playGoesThroughTheLoadingScreenIntoThatLevel()
	{
		start();
		host.tap(chooser.levelicon[1]);
		host.tap(chooser.play);
		// Play switches to the loading screen first, which must reach the game within 60 frames.
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LOADINGSCREEN, host.mode());
		host.until(SwampDefense2Activity.EGMODE.GMODE_GAME, 60);
		assertSame(host.game.level[1], host.game.currentLevel);
		assertSame(host.game.level[1], host.game.gameLoopScreen.currentLevel);
		// Hard mode stays off because it was not chosen.
		assertFalse(host.game.level[1].hard);
	}

	@Test
	public void menuShopAndBackLeave()
	{
		start();
		host.tap(chooser.shop);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_SHOP, host.mode());
		host.back();
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
		host.tap(chooser.menu);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_MENU, host.mode());
		host.game.shopScreen.gamerScore = 700; // coins that came in while the chooser was closed
		openChooser();
		// The chooser rereads the coins each time it opens, so the changed score shows.
		assertEquals("700", chooser.coins.text);
		host.tap(chooser.levelicon[0]);
		host.back(); // closes the level's panel first
		assertFalse(chooser.detailPanel.visible);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
		host.back();
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_MENU, host.mode());
	}
}
