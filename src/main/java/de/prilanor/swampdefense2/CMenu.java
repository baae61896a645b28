/*
 * Manages a set of menu items that fade in one after another, react to touch or controller input
 * and, when picked, step to their next image frame while the old frame grows and fades out over
 * them. update should run each frame before draw: it reads input, picks items through selectAt,
 * trigger, next and previous, and advances the shared fade offset and each item's scale animation.
 * It also sets the ready, moving and finished flags. draw then reads the alpha, frame value and
 * currentItemScale that update left behind.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.InputState;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.MiscHelper;

// special multi frame manager
public class CMenu {

    public CMenuItem[] sprites;
    public boolean ready;
    Vector2 scratchPos = new Vector2();
    boolean disabled;
    int count;
    public boolean finished;
    public boolean moving;
    /**
     * Shared fade clock: item i's alpha is offset minus 0.1 times i, so each item lags the one
     * before it by 0.1.
     */
    float offset;
    Color tint = new Color();
    /**
     * Runs from 0 to 2 and wraps in update; draw folds it into a 0..1..0 pulse for the controller
     * glow.
     */
    float time = 0.0f;
    float elapsed = 0.0f;
    public int currentIndex;
    /**
     * Index of the last picked item, or -1 before any pick and after reset.
     */
    public int selectedItem;
    SwampDefense2Activity activity;

    public CMenu(SwampDefense2Activity act, int number) {
        count = number;
        activity = act;
        sprites = new CMenuItem[count];
        currentIndex = 0;
        for (int i = 0; i < count; ++i) {
            sprites[i] = new CMenuItem();
            sprites[i].alpha = 0.0f;
        }
        finished = true;
        offset = 0.0f;
        moving = false;
        selectedItem = -1;
    }

    // draw animations and highlighted frame if available
    public void draw(Color baseColor) {
        for (int i = 0; i < count; i++) {
            if (!sprites[i].skipItem) {

                // A copy, so scaling by the item's alpha leaves the caller's colour unchanged.
                Color result = new Color(baseColor.r, baseColor.g, baseColor.b, baseColor.a);
                if (sprites[i].alpha > 0.0f) {
                    result.a *= sprites[i].alpha;
                    // r, g and b are set equal to the scaled alpha, so the image fades as white
                    // scaled by alpha and the rgb of baseColor is dropped.
                    result.r = result.a;
                    result.g = result.a;
                    result.b = result.a;
                    GameActivity.spriteBatch.Draw(sprites[i].texture[sprites[i].value], sprites[i].pos, result);
                    // A currentItemScale below itemScale means a pick animation is running, so the
                    // previous frame is drawn on top, grown and fading.
                    if (sprites[i].currentItemScale < sprites[i].itemScale) {
                        float diff = 1.0f / (sprites[i].itemScale - 1.0f);
                        //fading out old image
                        result.a = 1.0f - result.a * diff * (sprites[i].currentItemScale - 1.0f);
                        result.r = result.a;
                        result.g = result.a;
                        result.b = result.a;
                        // The previous frame is value minus one, wrapping from 0 to the last
                        // frame, because the pick already advanced value.
                        int frame = sprites[i].value - 1;
                        if (frame < 0) {
                            frame = sprites[i].count - 1;
                        }

                        // Shifts the grown image left and up by half its extra size so it stays
                        // centred: width 100 at scale 1.5 gives w2 = 25.
                        float w2 = (sprites[i].pos.Width * (sprites[i].currentItemScale + sprites[i].selScale - 1.0f) - sprites[i].pos.Width) / 2.0f;
                        float h2 = (sprites[i].pos.Height * (sprites[i].currentItemScale + sprites[i].selScale - 1.0f) - sprites[i].pos.Height) / 2.0f;
                        scratchPos.X = sprites[i].pos.X - w2;
                        scratchPos.Y = sprites[i].pos.Y - h2;
                        GameActivity.spriteBatch.Draw(sprites[i].texture[frame], scratchPos, null, result, 0.0f, Vector2.Zero, sprites[i].currentItemScale + sprites[i].selScale - 1.0f, SpriteEffects.None, 0);
                    }

                    if (activity.isControllerControl) {
                        // The glow shows only on the controller's current item, and only once that
                        // item has fully faded in.
                        if (sprites[i].alpha == 1.0f && i == currentIndex) {
                            if (sprites[i].selectedHoverTexture != null) {
                                // The batch is ended and restarted with additive blending for the
                                // glow, then restarted with plain Begin so the remaining items
                                // draw into an open batch again.
                                GameActivity.spriteBatch.End();
                                GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
                                // Centres the glow on the current frame using the difference of
                                // their half sizes.
                                scratchPos.X = sprites[i].pos.X + (sprites[i].texture[sprites[i].value].halfWidth - sprites[i].selectedHoverTexture.halfWidth);
                                scratchPos.Y = sprites[i].pos.Y + (sprites[i].texture[sprites[i].value].halfHeight - sprites[i].selectedHoverTexture.halfHeight);
                                float time2 = time;
                                // Mirrors time so that 0..2 becomes 0..1..0: time 1.4 gives 0.6.
                                if (time2 > 1.0f) {
                                    time2 = 1.0f - (time2 - 1.0f);
                                }
                                MiscHelper.getNewColorFromAlpha(baseColor, tint, time2);
                                GameActivity.spriteBatch.Draw(sprites[i].selectedHoverTexture, scratchPos, tint);
                                GameActivity.spriteBatch.End();
                                GameActivity.spriteBatch.Begin();
                            }

                        }


                    }

                }
            }
        }
    }

    // advance to next index from current entry
    public void next() {
        currentIndex++;
        if (currentIndex >= count) {
            currentIndex = 0;
        }
        // Steps on while the item has skipItem set; the loop ends only on an item with skipItem
        // false, so at least one such item must exist.
        while (sprites[currentIndex].skipItem) {
            currentIndex++;
            if (currentIndex >= count) {
                currentIndex = 0;
            }
        }


    }

    // set back to previous index from current entry
    public void previous() {
        currentIndex--;
        if (currentIndex < 0) {
            currentIndex = count - 1;
        }
        // Same skipping rule as next, walking backwards and wrapping to the last index.
        while (sprites[currentIndex].skipItem) {
            currentIndex--;
            if (currentIndex < 0) {
                currentIndex = count - 1;
            }
        }
    }

    // reset all images to deselected and fade out images
    public void reset() {
        disabled = false;
        finished = true;
        moving = false;
        offset = 0.0f;
        // Setting currentItemScale to itemScale marks each item as not animating, so draw omits
        // the old frame and new picks are accepted.
        for (int i = 0; i < count; ++i) {
            // set alpha to 0 %
            sprites[i].alpha = 0.0f;
            // set image to default state
            sprites[i].currentItemScale = sprites[i].itemScale;
        }
        selectedItem = -1;
    }

    // set up the animation in the given slot
    public void configure(int index, Vector2 pos, int frames, Texture2D[] images, float time, float fade, Texture2D glow) {
        sprites[index].texture = images;
        sprites[index].count = frames;
        // The time argument is the peak scale of the pick animation; scaleTime = time / fade is
        // the growth per unit of step, so time 2 with fade 1 grows from 1 to 2 in 0.5 of step.
        sprites[index].itemScale = time;
        sprites[index].currentItemScale = time;
        sprites[index].skipItem = false;
        // Position is truncated to whole pixels, and the hit box takes its size from the first
        // image only.
        sprites[index].pos.X = (int) pos.X;
        sprites[index].pos.Y = (int) pos.Y;
        sprites[index].pos.Width = images[0].Width;
        sprites[index].pos.Height = images[0].Height;
        sprites[index].scaleTime = time / fade;
        sprites[index].selScale = 1.0f;
        sprites[index].noButtonButton = true;
        sprites[index].selectedHoverTexture = glow;
    }

    public void setMenuItem(int index, Vector2 pos, Texture2D image, float time, Texture2D glow) {
        // With fade 1, scaleTime equals time.
        configure(index, pos, 1, new Texture2D[]{image}, time, 1.0f, glow);
    }

    // select sprite at position and trigger new animation
    public void selectAt(int x, int y) {
        if (!disabled) {
            // An x of -1 means no point. The hit test includes the edges, and an item still
            // animating is passed over, so a later overlapping item can take the pick.
            if (x != -1) {
                for (int i = 0; i < count; i++) {
                    if (!sprites[i].skipItem) {
                        if ((x < sprites[i].pos.X) ||
                                (y < sprites[i].pos.Y) ||
                                (x > sprites[i].pos.X + sprites[i].pos.Width) ||
                                (y > sprites[i].pos.Y + sprites[i].pos.Height)) {
                            continue;
                        }
                        if (sprites[i].currentItemScale < sprites[i].itemScale) {
                            continue;
                        }
                        selectedItem = i;
                        // Advances to the next frame, wrapping past the last one to 0, and
                        // restarts the scale animation at 1; the return stops at the first hit.
                        sprites[i].value++;
                        if (sprites[i].value <= (sprites[i].count - 1)) {
                            // next frame is still in range
                        } else {
                            sprites[i].value = 0;
                        }
                        sprites[i].currentItemScale = 1.0f;
                        return;
                    }
                }
            }
        }
    }

    // trigger new animation frame
    public void trigger(int index) {
        if (!disabled) {
            if (sprites[index].skipItem) {
                return;
            }
            // already fading from a selection
            if (sprites[index].currentItemScale < sprites[index].itemScale) {
                return;
            }
            // Same frame step as selectAt, chosen by index with no hit test.
            selectedItem = index;
            sprites[index].value++;
            if (sprites[index].value <= (sprites[index].count - 1)) {
                // next frame is still in range
            } else {
                sprites[index].value = 0;
            }
            sprites[index].currentItemScale = 1.0f;
        }
    }

    public void update(float step, InputState input) {
        // The flags are reset each frame and the item loop then changes them: moving becomes false
        // if any item is still fading in, and always while disabled; ready becomes false while any
        // scale animation runs.
        finished = false;
        moving = true;
        ready = true;
        time += step;
        if (time > 2.0f) {
            time = 0.0f;
        }

        // Only the first frame of a touch selects, found by comparing against the previous touch
        // state.
        if (activity.currentToucheState.AnyTouch() && !activity.previousToucheState.AnyTouch()) {
            // a new touch selects the sprite under it
            selectAt((int) activity.currentToucheState.Position(0).X, (int) activity.currentToucheState.Position(0).Y);
        }
        if (activity.isControllerControl && input != null) {
            if (input.gamepadButton) {
                trigger(currentIndex);
            }
            // move the selection
            if (input.xaxis > 0) {
                next();
            } else if (input.xaxis < 0) {
                previous();
            }

        }
        for (int i = 0; i < count; ++i) {
            if (!sprites[i].skipItem) {
                // fade in or out
                if (disabled) {
                    if (sprites[i].alpha > 0.0f) {
                        // While disabled, only items that are still visible follow the falling
                        // offset, so an item that reaches 0 stays hidden.
                        sprites[i].alpha = offset - i * 0.1f;
                        finished = true;
                    }
                    moving = false;
                } else {


                    if (sprites[i].alpha < 1.0f) {
                        sprites[i].alpha = offset - i * 0.1f;
                        moving = false;
                    }

                    finished = true;
                }


                if (disabled) {
                    // offset changes inside the item loop, so it moves by step once per
                    // non-skipped item and later items read a larger value: with offset 0 and step
                    // 0.1, three items read 0, 0.1 and 0.2.
                    offset -= step;
                } else {
                    offset += step;
                }
                offset = MathHelper.Clamp(offset, 0.0f, count);
                sprites[i].alpha = MathHelper.Clamp(sprites[i].alpha, 0.0f, 1.0f);
                // check if image is doing transición
                if (sprites[i].currentItemScale < sprites[i].itemScale) {
                    // an image is still animating
                    ready = false;
                    // The scale may pass itemScale on the last step; draw and the pick checks
                    // treat any value at or above itemScale as finished.
                    sprites[i].currentItemScale += sprites[i].scaleTime * step;
                }
            }

        }
    }
}
