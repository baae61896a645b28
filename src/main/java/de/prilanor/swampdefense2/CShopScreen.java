/*
 * Runs the shop screen. It loads the player's coins, owned items, tower upgrade levels and special
 * stock from an XML save, shows them as layout buttons, and writes the whole state back after
 * every purchase or upgrade. Ownership is kept in each item button's visible flag, and a greyed
 * "0" twin is shown in its place when the item is not owned. Each frame, update() reads gamepad
 * input and then touch releases, moves a single isActive focus flag between buttons, and calls
 * activate, purchase, upgrade or coin-pack methods. draw() renders the layout, the selector, the
 * upgrade dots and the coin panel. LoadContent must run first: it resolves every named layout
 * object, sets default ownership, loads the save and selects the gun.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;

import org.w3c.dom.Element;

/**
 * A GameScreen whose layout objects are all looked up by name in LoadContent. Until then almost
 * every field is null, so nothing besides the constructor may be called before it.
 */
public class CShopScreen extends GameScreen 
{
	//Layout
	CSButton mainLayout;
	/**
	 * The item currently selected in the shop. It is compared by identity against the item buttons
	 * in activateObject, purchase and getInfoImageFromTower. It stays null until initInfos calls
	 * activate(gun).
	 */
	CLayoutObj activatedObject;
	
	/**
	 * Touch and gamepad on levelchooser switch to GMODE_MENU, and on levelchooser2 to
	 * GMODE_LEVELCHOOSER.
	 */
	CSButton levelchooser;
	CSButton levelchooser2;
	
	/**
	 * buyCoins is shown only while mainGame reports in-app billing as available, and update()
	 * re-checks this every frame. It opens purchasePanel, and gamepad navigation checks its
	 * visible flag before moving focus onto it.
	 */
	CSButton buyCoins;
	CSButton infobutton;
	
	/**
	 * Item buttons. For a tower or structure, visible true means owned: save() reads it as the
	 * ownership flag and load() sets it through the activate*Icon methods.
	 */
	CSButton gun;
	CSButton bomb;
	CSButton laser;
	CSButton fire;
	CSButton emp;
	CSButton canon;
	CSButton rocket;
	CSButton flak;
	CSButton artillery;
	CSButton efield;
	CSButton wall;
	CSButton mine;
	CSButton supportdamage;
	CSButton supportrange;
	
	
	/**
	 * Upgrade buttons that raise the selected tower's shop range, fire rate or damage by one step
	 * for 500 coins. They are hidden once that stat reaches its end value.
	 */
	CSButton poweruprange;
	CSButton powerupfirerate;
	CSButton powerupdamage;
	
	/**
	 * Stock of the splash special. It is 2 before load() and is replaced by the saved value when a
	 * save exists. Each purchase adds one and pushes the count to gameLoopScreen.
	 */
	int specialSplash = 2;
	CSButton specialsplash;
	CLayoutObj specialsplash0;
	int specialAir = 2;
	CSButton specialair;
	CLayoutObj specialair0;
	int specialAtom = 2;
	CSButton specialatom;
	CLayoutObj specialatom0;
	
	/**
	 * buy1 is visible only when setCost found the current price affordable, and performeButtonBuy
	 * treats that visibility as permission to buy. buy0 is its inactive twin image.
	 */
	CSButton buy1;
	CLayoutObj buy0;
	
	/**
	 * Greyed twins of the item buttons. Each activate*Icon method shows exactly one of a button
	 * and its twin.
	 */
	CLayoutObj gun0;
	CLayoutObj bomb0;
	CLayoutObj laser0;
	CLayoutObj fire0;
	CLayoutObj emp0;
	CLayoutObj canon0;
	CLayoutObj rocket0;
	CLayoutObj flak0;
	CLayoutObj artillery0;
	CLayoutObj efield0;
	CLayoutObj wall0;	
	CLayoutObj mine0;
	CLayoutObj supportdamage0;
	CLayoutObj supportrange0;
	
	CLayoutObj poweruprange0;
	CLayoutObj towerthumb;
	CLayoutObj powerupfirerate0;
	CLayoutObj powerupdamage0;	
	
	/**
	 * Label showing gamerScore. It is set after load in LoadContent and again on every save().
	 */
	CLayoutObj coins;
	CLayoutObj iconStar;
	/**
	 * Price label of the selected item. activateObject blanks it for owned items and for items
	 * offered without a price.
	 */
	CLayoutObj cost;
	CLayoutObj costDamage;
	CLayoutObj costFirerate;
	CLayoutObj costRange;
	/**
	 * Anchors of the three upgrade rows. drawTowerProperties repeats each anchor's image to the
	 * right as empty slots and draws filled dots over them.
	 */
	CLayoutObj damagestart;
	CLayoutObj fireratestart;
	CLayoutObj rangestart;
	/**
	 * When visible, the large description image replaces the property rows, and draw() then skips
	 * drawTowerProperties. activate() hides it again.
	 */
	CLayoutObj towerdescription;
	CLayoutObj towerinfo1;
	CLayoutObj towerinfo2;
	CLayoutObj infotext;
	/**
	 * activateObject shows at most one of these two. Outer goes with towers and support items,
	 * inner with mine, wall and efield, and neither with specials.
	 */
	CLayoutObj pathouter;
	CLayoutObj pathinner;
	CLayoutObj splashcount;
	CLayoutObj aircount;
	CLayoutObj atomcount;
	CLayoutObj close;
	
	//extra thumbs
	CLayoutObj gunthumb;
	/**
	 * Thumbnails of the selected item. activateThumb hides all of them and shows the one for the
	 * selection.
	 */
	CLayoutObj bombthumb;
	CLayoutObj laserthumb;
	CLayoutObj firethumb;
	CLayoutObj empthumb;
	CLayoutObj canonthumb;
	CLayoutObj rocketthumb;
	CLayoutObj flakthumb;
	CLayoutObj artillerythumb;
	
	CLayoutObj efieldthumb;
	CLayoutObj wallthumb;	
	CLayoutObj minethumb;
	CLayoutObj supportdamagethumb;
	CLayoutObj supportrangethumb;
	
	CLayoutObj splashthumb;
	CLayoutObj atomthumb;
	CLayoutObj airthumb;
	
	CLayoutObj textDamage;
	CLayoutObj textFirerate;
	CLayoutObj textRange;
	CLayoutObj textPurchaseCoins;
	CLayoutObj textDoubleCoins;
	/**
	 * Sounds wrapped in CTimedSound. update() advances both every frame.
	 */
	CTimedSound wrongSnd;
	CTimedSound purchasedSnd;

	
	/**
	 * Coin-pack overlay inside mainLayout, hidden at start. While it is visible, touch and gamepad
	 * input go only to checkPurchasePanel, and draw() paints it last so it lies on top.
	 */
	CLayoutObj purchasePanel;

	//sku
	CSButton sku1;
	/**
	 * The six coin-pack buttons and their price labels inside purchasePanel. setSKUCost fills and
	 * centres the labels.
	 */
	CLayoutObj sku1Cost;
	CSButton sku2;
	CLayoutObj sku2Cost;
	CSButton sku3;
	CLayoutObj sku3Cost;
	CSButton sku4;
	CLayoutObj sku4Cost;
	CSButton sku5;
	CLayoutObj sku5Cost;
	CSButton sku6;
	CLayoutObj sku6Cost;
	/**
	 * Reward-video button looked up under the name "videoReward". It may be null when the layout
	 * lacks that object, so the code here tests it for null before use.
	 */
	CSButton buttonVideo;
	
	
	//Prices laser, bomb, upgradeStart, fire, rocket, flak, artillery, energyWall, normalWall, mines, rangeup, powerup, moneyup
	final int laserCost=400, bombCost=400, upgradeCost=500,fireCost=600, rocketCost=800, flakCost=1000,artilleryCost=1200,
	          ewallCost=400, wallCost=400, mineCost=400, rangeCost = 800, powerCost = 1000, moneyCost = 5000,
			airCost = 150,atomCost = 450,splashCost =300;
	
	/**
	 * Coin balance. Purchases and upgrades subtract from it, and save() persists it and refreshes
	 * the coin label.
	 */
	int gamerScore = 0;
	//imdiediate variables
	CTowerType selectedTower;
	/**
	 * Scratch vector shared by draw, drawTowerProperties and setSKUCost. Its value is only valid
	 * until the next one of them overwrites it.
	 */
	Vector2 tmpVector = new Vector2();
	/**
	 * Price last passed to setCost. purchase() subtracts exactly this amount, so it must match the
	 * item currently on display.
	 */
	int buyCost = 0;
	Texture2D dot1Texture;
	Texture2D shopSelector;
	/**
	 * Stays null unless layoutYOffset is non-zero. In that case LoadContent loads a separate
	 * background and draw() paints it before the layout.
	 */
	Texture2D backGround = null;
	
	/**
	 * Short texts per item, numbered in this order: gun, laser, fire, emp, canon, rocket, flak,
	 * artillery, bomb, mine, wall, efield, supportdamage, supportrange. The first nine numbers
	 * follow TowerType1 to TowerType9. The desctext images below use the same numbering.
	 */
	Texture2D tower1text,tower2text,tower3text,tower4text,tower5text,tower6text,tower7text,tower8text,tower9text,tower10text,tower11text, tower12text, tower13text ,tower14text;
	Texture2D tower1desctext,tower2desctext,tower3desctext,tower4desctext,tower5desctext,tower6desctext,tower7desctext,tower8desctext,tower9desctext,tower10desctext,tower11desctext, tower12desctext, tower13desctext ,tower14desctext;
	
	/**
	 * Save file name. load() reads it when no byte array is given, and save() writes it.
	 */
	final String saveDataFilename = "stlock.bin";
	
	SpriteBatch spriteBatch;
	SwampDefense2Activity mainGame;
	/**
	 * The writer exists only during save(), between startDoc and endDoc.
	 */
	xmlDocWriter writer = null;
	
	/**
	 * Stores the game and takes the shared SpriteBatch from the activity. No layout is loaded yet;
	 * that happens in LoadContent.
	 */
	public CShopScreen(SwampDefense2Activity game) 
	{
		mainGame = game;
		spriteBatch = SwampDefense2Activity.spriteBatch;
	}
	
