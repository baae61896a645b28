/*
 * Collects buttons built from named layout objects and turns touch and gamepad input into a chosen
 * button. A touch released this frame picks the first active button under the last touch point.
 * The gamepad button returns the selected button. Axis input moves the selection along neighbour
 * links and wraps around at the ends. Selection is a flag on each button that selectButton keeps
 * on at most one of them. A static field remembers the previous selection for NO_NODE jumps.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.InputState;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.CLayoutObj;

import java.util.Enumeration;
import java.util.Vector;

public class CButtonContainer {
    Color scratch;
    public float zoom;
    GameActivity renderer;
    Vector nodes;

    CButtonContainer(GameActivity renderer) {
        nodes = new Vector();
        scratch = new Color();
        zoom = 1.0F;
        this.renderer = renderer;
    }

    /**
     * Returns null and stores nothing when the layout has no object with that name.
     */
    CButton addButtonFromLayout(CLayoutObj parent, String name) {
        CLayoutObj node = parent.getObjByName(name);
        CButton mapNode = CButton.create(node);
        if (mapNode == null) return null;
        nodes.add(mapNode);
        return mapNode;
    }

    /**
     * Scans in insertion order and returns null when nothing is selected.
     */
    CButton findSelected() {
        Enumeration each = nodes.elements();
        while (each.hasMoreElements()) {
            CButton node = (CButton) each.nextElement();
            if (node.selected) return node;
        }
        return null;
    }

    /**
     * Passing null clears every selection. A button from another container is refused after
     * lastSelected has already been updated.
     */
    public void selectButton(CButton node) {
        if (node != null) {
            CButton selection = findSelected();
            if (selection != node) {
                // Reselecting the current button keeps lastSelected; otherwise the old selection
                // is recorded, which may be null.
                lastSelected = selection;
            }
            if (!nodes.contains(node)) return;
        }
        Enumeration each = nodes.elements();
        while (each.hasMoreElements()) {
            CButton tmp = (CButton) each.nextElement();
            tmp.selected = false;
        }
        if (node != null) node.selected = true;
    }

    /**
     * Static, so every container shares it; a jump back can return to a button owned by another
     * container.
     */
    private static CButton lastSelected = null;

    // Handles taps and directional input; a neighbour equal to NO_NODE returns to the previous selection
    CButton update(float timeDelta, InputState ctrl) {
        // A tap counts on release, so the position comes from the previous state, because the
        // current state holds no touch.
        if (!renderer.currentToucheState.AnyTouch() && renderer.previousToucheState.AnyTouch()) {
            Vector2 pt = renderer.previousToucheState.Position(0);
            Enumeration each = nodes.elements();
            while (each.hasMoreElements()) {
                CButton node = (CButton) each.nextElement();
                if (node.active && node.hitTest(pt)) {
                    int frameCount = node.frames.size();
                    // With three frames, index 2 wraps to 0; a single-frame button keeps index 0.
                    if (frameCount > 1) {
                        node.frameIndex++;
                        if (node.frameIndex > frameCount - 1) node.frameIndex = 0;
                    }
                    // The first hit in insertion order wins, and gamepad input is ignored for this
                    // call.
                    return node;
                }
            }
        }
        // A null ctrl means only touch is checked.
        if (ctrl == null) return null;
        // The button press skips all axis handling; it returns the selection, or null when nothing
        // is selected.
        if (ctrl.gamepadButton) {
            CButton node = findSelected();
            if (node != null) {
                int frameCount = node.frames.size();
                if (frameCount > 1) {
                    node.frameIndex++;
                    if (node.frameIndex > frameCount - 1) node.frameIndex = 0;
                }
            }
            return node;
        }
        // The loop moves east past inactive buttons to the first active one. At the end of the
        // row, the search restarts at the westmost button of the row and takes its first active
        // button. In row A-B-C with C selected, moving east selects A. If every other button is
        // inactive, the current one is selected again.
        if (ctrl.xaxis > 0.0F) {
            CButton node = findSelected();
            // Axis input does nothing until some button is selected.
            if (node == null) return null;
            // With lastSelected null, selectButton(null) clears every selection.
            if (node.east == CButton.NO_NODE) selectButton(lastSelected);
             else {
                CButton tmp = node;
                while (tmp.east != null) {
                    if (tmp.east != null && tmp.east.active) {
                        selectButton(tmp.east);
                        break;
                    }
                    tmp = tmp.east;
                }
                // tmp.east is null only when the walk found no active button, so this is the
                // wrap-around case.
                if (tmp.east == null) {
                    while (node.west != null)
                        node = node.west;
                    if (node.active) selectButton(node);
                    else do {
                        node = node.east;
                        if (node == null) break;
                        if (node != null && node.active) {
                            selectButton(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        // Mirror of the east case. The x and y axes are both checked in one call, so a diagonal
        // input can move twice.
        if (ctrl.xaxis < 0.0F) {
            CButton node = findSelected();
            if (node == null) return null;
            if (node.west == CButton.NO_NODE) selectButton(lastSelected);
             else {
                CButton tmp = node;
                while (tmp.west != null) {
                    if (tmp.west != null && tmp.west.active) {
                        selectButton(tmp.west);
                        break;
                    }
                    tmp = tmp.west;
                }
                if (tmp.west == null) {
                    while (node.east != null)
                        node = node.east;
                    if (node.active) selectButton(node);
                    else do {
                        node = node.west;
                        if (node == null) break;
                        if (node != null && node.active) {
                            selectButton(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        // A negative y moves north; the wrap starts from the southmost button of the column.
        if (ctrl.yaxis < 0.0F) {
            CButton node = findSelected();
            if (node == null) return null;
            if (node.north == CButton.NO_NODE) selectButton(lastSelected);
             else {
                CButton tmp = node;
                while (tmp.north != null) {
                    if (tmp.north != null && tmp.north.active) {
                        selectButton(tmp.north);
                        break;
                    }
                    tmp = tmp.north;
                }
                if (tmp.north == null) {
                    while (node.south != null)
                        node = node.south;
                    if (node.active) selectButton(node);
                    else do {
                        node = node.north;
                        if (node == null) break;
                        if (node != null && node.active) {
                            selectButton(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        // A positive y moves south; the wrap starts from the northmost button of the column.
        if (ctrl.yaxis > 0.0F) {
            CButton node = findSelected();
            if (node == null) return null;
            if (node.south == CButton.NO_NODE) selectButton(lastSelected);
             else {
                CButton tmp = node;
                while (tmp.south != null) {
                    if (tmp.south != null && tmp.south.active) {
                        selectButton(tmp.south);
                        break;
                    }
                    tmp = tmp.south;
                }
                if (tmp.south == null) {
                    while (node.north != null)
                        node = node.north;
                    if (node.active) selectButton(node);
                    else do {
                        node = node.south;
                        if (node == null) break;
                        if (node != null && node.active) {
                            selectButton(node);
                            break;
                        }
                    } while (true);
                }
            }
        }
        // Axis moves change only the selection flags and report no button.
        return null;
    }
}
