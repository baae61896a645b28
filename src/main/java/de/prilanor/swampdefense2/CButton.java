/*
 * Turns a layout object into a selectable button that can cycle through frames. The constructor
 * adds the layout image as the first frame and registers a draw listener, so the layout system
 * draws the button through draw. Position and bounds come from the layout object's offset plus its
 * left and top. draw adds a pulsing additive highlight while a gamepad is active and the button is
 * selected. CButtonContainer walks the north, east, south and west links and sets selected and
 * frameIndex.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CLayOutObjListener;
import com.prilanor.engine.MiscHelper;

import java.util.Vector;

import org.w3c.dom.Node;

public class CButton {
    /**
     * Static, so every button shares one pulse phase; advanceTime should run once per frame, not
     * once per button.
     */
    static float animTime = 0.0F;
    boolean alwaysShow;
    boolean active;
    CRectangle bounds;
    Vector2 drawPos;
    /**
     * Neighbour links are walked by CButtonContainer; null ends a row or column, and NO_NODE means
     * jump back to the previous selection.
     */
    CButton east;
    /**
     * Index into frames; CButtonContainer advances it and wraps it to 0 when a button is tapped or
     * confirmed.
     */
    int frameIndex;
    Vector frames;
    CButton north;
    Texture2D overlay;
    CButton south;
    boolean selected;
    private float alpha;
    CButton west;
    /**
     * Reused for every faded colour, so draw allocates nothing per frame.
     */
    Color scratch;
    CLayoutObj tileObject;

    public CButton(CLayoutObj tileObject) {
        alpha = 1.0F;
        west = null;
        north = null;
        east = null;
        south = null;
        alwaysShow = false;
        selected = false;
        frames = new Vector();
        overlay = null;
        active = true;
        this.tileObject = null;
        frameIndex = 0;
        scratch = new Color();
        if (tileObject != null) {
            frames.add(tileObject.image);
            this.tileObject = tileObject;
            tileObject.setListener(new CLayOutObjListener() {
                @Override
                public void onInitElement(CLayoutObj owner) {
                }

                @Override
                public void onUpdateElement(CLayoutObj owner) {
                }

                @Override
                public void onDrawElement(CLayoutObj owner, Color color) {
                    if (CButton.this.active) {
                        // alwaysShow draws at the full colour even while the layout fades; an
                        // alpha of 0 or below draws nothing unless alwaysShow is set.
                        if (owner.alpha >= 1.0F || CButton.this.alwaysShow) {
                            CButton.this.draw(color);
                        } else if (owner.alpha < 1.0F && owner.alpha > 0.0F) {
                            MiscHelper.getNewColorFromAlpha(color, CButton.this.scratch, owner.alpha);
                            CButton.this.draw(CButton.this.scratch);
                        }
                    }
                }

                @Override
                public void onAfterDrawElement(CLayoutObj owner, Color color) {
                }

                @Override
                public CLayoutObj getNewInstance(GameActivity game) {
                    // Returns null, so this listener never supplies a new layout instance.
                    return null;
                }

                @Override
                public void onLoadElement(String name, CLayoutObj owner, Node node) {
                }
            });
            // The same sum is recomputed on every draw, so later layout movement is followed.
            float xa = tileObject.XOffset + tileObject.Left;
            float ya = tileObject.YOffset + tileObject.Top;
            drawPos = new Vector2(xa, ya);
            bounds = new CRectangle(xa, ya, tileObject.Width, tileObject.Height);
        }
    }

    static CButton create(CLayoutObj tileObject) {
        if (tileObject != null) {
            // A null layout object yields null, so a missing name produces no button.
            tileObject.visible = false;
            return new CButton(tileObject);
        } else {
            return null;
        }
    }

    // animTime cycles from 0 to 2 and drives the pulsing highlight
    public static void advanceTime(float timeDelta) {
        animTime += timeDelta;
        if (animTime > 2.0F) animTime = 0.0F;
    }

    boolean hitTest(Vector2 pt) {
        // The layout object's own hit test takes priority; bounds is used only when no layout
        // object exists.
        if (tileObject != null) return tileObject.pointInObj(pt.X, pt.Y);
        return bounds.Intersects(pt);
    }

    /**
     * frameIndex is left unchanged, so it must be 0 for the single new frame to be drawn.
     */
    public void changeTexture(Texture2D texture) {
        frames.clear();
        frames.add(texture);
    }

    void draw(Color color) {
        // frameIndex must lie within frames, or elementAt throws.
        Texture2D frame = (Texture2D) frames.elementAt(frameIndex);
        if (tileObject != null) {
            drawPos.X = tileObject.XOffset + tileObject.Left;
            drawPos.Y = tileObject.YOffset + tileObject.Top;
        }
        if (frame != null) {
            if (alpha == 1.0F) GameActivity.spriteBatch.Draw(frame, drawPos, color);
             else {
                MiscHelper.getNewColorFromAlpha(color, scratch, alpha);
                GameActivity.spriteBatch.Draw(frame, drawPos, scratch);
            }
        }
        // A set overlay replaces the plain frame only for the highlight; the frame itself was
        // already drawn above.
        if (overlay != null) frame = overlay;
        // Selected node: additive highlight fading in and out with animTime
        if (frame != null && GameActivity.isGamePadActive && selected) {
            float fade = animTime;
            float alpha = fade;
            // animTime 0.5 gives alpha 0.5, 1.0 gives 1.0, and 1.5 gives 0.5 again.
            if (fade > 1.0F) alpha = 1.0F - (fade - 1.0F);
            MiscHelper.getNewColorFromAlpha(color, scratch, alpha);
            // Additive blending needs its own batch, so the open batch is ended and begun again
            // afterwards; callers must have a batch open.
            GameActivity.spriteBatch.End();
            GameActivity.spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
            GameActivity.spriteBatch.Draw(frame, drawPos, scratch);
            GameActivity.spriteBatch.End();
            GameActivity.spriteBatch.Begin();
        }
    }

    /**
     * Sentinel with no layout object, so its drawPos and bounds stay null; it is only compared by
     * identity.
     */
    static CButton NO_NODE = new CButton(null);
}
