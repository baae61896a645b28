package com.prilanor.engine;

/**
 * RGBA color with float components.
 *
 * <p>Uses float RGBA values (range 0.0 to 1.0).
 * Provides two static instances: WHITE (1.0, 1.0, 1.0, 1.0)
 * and BLACK (0.0, 0.0, 0.0, 1.0).</p>
 */
public class Color
{

	/** Red channel (0.0 to 1.0). */
	public float r;
	/** Green channel (0.0 to 1.0). */
	public float g;
	/** Blue channel (0.0 to 1.0). */
	public float b;
	/** Alpha channel (0.0 = fully transparent, 1.0 = fully opaque). */
	public float a;

	/** Pre-defined white color (1.0, 1.0, 1.0, 1.0). */
	public static final Color White = new Color(1.0f, 1.0f, 1.0f, 1.0f);
	/** Pre-defined black color (0.0, 0.0, 0.0, 1.0). */
	public static final Color BLACK = new Color(0.0f, 0.0f, 0.0f, 1.0f);


	/** Constructs a Color with the specified RGBA components.
	 *
	 * @param r red channel [0-1]
	 * @param g green channel [0-1]
	 * @param b blue channel [0-1]
	 * @param a alpha channel [0-1]
	 */
	public Color( float r, float g, float b, float a )
	{
		// Components are not clamped; values outside 0-1 are stored as given.
		this.r = r;
		this.g = g;
		this.b = b;
		this.a = a;
	}



	/** Sets this color's components from another Color.
	 *
	 * @param color the source color
	 */
	public void copyColorFrom( Color color ) {
		// If called on WHITE or BLACK, this changes the shared instance, since the fields are
		// public and mutable.
		a = color.a;
		r = color.r;
		g = color.g;
		b = color.b;
	}


	/** Sets each component to the minimum between this color and the given color.
	 *
	 * @param color the color to compare against
	 */
	public void min( Color color ) {
		// The minimum is taken per channel, so the result can mix both colors. For example, (1,
		// 0.2, 0.5, 1) min (0.4, 0.6, 0.5, 0.8) gives (0.4, 0.2, 0.5, 0.8).
		if ( a > color.a )
			a = color.a;
		if ( r > color.r )
			r = color.r;
		if ( g > color.g )
			g = color.g;
		if ( b > color.b )
			b = color.b;
	}


	/**
	 * Constructs a fully transparent black Color (all components 0).
	 */
	public Color()
	{
		// Alpha is 0 here, unlike BLACK, which has alpha 1.
		a = 0.0f;
		r = 0.0f;
		g = 0.0f;
		b = 0.0f;
	}


	/** Constructs a Color as a copy of another Color.
	 *
	 * @param color the color to copy
	 */
	public Color( Color color )
	{
		a = color.a;
		r = color.r;
		g = color.g;
		b = color.b;
	}

}
