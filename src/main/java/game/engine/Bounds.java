package game.engine;

import java.nio.FloatBuffer;

/**
 * Bounds class.
 */

public class Bounds {

    /** Constructors */

    public Bounds()
    {
        left = 0;
        top = 0;
        width = 0;
        height = 0;
    }

    public Bounds(float l, float t, float w, float h)
    {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    public Bounds(int l, int t, int w, int h)
    {
        left = l;
        top = t;
        width = w;
        height = h;
    }

    /** Public methods */

    public boolean intersects(Bounds b)
    {
        // Edges are inclusive: rectangles that only touch count as intersecting, e.g. left 0 width
        // 10 meets left 10.
        if(b.left + b.width < left) return false;
        if(b.left > left + width) return false;
        if(b.top + b.height < top) return false;
        if(b.top > top + height) return false;

        return true;
    }

    public boolean containsPoint(Vec2 p)
    {
        // Inclusive on all sides: with left 0 and width 10, x 10 is inside.
        if(p.x < left) return false;
        if(p.x > left + width) return false;
        if(p.y < top) return false;
        if(p.y > top + height) return false;

        return true;
    }

    void release()
    {
        vertexData = null;
        vertexBuffer = null;
    }

    public void copyFrom(Bounds other) {

        // Copies only the rectangle, not the saved previous values or the vertex data.
        left = other.left;
        top = other.top;
        width = other.width;
        height = other.height;
    }

    public void saveState()
    {
        prevLeft = left;
        prevTop = top;
        prevWidth = width;
        prevHeight = height;
    }

    public boolean isChanged()
    {
        // Exact float comparison against the last saveState; before any saveState the previous
        // values are 0.
        if(prevLeft != left) return true;
        if(prevTop != top) return true;
        if(prevWidth != width) return true;
        if(prevHeight != height) return true;

        return false;
    }

    /** Fields */

    QuadMesh vertexData = null;
    FloatBuffer vertexBuffer = null;
    public float left;
    public float top;
    public float width;
    public float height;
    public float prevLeft;
    public float prevTop;
    public float prevWidth;
    public float prevHeight;
}
