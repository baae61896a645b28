/*
 * Drives the shop through GameHost by tapping its buttons, then checks the shop's fields, the coin
 * text and the game's tower data. Each test opens the shop with openShop, which starts the game in
 * the menu, taps the shop button, waits for shop mode and runs two more frames before any tap. The
 * restart test closes the host and opens a new one to check that purchases are kept. tearDown
 * resets the shared static payment flag and closes whichever host is current.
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

import services.Billing;

/** The shop's jobs, each from the start of the game, driven by taps. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest
{
	GameHost host;
	CShopScreen shop;

	/**
	 * Billing.paid is static, so it is reset here; otherwise a test that sets it would make
	 * purchases in later tests pay. JUnit runs this even after a failed assertion.
	 */
	@After
	public void tearDown()
	{
		Billing.paid = false;
		if (host != null)
			host.close();
	}

	/** Starts the game and taps the menu's shop button. */
	void openShop()
	{
		host = GameHost.inMenu();
		shop = host.game.shopScreen;
		host.tap(host.game.menuScreen.shop);
		host.until(SwampDefense2Activity.EGMODE.GMODE_SHOP, 30);
		host.frames(2);
	}

	@Test
	public void selectingAnItemShowsItsInfo()
	{
		openShop();
		host.tap(shop.laser0);
		assertSame(shop.laser, shop.activatedObject);
		assertTrue(shop.laserthumb.visible);
		assertFalse(shop.gunthumb.visible);
		assertSame(shop.tower2text, shop.infotext.image);
		assertEquals("400", shop.cost.text);
		host.tap(shop.infobutton);
		assertTrue(shop.towerdescription.visible);
		assertSame(shop.tower2desctext, shop.towerdescription.image);
	}

	@Test
	public void buyingATowerAnUpgradeAndASpecialTakesCoinsAndKeepsThemAcrossARestart()
	{
		openShop();
		shop.gamerScore = 2500; // coins earned in the levels
		host.tap(shop.laser0);
		host.tap(shop.buy1);
		assertTrue(shop.laser.visible);
		// The laser costs the 400 shown on its selection: 2500 - 400 = 2100.
		assertEquals(2100, shop.gamerScore);
		assertEquals("2100", shop.coins.text);
		host.tap(shop.gun);
		for (int i = 0; i < 4; i++) // the gun's damage goes from 2 up to its maximum 5, no further
			host.tap(shop.powerupdamage);
		assertEquals(5, host.game.gameLoopScreen.TowerType1.shopDamage);
		// The three paid steps from 2 to 5 cost 2100 - 600 = 1500 coins in all. At the maximum the
		// button is hidden, so the fourth tap changes nothing.
		assertFalse(shop.powerupdamage.visible);
		assertEquals(600, shop.gamerScore);
		assertEquals("600", shop.coins.text);
		host.tap(shop.specialair);
		host.tap(shop.buy1);
		assertEquals(3, shop.specialAir);
		// The air special costs 600 - 450 = 150.
		assertEquals(450, shop.gamerScore);
		assertEquals("450", shop.coins.text);

		// A new host restarts the game, so the checks below show that the coins, the tower, the
		// upgrade and the special survive it.
		host.close();
		openShop();
		assertEquals(450, shop.gamerScore);
		assertTrue(shop.laser.visible);
		assertEquals(5, host.game.gameLoopScreen.TowerType1.shopDamage);
		assertEquals(3, shop.specialAir);
	}

	@Test
	public void withoutEnoughCoinsItRefuses()
	{
		openShop();
		shop.gamerScore = 350;
		host.tap(shop.laser0);
		// 350 is below the laser's 400, so the buy button is hidden and the tap on it that follows
		// buys nothing.
		assertFalse(shop.buy1.visible);
		host.tap(shop.buy1);
		assertFalse(shop.laser.visible);
		host.tap(shop.gun);
		host.tap(shop.powerupdamage);
		assertEquals(2, host.game.gameLoopScreen.TowerType1.shopDamage);
		host.tap(shop.specialatom);
		host.tap(shop.buy1);
		assertEquals(2, shop.specialAtom);
		assertEquals(350, shop.gamerScore);
	}

	@Test
	public void buyingCoinsGoesToTheBillingStandIn()
	{
		openShop();
		host.tap(shop.buyCoins);
		assertTrue(shop.purchasePanel.visible);
		host.tap(shop.sku1);
		// While Billing.paid is false, buy never calls the listener, so no coins arrive; once it
		// is true, sku1 credits 400.
		assertEquals(0, shop.gamerScore);
		Billing.paid = true;
		host.tap(shop.sku1);
		assertEquals(400, shop.gamerScore);
	}

	@Test
	public void theVideoRewardGoesThroughItsStandIn()
	{
		openShop();
		assertTrue(shop.buttonVideo.visible);
		host.tap(shop.buttonVideo);
		// RewardVideo.show only counts showings and grants nothing, so the coins stay at 0.
		assertEquals(1, host.game.rewardVideo.shown);
		assertEquals(0, shop.gamerScore);
	}

	@Test
	public void homeAndLevelChooserButtonsLeave()
	{
		openShop();
		host.tap(shop.levelchooser);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_MENU, host.mode());
		host.tap(host.game.menuScreen.shop);
		host.tap(shop.levelchooser2);
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER, host.mode());
	}
}
