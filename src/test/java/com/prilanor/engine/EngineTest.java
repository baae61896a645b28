/*
 * Tests engine pieces inside a running SwampDefense2Activity under Robolectric: layout loading and
 * hit tests, texture loading and counted release, XML files written and read through MiscHelper,
 * the daily reward counter's file, and touches scaled to game units. start builds the activity and
 * makes the renderer's surface calls itself, because no GL thread runs. frame draws one frame and
 * drains the main looper so posted work runs. stop tears the activity down and resets the static
 * flags and counters that tests change, so every test begins from the same static state.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;

import de.prilanor.swampdefense2.CSButton;
import de.prilanor.swampdefense2.SwampDefense2Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/** The engine parts the screens rest on, in the running game (surface 2048x1536 as GameHost sets it). */
@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	ActivityController<SwampDefense2Activity> controller;
	SwampDefense2Activity game;

	@Before
	public void start()
	{
		controller = Robolectric.buildActivity(SwampDefense2Activity.class).setup();
		game = controller.get();
		// After setup, the surface is created and sized to 2048x1536, which makes one pixel equal
		// one game unit.
		GameActivity.Renderer.onSurfaceCreated(null, null);
		GameActivity.Renderer.onSurfaceChanged(null, 2048, 1536);
	}

	@After
	public void stop()
	{
		controller.pause().stop().destroy();
		// These statics outlive the activity, so they are reset here to keep one test's SD-card
		// switch or reward count from leaking into the next.
		GameActivity.onSDCard = false;
		CDailyReward.rewardCount = 0;
		CDailyReward.lastDay = 0L;
	}

	void frame()
	{
		GameActivity.Renderer.onDrawFrame(null);
		// Runs work that the frame posted to the main thread before the test reads any state.
		ShadowLooper.idleMainLooper();
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		// The event goes to the layout's first child, the view that takes the game's touches, and
		// a frame follows so the touch state is updated.
		game.rl.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	@Test
	public void menuLayoutLoadsFindsByNameAndHitsPoints()
	{
		CSButton layout = new CSButton(game);
		layout.load("mainMenu.xml", 0, 100, 0, 0);
		CLayoutObj play = layout.getObjByName("PLAY");
		assertTrue(play instanceof CSButton);
		assertSame(layout, play.parent);
		assertEquals(832, play.Left);
		assertEquals(660, play.Top);
		assertEquals(384, play.Width);
		assertEquals(192, play.Height);
		// Hits the middle of the button. The three misses lie just past an edge: x 820 is left of
		// 832, x 1230 is past 832 + 384 = 1216, and y 860 is below 660 + 192 = 852.
		assertTrue(play.pointInObj(832 + 192, 660 + 96));
		assertFalse(play.pointInObj(820, 700));
		assertFalse(play.pointInObj(1230, 700));
		assertFalse(play.pointInObj(1000, 860));
		// Each object's visibility comes from the layout file as it is loaded.
		assertFalse(layout.getObjByName("settings").visible);
		assertTrue(layout.getObjByName("soundon").visible);
		assertNull(layout.getObjByName("nothing"));
	}

	@Test
	public void includedLayoutHangsUnderTheIncludeAtItsPlace() throws Exception
	{
		// No asset layout uses <include>, so two small layouts are read from the SD card directory.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		Files.write(new File(dir, "outer.xml").toPath(), ("<layout><node name=\"title\" left=\"10\" top=\"20\" width=\"100\" height=\"50\"/>"
				+ "<include name=\"panel\" left=\"500\" top=\"600\" source=\"inner.xml\"/></layout>").getBytes());
		Files.write(new File(dir, "inner.xml").toPath(), "<layout><node name=\"ok\" left=\"30\" top=\"40\" width=\"200\" height=\"80\"/></layout>".getBytes());
		// With this flag set, the layouts are read from the directory written above instead of
		// from the assets.
		GameActivity.onSDCard = true;
		CLayoutObj layout = new CLayoutObj(game);
		layout.load("outer.xml", 0, 100, 0, 0);
		// The names are asked for in a different case than the file uses, and are still found.
		CLayoutObj panel = layout.getObjByName("Panel");
		CLayoutObj ok = layout.getObjByName("OK");
		assertNotNull(ok);
		// The include's first child is the inner layout's root, and ok hangs under that root.
		assertSame(panel, panel.firstChild.parent);
		assertSame(panel.firstChild, ok.parent);
		// ok is hit at a point moved by the include's position, and missed at the same point
		// without that move, so an included layout is placed where the include stands.
		assertTrue(ok.pointInObj(530 + 100, 740 + 40));
		assertFalse(ok.pointInObj(30 + 100, 40 + 40));
		assertTrue(layout.getObjByName("title").pointInObj(60, 140));
	}

	@Test
	public void texturesLoadFromAssetsWithTheirSize()
	{
		Texture2D plain = game.Content.LoadTexture2D("gfx/layout/buttonPlay");
		assertEquals(384, plain.Width);
		assertEquals(192, plain.Height);
		// halfWidth is half of the 384-unit width.
		assertEquals(192, plain.halfWidth);
		Texture2D shop = game.Content.LoadManagedTexture2D("gfx/layout/buttonShop.png");
		assertEquals(288, shop.Width);
		assertEquals(128, shop.Height);
		// A path with different capitals returns the same managed texture.
		assertSame(shop, game.Content.LoadManagedTexture2D("GFX/layout/buttonShop.png"));
		assertNull(game.Content.LoadTexture2D("gfx/layout/noSuchImage"));
		assertNull(game.Content.LoadManagedTexture2D("gfx/layout/noSuchImage"));
		// Two managed loads need two releases before the slot is free again.
		int slot = shop.groupIndex;
		game.Content.deleteTexture(shop);
		// After one release the texture stays in its slot, because it was loaded twice.
		assertSame(shop, game.Content.slots[slot].texture);
		game.Content.deleteTexture(shop);
		assertNull(game.Content.slots[slot].texture);
	}

	@Test
	public void xmlWrittenWithMiscHelperReadsBack()
	{
		xmlDocWriter writer = MiscHelper.startDoc("engineTest.xml", "Save");
		MiscHelper.writeAttribute(writer, "level", "12");
		MiscHelper.writeAttribute(writer, "bonus", "true");
		MiscHelper.startElement(writer, "Tower");
		MiscHelper.writeAttribute(writer, "range", "2.5");
		MiscHelper.writeAttribute(writer, "kind", "cannon");
		MiscHelper.endElement(writer, "Tower");
		MiscHelper.endDoc(writer, "engineTest.xml", "Save");

		xmlDoc doc = MiscHelper.openDoc("engineTest.xml");
		Element root = MiscHelper.loadDoc(doc);
		assertEquals("Save", root.getTagName());
		assertEquals(12, MiscHelper.parseIntegerOfElementAttribute(root, "level"));
		assertTrue(MiscHelper.parseBooleanOfElementAttribute(root, "bonus"));
		// A missing integer attribute reads as 0.
		assertEquals(0, MiscHelper.parseIntegerOfElementAttribute(root, "missing"));
		Element tower = (Element) root.getElementsByTagName("Tower").item(0);
		assertEquals(2.5f, MiscHelper.parseFloatOfElementAttribute(tower, "range"), 0);
		assertEquals("cannon", MiscHelper.getStringAttribute(tower.getAttributes(), "kind"));
		MiscHelper.closeOpenDoc(doc);

		// Opening a file that does not exist returns null, which is what loadGameState and
		// loadConfig test for.
		assertNull(MiscHelper.openDoc("noSuchFile.xml"));
	}

	/** Writes the file the counter keeps (64-byte block with the last day, 32-byte block with the count). */
	void dailyRewardFile(long lastDay, int count) throws Exception
	{
		FileOutputStream out = game.openFileOutput("licence", GameActivity.MODE_PRIVATE);
		// ByteBuffer writes big-endian, so the day's long fills the first 8 bytes of the 64-byte
		// block, and the count's int fills the first 4 bytes of the 32-byte block.
		out.write(ByteBuffer.allocate(64).putLong(lastDay).array());
		out.write(ByteBuffer.allocate(32).putInt(count).array());
		out.close();
	}

	int dailyRewardAfterResume(long daysAgo) throws Exception
	{
		// The saved last day is daysAgo whole days before the start of today, and the saved count
		// is 3.
		dailyRewardFile(CDailyReward.startOfToday() - daysAgo * CDailyReward.dayMillis, 3);
		CDailyReward.onCreate(game);
		CDailyReward.onResume();
		return CDailyReward.rewardCount;
	}

	@Test
	public void dailyRewardCountsConsecutiveDays() throws Exception
	{
		// The same day keeps the count at 3, and one day later raises it to 4.
		assertEquals(3, dailyRewardAfterResume(0));
		assertEquals(4, dailyRewardAfterResume(1));
		// The raised count and today are saved: the next start on the same day keeps them.
		CDailyReward.rewardCount = 0;
		CDailyReward.onCreate(game);
		CDailyReward.onResume();
		assertEquals(4, CDailyReward.rewardCount);
		assertEquals(CDailyReward.startOfToday(), CDailyReward.lastDay);
		// A gap of two or more days drops the count to 0.
		assertEquals(0, dailyRewardAfterResume(2));
		assertEquals(0, dailyRewardAfterResume(5));
	}

	@Test
	public void touchesBecomeTouchStatePositionsInGameUnits()
	{
		// Positions are unprojected in float and cut to int, so they may come out one unit short.
		frame();
		frame();
		touch(MotionEvent.ACTION_DOWN, 500, 300);
		TouchCollection state = game.currentToucheState;
		assertTrue(state.AnyTouch());
		assertEquals(500, state.Position(0).X, 1);
		assertEquals(300, state.Position(0).Y, 1);
		touch(MotionEvent.ACTION_MOVE, 600, 350);
		assertEquals(600, state.Position(0).X, 1);
		// The y delta is 350 - 300 = 50.
		assertEquals(50, state.DeltaPos(0).Y, 1);
		// The previous state still holds the down touch from the frame before.
		assertTrue(game.previousToucheState.AnyTouch());
		touch(MotionEvent.ACTION_UP, 600, 350);
		assertFalse(game.currentToucheState.AnyTouch());

		// On a surface of half the size a pixel is two game units.
		GameActivity.Renderer.onSurfaceChanged(null, 1024, 768);
		touch(MotionEvent.ACTION_DOWN, 250, 600);
		// Example: 250 pixels × 2 = 500 units, and 600 × 2 = 1200.
		assertEquals(500, game.currentToucheState.Position(0).X, 1);
		assertEquals(1200, game.currentToucheState.Position(0).Y, 1);
		touch(MotionEvent.ACTION_UP, 250, 600);
	}
}
