package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Vector2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The rules of a level (targets, bullets, walking enemies, money, the icon rings, the saved wave)
 * and a map read through CLevel, on the started game. Level index 1 is map2.tmx: its path runs
 * along tile row 5 (y 704) from x -128 to 2176; wave 1 is four enemies of type 1.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest
{
	static final int PATH_Y = 704;
	GameHost host;
	CGameLoopScreen screen;

	@After
	public void close()
	{
		if (host != null)
			host.close();
	}

	/** Starts the game and goes into the level as CLoadingScreen does after the level chooser's play. */
	void enterLevel(int index)
	{
		host = GameHost.inMenu();
		SwampDefense2Activity game = host.game;
		game.currentLevel = game.level[index];
		game.loadingScreen.setGameMode(SwampDefense2Activity.EGMODE.GMODE_GAME);
		game.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LOADINGSCREEN);
		host.until(SwampDefense2Activity.EGMODE.GMODE_GAME, 100);
		screen = game.gameLoopScreen;
		host.frames(5);
	}

	CTower build(CTowerType type, int col, int row)
	{
		CTower tower = screen.getFreeTower();
		tower.init(type);
		tower.setTilePos(col, row);
		return tower;
	}

	CEnemy spawn(int slot, float x, float y)
	{
		CEnemy enemy = screen.enemy[slot];
		enemy.init(screen.EnemyType1, slot);
		enemy.setPos(x, y);
		return enemy;
	}

	void runUntil(BooleanSupplier done, int maxFrames)
	{
		for (int i = 0; i < maxFrames && !done.getAsBoolean(); i++)
			host.frames(1);
		assertTrue("not reached in " + maxFrames + " frames", done.getAsBoolean());
	}

	/** The centre of a ring's icon, in the units the ring is hit-tested in. */
	Vector2 iconCentre(CTowerIcons ring, int i)
	{
		CRectangle p = ring.positions[i];
		return ring.compact ? new Vector2(p.X + p.Width / 2, p.Y + p.Height / 2) : new Vector2(p.X, p.Y);
	}

	@Test
	public void towerTargetsByItsLockingModeOnlyInRange()
	{
		enterLevel(1);
		screen.newWaveTimer = 1000; // between waves enemies stand still while towers aim
		CTower nearest = build(screen.TowerType1, 5, 4); // gun, NEAREST_TILLDEATH, centre (704,576), radius 175
		CTower farest = build(screen.TowerType4, 5, 6); // glue, FAREST, centre (704,832)
		CEnemy mid = spawn(0, 804, PATH_Y); // 162 from both towers
		CEnemy near = spawn(1, 704, PATH_Y); // 128 from both
		CEnemy far = spawn(2, 839, PATH_Y); // 186 from both: out of range at level 1
		host.frames(1);
		assertSame(near, nearest.target);
		assertSame(mid, farest.target);

		farest.upgrade(); // level 2 reaches 192
		host.frames(1);
		assertSame(far, farest.target);

		near.setPos(1200, PATH_Y); // a kept target is dropped once it leaves the range
		host.frames(1);
		assertSame(mid, nearest.target);

		near.setPos(704, PATH_Y);
		near.fire(5); // the flamer passes over a burning enemy
		nearest.removeTower();
		CTower flamer = build(screen.TowerType3, 5, 4);
		host.frames(1);
		assertSame(mid, flamer.target);
	}

	@Test
	public void bulletsTakeHealthAndTheGlueSlows()
	{
		enterLevel(1);
		screen.newWaveTimer = 1000;
		build(screen.TowerType1, 5, 4);
		build(screen.TowerType4, 10, 4);
		CEnemy shot = spawn(0, 704, PATH_Y);
		CEnemy glued = spawn(1, 1344, PATH_Y);
		float ownSpeed = glued.walkSpeed;
		float full = shot.currentHealth;
		runUntil(() -> shot.currentHealth < full && glued.slowTime > 0, 150);
		// gun: 35 a bullet times the shop factor 1.3f - 3 * 0.1f (just under 1), cut to int
		assertEquals(full - 34, shot.currentHealth, 0.01f);
		assertEquals(full - 7, glued.currentHealth, 0.01f); // glue: 7 a bullet, and 7 s slow
		assertEquals(7, glued.slowTime, 0.01f);

		screen.newWaveTimer = 0; // the wave walks
		host.frames(1);
		assertTrue(glued.walkSpeed < 0.7f * glued.type.walkSpeed);
		assertTrue(shot.walkSpeed >= 0.95f * shot.type.walkSpeed);
		glued.slowTime = 0.01f; // the slow wears off: back to the enemy's own speed
		host.frames(1);
		assertEquals(ownSpeed, glued.walkSpeed, 0);
	}

	@Test
	public void enemyWalksItsWaypointsAndIsLostAtTheEnd()
	{
		enterLevel(1);
		screen.newWaveTimer = 0;
		host.frames(1);
		CEnemy first = screen.enemy[0];
		assertTrue(first.isThere);
		assertEquals(-128, first.pos.X, 21); // the first waypoint, shifted up to 15 for this enemy
		screen.fastForward = 2;
		runUntil(() -> screen.lives < 10, 300);
		assertFalse(first.isThere);
		assertEquals(first.waypoints.count(), first.currentWayPoint);
		assertEquals(2176, first.pos.X, 16);
		assertEquals(PATH_Y, first.pos.Y, 16);
		// Under fast forward a second enemy may reach the end in the same frame.
		assertTrue(screen.lostEnemy >= 1);
		assertEquals(10 - screen.lostEnemy, screen.lives);
	}

	@Test
	public void upgradeCostsTheNextLevelsPriceAndSellingGivesHalfBack()
	{
		enterLevel(1);
		screen.money = 500;
		host.tap(704, 576); // empty tile (5,4): the tower ring opens
		Vector2 gun = iconCentre(screen.towerIcons, 0);
		host.tap(gun.X, gun.Y);
		CTower tower = screen.tower[0];
		assertTrue(tower.isThere);
		assertSame(screen.TowerType1, tower.type);
		assertEquals(500 - 150, screen.money);

		host.tap(704, 576); // the tower's options: sell, upgrade
		Vector2 upgrade = iconCentre(screen.towerOptionsIcons, 1);
		host.tap(upgrade.X, upgrade.Y);
		assertEquals(2, tower.level);
		assertEquals(500 - 150 - 200, screen.money);

		host.tap(704, 576);
		host.tap(upgrade.X, upgrade.Y); // 250 for level 3, only 150 left
		assertEquals(2, tower.level);
		assertEquals(150, screen.money);

		host.tap(704, 576);
		Vector2 sell = iconCentre(screen.towerOptionsIcons, 0);
		host.tap(sell.X, sell.Y);
		assertFalse(tower.isThere);
		assertEquals(150 + (150 + 200) / 2, screen.money);
		assertFalse(screen.levelArray[5][4].towerPlaced);
	}

	@Test
	public void iconRingsReturnTheIconAPointHits()
	{
		enterLevel(1);
		host.tap(704, 576);
		CTowerIcons ring = screen.towerIcons;
		assertTrue(ring.visible);
		for (int i : new int[] { 0, 5, 13 })
		{
			Vector2 p = iconCentre(ring, i);
			assertEquals(i, ring.checkClick(p));
		}
		assertEquals(-1, ring.checkClick(new Vector2(1000, 100)));

		host.tap(iconCentre(ring, 0).X, iconCentre(ring, 0).Y);
		host.tap(704, 576);
		CTowerIcons options = screen.towerOptionsIcons;
		assertEquals(0, options.checkClick(iconCentre(options, 0)));
		assertEquals(1, options.checkClick(iconCentre(options, 1)));
		assertEquals(-1, options.checkClick(new Vector2(704, 576))); // the tower between them
	}

	@Test
	public void savedWaveLoadsBackToTheSameState()
	{
		enterLevel(1);
		screen.initNewWave(3);
		screen.newWaveTimer = 0;
		build(screen.TowerType1, 5, 4).upgrade(2);
		build(screen.TowerType4, 9, 6);
		runUntil(() -> screen.currentLevelArrayIndex == 2, 200);
		screen.money = 777;
		screen.lives = 7;
		screen.saveGameWave(SwampDefense2Activity.savedGameFile);

		screen.reset();
		screen.initNewWave(1);
		assertTrue(screen.loadGameWave(SwampDefense2Activity.savedGameFile));
		assertEquals(777, screen.money);
		assertEquals(7, screen.lives);
		assertEquals(3, screen.wave);
		assertEquals(2, screen.currentLevelArrayIndex);
		assertEquals(screen.mainGame.currentLevel.getWaveMaxEnemy(3) - 2, screen.neededSpawnedEnemies);
		assertEquals(2, Arrays.stream(screen.enemy).filter(e -> e.isThere).count());
		CTower gun = screen.tower[0], glue = screen.tower[1];
		assertSame(screen.TowerType1, gun.type);
		assertEquals(2, gun.level);
		assertEquals("5,4", (int) gun.tilePos.X + "," + (int) gun.tilePos.Y);
		assertSame(screen.TowerType4, glue.type);
		assertEquals(1, glue.level);
		assertEquals("9,6", (int) glue.tilePos.X + "," + (int) glue.tilePos.Y);
		assertFalse(screen.tower[2].isThere);
	}

	@Test
	public void levelReadsItsWavesAndWaypointsFromTheMap()
	{
		host = GameHost.inMenu();
		CLevel level = new CLevel(host.game, 5, false); // level/map6.tmx
		assertEquals(5, level.maxWaves);
		level.loadLevel();
		assertEquals(5, level.maxWaves);
		assertEquals(Arrays.asList(2, 1, 2, 1, 2), level.getEnemyWaveTypes(1));
		assertEquals(Arrays.asList(2, 1, 2, 1, 2, 1, 2, 1, 2, 100), level.getEnemyWaveTypes(5));
		assertEquals(10, level.getWaveMaxEnemy(5));
		assertEquals(2, level.waypoints.count());
		assertEquals(-128, level.waypoints.getWaypoint(0).X, 0);
		assertEquals(448, level.waypoints.getWaypoint(0).Y, 0);
		assertEquals(2176, level.waypoints.getWaypoint(1).X, 0);
		assertEquals(448, level.waypoints.getWaypoint(1).Y, 0);
	}
}
