/*
 * Runs the shop screen. Coins in gamerScore unlock towers, buy damage, fire-rate and range levels
 * for the selected tower, and raise three special-attack levels, while a separate panel asks the
 * activity for in-app coin purchases. load must run first: it finds every widget in the layout by
 * name, applies the default unlocks, restores the save and selects the gun. Each frame, update
 * sends keyboard focus (the selected flag of one button) or touch hits to the selection, upgrade
 * and buy methods, and draw renders the result. A button's visible flag doubles as its owned flag;
 * showTowerInfo reads it and saveGame writes it.
 */
package de.prilanor.swampdefense2;

import engine.BaseScreen;
import game.engine.Color;
import game.engine.GameActivity;
import engine.InputState;
import game.engine.SoundCache;
import game.engine.SoundEffect;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;
import game.engine.Widget;
import game.engine.XmlSource;
import game.engine.XmlUtil;
import game.engine.XmlWriter;

import org.w3c.dom.Element;

public class ShopScreen extends BaseScreen {
	/**
	 * Root of the loaded shop layout. Every widget field below is found in it by name during load,
	 * and it is drawn and animated each frame.
	 */
	LayoutNode gui;
	
   	Widget efieldThumb;
	/**
	 * Name banners that showTowerInfo sets on infoText. The numbering is gun 1, laser 2, fire 3,
	 * emp 4, canon 5, rocket 6, flak 7, artillery 8, bomb 9, mine 10, wall 11, efield 12, support
	 * damage 13 and support range 14.
	 */
	Texture tower8Label;
   	Widget coinsText;
   	Widget wallThumb;
	Texture tower9Label;
   	Widget iconStar;
   	Widget mineThumb;
	Texture tower10Label;
	LayoutNode videoRewardButton;
   	Widget supportDamageThumb;
	Texture tower11Label;
    LayoutNode buyCoinsButton;
   	Widget supportRangeThumb;
	Texture tower12Label;
    LayoutNode infoButton;
   	Widget splashThumb;
	Texture tower13Label;
    LayoutNode buy1Button;
   	Widget atomThumb;
	Texture tower14Label;
	LayoutNode levelChooserButton;
   	Widget airThumb;
	/**
	 * Full description images shown by showTowerDescription. getInfoImage maps each tower button
	 * to one of these with the same numbering as the labels, for example bomb to tower9Info.
	 */
	Texture tower1Info;
    LayoutNode levelChooser2Button;
   	Widget powerupRangeLocked;
	Texture tower2Info;
	LayoutNode gunButton;
    Widget powerupFirerateLocked;
	Texture tower3Info;
	LayoutNode bombButton; 
   	Widget powerupDamageLocked;
	Texture tower4Info;
	LayoutNode laserButton;
	/**
	 * Dot drawn over a bar slot for each level a tower already has; see drawTowerLevels.
	 */
	Texture dotImage;
	Texture tower5Info;
	LayoutNode fireButton;
   	Widget specialSplashLocked;
	Texture tower6Info;
	LayoutNode empButton;
   	Widget specialAirLocked;
	Texture tower7Info;
	LayoutNode canonButton;
   	Widget specialAtomLocked;
	Texture tower8Info;
	LayoutNode rocketButton;
   	Widget towerThumb;
	Texture tower9Info;
	LayoutNode flakButton;
   	/**
   	 * Anchor widgets for the three level rows. Each anchor's position is slot 0, and its image
   	 * both sets the slot spacing and fills the later slots.
   	 */
   	Widget fireRateStart;
	Texture tower10Info;
	LayoutNode artilleryButton;
   	Widget damageStart;
	Texture tower11Info;
	LayoutNode efieldButton;
   	Widget rangeStart;
	Texture tower12Info;
	LayoutNode wallButton;
   	/**
   	 * pathOuter and pathInner are alternate overlays: showTowerInfo shows pathInner only for mine,
   	 * wall and efield, and hides both for the special attacks.
   	 */
   	Widget pathOuter;
	Texture tower13Info;
	LayoutNode mineButton;
    Widget pathInner;
	Texture tower14Info;
	LayoutNode supportDamageButton;
   	Widget splashCount;
   	Widget costText;
	LayoutNode supportRangeButton;
    Widget airCount;
    Widget towerInfo1;
	LayoutNode powerupRangeButton;
    Widget atomCount;
    Widget towerInfo2;
	LayoutNode powerupFirerateButton;
	LayoutNode powerupDamageButton;
	Widget infoText;
   	Widget textDamage;
	Widget buy0Label;
   	Widget textFirerate;
	LayoutNode specialSplashButton;
	/**
	 * Coin-pack overlay. While it is visible it takes all key and touch input, and back closes it
	 * instead of leaving the shop.
	 */
	Widget purchasePanel;
   	Widget textRange;
	LayoutNode specialAirButton;
	Widget textPurchaseCoins;
	LayoutNode specialAtomButton;
	Widget closeButton;
   	/**
   	 * Button of the tower or special that the detail area describes. It is set only through
   	 * selectTower and compared by reference everywhere.
   	 */
   	Widget selectedTower;
   	LayoutNode sku1Button;
   	Widget gunLocked;
   	Widget bombLocked;
   	LayoutNode sku2Button;
    /**
     * Stats object from gameScreen for the selected combat tower, so upgrades bought here change
     * the values gameScreen holds. It is null for mine, wall, efield, support and special
     * selections, which have no levels to draw or upgrade.
     */
    TowerType selectedTowerStats;
   	Widget laserLocked;
   	LayoutNode sku3Button;
   	Widget fireLocked;
   	LayoutNode sku4Button;
    Widget empLocked;
   	LayoutNode sku5Button;
   	Widget canonLocked;
   	LayoutNode sku6Button;
   	Widget rocketLocked;
	Widget sku1Cost;
	Widget flakLocked;
	Widget sku2Cost;
	Widget artilleryLocked;
	Widget sku3Cost;
	Widget efieldLocked;
	Widget sku4Cost;
	Widget wallLocked;
	Widget sku5Cost;
	Widget mineLocked;
	Widget sku6Cost;
	Widget supportDamageLocked;
	Widget textDoubleCoins;
	Widget supportRangeLocked;
	Widget costDamage;
	Widget gunThumb;
	/**
	 * Special-attack levels. Each is 2 unless loadSave reads a save, and each special purchase
	 * adds one and pushes the new value to gameScreen.
	 */
	int specialAirLevel = 2;
	Widget costFirerate;
	int specialAtomLevel = 2;
	Widget bombThumb;
	int specialSplashLevel = 2;
	Widget costRange;
	Widget laserThumb;
	
	/**
	 * Coin prices passed to updateAffordability when a locked item is shown. Gun, emp and canon
	 * have no price here because showTowerInfo never prices them.
	 */
	final int laserCost = 400;
	Texture tower1Label;
	final int bombCost = 400;
	Texture tower2Label;
	/**
	 * Marker drawn just below the selected button by draw.
	 */
	Texture shopSelector;
	/**
	 * Flat price of every damage, fire-rate or range level, whatever the tower or its current
	 * level.
	 */
	final int upgradeCost = 500;
	Widget fireThumb;
	final int fireCost = 600;
	Texture tower3Label;
	
	/**
	 * Sound cues wrapped in SpawnTimer. wrongSound is fired on a refused buy or upgrade and
	 * pickAmmoSound on success; both are ticked at the end of update.
	 */
	SpawnTimer wrongSound;
	Widget empThumb;
	
	final int rocketCost = 800;
	Texture tower4Label;
	SpawnTimer pickAmmoSound;
	Widget canonThumb;
	
	final int flakCost = 1000;
	Texture tower5Label;
    Widget towerDescription;
    Widget rocketThumb;
    final int artilleryCost = 1200;
    Texture tower6Label;
    Widget flakThumb;
    final int mineCost = 400;
    Texture tower7Label;
	
	Widget artilleryThumb;
	final int wallCost = 400;

	final int efieldCost = 400;
	final int supportRangeCost = 800;
	final int supportDamageCost = 1000;
	
	final int maxScore = 5000;
	final int airCost = 150;
	final int atomCost = 450;
	final int splashCost = 300;
	
	SwampDefense2Activity activity;
	/**
	 * Sprite batch taken from GameActivity.scene when the screen is constructed.
	 */
	SpriteBatch graphics;

	/**
	 * Coin balance. It is read from and written to the save file, spent by buys and upgrades, and
	 * copied into coinsText after every change.
	 */
	int gamerScore = 0;
    /**
     * Reused for every computed sprite and label position instead of creating a new Vec2 each
     * time.
     */
    Vec2 scratchPoint = new Vec2();
    /**
     * Price of the item currently offered. updateAffordability records it and buySelectedTower
     * charges it without comparing it to gamerScore again, so the Buy button's visibility is the
     * affordability guard.
     */
    int pendingCost = 0;
    
    
    /**
     * Set only when the layout without its own backdrop is used; draw paints it first when it is
     * non-null.
     */
    Texture background = null;
    /**
     * Save name used by loadSave when no bytes are given, and by saveGame.
     */
    final String saveFileName = "stlock.bin";
    /**
     * Writer for the save being built; saveGame replaces it on every call.
     */
    XmlWriter saveDocument = null;
	/**
	 * Only stores references here. Widgets, textures and save data are all set up in load, which
	 * must run before update or draw.
	 */
	public ShopScreen(SwampDefense2Activity activity) {
		this.activity = activity;

		graphics = GameActivity.scene;
	}
	
