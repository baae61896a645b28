package com.prilanor.engine;

import org.w3c.dom.Node;

public interface CLayOutObjListener {

    /**
     * Called per XML element after its attributes and alignment are applied, before its child
     * elements are parsed.
     */
    void onLoadElement(String tagName, CLayoutObj widget, Node node);
    void onInitElement(CLayoutObj widget);
    // called for each widget on every update, after its children:
    void onUpdateElement(CLayoutObj widget);
    // when a sub-widget is being created:
    CLayoutObj getNewInstance(GameActivity context);
    // called at the beginning of drawing the widget on each render frame:
    void onDrawElement(CLayoutObj widget, Color color);
    // called after drawing the widget, its children and its siblings:
    void onAfterDrawElement(CLayoutObj widget, Color color);
}
