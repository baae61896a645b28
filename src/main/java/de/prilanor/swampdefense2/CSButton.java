/*
 * Layout element that, when active and given a hover texture, draws that texture over itself after
 * its normal draw, optionally centered, offset, pulsed and additively blended. All instances share
 * one pulse timer, buttonAlpha, which updateButtons advances each frame. The constructor installs
 * the listener whose onAfterDrawElement does this drawing, and it casts the context to
 * SwampDefense2Activity, so any other activity type fails there.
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

public class CSButton extends CLayoutObj {
	CLayOutObjListener listener;
	/**
	 * Shared pulse time for all buttons, cycling from 0 to 2 seconds.
	 */
	static float buttonAlpha=0;
	boolean isActive=false;
	Vector2 buttonOffset=new Vector2(0,0);
	Texture2D buttonHover=null;
	boolean isAdditiveBlending=true;
	boolean isFading=true;
	boolean isCentered=true;
	public CSButton(GameActivity context) {
		super(context);
		listener=new CLayOutObjListener() {
			@Override
			public void  onAfterDrawElement(CLayoutObj currentObj,Color tintColor) {
				CSButton currentButton =(CSButton) currentObj;
				if (currentButton!=null && currentButton.isActive)
				{
					if (currentButton.buttonHover==null){return;}
					if (currentButton.isFading)
					{
						// Triangle wave: alpha rises with buttonAlpha up to 1, then falls back;
						// for example, buttonAlpha 1.5 gives 0.5.
						MiscHelper.getNewColorFromAlpha(tintColor, currentButton.mainActivity.tmpColor, buttonAlpha>1?1-(buttonAlpha-1):buttonAlpha);
					}
					if (currentButton.isCentered)
					{
						// Centers the hover texture on the button image by shifting it by the
						// difference of their half sizes.
						currentButton.mainActivity.tmpVector.X=currentButton.Left+currentButton.XOffset+(currentButton.image.halfWidth-currentButton.buttonHover.halfWidth);
						currentButton.mainActivity.tmpVector.Y=currentButton.Top+currentButton.YOffset+(currentButton.image.halfHeight-currentButton.buttonHover.halfHeight);
					}
					else
					{
						currentButton.mainActivity.tmpVector.X=currentButton.Left+currentButton.XOffset;
						currentButton.mainActivity.tmpVector.Y=currentButton.Top+currentButton.YOffset;
					}
					
					// isAdditiveBlending here is the field of the CSButton that created this
					// listener, not currentButton's. The batch is ended and restarted with
					// additive blending, then restarted with defaults after the draw, so later
					// sprites are unaffected.
					if (isAdditiveBlending){
						currentButton.mainActivity.spriteBatch.End();
						currentButton.mainActivity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
					}

					currentButton.mainActivity.tmpVector.X+=currentButton.buttonOffset.X;
					currentButton.mainActivity.tmpVector.Y+=currentButton.buttonOffset.Y;
					currentButton.mainActivity.spriteBatch.Draw(currentButton.buttonHover, currentButton.mainActivity.tmpVector,currentButton.isFading? currentButton.mainActivity.tmpColor:tintColor);
				
					if (isAdditiveBlending){
						currentButton.mainActivity.spriteBatch.End();
						currentButton.mainActivity.spriteBatch.Begin();
					}

				}

			};
			@Override
			public void  onDrawElement(CLayoutObj currentObj,Color tintColor) {};
			@Override
			public void  onUpdateElement(CLayoutObj obj) {
			};
			@Override
			public CLayoutObj  getNewInstance(GameActivity obj) {
				return new CSButton(obj);
			};
			@Override
			public void  onInitElement(CLayoutObj obj) {};
			@Override
			public void  onLoadElement(String fileName,CLayoutObj rootObj,Node node) {
			};
		};
		this.setListener(listener);
		this.mainActivity=(SwampDefense2Activity) context;
	}
	public static void updateButtons(float elapsedSeconds)
	{
		buttonAlpha+=elapsedSeconds;
		if (buttonAlpha>2) 
		{buttonAlpha=0;}
	}
	SwampDefense2Activity mainActivity;

}