	/**
	 * Draws the fire-rate, damage and range rows the same way. In each row a slot image goes at
	 * slots 1 to bars-1 and a dot at slots 0 to level-1, each slot (image width + 5) to the right
	 * of the anchor. Example: fireRateBars 4, fireRate 2 and width 20 give bar images at +25, +50
	 * and +75 and dots at +0 and +25. Slot 0 is the anchor widget itself, drawn with the layout.
	 */
	private void drawTowerLevels(TowerType a_tower, Color tint) {
		for (int i=1;i<a_tower.fireRateBars;i++) {
			scratchPoint.x = fireRateStart.position.x + (fireRateStart.image.width+5)*i;
			scratchPoint.y = fireRateStart.position.y;
			graphics.addPlain(fireRateStart.image, scratchPoint,tint);
		}
		// Dots start at slot 0, so a level equal to the bar count fills every slot. update and
		// showTowerInfo stop upgrades at that point.
		for (int i=0;i<a_tower.fireRate;i++) {
			scratchPoint.x = fireRateStart.position.x + (fireRateStart.image.width+5)*i;
			scratchPoint.y = fireRateStart.position.y;
			graphics.addPlain(dotImage, scratchPoint,tint);
		}
		for (int i=1;i<a_tower.damageBars;i++) {
			scratchPoint.x = damageStart.position.x + (damageStart.image.width+5)*i;
			scratchPoint.y = damageStart.position.y;
			graphics.addPlain(damageStart.image, scratchPoint,tint);
		}
		for (int i=0;i<a_tower.damage;i++) {
			scratchPoint.x = damageStart.position.x + (damageStart.image.width+5)*i;
			scratchPoint.y = damageStart.position.y;
			graphics.addPlain(dotImage, scratchPoint,tint);
		}
		for (int i=1;i<a_tower.rangeBars;i++) {
			scratchPoint.x = rangeStart.position.x + (rangeStart.image.width+5)*i;
			scratchPoint.y = rangeStart.position.y;
			graphics.addPlain(rangeStart.image, scratchPoint,tint);
		}
		for (int i=0;i<a_tower.range;i++) {
			scratchPoint.x = rangeStart.position.x + (rangeStart.image.width+5)*i;
			scratchPoint.y = rangeStart.position.y;
			graphics.addPlain(dotImage, scratchPoint,tint);
		}
	}
	
	
	/**
	 * Picks the description image for selectedTower. It returns null for the three special
	 * buttons, which have no description.
	 */
	private Texture getInfoImage(Widget forButton) {
		if (selectedTower == gunButton) {
			return tower1Info;
		} else if (selectedTower == laserButton) {
			return tower2Info;
		} else if (selectedTower == fireButton) {
			return tower3Info;
		} else if (selectedTower == empButton) {
			return tower4Info;
		} else if (selectedTower == canonButton) {
			return tower5Info;
		} else if (selectedTower == rocketButton) {
			return tower6Info;
		} else if (selectedTower == flakButton) {
			return tower7Info;
		} else if (selectedTower == artilleryButton) {
			return tower8Info;
		} else if (selectedTower == bombButton) {
			return tower9Info;
		} else if (selectedTower == mineButton) {
			return tower10Info;
		} else if (selectedTower == wallButton) {
			return tower11Info;
		} else if (selectedTower == efieldButton) {
			return tower12Info;
		} else if (selectedTower == supportDamageButton) {
			return tower13Info;
		} else if (selectedTower == supportRangeButton) {
			return tower14Info;
		}
		return null;
	}
	
	/**
	 * buy1Button is visible only when updateAffordability found the price within gamerScore, so
	 * its visibility stands in for the coin check; otherwise the refusal sound fires.
	 */
	private void onBuyPressed() {
		if (buy1Button.visible) {
			buySelectedTower();
			pickAmmoSound.fire();
		} else {
			wrongSound.fire();
		}
		
	}
	
	/**
	 * Toggles between the description image and the normal stats view. Closing goes through
	 * selectTower, which hides the description and rebuilds the detail area for the same
	 * selection.
	 */
	private void showTowerDescription() {
		if (towerDescription.visible) {
			selectTower(selectedTower);
		} else {
			// Both stat panels are hidden so that the description image takes their place.
			towerInfo1.visible = false;
			towerInfo2.visible = false;
			towerDescription.setImage(getInfoImage(selectedTower));
			towerDescription.visible = true;
	
		}
	}

	/**
	 * Spends upgradeCost for one damage level of the selected tower. The three conditions require
	 * enough coins, an owned selected tower, and a visible damage button, which showTowerInfo and
	 * update allow only for an owned combat tower below its damageBars cap. Example: 1200 coins
	 * drop to 700 and damage goes from 2 to 3. The save is written at once.
	 */
	private void upgradeDamage() {
		if (gamerScore >= upgradeCost && selectedTower.visible && powerupDamageButton.visible) {
			gamerScore -= upgradeCost;
			coinsText.text = Integer.toString(gamerScore);
			// Changes the gameScreen stats object directly, so the new level is what gameScreen
			// holds and what saveGame stores just below.
			selectedTowerStats.damage++;
			saveGame();
			pickAmmoSound.fire();
		} else {
			wrongSound.fire();
		}
	}


	/**
	 * Same rules as upgradeDamage, applied to fireRate against fireRateBars.
	 */
	private void upgradeFirerate() {
		if (gamerScore >= upgradeCost && selectedTower.visible && powerupFirerateButton.visible) {
			gamerScore -= upgradeCost;
			coinsText.text = Integer.toString(gamerScore);
			selectedTowerStats.fireRate++;
			saveGame();
			pickAmmoSound.fire();
		} else {
			wrongSound.fire();
		}
	}



	/**
	 * Same rules as upgradeDamage, applied to range against rangeBars. As with the other two,
	 * update hides the button on the next frame once the cap is reached.
	 */
	private void upgradeRange() {
		if (gamerScore >= upgradeCost && selectedTower.visible && powerupRangeButton.visible) {
			gamerScore -= upgradeCost;
			coinsText.text = Integer.toString(gamerScore);
			selectedTowerStats.range++;
			saveGame();
			pickAmmoSound.fire();
		} else {
			wrongSound.fire();
		}
	}



	/**
	 * Drops focus from every navigable shop button so the caller can give it to exactly one. The
	 * video reward button is skipped when the layout has none.
	 */
	void clearButtonSelection() {
		if (videoRewardButton != null) videoRewardButton.selected = false;
		buyCoinsButton.selected = false;
		infoButton.selected = false;
		buy1Button.selected = false;
		levelChooserButton.selected = false;
		levelChooser2Button.selected = false;
		gunButton.selected = false;
		bombButton.selected = false;
		laserButton.selected = false;
		fireButton.selected = false;
		empButton.selected = false;
		canonButton.selected = false;
		rocketButton.selected = false;
		flakButton.selected = false;
		artilleryButton.selected = false;
		efieldButton.selected = false;
		wallButton.selected = false;
		mineButton.selected = false;
		supportDamageButton.selected = false;
		supportRangeButton.selected = false;
		powerupRangeButton.selected = false;
		powerupFirerateButton.selected = false;
		powerupDamageButton.selected = false;
		specialSplashButton.selected = false;
		specialAirButton.selected = false;
		specialAtomButton.selected = false;
	}
	
	/**
	 * Same for the six coin-pack buttons inside the purchase panel, which keep their own focus
	 * separate from the shop buttons.
	 */
	void clearSkuSelection() {
		sku1Button.selected = false;
		sku2Button.selected = false;
		sku3Button.selected = false;
		sku4Button.selected = false;
		sku5Button.selected = false;
		sku6Button.selected = false;
	}
	
	
	/**
	 * Draws in layers between addBegin and init: the optional background, the layout, the
	 * selector, the level dots, and last the purchase panel.
	 */
	public void draw(Color tint) {
		graphics.addBegin();
		if (background != null) {
			graphics.addPlain(background, Vec2.scratch, tint);
		}
		
		Widget selection = selectedTower;
		// The panel is hidden while the layout draws and is then drawn alone at the end, so the
		// selector and level dots land beneath it rather than on top.
		boolean showPurchasePanel = purchasePanel.visible;
		if (showPurchasePanel) {
			purchasePanel.visible = false;
		}
		
		gui.draw(tint);
		if (selection != null) {
			// The selector sits 16 to the left of the button. Special buttons get a y offset of 78
			// and all others 250, so a button at y 100 puts it at 350, or at 178 for a special.
			scratchPoint.x = selection.position.x-16;
	
			if (selection == specialAtomButton
					|| selection == specialAirButton
					|| selection == specialSplashButton) {
				scratchPoint.y = selection.position.y+78;
			} else {
				scratchPoint.y = selection.position.y+250;
			}
			graphics.addPlain(shopSelector, scratchPoint,tint);
		}
		// Level dots are skipped while the description image covers the stat rows, and for
		// selections with no stats.
		if (!towerDescription.visible) {
			if (selectedTowerStats != null) {
				drawTowerLevels(selectedTowerStats, tint);
			}
		}
		if (showPurchasePanel) {
			purchasePanel.visible = true;
			// visible is restored before the panel is drawn, so the rest of the frame still sees
			// the panel as open.
			purchasePanel.draw(tint);
		}
		graphics.init();
	}
	
	public void onHide() {
	}

	/**
	 * Pushes the current special levels to gameScreen, selects the gun, then clears all focus.
	 * Only when premiumUnlocked is set does the gun button get focus back; otherwise no button
	 * holds focus after this call.
	 */
	public void resetToDefaults() { 
		activity.gameScreen.setSpecialAtomLevel(specialAtomLevel);
		activity.gameScreen.setSpecialAirLevel(specialAirLevel);
		activity.gameScreen.setSpecialSplashLevel(specialSplashLevel);

		selectTower(gunButton);
		clearButtonSelection();
		if (activity.premiumUnlocked) {
			gunButton.selected = true;
		}
	}
	
