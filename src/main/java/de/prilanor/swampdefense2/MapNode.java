package de.prilanor.swampdefense2;

import game.engine.BlendMode;
import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.SortMode;
import engine.Texture;
import engine.Vec2;
import game.engine.Widget;
import game.engine.WidgetListener;
import game.engine.XmlUtil;

import java.util.Vector;

import org.w3c.dom.Node;

public class MapNode {
    static float animTime = 0.0F;
    boolean alwaysShow;
    boolean active;
    Bounds bounds;
    Vec2 drawPos;
    MapNode east;
    int frameIndex;
    Vector frames;
    MapNode north;
    Texture overlay;
    MapNode south;
    boolean selected;
    private float alpha;
    MapNode west;
    Color scratch;
    Widget tileObject;

    public MapNode(Widget tileObject) {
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
            tileObject.setListener(new WidgetListener() {
                @Override
                public void onAttached(Widget owner) {
                }

                @Override
                public void onUpdated(Widget owner) {
                }

                @Override
                public void onPreDraw(Widget owner, Color color) {
                    if (MapNode.this.active) {
                        if (owner.alpha >= 1.0F || MapNode.this.alwaysShow) {
                            MapNode.this.draw(color);
                        } else if (owner.alpha < 1.0F && owner.alpha > 0.0F) {
                            XmlUtil.clampAlphaToMax(color, MapNode.this.scratch, owner.alpha);
                            MapNode.this.draw(MapNode.this.scratch);
                        }
                    }
                }

                @Override
                public void onPostDraw(Widget owner, Color color) {
                }

                @Override
                public Widget createWidget(GameActivity game) {
                    return null;
                }

                @Override
                public void onXmlElement(String name, Widget owner, Node node) {
                }
            });
            float xa = tileObject.offsetX + tileObject.left;
            float ya = tileObject.offsetY + tileObject.top;
            drawPos = new Vec2(xa, ya);
            bounds = new Bounds(xa, ya, tileObject.width, tileObject.height);
        }
    }

    static MapNode create(Widget tileObject) {
        if (tileObject != null) {
            tileObject.visible = false;
            return new MapNode(tileObject);
        } else {
            return null;
        }
    }

    // animTime cycles from 0 to 2 and drives the pulsing highlight
    public static void advanceTime(float timeDelta) {
        animTime += timeDelta;
        if (animTime > 2.0F) animTime = 0.0F;
    }

    boolean hitTest(Vec2 pt) {
        if (tileObject != null) return tileObject.containsPoint(pt.x, pt.y);
        return bounds.containsPoint(pt);
    }

    public void setSingleFrame(Texture texture) {
        frames.clear();
        frames.add(texture);
    }

    void draw(Color color) {
        Texture frame = (Texture) frames.elementAt(frameIndex);
        if (tileObject != null) {
            drawPos.x = tileObject.offsetX + tileObject.left;
            drawPos.y = tileObject.offsetY + tileObject.top;
        }
        if (frame != null) {
            if (alpha == 1.0F) GameActivity.scene.addPlain(frame, drawPos, color);
             else {
                XmlUtil.clampAlphaToMax(color, scratch, alpha);
                GameActivity.scene.addPlain(frame, drawPos, scratch);
            }
        }
        if (overlay != null) frame = overlay;
        // Selected node: additive highlight fading in and out with animTime
        if (frame != null && GameActivity.needsRedraw && selected) {
            float fade = animTime;
            float alpha = fade;
            if (fade > 1.0F) alpha = 1.0F - (fade - 1.0F);
            XmlUtil.clampAlphaToMax(color, scratch, alpha);
            GameActivity.scene.init();
            GameActivity.scene.addBeginMode(SortMode.Deferred, BlendMode.Additive);
            GameActivity.scene.addPlain(frame, drawPos, scratch);
            GameActivity.scene.init();
            GameActivity.scene.addBegin();
        }
    }

    static MapNode NO_NODE = new MapNode(null);
}
