/*
 * Builds a tree of screen widgets from an XML layout, then positions, moves, updates and draws it.
 * Each widget links to its first child and its next sibling, with parent and prevSibling as
 * back-links, and most recursive methods follow both links, so a call on one widget usually also
 * reaches every later sibling. load reads the file, and parseNode fills one widget per XML node,
 * recursing into child nodes and include files. notifyAttached then fires onInitElement over the
 * finished tree. Layout coordinates (pos, Left, Top) stay fixed, while XOffset and YOffset carry
 * scrolling, which drawAll and the hit tests add at the point of use.
 */
package com.prilanor.engine;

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
 * CLayoutObj class.
 */

public class CLayoutObj {

    /** Constructors */

    public CLayoutObj(GameActivity context)
    {
        this.mainGame = context;
        // pos and bounds are created here; the other scratch vectors and color come from field
        // initializers, so each widget has its own instances.
        pos = new Vector2();
        bounds = new CRectangle();
    }

    /** Private methods */

    private void applyAlignment(CLayoutObj widget) {

        // Places pos and Left/Top relative to anchorPos. Height / 2 is integer division, so anchor
        // Y 100 with Height 51 gives 100 - 25 = 75. Centering wins over bottom/right, and an axis
        // with neither flag keeps its current position.
        if(widget.centerVertically)
        {
            widget.Top = (int)(widget.pos.Y = widget.anchorPos.Y - widget.Height / 2);
        }
        else if(widget.alignBottom)
        {
            widget.Top = (int)(widget.pos.Y = widget.anchorPos.Y - widget.Height);
        }
        if(widget.centerHorizontally)
        {
            widget.Left = (int)(widget.pos.X = widget.anchorPos.X - widget.Width / 2);
        }
        else if(widget.alignRight)
        {
            widget.Left = (int)(widget.pos.X = widget.anchorPos.X - widget.Width);
        }
    }

    /** Public methods */

    public void moveScaled(CLayoutObj widget, float x, float y)
    {
        // Each widget scales the delta by its own speed, so x = 10 with speedX 0.5 adds 5.
        // Recursing through firstChild and nextSibling shifts this widget's subtree and every
        // later sibling together with their subtrees.
        widget.XOffset += widget.speedX * x;
        widget.YOffset += widget.speedY * y;

        CLayoutObj sibling = widget.firstChild;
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

    public void moveBy(CLayoutObj widget, float x, float y)
    {
        // Only this widget takes the raw delta; its children and later siblings go through
        // moveScaled, so with x = 10 a child whose speedX is 0.5 moves 5.
        widget.XOffset += x;
        widget.YOffset += y;

        CLayoutObj sibling = widget.firstChild;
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

    public void drawAll(Color color)
    {
        // The shared static flag takes this widget's value before its drawing, so each widget in
        // the walk overrides the setting left by the one before it.
        GameActivity.pixelPerfect = pixelPerfect;

        if(listener != null) listener.onDrawElement(this, color);

        if(image != null && visible)
        {
            // Culling: vertically the widget must lie within 256 pixels above or below the native
            // screen, and horizontally it must overlap the screen with no margin; the vertical
            // test uses the texture height and the horizontal test uses the widget Width.
            if(pos.Y + YOffset < mainGame.nativeHeight + 256 && pos.Y + image.Height + YOffset > -256 &&
                    pos.X + XOffset < mainGame.nativeWidth && pos.X + Width + XOffset > 0)
            {
                // The tint starts white. An alpha other than 1 sets all four channels to alpha
                // (0.5 gives 0.5, 0.5, 0.5, 0.5), and min then combines the tint with the color
                // passed into this call.
                this.color.copyColorFrom(Color.White);

                if(alpha != 1)
                {
                    this.color.a = alpha;
                    this.color.b = alpha;
                    this.color.g = alpha;
                    this.color.r = alpha;
                }
                this.color.min(color);

                screenPos.X = pos.X + XOffset;
                screenPos.Y = pos.Y + YOffset;

                // A non-default blend mode needs its own batch. The running batch is ended and
                // begun again with that blend state, and after the draw the default batch is begun
                // again, so each End/Begin pair must stay balanced.
                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendMode);
                }

                // The origin is the image center unless dontScaleOrigin is set; the destination is
                // shifted by the same amount.
                if(!dontScaleOrigin)
                {
                    imageOffset.X = image.halfWidth;
                    imageOffset.Y = image.halfHeight;
                } else {
                    imageOffset.X = 0;
                    imageOffset.Y = 0;
                }

                // For example, pos.X 100, XOffset 20 and halfWidth 32 give screenPos.X 120 and
                // bounds.X 152.
                bounds.X = (int)(screenPos.X + imageOffset.X);
                bounds.Y = (int)(screenPos.Y + imageOffset.Y);
                bounds.Width = Width;
                bounds.Height = Height;

                GameActivity.spriteBatch.Draw(image, bounds, null, this.color, rotation, imageOffset, drawFlags, 0);

                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin();
                }
            }
        }
        if(animation != null && visible)
        {

            // Animations are culled only vertically, by the current texture's height; there is no
            // horizontal check.
            if(pos.Y + YOffset < mainGame.nativeHeight + 256 && pos.Y + animation.getTexture().Height + YOffset > -256)
            {
                this.color.copyColorFrom(Color.White);

                if(alpha != 1)
                {
                    this.color.a = alpha;
                    this.color.b = alpha;
                    this.color.g = alpha;
                    this.color.r = alpha;
                }
                this.color.min(color);

                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendMode);
                }

