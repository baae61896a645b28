/*
 * Plays the jobs inside a level end to end: play starts in the menu, unlocks a level, picks it in
 * the chooser and sets g, so every test calls it first. The tests then drive g with taps and
 * touches in game units and read its fields and the shop's state. build, hurry, waitFor and
 * dropSpecial bundle the repeated tap sequences. close resets the static GamesService, so one
 * test's sign-in and scores do not reach the next.
 */
package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.prilanor.engine.CRectangle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import services.GamesService;

/**
 * The jobs inside a level, each played from the start on the real classes: the menu's play button,
 * the level chooser, then taps on the game screen in game units.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelJobsTest
{
	/**
	 * Short names for the two modes the tests wait for.
	 */
	static final SwampDefense2Activity.EGMODE GAME = SwampDefense2Activity.EGMODE.GMODE_GAME;
	static final SwampDefense2Activity.EGMODE CHOOSER = SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER;
	GameHost host;
	CGameLoopScreen g;

	@After
	public void close()
	{
		if (host != null)
			host.close();
		// SwampDefense2Activity.games is static and outlives the host, so it is replaced after
		// each test.
		SwampDefense2Activity.games = new GamesService();
	}

	/** Starts the game, unlocks level index (1..8, first row) and plays it from the level chooser. */
	void play(int index)
	{
		host = GameHost.inMenu();
		// Only the chosen level is unlocked, so the chooser accepts a tap on its dot.
		host.game.level[index].locked = false;
		// The menu's play button, at the centre MenuJobsTest calls MIDDLE_Y.
		host.tap(1024, 656);
		host.until(CHOOSER, 60);
		// The wait grows with the index: 40 frames for index 1 and 250 for index 8.
		host.frames(30 * index + 10);
		// Level dots lie 200 units apart on row y 292, starting at x 192 for index 0; index 1 is
		// tapped at x 392.
		host.tap(192 + 200 * index, 292);
		// The detail panel's play button.
		host.tap(1344, 1008);
		host.until(GAME, 100);
		g = host.game.gameLoopScreen;
		host.frames(5);
	}

	void tap(CRectangle r)
	{
		host.tap(r.X + r.Width / 2, r.Y + r.Height / 2);
	}

	/** Taps a free tile, then the tower icon; the tower goes into the first free slot. */
	void build(int tileX, int tileY, int icon)
	{
		// Tiles are 128 units wide, so tile (3,4) is tapped at its centre (448,576).
		host.tap(tileX * 128 + 64, tileY * 128 + 64);
		assertTrue(g.towerIcons.visible);
		// Adding 64 to an icon position taps inside that icon.
		host.tap(g.towerIcons.positions[icon].X + 64, g.towerIcons.positions[icon].Y + 64);
	}

	/** Fast forward twice: four simulation passes per frame; the next wave comes at once. */
	void hurry()
	{
		// Each tap raises fastForward by one, and a third tap would wrap it back to 0, as
		// fastForwardZoomAndDragChangeTheView shows, so two taps leave it at 2.
		tap(g.fastForwardButtonRect);
		tap(g.fastForwardButtonRect);
		g.newWaveTimer = 0;
	}

	void waitFor(BooleanSupplier done, int maxFrames)
	{
		// Stops as soon as done holds; if it never does within maxFrames, the assertion fails.
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			host.frames(1);
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aTapOnAFreeTileOffersTowersAndBuildsTheChosenOne()
	{
		play(1);
		host.tap(3 * 128 + 64, 4 * 128 + 64);
		assertTrue(g.towerIcons.visible);
		assertEquals(g.TowerType1.iconTexture, g.towerIcons.textures[0]);
		host.tap(g.towerIcons.positions[0].X + 64, g.towerIcons.positions[0].Y + 64);
		assertFalse(g.towerIcons.visible);
		assertTrue(g.tower[0].isThere);
		assertEquals(g.TowerType1, g.tower[0].type);
		// A level starts with 300 money, and the gun's first price is taken from it.
		assertEquals(300 - g.TowerType1.cost[0], g.money);
		assertTrue(g.levelArray[3][4].towerPlaced);
	}

	@Test
	public void towersShootEnemiesDeadForBounty()
	{
		play(1);
		// Two guns on (3,4) and (4,6), one on each side of the path.
		build(3, 4, 0);
		build(4, 6, 0);
		int money = g.money;
		hurry();
		waitFor(() -> g.killedEnemy > 0, 300);
		assertTrue(g.money > money);
	}

	@Test
	public void anEnemyReachingTheEndCostsALife()
	{
		play(1);
		hurry();
		waitFor(() -> g.lives < 10, 300);
		// Under fast forward a second enemy may reach the end in the same frame.
		assertTrue(g.lostEnemy >= 1);
		assertEquals(10 - g.lostEnemy, g.lives);
		// Losing a life also switches fast forward off.
		assertEquals(0, g.fastForward);
	}

	@Test
	public void aSelectedTowerUpgradesAndSells()
	{
		play(1);
		g.money = 1000;
		build(3, 4, 0);
		CTower tower = g.tower[0];
		// A tap on a built tower opens its options ring, where positions[0] is sell and
		// positions[1] is upgrade.
		host.tap(tower.pos.X, tower.pos.Y);
		assertTrue(g.towerOptionsIcons.visible);
		host.tap(g.towerOptionsIcons.positions[1].X, g.towerOptionsIcons.positions[1].Y);
		assertEquals(2, tower.level);
		// The gun costs 150 to build and 200 to raise to level 2.
		assertEquals(1000 - 150 - 200, g.money);
		host.frames(10);
		host.tap(tower.pos.X, tower.pos.Y);
		assertTrue(g.towerOptionsIcons.visible);
		host.tap(g.towerOptionsIcons.positions[0].X, g.towerOptionsIcons.positions[0].Y);
		assertFalse(tower.isThere);
		// Selling gives back half of the 350 spent: 1000 - 350 + 175 = 825.
		assertEquals(1000 - 150 - 200 + (150 + 200) / 2, g.money);
		assertFalse(g.levelArray[3][4].towerPlaced);
	}

	/** Taps a special's icon, then drags the positioner ahead of the first enemy until it drops. */
	void dropSpecial(float iconX, float iconY, float lead)
	{
		// Starts the wave and waits until the first live enemy has passed x 200, so the special
		// falls on the path.
		g.newWaveTimer = 0;
		waitFor(() -> firstEnemy() != null && firstEnemy().pos.X > 200, 400);
		host.tap(iconX + 64, iconY + 64);
		// A tap on the icon arms the special, with specialTimer above 1; while it stays there, the
		// positioner can still be dragged.
		assertTrue(g.specialTimer > 1);
		host.touch(MotionEvent.ACTION_DOWN, g.specialPositioner.X, g.specialPositioner.Y);
		host.frames(1);
		// Each frame the positioner follows the first enemy, shifted lead units along x, until the
		// timer drops to 1 or below.
		while (g.specialTimer > 1)
		{
			CEnemy e = firstEnemy();
			if (e != null)
				host.touch(MotionEvent.ACTION_MOVE, e.pos.X + lead, e.pos.Y);
			host.frames(1);
		}
		host.touch(MotionEvent.ACTION_UP, g.specialPositioner.X, g.specialPositioner.Y);
		host.frames(2);
		// Waits until every dropped special has left dropSpecials.
		waitFor(() -> g.dropSpecials.isEmpty(), 150);
	}

	CEnemy firstEnemy()
	{
		// Returns the first live enemy in slot order, or null when none is on the map.
		for (CEnemy e : g.enemy)
			if (e.isThere)
				return e;
		return null;
	}

	@Test
	public void theThreeSpecialsDropAndHit()
	{
		play(1);
		CShopScreen shop = host.game.shopScreen;
		// One of each special in the shop's stock; each drop uses one, so each count is back at 0
		// afterwards.
		shop.specialAir = shop.specialAtom = shop.specialSplash = 1;
		// The atom is dropped right on the enemy, the air strike 200 units ahead and the splash
		// 100 ahead.
		dropSpecial(g.iconSpecialAtomPos.X, g.iconSpecialAtomPos.Y, 0);
		assertEquals(0, shop.specialAtom);
		int killed = g.killedEnemy;
		assertTrue(killed > 0);
		dropSpecial(g.iconSpecialAirPos.X, g.iconSpecialAirPos.Y, 200);
		assertEquals(0, shop.specialAir);
		assertTrue(g.killedEnemy > killed);
		killed = g.killedEnemy;
		dropSpecial(g.iconSpecialSplashPos.X, g.iconSpecialSplashPos.Y, 100);
		assertEquals(0, shop.specialSplash);
		assertTrue(g.killedEnemy > killed);
	}

	@Test
	public void fastForwardZoomAndDragChangeTheView()
	{
		play(1);
		float timer = g.newWaveTimer;
		host.frames(5);
		// The drop in newWaveTimer over five frames at normal speed; at fastForward 2 the same
		// five frames must drop it four times as much.
		float normal = timer - g.newWaveTimer;
		tap(g.fastForwardButtonRect);
		assertEquals(1, g.fastForward);
		tap(g.fastForwardButtonRect);
		assertEquals(2, g.fastForward);
		timer = g.newWaveTimer;
		host.frames(5);
		assertEquals(4 * normal, timer - g.newWaveTimer, 0.05f);
		tap(g.fastForwardButtonRect);
		assertEquals(0, g.fastForward);
		tap(g.scaleButtonRect);
		assertTrue(g.doubleScale);
		float x = g.globalDrawXOffset, y = g.globalDrawYOffset;
		// Drags by (+180,-150) from (1000,1000): the view follows the finger, so the x offset
		// grows and the y offset shrinks.
		host.touch(MotionEvent.ACTION_DOWN, 1000, 1000);
		host.frames(1);
		host.touch(MotionEvent.ACTION_MOVE, 1030, 970);
		host.frames(1);
		host.touch(MotionEvent.ACTION_MOVE, 1180, 850);
		host.frames(1);
		host.touch(MotionEvent.ACTION_UP, 1180, 850);
		host.frames(2);
		assertTrue(g.globalDrawXOffset > x);
		assertTrue(g.globalDrawYOffset < y);
		tap(g.scaleButtonRect);
		assertFalse(g.doubleScale);
	}

	@Test
	public void pauseContinuesOrQuitsAndKeepsTheLevel() throws Exception
	{
		play(1);
		tap(g.pauseButtonRect);
		assertTrue(g.pause);
		float timer = g.newWaveTimer;
		host.frames(10);
		// While paused, the wave timer does not move.
		assertEquals(timer, g.newWaveTimer, 0);
		// Inside the pause menu's continue button; (536,770) below is its quit button.
		host.tap(1080 + 10, 760 + 10);
		host.frames(20);
		assertFalse(g.pause);
		assertTrue(g.newWaveTimer < timer);
		tap(g.pauseButtonRect);
		host.tap(526 + 10, 760 + 10);
		host.until(CHOOSER, 30);
		// Quitting saves the level to this app-private file, including the current money.
		File saved = host.game.getFileStreamPath("svdGame.bin");
		assertTrue(saved.exists());
		assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("money=\"" + g.money + "\""));
	}

	@Test
	public void helpShowsTheTutorialPanel()
	{
		play(1);
		tap(g.helpButtonRect);
		assertTrue(host.game.tutorialPanel.bshow);
		float timer = g.newWaveTimer;
		host.frames(10);
		assertEquals(timer, g.newWaveTimer, 0);
		host.tap(1024, 768);
		host.tap(1024, 768);
		host.frames(10);
		assertTrue(host.game.tutorialPanel.bshow);
		assertEquals(2, host.game.tutorialPanel.currentHelpPage);
		host.tap(1024, 768);
		host.frames(10);
		assertFalse(host.game.tutorialPanel.bshow);
	}

	@Test
	public void losingAllLivesEndsInGameOver()
	{
		play(1);
		// With one life left, the first enemy to reach the end ends the level with 0 lives.
		g.lives = 1;
		hurry();
		waitFor(() -> g.levelDone, 300);
		assertEquals(0, g.lives);
		host.frames(30);
		// The end panel's button that leads back to the level chooser.
		host.tap(807 + 10, 1050 + 10);
		host.until(CHOOSER, 30);
	}

	@Test
	public void survivingEveryWaveWinsStampsUnlocksAndSaves() throws Exception
	{
		// Signing in first lets the win submit the highscore to games.scores.
		SwampDefense2Activity.games.signIn();
		play(1);
		int coins = host.game.shopScreen.gamerScore;
		g.money = 3000;
		// Eight guns on (2,4),(3,6),(4,4),(5,6) and so on up to (9,6), alternating between the two
		// sides of the path; 3000 money covers the 8 × 150.
		for (int x = 2; x < 10; x += 2)
		{
			build(x, 4, 0);
			build(x + 1, 6, 0);
		}
		hurry();
		// newWaveTimer is zeroed on each frame, so the waves come back to back; the loop gives up
		// after 3000 frames.
		for (int i = 0; i < 3000 && !g.levelDone; i++)
		{
			if (g.newWaveTimer > 0)
				g.newWaveTimer = 0;
			host.frames(1);
		}
		assertTrue(g.levelDone);
		assertTrue(g.lives > 0);
		assertFalse(host.game.level[2].locked);
		assertTrue(host.game.level[1].nextLevelUnlocked);
		// The saved state has one Level element per level: index 1 must show the score and maxWave
		// 5, followed by index 2's now unlocked entry.
		assertTrue(new String(Files.readAllBytes(host.game.getFileStreamPath("gamestate.bin").toPath())).contains(
			"<Level locked=\"false\" nextLevelUnlocked=\"true\" highscore=\"" + g.score + "\" maxWave=\"5\" /><Level locked=\"false\""));
		assertNotNull(SwampDefense2Activity.games.scores.get("highscore"));
		assertEquals(g.score, (long) SwampDefense2Activity.games.scores.get("highscore"));
		// The touch is held down while the stamp plays; the reward is 100 + 10 per life +
		// cGamerscore, so 9 lives and a cGamerscore of 0 give 190.
		host.touch(MotionEvent.ACTION_DOWN, 1024, 300);
		waitFor(() -> g.stampDone, 400);
		assertEquals(100 + g.lives * 10 + g.cGamerscore, g.currentLevelDoneGamerScore);
		assertEquals(coins + g.currentLevelDoneGamerScore, host.game.shopScreen.gamerScore);
		host.touch(MotionEvent.ACTION_UP, 1024, 300);
		host.frames(30);
		host.tap(807 + 10, 1050 + 10);
		host.until(CHOOSER, 30);
	}

	@Test
	public void theLivesPanelSellsLivesForCoins()
	{
		play(1);
		host.game.shopScreen.gamerScore = 700;
		// One life costs 200 coins (700 to 500) and five lives cost 500 (500 to 0), taking the
		// lives from 10 to 11 and then to 16.
		tap(g.getLivesButton);
		assertTrue(g.getLivesPanel);
		tap(g.lifePanel1Life);
		assertEquals(11, g.lives);
		assertEquals(500, host.game.shopScreen.gamerScore);
		assertFalse(g.getLivesPanel);
		tap(g.getLivesButton);
		tap(g.lifePanel5Lives);
		assertEquals(16, g.lives);
		assertEquals(0, host.game.shopScreen.gamerScore);
	}

	@Test
	public void towersAreBuiltOnlyWhereAllowedOwnedAndPaid()
	{
		play(1);
		// Tile (10,9) cannot take a tower: no ring opens, and stopAlpha rises instead.
		host.tap(10 * 128 + 64, 9 * 128 + 64);
		assertFalse(g.towerIcons.visible);
		assertTrue(g.stopAlpha > 0);
		// None of the three attempts below builds a tower or spends money, as the loop and the
		// money check at the end show.
		build(3, 5, 9);
		assertEquals(2, g.towerIcons.tileType);
		build(3, 4, 1);
		g.money = 100;
		build(3, 4, 0);
		assertEquals(g.TowerType1.iconTexture2, g.towerIcons.textures[0]);
		for (CTower t : g.tower)
			assertFalse(t.isThere);
		assertEquals(100, g.money);
	}

	@Test
	public void upgradesNeedTheMoneyAndStopAtTheTopLevel()
	{
		play(1);
		build(3, 4, 0);
		CTower tower = g.tower[0];
		// 100 is below the 200 needed for level 2, so the upgrade icon shows iconNoUpgrade and the
		// tap changes nothing.
		g.money = 100;
		host.tap(tower.pos.X, tower.pos.Y);
		host.frames(1);
		assertEquals(g.iconNoUpgrade, g.towerOptionsIcons.textures[1]);
		host.tap(g.towerOptionsIcons.positions[1].X, g.towerOptionsIcons.positions[1].Y);
		assertEquals(1, tower.level);
		assertEquals(100, g.money);
		g.money = 1000;
		// Three tries from level 1: the first two pay 200 and 250, and the third, at level 3, pays
		// nothing, leaving 1000 - 450.
		for (int i = 0; i < 3; i++)
		{
			host.frames(10);
			host.tap(tower.pos.X, tower.pos.Y);
			host.tap(g.towerOptionsIcons.positions[1].X, g.towerOptionsIcons.positions[1].Y);
		}
		assertEquals(3, tower.level);
		assertEquals(1000 - 200 - 250, g.money);
		host.frames(1);
		assertEquals(g.iconMaxUpgrade, g.towerOptionsIcons.textures[1]);
	}

	@Test
	public void withoutCoinsTheLivesPanelOffersAPurchaseAndBackClosesItStepByStep()
	{
		play(1);
		// With no coins, buying a life opens the shop's purchase panel instead; each back press
		// then closes one layer, first that panel and then the lives panel, without pausing.
		host.game.shopScreen.gamerScore = 0;
		tap(g.getLivesButton);
		tap(g.lifePanel1Life);
		assertEquals(10, g.lives);
		assertTrue(host.game.shopScreen.purchasePanel.visible);
		host.back();
		assertFalse(host.game.shopScreen.purchasePanel.visible);
		assertTrue(g.getLivesPanel);
		host.back();
		assertFalse(g.getLivesPanel);
		assertFalse(g.pause);
	}

	@Test
	public void backPausesAndResumesWithoutFastForward()
	{
		play(1);
		hurry();
		// The first back pauses the game; the second resumes it with fast forward cleared.
		host.back();
		assertTrue(g.pause);
		host.back();
		assertFalse(g.pause);
		assertEquals(0, g.fastForward);
	}
}
