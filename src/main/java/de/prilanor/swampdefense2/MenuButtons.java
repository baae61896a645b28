/*
 * A menu button laid out from an XML node, which does two things. On load it registers itself on
 * the menu screen in the field that matches its name. After its normal draw, if it is active, it
 * overlays a pulsing highlight texture. Every instance shares one static pulse timer, so active
 * buttons fade in step, and the pulse only advances when updateButtons is called.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CLayOutObjListener;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import org.w3c.dom.Node;

public class MenuButtons extends CLayoutObj
{
	CLayOutObjListener listener;
	SwampDefense2Activity mainActivity;
	boolean isActive = false;
	/**
	 * Static, so one phase is shared by every button; it stays within 0..2 once updateButtons has
	 * run.
	 */
	static float buttonAlpha;
	Vector2 buttonOffset = new Vector2(0, 0);
	Texture2D buttonHover = null;

	public MenuButtons(GameActivity game)
	{
		super(game);
		// The anonymous listener carries all per-element behaviour and is also kept in the
		// listener field.
		setListener(listener = new CLayOutObjListener()
		{
			@Override
			public void onInitElement(CLayoutObj element)
			{
			}

			@Override
			public void onDrawElement(CLayoutObj element, Color backgroundColor)
			{
			}

			@Override
			public void onAfterDrawElement(CLayoutObj element, Color backgroundColor)
			{

				// draw flash if its the selected button
				MenuButtons state = (MenuButtons) element;
				// Inactive buttons, and buttons without a hover texture, draw nothing extra.
				if (state == null || !state.isActive)
					return;
				if (state.buttonHover == null)
					return;
				// buttonAlpha runs 0..2; fade in up to 1, then back out
				MiscHelper.getNewColorFromAlpha(backgroundColor, state.mainActivity.tmpColor,
						 buttonAlpha > 1 ? 1 - (buttonAlpha-1) : buttonAlpha);

				// Centres the hover over the button image: an image halfWidth of 64 and a hover
				// halfWidth of 80 give -16, so the glow spills 16 px past each side.
				state.mainActivity.tmpVector.X = state.Left + state.XOffset + (state.image.halfWidth - state.buttonHover.halfWidth);
				state.mainActivity.tmpVector.Y = state.Top + state.YOffset + (state.image.halfHeight - state.buttonHover.halfHeight);

				// The batch is restarted with additive blending so the glow brightens what lies
				// under it, then restarted with default settings for later drawing.
				SwampDefense2Activity.spriteBatch.End();
				SwampDefense2Activity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
				state.mainActivity.tmpVector.X += state.buttonOffset.X;
				state.mainActivity.tmpVector.Y += state.buttonOffset.Y;
				SwampDefense2Activity.spriteBatch.Draw(state.buttonHover, state.mainActivity.tmpVector, state.mainActivity.tmpColor);
				SwampDefense2Activity.spriteBatch.End();
				SwampDefense2Activity.spriteBatch.Begin();

			}

			@Override
			public void onUpdateElement(CLayoutObj element)
			{
			}

			@Override
			public CLayoutObj getNewInstance(GameActivity game)
			{
				return new MenuButtons(game);
			}

			@Override
			public void onLoadElement(String filePath, CLayoutObj element, Node elementNode)
			{
				String id = element.name;
				MenuButtons bt = (MenuButtons) element;
				CMenuScreen cms = ((SwampDefense2Activity) element.mainGame).menuScreen;
				// Null or empty names, and names matching no case below, leave the menu screen
				// unchanged.
				if (id == null || id.length() <= 0)
					return;

				if (id.compareTo("play") == 0)
					cms.play = bt;
				else if (id.compareTo("shop") == 0)
					cms.shop = bt;
				else if (id.compareTo("highscore") == 0)
					cms.highscore = bt;
				else if (id.compareTo("help") == 0)
					cms.help = bt;
				else if (id.compareTo("moregames") == 0)
					cms.moregames = bt;
				else if (id.compareTo("soundon") == 0)
					cms.soundon = bt;
				else if (id.compareTo("soundoff") == 0)
					cms.soundoff = bt;
				else if (id.compareTo("soundfx") == 0)
					cms.soundfx = bt;
				else if (id.compareTo("facebook") == 0)
					cms.facebook = bt;
				else if (id.compareTo("rate") == 0)
					cms.rate = bt;
				else if (id.compareTo("removeads") == 0)
					cms.removeads = bt;
				else if (id.compareTo("cloudconnect") == 0)
					cms.connect = bt;
				else if (id.compareTo("cloudload") == 0)
					cms.download = bt;
				else if (id.compareTo("cloudsave") == 0)
					cms.upload = bt;
				else if (id.compareTo("reward") == 0)
					cms.reward = bt;
				else if (id.compareTo("settings") == 0)
					cms.settings = bt;
			}

		});
		mainActivity = (SwampDefense2Activity) game;
	}

	public static void updateButtons(float elapsedTime)
	{
		// At 1.9 plus 0.2 the sum is 2.1, so the timer resets to 0 and the extra 0.1 is dropped.
		buttonAlpha += elapsedTime;
		if (buttonAlpha > 2)
			buttonAlpha = 0;
	}

}
