/*
 * Cluster bombardment: after a 0.01 s delay it sets off 20 explosions scattered around the drop
 * point, each with its own impact animation, sound and 128-pixel damage area, then queues itself
 * for removal. draw renders nothing.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.Vector2;

public class CSpecialDropSpash implements dropSpecialInterface {
	SwampDefense2Activity mainGame;
	Vector2 dropPos = new Vector2();
	float endTimer = 0.01f;
	final float radius = 128;
	final float damage=4000;
	CSpecialDropSpash(SwampDefense2Activity context, Vector2 dropPos)
	{
		mainGame=context;
		this.dropPos.X = dropPos.X;
		this.dropPos.Y = dropPos.Y;
	}
	Vector2 tmpVec = new Vector2();
	float nextExplosion = 0;
	Vector2 tmpVec2 = new Vector2();
	int explosions = 20;
	public void update(float elapsedSeconds)
	{

		endTimer -= elapsedSeconds;
		if (endTimer <= 0)
		{
			if (explosions > 0)
			{
				nextExplosion += elapsedSeconds;
				// nextExplosion is reset after each blast, so at most one explosion happens per
				// update, and blasts are spaced more than 0.05 s apart.
				if (nextExplosion > 0.05f)
				{
					explosions--;
					// Each blast center is the drop point shifted by randomNext(500) minus 250 on
					// each axis.
					tmpVec2.X = dropPos.X + mainGame.randomNext(500) - 250.0f;
					tmpVec2.Y = dropPos.Y + mainGame.randomNext(500) - 250.0f;
					mainGame.gameLoopScreen.indicateImpact(tmpVec2,radius, mainGame.gameLoopScreen.splashAnim, BlendState.AlphaBlend);


						// Picks one of three explosion sounds: above 66 the first, above 33 the
						// second, otherwise the third.
						int randNum = mainGame.randomNext(100);
						if (randNum > 66)
							mainGame.gameLoopScreen.explosionSnd[0].play();
						else if (randNum > 33)
							mainGame.gameLoopScreen.explosionSnd[1].play();
						else
							mainGame.gameLoopScreen.explosionSnd[2].play();
					


					for (int i = 0; i < mainGame.gameLoopScreen.currentWaveMaxEnemy; i++)
					{
						if (mainGame.gameLoopScreen.enemy[i].isThere)
						{
							Vector2.Sub(tmpVec2, mainGame.gameLoopScreen.enemy[i].pos, tmpVec);
							if (tmpVec.Length() <= radius)
							{
								mainGame.gameLoopScreen.enemy[i].damage(damage*mainGame.gameLoopScreen.levelfactor);
							}
						}

					}


					nextExplosion = 0;
				}
			}
			else
				mainGame.gameLoopScreen.removeDropSpecials.add(this);

		}
	}
	public void draw(Color tintColor)
	{

	}
}
