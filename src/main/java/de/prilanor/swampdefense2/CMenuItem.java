/*
 * Holds a menu entry's textures, scaling, alpha, value and screen rectangle; the constructor
 * allocates pos so it exists right after construction.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Texture2D;

public class CMenuItem 
{
	
	public int count;
	public float alpha;
	public Texture2D texture[];
	public Texture2D selectedTexture[];
	public boolean skipItem;
	public float scaleTime;
	public float itemScale;
	public float selScale;
	public float currentItemScale,currentSelScale;
	public Texture2D selectedHoverTexture =null;
	public CRectangle pos;
	public int value;
	public boolean noButtonButton;
	public CMenuItem()
	{
		pos=new CRectangle();
	}

}
