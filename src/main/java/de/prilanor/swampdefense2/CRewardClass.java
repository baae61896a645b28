/*
 * Tracks the daily rewards the player has collected against CDailyReward.rewardCount. While a new
 * reward is unclaimed it shows a pulsing star on the main menu's reward spot, and it runs a panel
 * of five reward slots that pays coins into the shop score. loadContent must run before onResume,
 * which reads the stored count, raises the indicator when the global count has grown, sets slot
 * brightness and saves the count. showPanel arms a countdown in indicateAlpha; updateRewardButton,
 * called from update each frame, pays coins as it drops below 1, and draw animates the claimed
 * slot and the star from the same timers.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CDailyReward;
import com.prilanor.engine.CFile;
import com.prilanor.engine.CFileSystem;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CRewardClass {
	//For the daily reward
	Texture2D rewardIndicator1;
	Texture2D rewardIndicator2;
	Vector2 rewardIndicatorOrigin1;
	Vector2 rewardIndicatorOrigin2;
	
	public boolean bRewardIndicatorActive=false;
	public boolean bRewardPanelActive=false;
	/**
	 * Seconds into the star's 2-second pulse cycle; reset to 0 when it reaches 2.
	 */
	public float fRewardIndicatorActive=0;
	
	/**
	 * Reward count last seen and persisted; it also picks the slot and coin amount, with any value
	 * of 5 or more treated as the fifth slot.
	 */
	public int lastRewardCount=0;
	CLayoutObj rewardPanel;
	CButtonContainer rewardPanelButtons;
	CButton rewardPanelContinue;
	CLayoutObj rewardPanelReward1,rewardPanelReward2,rewardPanelReward3,rewardPanelReward4,rewardPanelReward5;

	SwampDefense2Activity mainGame;

	public CRewardClass(SwampDefense2Activity mainGame) {
		this.mainGame=mainGame;
	}
	public void loadContent(ContentManager content)
	{
		//Load the reward panel
		rewardPanel=new CLayoutObj(mainGame);
		rewardPanel.load("rewards.xml", 0, 0, 0, 0);
		rewardPanelButtons=new CButtonContainer(mainGame);
		// The continue button is built from the layout's "continue" element and gets a
		// language-specific texture; showPanel selects it each time the panel opens.
		rewardPanelContinue=rewardPanelButtons.addButtonFromLayout(rewardPanel, "continue");
		rewardPanelContinue.changeTexture(content.LoadManagedTexture2D( mainGame.languageGFXPath+"buttonContinue.png"));
		rewardPanelReward1=rewardPanel.getObjByName("reward1");
		rewardPanelReward2=rewardPanel.getObjByName("reward2");
		rewardPanelReward3=rewardPanel.getObjByName("reward3");
		rewardPanelReward4=rewardPanel.getObjByName("reward4");
		rewardPanelReward5=rewardPanel.getObjByName("reward5");
		//Load reward assets
		rewardIndicator1 = content.LoadManagedTexture2D("gfx/rewardStar1");
		// Origins at half size, so the stars are drawn centered on the menu's reward position.
		rewardIndicatorOrigin1 = new Vector2(rewardIndicator1.halfWidth, rewardIndicator1.halfHeight);
		rewardIndicator2 = content.LoadManagedTexture2D("gfx/rewardStar2");
		rewardIndicatorOrigin2 = new Vector2(rewardIndicator2.halfWidth, rewardIndicator2.halfHeight);
		
	}
	/**
	 * Returns true while the panel is open and false otherwise; the indicator animation advances
	 * either way.
	 */
	public boolean update(float elapsedSeconds, InputState input)
	{
		updateRewardButton(elapsedSeconds);
		//Update Rewards Panel
		if (bRewardPanelActive )
		{
			// The panel closes on the continue button, the back action, or gamepad button 2, which
			// is only checked when input is non-null.
			if (rewardPanelButtons.update(elapsedSeconds, input)==rewardPanelContinue || mainGame.isPressedBack())
				bRewardPanelActive=false;
			
			if (input!=null && input.gamepadButton2)
				bRewardPanelActive=false;
			
			return true;
		}
		else
		{	return false;
		//update nothing
		}
	}
	public void onResume()
	{

		//Load latest reward picked up count
		loadRewardCount();	
		//Reward active?
		if(CDailyReward.rewardCount > lastRewardCount)
		{
			bRewardIndicatorActive =true;
		}
		//Save latest reward picked up count
		lastRewardCount=CDailyReward.rewardCount;

		// All slots start at half alpha. Slots before the current count are lit, while the current
		// slot stays dim when a reward is pending so the panel animation can light it. Example:
		// count 3 with a new reward gives slots 1 and 2 at 1 and slot 3 at 0.5; a count of 0
		// leaves all five dim.
		rewardPanelReward1.setAlpha (0.5f);
		rewardPanelReward2.setAlpha (0.5f);
		rewardPanelReward3.setAlpha (0.5f);
		rewardPanelReward4.setAlpha (0.5f);
		rewardPanelReward5.setAlpha (0.5f);

		if (lastRewardCount==1)
		{
			if (!bRewardIndicatorActive)
				rewardPanelReward1.setAlpha (1);
		}
		else if (lastRewardCount==2)
		{
			rewardPanelReward1.setAlpha (1);
			if (!bRewardIndicatorActive)
				rewardPanelReward2.setAlpha (1);
		}
		else if (lastRewardCount==3)
		{
			rewardPanelReward1.setAlpha (1);
			rewardPanelReward2.setAlpha (1);
			if (!bRewardIndicatorActive)
				rewardPanelReward3.setAlpha (1);
		}
		else if (lastRewardCount==4)
		{
			rewardPanelReward1.setAlpha (1);
			rewardPanelReward2.setAlpha (1);
			rewardPanelReward3.setAlpha (1);
			if (!bRewardIndicatorActive)
				rewardPanelReward4.setAlpha (1);
		}
		else if (lastRewardCount>=5)
		{
			rewardPanelReward1.setAlpha (1);
			rewardPanelReward2.setAlpha (1);
			rewardPanelReward3.setAlpha (1);
			rewardPanelReward4.setAlpha (1);
			if (!bRewardIndicatorActive)
				rewardPanelReward5.setAlpha (1);
		}
		saveRewardCount();

	}
	private void saveRewardCount()
	{
		// Any exception is swallowed; the count goes to the same file loadRewardCount reads.
		try
		{
			CFile file= CFileSystem.openFileForWriting("licencem");
			file.writeInt(lastRewardCount);
			file.close();
		}
		catch (Exception ex)
		{}
	}
	private void loadRewardCount()
	{
		// On any failure lastRewardCount keeps its current value, which is 0 if nothing was loaded
		// before.
		try
		{
			CFile file= CFileSystem.openFileForReading("licencem");
			lastRewardCount= file.readInt();
			file.close();
		}
		catch (Exception ex)
		{}
	}
	private void updateRewardButton(float elapsedSeconds)
	{
		if (bRewardIndicatorActive)
		{
			//Show 2 circles growing blending against each other
			fRewardIndicatorActive += elapsedSeconds;

			if (fRewardIndicatorActive>=2)
			{fRewardIndicatorActive=0;}
		}
		
		// indicateAlpha runs from 1.5, set by showPanel, down to 0. Coins are granted once, on the
		// frame it first drops below 1, about 0.5 s after the panel opens: count 1 gives 10, 2
		// gives 25, 3 gives 50, 4 gives 100, 5 or more gives 150. The slot is lit and the shop
		// score saved at the same moment.
		if (indicateAlpha>0)
		{
			boolean prev=indicateAlpha>=1;
			indicateAlpha-=elapsedSeconds;
			if (indicateAlpha<=0)
				indicateLayout=null;
			if (prev==true && indicateAlpha<1)
			{
				//Add coins
				if (lastRewardCount==1)
				{
					rewardPanelReward1.setAlpha (1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.shopScreen.gamerScore+=10;
					mainGame.shopScreen.save();
				}
				else if (lastRewardCount==2)
				{
					rewardPanelReward2.setAlpha (1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.shopScreen.gamerScore+=25;
					mainGame.shopScreen.save();
				}
				else if (lastRewardCount==3)
				{
					rewardPanelReward3.setAlpha (1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.shopScreen.gamerScore+=50;
					mainGame.shopScreen.save();
				}
				else if (lastRewardCount==4)
				{
					rewardPanelReward4.setAlpha (1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.shopScreen.gamerScore+=100;
					mainGame.shopScreen.save();
				}
				else if (lastRewardCount>=5)
				{
					rewardPanelReward5.setAlpha (1);
					mainGame.coinsAddSnd.sound.play();
					mainGame.shopScreen.gamerScore+=150;
					mainGame.shopScreen.save();
				}
				
			}
		}
	}
	public void draw(Color tintColor)
	{
		//Draw on Main Menu Screen if local reward < global reward
		if (bRewardIndicatorActive)
		{
			GameActivity.spriteBatch.Draw(rewardIndicator1, mainGame.menuScreen.reward.pos, null, tintColor, 0, rewardIndicatorOrigin1, 1, SpriteEffects.None, 0);
			
			// fA falls from 1 to 0 over the first second of each 2-second cycle, then stays 0: at
			// 0.25 s the second star has alpha 0.75 and scale 0.75, and at 1 s it is invisible at
			// scale 1.5.
			float fA = MathHelper.Clamp(1 - fRewardIndicatorActive, 0, 1);
			if (fA<=1)
			{
				//Blend
				MiscHelper.getNewColorFromAlpha(tintColor, tmpColor, fA);

				GameActivity.spriteBatch.Draw(rewardIndicator2, mainGame.menuScreen.reward.pos, null, tmpColor, 0, rewardIndicatorOrigin2, 1.5f - fA, SpriteEffects.None, 0);
			}
		}
		//Draw the reward panel
		if (bRewardPanelActive)
		{
			rewardPanel.drawAll(tintColor);
			
			
			// The highlighted slot is drawn only for indicateAlpha in (0, 1], after the coins are
			// paid, fading out while scaling from 1 to 1.3 about its center; at 0.5 it has alpha
			// 0.5 and scale 1.15.
			if (indicateLayout!=null && indicateAlpha>0 && indicateAlpha<=1)
			{
				MiscHelper.getNewColorFromAlpha(tintColor, tmpColor,indicateAlpha);
				tmpVector.copyFromVector(indicateLayout.pos);
				tmpVector.X+=indicateLayout.image.halfWidth;
				tmpVector.Y+=indicateLayout.image.halfHeight;
				tmpVector2.X=indicateLayout.image.halfWidth;
				tmpVector2.Y=indicateLayout.image.halfHeight;
				
				GameActivity.spriteBatch.Draw(indicateLayout.image, tmpVector, null, tmpColor, 0, tmpVector2, (1-indicateAlpha)*0.3f+1, SpriteEffects.None, 0);
			}
		}
	}
	/**
	 * Scratch objects reused by draw each frame.
	 */
	Color tmpColor=new Color();
	Vector2 tmpVector=new Vector2();
	Vector2 tmpVector2=new Vector2();
	CLayoutObj indicateLayout=null;
	float indicateAlpha=0;
	/**
	 * Opens the panel. When a reward is pending, it targets the slot for lastRewardCount, starts
	 * the 1.5 s countdown and clears the indicator, so reopening the panel does not pay again.
	 */
	public void showPanel()
	{
		rewardPanelButtons.selectButton(rewardPanelContinue);
		bRewardPanelActive=true;
		if (bRewardIndicatorActive)
		{
			indicateAlpha=1.5f;
			if (lastRewardCount==1)
			{indicateLayout=rewardPanelReward1;}
			else if (lastRewardCount==2)
			{indicateLayout=rewardPanelReward2;}
			else if (lastRewardCount==3)
			{indicateLayout=rewardPanelReward3;}
			else if (lastRewardCount==4)
			{indicateLayout=rewardPanelReward4;}
			else if (lastRewardCount>=5)
			{indicateLayout=rewardPanelReward5;}
			bRewardIndicatorActive=false;
		}
	}

}
