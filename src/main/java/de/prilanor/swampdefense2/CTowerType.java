/*
 * Holds the fixed data of one tower kind: stats, growth rates, art, shot sound, prices, bullet
 * types and icons. The constructor sets all of it from its arguments. It also derives three
 * things: the per-level cost array, the per-level damage array, and the sprite pivot taken from
 * the first animation frame. The start, shop and end damage, fire-rate and range fields and their
 * factors are not set by the constructor and keep their declared defaults.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * Per-tower-type data: locking mode, level count, stats, animations, sound, prices, bullets and icons.
 */
public class CTowerType {
   int health;
   public int baseDamage;
   public float fireDelay;
   public Vector2 center;
   public CAnimObject[] frames;
   public CAnimObject[] alternateFrames;
   public Texture2D iconTexture;
   public Texture2D iconTexture2;
   public float slowFactor;
   public float lifeTime;
   public float damageGrowth;
   public float delayGrowth;
   public float radiusGrowth;
   public int maxLevel;
   int[] prices;
   int[] cost;
   public float[] damages;
   public float minRadius = 0;
   public CBulletType[] bulletType;
   public float radius;
   float tailTime = 0.08f;
   float tailLifeTime = 1f;
   public CTimedSound shotSound;
   Texture2D icon;
   int muzzleOffset;
   int startDamage = 0;
   int shopDamage = 0;
   int endDamage = 0;
   public ELOCKINGMODE lockingMode;
   int startFireRate = 0;
   int shopFireRate = 0;
   int endFireRate = 0 ;
   float rangeFactor = 1;
   float damageFactor = 1;
   float fireRateFactor = 1;
   int startRange;
   int shopRange;
   int endRange;
   public CTowerType(ELOCKINGMODE lockingMode, int muzzleOffset, int maxLevel, int baseDamage, float fireDelay, float damageGrowth, float delayGrowth, float radiusGrowth, CAnimObject[] frm, CAnimObject[] frmB, CTimedSound shotSound, float radius, int[] prices, CBulletType[] bulletTypes, Texture2D iconTexture, Texture2D iconTexture2, Texture2D icon )
   {
      this.slowFactor = 1f;
      this.lifeTime = 0.0f;
      this.muzzleOffset = muzzleOffset;
      this.maxLevel = maxLevel;
      this.icon = icon;
      this.damageGrowth = damageGrowth;
      this.delayGrowth = delayGrowth;
      this.radiusGrowth = radiusGrowth;
      this.shotSound = shotSound;
      this.baseDamage = baseDamage;
      // health starts equal to baseDamage, and nothing else in this class changes it.
      this.health = baseDamage;
      this.fireDelay = fireDelay;
      this.radius = radius;
      this.frames = frm;
      this.alternateFrames = frmB;
      this.iconTexture = iconTexture;
      this.iconTexture2 = iconTexture2;
      this.prices = prices;
      // prices must have at least maxLevel entries, or the copy below fails.
      this.cost = new int[this.maxLevel];
      // Both arrays get maxLevel entries. A maxLevel of zero gives empty arrays and skips the
      // loop, while a negative one throws NegativeArraySizeException.
      this.damages = new float[this.maxLevel];

      // cost starts as a copy of the given prices, every damage at 1
      for(int i = 0; i < this.maxLevel; ++i)
      {
         // Copied element by element, so changing cost leaves prices untouched.
         this.cost[i] = this.prices[i];
         this.damages[i] = 1.0F;
      }

      this.bulletType = bulletTypes;
      this.lockingMode = lockingMode;
      // The pivot is half the size of the first frame's texture, so a 64x48 texture gives (32,24).
      // frm must therefore hold at least one frame with a texture.
      this.center = new Vector2(this.frames[0].getTexture().Width / 2, this.frames[0].getTexture().Height / 2);
   }
}
