package de.prilanor.swampdefense2;

import game.engine.Animation2;
import engine.Texture;
import engine.Vec2;

/**
 * Per-enemy state built from its kind, its path and its animation frames.
 */
public class Enemy {
   int health;
   public int maxHealth;
   public float speed;
   public Vec2 center;
   public Animation2[] frames;
   public Animation2[] alternateFrames;
   public Texture sprite;
   public Texture shadow;
   public float slowFactor;
   public float boostFactor;
   public float startX;
   public float startY;
   public float speedScale;
   public int pathLength;
   int[] pathIndices;
   int[] pathProgress;
   public float[] scales;
   public float rotation = 0;
   public BulletType[] towers;
   public float weight;
   float damping = 0.08f;
   float gravity = 1f;
   public SpawnTimer path;
   Texture target;
   int kind;
   int stateA = 0;
   int stateB = 0;
   int stateC = 0;
   public I0.e_2 owner;
   int hitCount = 0;
   int stepCount = 0;
   int frameIndex = 0 ;
   float scaleX = 1;
   float scaleY = 1;
   float scaleZ = 1;
   int spawnedA;
   int spawnedB;
   int spawnedC;
   public Enemy(I0.e_2 owner, int monsterKind, int length, int maxHealth, float speed, float x, float y, float ssc, Animation2[] frm, Animation2[] frmB, SpawnTimer sc, float monsterWeight, int[] pIndices, BulletType[] monsterTowers, Texture monsterSprite, Texture shad, Texture goal )
   {
      this.slowFactor = 1f;
      this.boostFactor = 0.0f;
      this.kind = monsterKind;
      this.pathLength = length;
      this.target = goal;
      this.startX = x;
      this.startY = y;
      this.speedScale = ssc;
      this.path = sc;
      this.maxHealth = maxHealth;
      // Health starts at its maximum.
      this.health = maxHealth;
      this.speed = speed;
      this.weight = monsterWeight;
      this.frames = frm;
      this.alternateFrames = frmB;
      this.sprite = monsterSprite;
      this.shadow = shad;
      this.pathIndices = pIndices;
      // pathIndices must have at least pathLength entries, or the copy below fails.
      this.pathProgress = new int[this.pathLength];
      this.scales = new float[this.pathLength];

      // progress starts as a copy of the path indices, every scale at 1
      for(int i = 0; i < this.pathLength; ++i)
      {
         // Copied element by element, so changing pathProgress leaves pathIndices untouched.
         this.pathProgress[i] = this.pathIndices[i];
         this.scales[i] = 1.0F;
      }

      this.towers = monsterTowers;
      this.owner = owner;
      // frames must be non-empty. center is half the current frame's size. For example, 64x48
      // gives (32, 24).
      this.center = new Vec2(this.frames[0].getCurrentFrame().width / 2, this.frames[0].getCurrentFrame().height / 2);
   }
}
