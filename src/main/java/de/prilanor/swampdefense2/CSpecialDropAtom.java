/*
 * Single delayed blast: once endTimer's 0.01 s runs out, one impact animation and sound play at
 * the drop point, every present enemy within 512 pixels takes 30000 times levelfactor, and the
 * object queues itself for removal; draw renders nothing.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.Vector2;

public class CSpecialDropAtom implements dropSpecialInterface {
	SwampDefense2Activity mainGame;
	Vector2 dropPos = new Vector2();
	float endTimer = 0.01f;
	final float radius =512;
	final float damage=30000;
	CSpecialDropAtom(SwampDefense2Activity context, Vector2 dropPos)
	{
		mainGame=context;
		this.dropPos.X = dropPos.X;
		this.dropPos.Y = dropPos.Y;
	}
	Vector2 tmpVec = new Vector2();
	public void update(float elapsedSeconds)
	{
		// The guard keeps it to one blast even while removal is still pending.
		if (endTimer > 0)
		{
			endTimer -= elapsedSeconds;
			if (endTimer <= 0)
			{

				mainGame.gameLoopScreen.indicateImpact(dropPos,radius, mainGame.gameLoopScreen.atomAnim, BlendState.AlphaBlend);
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

				mainGame.gameLoopScreen.removeDropSpecials.add(this);
			}
		}

	}
	public void draw(Color tintColor)
	{

	}
}
