package game.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Widget class.
 */

public class Widget {

    /** Constructors */

    public Widget(GameActivity context)
    {
        this.context = context;
        position = new Vec2();
        bounds = new Bounds();
    }

    /** Private methods */

    private void applyAlignment(Widget widget) {

        // Works from anchorPos, so calling it again after a size change does not stack offsets.
        // With anchor y 100 and height 40, center gives top 80 and bottom gives 60. Center wins
        // over bottom; height / 2 is integer division.
        if(widget.centerVertically)
        {
            widget.top = (int)(widget.position.y = widget.anchorPos.y - widget.height / 2);
        }
        else if(widget.alignBottom)
        {
            widget.top = (int)(widget.position.y = widget.anchorPos.y - widget.height);
        }
        if(widget.centerHorizontally)
        {
            widget.left = (int)(widget.position.x = widget.anchorPos.x - widget.width / 2);
        }
        else if(widget.alignRight)
        {
            widget.left = (int)(widget.position.x = widget.anchorPos.x - widget.width);
        }
    }

    /** Public methods */

    public void moveScaled(Widget widget, float x, float y)
    {
        // Each widget scales the move by its own speed: x 10 with speedX 0.5 moves it 5. The
        // recursion covers its subtree and all later siblings.
        widget.offsetX += widget.speedX * x;
        widget.offsetY += widget.speedY * y;

        Widget sibling = widget.firstChild;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
        sibling = widget.nextSibling;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
    }

    public void moveBy(Widget widget, float x, float y)
    {
        // This widget moves by the full amount; its children and later siblings still move scaled
        // by their own speeds.
        widget.offsetX += x;
        widget.offsetY += y;

        Widget sibling = widget.firstChild;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
        sibling = widget.nextSibling;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
    }

