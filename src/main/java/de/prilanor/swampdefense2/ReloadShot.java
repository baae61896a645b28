/*
 * A projectile tied to an animation. Each hit rewinds the animation and zeroes the hit counter,
 * and each update, after the base update, deactivates the shot once the animation has finished.
 */
package de.prilanor.swampdefense2;

import game.engine.Animation2;
import engine.Vec2;
import combat.Projectile;

public class ReloadShot extends Projectile
{
   int hitCount = 0;
   Animation2 animation; 

   public ReloadShot(Animation2 animation, float x, float y)
   {
      super(x, y);
      this.animation = animation;
   }

   @Override
   public void onHit(Vec2 position, float width, int damage, int state, float cardDamageModifier)
   {
      super.onHit(position, width, damage, state, cardDamageModifier);
      if (animation != null)
      {
         animation.resetState();
      }
      hitCount = 0;
   }

   @Override
   public void update(float elapsedTime)
   {
      super.update(  elapsedTime);
      if (animation != null)
      {
        // Without an animation, this update never deactivates the shot.
        if( animation.isFinished())
        {
          deactivate();
        }
      }
   }
}
