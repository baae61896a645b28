/*
 * Holds an axis-aligned rectangle (X, Y, Width, Height) with overlap and point tests that include
 * the edges. It also tracks changes: endUpdate copies the current bounds into the prev fields, and
 * needUpdate reports whether any bound has since changed. beginUpdate clears the cached VBO and
 * custom vertex buffer.
 */
package com.prilanor.engine;

import java.nio.FloatBuffer;

/**
 * Bounds class.
 */

public class CRectangle {

    /** Constructors */

    public CRectangle()
    {
        X = 0;
        Y = 0;
        Width = 0;
        Height = 0;
    }

    public CRectangle(float l, float t, float w, float h)
    {
        X = l;
        Y = t;
        Width = w;
        Height = h;
    }

    public CRectangle(int l, int t, int w, int h)
    {
        X = l;
        Y = t;
        Width = w;
        Height = h;
    }

    /** Public methods */

    public boolean Intersects(CRectangle b)
    {
        // Edges count as overlap, so rectangles that only touch intersect: with X 0 and Width 10,
        // another rectangle at X 10 passes this test, since 10 > 10 is false.
        if(b.X + b.Width < X) return false;
        if(b.X > X + Width) return false;
        if(b.Y + b.Height < Y) return false;
        if(b.Y > Y + Height) return false;

        return true;
    }

    public boolean Intersects(Vector2 p)
    {
        // A point lying exactly on the border counts as inside.
        if(p.X < X) return false;
        if(p.X > X + Width) return false;
        if(p.Y < Y) return false;
        if(p.Y > Y + Height) return false;

        return true;
    }

    void beginUpdate()
    {
        tmpvbo = null;
        mCustomVertexBuffer = null;
    }

    public void copyFromRectangle(CRectangle other) {

        X = other.X;
        Y = other.Y;
        Width = other.Width;
        Height = other.Height;
    }

    public void endUpdate()
    {
        // Until this runs again, needUpdate keeps returning true for any bound changed since the
        // last call.
        prevLeft = X;
        prevTop = Y;
        prevWidth = Width;
        prevHeight = Height;
    }

    public boolean needUpdate()
    {
        // Exact float comparison against the last endUpdate; before any endUpdate the previous
        // values are 0.
        if(prevLeft != X) return true;
        if(prevTop != Y) return true;
        if(prevWidth != Width) return true;
        if(prevHeight != Height) return true;

        return false;
    }

    /** Fields */

    VBO tmpvbo = null;
    /** Hardware size of the texture that tmpvbo's texture coordinates were normalised by. */
    int tmpvboHardwareWidth, tmpvboHardwareHeight;
    FloatBuffer mCustomVertexBuffer = null;
    public float X;
    public float Y;
    public float Width;
    public float Height;
    /**
     * Only endUpdate writes these fields.
     */
    public float prevLeft;
    public float prevTop;
    public float prevWidth;
    public float prevHeight;
}