    public void draw(Color color)
    {
        // A global flag set by each widget as it draws, so it ends up holding the last drawn
        // widget's value.
        GameActivity.fullscreenMode = pixelPerfect;

        if(listener != null) listener.onPreDraw(this, color);

        if(image != null && visible)
        {
            // Culls with a 256-unit vertical margin and none horizontally; the height comes from
            // the image, the width from the widget.
            if(position.y + offsetY < context.virtualHeight + 256 && position.y + image.height + offsetY > -256 &&
                    position.x + offsetX < context.virtualWidth && position.x + width + offsetX > 0)
            {
                // The tint starts white, becomes a uniform gray of alpha when alpha is not 1 (0.5
                // gives all channels 0.5), then is limited by the incoming color.
                this.color.set(Color.WHITE);

                if(alpha != 1)
                {
                    this.color.alpha = alpha;
                    this.color.blue = alpha;
                    this.color.green = alpha;
                    this.color.red = alpha;
                }
                this.color.min(color);

                screenPos.x = position.x + offsetX;
                screenPos.y = position.y + offsetY;

                // A non-default blend mode needs its own batch, so the current batch is ended here
                // and the default one restarted after this draw.
                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin(SortMode.BackToFront, blendMode);
                }

                // The origin is the image center unless ignoreScale is set; the destination is
                // shifted by the same amount.
                if(!ignoreScale)
                {
                    imageOffset.x = image.halfWidth;
                    imageOffset.y = image.halfHeight;
                } else {
                    imageOffset.x = 0;
                    imageOffset.y = 0;
                }

                bounds.left = (int)(screenPos.x + imageOffset.x);
                bounds.top = (int)(screenPos.y + imageOffset.y);
                bounds.width = width;
                bounds.height = height;

                GameActivity.scene.draw(image, bounds, null, this.color, rotation, imageOffset, drawFlags, 0);

                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin();
                }
            }
        }
        if(animation != null && visible)
        {

            // Animations are culled vertically only.
            if(position.y + offsetY < context.virtualHeight + 256 && position.y + animation.getCurrentFrame().height + offsetY > -256)
            {
                this.color.set(Color.WHITE);

                if(alpha != 1)
                {
                    this.color.alpha = alpha;
                    this.color.blue = alpha;
                    this.color.green = alpha;
                    this.color.red = alpha;
                }
                this.color.min(color);

                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin(SortMode.BackToFront, blendMode);
                }

                if(!ignoreScale)
                {
                    imageOffset.x = animation.getCurrentFrame().halfWidth;
                    imageOffset.y = animation.getCurrentFrame().halfHeight;
                } else {
                    imageOffset.x = 0;
                    imageOffset.y = 0;
                }

                // Unlike the image path, screenPos here includes the origin offset.
                screenPos.x = position.x  + offsetX + imageOffset.x;
                screenPos.y = position.y + offsetY + imageOffset.y;
                bounds.left = (int)screenPos.x;
                bounds.top = (int)screenPos.y;
                bounds.width = width;
                bounds.height = height;

                GameActivity.scene.draw(animation.getCurrentFrame(), bounds, null, this.color, rotation, imageOffset, drawFlags, 0);

                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin();
                }
            }
        }
        if(text != null && visible && font != null)
        {
            if(position.y + offsetY < context.virtualHeight + 256 && position.y + height + offsetY > -256
                    && position.x + offsetX < context.virtualWidth && position.x + width + offsetX > 0)
            {
                this.color.set(Color.WHITE);

                if(alpha != 1)
                {
                    this.color.alpha = alpha;
                    this.color.blue = alpha;
                    this.color.green = alpha;
                    this.color.red = alpha;
                }
                this.color.min(color);

                screenPos.x = position.x + offsetX;
                screenPos.y = position.y + offsetY;

                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin(SortMode.BackToFront, blendMode);
                }
                GameActivity.scene.drawString(font, this.text, this.screenPos, this.color);
                if(blendMode != BlendMode.AlphaBlend)
                {
                    GameActivity.scene.end();
                    GameActivity.scene.begin();
                }
            }
        }
        // Children draw only when this widget is visible; later siblings draw regardless.
        if(firstChild != null && visible) firstChild.draw(color);
        if(nextSibling != null) nextSibling.draw(color);

        if(listener != null) listener.onPostDraw(this, color);
    }

    // Return the first widget found with the specified name (helper function):
    public Widget findByName(String name)
    {
        // Case-insensitive; null or empty names never match. Searches this widget and its
        // descendants, not its siblings.
        if(this.name != null && this.name.length() > 0 && this.name.equalsIgnoreCase(name))
            return this;

        if(firstChild != null)
        {
            return firstChild.findInSubtree(name);
        }
        return null;
    }

    /**
     * Depth-first: self, then children, then later siblings and their subtrees; the first match
     * wins.
     */
    Widget findInSubtree(String name)
    {
        // Check self
        if(this.name != null && this.name.length() > 0
            && this.name.equalsIgnoreCase(name))
        {
            return this;
        }

        // Check children of this widget
        if(firstChild != null)
        {
            Widget result = firstChild.findInSubtree(name);

            if(result != null)
            {
                return result;
            }
        }
        // Check siblings of this widget
        if(nextSibling != null)
        {
            return nextSibling.findInSubtree(name);
        }
        return null;
    }

    /**
     * Always called as w.notifyAttached(w), so each widget's own listener fires, across the
     * subtree and later siblings.
     */
    void notifyAttached(Widget widget)
    {
        if(listener != null) listener.onAttached(widget);

        // Notify widget's children
        if(widget.firstChild != null)
        {
            widget.firstChild.notifyAttached(widget.firstChild);
        }
        // Notify widget's siblings
        if(widget.nextSibling != null)
        {
            widget.nextSibling.notifyAttached(widget.nextSibling);
        }
    }

    public void loadLayout(String filename, int left, int top, float speedX, float speedY) {

        InputStream inputStream;
        BufferedReader reader;

        // Links are cleared first, so the previous tree is dropped, not merged.
        nextSibling = null;
        prevSibling = null;
        firstChild = null;
        parent = null;

        DocumentBuilder builder = null;
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            builder = documentBuilderFactory.newDocumentBuilder();
        } catch(Exception e) {}

        try {

            // Source order: external storage with assetPrefix, else the expansion file, else the
            // app assets.
            if (GameActivity.useExternalStorage) {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                inputStream = new FileInputStream(basePath + "/" + GameActivity.assetPrefix + filename);
            } else {
                if (context.useExpansionFile) {
                    inputStream = context.expansionFile.getInputStream(filename);
                } else {
                    inputStream = context.getAssets().open(filename);
                }
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {

                // readLine strips line breaks, so text split across lines is joined with no
                // separator.
                sb.append(line);
            }
            String xml = sb.toString();

            org.w3c.dom.Document xmlDoc = builder.parse(new InputSource(new StringReader(xml)));
            Node rootNode = xmlDoc.getDocumentElement();

            // The root element inherits this widget's ignoreScale.
            parseNode(this, rootNode, left, top, speedX, speedY, ignoreScale);

            notifyAttached(this);

            inputStream.close();

        } catch (Exception e) {
            // Any failure is printed and swallowed; a partly built tree may remain.
            e.printStackTrace();
        }
    }

    void parseNode(Widget me, Node node, int offsetX, int offsetY, float speedX, float speedY, boolean alreadyScaled) {
        Widget scan = me;
        String nodeName = node.getNodeName();

        me.speedX = speedX;
        me.speedY = speedY;

        // Zero counts as unset, leaving hasWidth/hasHeight false so an image or animation can
        // supply the size.
        me.width = XmlUtil.getIntAttribute(node, "width");
        if(me.width != 0) me.hasWidth = true;
        me.height = XmlUtil.getIntAttribute(node, "height");
        if(me.height != 0) me.hasHeight = true;
        me.ignoreScale = alreadyScaled;

        String strVisible = XmlUtil.getStringAttribute(node, "visible");
        // Only "0" hides; a non-numeric value throws and ends the load in the catch of loadLayout.
        if(strVisible.length() > 0 && Integer.parseInt(strVisible) == 0) me.visible = false;

        String sPixelPerfect = XmlUtil.getStringAttribute(node, "pixelperfect");
        if(sPixelPerfect.length() > 0 && Integer.parseInt(sPixelPerfect) == 1) me.pixelPerfect = true;

        int fontsize = 0;

        // Fontsize only takes effect together with a font attribute, and then overwrites that
        // font's lineHeight.
        String fontsizeStr = XmlUtil.getStringAttribute(node, "fontsize");
        if(fontsizeStr.length() > 0)
        {
            fontsize = Integer.parseInt(fontsizeStr);
        }

        String fontName = XmlUtil.getStringAttribute(node, "font");
        if(fontName.length() > 0)
        {
            me.font = context.graphics.loadFont(fontName);
            if(fontsize != 0)
            {
                me.font.lineHeight = (int)fontsize;
            }
        }

        String vAlign = XmlUtil.getStringAttribute(node, "valign");

        if(vAlign.length() > 0)
        {
            if(vAlign.equalsIgnoreCase("center"))
                me.centerVertically = true;
            else if(vAlign.equalsIgnoreCase("bottom"))
                me.alignBottom = true;
        }
        String hAlign = XmlUtil.getStringAttribute(node, "halign");
        if(hAlign.length() > 0)
        {
            if(hAlign.equalsIgnoreCase("center"))
                me.centerHorizontally = true;
            else if(hAlign.equalsIgnoreCase("right"))
                me.alignRight = true;
        }

        if(nodeName.equalsIgnoreCase("image"))
        {
            String path = XmlUtil.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {
                try {
                    Texture texture = context.graphics.loadTexture(path);
                    me.setImage(texture);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(nodeName.equalsIgnoreCase("media"))
        {
            String path = XmlUtil.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {
                Animation2 animation = new Animation2(me.context);
                int fps = XmlUtil.getIntAttribute(node.getAttributes(), "fps");
                animation.loadFrames(path, fps, -1);
                me.setAnimation(animation);
            }
        }
        else if(nodeName.equalsIgnoreCase("include"))
        {
            String path = XmlUtil.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {

                if(listener != null)
                {
                    me.firstChild = listener.createWidget(context);
                } else {

                    me.firstChild = new Widget(context);
                }
                me.firstChild.loadLayout(path, me.left, me.top, me.speedX, me.speedY);
                me.parent = me;
            }
        }

        String blitMode;

        if (XmlUtil.getStringAttribute(node.getAttributes(), "xspeed").length() > 0) {
            me.speedX = Float.parseFloat(XmlUtil.getStringAttribute(node.getAttributes(), "xspeed"));
        }
        if(XmlUtil.getStringAttribute(node.getAttributes(), "dontScaleOrigin").length() > 0)
        {
             // A value starting with '1' or equal to "true" sets ignoreScale; any other value
             // clears the inherited flag.
             me.ignoreScale = XmlUtil.getStringAttribute(node.getAttributes(), "dontScaleOrigin").charAt(0) == '1'
                 || Boolean.parseBoolean(XmlUtil.getStringAttribute(node.getAttributes(), "dontScaleOrigin"));
        }
        blitMode = XmlUtil.getStringAttribute(node.getAttributes(), "blitting");
        if (blitMode.length() > 0 && blitMode.equalsIgnoreCase("Add")) {

            me.blendMode = BlendMode.Additive;
        }
        // Given in degrees, stored in radians.
        me.rotation = XmlUtil.getFloatAttribute(node.getAttributes(), "rotate");
        if(me.rotation != 0.0f)
        {
            me.rotation = Geometry.degreesToRadians(me.rotation);
        }

        String alpha = XmlUtil.getStringAttribute(node.getAttributes(), "alpha");
        if (alpha.length() > 0) {

            float alphaFloat;

            // Alpha is given as a percentage: "50" becomes 0.5.
            alphaFloat = Float.parseFloat(alpha) / 100;
            me.alpha = alphaFloat;
        }
        if (XmlUtil.getStringAttribute(node.getAttributes(), "yspeed").length() > 0) {
            me.speedY = Float.parseFloat(XmlUtil.getStringAttribute(node.getAttributes(), "yspeed"));
        }
        // Applied after xspeed and yspeed, so speed overrides both.
        if (XmlUtil.getStringAttribute(node.getAttributes(), "speed").length() > 0) {

            float speed = Float.parseFloat(XmlUtil.getStringAttribute(node.getAttributes(), "speed"));
            me.speedX = me.speedY = speed;
        }

        float xpr = 0;
        float ypr = 0;

        // The page offset scales a 2048-unit page by the layer speed, taken after xspeed, yspeed
        // and speed: pagex 1 with speedX 0.5 gives 1024.
        if (XmlUtil.getStringAttribute(node.getAttributes(), "pagex").length() > 0) {

            float speed = Float.parseFloat(XmlUtil.getStringAttribute(node.getAttributes(), "pagex"));
            xpr = 2048 * speed * me.speedX;
        }
        if (XmlUtil.getStringAttribute(node.getAttributes(), "pagey").length() > 0) {

            float speed = Float.parseFloat(XmlUtil.getStringAttribute(node.getAttributes(), "pagey"));
            ypr = 2048 * speed * me.speedY;
        }
        // Position is the attribute plus the parent origin plus the page offset, truncated to int;
        // anchorPos keeps this value from before alignment.
        me.position.y = me.top = (int)(XmlUtil.getIntAttribute(node, "top") + offsetY + ypr);
        me.position.x = me.left = (int)(XmlUtil.getIntAttribute(node, "left") + offsetX + xpr);
        me.anchorPos.set(me.position);

        String text = XmlUtil.getStringAttribute(node.getAttributes(), "text");

        if(text.length() > 0)
        {
            me.setText(text);
        }
        me.name = XmlUtil.getStringAttribute(node.getAttributes(), "name");

        // Uses whatever width and height the image, media or text set above.
        applyAlignment(me);

        // This is the loading widget's own listener, since parseNode always runs on it, so one
        // listener receives onXmlElement and createWidget for every element of the layout.
        if(listener != null) listener.onXmlElement(nodeName, me, node);

        if(node.hasChildNodes())
        {
            Node child = node.getFirstChild();

            // Children hang under the deepest widget on me's first-child chain; that is me itself
            // unless an include already gave it a first child.
            while(scan.firstChild != null)
            {
                scan = scan.firstChild;
            }
            if(child != null)
            {
                if(listener != null)
                {
                    scan.firstChild = listener.createWidget(context);
                } else {

                    scan.firstChild = new Widget(context);
                }
                scan = scan.firstChild;
                scan.parent = me;
            }
            NodeList children = node.getChildNodes();

            int count = children.getLength();
            int index = 0;

            // Every DOM child node becomes a widget, including whitespace text and comment nodes,
            // because getChildNodes is not filtered.
            while(child != null)
            {
                // Children take this element's final left/top as their origin, plus its speeds and
                // ignoreScale.
                parseNode(scan, child, me.left, me.top, me.speedX, me.speedY, me.ignoreScale);
                index++;

                // Stop here so no empty sibling is appended after the last child.
                if(count <= index) break;

                try {
                    child = children.item(index);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(listener != null)
                {
                    scan.nextSibling = listener.createWidget(context);
                } else {

                    scan.nextSibling = new Widget(context);
                }
                // Siblings are doubly linked and all point to me as parent.
                scan.nextSibling.prevSibling = scan;
                scan.nextSibling.parent = me;
                scan = scan.nextSibling;
            }
        }
    }

    public boolean containsPoint(float x, float y)
    {
        // Tests a 1x1 rectangle at the point against the widget's rectangle including its offset.
        return Geometry.rectOverlap(x, y, 1, 1, position.x + offsetX, position.y + offsetY, width, height);
    }

    public boolean hitTestScaled(float x, float y, float width, float height) {

        // The probe is one unit narrower than the width given.
        return Geometry.rectOverlap(x, y, width - 1, height, position.x + offsetX, position.y + offsetY, this.width, this.height);
    }

    public void setChildAlpha(float alpha)
    {
        // Sets this widget and all its descendants, but not its siblings.
        if(firstChild != null) firstChild.setAlpha(alpha);
        this.alpha = alpha;
    }

    public void setAlpha(float alpha)
    {
        // Covers this widget, its descendants and all later siblings.
        if(firstChild != null) firstChild.setAlpha(alpha);
        if(nextSibling != null) nextSibling.setAlpha(alpha);

        this.alpha = alpha;
    }

    public void setAnimation(Animation2 animation)
    {
        this.animation = animation;
        if(animation != null)
        {
            // An explicit XML size wins; otherwise the current frame's size is used and alignment
            // is redone.
            if(!hasWidth) width = animation.getCurrentFrame().width;
            if(!hasHeight) height = animation.getCurrentFrame().height;
            applyAlignment(this);
        }
    }

    public void setImage(Texture image)
    {
        this.image = image;
        if(this.image != null)
        {
            // An explicit XML size wins; otherwise the texture size is used and alignment is
            // redone.
            if(!hasWidth) width = this.image.width;
            if(!hasHeight) height = this.image.height;
            applyAlignment(this);
        }
    }
    public void setListener(WidgetListener listener) { this.listener = listener; }
    public void moveTo(Widget widget, float x, float y)
    {
        // Zeroes this widget's offset, then sets it to x, y. Children and later siblings move by
        // (x minus old offset) times their speed: going from offset 30 to 10 moves a 0.5-speed
        // child by -10.
        widget.moveBy(widget, -widget.offsetX, -widget.offsetY);
        widget.offsetX += x;
        widget.offsetY += y;

        Widget sibling = widget.firstChild;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
        sibling = widget.nextSibling;
        if (sibling != null)
        {
            sibling.moveScaled(sibling, x, y);
        }
    }

    public void setPosition(Vec2 pos) {
        // anchorPos and offsets are untouched, so a later alignment still uses the old anchor.
        this.position.x = pos.x;
        this.position.y = pos.y;
        this.left = (int)pos.x;
        this.top = (int)pos.y;
    }

    public void setText(String text) {

        this.text = text;
        // The size changes only with a font loaded and non-empty text, and then overrides any
        // explicit width or height.
        if(text.length() > 0)
        {
            if(font != null)
            {
                Vec2 size = font.measure(text);
                this.width = (int)size.x;
                this.height = (int)size.y;
                applyAlignment(this);
            }
        }
    }

    public void updateAnimations(float dt) {

        // Updates this widget and its descendants; no onUpdated fires for this widget itself, and
        // its siblings are skipped.
        if(this.animation != null)
        {
            this.animation.update(dt);
        }
        if(firstChild != null) firstChild.updateTree(dt);
    }

    public void updateTree(float dt)
    {
        if(this.animation != null)
        {
            this.animation.update(dt);
        }
        // Children update before onUpdated fires for this widget; later siblings update after.
        if(firstChild != null) firstChild.updateTree(dt);
        if(listener != null) listener.onUpdated(this);
        if(nextSibling != null) nextSibling.updateTree(dt);
    }

    /** Fields */

    WidgetListener listener;
    public GameActivity context;
    public Vec2 position;
    /**
     * Accumulated movement, added to position when drawing and hit-testing.
     */
    public float offsetX;
    public float offsetY;
    public int left;
    public int top;
    public int width;
    public int height;
    public float rotation;
    public float alpha = 1.0f;
    public String name;
    public Bounds bounds;
    public Animation2 animation;
    public boolean hasWidth = false;
    public boolean hasHeight = false;
    public float speedX = 1.0f;
    public float speedY = 1.0f;
    /**
     * Position before alignment; applyAlignment measures from it.
     */
    public Vec2 anchorPos = new Vec2();
    public Texture image = null;
    public String text;
    public BitmapFont font = null;
    public int drawFlags = RenderDefaults.depth;
    public BlendMode blendMode = BlendMode.AlphaBlend;
    public boolean visible = true;
    boolean centerVertically = false;
    boolean centerHorizontally = false;
    boolean alignBottom = false;
    boolean alignRight = false;
    /**
     * Taken from GameActivity.sessionActive when the widget is constructed.
     */
    boolean pixelPerfect = GameActivity.sessionActive;
    Vec2 imageOffset = new Vec2();
    Color color = new Color(Color.WHITE);
    public boolean ignoreScale = false;
    Vec2 screenPos = new Vec2();

    public Widget nextSibling = null;
    public Widget prevSibling = null;
    public Widget parent = null;
    public Widget firstChild = null;
}
