/*
 * Shows the rewards panel over the main menu and keeps an integer reward level saved in the file
 * "licencem". refresh loads that level, flags a new reward when LicenceCheck.runCount exceeds it,
 * adopts runCount, sets the slot alphas and saves. show opens the panel and, if a reward is new,
 * starts a 1.5-second timer for the slot at the current level. update runs that timer, grants
 * gamer score once as it passes one second, and reports whether the panel took input. draw paints
 * a pulsing star on the menu's rewards button and the growing, fading slot.
 */
package de.prilanor.swampdefense2;

import game.engine.Color;
import game.engine.FileStreamOpener;
import game.engine.GameActivity;
import game.engine.Geometry;
import engine.InputState;
import game.engine.LicenceCheck;
import game.engine.RenderDefaults;
import game.engine.SoundCache;
import game.engine.StreamHandle;
import engine.Texture;
import engine.Vec2;
import game.engine.Widget;
import game.engine.XmlUtil;

public class RewardsOverlay
{
	Widget continueButtonBase;
	/**
	 * Its only added node is the continue button; the panel closes when moveSelection returns that
	 * node.
	 */
	NodeSelector touchHandler;
	MapNode continueButton;
	Texture starTexture;
	Texture bigStarTexture;
	Vec2 starOrigin;
	Vec2 starOrigin2;
	
	/**
	 * Set by refresh and cleared by show; while set, draw pulses the star and updateReward
	 * advances pulseTimer.
	 */
	public boolean hasNewReward = false;
	public boolean showing = false;
	/**
	 * Wraps from 2.0 back to 0, so the big star fades over the first second of each two-second
	 * cycle and is invisible in the second.
	 */
	public float pulseTimer = 0.0f;
	public int rewardLevel = 0;
	Widget rewardSlot1;
	Widget rewardSlot2;
	Widget rewardSlot3;
	Widget rewardSlot4;
	Widget rewardSlot5;
	/**
	 * Reused color and vectors so that draw allocates nothing per frame.
	 */
	Color scratchPoint = new Color();
	Vec2 offset = new Vec2();
	Vec2 scaleVector = new Vec2();
	
	/**
	 * The slot being animated and the seconds left; draw shows it only while the timer is in (0,
	 * 1].
	 */
	Widget pendingReward = null;
	float pendingTimer = 0.0f;
	
	SwampDefense2Activity activity;
	
	public RewardsOverlay(SwampDefense2Activity mainActivity)
	{
		activity = mainActivity;
	}
	
	/**
	 * Any exception leaves rewardLevel at its previous value, which is 0 on first use, so the
	 * first refresh with runCount of 1 or more flags a new reward.
	 */
	private void loadLicence()
	{
		try
		{
			StreamHandle file = FileStreamOpener.openInput("licencem");
			rewardLevel = file.readInt();
			file.close();
		}
		catch(Exception e1)
		{
		}
	}
	
	/**
	 * Write failures are ignored; the next refresh then compares against whatever value the file
	 * still holds.
	 */
	private void saveLicence()
	{
		try
		{
			StreamHandle file = FileStreamOpener.openOutput("licencem");
			file.writeInt(rewardLevel);
			file.close();
		}
		catch(Exception e1)
		{
		}
	}
	
