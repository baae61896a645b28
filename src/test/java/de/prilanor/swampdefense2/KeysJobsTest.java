/*
 * Drives the menu, level chooser, shop and pause menu with gamepad key codes only, starting each
 * test in the menu through GameHost and checking the focused button, the active mode or what a
 * screen has selected after each key. start opens the host, keys sends key codes in the order
 * given, and tearDown closes any host, so every test begins from a fresh game.
 */
package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The menus, level chooser, shop and pause menu driven by a gamepad's d-pad, A and B, from the
 * start of the game.
 */
@RunWith(RobolectricTestRunner.class)
public class KeysJobsTest
{
	/**
	 * Android key codes for the d-pad and the A and B face buttons, the only inputs these tests
	 * send apart from one tap.
	 */
	static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
		A = KeyEvent.KEYCODE_BUTTON_A, B = KeyEvent.KEYCODE_BUTTON_B;
	GameHost host;

	@After
	public void tearDown()
	{
		if (host != null)
			host.close();
	}

	void start()
	{
		host = GameHost.inMenu();
	}

	/**
	 * Sends the keys one after another, so keys(RIGHT, A) first moves the focus and then presses
	 * whatever button the focus landed on.
	 */
	void keys(int... keyCodes)
	{
		for (int keyCode : keyCodes)
			host.key(keyCode);
	}

	@Test
	public void menuByKeys()
	{
		start();
		keys(RIGHT); // the first key puts the focus on play
		assertTrue(host.game.menuScreen.play.isActive);
		keys(RIGHT);
		assertTrue(host.game.menuScreen.shop.isActive);
		keys(A);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_SHOP, host.mode());
	}

	@Test
	public void levelChooserByKeys()
	{
		start();
		// RIGHT focuses play and A presses it, which opens the level chooser.
		keys(RIGHT, A);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
		CLevelChooserScreen chooser = host.game.levelChooserScreen;
		keys(RIGHT);
		assertSame(host.game.level[1], chooser.selectedLevel);
		// LEFT moves the selection from level index 1 back to index 0 before A opens the panel,
		// which is why the game started below runs level[0].
		keys(LEFT, A);
		assertTrue(chooser.detailPanel.visible);
		assertTrue(chooser.play.isActive);
		keys(B);
		assertFalse(chooser.detailPanel.visible);
		// After B has closed the panel, these two presses end in the game on the still-selected
		// level index 0.
		keys(A, A);
		host.until(SwampDefense2Activity.EGMODE.GMODE_GAME, 60);
		assertSame(host.game.level[0], host.game.gameLoopScreen.currentLevel);
	}

	@Test
	public void levelChooserKeysAfterATapBesideTheDots()
	{
		start();
		keys(RIGHT, A, RIGHT);
		CLevelChooserScreen chooser = host.game.levelChooserScreen;
		host.tap(1980, 700); // hits no dot: no panel, and the selection stays
		assertFalse(chooser.detailPanel.visible);
		// The keys carry on from level index 1 after the missed tap, so one RIGHT reaches index 2.
		keys(RIGHT);
		assertSame(host.game.level[2], chooser.selectedLevel);
	}

	@Test
	public void shopByKeys()
	{
		start();
		// RIGHT twice moves the focus from play to the shop, as in menuByKeys.
		keys(RIGHT, RIGHT, A);
		CShopScreen shop = host.game.shopScreen;
		assertTrue(shop.gun.isActive);
		keys(RIGHT, A);
		assertSame(shop.laser, shop.activatedObject);
		assertEquals("400", shop.cost.text);
		// B in the shop leads to the level chooser rather than back to the menu.
		keys(B);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
	}

	@Test
	public void pauseMenuByKeys()
	{
		start();
		// RIGHT, A opens the chooser, then A opens level 0's panel and A presses its play button.
		keys(RIGHT, A, A, A);
		host.until(SwampDefense2Activity.EGMODE.GMODE_GAME, 60);
		host.frames(10);
		CGameLoopScreen game = host.game.gameLoopScreen;
		keys(B);
		assertTrue(game.pause);
		keys(RIGHT, A); // continue
		host.frames(30);
		assertFalse(game.pause);
		keys(B, LEFT, A); // quit the level
		host.until(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, 60);
	}
}