                if(!dontScaleOrigin)
                {
                    imageOffset.X = animation.getTexture().halfWidth;
                    imageOffset.Y = animation.getTexture().halfHeight;
                } else {
                    imageOffset.X = 0;
                    imageOffset.Y = 0;
                }

                // Unlike the image branch, screenPos here already includes imageOffset, so bounds
                // is screenPos truncated to int.
                screenPos.X = pos.X  + XOffset + imageOffset.X;
                screenPos.Y = pos.Y + YOffset + imageOffset.Y;
                bounds.X = (int)screenPos.X;
                bounds.Y = (int)screenPos.Y;
                bounds.Width = Width;
                bounds.Height = Height;

                GameActivity.spriteBatch.Draw(animation.getTexture(), bounds, null, this.color, rotation, imageOffset, drawFlags, 0);

                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin();
                }
            }
        }
        if(text != null && visible && font != null)
        {
            // Text needs both a string and a font. It is drawn at screenPos with no origin and no
            // rotation.
            if(pos.Y + YOffset < mainGame.nativeHeight + 256 && pos.Y + Height + YOffset > -256
                    && pos.X + XOffset < mainGame.nativeWidth && pos.X + Width + XOffset > 0)
            {
                this.color.copyColorFrom(Color.White);

                if(alpha != 1)
                {
                    this.color.a = alpha;
                    this.color.b = alpha;
                    this.color.g = alpha;
                    this.color.r = alpha;
                }
                this.color.min(color);

                screenPos.X = pos.X + XOffset;
                screenPos.Y = pos.Y + YOffset;

                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blendMode);
                }
                GameActivity.spriteBatch.DrawString(font, this.text, this.screenPos, this.color);
                if(blendMode != BlendState.AlphaBlend)
                {
                    GameActivity.spriteBatch.End();
                    GameActivity.spriteBatch.Begin();
                }
            }
        }
        // A hidden widget skips its own subtree but still draws its later siblings, which receive
        // the same incoming color, not this widget's tint.
        if(firstChild != null && visible) firstChild.drawAll(color);
        if(nextSibling != null) nextSibling.drawAll(color);

        if(listener != null) listener.onAfterDrawElement(this, color);
    }

    // Return the first widget found with the specified name (helper function):
    public CLayoutObj getObjByName(String name)
    {
        // Names match case-insensitively, and null or empty names never match. The search covers
        // this widget and its descendants in depth-first pre-order but never this widget's own
        // siblings, and it returns null when nothing matches.
        if(this.name != null && this.name.length() > 0 && this.name.equalsIgnoreCase(name))
            return this;

        if(firstChild != null)
        {
            return firstChild.findInSubtree(name);
        }
        return null;
    }

    /**
     * Checks this widget, then its whole child subtree, then its later siblings, and returns the
     * first hit, so a match deep among the children wins over a sibling.
     */
    CLayoutObj findInSubtree(String name)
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
            CLayoutObj result = firstChild.findInSubtree(name);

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

    void notifyAttached(CLayoutObj widget)
    {
        // The listener used belongs to the widget whose method is running. Each recursive call
        // runs on the child or sibling itself, so every widget reports through its own listener,
        // if it has one, in pre-order: the widget, its subtree, then its later siblings.
        if(listener != null) listener.onInitElement(widget);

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

    public void load(String filename, int left, int top, float speedX, float speedY) {

        InputStream inputStream = null;
        BufferedReader reader;

        // Clearing the links first makes a reload drop any previous tree; for an include, the
        // caller sets parent only after this returns.
        nextSibling = null;
        prevSibling = null;
        firstChild = null;
        parent = null;

        DocumentBuilder builder = null;
        // If no builder can be created, the error is dropped here, builder stays null, and the
        // parse call below throws into the catch, which prints the stack trace.
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            builder = documentBuilderFactory.newDocumentBuilder();
        } catch(Exception e) {}

        try {

            // Source order: external storage with SDCardDirectory, else the expansion file, else the
            // app assets.
            if (GameActivity.onSDCard) {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                inputStream = new FileInputStream(basePath + "/" + GameActivity.SDCardDirectory + filename);
            } else {
                if (mainGame.dataIsInZip) {
                    inputStream = mainGame.expansionFile.getInputStream(filename);
                } else {
                    inputStream = mainGame.getAssets().open(filename);
                }
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            StringBuilder sb = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {

                // readLine strips line breaks and the lines are joined with no separator, so text
                // split across lines runs together; indentation spaces are kept and become
                // whitespace text nodes.
                sb.append(line);
            }
            String xml = sb.toString();

            org.w3c.dom.Document xmlDoc = builder.parse(new InputSource(new StringReader(xml)));
            Node rootNode = xmlDoc.getDocumentElement();

            // The root element inherits this widget's dontScaleOrigin.
            parseNode(this, rootNode, left, top, speedX, speedY, dontScaleOrigin);

            // This runs only after the whole tree, including included files, is built, so
            // onInitElement handlers can look up any widget. Widgets brought in by an include were
            // already notified by the nested load, and this walk reaches them again.
            notifyAttached(this);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on both success and failure; an exception in the middle leaves
            // the tree as far as parsing had got.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills me from one XML node. offsetX/offsetY is the origin that its left/top are added to,
     * and the speeds and alreadyScaled are inherited values that later attributes may override.
     * scan is the cursor used to append child widgets.
     */
    void parseNode(CLayoutObj me, Node node, int offsetX, int offsetY, float speedX, float speedY, boolean alreadyScaled) {
        CLayoutObj scan = me;
        String nodeName = node.getNodeName();

        me.speedX = speedX;
        me.speedY = speedY;

        // A missing or zero width counts as unset. setImage and setAnimation keep an explicit
        // size, while setText replaces Width and Height whenever a font is set.
        me.Width = MiscHelper.parseIntegerOfNodeAttribute(node, "width");
        if(me.Width != 0) me.hasWidth = true;
        me.Height = MiscHelper.parseIntegerOfNodeAttribute(node, "height");
        if(me.Height != 0) me.hasHeight = true;
        me.dontScaleOrigin = alreadyScaled;

        String strVisible = MiscHelper.parseStringOfNodeAttribute(node, "visible");
        // Only "0" hides; a non-numeric value throws and ends the load in the catch of load.
        if(strVisible.length() > 0 && Integer.parseInt(strVisible) == 0) me.visible = false;

        String sPixelPerfect = MiscHelper.parseStringOfNodeAttribute(node, "pixelperfect");
        // Only "1" turns pixelPerfect on; otherwise the widget keeps the value GameActivity held
        // when the widget was constructed.
        if(sPixelPerfect.length() > 0 && Integer.parseInt(sPixelPerfect) == 1) me.pixelPerfect = true;

        int fontsize = 0;

        String fontsizeStr = MiscHelper.parseStringOfNodeAttribute(node, "fontsize");
        if(fontsizeStr.length() > 0)
        {
            fontsize = Integer.parseInt(fontsizeStr);
        }

        String fontName = MiscHelper.parseStringOfNodeAttribute(node, "font");
        if(fontName.length() > 0)
        {
            // The font is loaded before the text attribute is read further down, so setText
            // measures with this element's font. A fontsize, when given, overwrites lineHeight on
            // the loaded font object.
            me.font = mainGame.Content.LoadFont(fontName);
            if(fontsize != 0)
            {
                me.font.lineHeight = (int)fontsize;
            }
        }

        String vAlign = MiscHelper.parseStringOfNodeAttribute(node, "valign");

        if(vAlign.length() > 0)
        {
            if(vAlign.equalsIgnoreCase("center"))
                me.centerVertically = true;
            else if(vAlign.equalsIgnoreCase("bottom"))
                me.alignBottom = true;
        }
        String hAlign = MiscHelper.parseStringOfNodeAttribute(node, "halign");
        if(hAlign.length() > 0)
        {
            if(hAlign.equalsIgnoreCase("center"))
                me.centerHorizontally = true;
            else if(hAlign.equalsIgnoreCase("right"))
                me.alignRight = true;
        }

        // The texture size is taken here, but anchorPos does not yet hold this element's position,
        // so alignment is applied again after left/top are read.
        if(nodeName.equalsIgnoreCase("image"))
        {
            String path = MiscHelper.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {
                try {
                    Texture2D texture = mainGame.Content.LoadManagedTexture2D(path);
                    me.setImage(texture);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else if(nodeName.equalsIgnoreCase("media"))
        {
            String path = MiscHelper.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {
                CAnimObject animation = new CAnimObject(me.mainGame);
                int fps = MiscHelper.parseIntegerOfNamedNodeMapItem(node.getAttributes(), "fps");
                animation.init(path, fps, -1);
                me.setAnimation(animation);
            }
        }
        String blitMode;

        // Speed attributes apply in the order xspeed, yspeed, speed, so speed overrides both
        // per-axis values; any left unset keep the inherited speeds.
        if (MiscHelper.getStringAttribute(node.getAttributes(), "xspeed").length() > 0) {
            me.speedX = Float.parseFloat(MiscHelper.getStringAttribute(node.getAttributes(), "xspeed"));
        }
        if(MiscHelper.getStringAttribute(node.getAttributes(), "dontScaleOrigin").length() > 0)
        {
             // A value starting with '1' or equal to "true" sets dontScaleOrigin; any other value
             // clears the inherited flag.
             me.dontScaleOrigin = MiscHelper.getStringAttribute(node.getAttributes(), "dontScaleOrigin").charAt(0) == '1'
                 || Boolean.parseBoolean(MiscHelper.getStringAttribute(node.getAttributes(), "dontScaleOrigin"));
        }
        blitMode = MiscHelper.getStringAttribute(node.getAttributes(), "blitting");
        // Only "Add", in any case, changes the blend mode; any other value leaves alpha blending.
        if (blitMode.length() > 0 && blitMode.equalsIgnoreCase("Add")) {

            me.blendMode = BlendState.Additive;
        }
        me.rotation = MiscHelper.parseFloatOfNamedNodeMapItem(node.getAttributes(), "rotate");
        // Degrees become radians, e.g. 90 gives about 1.5708; zero is left unchanged.
        if(me.rotation != 0.0f)
        {
            me.rotation = MathHelper.degreesToRadians(me.rotation);
        }

        String alpha = MiscHelper.getStringAttribute(node.getAttributes(), "alpha");
        if (alpha.length() > 0) {

            float alphaFloat;

            // alpha is given in percent, so "50" becomes 0.5.
            alphaFloat = Float.parseFloat(alpha) / 100;
            me.alpha = alphaFloat;
        }
        if (MiscHelper.getStringAttribute(node.getAttributes(), "yspeed").length() > 0) {
            me.speedY = Float.parseFloat(MiscHelper.getStringAttribute(node.getAttributes(), "yspeed"));
        }
        if (MiscHelper.getStringAttribute(node.getAttributes(), "speed").length() > 0) {

            float speed = Float.parseFloat(MiscHelper.getStringAttribute(node.getAttributes(), "speed"));
            me.speedX = me.speedY = speed;
        }

        float xpr = 0;
        float ypr = 0;

        if (MiscHelper.getStringAttribute(node.getAttributes(), "pagex").length() > 0) {

            float speed = Float.parseFloat(MiscHelper.getStringAttribute(node.getAttributes(), "pagex"));
            // This uses the final speedX after all speed attributes; e.g. pagex 1 with speedX 0.5
            // gives 2048 * 1 * 0.5 = 1024 added to left.
            xpr = 2048 * speed * me.speedX;
        }
        if (MiscHelper.getStringAttribute(node.getAttributes(), "pagey").length() > 0) {

            float speed = Float.parseFloat(MiscHelper.getStringAttribute(node.getAttributes(), "pagey"));
            ypr = 2048 * speed * me.speedY;
        }
        // Position is the local attribute plus the parent origin plus the page shift, truncated,
        // so top 10, offsetY 100 and ypr 1024 give Top 1134. anchorPos keeps this unaligned point
        // so alignment can be reapplied whenever the size changes.
        me.pos.Y = me.Top = (int)(MiscHelper.parseIntegerOfNodeAttribute(node, "top") + offsetY + ypr);
        me.pos.X = me.Left = (int)(MiscHelper.parseIntegerOfNodeAttribute(node, "left") + offsetX + xpr);
        me.anchorPos.copyFromVector(me.pos);

        String text = MiscHelper.getStringAttribute(node.getAttributes(), "text");

        if(text.length() > 0)
        {
            me.setText(text);
        }
        // This is the value getObjByName and findInSubtree match against.
        me.name = MiscHelper.getStringAttribute(node.getAttributes(), "name");

        // Width and Height are settled by this point (from attributes, texture, animation or
        // measured text), so this call gives the element its final placement.
        applyAlignment(me);

        if(nodeName.equalsIgnoreCase("include"))
        {
            String path = MiscHelper.getStringAttribute(node.getAttributes(), "source");
            if(path.length() > 0)
            {

                if(listener != null)
                {
                    // getNewInstance lets the listener choose the type of each widget created
                    // while parsing.
                    me.firstChild = listener.getNewInstance(mainGame);
                } else {

                    me.firstChild = new CLayoutObj(mainGame);
                }
                // The included layout becomes me's first child, placed from me's final Left/Top
                // and speeds. parent is set after load because load clears it.
                me.firstChild.load(path, me.Left, me.Top, me.speedX, me.speedY);
                me.firstChild.parent = me;
            }
        }

        // This is the loading widget's own listener, since parseNode always runs on it, so one
        // listener receives onLoadElement and getNewInstance for every element of the layout.
        if(listener != null) listener.onLoadElement(nodeName, me, node);

        if(node.hasChildNodes())
        {
            Node child = node.getFirstChild();

            // scan descends to the deepest first child before attaching. After an include, this
            // element's XML children therefore end up below the included tree's leftmost chain;
            // when me has no child yet, scan stays at me.
            while(scan.firstChild != null)
            {
                scan = scan.firstChild;
            }
            if(child != null)
            {
                if(listener != null)
                {
                    scan.firstChild = listener.getNewInstance(mainGame);
                } else {

                    scan.firstChild = new CLayoutObj(mainGame);
                }
                scan = scan.firstChild;
                // Each new child widget records me as its parent, even when the descent above
                // attached it lower in the tree.
                scan.parent = me;
            }
            NodeList children = node.getChildNodes();

            int count = children.getLength();
            int index = 0;

            // A widget is created before each child node is parsed, and a next sibling only once
            // another child exists, so the chain ends with no unused widget. Each DOM child,
            // including text and comment nodes, gets its own widget.
            while(child != null)
            {
                // Children take this element's final left/top as their origin, plus its speeds and
                // dontScaleOrigin.
                parseNode(scan, child, me.Left, me.Top, me.speedX, me.speedY, me.dontScaleOrigin);
                index++;

                // With 3 children the loop parses indexes 0, 1 and 2, then stops here before
                // creating a fourth sibling.
                if(count <= index) break;

                try {
                    child = children.item(index);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                if(listener != null)
                {
                    scan.nextSibling = listener.getNewInstance(mainGame);
                } else {

                    scan.nextSibling = new CLayoutObj(mainGame);
                }
                // Siblings are linked in both directions and share me as their parent.
                scan.nextSibling.prevSibling = scan;
                scan.nextSibling.parent = me;
                scan = scan.nextSibling;
            }
        }
    }

    public boolean pointInObj(float x, float y)
    {
        // Hit tests use the scrolled rectangle, pos plus XOffset/YOffset, against a 1-by-1
        // rectangle at the point.
        return MathHelper.rectOverlap(x, y, 1, 1, pos.X + XOffset, pos.Y + YOffset, Width, Height);
    }

    public boolean quadInObj(float x, float y, float width, float height) {

        return MathHelper.rectOverlap(x, y, width - 1, height, pos.X + XOffset, pos.Y + YOffset, this.Width, this.Height);
    }

    public void setAlpha(float alpha)
    {
        // Sets this widget and all its descendants but, unlike setAlphaAll, not this widget's
        // later siblings.
        if(firstChild != null) firstChild.setAlphaAll(alpha);
        this.alpha = alpha;
    }

    public void setAlphaAll(float alpha)
    {
        if(firstChild != null) firstChild.setAlphaAll(alpha);
        // This also walks nextSibling, so a call on a first child reaches the whole sibling chain
        // and their subtrees.
        if(nextSibling != null) nextSibling.setAlphaAll(alpha);

        this.alpha = alpha;
    }

    public void setAnimation(CAnimObject animation)
    {
        this.animation = animation;
        if(animation != null)
        {
            // Explicit layout sizes are kept; otherwise the current texture's size is used, and
            // alignment is reapplied from anchorPos.
            if(!hasWidth) Width = animation.getTexture().Width;
            if(!hasHeight) Height = animation.getTexture().Height;
            applyAlignment(this);
        }
    }

    public void setImage(Texture2D image)
    {
        this.image = image;
        if(this.image != null)
        {
            if(!hasWidth) Width = this.image.Width;
            if(!hasHeight) Height = this.image.Height;
            applyAlignment(this);
        }
    }
    public void setListener(CLayOutObjListener listener) { this.listener = listener; }
    public void setOffsetIgnoreSpeedAll(CLayoutObj widget, float x, float y)
    {
        // Zeroing this widget's offset goes through moveBy, so its children and later siblings
        // move by minus the old offset times their speed; x is then added raw here and scaled for
        // them. E.g. with old XOffset 30, x 10 and child speedX 0.5, the widget ends at 10 and the
        // child moves -15 then +5.
        widget.moveBy(widget, -widget.XOffset, -widget.YOffset);
        widget.XOffset += x;
        widget.YOffset += y;

        CLayoutObj sibling = widget.firstChild;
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

    /**
     * Left/Top are truncated copies; anchorPos is not changed and no alignment is reapplied.
     */
    public void setPos(Vector2 pos) {
        this.pos.X = pos.X;
        this.pos.Y = pos.Y;
        this.Left = (int)pos.X;
        this.Top = (int)pos.Y;
    }

    public void setText(String text) {

        this.text = text;
        // text must not be null. With an empty string or no font the size stays as it was; a
        // measured size replaces Width and Height even if the layout set them.
        if(text.length() > 0)
        {
            if(font != null)
            {
                Vector2 size = font.MeasureString(text);
                this.Width = (int)size.X;
                this.Height = (int)size.Y;
                applyAlignment(this);
            }
        }
    }

    public void update(float dt) {

        // Updates this widget and its descendants; no onUpdateElement fires for this widget
        // itself, and its siblings are skipped.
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
        // Children update before onUpdateElement fires for this widget; later siblings update after.
        if(firstChild != null) firstChild.updateTree(dt);
        if(listener != null) listener.onUpdateElement(this);
        if(nextSibling != null) nextSibling.updateTree(dt);
    }

    /** Fields */

    CLayOutObjListener listener;
    public GameActivity mainGame;
    public Vector2 pos;
    /**
     * Scroll offset kept apart from the layout position; drawing and hit tests add it to pos, and
     * moveScaled/moveBy change it.
     */
    public float XOffset;
    public float YOffset;
    /**
     * Integer copies of pos kept in step by parseNode, applyAlignment and setPos; child elements
     * use them as their origin.
     */
    public int Left;
    public int Top;
    public int Width;
    public int Height;
    public float rotation;
    /**
     * Multiplies the tint; drawAll keeps pure white only when alpha is exactly 1.
     */
    public float alpha = 1.0f;
    public String name;
    public CRectangle bounds;
    public CAnimObject animation;
    /**
     * Set only by a nonzero width or height attribute; they stop setImage and setAnimation from
     * taking the texture size.
     */
    public boolean hasWidth = false;
    public boolean hasHeight = false;
    /**
     * Per-axis factors for moveScaled and for the pagex/pagey shifts; parsed children inherit
     * them.
     */
    public float speedX = 1.0f;
    public float speedY = 1.0f;
    /**
     * The point alignment is measured from: the position read from left/top before alignment.
     */
    public Vector2 anchorPos = new Vector2();
    public Texture2D image = null;
    public String text;
    public SpriteFont font = null;
    public int drawFlags = SpriteEffects.None;
    public BlendState blendMode = BlendState.AlphaBlend;
    public boolean visible = true;
    boolean centerVertically = false;
    boolean centerHorizontally = false;
    boolean alignBottom = false;
    boolean alignRight = false;
    /**
     * Taken from GameActivity.pixelPerfect when the widget is constructed.
     */
    boolean pixelPerfect = GameActivity.pixelPerfect;
    /**
     * imageOffset, color and screenPos are scratch values rewritten on each drawAll call.
     */
    Vector2 imageOffset = new Vector2();
    Color color = new Color(Color.White);
    /**
     * When set, the draw origin is zero instead of the texture centre; parsed child elements
     * inherit it.
     */
    public boolean dontScaleOrigin = false;
    Vector2 screenPos = new Vector2();

    /**
     * Tree links: firstChild starts the child chain and nextSibling continues it, while parent and
     * prevSibling are back-links set during parsing.
     */
    public CLayoutObj nextSibling = null;
    public CLayoutObj prevSibling = null;
    public CLayoutObj parent = null;
    public CLayoutObj firstChild = null;
}