	private void updateReward(float seconds)
	{
		if(hasNewReward)
		{
			pulseTimer += seconds;
			if(pulseTimer >= 2.0f)
				pulseTimer = 0.0f;
		}
		if(pendingTimer > 0.0f)
		{
			float prev = pendingTimer;
			// Records whether the timer was at or above one second before this step; together with
			// the check below, the grant fires on exactly one frame. For example, a timer of 1.02
			// and a step of 0.05 give prev = 1 and a new timer of 0.97, so the grant runs; on the
			// next frame prev is 0.
			prev = prev >= 1.0f ? 1.0f : 0.0f;
			pendingTimer -= seconds;
			if(pendingTimer <= 0.0f)
			{
				// Clearing the slot ends the draw animation once the timer runs out.
				pendingReward = null;
			}
			// the reward is granted once when the timer drops below one second
			if(prev == 1.0f && pendingTimer < 1.0f)
			{
				// The slot is set to full alpha, which refresh had left at half, and the score
				// grows by 10, 25, 50, 100 or 150 for levels 1 to 5+; a level of 0 or below grants
				// nothing.
				if(rewardLevel == 1)
				{
					rewardSlot1.setChildAlpha(1.0f);
					activity.coinSound.player.play();
					activity.statisticsScreen.gamerScore += 10;
					activity.statisticsScreen.saveGame();
				}
				else if(rewardLevel == 2)
				{
					rewardSlot2.setChildAlpha(1.0f);
					activity.coinSound.player.play();
					activity.statisticsScreen.gamerScore += 25;
					activity.statisticsScreen.saveGame();
				}
				else if(rewardLevel == 3)
				{
					rewardSlot3.setChildAlpha(1.0f);
					activity.coinSound.player.play();
					activity.statisticsScreen.gamerScore += 50;
					activity.statisticsScreen.saveGame();
				}
				else if(rewardLevel == 4)
				{
					rewardSlot4.setChildAlpha(1.0f);
					activity.coinSound.player.play();
					activity.statisticsScreen.gamerScore += 100;
					activity.statisticsScreen.saveGame();
				}
				else if(rewardLevel >= 5)
				{
					rewardSlot5.setChildAlpha(1.0f);
					activity.coinSound.player.play();
					activity.statisticsScreen.gamerScore += 150;
					activity.statisticsScreen.saveGame();
				}
			}
		}
	}
	
	public void draw(Color overlay)
	{
		if(hasNewReward)
		{
			GameActivity.scene.addSized(starTexture, activity.mainMenuScreen.rewardsButton.position, null, overlay, 0.0f, starOrigin, 1.0f, RenderDefaults.depth, 0);
			
			// Fades from 1 at pulseTimer 0 to 0 at pulseTimer 1 or later, while the big star's
			// scale 1.5 - alpha grows from 0.5 to 1.5; for example, pulseTimer 0.25 gives alpha
			// 0.75 and scale 0.75.
			float alpha = Geometry.clamp(1.0f - pulseTimer, 0.0f, 1.0f);
			
			if(alpha <= 1.0f)
			{
				XmlUtil.clampAlphaToMax(overlay, scratchPoint, alpha);
				GameActivity.scene.addSized(bigStarTexture, activity.mainMenuScreen.rewardsButton.position, null, scratchPoint, 0.0f, starOrigin2, 1.5f - alpha, RenderDefaults.depth, 0);
			}
		}
		if(showing)
		{
			continueButtonBase.draw(overlay);
			// The animation runs only in the last second: as pendingTimer falls from 1 to 0, alpha
			// goes from 1 to 0 and scale from 1.0 to 1.3. From 1.5 to 1.0 only the panel is drawn.
			if(pendingReward != null && pendingTimer > 0.0f && pendingTimer <= 1.0f)
			{
				XmlUtil.clampAlphaToMax(overlay, scratchPoint, pendingTimer);
				// Centres the slot image by moving to its middle and using its half size as the
				// origin, so the scaling grows around the centre.
				offset.set(pendingReward.position);
				offset.x += pendingReward.image.halfWidth;
				offset.y += pendingReward.image.halfHeight;
				scaleVector.x = pendingReward.image.halfWidth;
				scaleVector.y = pendingReward.image.halfHeight;
				GameActivity.scene.addSized(pendingReward.image, offset, null, scratchPoint, 0.0f, scaleVector, 1.0f + (1.0f - pendingTimer)*0.3f, RenderDefaults.depth, 0);
			}
		}
	}

	public void load(SoundCache cache)
	{
		continueButtonBase = new Widget(activity);
		continueButtonBase.loadLayout("rewards.xml", 0, 0, 0.0f, 0.0f);
		
		touchHandler = new NodeSelector(activity);
		continueButton = touchHandler.addNode(continueButtonBase, "continue");
		continueButton.setSingleFrame(cache.getSound(activity.imageFolder + "buttonContinue.png"));
		
		// The five slots are looked up by name in rewards.xml; refresh, show and updateReward
		// index them by rewardLevel.
		rewardSlot1 = continueButtonBase.findByName("reward1");
		rewardSlot2 = continueButtonBase.findByName("reward2");
		rewardSlot3 = continueButtonBase.findByName("reward3");
		rewardSlot4 = continueButtonBase.findByName("reward4");
		rewardSlot5 = continueButtonBase.findByName("reward5");
		
		starTexture = cache.getSound("gfx/rewardStar1");
		starOrigin = new Vec2(starTexture.halfWidth, starTexture.halfHeight);
		
		bigStarTexture = cache.getSound("gfx/rewardStar2");
		starOrigin2 = new Vec2(bigStarTexture.halfWidth, bigStarTexture.halfHeight);
	}

