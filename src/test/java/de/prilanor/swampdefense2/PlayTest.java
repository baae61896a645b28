package de.prilanor.swampdefense2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The README's start command: starts the game and plays an optional input script (-Dscript=...). */
@RunWith(RobolectricTestRunner.class)
public class PlayTest
{
	@Test
	public void startsIntoTheMenuAndPlaysAScript() throws Exception
	{
		GameHost host = GameHost.inMenu();
		assertEquals(SwampDefense2Activity.EGMODE.GMODE_MENU, host.mode());
		String script = System.getProperty("script");
		if (script != null)
			host.run(Files.readAllLines(Paths.get(script)));
		host.close();
	}
}
