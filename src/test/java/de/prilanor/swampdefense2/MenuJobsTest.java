/*
 * Plays the main menu's buttons from a fresh start with taps and back presses, checking the mode
 * switched to, the activity's flags, the intents it starts and the shop's coins. restart closes
 * the host and builds a new one over the same app-private files, so settings and a saved level
 * written in one run are read back in the next. tearDown also resets the static Billing.paid,
 * GamesService and CDailyReward.rewardCount, which would otherwise carry over into the next test.
 */
package de.prilanor.swampdefense2;

import static de.prilanor.swampdefense2.SwampDefense2Activity.EGMODE.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.prilanor.engine.CDailyReward;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

import services.Billing;
import services.GamesService;

/** The main menu's jobs, each played from the start by taps and keys, and a level resumed after a restart. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest
{
	// Button centres in mainMenu.xml (game units).
	static final int SOUND_X = 704, TOP_Y = 128, MIDDLE_Y = 656, CLOUD_Y = 1248;
	GameHost host;

	void start()
	{
		host = GameHost.inMenu();
		host.frames(1);
	}

	/** Closes the game and starts it again; app-private files stay. */
	void restart(SwampDefense2Activity.EGMODE mode)
	{
		host.close();
		host = new GameHost();
		// Waits up to 400 frames for the mode the restart should reach: GMODE_MENU normally,
		// GMODE_GAME when a saved level resumes.
		host.until(mode, 400);
	}

	CMenuScreen menu()
	{
		return host.game.menuScreen;
	}

	@After
	public void tearDown()
	{
		if (host != null)
			host.close();
		Billing.paid = false;
		SwampDefense2Activity.games = new GamesService();
		CDailyReward.rewardCount = 0;
	}

	/**
	 * Checks both flags and that shown is visible while whichever of soundfx and soundoff is not
	 * shown stays hidden.
	 */
	void assertSound(boolean noMusic, boolean noSound, MenuButtons shown)
	{
		assertEquals(noMusic, host.game.noMusic);
		assertEquals(noSound, host.game.noSound);
		assertTrue(shown.visible);
		for (MenuButtons b : new MenuButtons[] { menu().soundfx, menu().soundoff })
			if (b != shown)
				assertFalse(b.visible);
	}

	@Test
	public void soundButtonCyclesAndKeepsItsStateAcrossARestart()
	{
		start();
		// The button cycles from on, to music off, to both off, and back to on; the both-off state
		// survives the restart.
		assertSound(false, false, menu().soundon);
		host.tap(SOUND_X, TOP_Y);
		assertSound(true, false, menu().soundfx);
		host.tap(SOUND_X, TOP_Y);
		assertSound(true, true, menu().soundoff);
		restart(GMODE_MENU);
		assertSound(true, true, menu().soundoff);
		host.tap(SOUND_X, TOP_Y);
		assertSound(false, false, menu().soundon);
		assertFalse(menu().soundoff.visible);
	}

	@Test
	public void helpOpensTheHelpScreenAndATapOrBackReturns()
	{
		start();
		// The help button.
		host.tap(592, MIDDLE_Y);
		assertEquals(GMODE_HOWTOPLAY, host.mode());
		host.tap(1024, 768);
		assertEquals(GMODE_MENU, host.mode());
		host.tap(592, MIDDLE_Y);
		assertEquals(GMODE_HOWTOPLAY, host.mode());
		host.back();
		assertEquals(GMODE_MENU, host.mode());
	}

	@Test
	public void playOpensTheLevelChooserAndShopTheShop()
	{
		start();
		host.tap(1024, MIDDLE_Y);
		assertEquals(GMODE_LEVELCHOOSER, host.mode());
		host.tap(160, 96); // the chooser's menu button
		assertEquals(GMODE_MENU, host.mode());
		host.tap(1456, MIDDLE_Y);
		assertEquals(GMODE_SHOP, host.mode());
	}

	@Test
	public void rewardPanelCreditsTheCoinsOfANewConsecutiveDay() throws Exception
	{
		// The daily counter's file says: last seen yesterday, count 0.
		Calendar day = Calendar.getInstance();
		// Midnight yesterday, stored as a long in a 64-byte block and followed by a count of 0 as
		// an int in a 32-byte block.
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, -1);
		OutputStream out = RuntimeEnvironment.getApplication().openFileOutput("licence", Context.MODE_PRIVATE);
		out.write(ByteBuffer.allocate(64).putLong(day.getTimeInMillis()).array());
		out.write(ByteBuffer.allocate(32).putInt(0).array());
		out.close();
		start();
		// Reading a consecutive day at start raises the count to 1.
		assertEquals(1, CDailyReward.rewardCount);
		CShopScreen shop = host.game.shopScreen;
		int coins = shop.gamerScore;
		host.tap(160, TOP_Y);
		assertTrue(menu().rewardClass.bRewardPanelActive);
		host.frames(30);
		// After 30 frames the panel has credited the 10 coins for this day.
		assertEquals(coins + 10, shop.gamerScore);
		host.tap(1024, 964); // continue
		assertFalse(menu().rewardClass.bRewardPanelActive);
	}

	@Test
	public void rateMoreGamesAndFacebookOpenTheBrowser()
	{
		start();
		String[] links = { host.game.storeLink, host.game.moreGamesLink, "http://www.facebook.com/" };
		int[][] buttons = { { 1728, CLOUD_Y }, { 1520, TOP_Y }, { 976, TOP_Y } };
		for (int i = 0; i < links.length; i++)
		{
			host.tap(buttons[i][0], buttons[i][1]);
			// Each tap starts its own ACTION_VIEW intent, which is taken here before the next tap.
			Intent intent = shadowOf(host.game).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(intent.getDataString(), intent.getDataString().startsWith(links[i]));
		}
	}

	/**
	 * CMenuScreen shows remove-ads while billing is available, as the billing stand-in always is:
	 * an unpaid answer to a tap removes nothing, a paid one removes the ads and hides the button.
	 */
	@Test
	public void removeAdsAsksBillingAndOnlyAPaidAnswerRemovesThem()
	{
		start();
		// The first tap comes while Billing.paid is still false.
		host.tap(1792, TOP_Y);
		assertTrue(menu().removeads.visible);
		assertFalse(host.game.isAdRemoverPurchased);
		Billing.paid = true;
		host.tap(1792, TOP_Y);
		assertTrue(host.game.isAdRemoverPurchased);
		host.frames(1);
		assertFalse(menu().removeads.visible);
	}

	@Test
	public void cloudSaveAndLoadBringTheShopCoinsBack()
	{
		start();
		assertFalse(menu().upload.visible);
		// Connect signs in, and one frame later the upload and download buttons replace it.
		host.tap(960, CLOUD_Y); // connect
		assertTrue(host.game.signedIn);
		host.frames(1);
		assertTrue(menu().upload.visible && menu().download.visible && !menu().connect.visible);
		CShopScreen shop = host.game.shopScreen;
		shop.gamerScore = 1234;
		host.tap(1472, CLOUD_Y); // cloud save
		// The local save now holds 5, so getting 1234 back proves the coins came from the cloud
		// copy.
		shop.gamerScore = 5; // the coins change after the cloud save
		shop.save();
		host.tap(1216, CLOUD_Y); // cloud load
		assertEquals(1234, shop.gamerScore);
	}

	@Test
	public void backInTheMenuLeavesTheGame()
	{
		start();
		host.back();
		// Back in the menu finishes the activity.
		assertTrue(host.game.isFinishing());
	}

	/** A level left from the pause menu comes back at the next start with money, lives, wave and towers. */
	@Test
	public void levelLeftFromThePauseMenuResumesAfterARestart()
	{
		start();
		host.tap(1024, MIDDLE_Y);
		host.frames(10);
		host.tap(192, 292); // level 1
		host.tap(1344, 1008); // play
		host.until(GMODE_GAME, 200);
		host.frames(30);
		// Game point (960,960) is tile (7,7), where the tower is expected after the restart;
		// (96,1420) is the gun's icon.
		host.tap(960, 960); // an empty tile
		host.tap(96, 1420); // the gun
		host.tap(1200, 50); // fast forward x2
		host.tap(1200, 50); // x4
		CGameLoopScreen level = host.game.gameLoopScreen;
		// Plays until at least wave 2 and one lost life, for at most 600 frames.
		for (int i = 0; i < 600 && (level.wave < 2 || level.lives == 10); i++)
			host.frames(1);
		host.tap(64, 64); // pause
		int money = level.money, lives = level.lives, wave = level.wave;
		// The pause menu's quit button, which saves the level.
		host.tap(654, 824); // quit level
		host.until(GMODE_LEVELCHOOSER, 60);
		// The saved level makes the new start go straight into the game.
		restart(GMODE_GAME);
		level = host.game.gameLoopScreen;
		assertEquals(money, level.money);
		assertEquals(lives, level.lives);
		assertEquals(wave, level.wave);
		// The saved values differ from a fresh level's 300 money, 10 lives and wave 1, so the
		// equalities above cannot pass on a fresh level.
		assertTrue(money < 300 && lives < 10 && wave > 1);
		int towers = 0;
		for (int i = 0; i < level.maxTower; i++)
			if (level.tower[i].isThere)
			{
				towers++;
				assertEquals(7, (int) level.tower[i].tilePos.X);
				assertEquals(7, (int) level.tower[i].tilePos.Y);
			}
		assertEquals(1, towers);
	}
}
