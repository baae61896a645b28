package de.prilanor.swampdefense2;

import game.engine.Color;
import game.engine.GameActivity;
import engine.StickInput;
import engine.Vec2;
import game.engine.Widget;

import java.util.Enumeration;
import java.util.Vector;

public class NodeSelector {
    Color scratch;
    public float zoom;
    GameActivity renderer;
    Vector nodes;

    NodeSelector(GameActivity renderer) {
        nodes = new Vector();
        scratch = new Color();
        zoom = 1.0F;
        this.renderer = renderer;
    }

    MapNode addNode(Widget parent, String name) {
        Widget node = parent.findByName(name);
        MapNode mapNode = MapNode.create(node);
        if (mapNode == null) return null;
        nodes.add(mapNode);
        return mapNode;
    }

    MapNode findSelected() {
        Enumeration each = nodes.elements();
        while (each.hasMoreElements()) {
            MapNode node = (MapNode) each.nextElement();
            if (node.selected) return node;
        }
        return null;
    }

    public void select(MapNode node) {
        if (node != null) {
            MapNode selection = findSelected();
            if (selection != node) {
                lastSelected = selection;
            }
            if (!nodes.contains(node)) return;
        }
        Enumeration each = nodes.elements();
        while (each.hasMoreElements()) {
            MapNode tmp = (MapNode) each.nextElement();
            tmp.selected = false;
        }
        if (node != null) node.selected = true;
    }

    private static MapNode lastSelected = null;

    // Handles taps and directional input; a neighbour equal to NO_NODE returns to the previous selection
    MapNode moveSelection(float timeDelta, StickInput ctrl) {
        if (!renderer.keyState.isPressed() && renderer.prevKeyState.isPressed()) {
            Vec2 pt = renderer.prevKeyState.getPosition(0);
            Enumeration each = nodes.elements();
            while (each.hasMoreElements()) {
                MapNode node = (MapNode) each.nextElement();
                if (node.active && node.hitTest(pt)) {
                    int frameCount = node.frames.size();
                    if (frameCount > 1) {
                        node.frameIndex++;
                        if (node.frameIndex > frameCount - 1) node.frameIndex = 0;
                    }
                    return node;
                }
            }
        }
        if (ctrl == null) return null;
        if (ctrl.fire) {
            MapNode node = findSelected();
            if (node != null) {
                int frameCount = node.frames.size();
                if (frameCount > 1) {
                    node.frameIndex++;
                    if (node.frameIndex > frameCount - 1) node.frameIndex = 0;
                }
            }
            return node;
        }
        if (ctrl.x > 0.0F) {
            MapNode node = findSelected();
            if (node == null) return null;
            if (node.east == MapNode.NO_NODE) select(lastSelected);
             else {
                MapNode tmp = node;
                while (tmp.east != null) {
                    if (tmp.east != null && tmp.east.active) {
                        select(tmp.east);
                        break;
                    }
                    tmp = tmp.east;
                }
                if (tmp.east == null) {
                    while (node.west != null)
                        node = node.west;
                    if (!node.active) do {
                        node = node.east;
                        if (node == null) break;
                        if (node != null && node.active) {
                            select(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        if (ctrl.x < 0.0F) {
            MapNode node = findSelected();
            if (node == null) return null;
            if (node.west == MapNode.NO_NODE) select(lastSelected);
             else {
                MapNode tmp = node;
                while (tmp.west != null) {
                    if (tmp.west != null && tmp.west.active) {
                        select(tmp.west);
                        break;
                    }
                    tmp = tmp.west;
                }
                if (tmp.west == null) {
                    while (node.east != null)
                        node = node.east;
                    if (!node.active) do {
                        node = node.west;
                        if (node == null) break;
                        if (node != null && node.active) {
                            select(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        if (ctrl.y < 0.0F) {
            MapNode node = findSelected();
            if (node == null) return null;
            if (node.north == MapNode.NO_NODE) select(lastSelected);
             else {
                MapNode tmp = node;
                while (tmp.north != null) {
                    if (tmp.north != null && tmp.north.active) {
                        select(tmp.north);
                        break;
                    }
                    tmp = tmp.north;
                }
                if (tmp.north == null) {
                    while (node.south != null)
                        node = node.south;
                    if (!node.active) do {
                        node = node.north;
                        if (node == null) break;
                        if (node != null && node.active) {
                            select(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        if (ctrl.y > 0.0F) {
            MapNode node = findSelected();
            if (node == null) return null;
            if (node.south == MapNode.NO_NODE) select(lastSelected);
             else {
                MapNode tmp = node;
                while (tmp.south != null) {
                    if (tmp.south != null && tmp.south.active) {
                        select(tmp.south);
                        break;
                    }
                    tmp = tmp.south;
                }
                if (tmp.south == null) {
                    while (node.north != null)
                        node = node.north;
                    if (!node.active) do {
                        node = node.south;
                        if (node == null) break;
                        if (node != null && node.active) {
                            select(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        return null;
    }
}