	/**
	 * Restores coins, ownership, tower stats and special levels, from the given bytes if any and
	 * otherwise from the save file. Only owned combat towers have their stats read back; mine,
	 * wall, efield and the two support towers carry just an owned flag.
	 */
	public void loadSave(byte[] startValues) {
		
		XmlSource saveData = null;

		if (startValues != null) {
			saveData = XmlUtil.parseBytes(startValues);
		} else {
			saveData = XmlUtil.loadFile(saveFileName);
		}

		// With no save data, coins, unlock flags, stats and special levels all keep their current
		// values.
		if (saveData == null) return;
		
		Element saveXml = XmlUtil.getRootElement(saveData);

		gamerScore = XmlUtil.getIntAttribute(saveXml, "gamerScore");
		// Each flag both fills the gameScreen stats and sets the button and lock visibility, so
		// after a successful load the owned flags match the file.
		if (XmlUtil.getBooleanAttribute(saveXml, "gun")) {
			activity.gameScreen.gunTower.damage = XmlUtil.getIntAttribute(saveXml, "gundamage");
			activity.gameScreen.gunTower.fireRate = XmlUtil.getIntAttribute(saveXml, "gunfirerate");
			activity.gameScreen.gunTower.range = XmlUtil.getIntAttribute(saveXml, "gunrange");
			setGunEnabled(true);
		} else {
			setGunEnabled(false);
		}
		if (XmlUtil.getBooleanAttribute(saveXml, "bomb")) {
			activity.gameScreen.bombTower.damage = XmlUtil.getIntAttribute(saveXml, "bombdamage");
			activity.gameScreen.bombTower.fireRate = XmlUtil.getIntAttribute(saveXml, "bombfirerate");
			activity.gameScreen.bombTower.range = XmlUtil.getIntAttribute(saveXml, "bombrange");
			setBombEnabled(true);
		} else {
			setBombEnabled(false);
		}
		if (XmlUtil.getBooleanAttribute(saveXml, "laser")) {
			activity.gameScreen.laserTower.damage = XmlUtil.getIntAttribute(saveXml, "laserdamage");
			activity.gameScreen.laserTower.fireRate = XmlUtil.getIntAttribute(saveXml, "laserfirerate");
			activity.gameScreen.laserTower.range = XmlUtil.getIntAttribute(saveXml, "laserrange");
			setLaserEnabled(true);
		} else {
			setLaserEnabled(false);
		}
		if (XmlUtil.getBooleanAttribute(saveXml, "fire")) {
			activity.gameScreen.fireTower.damage = XmlUtil.getIntAttribute(saveXml, "firedamage");
			activity.gameScreen.fireTower.fireRate = XmlUtil.getIntAttribute(saveXml, "firefirerate");
			activity.gameScreen.fireTower.range = XmlUtil.getIntAttribute(saveXml, "firerange");
			setFireEnabled(true);
		} else {
			setFireEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "emp")) {
			activity.gameScreen.empTower.damage = XmlUtil.getIntAttribute(saveXml, "empdamage");
			activity.gameScreen.empTower.fireRate = XmlUtil.getIntAttribute(saveXml, "empfirerate");
			activity.gameScreen.empTower.range = XmlUtil.getIntAttribute(saveXml, "emprange");
			setEmpEnabled(true);
		} else {
			setEmpEnabled(false);
		}
		if (XmlUtil.getBooleanAttribute(saveXml, "canon")) {
			activity.gameScreen.cannonTower.damage = XmlUtil.getIntAttribute(saveXml, "canondamage");
			activity.gameScreen.cannonTower.fireRate = XmlUtil.getIntAttribute(saveXml, "canonfirerate");
			activity.gameScreen.cannonTower.range = XmlUtil.getIntAttribute(saveXml, "canonrange");
			setCanonEnabled(true);
		} else {
			setCanonEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "rocket")) {
			activity.gameScreen.rocketTower.damage = XmlUtil.getIntAttribute(saveXml, "rocketdamage");
			activity.gameScreen.rocketTower.fireRate = XmlUtil.getIntAttribute(saveXml, "rocketfirerate");
			activity.gameScreen.rocketTower.range = XmlUtil.getIntAttribute(saveXml, "rocketrange");
			setRocketEnabled(true);
		} else {
			setRocketEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "flak")) {
			activity.gameScreen.flakTower.damage = XmlUtil.getIntAttribute(saveXml, "flakdamage");
			activity.gameScreen.flakTower.fireRate = XmlUtil.getIntAttribute(saveXml, "flakfirerate");
			activity.gameScreen.flakTower.range = XmlUtil.getIntAttribute(saveXml, "flakrange");
			setFlakEnabled(true);
		} else {
			setFlakEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "artillery")) {
			activity.gameScreen.artilleryTower.damage = XmlUtil.getIntAttribute(saveXml, "artillerydamage");
			activity.gameScreen.artilleryTower.fireRate = XmlUtil.getIntAttribute(saveXml, "artilleryfirerate");
			activity.gameScreen.artilleryTower.range = XmlUtil.getIntAttribute(saveXml, "artilleryrange");			
			setArtilleryEnabled(true);
		} else {
			setArtilleryEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "mine")) {
			setMineEnabled(true);
		} else {
			setMineEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "efield")) {
			setEfieldEnabled(true);
		} else {
			setEfieldEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "wall")) {
			setWallEnabled(true);
		} else {
			setWallEnabled(false);
		}
		
		if (XmlUtil.getBooleanAttribute(saveXml, "supportdamage")) {
			setSupportDamageEnabled(true);
		} else {
			setSupportDamageEnabled(false);
		}

		if (XmlUtil.getBooleanAttribute(saveXml, "supportrange")) {
			setSupportRangeEnabled(true);
		} else {
			setSupportRangeEnabled(false);
		}

		// These overwrite the defaults of 2. Callers push them to gameScreen afterwards, as load
		// does.
		specialAirLevel = XmlUtil.getIntAttribute(saveXml, "specialAir");
		specialAtomLevel = XmlUtil.getIntAttribute(saveXml, "specialAtom");
		specialSplashLevel = XmlUtil.getIntAttribute(saveXml, "specialSplash");
		
		// Closes the parser's streams once every attribute has been read.
		XmlUtil.closeStreams(saveData);
	}
	
	/**
	 * Completes a purchase of the selected item at pendingCost, the price showTowerInfo last
	 * offered. Towers become owned through their enable method; specials stay buyable and instead
	 * gain one level. Example: air at 150 with 400 coins leaves 250 and raises specialAirLevel
	 * from 2 to 3. The detail area is then rebuilt and the save written.
	 */
	void buySelectedTower() {
		gamerScore -= pendingCost;
		coinsText.text = Integer.toString(gamerScore);
		// Marks the button as owned. saveGame reads this flag, so it has to be set before the save
		// at the end.
		selectedTower.visible = true;
		if (selectedTower == gunButton) {
			setGunEnabled(true);
		} else if (selectedTower == bombButton) {
			setBombEnabled(true);
		} else if (selectedTower == laserButton) {
			setLaserEnabled(true);
		} else if (selectedTower == fireButton) {
			setFireEnabled(true);
		} else if (selectedTower == empButton) {
			setEmpEnabled(true);
		} else if (selectedTower == canonButton) {
			setCanonEnabled(true);
		} else if (selectedTower == rocketButton) {
			setRocketEnabled(true);
		} else if (selectedTower == flakButton) {
			setFlakEnabled(true);
		} else if (selectedTower == artilleryButton) {
			setArtilleryEnabled(true);
		} else if (selectedTower == efieldButton) {
			setEfieldEnabled(true);
		} else if (selectedTower == wallButton) {
			setWallEnabled(true);
		} else if (selectedTower == mineButton) {
			setMineEnabled(true);
		} else if (selectedTower == supportDamageButton) {
			setSupportDamageEnabled(true);
		} else if (selectedTower == supportRangeButton) {
			setSupportRangeEnabled(true);
		} else if (selectedTower == specialAtomButton) {
			specialAtomLevel++;
			activity.gameScreen.setSpecialAtomLevel(specialAtomLevel);
		} else if (selectedTower == specialAirButton) {
			specialAirLevel++;
			activity.gameScreen.setSpecialAirLevel(specialAirLevel);
		} else if (selectedTower == specialSplashButton) {
			specialSplashLevel++;
			activity.gameScreen.setSpecialSplashLevel(specialSplashLevel);
		} 
		// The rebuild now shows the owned view: price cleared, Buy hidden and, for combat towers,
		// upgrades enabled. For specials it prices the next level again.
		showTowerInfo(selectedTower);
		saveGame();
	}
	/**
	 * Writes the whole shop state to the save file in one pass: coins, an owned flag per tower
	 * taken from its button's visibility, damage, fire rate and range for owned combat towers, and
	 * the three special levels. Attribute names must match those read in loadSave; their order
	 * does not matter.
	 */
	public void saveGame() {
		saveDocument = XmlUtil.startXmlDocument(saveFileName, "data");

		String gamerScoreStr = Integer.toString(gamerScore);
		XmlUtil.addAttribute(saveDocument, "gamerScore", gamerScoreStr);
		
		// Stats are written only for owned towers, so a locked tower's levels are neither saved
		// here nor restored by loadSave.
		if (gunButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "gun", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.gunTower.damage);
		XmlUtil.addAttribute(saveDocument, "gundamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.gunTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "gunfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.gunTower.range);
		XmlUtil.addAttribute(saveDocument, "gunrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "gun", booleanStr);
		}
		
		
		if (laserButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "laser", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.laserTower.damage);
		XmlUtil.addAttribute(saveDocument, "laserdamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.laserTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "laserfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.laserTower.range);
		XmlUtil.addAttribute(saveDocument, "laserrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "laser", booleanStr);
		}
		
		if (fireButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "fire", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.fireTower.damage);
		XmlUtil.addAttribute(saveDocument, "firedamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.fireTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "firefirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.fireTower.range);
		XmlUtil.addAttribute(saveDocument, "firerange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "fire", booleanStr);
		}
		
		if (empButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "emp", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.empTower.damage);
		XmlUtil.addAttribute(saveDocument, "empdamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.empTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "empfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.empTower.range);
		XmlUtil.addAttribute(saveDocument, "emprange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "emp", booleanStr);
		}
		
		if (canonButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "canon", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.cannonTower.damage);
		XmlUtil.addAttribute(saveDocument, "canondamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.cannonTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "canonfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.cannonTower.range);
		XmlUtil.addAttribute(saveDocument, "canonrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "canon", booleanStr);
		}
		
		if (rocketButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "rocket", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.rocketTower.damage);
		XmlUtil.addAttribute(saveDocument, "rocketdamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.rocketTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "rocketfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.rocketTower.range);
		XmlUtil.addAttribute(saveDocument, "rocketrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "rocket", booleanStr);
		}
		
		if (flakButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "flak", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.flakTower.damage);
		XmlUtil.addAttribute(saveDocument, "flakdamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.flakTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "flakfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.flakTower.range);
		XmlUtil.addAttribute(saveDocument, "flakrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "flak", booleanStr);
		}
		
		if (artilleryButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "artillery", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.artilleryTower.damage);
		XmlUtil.addAttribute(saveDocument, "artillerydamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.artilleryTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "artilleryfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.artilleryTower.range);
		XmlUtil.addAttribute(saveDocument, "artilleryrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "artillery", booleanStr);
		}
		
		if (bombButton.visible) {

			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "bomb", booleanStr);
			
		String damageStr = Integer.toString(activity.gameScreen.bombTower.damage);
		XmlUtil.addAttribute(saveDocument, "bombdamage", damageStr);
		
		String firerateStr = Integer.toString(activity.gameScreen.bombTower.fireRate);
		XmlUtil.addAttribute(saveDocument, "bombfirerate", firerateStr);
		
		String rangeStr = Integer.toString(activity.gameScreen.bombTower.range);
		XmlUtil.addAttribute(saveDocument, "bombrange", rangeStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "bomb", booleanStr);
		}
		
		// Non-combat towers store only ownership, matching loadSave.
		if (mineButton.visible) {
			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "mine", booleanStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "mine", booleanStr);
		}
		if (wallButton.visible) {
			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "wall", booleanStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "wall", booleanStr);
		}

		if (efieldButton.visible) {
			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "efield", booleanStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "efield", booleanStr);
		}

		if (supportDamageButton.visible) {
			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "supportdamage", booleanStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "supportdamage", booleanStr);
		}

		if (supportRangeButton.visible) {
			String booleanStr = Boolean.toString(true);
			XmlUtil.addAttribute(saveDocument, "supportrange", booleanStr);
		} else {
			String booleanStr = Boolean.toString(false);
			XmlUtil.addAttribute(saveDocument, "supportrange", booleanStr);
		}

		//special attacks
		String specialAirLevelStr = Integer.toString(specialAirLevel);
		XmlUtil.addAttribute(saveDocument, "specialAir", specialAirLevelStr);
		String specialAtomLevelStr = Integer.toString(specialAtomLevel);
		XmlUtil.addAttribute(saveDocument, "specialAtom", specialAtomLevelStr);
		String specialSplashLevelStr = Integer.toString(specialSplashLevel);
		XmlUtil.addAttribute(saveDocument, "specialSplash", specialSplashLevelStr);
		
		XmlUtil.saveDocument(saveDocument, saveFileName, "data");
	}

	/**
	 * Records costAmount as the pending price, shows it in costText, and shows Buy only when
	 * gamerScore covers it; the return value reports the same result. Example: a cost of 450 with
	 * 400 coins hides Buy and returns false, while exactly 450 coins counts as affordable.
	 */
	boolean updateAffordability(int costAmount) {
		pendingCost = costAmount;
		costText.text = Integer.toString(costAmount);
		if (pendingCost <= gamerScore) {
			buy1Button.visible = true;
			
			return true;
		} else {
			buy1Button.visible = false;
			return false;
		}
	}
	
	/**
	 * Fills each pack's price text from the activity, then centres it in its button: x = left +
	 * (button width - text width) / 2, and y likewise plus 5. Example: a 300-wide button at left
	 * 100 with 80-wide text puts the text at x 210. The texts are set first because the centring
	 * reads their widths.
	 */
	void layoutPurchasePanel() {
		sku1Cost.setText(activity.sku1Price); 
		sku2Cost.setText(activity.sku2Price); 
		sku3Cost.setText(activity.sku3Price); 
		sku4Cost.setText(activity.sku4Price); 
		sku5Cost.setText(activity.sku5Price); 
		sku6Cost.setText(activity.sku6Price); 

		//align the sku price in the middle of the button
		scratchPoint.x = sku1Button.left+(sku1Button.image.width - sku1Cost.width)/2;
		scratchPoint.y = sku1Button.top+(sku1Button.image.height - sku1Cost.height)/2+5;
		sku1Cost.setPosition(scratchPoint);
		scratchPoint.x = sku2Button.left+(sku2Button.image.width - sku2Cost.width)/2;
		scratchPoint.y = sku2Button.top+(sku2Button.image.height - sku2Cost.height)/2+5;
		sku2Cost.setPosition(scratchPoint);
		scratchPoint.x = sku3Button.left+(sku3Button.image.width - sku3Cost.width)/2;
		scratchPoint.y = sku3Button.top+(sku3Button.image.height - sku3Cost.height)/2+5;
		sku3Cost.setPosition(scratchPoint);
		scratchPoint.x = sku4Button.left+(sku4Button.image.width - sku4Cost.width)/2;
		scratchPoint.y = sku4Button.top+(sku4Button.image.height - sku4Cost.height)/2+5;
		sku4Cost.setPosition(scratchPoint);
		scratchPoint.x = sku5Button.left+(sku5Button.image.width - sku5Cost.width)/2;
		scratchPoint.y = sku5Button.top+(sku5Button.image.height - sku5Cost.height)/2+5;
		sku5Cost.setPosition(scratchPoint);
		scratchPoint.x = sku6Button.left+(sku6Button.image.width - sku6Cost.width)/2;
		scratchPoint.y = sku6Button.top+(sku6Button.image.height - sku6Cost.height)/2+5;
		sku6Cost.setPosition(scratchPoint);
		
		
	}
	
	/**
	 * Per-frame shop logic, in this order: refresh buttons tied to activity state, hide maxed
	 * upgrades, handle key input, handle touch input, tick sounds and animations, then handle a
	 * pending system back press.
	 */
	public void update(float dt) {
		// Buy-coins is offered only while activity.readyForInput() is true, and the reward button
		// only while an ad is loaded; both are re-checked every frame.
		if (!activity.readyForInput()) {
			buyCoinsButton.visible = false;
		} else {
			buyCoinsButton.visible = true;
		}
		if (videoRewardButton != null) {
			if (activity.isRewardAdLoaded()) {
				videoRewardButton.visible = true;
			} else {
				videoRewardButton.visible = false;
			}
		}

		// Runs every frame because the upgrade methods do not rebuild the detail area. Once a
		// level reaches its bar count, the button and its price disappear; for example, damage 5
		// of 5 bars hides powerupDamageButton.
		if (selectedTowerStats != null) {
			if (selectedTowerStats.damage >= selectedTowerStats.damageBars) {
				powerupDamageButton.visible = false;
				costDamage.visible = false;
			}
			if (selectedTowerStats.fireRate >= selectedTowerStats.fireRateBars) {
				powerupFirerateButton.visible = false;
				costFirerate.visible = false;
			}
			if (selectedTowerStats.range >= selectedTowerStats.rangeBars) {
				powerupRangeButton.visible = false;
				costRange.visible = false;
			}
		}

		// Key input. back closes the panel or leaves for the level chooser; otherwise at most one
		// branch runs, chosen by whichever button holds focus. Inside a branch, select activates
		// that button and each direction clears focus and moves it to a fixed neighbour. If
		// several directions arrive in one frame, the last one checked wins.
		InputState actionInput = activity.readInput(dt);
		if (actionInput != null) {
			if (actionInput.back) {
				if (purchasePanel.visible) {
					purchasePanel.visible = false;
				} else {
					// Leaving needs no save, because every coin or unlock change was written when
					// it happened.
					activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
				}
			}
            // While the panel is open, all keys go to it and the shop buttons behind it are not
            // navigated.
            if (purchasePanel.visible) {
            	updatePurchasePanel(actionInput);
    		} else if (infoButton.selected) {
				if (actionInput.select) {
					showTowerDescription();
				}
				if (actionInput.dy < 0) {
					clearButtonSelection();
					levelChooserButton.selected = true;
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					powerupDamageButton.selected = true;
				}							
				if (actionInput.dx > 0) {
					clearButtonSelection();
					buy1Button.selected = true;
				}
				if (actionInput.dx < 0) {
					clearButtonSelection();
					rocketButton.selected = true;
				}
			} else if (buyCoinsButton.selected) {
				if (actionInput.select) {
					clearButtonSelection(); 
					clearSkuSelection();
					purchasePanel.visible = true;
    				sku1Button.selected = true;
				}
			    if (actionInput.dy < 0) {
					clearButtonSelection();
					specialAtomButton.selected = true;
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					canonButton.selected = true;
				}
				if (actionInput.dx > 0) {
					// Moving right reaches the reward button only when the layout has one and an
					// ad is loaded.
					if (videoRewardButton != null && videoRewardButton.visible) {
						clearButtonSelection();
						videoRewardButton.selected = true;
					}
				}
				if (actionInput.dx < 0) {
					clearButtonSelection();
					buy1Button.selected = true;
				}
				if (actionInput.dx < 0) {
					if (videoRewardButton != null && videoRewardButton.visible) {
						clearButtonSelection();
						buy1Button.selected = true;
					}
				}
			} else if (videoRewardButton != null && videoRewardButton.selected) {
				// Showing the ad hands focus straight to the cannon button.
				if (actionInput.select) {
					activity.showRewardAd();
					videoRewardButton.selected = false;
					canonButton.selected = true;
				}
			    if (actionInput.dy < 0) {
					clearButtonSelection();
					specialAtomButton.selected = true;
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					canonButton.selected = true;
				}
				if (actionInput.dx > 0) {
					clearButtonSelection();
					buy1Button.selected = true;
				}
				if (actionInput.dx < 0) {
					if (buyCoinsButton != null && buyCoinsButton.visible) {
						clearButtonSelection();
						buyCoinsButton.selected = true;
					}
				}
			} else if (levelChooserButton.selected) {
				if (actionInput.select) {
					activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
				}

			    if (actionInput.dy < 0) {
					clearButtonSelection();
					powerupRangeButton.selected = true;
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					buy1Button.selected = true;
				}							
				
				if (actionInput.dx < 0) {
					clearButtonSelection();
					specialAirButton.selected = true;
				}
				if (actionInput.dx > 0) {
					clearButtonSelection();
					levelChooser2Button.selected = true;
				}			}
				else if (levelChooser2Button.selected) {
				if (actionInput.select) {
					activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
				}
				if (actionInput.dy < 0) {
					clearButtonSelection();
					powerupRangeButton.selected = true;
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					buy1Button.selected = true;
				}	
				if (actionInput.dx < 0) {
					clearButtonSelection();
					levelChooserButton.selected = true;
				}
				if (actionInput.dx > 0) {
					clearButtonSelection();
					supportDamageButton.selected = true;
				}			
			
			}
			else if (gunButton.selected) {

				// Select calls selectTower even for a locked tower whose button is hidden.
				// Navigation can rest on hidden buttons, which is how a locked tower's price and
				// Buy button are reached.
				if (actionInput.select) {
					selectTower(gunButton);
				}
				// Up-moves from gun, laser, fire and emp share one order: buy-coins if shown, then
				// the reward button if shown, then a fixed fallback button.
				if (actionInput.dy < 0) {
					clearButtonSelection();
					if (buyCoinsButton.visible) {
						buyCoinsButton.selected = true;
					} else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
						supportDamageButton.selected = true;
					}
				}
				if (actionInput.dy > 0) {
					clearButtonSelection();
					bombButton.selected = true;
				}							
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    buy1Button.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    laserButton.selected = true;
			    }
			}
			else if (bombButton.selected) {				if (actionInput.select) {
					selectTower(bombButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    buy1Button.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    flakButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    gunButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    supportDamageButton.selected = true;
			    }
			} 
			else if (laserButton.selected) {

				if (actionInput.select) {
					selectTower(laserButton);
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    supportRangeButton.selected = true;
				    }
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    flakButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    gunButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    fireButton.selected = true;
			    }
			} 				else if (fireButton.selected) {
				if (actionInput.select) {
					selectTower(fireButton);
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    specialSplashButton.selected = true;
				    }
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    artilleryButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    laserButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    empButton.selected = true;
			    }
			} 
			else if (empButton.selected) {				if (actionInput.select) {
					selectTower(empButton);
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
 				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    specialSplashButton.selected = true;
				    }
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    mineButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    fireButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    canonButton.selected = true;
			    }
			} 
			
			else if (canonButton.selected) {
				if (actionInput.select) {
					selectTower(canonButton);
				}
			    // Canon and rocket reverse that order and try the reward button before buy-coins.
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
 				    } else if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
					} else {
					    specialAtomButton.selected = true;
				    }
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    wallButton.selected = true;
 				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    empButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    rocketButton.selected = true;
			    }
			} 				else if (rocketButton.selected) {
				if (actionInput.select) {
					selectTower(rocketButton);
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
				    } else if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
					} else {
					    specialAirButton.selected = true;
				    }
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    efieldButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    canonButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    infoButton.selected = true;
			    }
			} 
			else if (flakButton.selected) {
				if (actionInput.select) {
					selectTower(flakButton);
				}
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    artilleryButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    bombButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    laserButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    supportRangeButton.selected = true;
			    }
			} 
			else if (artilleryButton.selected) {
				if (actionInput.select) {
					selectTower(artilleryButton);
				}
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    mineButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    flakButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    fireButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    specialSplashButton.selected = true;
			    }
			} 
			else if (efieldButton.selected) {
				if (actionInput.select) {
					selectTower(efieldButton);
				}
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    infoButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    wallButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    rocketButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    specialAirButton.selected = true;
			    }
			} 
			else if (wallButton.selected) {
				if (actionInput.select) {
					selectTower(wallButton);
				}
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    efieldButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    mineButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    canonButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    specialAtomButton.selected = true;
			    }
			} 
			else if (mineButton.selected) {
				if (actionInput.select) {
					selectTower(mineButton);
				}
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    wallButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    artilleryButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    empButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    specialSplashButton.selected = true;
			    }
			} 
			else if (supportDamageButton.selected) {
				if (actionInput.select) {
					selectTower(supportDamageButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    buy1Button.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    supportRangeButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    bombButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    gunButton.selected = true;
				    }
			    }
			} 
			else if (supportRangeButton.selected) {
				if (actionInput.select) {
					selectTower(supportRangeButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    supportDamageButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    specialSplashButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    flakButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    laserButton.selected = true;
				    }
			    }
			} 
			else if (powerupDamageButton.selected) {
				// Upgrade buttons act directly instead of selecting anything; their methods check
				// coins, ownership and caps themselves.
				if (actionInput.select) {
					upgradeDamage();
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    buy1Button.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    powerupFirerateButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    rocketButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    gunButton.selected = true;
			    }
			} 
			else if (powerupFirerateButton.selected) {
				if (actionInput.select) {
					upgradeFirerate();
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    powerupDamageButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    powerupRangeButton.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    efieldButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    bombButton.selected = true;
			    }
			} 
			else if (powerupRangeButton.selected) {
				if (actionInput.select) {
					upgradeRange();
				}
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    powerupFirerateButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    levelChooser2Button.selected = true;
			    }
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    efieldButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    bombButton.selected = true;
			    }
			} 
			else if (specialSplashButton.selected) {
				if (actionInput.select) {
					selectTower(specialSplashButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    supportRangeButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    specialAtomButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    mineButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    empButton.selected = true;
				    }
			    }
			} 
			else if (specialAirButton.selected) {
				if (actionInput.select) {
					selectTower(specialAirButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    specialAtomButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    infoButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    efieldButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    rocketButton.selected = true;
				    }
			    }
			} 
			else if (specialAtomButton.selected) {
				if (actionInput.select) {
					selectTower(specialAtomButton);
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    specialSplashButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    specialAirButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    wallButton.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    if (buyCoinsButton.visible) {
					    buyCoinsButton.selected = true;
				    } else if (videoRewardButton != null && videoRewardButton.visible) {
						videoRewardButton.selected = true;
					} else {
					    canonButton.selected = true;
				    }
			    }
			} 
			else if (buy1Button.selected) {
				// Buy charges pendingCost for whatever the detail area currently offers.
				if (actionInput.select) {
					onBuyPressed();
				}
			    if (actionInput.dx < 0) {
				    clearButtonSelection();
				    infoButton.selected = true;
			    }
			    if (actionInput.dx > 0) {
				    clearButtonSelection();
				    gunButton.selected = true;
			    }
			    if (actionInput.dy < 0) {
				    clearButtonSelection();
				    levelChooser2Button.selected = true;
			    }
			    if (actionInput.dy > 0) {
				    clearButtonSelection();
				    powerupDamageButton.selected = true;
			    }
			} 
		}
		
		// Touch is read only while key input is inactive, so only one of the two drives the shop
		// in a frame; only touch point 0 is checked.
		if (!activity.keyInput.isActive() && activity.touchInput.isActive()) {
			Vec2 touch = activity.touchInput.getPosition(0);
        	
			if (purchasePanel.visible) {
				//while the purchase panel is open, touches go to it
				handlePurchaseTouch(touch);
			} else {
			
				// This first chain covers info, buy-coins and the reward ad. The chain below is
				// separate and tests the same touch as well.
				if (infoButton.containsPoint(touch.x, touch.y) && infoButton.visible) {
					showTowerDescription();
				} else if (buyCoinsButton.containsPoint(touch.x, touch.y) && buyCoinsButton.visible) {
					// A touch opens the panel without focusing a pack. updatePurchasePanel focuses
					// sku1 later, but only under premiumUnlocked.
					purchasePanel.visible = true;
				} else if (videoRewardButton != null && videoRewardButton.containsPoint(touch.x, touch.y) && videoRewardButton.visible) {
					// By touch the ad starts at once, whereas by keys the reward button must first
					// take focus and then be selected.
					activity.showRewardAd();
				}
				
                // Tower hits ignore visibility, so touching a locked tower selects it and shows
                // its price and Buy button. Upgrade hits do check visibility, and their methods
                // check again.
                if (levelChooserButton.containsPoint(touch.x, touch.y)) { 
                	activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_MENU);
                } else if (levelChooser2Button.containsPoint(touch.x, touch.y)) {
                	activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
                } else if (gunButton.containsPoint(touch.x, touch.y)) {
                    selectTower(gunButton);
                } else if (bombButton.containsPoint(touch.x, touch.y)
                		) {
                	selectTower(bombButton);
                } else if (laserButton.containsPoint(touch.x, touch.y)) {
                	selectTower(laserButton);
                } else if (fireButton.containsPoint(touch.x, touch.y)) {
                	selectTower(fireButton);
                } else if (empButton.containsPoint(touch.x, touch.y)) {
                	selectTower(empButton);
                } else if (canonButton.containsPoint(touch.x, touch.y)) {
                	selectTower(canonButton);
                } else if (rocketButton.containsPoint(touch.x, touch.y)) {
                	selectTower(rocketButton);
                } else if (flakButton.containsPoint(touch.x, touch.y)) {
                	selectTower(flakButton);
                } else if (artilleryButton.containsPoint(touch.x, touch.y)) {
                	selectTower(artilleryButton);
                } else if (efieldButton.containsPoint(touch.x, touch.y)) {
                	selectTower(efieldButton);
                } else if (wallButton.containsPoint(touch.x, touch.y)) {
                	selectTower(wallButton);
                } else if (mineButton.containsPoint(touch.x, touch.y)) {
                	selectTower(mineButton);
                } else if (supportDamageButton.containsPoint(touch.x, touch.y)) {
                	selectTower(supportDamageButton);
                } else if (supportRangeButton.containsPoint(touch.x, touch.y)) {
                	selectTower(supportRangeButton);
                }
                else if (powerupDamageButton.containsPoint(touch.x, touch.y) && powerupDamageButton.visible) {
                	upgradeDamage();
                }
                else if (powerupFirerateButton.containsPoint(touch.x, touch.y) && powerupFirerateButton.visible) {
                	upgradeFirerate();
                }
                else if (powerupRangeButton.containsPoint(touch.x, touch.y) && powerupRangeButton.visible) {
                	upgradeRange();
                }
                else if (specialSplashButton.containsPoint(touch.x, touch.y)) {
                	selectTower(specialSplashButton);
                }
                else if (specialAirButton.containsPoint(touch.x, touch.y)) {
                	selectTower(specialAirButton);
                }
                else if (specialAtomButton.containsPoint(touch.x, touch.y)) {
                	selectTower(specialAtomButton);
                } else if (buy1Button.containsPoint(touch.x, touch.y)) {
                	onBuyPressed();
                }
			}
		}
		
        // Sound timers and layout animations advance every frame, including while the panel is
        // open.
        wrongSound.tick(dt);
        pickAmmoSound.tick(dt);
		gui.updateAnimations(dt);
		// A system back press is handled like the back key: it closes the panel first, and
		// otherwise leaves for the level chooser.
		if (activity.consumeBackPressed()) {
			if (purchasePanel.visible) {
				purchasePanel.visible = false;
			} else {
				activity.setGameMode(SwampDefense2Activity.GameMode.GMODE_LEVELCHOOSER);
			}
		}
	}

	/**
	 * Builds the screen and must run before update or draw. It loads textures and the layout,
	 * looks up every widget by name, applies default unlocks, creates the sounds, restores the
	 * save and selects the gun. The widget lookups must come before the enable calls and loadSave,
	 * which use those fields.
	 */
	public void load(SoundCache soundCache) {

		gui = new LayoutNode(activity); 
		
		dotImage = activity.textures.load("gfx/dot1");
		shopSelector = activity.textures.load("gfx/shopSelector");

		tower1Label = activity.textures.load(activity.imageFolder+"tower1text.png");
		tower2Label = activity.textures.load(activity.imageFolder+"tower2text.png");
		tower3Label = activity.textures.load(activity.imageFolder+"tower3text.png");
		tower4Label = activity.textures.load(activity.imageFolder+"tower4text.png");
		tower5Label = activity.textures.load(activity.imageFolder+"tower5text.png");
		tower6Label = activity.textures.load(activity.imageFolder+"tower6text.png");
		tower7Label = activity.textures.load(activity.imageFolder+"tower7text.png");		
		tower8Label = activity.textures.load(activity.imageFolder+"tower8text.png");
		tower9Label = activity.textures.load(activity.imageFolder+"tower9text.png");
		tower10Label = activity.textures.load(activity.imageFolder+"tower10text.png");		
		tower11Label = activity.textures.load(activity.imageFolder+"tower11text.png");
		tower12Label = activity.textures.load(activity.imageFolder+"tower12text.png");
		tower13Label = activity.textures.load(activity.imageFolder+"tower13text.png");		
		tower14Label = activity.textures.load(activity.imageFolder+"tower14text.png");
		

		tower1Info = activity.textures.load(activity.imageFolder+"tower1info.png");
		tower2Info = activity.textures.load(activity.imageFolder+"tower2info.png");
		tower3Info = activity.textures.load(activity.imageFolder+"tower3info.png");
		tower4Info = activity.textures.load(activity.imageFolder+"tower4info.png");
		tower5Info = activity.textures.load(activity.imageFolder+"tower5info.png");
		tower6Info = activity.textures.load(activity.imageFolder+"tower6info.png");
		tower7Info = activity.textures.load(activity.imageFolder+"tower7info.png");		
		tower8Info = activity.textures.load(activity.imageFolder+"tower8info.png");
		tower9Info = activity.textures.load(activity.imageFolder+"tower9info.png");
		tower10Info = activity.textures.load(activity.imageFolder+"tower10info.png");		
		tower11Info = activity.textures.load(activity.imageFolder+"tower11info.png");
		tower12Info = activity.textures.load(activity.imageFolder+"tower12info.png");
		tower13Info = activity.textures.load(activity.imageFolder+"tower13info.png");		
		tower14Info = activity.textures.load(activity.imageFolder+"tower14info.png");		
		
		
		// A shopBackground of 0 uses the layout that has its own backdrop. Any other value loads
		// the layout without one, passes the value to loadLayout and sets a separate background
		// texture for draw.
		if (activity.shopBackground == 0) {
			gui.loadLayout("shop.xml", 0, 0, 0.0f, 0.0f);
		} else {
			gui.loadLayout("shopNoBG.xml", 0, activity.shopBackground, 0.0f, 0.0f);
			background = soundCache.getSound("gfx/quad/standardBack");
		}
        // Buttons are cast to LayoutNode for their selected flag, buttonImage and hit testing.
        // Every name looked up here must exist in the layout, because its result is used on the
        // next line.
        infoButton = (LayoutNode)gui.findByName("infobutton");
        infoButton.buttonImage = activity.shopInfoButtonImage;
		towerDescription = gui.findByName("towerdescription");
		coinsText = gui.findByName("coins");
		iconStar = gui.findByName("iconStar");
	    levelChooserButton = (LayoutNode)gui.findByName("levelchooser");
		levelChooserButton.buttonImage = activity.shopHomeButtonImage;

		textDamage = gui.findByName("textDamage");
		textDamage.setImage(activity.textures.load(activity.imageFolder+"textShopDamage.png"));
		textFirerate = gui.findByName("textFirerate");
		textFirerate.setImage(activity.textures.load(activity.imageFolder+"textShopFirerate.png"));
		textRange = gui.findByName("textRange");
		textRange.setImage(activity.textures.load(activity.imageFolder+"textShopRange.png"));

	    gunButton = (LayoutNode)gui.findByName("gun");
		gunButton.buttonImage = activity.shopUpgradeButtonImage;
		bombButton = (LayoutNode)gui.findByName("bomb");
		bombButton.buttonImage = activity.shopUpgradeButtonImage;
		laserButton = (LayoutNode)gui.findByName("laser");
		laserButton.buttonImage = activity.shopUpgradeButtonImage;
		fireButton = (LayoutNode)gui.findByName("fire");
		fireButton.buttonImage = activity.shopUpgradeButtonImage;
		empButton = (LayoutNode)gui.findByName("emp");
		empButton.buttonImage = activity.shopUpgradeButtonImage;
		canonButton = (LayoutNode)gui.findByName("canon");
		canonButton.buttonImage = activity.shopUpgradeButtonImage;
				
		rocketButton = (LayoutNode)gui.findByName("rocket");
		rocketButton.buttonImage = activity.shopUpgradeButtonImage;
		flakButton = (LayoutNode)gui.findByName("flak");
		flakButton.buttonImage = activity.shopUpgradeButtonImage;
		
		artilleryButton = (LayoutNode)gui.findByName("artillery");
		artilleryButton.buttonImage = activity.shopUpgradeButtonImage;
		efieldButton = (LayoutNode)gui.findByName("efield");
		efieldButton.buttonImage = activity.shopUpgradeButtonImage;
		wallButton = (LayoutNode)gui.findByName("wall");
		wallButton.buttonImage = activity.shopUpgradeButtonImage;
		mineButton = (LayoutNode)gui.findByName("mine");
		mineButton.buttonImage = activity.shopUpgradeButtonImage;
		supportDamageButton = (LayoutNode)gui.findByName("supportdamage");
		supportDamageButton.buttonImage = activity.shopUpgradeButtonImage;
		supportRangeButton = (LayoutNode)gui.findByName("supportrange");
		supportRangeButton.buttonImage = activity.shopUpgradeButtonImage;

		//ads/buy coins
		buyCoinsButton = (LayoutNode)gui.findByName("buyCoins");
		buyCoinsButton.buttonImage = activity.shopBuyButtonImage;
		buyCoinsButton.setImage(soundCache.getSound(activity.imageFolder+"buttonShopBuyCoins.png"));

		// The reward button is optional and may be absent from the layout; every use checks for
		// null. It starts hidden until update sees a loaded ad.
		videoRewardButton = (LayoutNode)gui.findByName("videoReward");
		if (videoRewardButton != null) {
			videoRewardButton.buttonImage = activity.shopBuyButtonImage;
			videoRewardButton.visible = false;
		}

		Widget textSpecials = gui.findByName("textSpecials");
		textSpecials.setImage(soundCache.getSound(activity.imageFolder+"textShopSpecials.png"));
		
		gunThumb =  gui.findByName("gunthumb");
		bombThumb =  gui.findByName("bombthumb");
		laserThumb = gui.findByName("laserthumb");
		fireThumb = gui.findByName("firethumb");
		empThumb = gui.findByName("empthumb");
		canonThumb = gui.findByName("canonthumb");
		
		rocketThumb =  gui.findByName("rocketthumb");
		flakThumb =  gui.findByName("flakthumb");
		artilleryThumb =  gui.findByName("artillerythumb");
		efieldThumb = gui.findByName("efieldthumb");
		wallThumb =  gui.findByName("wallthumb");
		mineThumb =  gui.findByName("minethumb");
		supportDamageThumb = gui.findByName("supportdamagethumb");
		supportRangeThumb =  gui.findByName("supportrangethumb");

		splashThumb =  gui.findByName("splashthumb");		
		atomThumb =  gui.findByName("atomthumb");		
		airThumb =  gui.findByName("airthumb");		
		
		// Widgets whose names end in 0 are the locked overlays that the set...Enabled methods show
		// in place of each button.
		gunLocked = gui.findByName("gun0");
		bombLocked = gui.findByName("bomb0");
		laserLocked = gui.findByName("laser0");
		fireLocked = gui.findByName("fire0");
		empLocked = gui.findByName("emp0");
		canonLocked = gui.findByName("canon0");
		
		rocketLocked = gui.findByName("rocket0");
		flakLocked = gui.findByName("flak0");		
		artilleryLocked = gui.findByName("artillery0");
		efieldLocked = gui.findByName("efield0");
		wallLocked = gui.findByName("wall0");
		mineLocked = gui.findByName("mine0");
		supportDamageLocked = gui.findByName("supportdamage0");
		supportRangeLocked = gui.findByName("supportrange0");
		
		powerupRangeButton = (LayoutNode)gui.findByName("poweruprange");
		powerupRangeButton.buttonImage = activity.shopUpgradeButtonImage;
		powerupFirerateButton = (LayoutNode)gui.findByName("powerupfirerate");
		powerupFirerateButton.buttonImage = activity.shopUpgradeButtonImage;
		powerupDamageButton = (LayoutNode)gui.findByName("powerupdamage");
		powerupDamageButton.buttonImage = activity.shopUpgradeButtonImage;
		
		powerupRangeLocked =  gui.findByName("poweruprange0");
		powerupFirerateLocked =  gui.findByName("powerupfirerate0");
		powerupDamageLocked =  gui.findByName("powerupdamage0");

		costDamage = gui.findByName("costDamage");
		costFirerate = gui.findByName("costFirerate");
		costRange = gui.findByName("costRange");
		
		specialSplashButton = (LayoutNode)gui.findByName("specialsplash");
		specialSplashButton.buttonImage = activity.shopUpgradeButtonImage;
		specialAirButton = (LayoutNode)gui.findByName("specialair");
		specialAirButton.buttonImage = activity.shopUpgradeButtonImage;
		specialAtomButton = (LayoutNode)gui.findByName("specialatom");
		specialAtomButton.buttonImage = activity.shopUpgradeButtonImage;

		specialSplashLocked =  gui.findByName("specialsplash0");
		specialAirLocked =  gui.findByName("specialair0");
		specialAtomLocked =  gui.findByName("specialatom0");
		
		towerThumb = gui.findByName("towerthumb");
		
		fireRateStart = gui.findByName("fireratestart");
		damageStart = gui.findByName("damagestart");
		rangeStart = gui.findByName("rangestart");
		
		pathOuter = gui.findByName("pathouter");
		pathInner = gui.findByName("pathinner");
		
		splashCount = gui.findByName("splashcount");
		airCount = gui.findByName("aircount");
		atomCount = gui.findByName("atomcount");
		
		infoText = gui.findByName("infotext");
		infoText.setImage(tower1Label);
		
		buy0Label = gui.findByName("buy0");
		buy0Label.setImage(soundCache.getSound(activity.imageFolder+"buttonShopBuy0.png"));
		buy1Button = (LayoutNode)gui.findByName("buy1");
		buy1Button.buttonImage = activity.shopBuyButtonImage;
		buy1Button.setImage(soundCache.getSound(activity.imageFolder+"buttonShopBuy.png"));
		levelChooser2Button = (LayoutNode)gui.findByName("levelchooser2");
		levelChooser2Button.buttonImage = activity.shopPlayButtonImage;
		costText = gui.findByName("cost");
		towerInfo1  = gui.findByName("towerinfo1");
		towerInfo2 = gui.findByName("towerinfo2");
		// The black widget is exempt from layout scaling.
		Widget black = gui.findByName("black");
		black.ignoreScale = true;

		
		//purchase panel
		purchasePanel = gui.findByName("purchasePanel");
		// The panel starts closed.
		purchasePanel.visible = false;
		textPurchaseCoins = purchasePanel.findByName("textPurchaseCoins");
		textPurchaseCoins.setImage(soundCache.getSound(activity.imageFolder+"textPurchaseCoins.png"));
		textDoubleCoins = purchasePanel.findByName("textDoubleCoins");
		textDoubleCoins.setImage(soundCache.getSound(activity.imageFolder+"textDoubleCoins.png"));

		// Each coin-pack button is made not pressable, scrollable or draggable, and its hit area
		// is shifted by the same fixed offset as the other five.
		sku1Button = (LayoutNode)purchasePanel.findByName("sku1");
		sku1Button.buttonImage = activity.purchaseCoinsImage;
		sku1Button.pressable = false;
		sku1Button.scrollable = false;
		sku1Button.draggable = false;
		sku1Button.hitOffset.y = -29;
		sku1Button.hitOffset.x = -523;

		sku2Button = (LayoutNode)purchasePanel.findByName("sku2");
		sku2Button.buttonImage = activity.purchaseCoinsImage;
		sku2Button.pressable = false;
		sku2Button.scrollable = false;
		sku2Button.draggable = false;
		sku2Button.hitOffset.y = -29;
		sku2Button.hitOffset.x = -523;
		
		sku3Button = (LayoutNode)purchasePanel.findByName("sku3");
		sku3Button.buttonImage = activity.purchaseCoinsImage;
		sku3Button.pressable = false;
		sku3Button.scrollable = false;
		sku3Button.draggable = false;
		sku3Button.hitOffset.y = -29;
		sku3Button.hitOffset.x = -523;

		sku4Button = (LayoutNode)purchasePanel.findByName("sku4");
		sku4Button.buttonImage = activity.purchaseCoinsImage;
		sku4Button.pressable = false;
		sku4Button.scrollable = false;
		sku4Button.draggable = false;
		sku4Button.hitOffset.y = -29;
		sku4Button.hitOffset.x = -523;
		
		sku5Button = (LayoutNode)purchasePanel.findByName("sku5");
		sku5Button.buttonImage = activity.purchaseCoinsImage;
		sku5Button.pressable = false;
		sku5Button.scrollable = false;
		sku5Button.draggable = false;
		sku5Button.hitOffset.y = -29;
		sku5Button.hitOffset.x = -523;

		sku6Button = (LayoutNode)purchasePanel.findByName("sku6");
		sku6Button.buttonImage = activity.purchaseCoinsImage;
		sku6Button.pressable = false;
		sku6Button.scrollable = false;
		sku6Button.draggable = false;
		sku6Button.hitOffset.y = -29;
		sku6Button.hitOffset.x = -523;

		sku1Cost = purchasePanel.findByName("sku1Cost");
		sku2Cost = purchasePanel.findByName("sku2Cost");
		sku3Cost = purchasePanel.findByName("sku3Cost");
		sku4Cost = purchasePanel.findByName("sku4Cost");
		sku5Cost = purchasePanel.findByName("sku5Cost");
		sku6Cost = purchasePanel.findByName("sku6Cost");

		closeButton = purchasePanel.findByName("close");
		
		// Default ownership: gun, emp and canon start unlocked and every other tower locked, while
		// all upgrades and specials are available. loadSave then overrides tower ownership if a
		// save exists.
		setGunEnabled(true);
		setBombEnabled(false);
		setLaserEnabled(false);
		setFireEnabled(false);
		setEmpEnabled(true);
		setCanonEnabled(true);
		setRocketEnabled(false);
		setFlakEnabled(false);
		setArtilleryEnabled(false);
		setEfieldEnabled(false);
		setWallEnabled(false);
		setMineEnabled(false);
		setSupportDamageEnabled(false);
		setSupportRangeEnabled(false);

		setPowerupRangeEnabled(true);
		setPowerupFirerateEnabled(true);
		setPowerupDamageEnabled(true); 
		
		setSpecialSplashEnabled(true);
		setSpecialAirEnabled(true);
		setSpecialAtomEnabled(true);

		wrongSound = new SpawnTimer(new SoundEffect(activity, "snd/wrong"));
		pickAmmoSound = new SpawnTimer(new SoundEffect(activity, "snd/pickAmmo"));
		// No bytes are passed, so the save file is read.
		loadSave(null); //get current values

        // Pushes the restored special levels to gameScreen; resetToDefaults pushes them again.
        activity.gameScreen.setSpecialAirLevel(specialAirLevel);
        activity.gameScreen.setSpecialAtomLevel(specialAtomLevel);
        activity.gameScreen.setSpecialSplashLevel(specialSplashLevel);

        resetToDefaults();
		
		coinsText.text = Integer.toString(gamerScore); 
	
		// The panel is laid out last, once the price texts can be filled from the activity.
		layoutPurchasePanel();
	}

	/**
	 * Single entry point for changing the selection: it closes the description and rebuilds the
	 * detail area for aTower.
	 */
	void selectTower(Widget aTower) {
		towerDescription.visible = false;
		selectedTower = aTower;
		showTowerInfo(aTower);
	}
	/**
	 * Ownership toggle shared by every tower set...Enabled method. The button and its locked
	 * overlay always have opposite visibility, and the button's visibility is what saveGame stores
	 * as owned.
	 */
	void setArtilleryEnabled(boolean canSee) {
		artilleryButton.visible = canSee;
		artilleryLocked.visible = !canSee;
	}

	void setBombEnabled(boolean canSee) {
		bombButton.visible = canSee;
		bombLocked.visible = !canSee;
	}

	void setCanonEnabled(boolean canSee) {
		canonButton.visible = canSee;
		canonLocked.visible = !canSee;
	}

	void setEfieldEnabled(boolean canSee) {
		efieldButton.visible = canSee;
		efieldLocked.visible = !canSee;
	}

	void setEmpEnabled(boolean canSee) {
		empButton.visible = canSee;
		empLocked.visible = !canSee;
	}

	void setFireEnabled(boolean canSee) {
		fireButton.visible = canSee;
		fireLocked.visible = !canSee;
	}

	void setFlakEnabled(boolean canSee) {
		flakButton.visible = canSee;
		flakLocked.visible = !canSee;
	}

	void setGunEnabled(boolean canSee) {
		gunButton.visible = canSee;
		gunLocked.visible = !canSee;
	}

	void setLaserEnabled(boolean canSee) {
		laserButton.visible = canSee;
		laserLocked.visible = !canSee;
	}

	void setMineEnabled(boolean canSee) {
		mineButton.visible = canSee;
		mineLocked.visible = !canSee;
	}

	/**
	 * Rebuilds the detail area for selectedTower: label, thumbnail, which info panels show,
	 * whether a price and Buy appear, which upgrades are available, and which stats object drives
	 * the level dots. Owned items clear the price and hide Buy, while locked ones go through
	 * updateAffordability. The cap check runs last because the enable calls make every price label
	 * visible again.
	 */
	void showTowerInfo(Widget aTower) {
		
		// Gun, emp and canon have no price constant, so their branches always set the owned view.
		if (selectedTower == gunButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			costText.text = "";
			setPowerupDamageEnabled(true);
			setPowerupFirerateEnabled(true);
			setPowerupRangeEnabled(true);
			buy1Button.visible = false;
			showThumbnail(gunThumb);
			selectedTowerStats = activity.gameScreen.gunTower;
			infoText.setImage(tower1Label);
		} else if (selectedTower == laserButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower2Label);
			// A locked combat tower shows its price and the locked upgrade overlays. Its stats are
			// still assigned, so the level dots still show the tower's stored levels.
			if (laserButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(laserCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			showThumbnail(laserThumb);
			selectedTowerStats = activity.gameScreen.laserTower;
		} else if (selectedTower == fireButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower3Label);
			if (fireButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(fireCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			selectedTowerStats = activity.gameScreen.fireTower;

			showThumbnail(fireThumb);
		}  else if (selectedTower == empButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			costText.text = "";
			buy1Button.visible = false;
			setPowerupDamageEnabled(true);
			setPowerupFirerateEnabled(true);
			setPowerupRangeEnabled(true);
			infoText.setImage(tower4Label);
			selectedTowerStats = activity.gameScreen.empTower;
			showThumbnail(empThumb);
		} 
		else if (selectedTower == canonButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			costText.text = "";
			buy1Button.visible = false;
			infoText.setImage(tower5Label);
			setPowerupDamageEnabled(true);
			setPowerupFirerateEnabled(true);
			setPowerupRangeEnabled(true);
			showThumbnail(canonThumb);
			selectedTowerStats = activity.gameScreen.cannonTower;
		} 
		else if (selectedTower == rocketButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower6Label);
			if (rocketButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(rocketCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			showThumbnail(rocketThumb);
			selectedTowerStats = activity.gameScreen.rocketTower;
		} else if (selectedTower == flakButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower7Label);
			if (flakButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(flakCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			showThumbnail(flakThumb);
			selectedTowerStats = activity.gameScreen.flakTower;
		}  else if (selectedTower == artilleryButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower8Label);
			if (artilleryButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(artilleryCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			showThumbnail(artilleryThumb);
			selectedTowerStats = activity.gameScreen.artilleryTower;
		} else if (selectedTower == bombButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = true;
			towerInfo2.visible = true;
			infoText.setImage(tower9Label);
			if (bombButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
				setPowerupDamageEnabled(true);
				setPowerupFirerateEnabled(true);
				setPowerupRangeEnabled(true);
			} else {
				updateAffordability(bombCost);
				//show locked powerups
				setPowerupDamageEnabled(false);
				setPowerupFirerateEnabled(false);
				setPowerupRangeEnabled(false);
			}
			showThumbnail(bombThumb);
			selectedTowerStats = activity.gameScreen.bombTower;
		} else if (selectedTower == mineButton) {
			infoButton.visible = true;
			pathOuter.visible = false;
			pathInner.visible = true;
			towerInfo1.visible = false;
			towerInfo2.visible = true;
			infoText.setImage(tower10Label);
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			if (mineButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
			} else {
				updateAffordability(mineCost);
			}
			showThumbnail(mineThumb);
			selectedTowerStats = null;
		} else if (selectedTower == wallButton) {
			infoButton.visible = true;
			pathOuter.visible = false;
			pathInner.visible = true;
			towerInfo1.visible = false;
			towerInfo2.visible = true;
			infoText.setImage(tower11Label);
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			if (wallButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
			} else {
				updateAffordability(wallCost);
			}
			showThumbnail(wallThumb);
			selectedTowerStats = null;
		} else if (selectedTower == efieldButton) {
			infoButton.visible = true;
			pathOuter.visible = false;
			pathInner.visible = true;
			towerInfo1.visible = false;
			towerInfo2.visible = true;
			infoText.setImage(tower12Label);
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			if (efieldButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
			} else {
				updateAffordability(efieldCost);
			}
			showThumbnail(efieldThumb);
			selectedTowerStats = null;
		}  else if (selectedTower == supportDamageButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = false;
			towerInfo2.visible = true;
			infoText.setImage(tower13Label);
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			if (supportDamageButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
			} else {
				updateAffordability(supportDamageCost);
			}
			showThumbnail(supportDamageThumb);
			selectedTowerStats = null;
		} else if (selectedTower == supportRangeButton) {
			infoButton.visible = true;
			pathOuter.visible = true;
			pathInner.visible = false;
			towerInfo1.visible = false;
			towerInfo2.visible = true;
			infoText.setImage(tower14Label);
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			if (supportRangeButton.visible) {
				costText.text = "";
				buy1Button.visible = false;
			} else {
				updateAffordability(supportRangeCost);
			}
			showThumbnail(supportRangeThumb);
			selectedTowerStats = null;
		} else if (selectedTower == specialSplashButton) {
			infoButton.visible = false;
			pathOuter.visible = false;
			pathInner.visible = false;
			towerInfo1.visible = false;
			towerInfo2.visible = false;
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			showThumbnail(splashThumb);
			updateAffordability(splashCost);
			infoText.setImage(null);
			selectedTowerStats = null;
		}else if (selectedTower == specialAirButton) {
			infoButton.visible = false;
			pathOuter.visible = false;
			pathInner.visible = false;
			towerInfo1.visible = false;
			towerInfo2.visible = false;
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			showThumbnail(airThumb);
			updateAffordability(airCost);
			infoText.setImage(null);
			selectedTowerStats = null;
		}else if (selectedTower == specialAtomButton) {
			infoButton.visible = false;
			pathOuter.visible = false;
			pathInner.visible = false;
			towerInfo1.visible = false;
			towerInfo2.visible = false;
			setPowerupDamageEnabled(false);
			setPowerupFirerateEnabled(false);
			setPowerupRangeEnabled(false);
			showThumbnail(atomThumb);
			updateAffordability(atomCost);
			infoText.setImage(null);
			selectedTowerStats = null;
		} 
		
		
		// Same cap check as in update. It is needed here because the setPowerup...Enabled calls
		// above made every price label visible again.
		if (selectedTowerStats != null) {
			if (selectedTowerStats.damage >= selectedTowerStats.damageBars) {
				powerupDamageButton.visible = false;
				costDamage.visible = false;
			}
			if (selectedTowerStats.fireRate >= selectedTowerStats.fireRateBars) {
				powerupFirerateButton.visible = false;
				costFirerate.visible = false;
			}
			if (selectedTowerStats.range >= selectedTowerStats.rangeBars) {
				powerupRangeButton.visible = false;
				costRange.visible = false;
			}
		}
	}

	/**
	 * Shows either the upgrade button or its locked overlay, and always shows the price label. The
	 * cap checks in showTowerInfo and update hide both again when the level is full.
	 */
	void setPowerupDamageEnabled(boolean canSee) {
		powerupDamageButton.visible = canSee;
		powerupDamageLocked.visible = !canSee;
		costDamage.visible = true;
	}

	void setPowerupFirerateEnabled(boolean canSee) {
		powerupFirerateButton.visible = canSee;
		powerupFirerateLocked.visible = !canSee;
		costFirerate.visible = true;
	}

	void setPowerupRangeEnabled(boolean canSee) {
		powerupRangeButton.visible = canSee;
		powerupRangeLocked.visible = !canSee;
		costRange.visible = true;
	}

	void setRocketEnabled(boolean canSee) {
		rocketButton.visible = canSee;
		rocketLocked.visible = !canSee;
	}

	void setSpecialAirEnabled(boolean canSee) {
		specialAirButton.visible = canSee;
		specialAirLocked.visible = !canSee;
	}

	void setSpecialAtomEnabled(boolean canSee) {
		specialAtomButton.visible = canSee;
		specialAtomLocked.visible = !canSee;
	}

	void setSpecialSplashEnabled(boolean canSee) {
		specialSplashButton.visible = canSee;
		specialSplashLocked.visible = !canSee;
	}

	void setSupportDamageEnabled(boolean canSee) {
		supportDamageButton.visible = canSee;
		supportDamageLocked.visible = !canSee;
	}

	void setSupportRangeEnabled(boolean canSee) {
		supportRangeButton.visible = canSee;
		supportRangeLocked.visible = !canSee;
	}

	/**
	 * Hides all 17 thumbnails and shows only aThumb, which must not be null.
	 */
	void showThumbnail(Widget aThumb) {
		gunThumb.visible = false;
		bombThumb.visible = false;
		laserThumb.visible = false;
		fireThumb.visible = false;
		empThumb.visible = false;
		canonThumb.visible = false;
		
		rocketThumb.visible = false;
		flakThumb.visible = false;
		artilleryThumb.visible = false;
		efieldThumb.visible = false;
		wallThumb.visible = false;
		mineThumb.visible = false;
		supportDamageThumb.visible = false;
		supportRangeThumb.visible = false;

		splashThumb.visible = false;
		atomThumb.visible = false;
		airThumb.visible = false;
		
		
		aThumb.visible = true;
	}

	void setWallEnabled(boolean canSee) {
		wallButton.visible = canSee;
		wallLocked.visible = !canSee;
	}
	
	

	/**
	 * Key handling while the panel is open. The close button shows only without premiumUnlocked,
	 * back closes the panel, and up and down cycle focus through the six packs with wrap-around,
	 * so up from sku1 goes to sku6. Select asks the activity to buy the focused pack's product.
	 */
	public void updatePurchasePanel(InputState actionInput) {
		if (actionInput != null) {
            
				if (activity.premiumUnlocked) { 
					closeButton.visible = false;
				} else {
					closeButton.visible = true;
				}
				if (actionInput.back) {
 					purchasePanel.visible = false;
				}
				if (sku1Button.selected) {
					if (actionInput.select) {
						activity.purchaseProduct(activity.coins400Id);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku6Button.selected = true;
					}							
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku2Button.selected = true;
					}
				} else if (sku2Button.selected) {
					if (actionInput.select) {
						activity.purchaseProduct(activity.coins800Id);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku1Button.selected = true;
					}
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku3Button.selected = true;
					}							

				} else if (sku3Button.selected) {
					
					if (actionInput.select) {
						activity.purchaseProduct(activity.coins2400Id);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku2Button.selected = true;
					}
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku4Button.selected = true;
					}							

				}
				else if (sku4Button.selected) {
					
					if (actionInput.select) {
						activity.purchaseProduct(activity.coins8000Id);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku3Button.selected = true;
					}
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku5Button.selected = true;
					}

				}
				else if (sku5Button.selected) {

					if (actionInput.select) {
						activity.purchaseProduct(activity.coins24000Id);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku4Button.selected = true;
					}
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku6Button.selected = true;
					}							
				}

				else if (sku6Button.selected) {

					if (actionInput.select) {
						activity.purchaseProduct(activity.specialMoneyId);
					}
					if (actionInput.dy < 0) {
						clearSkuSelection();
						sku5Button.selected = true;
					}
					if (actionInput.dy > 0) {
						clearSkuSelection();
						sku1Button.selected = true;
					}							
				} else {
					if (activity.premiumUnlocked) {
						sku1Button.selected = true;
					}
				}
			}
	}
	
	
	/** Handles a touch while the purchase panel is open; a touch outside
	 * the sku buttons closes the panel.
	 */
	public void handlePurchaseTouch(Vec2 touch) {
		// Same close-button rule as updatePurchasePanel, applied again on every touch frame.
		if (activity.premiumUnlocked) { 
			closeButton.visible = false;
		} else {
			closeButton.visible = true;
		}

    	// Packs map in order to the activity's coins400Id through coins24000Id, then
    	// specialMoneyId for sku6. Any touch off the packs, including one on the close button,
    	// closes the panel.
    	if (sku1Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.coins400Id);
    	} else if (sku2Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.coins800Id);
    	} else if (sku3Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.coins2400Id);
    	} else if (sku4Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.coins8000Id);
    	} else if (sku5Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.coins24000Id);
    	} else if (sku6Button.containsPoint(touch.x, touch.y)) {
    		activity.purchaseProduct(activity.specialMoneyId);
    	} else {
    		//close purchase menu
    		purchasePanel.visible = false;
    	}
    }
}
