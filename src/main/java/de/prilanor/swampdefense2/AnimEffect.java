/*
 * Shows one positioned, blended animation effect. start records the position and blend mode,
 * builds a new Animation2 from the given one, takes its first frame's half size and marks the
 * effect playing. update advances the animation and, once it finishes, adds the effect to the game
 * screen's animEffects list.
 */
package de.prilanor.swampdefense2;

import game.engine.Animation2;
import game.engine.BlendMode;
import engine.Vec2;

public class AnimEffect {
    public Animation2 anim;
    BlendMode blendMode;
    public float lifetime;
    SwampDefense2Activity activity;
    public boolean playing;
    public Vec2 origin;
    public Vec2 size;

    public AnimEffect(SwampDefense2Activity activity) {
        playing = false;
        blendMode = BlendMode.AlphaBlend;
        origin = new Vec2();
        lifetime = 0.0F;
        this.activity = activity;
        playing = false;
        size = new Vec2();
    }

    public void start(Vec2 position, float duration, Animation2 _anim, BlendMode mode) {
        origin.x = position.x;
        origin.y = position.y;
        blendMode = mode;
        // anim must be built before size is read, because size comes from this new instance's
        // current frame, not from _anim.
        anim = new Animation2(_anim, activity);
        size.x = anim.getCurrentFrame().halfWidth;
        size.y = anim.getCurrentFrame().halfHeight;
        lifetime = duration;
        anim.playFor(1);
        playing = true;
    }

    public void stop() {
        // Clears only lifetime and the flag; anim is left as it is.
        lifetime = 0.0F;
        playing = false;
    }

    // Once the animation has finished the effect hands itself back to the game screen
    public void update(float timeDelta) {
        anim.update(timeDelta);
        if (anim.isFinished()) {
            activity.gameScreen.animEffects.add(this);
            anim = null;
        }
    }
}