	public void load(byte[] data)
	{
		// A non-null byte array is parsed in place of the save file. If no document can be opened,
		// nothing changes and the defaults set in LoadContent stay in force.
		xmlDoc xmlDocument = data != null ? MiscHelper.openDoc(data) : MiscHelper.openDoc(saveDataFilename);
		if (xmlDocument != null)
		{  
		    Element refElem = MiscHelper.loadDoc(xmlDocument);
		    // The coin balance is read first and unconditionally. The tower blocks below then read
		    // three levels only when the ownership flag is true, matching save(), which omits the
		    // levels of unowned towers.
		    gamerScore = MiscHelper.parseIntegerOfElementAttribute(refElem, "gamerScore");
		    // Each of the nine upgradeable towers maps to a fixed TowerType: gun 1, laser 2, fire
		    // 3, emp 4, canon 5, rocket 6, flak 7, artillery 8, bomb 9. The explicit false branch
		    // matters because LoadContent shows gun, emp and canon as owned before calling load(),
		    // and a saved false overrides that.
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "gun"))
		    {
		    	mainGame.gameLoopScreen.TowerType1.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "gundamage");
		    	mainGame.gameLoopScreen.TowerType1.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "gunfirerate");
		    	mainGame.gameLoopScreen.TowerType1.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "gunrange");
		    	activateGunIcon(true);
		    }
		    else
		    	activateGunIcon(false);
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "bomb"))
		    {
		    	mainGame.gameLoopScreen.TowerType9.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "bombdamage");
		    	mainGame.gameLoopScreen.TowerType9.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "bombfirerate");
		    	mainGame.gameLoopScreen.TowerType9.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "bombrange");
		    	activateBombIcon(true);
		    }
		    else 
		    	activateBombIcon(false);
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "laser"))
		    {
		    	mainGame.gameLoopScreen.TowerType2.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "laserdamage");
		    	mainGame.gameLoopScreen.TowerType2.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "laserfirerate");
		    	mainGame.gameLoopScreen.TowerType2.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "laserrange");
		    	activateLaserIcon(true);
		    }  
		    else
		    	activateLaserIcon(false);
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "fire"))
		    {
		    	mainGame.gameLoopScreen.TowerType3.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "firedamage");
		    	mainGame.gameLoopScreen.TowerType3.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "firefirerate");
		    	mainGame.gameLoopScreen.TowerType3.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "firerange");
		    	activateFireIcon(true);
		    }
		    else
		    	activateFireIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "emp"))
		    {
		    	mainGame.gameLoopScreen.TowerType4.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "empdamage");
		    	mainGame.gameLoopScreen.TowerType4.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "empfirerate");
		    	mainGame.gameLoopScreen.TowerType4.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "emprange");
		    	activateEmpIcon(true);
		    }	
		    else
		    	activateEmpIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "canon"))
		    {
		    	mainGame.gameLoopScreen.TowerType5.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "canondamage");
		    	mainGame.gameLoopScreen.TowerType5.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "canonfirerate");
		    	mainGame.gameLoopScreen.TowerType5.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "canonrange");
		    	activateCanonIcon(true);
		    }
		    else
		    	activateCanonIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "rocket"))
		    {
		    	mainGame.gameLoopScreen.TowerType6.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "rocketdamage");
		    	mainGame.gameLoopScreen.TowerType6.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "rocketfirerate");
		    	mainGame.gameLoopScreen.TowerType6.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "rocketrange");
		    	activateRocketIcon(true);
		    }   
		    else
		    	activateRocketIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "flak"))
		    {
		    	mainGame.gameLoopScreen.TowerType7.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "flakdamage");
		    	mainGame.gameLoopScreen.TowerType7.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "flakfirerate");
		    	mainGame.gameLoopScreen.TowerType7.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "flakrange");
		    	activateFlakIcon(true);
		    }    
		    else
		    	activateFlakIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "artillery"))
		    {
		    	mainGame.gameLoopScreen.TowerType8.shopDamage = MiscHelper.parseIntegerOfElementAttribute(refElem, "artillerydamage");
		    	mainGame.gameLoopScreen.TowerType8.shopFireRate = MiscHelper.parseIntegerOfElementAttribute(refElem, "artilleryfirerate");
		    	mainGame.gameLoopScreen.TowerType8.shopRange = MiscHelper.parseIntegerOfElementAttribute(refElem, "artilleryrange");
		    	activateArtilleryIcon(true);
		    }    
		    else
		    	activateArtilleryIcon(false); 
		    
		    // Mine, efield, wall and the two support items carry only an ownership flag and no
		    // levels. Their buttons alone record the state.
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "mine"))
		    	activateMineIcon(true); 
		    else
		    	activateMineIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "efield"))
		    	activateEfieldIcon(true);	
		    else
		    	activateEfieldIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "wall"))
		    	activateWallIcon(true);	
		    else
		    	activateWallIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "supportdamage"))
		    	activateSupportDamageIcon(true);	
		    else
		    	activateSupportDamageIcon(false); 
		    
		    if (MiscHelper.parseBooleanOfElementAttribute(refElem, "supportrange"))
		    	activateSupportRangeIcon(true);	
		    else
		    	activateSupportRangeIcon(false);
		    
		    // Special stock is read unconditionally and overwrites the starting value of 2.
		    specialAir = MiscHelper.parseIntegerOfElementAttribute(refElem, "specialAir");
		    specialAtom = MiscHelper.parseIntegerOfElementAttribute(refElem, "specialAtom");
		    specialSplash = MiscHelper.parseIntegerOfElementAttribute(refElem, "specialSplash");
		    // The document is closed only on the branch where it was opened.
		    MiscHelper.closeOpenDoc(xmlDocument);
		}
	}
	
	/**
	 * Writes the whole shop state on every call: coins, ownership of every item, levels of owned
	 * towers and the stock of each special. Ownership is read from each button's visible flag, so
	 * this must run after the icons reflect a purchase, as purchase() and the upgrade methods do.
	 * Every change of the coins ends here, so the coin label is set here too.
	 */
	public void save()
	{
		// Starts a new document with root "data". Every attribute written below replaces the
		// previous content once endDoc writes the file.
		writer = MiscHelper.startDoc(saveDataFilename, "data");
		
		MiscHelper.writeAttribute(writer, "gamerScore", Integer.toString(gamerScore));
		coins.text = Integer.toString(gamerScore);
		// Levels are written only for an owned tower. This keeps the shape that load() expects: a
		// flag, followed by levels only when the flag is true.
		if (gun.visible)
		{
			MiscHelper.writeAttribute(writer, "gun", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "gundamage", Integer.toString( mainGame.gameLoopScreen.TowerType1.shopDamage));
			MiscHelper.writeAttribute(writer, "gunfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType1.shopFireRate));
			MiscHelper.writeAttribute(writer, "gunrange", Integer.toString( mainGame.gameLoopScreen.TowerType1.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "gun", Boolean.toString(false));
		
		if (laser.visible)
		{
			MiscHelper.writeAttribute(writer, "laser", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "laserdamage", Integer.toString( mainGame.gameLoopScreen.TowerType2.shopDamage));
			MiscHelper.writeAttribute(writer, "laserfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType2.shopFireRate));
			MiscHelper.writeAttribute(writer, "laserrange", Integer.toString( mainGame.gameLoopScreen.TowerType2.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "laser", Boolean.toString(false));
		
		if (fire.visible)
		{
			MiscHelper.writeAttribute(writer, "fire", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "firedamage", Integer.toString( mainGame.gameLoopScreen.TowerType3.shopDamage));
			MiscHelper.writeAttribute(writer, "firefirerate", Integer.toString( mainGame.gameLoopScreen.TowerType3.shopFireRate));
			MiscHelper.writeAttribute(writer, "firerange", Integer.toString( mainGame.gameLoopScreen.TowerType3.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "fire", Boolean.toString(false));
		

		if (emp.visible)
		{
			MiscHelper.writeAttribute(writer, "emp", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "empdamage", Integer.toString( mainGame.gameLoopScreen.TowerType4.shopDamage));
			MiscHelper.writeAttribute(writer, "empfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType4.shopFireRate));
			MiscHelper.writeAttribute(writer, "emprange", Integer.toString( mainGame.gameLoopScreen.TowerType4.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "emp", Boolean.toString(false));
		

		if (canon.visible)
		{
			MiscHelper.writeAttribute(writer, "canon", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "canondamage", Integer.toString( mainGame.gameLoopScreen.TowerType5.shopDamage));
			MiscHelper.writeAttribute(writer, "canonfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType5.shopFireRate));
			MiscHelper.writeAttribute(writer, "canonrange", Integer.toString( mainGame.gameLoopScreen.TowerType5.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "canon", Boolean.toString(false));
		

		if (rocket.visible)
		{
			MiscHelper.writeAttribute(writer, "rocket", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "rocketdamage", Integer.toString( mainGame.gameLoopScreen.TowerType6.shopDamage));
			MiscHelper.writeAttribute(writer, "rocketfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType6.shopFireRate));
			MiscHelper.writeAttribute(writer, "rocketrange", Integer.toString( mainGame.gameLoopScreen.TowerType6.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "rocket", Boolean.toString(false));
		

		if (flak.visible)
		{
			MiscHelper.writeAttribute(writer, "flak", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "flakdamage", Integer.toString( mainGame.gameLoopScreen.TowerType7.shopDamage));
			MiscHelper.writeAttribute(writer, "flakfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType7.shopFireRate));
			MiscHelper.writeAttribute(writer, "flakrange", Integer.toString( mainGame.gameLoopScreen.TowerType7.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "flak", Boolean.toString(false));
		

		if (artillery.visible)
		{
			MiscHelper.writeAttribute(writer, "artillery", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "artillerydamage", Integer.toString( mainGame.gameLoopScreen.TowerType8.shopDamage));
			MiscHelper.writeAttribute(writer, "artilleryfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType8.shopFireRate));
			MiscHelper.writeAttribute(writer, "artilleryrange", Integer.toString( mainGame.gameLoopScreen.TowerType8.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "artillery", Boolean.toString(false));
		

		if (bomb.visible)
		{
			MiscHelper.writeAttribute(writer, "bomb", Boolean.toString(true));
			MiscHelper.writeAttribute(writer, "bombdamage", Integer.toString( mainGame.gameLoopScreen.TowerType9.shopDamage));
			MiscHelper.writeAttribute(writer, "bombfirerate", Integer.toString( mainGame.gameLoopScreen.TowerType9.shopFireRate));
			MiscHelper.writeAttribute(writer, "bombrange", Integer.toString( mainGame.gameLoopScreen.TowerType9.shopRange));
		}
		else
			MiscHelper.writeAttribute(writer, "bomb", Boolean.toString(false));
		
		// The five items without levels write only their ownership flag, again taken from the
		// button's visible state.
		if (mine.visible)
			MiscHelper.writeAttribute(writer, "mine", Boolean.toString(true));
		else
			MiscHelper.writeAttribute(writer, "mine", Boolean.toString(false));
		
		if (wall.visible)
			MiscHelper.writeAttribute(writer, "wall", Boolean.toString(true));
		else
			MiscHelper.writeAttribute(writer, "wall", Boolean.toString(false));
		
		if (efield.visible)
			MiscHelper.writeAttribute(writer, "efield", Boolean.toString(true));
		else
			MiscHelper.writeAttribute(writer, "efield", Boolean.toString(false));
		
		if (supportdamage.visible)
			MiscHelper.writeAttribute(writer, "supportdamage", Boolean.toString(true));
		else
			MiscHelper.writeAttribute(writer, "supportdamage", Boolean.toString(false));
		
		if (supportrange.visible)
			MiscHelper.writeAttribute(writer, "supportrange", Boolean.toString(true));
		else
			MiscHelper.writeAttribute(writer, "supportrange", Boolean.toString(false));
		
		// Special stock is written every time, whatever is owned.
		MiscHelper.writeAttribute(writer, "specialAir", Integer.toString(specialAir));
		MiscHelper.writeAttribute(writer, "specialAtom", Integer.toString(specialAtom));
		MiscHelper.writeAttribute(writer, "specialSplash", Integer.toString(specialSplash));
		MiscHelper.endDoc(writer, saveDataFilename, "data");
	}
	
	/**
	 * Selects obj and rebuilds the side panel for it. Hiding the description first brings the
	 * property rows back. performeButtonInfo calls this with the current selection to leave the
	 * description view.
	 */
	void activate(CLayoutObj obj)
	{
		towerdescription.visible = false;
		activatedObject = obj;
		activateObject(activatedObject);
	}
	
	/**
	 * Hides all seventeen thumbnails and then shows obj, so exactly one thumbnail is visible
	 * afterwards.
	 */
	void activateThumb(CLayoutObj obj)
	{
		gunthumb.visible = false;
		bombthumb.visible = false;
		laserthumb.visible = false;
		firethumb.visible = false;
		empthumb.visible = false;
		canonthumb.visible = false;
		rocketthumb.visible = false;
		flakthumb.visible = false;
		artillerythumb.visible = false;
		efieldthumb.visible = false;
		wallthumb.visible = false;
		minethumb.visible = false;
		supportdamagethumb.visible = false;
		supportrangethumb.visible = false;
		splashthumb.visible = false;
		atomthumb.visible = false;
		airthumb.visible = false;
		obj.visible = true;
	}
	
	/**
	 * Stores the price, writes it to the cost label, and shows buy1 only when gamerScore covers
	 * it. For example, with 350 coins and a price of 400, buy1 is hidden and the result is false;
	 * with 400 coins it is shown, because the comparison is <=.
	 */
	boolean setCost(int newCost)
	{
		buyCost = newCost;
		cost.text = Integer.toString(newCost);
		if (buyCost <= gamerScore)
		{
			buy1.visible = true;
			return true;
		}
		else
		{
			buy1.visible = false;
			return false;
		}
	}
	
	
	/**
	 * Branches on the field activatedObject rather than obj; both callers have already set it to
	 * obj. For each item it sets the info widgets, the price or blank cost, the upgrade buttons,
	 * the thumbnail, the info text and selectedTower. A non-null selectedTower is what draw() and
	 * the upgrade methods rely on.
	 */
	void activateObject(CLayoutObj obj)
	{
		// Gun, emp and canon are handled as owned in every case. No price is set, buy1 is hidden
		// and the three upgrade buttons are shown.
		if (activatedObject == gun)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = true;
			towerinfo2.visible = true;
			cost.text = "";
			activatePowerupFireRateIcon(true);
			activatePowerupDamageIcon(true);
			activatePowerupRangeIcon(true);
			buy1.visible = false;
			activateThumb(gunthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType1;
			infotext.setImage(tower1text);
		} 
		else	if (activatedObject == laser)
		{
			infobutton.visible = true;
    			pathouter.visible = true;
    			pathinner.visible = false;
    			towerinfo1.visible = true;
    			towerinfo2.visible = true;
			infotext.setImage(tower2text);
			// An owned tower offers upgrades and no price. An unowned one gets a price of 400
			// through setCost, which also decides whether buy1 shows, and its upgrade buttons
			// switch to the greyed twins.
			if (laser.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(400);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			activateThumb(laserthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType2;
		}  
		else if (activatedObject == fire)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = true;
			towerinfo2.visible = true;
			infotext.setImage(tower3text);
			// Same owned or unowned split as the laser, with a price of 600.
			if (fire.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(600);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			selectedTower = mainGame.gameLoopScreen.TowerType3;
			activateThumb(firethumb);
		} 
		else if (activatedObject == emp)
		{
			infobutton.visible = true;
    			pathouter.visible = true;
    			pathinner.visible = false;
    			towerinfo1.visible = true;
    			towerinfo2.visible = true;
			cost.text = "";
			buy1.visible = false;
			activatePowerupFireRateIcon(true);
			activatePowerupDamageIcon(true);
			activatePowerupRangeIcon(true);
			infotext.setImage(tower4text);
			selectedTower = mainGame.gameLoopScreen.TowerType4;
			activateThumb(empthumb);
		} 
		else if (activatedObject == canon)
		{
			infobutton.visible = true;
    			pathouter.visible = true;
    			pathinner.visible = false;
    			towerinfo1.visible = true;
    			towerinfo2.visible = true;
			cost.text = "";
			buy1.visible = false;
			infotext.setImage(tower5text);
			activatePowerupFireRateIcon(true);
			activatePowerupDamageIcon(true);
			activatePowerupRangeIcon(true);
			activateThumb(canonthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType5;
		} 
		else if (activatedObject == rocket)
		{
			infobutton.visible = true;
	    		pathouter.visible = true;
	    		pathinner.visible = false;
	    		towerinfo1.visible = true;
	    		towerinfo2.visible = true;
			infotext.setImage(tower6text);
			// Same split, with a price of 800.
			if (rocket.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(800);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			activateThumb(rocketthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType6;
		} 
		else if (activatedObject == flak)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = true;
			towerinfo2.visible = true;
			infotext.setImage(tower7text);
			// Same split, with a price of 1000.
			if (flak.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(1000);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			activateThumb(flakthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType7;
		} 
		else if (activatedObject == artillery)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = true;
			towerinfo2.visible = true;
			infotext.setImage(tower8text);
			// Same split, with a price of 1200.
			if (artillery.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(1200);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			activateThumb(artillerythumb);
			selectedTower = mainGame.gameLoopScreen.TowerType8;
		} 
		else if (activatedObject == bomb)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = true;
			towerinfo2.visible = true;
			infotext.setImage(tower9text);
			// Same split, with a price of 400.
			if (bomb.visible)
			{
				cost.text = "";
				buy1.visible = false;
				activatePowerupFireRateIcon(true);
				activatePowerupDamageIcon(true);
				activatePowerupRangeIcon(true);
			}
			else
			{
				setCost(400);
				activatePowerupFireRateIcon(false);
				activatePowerupDamageIcon(false);
				activatePowerupRangeIcon(false);
			}
			activateThumb(bombthumb);
			selectedTower = mainGame.gameLoopScreen.TowerType9;
		} 
		else if (activatedObject == mine)
		{
			// Mine, wall and efield use the inner path picture, hide towerinfo1 and never offer
			// upgrades. Their selectedTower is null, so no property rows are drawn and the upgrade
			// methods are never reached for them.
			infobutton.visible = true;
			pathouter.visible = false;
			pathinner.visible = true;
			towerinfo1.visible = false;
			towerinfo2.visible = true;
			infotext.setImage(tower10text); 
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			// Owned: blank price and no buy button. Otherwise the price is 400.
			if (mine.visible)
			{
				cost.text = "";
				buy1.visible = false;
			}
			else
				setCost(400);
			activateThumb(minethumb);
			selectedTower = null;
		} 
		else if (activatedObject == wall)
		{
			infobutton.visible = true;
			pathouter.visible = false;
			pathinner.visible = true;
			towerinfo1.visible = false;
			towerinfo2.visible = true;
			infotext.setImage(tower11text); 
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
		    if (wall.visible)
		    {
				cost.text = "";
				buy1.visible = false;
			}
			else
				setCost(400);
			activateThumb(wallthumb);
			selectedTower = null;
		} 
		else if (activatedObject == efield)
		{
			infobutton.visible = true;
			pathouter.visible = false;
			pathinner.visible = true;
			towerinfo1.visible = false;
			towerinfo2.visible = true;
			infotext.setImage(tower12text); 
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			if (efield.visible)
			{
				cost.text = "";
				buy1.visible = false;
			}
			else
				setCost(400);
			activateThumb(efieldthumb);
			selectedTower = null;
		} 
		else if (activatedObject == supportdamage)
		{
			// The support items show the outer path like towers but have no upgrades. Their prices
			// are 1000 for damage and 800 for range.
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = false;
			towerinfo2.visible = true;
			infotext.setImage(tower13text); 
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			if (supportdamage.visible)
			{
				cost.text = "";
				buy1.visible = false;
			}
			else
				setCost(1000);
			activateThumb(supportdamagethumb);
			selectedTower = null;
		} 
		else if (activatedObject == supportrange)
		{
			infobutton.visible = true;
			pathouter.visible = true;
			pathinner.visible = false;
			towerinfo1.visible = false;
			towerinfo2.visible = true;
			infotext.setImage(tower14text);
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			if (supportrange.visible)
			{
				cost.text = "";
				buy1.visible = false;
			}
			else
				setCost(800);
			activateThumb(supportrangethumb);
			selectedTower = null;
		}
		else if (activatedObject == specialsplash)
		{
			// Specials can be bought again and again, so there is no ownership branch. setCost
			// always runs with the splash, air or atom constant (300, 150 or 450), and the info
			// button and info text are cleared.
			infobutton.visible = false;
			pathouter.visible = false;
			pathinner.visible = false;
			towerinfo1.visible = false;
			towerinfo2.visible = false;
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			activateThumb(splashthumb);
			setCost(splashCost);
			infotext.setImage(null);
			selectedTower = null;
		}
		else if (activatedObject == specialair)
		{
			infobutton.visible = false;
			pathouter.visible = false;
			pathinner.visible = false;
			towerinfo1.visible = false;
			towerinfo2.visible = false;
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			activateThumb(airthumb);
			setCost(airCost);
			infotext.setImage(null);
			selectedTower = null;
		}
		else if (activatedObject == specialatom)
		{
			infobutton.visible = false;
			pathouter.visible = false;
			pathinner.visible = false;
			towerinfo1.visible = false;
			towerinfo2.visible = false;
			activatePowerupFireRateIcon(false);
			activatePowerupDamageIcon(false);
			activatePowerupRangeIcon(false);
			activateThumb(atomthumb);
			setCost(atomCost);
			infotext.setImage(null);
			selectedTower = null;
		}
		// Hides an upgrade button and its cost once the tower is at the end of that stat. This
		// must run after the activatePowerup*Icon calls above, because they make the cost labels
		// visible again. For example, with shopDamage 5 and endDamage 5, both the damage button
		// and its greyed twin end up hidden.
		if (selectedTower != null)
		{
			if (selectedTower.shopDamage >= selectedTower.endDamage)
			{
				powerupdamage.visible =false;
				costDamage.visible = false;
			}
			if (selectedTower.shopFireRate >= selectedTower.endFireRate)
			{
				powerupfirerate.visible =false;
				costFirerate.visible = false;
			}
			if (selectedTower.shopRange >= selectedTower.endRange)
			{
				poweruprange.visible =false;
				costRange.visible = false;
			}			
		}
	}
	
	/**
	 * Called only from performeButtonBuy after it has checked buy1. It subtracts buyCost, marks
	 * the item owned through its icon pair, or raises a special's stock and passes it to
	 * gameLoopScreen. It then rebuilds the panel, so an owned tower shows its upgrades, or a
	 * special re-checks affordability against the new balance. Finally save() persists the state
	 * and refreshes the coin label. For example, 1000 coins and a rocket at 800 leave 200 coins
	 * with the rocket upgrades shown.
	 */
	void purchase()
	{
		gamerScore-=buyCost;
		// Setting visible here marks the item as owned. The branch below also hides its greyed
		// twin; for specials the button is already visible.
		activatedObject.visible = true;
		if (activatedObject == gun) 
			activateGunIcon(true);
		else if (activatedObject == bomb)
			activateBombIcon(true);
		else if (activatedObject == laser)  
			activateLaserIcon(true);
		else if (activatedObject == fire)
			activateFireIcon(true);
		else if (activatedObject == emp)
			activateEmpIcon(true);
		else if (activatedObject == canon)
			activateCanonIcon(true);
		else if (activatedObject == rocket)  
			activateRocketIcon(true);
		else if (activatedObject == flak)  
			activateFlakIcon(true);
		else if (activatedObject == artillery)  
			activateArtilleryIcon(true);	
		else if (activatedObject == efield)  
			activateEfieldIcon(true);
		else if (activatedObject == wall)  
			activateWallIcon(true);	
		else if (activatedObject == mine)  
			activateMineIcon(true);	
		else if (activatedObject == supportdamage)  
			activateSupportDamageIcon(true);	
		else if (activatedObject == supportrange)  
			activateSupportRangeIcon(true);
		else if (activatedObject == specialatom)
		{
		    ++specialAtom;
		    mainGame.gameLoopScreen.setSpecialAtomCount(specialAtom);
		}
		else if (activatedObject == specialair)
		{
		    ++specialAir;
		    mainGame.gameLoopScreen.setSpecialAirCount(specialAir);
		}
		else if (activatedObject == specialsplash)
		{
		    ++specialSplash;
		    mainGame.gameLoopScreen.setSpecialSplashCount(specialSplash);
		}
		// The panel must be rebuilt before save(), because save() reads ownership from these same
		// visible flags.
		activateObject(activatedObject);
		save();
	}
	
	/**
	 * Clears gamepad focus from every main-screen button. Callers then set exactly one isActive
	 * flag, which keeps a single focus. The coin-pack buttons have their own clearing method.
	 */
	void disableAllButtonHover()
	{
		if (buttonVideo != null)
			buttonVideo.isActive = false;
		buyCoins.isActive = false;
		infobutton.isActive = false;
		buy1.isActive = false;
		levelchooser.isActive = false;
		levelchooser2.isActive = false;
		gun.isActive = false;
		bomb.isActive = false;
		laser.isActive = false;
		fire.isActive = false;
		emp.isActive = false;
		canon.isActive = false;
		rocket.isActive = false;
		flak.isActive = false;
		artillery.isActive = false;
		efield.isActive = false;
		wall.isActive = false;	
		mine.isActive = false;
		supportdamage.isActive = false;
		supportrange.isActive = false;
		poweruprange.isActive = false;
		powerupfirerate.isActive = false;
		powerupdamage.isActive = false;
		specialsplash.isActive = false;
		specialair.isActive = false;
		specialatom.isActive = false;
	}

	
	/**
	 * Passes the special stock to the game loop, selects the gun and clears focus. Under
	 * controller control it puts focus on the gun so the gamepad chain in update() has a starting
	 * point.
	 */
	public void initInfos()
	{
		mainGame.gameLoopScreen.setSpecialAtomCount(specialAtom);
		mainGame.gameLoopScreen.setSpecialAirCount(specialAir);
		mainGame.gameLoopScreen.setSpecialSplashCount(specialSplash);
		activate(gun);
		disableAllButtonHover();
                if (mainGame.isControllerControl)
                    gun.isActive = true;
	}

	/**
	 * Nothing is released here; the textures and layout stay loaded for later visits.
	 */
	public void freeInfos()
	{
	}
	
	@Override
	public void draw(Color color)
	{
		// Everything is drawn between one Begin and End pair. The optional background goes first
		// so the layout covers it.
		spriteBatch.Begin();
		if (backGround != null)
		    spriteBatch.Draw(backGround, Vector2.Zero, color);
		
		// The coin panel sits inside mainLayout. It is hidden during drawAll and restored and
		// drawn after the selector and dots, so it overlays them. The flag is put back so the
		// input code still sees the panel as open.
		boolean needBack = purchasePanel.visible;
		if (needBack)
			purchasePanel.visible = false;
			
		mainLayout.drawAll(color);
		if (activatedObject != null)
		{
			// The selector is drawn 16 pixels left of the selected button, and 78 pixels below it
			// for specials or 250 pixels below it otherwise. For example, a tower at (100, 40)
			// gets the selector at (84, 290), and a special at (600, 500) gets it at (584, 578).
			tmpVector.X = activatedObject.pos.X-16;
			if (activatedObject == specialatom || activatedObject == specialair || activatedObject == specialsplash)
				tmpVector.Y = activatedObject.pos.Y+78;
			else
				tmpVector.Y = activatedObject.pos.Y+250;
			
			spriteBatch.Draw(shopSelector, tmpVector, color);
		}
		
		// Property rows appear only for a tower with levels and while the description image is
		// hidden.
		if (!towerdescription.visible && selectedTower != null)
		{
			drawTowerProperties(selectedTower,color);
		}
		
		if (needBack)
		{
			purchasePanel.visible = true;
			purchasePanel.drawAll(color);
		}
		spriteBatch.End(); 
	}
	
	/**
	 * Draws three rows: fire rate, damage and range. Each row has end slots: the anchor object
	 * from the layout at index 0, plus copies of its image at indexes 1 to end−1. Filled dots are
	 * then drawn over indexes 0 to shop−1, so the count of filled dots shows the level reached.
	 */
	private void drawTowerProperties(de.prilanor.swampdefense2.CTowerType t, com.prilanor.engine.Color color)
	{
		//draw fire rate
		for (int i=1; i < t.endFireRate; ++i)
		{
			// Slot i sits at anchor X + (image width + 5) × i. For example, with width 20 and
			// anchor X 300, slots 1 to 4 of a stat whose end is 5 land at 325, 350, 375 and 400.
			tmpVector.X= fireratestart.pos.X+(fireratestart.image.Width+5)*i;
			tmpVector.Y= fireratestart.pos.Y;
			spriteBatch.Draw(fireratestart.image, tmpVector, color);
		}
		
		for (int i=0; i < t.shopFireRate; ++i)
		{
			// Dots start at index 0, over the anchor itself. A fire rate level of 2 with the
			// anchor at 300 fills 300 and 325.
			tmpVector.X= fireratestart.pos.X+(fireratestart.image.Width+5)*i;
			tmpVector.Y= fireratestart.pos.Y;
			spriteBatch.Draw(dot1Texture, tmpVector, color);
		}				
		//draw damage
		for (int i=1; i < t.endDamage; ++i)
		{
			tmpVector.X= damagestart.pos.X+(damagestart.image.Width+5)*i;
			tmpVector.Y= damagestart.pos.Y;
			spriteBatch.Draw(damagestart.image, tmpVector, color);
		}
		
		for (int i=0; i < t.shopDamage; ++i)
		{
			tmpVector.X= damagestart.pos.X+(damagestart.image.Width+5)*i;
			tmpVector.Y= damagestart.pos.Y;
			spriteBatch.Draw(dot1Texture, tmpVector, color);
		}		
		
		//draw range
		for (int i=1; i < t.endRange; ++i)
		{
			tmpVector.X= rangestart.pos.X+(rangestart.image.Width+5)*i;
			tmpVector.Y= rangestart.pos.Y;
			spriteBatch.Draw(rangestart.image, tmpVector, color);
		}	
			
		for (int i=0; i < t.shopRange; ++i)
		{
			tmpVector.X= rangestart.pos.X+(rangestart.image.Width+5)*i;
			tmpVector.Y= rangestart.pos.Y;
			spriteBatch.Draw(dot1Texture, tmpVector, color);
		}	
	}
	
	@Override
	public void update(float delta) 
	{
   // Re-checked every frame so the coin button follows billing availability. The navigation below
   // reads this visibility before giving it focus.
   if (mainGame.isInappBillingAvailable() == false)
            buyCoins.visible = false;
        else
            buyCoins.visible = true;
        
        // The video button is shown only while a reward ad is loaded.
        if (buttonVideo != null)
        {
            if(mainGame.isRewardAdLoaded())
   			buttonVideo.visible = true;
            else
   			buttonVideo.visible = false;
        }
	
	// Repeats the end-of-stat check each frame. The upgrade methods do not rebuild the panel, so
	// this hides a button one frame after its stat reaches the end. For example, upgrading range
	// from 4 to 5 with endRange 5 hides poweruprange and costRange here.
	if (selectedTower != null)
	{
		if (selectedTower.shopDamage >= selectedTower.endDamage)
		{
			powerupdamage.visible =false;
			costDamage.visible = false;
		}
		if (selectedTower.shopFireRate >= selectedTower.endFireRate)
		{
			powerupfirerate.visible =false;
			costFirerate.visible = false;
		}
		if (selectedTower.shopRange >= selectedTower.endRange)
		{
			poweruprange.visible =false;
			costRange.visible = false;
		}			
	}		
	
            /***********CONTROLER******************/
            InputState tmpstate = mainGame.getGamePadInputState(delta);
            // Gamepad handling runs only when an input state is returned. The chain below finds
            // the first button with isActive set, and moves focus by clearing all flags and
            // setting one. If both axes are non-zero in one frame, the check that runs later
            // decides the final focus.
            if (tmpstate != null)
            {
                // The second button closes the coin panel if it is open, and otherwise leaves for
                // the level chooser, the same as the back key at the end of update().
                if (tmpstate.gamepadButton2)
                {
                    if (purchasePanel.visible)
                        purchasePanel.visible = false;
                    else
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
                }
                
                // While the panel is open, only the coin-pack focus moves; the main buttons ignore
                // the stick.
                if (purchasePanel.visible)
                    checkPurchasePanel(tmpstate);
                else
                if (infobutton.isActive)
                {
                    
                    // The main button acts on the focused control. Each axis direction moves focus
                    // to a fixed neighbour in the shop grid.
                    if (tmpstate.gamepadButton)
                        performeButtonInfo();   
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        levelchooser.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        powerupdamage.isActive = true;
                    }                
                   
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        rocket.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                }
                else
                if (buyCoins.isActive)
                {
                    // Opens the panel with sku1 focused. Main focus is cleared, so the panel's own
                    // chain is the only one that matches.
                    if (tmpstate.gamepadButton)
                    {
                        disableAllButtonHover();
                        disableAllPurchasePanelButtonHover();
                        purchasePanel.visible = true;
                        sku1.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        specialatom.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        canon.isActive = true;
                    } 
                    
                    // Moving right reaches the video button only when it exists and is shown;
                    // otherwise focus stays put.
                    if (tmpstate.xaxis > 0 )
                        if (buttonVideo != null && buttonVideo.visible)
                        {
                            disableAllButtonHover();
                            buttonVideo.isActive = true;
                        }                    
                   
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    if (tmpstate.xaxis < 0 )
                        if (buttonVideo != null && buttonVideo.visible)
                        {                    
                            disableAllButtonHover();
                            buy1.isActive = true;
                        }
                }
                else
                if (buttonVideo != null && buttonVideo.isActive)
                {
			// Starting the ad moves focus straight to canon. No general clear is needed because
			// only the video button held focus.
			if (tmpstate.gamepadButton)
			{
	            		mainGame.showRewardAd();
	            		buttonVideo.isActive = false;
				canon.isActive = true;
			}                           
                   
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        specialatom.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        canon.isActive = true;
                    }                 
                   
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    // Moving left lands on the coin button only while it is shown.
                    if (tmpstate.xaxis < 0 )
                        if (buyCoins != null && buyCoins.visible)
                        {                    
                            disableAllButtonHover();
                            buyCoins.isActive = true;
                        }
                }
                else
                if (levelchooser.isActive)
                {
                    // The main button leaves the shop for the menu. The stick moves focus among
                    // the upgrade buttons, buy1, the air special and levelchooser2.
                    if (tmpstate.gamepadButton)
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        poweruprange.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        specialair.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        levelchooser2.isActive = true;
                    }
                }
                else
                if (levelchooser2.isActive)
                {
                    // The main button starts level selection, and the stick moves to the same
                    // neighbours as its sibling, except to the right.
                    if (tmpstate.gamepadButton)
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        poweruprange.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        levelchooser.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        supportdamage.isActive = true;
                    }
                }
                else
                if (gun.isActive)
                {
                    // The main button selects the gun but keeps focus on it. Moving up tries the
                    // coin button, then the video button, then falls back to supportdamage, so up
                    // from the top row always reaches a button that is shown.
                    if (tmpstate.gamepadButton)
                    {
                        activate(gun);
                    }                
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
       	 		else
				supportdamage.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        bomb.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {                  
                        disableAllButtonHover();
                        laser.isActive = true;
                    }
                }
                else
                if (bomb.isActive)
                {
                    // Bomb sits below the gun. Its left and right neighbours are buy1 and flak.
                    if (tmpstate.gamepadButton)
                    {
                        activate(bomb);
                    }                
                    if (tmpstate.xaxis < 0 )
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {
                        disableAllButtonHover();
                        flak.isActive = true;
                    }
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        gun.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        supportdamage.isActive = true;
                    }
                }
                else
                if (laser.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(laser);
                    }                
                    // Same upward fallback as the gun, ending at supportrange.
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
       	 		else
				supportrange.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        flak.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        gun.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        fire.isActive = true;
                    }
                }
                else
                if (fire.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(fire);
                    }                
                    // Same upward fallback, ending at the splash special.
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
       	 		else
				specialsplash.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        artillery.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        laser.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        emp.isActive = true;
                    }
                }
                else
                if (emp.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(emp);
                    }                
                    // Same upward fallback as fire.
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
       	 		else
				specialsplash.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        mine.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        fire.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        canon.isActive = true;
                    }
                }
                else
                if (canon.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(canon);
                    }                
                    if (tmpstate.yaxis < 0)
                    {
					// Canon tries the video button before the coin button, the reverse of the
					// gun's order, and falls back to the atom special.
					disableAllButtonHover();
       				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
			   	else
				       if (buyCoins.visible)
					    buyCoins.isActive = true;
       	 		       else
					specialatom.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        wall.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        emp.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        rocket.isActive = true;
                    }
                }
                else
                if (rocket.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(rocket);
                    }                
                    if (tmpstate.yaxis < 0)
                    {
					// Same order as canon, ending at the air special.
					disableAllButtonHover();
       				if (buttonVideo != null && buttonVideo.visible)
            				buttonVideo.isActive = true;
			   	else
				       if (buyCoins.visible)
					    buyCoins.isActive = true;
       	 		       else
					specialair.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        efield.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        canon.isActive = true;
                    }
                    // Moving right from rocket jumps to the info button on the side panel.
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        infobutton.isActive = true;
                    }
                }
                else
                if (flak.isActive)
                {
                    // Flak is in the second row. It moves between bomb and artillery, with laser
                    // above and supportrange below.
                    if (tmpstate.gamepadButton)
                    {
                        activate(flak);
                    }                
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        artillery.isActive = true;
                    }
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        bomb.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        laser.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        supportrange.isActive = true;
                    }
                }   
                else
                if (artillery.isActive)
                {
                    // Artillery moves between flak and mine, with fire above and the splash
                    // special below.
                    if (tmpstate.gamepadButton)
                    {
                        activate(artillery);
                    }                
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        mine.isActive = true;
                    }
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        flak.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        fire.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        specialsplash.isActive = true;
                    }
                }
                else
                if (efield.isActive)
                {
                    // Efield moves between wall and the info button, with rocket above and the air
                    // special below.
                    if (tmpstate.gamepadButton)
                    {
                        activate(efield);
                    }                
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        infobutton.isActive = true;
                    }
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        wall.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        rocket.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        specialair.isActive = true;
                    }
                }      
                else
                if (wall.isActive)
                {
                    // Wall moves between mine and efield, with canon above and the atom special
                    // below.
                    if (tmpstate.gamepadButton)
                    {
                        activate(wall);
                    }                
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        efield.isActive = true;
                    }
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        mine.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        canon.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        specialatom.isActive = true;
                    }
                }     
               else
                if (mine.isActive)
                {
                    // Mine moves between artillery and wall, with emp above and the splash special
                    // below.
                    if (tmpstate.gamepadButton)
                    {
                        activate(mine);
                    }                
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        wall.isActive = true;
                    }
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        artillery.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        emp.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        specialsplash.isActive = true;
                    }
                }             
                else
                if (supportdamage.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(supportdamage);
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        supportrange.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        bomb.isActive = true;
                    }
                    // Moving down from the bottom row wraps to the coin or video button when one
                    // is shown, and otherwise to the gun.
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
       		     			buttonVideo.isActive = true;
	       	 		else
				gun.isActive = true;
                    }
                }               
                else
                if (supportrange.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        activate(supportrange);
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        supportdamage.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        specialsplash.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        flak.isActive = true;
                    }
                    // Same downward wrap, falling back to laser.
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
       		     			buttonVideo.isActive = true;
	       	 		else
                        	laser.isActive = true;
                    }
                }  
                else
                if (powerupdamage.isActive)
                {
                    // The main button tries a damage upgrade. The method itself checks coins,
                    // ownership and whether the button is shown.
                    if (tmpstate.gamepadButton)
                    {
                        performeButtonUpdateDamage();
                    }                
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        buy1.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        powerupfirerate.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        rocket.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {
                        disableAllButtonHover();
                        gun.isActive = true;
                    }
                }                  
                else
                if (powerupfirerate.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        // The main button tries a fire rate upgrade under the same checks.
                        performeButtonUpdateFirerate();
                    }                
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        powerupdamage.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        poweruprange.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        efield.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {
                        disableAllButtonHover();
                        bomb.isActive = true;
                    }
                }                  
                 else
                if (poweruprange.isActive)
                {
                    if (tmpstate.gamepadButton)
                    {
                        // The main button tries a range upgrade. Moving down from here wraps to
                        // levelchooser2.
                        performeButtonUpdateRange();
                    }                
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        powerupfirerate.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        levelchooser2.isActive = true;
                    }
                    
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        efield.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {
                        disableAllButtonHover();
                        bomb.isActive = true;
                    }
                } 
              else
                if (specialsplash.isActive)
                {
                    // The main button selects the splash special. Its neighbours are supportrange
                    // on the left, the atom special on the right and mine above.
                    if (tmpstate.gamepadButton)
                    {
                        activate(specialsplash);
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        supportrange.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        specialatom.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        mine.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
       		     			buttonVideo.isActive = true;
	 		else
                        	emp.isActive = true;
                    }
                }   
            else
                if (specialair.isActive)
                {
                    // The air special moves right to the info button and up to efield, and wraps
                    // down like the others.
                    if (tmpstate.gamepadButton)
                    {
                        activate(specialair);
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        specialatom.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        infobutton.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        efield.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
       		     			buttonVideo.isActive = true;
				else
                      		  	rocket.isActive = true;
                    }
                } 
               else
                if (specialatom.isActive)
                {
                    // The atom special moves between splash and air, with wall above.
                    if (tmpstate.gamepadButton)
                    {
                        activate(specialatom);
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        specialsplash.isActive = true;
                    }
                    if (tmpstate.xaxis > 0)
                    {
                        disableAllButtonHover();
                        specialair.isActive = true;
                    }
                    
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        wall.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        if (buyCoins.visible)
                            buyCoins.isActive = true;
       			else
				if (buttonVideo != null && buttonVideo.visible)
       		     			buttonVideo.isActive = true;
				else
                        	canon.isActive = true;
                    }
                } 
                else
                if (buy1.isActive)
                {
                    // The main button tries to buy the selected item. performeButtonBuy plays the
                    // error sound when the price is not covered.
                    if (tmpstate.gamepadButton)
                    {
                        performeButtonBuy();
                    }                
                    if (tmpstate.xaxis < 0)
                    {
                        disableAllButtonHover();
                        infobutton.isActive = true;
                    }
                    if (tmpstate.xaxis > 0 )
                    {
                        disableAllButtonHover();
                        gun.isActive = true;
                    }
                    if (tmpstate.yaxis < 0)
                    {
                        disableAllButtonHover();
                        levelchooser2.isActive = true;
                    }
                    if (tmpstate.yaxis > 0)
                    {
                        disableAllButtonHover();
                        powerupdamage.isActive = true;
                    }
                }                    
            }
            /*****************TOUCH************************************/
		if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
		{
			// Touch acts on release: no touch now but a touch in the previous frame. The position
			// therefore comes from the previous state, because the current one holds no touch.
			Vector2 pos = mainGame.previousToucheState.Position(0);
			// While the panel is open, every release goes to checkPurchasePanel, which either
			// starts a coin purchase or closes the panel.
			if (purchasePanel.visible)
			{
				checkPurchasePanel(pos);
			}
			else
			{
				// Info, coin and video buttons react only while shown. The chain below is a
				// separate if, so it is still evaluated after one of these fires.
				if (infobutton.pointInObj(pos.X, pos.Y) && infobutton.visible)
				{
					performeButtonInfo();
				} else
	                if (buyCoins.pointInObj(pos.X, pos.Y) && buyCoins.visible)
				{
					purchasePanel.visible = true;
				} else
                if (buttonVideo != null && buttonVideo.pointInObj(pos.X, pos.Y) && buttonVideo.visible)
				{
	                		mainGame.showRewardAd();
				} 
				
	
				// Item buttons are tested without their visible flag, because an unowned item has
				// its button hidden yet must still be selectable to show its price.
				if (levelchooser.pointInObj(pos.X, pos.Y))
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_MENU);
				else 
				if (levelchooser2.pointInObj(pos.X, pos.Y))
					mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
				else
	         		   if (gun.pointInObj(pos.X, pos.Y)) {
					activate(gun);
				}  else if (bomb.pointInObj(pos.X, pos.Y)) {
					activate(bomb);
				}  else if (laser.pointInObj(pos.X, pos.Y)) {
					activate(laser);
				}   else if (fire.pointInObj(pos.X, pos.Y)) {
					activate(fire);
				}   else if (emp.pointInObj(pos.X, pos.Y)) {
					activate(emp);
				}   else if (canon.pointInObj(pos.X, pos.Y)) {
					activate(canon);
				}   else if (rocket.pointInObj(pos.X, pos.Y)) {
					activate(rocket);
				}   else if (flak.pointInObj(pos.X, pos.Y)) {
					activate(flak);
				}   else if (artillery.pointInObj(pos.X, pos.Y)) {
					activate(artillery);
				}   else if (efield.pointInObj(pos.X, pos.Y)) {
					activate(efield);
				}   else if (wall.pointInObj(pos.X, pos.Y)) {
					activate(wall);
				}   else if (mine.pointInObj(pos.X, pos.Y)) {
					activate(mine);
				}   else if (supportdamage.pointInObj(pos.X, pos.Y)) {
					activate(supportdamage);
				}   else if (supportrange.pointInObj(pos.X, pos.Y)) {
					activate(supportrange);
				}   else if (powerupdamage.pointInObj(pos.X, pos.Y) && powerupdamage.visible) {
					performeButtonUpdateDamage();
				}   else if (powerupfirerate.pointInObj(pos.X, pos.Y) && powerupfirerate.visible) {
					performeButtonUpdateFirerate();
				}   else if (poweruprange.pointInObj(pos.X, pos.Y) && poweruprange.visible) {
					performeButtonUpdateRange();
				}   else if (specialsplash.pointInObj(pos.X, pos.Y)) {
					activate(specialsplash);
				}   else if (specialair.pointInObj(pos.X, pos.Y)) {
					activate(specialair);
				}   else if (specialatom.pointInObj(pos.X, pos.Y)) {
					activate(specialatom);
				}  
				else if (buy1.pointInObj(pos.X, pos.Y))
				{
					performeButtonBuy();
				} 
			}
		} 
		// The sounds and the layout advance every frame, whatever the input was.
		wrongSnd.update(delta);
		purchasedSnd.update(delta);
		mainLayout.update(delta);
		// The device back key first closes the coin panel, and otherwise goes to the level
		// chooser.
		if (mainGame.isPressedBack())
		{
                    if (purchasePanel.visible)
                        purchasePanel.visible = false;
                    else
                        mainGame.switchGameMode(SwampDefense2Activity.EGMODE.GMODE_LEVELCHOOSER);
		}
	}

	/**
	 * Buying depends on buy1's visibility, which setCost decided when the item was selected. A
	 * purchase plays the confirmation sound and an invisible buy button plays the error sound.
	 */
	private void performeButtonBuy()
	{
		if (buy1.visible)
		{
			purchase();
			purchasedSnd.play();
		} else
			wrongSnd.play();
	}
	
	/**
	 * Costs a fixed 500 coins. It requires the selected item to be owned and the upgrade button to
	 * be shown, which also ensures selectedTower is a tower, because the button is hidden for
	 * every item without levels. For example, 1200 coins and range 2 become 700 coins and range 3,
	 * and save() updates the label. The panel is not rebuilt here; update() hides the button if
	 * the stat has reached its end.
	 */
	private void performeButtonUpdateRange()
	{
		if (gamerScore >= 500 && activatedObject.visible && poweruprange.visible)
		{
			gamerScore -= 500;
			selectedTower.shopRange ++;
	        	save();
	        	purchasedSnd.play();
		} else 
	        	wrongSnd.play();
	}
	
	private void performeButtonUpdateFirerate()
	{
		// Same rules as the range upgrade, applied to fire rate.
		if (gamerScore >= 500 && activatedObject.visible && powerupfirerate.visible)
		{
		    gamerScore -= 500;
		    selectedTower.shopFireRate ++;
	        save();
	        purchasedSnd.play();
		} else
			wrongSnd.play();
	}
	
	private void performeButtonUpdateDamage()
	{
		// Same rules, applied to damage.
		if (gamerScore >= 500 && activatedObject.visible && powerupdamage.visible)
		{
			gamerScore -= 500;
			selectedTower.shopDamage ++;
	        save();
	        purchasedSnd.play();
		} else 
	        	wrongSnd.play();
	}
		
	/**
	 * Toggles between the property view and the description image. Showing the description hides
	 * both info panels. Showing it again calls activate on the current selection, which rebuilds
	 * the panel and hides the description. Specials hide the info button, and
	 * getInfoImageFromTower returns null for them.
	 */
	private void performeButtonInfo()
	{
		if (!towerdescription.visible)
		{
			towerinfo1.visible = false;
			towerinfo2.visible = false;
			towerdescription.setImage(getInfoImageFromTower(activatedObject));
			towerdescription.visible = true;
		}
		else
		{
			activate(activatedObject);
		}
	}
	
	/**
	 * The close marker is shown only for touch control. A tap on one of the six packs starts that
	 * store purchase through mainGame.buyItem and leaves the panel open. A tap anywhere else
	 * closes the panel.
	 */
	public void checkPurchasePanel(Vector2 pos)
	{
            if (mainGame.isControllerControl)
            {
                    close.visible = false;
            }
            else
            {
                    close.visible = true;
            }
    
		if (sku1.pointInObj(pos.X,pos.Y))
			mainGame.buyItem(mainGame.coins400_SKU);
		else 
			if (sku2.pointInObj(pos.X,pos.Y))
				mainGame.buyItem(mainGame.coins800_SKU);
			else 
				if (sku3.pointInObj(pos.X,pos.Y))
					mainGame.buyItem(mainGame.coins2400_SKU);
				else 
					if (sku4.pointInObj(pos.X,pos.Y))
						mainGame.buyItem(mainGame.coins8000_SKU);
					else 
						if (sku5.pointInObj(pos.X,pos.Y))
							mainGame.buyItem(mainGame.coins24000_SKU);
						else 
							if (sku6.pointInObj(pos.X,pos.Y))
								mainGame.buyItem(mainGame.specialMoneySKU);
							else
							purchasePanel.visible = false;
	}
	
	/**
	 * Clears focus on the six coin-pack buttons only. The main-screen focus is handled separately.
	 */
	void disableAllPurchasePanelButtonHover()
	{
		sku1.isActive = false;
		sku2.isActive = false;
		sku3.isActive = false;
		sku4.isActive = false;
		sku5.isActive = false;
		sku6.isActive = false;
	}
	
	/**
	 * Gamepad version of the panel handling. Focus runs through sku1 to sku6 and wraps, so up from
	 * sku1 goes to sku6 and down from sku6 goes to sku1. The main button buys the focused pack.
	 * When no pack has focus under controller control, sku1 takes it, so the next frame has a
	 * starting point.
	 */
	public void checkPurchasePanel(InputState tmpstate)
	{
            if (tmpstate == null)
                return;
        if (mainGame.isControllerControl)
            close.visible = false;
        else
            close.visible = true;
        if (tmpstate.gamepadButton2)
            purchasePanel.visible = false;
        if (sku1.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.coins400_SKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku6.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku2.isActive = true;
            }
        }
        else
        if (sku2.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.coins800_SKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku1.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku3.isActive = true;
            }
        }
        else
        if (sku3.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.coins2400_SKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku2.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku4.isActive = true;
            }
        }
        else
        if (sku4.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.coins8000_SKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku3.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku5.isActive = true;
            }
        }
        else
        if (sku5.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.coins24000_SKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku4.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku6.isActive = true;
            }
        }
        else
        if (sku6.isActive)
        {
            if (tmpstate.gamepadButton)
                mainGame.buyItem(mainGame.specialMoneySKU);
            if (tmpstate.yaxis < 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku5.isActive = true;
            }
            if (tmpstate.yaxis > 0)
            {
                    disableAllPurchasePanelButtonHover();
                    sku1.isActive = true;
            }
        }
        else
        if (mainGame.isControllerControl)
            sku1.isActive = true;
    }

	/**
	 * Returns the description image for the current selection, using the same numbering as the
	 * text images. It decides by activatedObject, which its only caller passes as obj. Specials
	 * and any other object give null.
	 */
	private Texture2D getInfoImageFromTower(CLayoutObj obj)
	{
		if (activatedObject == gun) 
			return tower1desctext;
		else if (activatedObject == laser)
			return tower2desctext;
		else if (activatedObject == fire)
			return tower3desctext;
		else if (activatedObject == emp)
			return tower4desctext;
		else if (activatedObject == canon)  
			return tower5desctext;
		else if (activatedObject == rocket)  
			return tower6desctext;
		else if (activatedObject == flak)  
			return tower7desctext;
		else if (activatedObject == artillery)  
			return tower8desctext;
		else if (activatedObject == bomb)  
			return tower9desctext;
		else if (activatedObject == mine)  
			return tower10desctext;
		else if (activatedObject == wall)  
			return tower11desctext;
		else if (activatedObject == efield)  
			return tower12desctext;
		else if (activatedObject == supportdamage)  
			return tower13desctext;
		else if (activatedObject == supportrange)  
			return tower14desctext;

		return null;				
	}
	


	/**
	 * Order matters. Textures come first, then the layout; the named objects must be resolved
	 * before the icon defaults are set. load() then overrides those defaults with saved state, and
	 * initInfos selects the gun only after that, so its panel reflects saved ownership and levels.
	 * The casts to CSButton assume the layout declares those objects as buttons.
	 */
	@Override
	public void LoadContent(ContentManager contentmgr) 
	{
		mainLayout = new CSButton(mainGame);
		dot1Texture = mainGame.Content.LoadManagedTexture2D("gfx/dot1");
		shopSelector = mainGame.Content.LoadManagedTexture2D("gfx/shopSelector");
		
		
		tower1text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower1text.png");
		tower2text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower2text.png");
		tower3text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower3text.png");
		tower4text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower4text.png");
		tower5text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower5text.png");
		tower6text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower6text.png");
		tower7text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower7text.png");
		tower8text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower8text.png");
		tower9text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower9text.png");
		tower10text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower10text.png");
		tower11text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower11text.png");
		tower12text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower12text.png");	
		tower13text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower13text.png");
		tower14text = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower14text.png");

		tower1desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower1info.png");
		tower2desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower2info.png");
		tower3desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower3info.png");
		tower4desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower4info.png");
		tower5desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower5info.png");
		tower6desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower6info.png");
		tower7desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower7info.png");
		tower8desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower8info.png");
		tower9desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower9info.png");
		tower10desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower10info.png");
		tower11desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower11info.png");
		tower12desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower12info.png");	
		tower13desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower13info.png");
		tower14desctext = mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"tower14info.png");

		// With no vertical offset the layout includes its own background. Otherwise a layout
		// without it is shifted down by the offset, and a separate background is loaded for
		// draw().
		if (mainGame.layoutYOffset == 0)
			mainLayout.load("shop.xml", 0,0,0,0);
		else
		{
			mainLayout.load("shopNoBG.xml", 0,mainGame.layoutYOffset, 0,0);
			backGround = contentmgr.LoadManagedTexture2D("gfx/quad/standardBack");
		}
 	    // Each interactive button gets its hover image from mainGame here; the gamepad focus flag
 	    // isActive drives that hover.
 	    infobutton = (CSButton)mainLayout.getObjByName("infobutton");
 	    infobutton.buttonHover = mainGame.buttonShopInfoActive;
 	    towerdescription = mainLayout.getObjByName("towerdescription");
	    coins = mainLayout.getObjByName("coins");
        	iconStar = mainLayout.getObjByName("iconStar");
        	levelchooser = (CSButton)mainLayout.getObjByName("levelchooser");
        	levelchooser.buttonHover = mainGame.buttonShopHomeActive;

		
		textDamage = mainLayout.getObjByName("textDamage");
		textDamage.setImage(mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"textShopDamage.png"));
		textFirerate = mainLayout.getObjByName("textFirerate");
		textFirerate.setImage(mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"textShopFirerate.png"));
		textRange = mainLayout.getObjByName("textRange");
		textRange.setImage(mainGame.Content.LoadManagedTexture2D(mainGame.languageGFXPath+"textShopRange.png"));

		
		gun = (CSButton)mainLayout.getObjByName("gun");
		gun.buttonHover = mainGame.buttonShopUpgradeActive;
		bomb = (CSButton)mainLayout.getObjByName("bomb");
		bomb.buttonHover = mainGame.buttonShopUpgradeActive;
		laser = (CSButton)mainLayout.getObjByName("laser");
		laser.buttonHover = mainGame.buttonShopUpgradeActive;
		fire = (CSButton)mainLayout.getObjByName("fire");
		fire.buttonHover = mainGame.buttonShopUpgradeActive;
		emp = (CSButton)mainLayout.getObjByName("emp");
		emp.buttonHover = mainGame.buttonShopUpgradeActive;
		canon = (CSButton)mainLayout.getObjByName("canon");
		canon.buttonHover = mainGame.buttonShopUpgradeActive;
		rocket = (CSButton)mainLayout.getObjByName("rocket");
		rocket.buttonHover = mainGame.buttonShopUpgradeActive;
		flak = (CSButton)mainLayout.getObjByName("flak");
		flak.buttonHover = mainGame.buttonShopUpgradeActive;
		artillery = (CSButton)mainLayout.getObjByName("artillery");
		artillery.buttonHover = mainGame.buttonShopUpgradeActive;
		efield = (CSButton)mainLayout.getObjByName("efield");
		efield.buttonHover = mainGame.buttonShopUpgradeActive;		
		wall = (CSButton)mainLayout.getObjByName("wall");
		wall.buttonHover = mainGame.buttonShopUpgradeActive;
		mine = (CSButton)mainLayout.getObjByName("mine");
		mine.buttonHover = mainGame.buttonShopUpgradeActive;
		supportdamage = (CSButton)mainLayout.getObjByName("supportdamage");
		supportdamage.buttonHover = mainGame.buttonShopUpgradeActive; 
		supportrange = (CSButton)mainLayout.getObjByName("supportrange");
		supportrange.buttonHover = mainGame.buttonShopUpgradeActive; 

		
		buyCoins = (CSButton)mainLayout.getObjByName("buyCoins");
		buyCoins.buttonHover = mainGame.buttonShopBuyActive;		
		buyCoins.setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonShopBuyCoins.png"));
		
		// The video button is optional in the layout and starts hidden until update() sees a
		// loaded ad.
		buttonVideo = (CSButton)mainLayout.getObjByName("videoReward");
		if (buttonVideo != null)
		{
			buttonVideo.buttonHover = mainGame.buttonShopBuyActive;
			buttonVideo.visible = false;
		}
		
		mainLayout.getObjByName("textSpecials").setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"textShopSpecials.png"));
			
		
		
		//present true tower in text
		gunthumb = mainLayout.getObjByName("gunthumb");
		bombthumb = mainLayout.getObjByName("bombthumb");
		laserthumb = mainLayout.getObjByName("laserthumb");
		firethumb = mainLayout.getObjByName("firethumb");
		empthumb = mainLayout.getObjByName("empthumb");
		canonthumb = mainLayout.getObjByName("canonthumb");
		rocketthumb = mainLayout.getObjByName("rocketthumb");
		flakthumb = mainLayout.getObjByName("flakthumb");
		artillerythumb = mainLayout.getObjByName("artillerythumb");
		efieldthumb = mainLayout.getObjByName("efieldthumb");
		wallthumb = mainLayout.getObjByName("wallthumb");
		minethumb = mainLayout.getObjByName("minethumb");
		supportdamagethumb = mainLayout.getObjByName("supportdamagethumb");
		supportrangethumb = mainLayout.getObjByName("supportrangethumb");
		
		splashthumb = mainLayout.getObjByName("splashthumb");
		atomthumb = mainLayout.getObjByName("atomthumb");
		airthumb = mainLayout.getObjByName("airthumb");
		
		//icons
		gun0= mainLayout.getObjByName("gun0");
		bomb0= mainLayout.getObjByName("bomb0");
		laser0= mainLayout.getObjByName("laser0");
		fire0= mainLayout.getObjByName("fire0");
		emp0= mainLayout.getObjByName("emp0");
		canon0= mainLayout.getObjByName("canon0");
		rocket0= mainLayout.getObjByName("rocket0");
		flak0= mainLayout.getObjByName("flak0");
		artillery0= mainLayout.getObjByName("artillery0");
		efield0= mainLayout.getObjByName("efield0");
		wall0= mainLayout.getObjByName("wall0");
		mine0= mainLayout.getObjByName("mine0");
		supportdamage0= mainLayout.getObjByName("supportdamage0");
		supportrange0= mainLayout.getObjByName("supportrange0");
		
		//update inactive icons
		poweruprange = (CSButton)mainLayout.getObjByName("poweruprange");
		poweruprange.buttonHover = mainGame.buttonShopUpgradeActive;
		powerupfirerate = (CSButton)mainLayout.getObjByName("powerupfirerate");
		powerupfirerate.buttonHover = mainGame.buttonShopUpgradeActive;
		powerupdamage = (CSButton)mainLayout.getObjByName("powerupdamage");
		powerupdamage.buttonHover = mainGame.buttonShopUpgradeActive;

		poweruprange0 = mainLayout.getObjByName("poweruprange0");
		powerupfirerate0 = mainLayout.getObjByName("powerupfirerate0");
		powerupdamage0 = mainLayout.getObjByName("powerupdamage0");	
		
		
		
		costDamage = mainLayout.getObjByName("costDamage");
		costFirerate = mainLayout.getObjByName("costFirerate");
		costRange = mainLayout.getObjByName("costRange");
		
		specialsplash = (CSButton)mainLayout.getObjByName("specialsplash");
		specialsplash.buttonHover = mainGame.buttonShopUpgradeActive;
		specialair = (CSButton)mainLayout.getObjByName("specialair");
		specialair.buttonHover = mainGame.buttonShopUpgradeActive;
		specialatom = (CSButton)mainLayout.getObjByName("specialatom");
		specialatom.buttonHover = mainGame.buttonShopUpgradeActive;
		
		specialsplash0 = mainLayout.getObjByName("specialsplash0");
		specialair0 = mainLayout.getObjByName("specialair0");
		specialatom0 = mainLayout.getObjByName("specialatom0");
		
		towerthumb = mainLayout.getObjByName("towerthumb");
		fireratestart = mainLayout.getObjByName("fireratestart");
		damagestart = mainLayout.getObjByName("damagestart");
		rangestart = mainLayout.getObjByName("rangestart");
		pathouter = mainLayout.getObjByName("pathouter");
		pathinner = mainLayout.getObjByName("pathinner");
		
		splashcount = mainLayout.getObjByName("splashcount");
		aircount = mainLayout.getObjByName("aircount");
		atomcount = mainLayout.getObjByName("atomcount");
		
		infotext = mainLayout.getObjByName("infotext");
		infotext.setImage(tower1text);
		
		buy0 = mainLayout.getObjByName("buy0");
		buy0.setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonShopBuy0.png"));
		buy1 = (CSButton)mainLayout.getObjByName("buy1");
		buy1.buttonHover = mainGame.buttonShopBuyActive;

		buy1.setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"buttonShopBuy.png"));
		levelchooser2 = (CSButton)mainLayout.getObjByName("levelchooser2");
		levelchooser2.buttonHover = mainGame.buttonShopPlayActive;

		
		cost = mainLayout.getObjByName("cost");
		towerinfo1 = mainLayout.getObjByName("towerinfo1");
		towerinfo2 = mainLayout.getObjByName("towerinfo2");


		// The "black" object is used only here, to set its dontScaleOrigin flag.
		CLayoutObj black = mainLayout.getObjByName("black");
		black.dontScaleOrigin = true;
		
		// The panel starts hidden. Its children are looked up through the panel rather than the
		// main layout.
		purchasePanel = mainLayout.getObjByName("purchasePanel");
		purchasePanel.visible = false;
		textPurchaseCoins = purchasePanel.getObjByName("textPurchaseCoins");
		textPurchaseCoins.setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"textPurchaseCoins.png"));
		textDoubleCoins = purchasePanel.getObjByName("textDoubleCoins");
		textDoubleCoins.setImage(contentmgr.LoadManagedTexture2D(mainGame.languageGFXPath+"textDoubleCoins.png"));
		// All six packs share one hover setup: no additive blending, no fading, not centred, and
		// the hover image offset by −523 on X and −29 on Y from the button.
		sku1 = (CSButton)purchasePanel.getObjByName("sku1");
		sku1.buttonHover = mainGame.purchaseCoinsActive;
		sku1.isAdditiveBlending = false;
		sku1.isFading = false;
		sku1.isCentered = false;
		sku1.buttonOffset.Y = -29;
		sku1.buttonOffset.X = -523;
		sku2 = (CSButton)purchasePanel.getObjByName("sku2");
		sku2.buttonHover = mainGame.purchaseCoinsActive;
		sku2.isAdditiveBlending = false;
		sku2.isFading = false;
		sku2.isCentered = false;
		sku2.buttonOffset.Y = -29;
		sku2.buttonOffset.X = -523;
		sku3 = (CSButton)purchasePanel.getObjByName("sku3");
		sku3.buttonHover = mainGame.purchaseCoinsActive;
		sku3.isAdditiveBlending = false;
		sku3.isFading = false;
		sku3.isCentered = false;
		sku3.buttonOffset.Y = -29;
		sku3.buttonOffset.X = -523;
		sku4 = (CSButton)purchasePanel.getObjByName("sku4");
		sku4.buttonHover = mainGame.purchaseCoinsActive;
		sku4.isAdditiveBlending = false;
		sku4.isFading = false;
		sku4.isCentered = false;
		sku4.buttonOffset.Y = -29;
		sku4.buttonOffset.X = -523;
		sku5 = (CSButton)purchasePanel.getObjByName("sku5");
		sku5.buttonHover = mainGame.purchaseCoinsActive;
		sku5.isAdditiveBlending = false;
		sku5.isFading = false;
		sku5.isCentered = false;
		sku5.buttonOffset.Y = -29;
		sku5.buttonOffset.X = -523;
		sku6 = (CSButton)purchasePanel.getObjByName("sku6");
		sku6.buttonHover = mainGame.purchaseCoinsActive;
		sku6.isAdditiveBlending = false;
		sku6.isFading = false;
		sku6.isCentered = false;
		sku6.buttonOffset.Y = -29;
		sku6.buttonOffset.X = -523;
		sku1Cost = purchasePanel.getObjByName("sku1Cost");
		sku2Cost = purchasePanel.getObjByName("sku2Cost");
		sku3Cost = purchasePanel.getObjByName("sku3Cost");
		sku4Cost = purchasePanel.getObjByName("sku4Cost");
		sku5Cost = purchasePanel.getObjByName("sku5Cost");
		sku6Cost = purchasePanel.getObjByName("sku6Cost");
		close = purchasePanel.getObjByName("close");
		
		
		// Default ownership before any save is read: gun, emp and canon are owned and everything
		// else is not. load() just below replaces these flags when a save exists.
		activateGunIcon(true);
		activateBombIcon(false);
		activateLaserIcon(false);
		activateFireIcon(false);
		activateEmpIcon(true);
		activateCanonIcon(true);
		activateRocketIcon(false);
		activateFlakIcon(false);
		activateArtilleryIcon(false);
		activateEfieldIcon(false);
		activateWallIcon(false);
		activateMineIcon(false);
		activateSupportDamageIcon(false);
		activateSupportRangeIcon(false);
		
		// The upgrade and special buttons start active; initInfos and activateObject adjust them
		// for the selected item.
		activatePowerupRangeIcon(true);
		activatePowerupFireRateIcon(true);
		activatePowerupDamageIcon(true);
		
		activateSpecialSplashIcon(true);
		activateSpecialAirIcon(true);
		activateSpecialAtomIcon(true);
		
		

		wrongSnd = new CTimedSound(new CSound(mainGame, "snd/wrong"));
		purchasedSnd = new CTimedSound(new CSound(mainGame, "snd/pickAmmo"));
		
	    	//here to show label already
		load(null);
			
		// The loaded special stock is passed to the game loop so in-game counts match the shop.
		mainGame.gameLoopScreen.setSpecialAirCount(specialAir);
		mainGame.gameLoopScreen.setSpecialAtomCount(specialAtom);
		mainGame.gameLoopScreen.setSpecialSplashCount(specialSplash);
		
		// The gun is selected only after load(), so the first panel shows saved ownership and
		// levels.
		initInfos();
		
		// The coin label starts from the loaded score; save() keeps it current after each change.
		coins.text = Integer.toString(gamerScore);
		// Pack prices are filled in last, once purchasePanel and its buttons are resolved.
		setSKUCost();
	}


	/**
	 * Keeps exactly one of the gun button and its greyed twin visible. The button's visible flag
	 * is also the ownership flag that save() writes. The icon methods below follow the same
	 * pattern.
	 */
	void activateGunIcon(boolean isActive)
	{
		if (isActive)
		{
			gun.visible = true;
			gun0.visible = false;
		}
		else
		{
			gun.visible = false;
			gun0.visible = true;
		}
	}	
	
	void activateBombIcon(boolean isActive)
	{
		if (isActive)
		{
			bomb.visible = true;
			bomb0.visible = false;
		}
		else
		{
			bomb.visible = false;
			bomb0.visible = true;
		}
	}	
	
	void activateLaserIcon(boolean isActive)
	{
		if (isActive)
		{
			laser.visible = true;
			laser0.visible = false;
		}
		else
		{
			laser.visible = false;
			laser0.visible = true;
		}
	}	
	
	void activateFireIcon(boolean isActive)
	{
		if (isActive)
		{
			fire.visible = true;
			fire0.visible = false;
		}
		else
		{
			fire.visible = false;
			fire0.visible = true;
		}
	}	
	
	void activateEmpIcon(boolean isActive)
	{
		if (isActive)
		{
			emp.visible = true;
			emp0.visible = false;
		}
		else
		{
			emp.visible = false;
			emp0.visible = true;
		}
	}	
	
	void activateCanonIcon(boolean isActive)
	{
		if (isActive)
		{
			canon.visible = true;
			canon0.visible = false;
		}
		else
		{
			canon.visible = false;
			canon0.visible = true;
		}
	}	
	
	void activateRocketIcon(boolean isActive)
	{
		if (isActive)
		{
			rocket.visible = true;
			rocket0.visible = false;
		}
		else
		{
			rocket.visible = false;
			rocket0.visible = true;
		}
	}	
	
	void activateFlakIcon(boolean isActive)
	{
		if (isActive)
		{
			flak.visible = true;
			flak0.visible = false;
		}
		else
		{
			flak.visible = false;
			flak0.visible = true;
		}
	}	
	
	void activateArtilleryIcon(boolean isActive)
	{
		if (isActive)
		{
			artillery.visible = true;
			artillery0.visible = false;
		}
		else
		{
			artillery.visible = false;
			artillery0.visible = true;
		}
	}	
	
	void activateEfieldIcon(boolean isActive)
	{
		if (isActive)
		{
			efield.visible = true;
			efield0.visible = false;
		}
		else
		{
			efield.visible = false;
			efield0.visible = true;
		}
	}	
	
	void activateWallIcon(boolean isActive)
	{
		if (isActive)
		{
			wall.visible = true;
			wall0.visible = false;
		}
		else
		{
			wall.visible = false;
			wall0.visible = true;
		}
	}	
	
	void activateMineIcon(boolean isActive)
	{
		if (isActive)
		{
			mine.visible = true;
			mine0.visible = false;
		}
		else
		{
			mine.visible = false;
			mine0.visible = true;
		}
	}	
	
	void activateSupportDamageIcon(boolean isActive)
	{
		if (isActive)
		{
			supportdamage.visible = true;
			supportdamage0.visible = false;
		}
		else
		{
			supportdamage.visible = false;
			supportdamage0.visible = true;
		}
	}	
	
	void activateSupportRangeIcon(boolean isActive)
	{
		if (isActive)
		{
			supportrange.visible = true;
			supportrange0.visible = false;
		}
		else
		{
			supportrange.visible = false;
			supportrange0.visible = true;
		}
	}	
	
	/**
	 * costRange is shown again in both branches, undoing an earlier end-of-stat hide. That is why
	 * activateObject repeats the end check after calling this method.
	 */
	void activatePowerupRangeIcon(boolean isActive)
	{
		if (isActive)
		{
			poweruprange.visible = true;
			poweruprange0.visible = false;
		}
		else
		{
			poweruprange.visible = false;
			poweruprange0.visible = true;
		}
		costRange.visible = true;
	}	
	
	/**
	 * Same pair toggle for fire rate, which also re-shows its cost label.
	 */
	void activatePowerupFireRateIcon(boolean isActive)
	{
	
		if (isActive)
		{
			powerupfirerate.visible = true;
			powerupfirerate0.visible = false;
		}
		else
		{
			powerupfirerate.visible = false;
			powerupfirerate0.visible = true;
		}
		costFirerate.visible = true;
	}	
	
	/**
	 * Same pair toggle for damage, which also re-shows its cost label.
	 */
	void activatePowerupDamageIcon(boolean isActive)
	{
		if (isActive)
		{
			powerupdamage.visible = true;
			powerupdamage0.visible = false;
		}
		else
		{
			powerupdamage.visible = false;
			powerupdamage0.visible = true;
		}
		costDamage.visible = true;
	}	
	
	/**
	 * The specials use the same pair toggle but have no cost label of their own; their price goes
	 * through setCost.
	 */
	void activateSpecialSplashIcon(boolean isActive)
	{
		if (isActive)
		{
			specialsplash.visible = true;
			specialsplash0.visible = false;
		}
		else
		{
			specialsplash.visible = false;
			specialsplash0.visible = true;
		}
	}	
	
	void activateSpecialAirIcon(boolean isActive)
	{
            if (isActive)
            {
                specialair.visible = true;
                specialair0.visible = false;
            }
            else
            {
                specialair.visible = false;
                specialair0.visible = true;
            }
	}	
	
	void activateSpecialAtomIcon(boolean isActive)
	{
            if (isActive)
            {
                specialatom.visible = true;
                specialatom0.visible = false;
            }
            else
            {
                specialatom.visible = false;
                specialatom0.visible = true;
            }
        }	

	/**
	 * Writes each pack's store price into its label and then centres the label in its button. The
	 * text is set first because the centring uses the label's size. X is Left plus half the
	 * difference between the image width and the label width, and Y does the same with heights
	 * plus 5. For example, Left 100, width 200 and a label 60 wide give X = 170.
	 */
	void setSKUCost()
	{
		sku1Cost.setText(mainGame.coins400_SKU_Cost);
		sku2Cost.setText(mainGame.coins800_SKU_Cost);
		sku3Cost.setText(mainGame.coins2400_SKU_Cost);
		sku4Cost.setText(mainGame.coins8000_SKU_Cost);
		sku5Cost.setText(mainGame.coins24000_SKU_Cost);
		sku6Cost.setText(mainGame.specialMoneySKU_Cost);
		tmpVector.X = sku1.Left + (sku1.image.Width-sku1Cost.Width)/2;
		tmpVector.Y = sku1.Top + (sku1.image.Height-sku1Cost.Height)/2+5;
		sku1Cost.setPos(tmpVector);
		tmpVector.X = sku2.Left + (sku2.image.Width-sku2Cost.Width)/2;
		tmpVector.Y = sku2.Top + (sku2.image.Height-sku2Cost.Height)/2+5;
		sku2Cost.setPos(tmpVector);
		tmpVector.X = sku3.Left + (sku3.image.Width-sku3Cost.Width)/2;
		tmpVector.Y = sku3.Top + (sku3.image.Height-sku3Cost.Height)/2+5;
		sku3Cost.setPos(tmpVector);
		tmpVector.X = sku4.Left + (sku4.image.Width-sku4Cost.Width)/2;
		tmpVector.Y = sku4.Top + (sku4.image.Height-sku4Cost.Height)/2+5;
		sku4Cost.setPos(tmpVector);
		tmpVector.X = sku5.Left + (sku5.image.Width-sku5Cost.Width)/2;
		tmpVector.Y = sku5.Top + (sku5.image.Height-sku5Cost.Height)/2+5;
		sku5Cost.setPos(tmpVector);
		tmpVector.X = sku6.Left + (sku6.image.Width-sku6Cost.Width)/2;
		tmpVector.Y = sku6.Top + (sku6.image.Height-sku6Cost.Height)/2+5;
		sku6Cost.setPos(tmpVector);
	}
  
}
