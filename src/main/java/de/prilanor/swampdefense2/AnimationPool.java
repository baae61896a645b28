package de.prilanor.swampdefense2;

import animation.AnimatedSprite;
import game.engine.BlendMode;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.Geometry;
import engine.NavigationInput;
import game.engine.RenderDefaults;
import game.engine.SortMode;
import engine.Texture;
import engine.Vec2;
import game.engine.XmlUtil;

// special multi frame manager
public class AnimationPool {

    public AnimatedSprite[] sprites;
    public boolean updated;
    Vec2 scratchPos = new Vec2();
    boolean disabled;
    int count;
    public boolean finished;
    public boolean moving;
    float offset;
    Color tint = new Color();
    float time = 0.0f;
    float elapsed = 0.0f;
    public int currentIndex;
    public int selectedIndex;
    SwampDefense2Activity activity;

    public AnimationPool(SwampDefense2Activity act, int number) {
        count = number;
        activity = act;
        sprites = new AnimatedSprite[count];
        currentIndex = 0;
        for (int i = 0; i < count; ++i) {
            sprites[i] = new AnimatedSprite();
            sprites[i].alpha = 0.0f;
        }
        finished = true;
        offset = 0.0f;
        moving = false;
        selectedIndex = -1;
    }

    // draw animations and highlighted frame if available
    public void draw(Color baseColor) {
        for (int i = 0; i < count; i++) {
            if (!sprites[i].hidden) {

                Color result = new Color(baseColor.red, baseColor.green, baseColor.blue, baseColor.alpha);
                if (sprites[i].alpha > 0.0f) {
                    result.alpha *= sprites[i].alpha;
                    // Colours are premultiplied: red, green and blue are set to the faded alpha.
                    result.red = result.alpha;
                    result.green = result.alpha;
                    result.blue = result.alpha;
                    GameActivity.scene.drawInRect(sprites[i].frames[sprites[i].frame], sprites[i].bounds, result);
                    // progress runs from 1 (just triggered) up to duration; until then the
                    // previous frame is drawn over the new one, growing and fading. With sprite
                    // alpha a, its alpha goes from 1 at progress 1 to 1 - a at progress duration.
                    if (sprites[i].progress < sprites[i].duration) {
                        float diff = 1.0f / (sprites[i].duration - 1.0f);
                        //fading out old image
                        result.alpha = 1.0f - result.alpha * diff * (sprites[i].progress - 1.0f);
                        result.red = result.alpha;
                        result.green = result.alpha;
                        result.blue = result.alpha;
                        int frame = sprites[i].frame - 1;
                        // Frame 0 was reached by wrapping, so the previous frame is the last one.
                        if (frame < 0) {
                            frame = sprites[i].frameCount - 1;
                        }

                        // Half the size gained by scaling, so the enlarged frame stays centred on
                        // the bounds: width 100 at progress 1.5 and scale 1 gives (150 - 100) / 2
                        // = 25 pixels to the left.
                        float w2 = (sprites[i].bounds.width * (sprites[i].progress + sprites[i].scale - 1.0f) - sprites[i].bounds.width) / 2.0f;
                        float h2 = (sprites[i].bounds.height * (sprites[i].progress + sprites[i].scale - 1.0f) - sprites[i].bounds.height) / 2.0f;
                        scratchPos.x = sprites[i].bounds.left - w2;
                        scratchPos.y = sprites[i].bounds.top - h2;
                        GameActivity.scene.drawScaled(sprites[i].frames[frame], scratchPos, null, result, 0.0f, Vec2.scratch, sprites[i].progress + sprites[i].scale - 1.0f, RenderDefaults.depth, 0);
                    }

                    if (activity.keyNavigation) {
                        if (sprites[i].alpha == 1.0f && i == currentIndex) {
                            if (sprites[i].glow != null) {
                                // The glow needs additive blending, so the open batch is ended and
                                // begun again with default settings afterwards; draw expects to
                                // run inside an open batch.
                                GameActivity.scene.end();
                                GameActivity.scene.beginWith(SortMode.Deferred, BlendMode.Additive);
                                // Centres the glow on the current frame using the difference of
                                // their half sizes.
                                scratchPos.x = sprites[i].bounds.left + (sprites[i].frames[sprites[i].frame].halfWidth - sprites[i].glow.halfWidth);
                                scratchPos.y = sprites[i].bounds.top + (sprites[i].frames[sprites[i].frame].halfHeight - sprites[i].glow.halfHeight);
                                float time2 = time;
                                // time cycles from 0 to 2, so time2 rises from 0 to 1 and falls
                                // back, pulsing the glow once per cycle.
                                if (time2 > 1.0f) {
                                    time2 = 1.0f - (time2 - 1.0f);
                                }
                                XmlUtil.clampAlphaToMax(baseColor, tint, time2);
                                GameActivity.scene.draw(sprites[i].glow, scratchPos, tint);
                                GameActivity.scene.end();
                                GameActivity.scene.begin();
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
        if (currentIndex < count) {
            // Skips hidden slots and wraps around; at least one visible slot is needed for this
            // loop to end.
            while (sprites[currentIndex].hidden) {
                currentIndex++;
                if (currentIndex >= count) {
                    currentIndex = 0;
                }
            }
        } else {
            currentIndex = 0;
        }


    }

    // set back to previous index from current entry
    public void previous() {
        currentIndex--;
        if (currentIndex >= 0) {
            while (sprites[currentIndex].hidden) {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = count - 1;
                }
            }
        } else {
            currentIndex = count - 1;
        }
    }

    // reset all images to deselected and fade out images
    public void reset() {
        disabled = false;
        finished = true;
        moving = false;
        offset = 0.0f;
        for (int i = 0; i < count; ++i) {
            // set alpha to 0 %
            sprites[i].alpha = 0.0f;
            // set image to default state
            sprites[i].progress = sprites[i].duration;
        }
        selectedIndex = -1;
    }

    // set up the animation in the given slot
    public void configure(int index, Vec2 pos, int frames, Texture[] images, float time, float fade, Texture glow) {
        sprites[index].frames = images;
        sprites[index].frameCount = frames;
        sprites[index].duration = time;
        sprites[index].progress = time;
        sprites[index].hidden = false;
        sprites[index].bounds.left = (int) pos.x;
        sprites[index].bounds.top = (int) pos.y;
        // The hit area takes its size from the first image, so images must hold at least one
        // texture.
        sprites[index].bounds.width = images[0].width;
        sprites[index].bounds.height = images[0].height;
        // progress climbs from 1 to time at speed per unit, so a crossfade lasts (time - 1) * fade
        // / time: time 2 and fade 0.5 give speed 4 and 0.25. fade must not be 0.
        sprites[index].speed = time / fade;
        sprites[index].scale = 1.0f;
        sprites[index].active = true;
        sprites[index].glow = glow;
    }

    public void configureSingle(int index, Vec2 pos, Texture image, float time, Texture glow) {
        configure(index, pos, 1, new Texture[]{image}, time, 1.0f, glow);
    }

    // select sprite at position and trigger new animation
    public void selectAt(int x, int y) {
        if (!disabled) {
            // An x of -1 means no position and selects nothing.
            if (x != -1) {
                for (int i = 0; i < count; i++) {
                    if (!sprites[i].hidden) {
                        if ((x < sprites[i].bounds.left) ||
                                (y < sprites[i].bounds.top) ||
                                (x > sprites[i].bounds.left + sprites[i].bounds.width) ||
                                (y > sprites[i].bounds.top + sprites[i].bounds.height)) {
                            continue;
                        }
                        // A sprite still crossfading ignores the tap and later sprites are still
                        // tested; the first visible, idle sprite containing the point, edges
                        // included, wins.
                        if (sprites[i].progress < sprites[i].duration) {
                            continue;
                        }
                        selectedIndex = i;
                        sprites[i].frame++;
                        if (sprites[i].frame <= (sprites[i].frameCount - 1)) {
                            // next frame is still in range
                        } else {
                            sprites[i].frame = 0;
                        }
                        // Restarting progress at 1 starts the crossfade drawn in draw.
                        sprites[i].progress = 1.0f;
                        return;
                    }
                }
            }
        }
    }

    // trigger new animation frame
    public void trigger(int index) {
        if (!disabled) {
            if (sprites[index].hidden) {
                return;
            }
            // already fading from a selection
            if (sprites[index].progress < sprites[index].duration) {
                return;
            }
            selectedIndex = index;
            sprites[index].frame++;
            if (sprites[index].frame <= (sprites[index].frameCount - 1)) {
                // next frame is still in range
            } else {
                sprites[index].frame = 0;
            }
            sprites[index].progress = 1.0f;
        }
    }

    public void update(float step, NavigationInput input) {
        finished = false;
        moving = true;
        updated = true;
        time += step;
        // Wraps at 2 to drive the glow pulse in draw.
        if (time > 2.0f) {
            time = 0.0f;
        }

        // Only the first update of a touch counts, and only its first point.
        if (activity.touches.any() && !activity.previousTouches.any()) {
            // a new touch selects the sprite under it
            selectAt((int) activity.touches.get(0).x, (int) activity.touches.get(0).y);
        }
        if (activity.keyNavigation && input != null) {
            if (input.pressed) {
                trigger(currentIndex);
            }
            // move the selection
            if (input.direction > 0) {
                next();
            } else if (input.direction < 0) {
                previous();
            }

        }
        for (int i = 0; i < count; ++i) {
            if (!sprites[i].hidden) {
                // fade in or out
                if (disabled) {
                    if (sprites[i].alpha > 0.0f) {
                        // Alpha trails offset by 0.1 per index, staggering the fades: sprite 3
                        // starts showing once offset passes 0.3 and is fully shown at 1.3.
                        sprites[i].alpha = offset - i * 0.1f;
                        finished = true;
                    }
                    moving = false;
                } else {


                    // A fully shown sprite is left at 1; only sprites still fading in follow
                    // offset. While disabled, a sprite that has reached 0 is no longer recomputed.
                    if (sprites[i].alpha < 1.0f) {
                        sprites[i].alpha = offset - i * 0.1f;
                        moving = false;
                    }

                    finished = true;
                }


                // offset changes once per visible sprite, so with n visible sprites it moves n *
                // step per update, clamped to 0..count.
                if (disabled) {
                    offset -= step;
                } else {
                    offset += step;
                }
                offset = Geometry.clamp(offset, 0.0f, count);
                sprites[i].alpha = Geometry.clamp(sprites[i].alpha, 0.0f, 1.0f);
                // check if image is doing transición
                if (sprites[i].progress < sprites[i].duration) {
                    // an image is still animating
                    updated = false;
                    // progress may overshoot duration; draw, selectAt and trigger treat anything
                    // at or above duration as idle.
                    sprites[i].progress += sprites[i].speed * step;
                }
            }

        }
    }
}
