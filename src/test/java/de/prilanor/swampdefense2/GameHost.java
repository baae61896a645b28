package de.prilanor.swampdefense2;

import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Random;

/**
 * Runs the game under Robolectric, which starts the activity but runs no GL thread: this does the
 * GL thread's part (surface created, surface changed at 2048x1536, one frame every 1/30 s), hands
 * touches to the game view and keys to the activity, and prints each screen switch.
 */
public class GameHost
{
	static final int WIDTH = 2048, HEIGHT = 1536, PAD = 7;
	final ActivityController<SwampDefense2Activity> controller;
	final SwampDefense2Activity game;
	SwampDefense2Activity.EGMODE shownMode = null;

	GameHost()
	{
		// Robolectric's media player plays any file it is given for a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A gamepad is plugged in before the game starts, so the game finds it as it would on a device.
		InputManager input = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
		Shadows.shadowOf(input).addInputDevice(new InputDevice.Builder().setId(PAD).setName("Gamepad")
			.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_DPAD | InputDevice.SOURCE_JOYSTICK).build());
		controller = Robolectric.buildActivity(SwampDefense2Activity.class).setup();
		game = controller.get();
		// A fixed seed makes every run of the game the same.
		GameActivity.random = new Random(1);
		GameActivity.Renderer.onSurfaceCreated(null, null);
		GameActivity.Renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
	}

	/** Starts the game and runs it until the main menu shows. */
	static GameHost inMenu()
	{
		GameHost host = new GameHost();
		host.until(SwampDefense2Activity.EGMODE.GMODE_MENU, 300);
		return host;
	}

	SwampDefense2Activity.EGMODE mode()
	{
		return game.gameMode;
	}

	void frames(int count)
	{
		for (int i = 0; i < count; i++)
		{
			long start = System.currentTimeMillis();
			GameActivity.Renderer.onDrawFrame(null);
			ShadowLooper.idleMainLooper();
			if (game.gameMode != shownMode)
			{
				shownMode = game.gameMode;
				System.out.println("screen: " + shownMode);
			}
			long left = start + 34 - System.currentTimeMillis();
			try { if (left > 0) Thread.sleep(left); } catch (InterruptedException e) { }
		}
	}

	/** Runs frames until the game shows the mode; fails after maxFrames. */
	void until(SwampDefense2Activity.EGMODE mode, int maxFrames)
	{
		for (int i = 0; i < maxFrames && game.gameMode != mode; i++)
			frames(1);
		if (game.gameMode != mode)
			throw new AssertionError("expected " + mode + " but the game shows " + game.gameMode);
	}

	void touch(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		game.rl.getChildAt(0).dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(float x, float y)
	{
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(2);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
	}

	/** Taps the middle of a layout object. */
	void tap(CLayoutObj obj)
	{
		tap(obj.pos.X + obj.XOffset + obj.Width / 2, obj.pos.Y + obj.YOffset + obj.Height / 2);
	}

	/** Presses and releases a key on the gamepad. */
	void key(int keyCode)
	{
		long now = SystemClock.uptimeMillis();
		game.onKeyDown(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		frames(1);
		game.onKeyUp(keyCode, new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0, 0, PAD, 0, 0, InputDevice.SOURCE_GAMEPAD));
		frames(2);
	}

	void back()
	{
		key(KeyEvent.KEYCODE_BACK);
	}

	/** Runs a script: wait N, tap X Y, press X Y, move X Y, release X Y, back, key NAME. */
	void run(List<String> script)
	{
		for (String line : script)
		{
			String[] word = line.trim().split("\\s+");
			if (word[0].isEmpty() || word[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			switch (word[0])
			{
			case "wait": frames(Integer.parseInt(word[1])); break;
			case "tap": tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
			case "press": touch(MotionEvent.ACTION_DOWN, Float.parseFloat(word[1]), Float.parseFloat(word[2])); frames(1); break;
			case "move": touch(MotionEvent.ACTION_MOVE, Float.parseFloat(word[1]), Float.parseFloat(word[2])); frames(1); break;
			case "release": touch(MotionEvent.ACTION_UP, Float.parseFloat(word[1]), Float.parseFloat(word[2])); frames(1); break;
			case "back": back(); break;
			case "key": key(KeyEvent.keyCodeFromString("KEYCODE_" + word[1])); break;
			default: throw new IllegalArgumentException("unknown script command: " + line);
			}
		}
	}

	void close()
	{
		controller.pause().stop().destroy();
		GameActivity.isGamePadActive = false;
	}
}
