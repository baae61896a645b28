/*
 * Plays a one-shot explosion animation at a fixed position and scale with a chosen blend state.
 * init copies the position, builds a CAnimObject from the given one, centres it on the texture and
 * plays it once. update advances it and, when it ends, queues this object on the game loop
 * screen's removeExplosions list and drops the animation. reset clears scale and isThere so the
 * instance can be used again.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Vector2;

public class CExplosion {
    public Vector2 pos;
    public CAnimObject anim;
    public Vector2 origin;
    public float scale;
    public boolean isThere = false;
    SwampDefense2Activity mainGame;
    BlendState blend = BlendState.AlphaBlend;

    public CExplosion(SwampDefense2Activity mainGame) {
        pos = new Vector2();
        this.mainGame = mainGame;
        isThere = false;
        scale = 0;
        origin = new Vector2();
    }

    /**
     * Only clears scale and isThere; anim and pos keep their old values until the next init.
     */
    public void reset() {
        scale = 0;
        isThere = false;
    }

    public void init(Vector2 pos, float sc, CAnimObject anim, BlendState blend) {
        this.pos.X = pos.X;  //pos kopieren
        this.pos.Y = pos.Y;
        this.blend = blend;
        this.anim = new CAnimObject(anim, mainGame);
        this.origin.X = this.anim.getTexture().halfWidth;
        this.origin.Y = this.anim.getTexture().halfHeight;
        this.scale = sc;
        this.anim.play(1); //nicht zyklisch
        this.isThere = true;
    }

    public void update(float elapsedTime) {
        anim.update(elapsedTime);
        if (anim.isEnd()) {
            mainGame.gameLoopScreen.removeExplosions.add(this);
            // anim is null from here on, so update must not run again before the next init.
            anim = null;
        }
    }
}