	public void refresh()
	{
		loadLicence();
		// A reward is new only when runCount rises above the stored level. For example, stored 2
		// and runCount 3 give hasNewReward, level 3, slots 1 and 2 at full alpha, and slot 3 left
		// at half until the grant lights it.
		if(LicenceCheck.runCount > rewardLevel)
		{
			hasNewReward = true;
		}
		// Adopted even when runCount is lower, so the stored level can go down.
		rewardLevel = LicenceCheck.runCount;
		rewardSlot1.setChildAlpha(0.5f);
		rewardSlot2.setChildAlpha(0.5f);
		rewardSlot3.setChildAlpha(0.5f);
		rewardSlot4.setChildAlpha(0.5f);
		rewardSlot5.setChildAlpha(0.5f);		
		if(rewardLevel == 1)
		{
			if(!hasNewReward)
			{
				rewardSlot1.setChildAlpha(1.0f);
			}
		}
		else if(rewardLevel == 2)
		{
			rewardSlot1.setChildAlpha(1.0f);
			if(!hasNewReward)
			{
				rewardSlot2.setChildAlpha(1.0f);
			}
		}
		else if(rewardLevel == 3)
		{
			rewardSlot1.setChildAlpha(1.0f);
			rewardSlot2.setChildAlpha(1.0f);
			if(!hasNewReward)
			{
				rewardSlot3.setChildAlpha(1.0f);
			}
		}
		else if(rewardLevel == 4)
		{
			rewardSlot1.setChildAlpha(1.0f);
			rewardSlot2.setChildAlpha(1.0f);
			rewardSlot3.setChildAlpha(1.0f);
			if(!hasNewReward)
			{
				rewardSlot4.setChildAlpha(1.0f);
			}
		}
		else if(rewardLevel >= 5)
		{
			rewardSlot1.setChildAlpha(1.0f);
			rewardSlot2.setChildAlpha(1.0f);
			rewardSlot3.setChildAlpha(1.0f);
			rewardSlot4.setChildAlpha(1.0f);
			if(!hasNewReward)
			{
				rewardSlot5.setChildAlpha(1.0f);
			}
		}
		// Saved so that the next refresh compares against this count and does not flag the same
		// reward again.
		saveLicence();
	}

	public void show()
	{
		// Selects continue first so that a select press immediately closes the panel.
		touchHandler.select(continueButton);
		showing = true;
		if(hasNewReward)
		{
			// 1.5 seconds gives half a second of plain panel before the grant at one second and
			// the one-second fade that follows.
			pendingTimer = 1.5f;
			if(rewardLevel == 1)
			{
				pendingReward = rewardSlot1;
			}
			else if(rewardLevel == 2)
			{
				pendingReward = rewardSlot2;
			}
			else if(rewardLevel == 3)
			{
				pendingReward = rewardSlot3;
			}
			else if(rewardLevel == 4)
			{
				pendingReward = rewardSlot4;
			}
			else if(rewardLevel >= 5)
			{
				pendingReward = rewardSlot5;
			}
			// Cleared so the star stops pulsing and reopening the panel does not restart the
			// grant.
			hasNewReward = false;
		}
	}

	/**
	 * Returns true on every frame the panel is showing, including the frame it closes, and false
	 * otherwise; updateReward runs either way, so a pending grant still completes after the panel
	 * closes.
	 */
	public boolean update(float seconds, InputState state)
	{
		updateReward(seconds);
		if(showing)
		{
			// Closes when moveSelection returns the continue node or the activity has an exit
			// request; state may be null, so backPressed is checked only when state is present.
			if(touchHandler.moveSelection(seconds, state) == continueButton || activity.isExitRequested())
			{
				showing =  false;
			}
			
			if(state != null)
			{
				if(state.backPressed)
				{
					showing =  false;
				}
			}
		}
		else
		{
			return false;
		}
		return true;
	}
}
