package game.engine;

import org.w3c.dom.Node;

public interface WidgetListener {

    /**
     * Called per XML element after its attributes and alignment are applied, before its child
     * elements are parsed.
     */
    void onXmlElement(String tagName, Widget widget, Node node);
    void onAttached(Widget widget);
    void onUpdated(Widget widget);
    // when a sub-widget is being created:
    Widget createWidget(GameActivity context);
    // called at the beginning of drawing the widget on each render frame:
    void onPreDraw(Widget widget, Color color);
    // called after drawing the widget, its children and its siblings:
    void onPostDraw(Widget widget, Color color);
}
