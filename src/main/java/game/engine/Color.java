package game.engine;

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
	public float red;
	/** Green channel (0.0 to 1.0). */
	public float green;
	/** Blue channel (0.0 to 1.0). */
	public float blue;
	/** Alpha channel (0.0 = fully transparent, 1.0 = fully opaque). */
	public float alpha;

	/** Pre-defined white color (1.0, 1.0, 1.0, 1.0). */
	public static final Color WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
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
		red = r;
		green = g;
		blue = b;
		alpha = a;
	}



	/** Sets this color's components from another Color.
	 *
	 * @param color the source color
	 */
	public void set( Color color ) {
		// If called on WHITE or BLACK, this changes the shared instance, since the fields are
		// public and mutable.
		alpha = color.alpha;
		red = color.red;
		green = color.green;
		blue = color.blue;
	}


	/** Sets each component to the minimum between this color and the given color.
	 *
	 * @param color the color to compare against
	 */
	public void min( Color color ) {
		// The minimum is taken per channel, so the result can mix both colors. For example, (1,
		// 0.2, 0.5, 1) min (0.4, 0.6, 0.5, 0.8) gives (0.4, 0.2, 0.5, 0.8).
		if ( alpha > color.alpha )
			alpha = color.alpha;
		if ( red > color.red )
			red = color.red;
		if ( green > color.green )
			green = color.green;
		if ( blue > color.blue )
			blue = color.blue;
	}


	/**
	 * Constructs a fully transparent black Color (all components 0).
	 */
	public Color()
	{
		// Alpha is 0 here, unlike BLACK, which has alpha 1.
		alpha = 0.0f;
		red = 0.0f;
		green = 0.0f;
		blue = 0.0f;
	}


	/** Constructs a Color as a copy of another Color.
	 *
	 * @param color the color to copy
	 */
	public Color( Color color )
	{
		alpha = color.alpha;
		red = color.red;
		green = color.green;
		blue = color.blue;
	}

}
