/*
 * Air strike special: an aircraft flies in a straight line from beyond the screen corner opposite
 * the target, across the drop point and off the far side. update moves it, blasts enemies near the
 * drop point once as it passes, and queues the object in removeDropSpecials once it is past the
 * 512-pixel margin.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSpecialDropAir implements dropSpecialInterface {
	SwampDefense2Activity mainGame;
	Vector2 dropPos = new Vector2();
	final float radius = 200;
	final float damage = 4000;
	final float aircraftSpeed = 1000;


	Vector2 aircraftPos = new Vector2();
	Vector2 aircraftOrigin = new Vector2();
	Vector2 startPos = new Vector2();
	Vector2 velocity = new Vector2();
	Texture2D aircraftTexture;
	float aircraftRotation;
	boolean isDropped =false;

	CSpecialDropAir(SwampDefense2Activity context, Vector2 dropPos, Texture2D texture)
	{
		mainGame=context;
		this.dropPos.X = dropPos.X;
		this.dropPos.Y = dropPos.Y;
	
		// The start is 512 pixels outside the opposite half on each axis; on a 1280x720 screen, a
		// drop at (1000, 200) starts at (-512, 1232).
		if (this.dropPos.X>mainGame.screenSize.X/2)
			startPos.X = -512;
		else
			startPos.X = mainGame.screenSize.X + 512;

		if (this.dropPos.Y>mainGame.screenSize.Y / 2)
			startPos.Y = -512;
		else
			startPos.Y = mainGame.screenSize.Y + 512;
		
		aircraftPos.X= startPos.X;
		aircraftPos.Y= startPos.Y;
		
		aircraftTexture= texture;
		aircraftOrigin.X= aircraftTexture.Width/2;
		aircraftOrigin.Y= aircraftTexture.Height / 2;

		Vector2.Sub(this.dropPos, startPos, velocity);
		velocity.Normalize();

		// Heading angle from the direction, shifted by a quarter turn and wrapped into [0, 2π];
		// draw passes its negative as the sprite rotation.
		aircraftRotation = (float) (Math.atan2(velocity.X, velocity.Y) - (Math.PI / 2));
		while (aircraftRotation < 0)
			aircraftRotation += (float) (Math.PI * 2);
		while (aircraftRotation > (float) (Math.PI * 2))
			aircraftRotation -= (float) (Math.PI * 2);

		velocity.Mul(aircraftSpeed);

	}
	Vector2 tmpVec=new Vector2();
	Vector2 tmpVec2=new Vector2();
	public void update(float elapsedSeconds)
	{
		// The bounds are strict, so the start position, which lies exactly on the margin, is not
		// removed at once.
		if (aircraftPos.X<-512 || aircraftPos.X>mainGame.screenSize.X+512
			|| aircraftPos.Y<-512 || aircraftPos.Y>mainGame.screenSize.Y+512)
			mainGame.gameLoopScreen.removeDropSpecials.add(this);
		else
		{
			if (!isDropped)
				Vector2.Sub(aircraftPos,dropPos, tmpVec);
			aircraftPos.X +=velocity.X*elapsedSeconds;
			aircraftPos.Y +=velocity.Y*elapsedSeconds;

			if (!isDropped)
			{
				Vector2.Sub(dropPos, aircraftPos, tmpVec2);
				// The aircraft has passed the drop point when its distance before this step is no
				// longer greater than after it. The blast then fires once, damaging each present
				// enemy within radius by damage times levelfactor.
				if (tmpVec.LengthSquared()<=tmpVec2.LengthSquared())
				{

					mainGame.gameLoopScreen.indicateImpact(dropPos,radius, mainGame.gameLoopScreen.splashAnim, BlendState.AlphaBlend);
					mainGame.gameLoopScreen.atomSnd.play();

					for (int i = 0; i < mainGame.gameLoopScreen.currentWaveMaxEnemy; i++)
					{
						if (mainGame.gameLoopScreen.enemy[i].isThere)
						{
							Vector2.Sub(dropPos, mainGame.gameLoopScreen.enemy[i].pos, tmpVec);
							if (tmpVec.Length() <= radius)
							{
								mainGame.gameLoopScreen.enemy[i].damage(damage*mainGame.gameLoopScreen.levelfactor);
							}
						}
					}
					isDropped =true;
				}
			}
		}

	}
	public void draw(Color tintColor)
	{
		SwampDefense2Activity.spriteBatch.Draw(aircraftTexture, aircraftPos, null, tintColor, -aircraftRotation, aircraftOrigin, 1, SpriteEffects.None, 0);

	}
}
