package de.prilanor.swampdefense2;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * A set of unit sprites with labels that grows or slides in, then fades out. Once idle it can be
 * reused by calling start.
 */
public class CTowerIcons
{
	SpriteBatch renderer;
	Texture2D icon = null;
	public Texture2D[] textures;
	Texture2D headSprite = null;
	String[] labels;
	float alpha;
	CRectangle positions[];
	Vector2 offset;
	int tileType;
	boolean compact;  // if true all units are laid out in one row
	Vector2[] labelPositions; // the pixel where to render the label
	int unitCount;
	public boolean visible; // a formation can be stopped to fadeout
	float towerRoation;
	public Vector2 pos;
	SwampDefense2Activity activity;
	CRectangle bounds;
	Vector2 tempVec; // used when rotatin the sprite, to offset to non center
	CRectangle tempRect; // used when rotatin the sprite
	CRectangle anchor; // where the head sprite is drawn
	Vector2 drawPos;    // last rendered position in pixels(upper left corner)
	boolean isHidden;   // if true the formation isn't drawn and can be used for a new path
	public CTowerIcons(SwampDefense2Activity act,int boundsWidth,int boundsHeight,Texture2D iconSprite,Texture2D headSprite,boolean isCompact)
	{
		isHidden=true;
		compact=isCompact;
		activity=act;
		renderer=GameActivity.spriteBatch;
		icon=iconSprite;
		tempVec=new Vector2();
		this.headSprite=headSprite;
		if(headSprite!=null)
		{
			int x,y;
			x= 0;
			// Bottom edge sits at screenSize.y - worldBounds.y. For example, 480 - 400 - 64 puts y
			// at 16.
			y= (int)(activity.screenSize.Y-activity.tileSafeArea.Y - headSprite.Height);
			anchor=new CRectangle(x,y,1024,headSprite.Height);
				}
		tempRect=new CRectangle();
		drawPos=new Vector2();
		offset=new Vector2();
		bounds=new CRectangle(0,0,boundsWidth,boundsHeight);

	}
	public int checkClick(Vector2 p)
	{
		// The first matching unit wins. Returns -1 when none matches, and also when unitCount is
		// 0.
		for(int i=0;i<unitCount;i++)
		{
			if(!compact)
			{
				// center the bounds around the position
				bounds.X=(int)positions[i].X-(bounds.Width/2);
				bounds.Y=(int)positions[i].Y-(bounds.Height/2);
							}
			else
			{
				// use upper left corner
				bounds.X=(int)positions[i].X;
				bounds.Y=(int)positions[i].Y;
			}
			if(bounds.Intersects(p))
			{
				return i;
			}

		}
		return -1;


	}
	public void draw(Color view)
	{
		if(!isHidden)
		{
				if(alpha!=1)
			{
				offset.X=0;
				// Slide-in offset is 200 * (1 - alpha). For example, alpha 0.5 puts it 100 px
				// down. It is reset to zero once alpha reaches 1.
				offset.Y=200-200*alpha;
				
			}
			else
			{
				offset.X=0;
				offset.Y=0;
			}
			if(headSprite!=null)
			{
			
				// While fading, the head is drawn at its own size shifted by offset. At full alpha
				// it is stretched into anchor.
				if(alpha!=1)
				{
					drawPos.X=anchor.X+offset.X;
					drawPos.Y=anchor.Y+offset.Y;
					renderer.Draw(headSprite,drawPos,view);
				}
				else
				{
					renderer.Draw(headSprite,anchor,view);
				}
			}
			for(int i=0;i<unitCount;i++)
			{
				if(compact)
				{
					// plain draw shifted by the slide-in offset
					drawPos.X=offset.X+positions[i].X;
					drawPos.Y=offset.Y+positions[i].Y;
					renderer.Draw(textures[i],drawPos,null,view,0,Vector2.Zero,1,SpriteEffects.None,0);
				}
				else
				{
					// rotated draw around tempVec
					tempRect.X=(int)(positions[i].X+activity.gameLoopScreen.globalDrawXOffset);
					tempRect.Y=(int)(positions[i].Y+activity.gameLoopScreen.globalDrawYOffset);
					tempRect.Width=positions[i].Width;
					tempRect.Height=positions[i].Height;
					renderer.Draw(textures[i],tempRect,null,view,0,tempVec,SpriteEffects.None,0);
				}

				if(labels[i]!=null)
				{
					// Compact labels follow the slide offset only while fading.
					if(compact&&this.alpha!=1)
					{
						// text shifted by the slide-in offset
						drawPos.X=offset.X+labelPositions[i].X+activity.gameLoopScreen.globalDrawXOffset;
						drawPos.Y=offset.Y+labelPositions[i].Y+activity.gameLoopScreen.globalDrawYOffset;
						renderer.DrawString(activity.Font,labels[i],drawPos,view,0,Vector2.Zero,1,SpriteEffects.None,0);

					}
					else
					{
						drawPos.X=labelPositions[i].X+activity.gameLoopScreen.globalDrawXOffset;
						drawPos.Y=labelPositions[i].Y+activity.gameLoopScreen.globalDrawYOffset;
						renderer.DrawString(activity.Font,labels[i],drawPos,view,0,Vector2.Zero,alpha,SpriteEffects.None,0);
					}
				}
			}
		}
	}
	public void drawSquare(Color view)
	{
		// The held icon is drawn only while the formation is active.
		if(visible)
		{
			if(icon!=null)
			{
				drawPos.X=pos.X+activity.gameLoopScreen.globalDrawXOffset;
				drawPos.Y=pos.Y+activity.gameLoopScreen.globalDrawYOffset;
				renderer.Draw(icon,drawPos,view);
			}
		}
	}
	public void hideIcons()
	{
		// Only starts the fade-out. update sets idle once alpha has reached 0.
		visible=false;

	}
	public void setText(int index,String text)
	{
		// index must be below the unitCount from the last start.
		labels[index]=text;
		if(text!=null)
		{
			// centered on the unit, above it for more than two units, else below
			int l=(int)(activity.Font.MeasureString(text).X/2);
			labelPositions[index].X=positions[index].X-l;
			if(unitCount>2)
			{
				labelPositions[index].Y=positions[index].Y-12;
			}
			else
			{
				labelPositions[index].Y=positions[index].Y+20;
			}
		}
		}
	/**
	 * Rebuilds all per-unit arrays. shapes needs at least unitCount entries, and at least one,
	 * because shapes[0] is read.
	 */
	public void showIcons(int index,Texture2D[]shapes,int unitCount,int startX,int startY, float formationSpeed)
	{
		tileType=index;
		visible=true;
		isHidden=false;
		textures=shapes;
		this.unitCount=unitCount;
		this.towerRoation=formationSpeed;
		labels=new String[unitCount];
		labelPositions=new Vector2[unitCount];
		for(int i=0;i<unitCount;i++)
		{
			labelPositions[i]=new Vector2();
		}
		pos=new Vector2(startX,startY);
		// Starts small, and update grows alpha up to 1.
		alpha=0.1f;
		// X position of the left most enemy
		int x=0;
		// Y position of all enemy
		int y;
		positions=new CRectangle[unitCount];
		// get left most position for positioning all formations
		x=startX-(int)activity.TILESIZE.X;
		tempVec.X=shapes[0].halfWidth;
		tempVec.Y=shapes[0].halfHeight;
		if(compact)
		{
			y=(int)(activity.screenSize.Y-activity.tileSafeArea.Y)-35;
			x=-108;
			// position all enemy in the same Y-line
			for(int i=0;i<unitCount;i++)
			{
				positions[i]=new CRectangle();
				labels[i]=null;
				// Compact units step right by bounds.width + 12. For example, width 60 gives x =
				// -36, 36, 108.
				x+=bounds.Width+12;
				positions[i].X=x;
				// Compact units are bottom-aligned on y.
				positions[i].Y=y-shapes[i].Height;
				positions[i].Height=shapes[i].Height;
				positions[i].Width=shapes[i].Width;
			}
		}
		else
		{
			switch(unitCount)
			{
				case 1:
					y=startY-(int)activity.TILESIZE.Y/2;
					x=(int)(x-bounds.Width-(int)(activity.TILESIZE.X));
					break;
				case 2:
					y=startY-(int)activity.TILESIZE.Y/2;
					x=(int)(x-bounds.Width-(int)(activity.TILESIZE.X)-bounds.Width/2);
					break;
				default:
					// three or more units, y based on button size only
					y=startY-(int)(activity.TILESIZE.Y-(activity.TILESIZE.Y/2));
					x=(int)(x-bounds.Width-(int)(activity.TILESIZE.X));
					break;
			}
			// x und y position of left most enemy
			if(y<activity.tileSafeArea.Y)
			{
				y=(int)activity.tileSafeArea.Y;
			}
			x+=5;

			for(int i=0;i<unitCount;i++)
			{
				positions[i]=new CRectangle();
				labels[i]=null;
				// Each unit is one button width plus one bounds width right of the previous one.
				// For example, 64 + 48 gives a step of 112.
				positions[i].X=(int)(x+((int)activity.TILESIZE.X+bounds.Width));
				x=(int)(positions[i].X);
				if(x==(startX-(int)(activity.TILESIZE.X))+5&&y==startY)
				{
					// the next unit skips the spot where the button was
					x+=bounds.Width+(int)(activity.TILESIZE.X);
				}

				positions[i].Y=y;
				// Non-compact sizes scale with alpha, and update grows them to full size.
				positions[i].Height=(int)(shapes[i].Height*alpha);
				positions[i].Width=(int)(shapes[i].Width*alpha);
				positions[i].X+=(int)(activity.TILESIZE.X/2);
				positions[i].Y+=(int)(activity.TILESIZE.Y/2);
			}
		}


	}
	void translateIconsFromIndex(int startIndex,float offsetX,float offsetY)
	{
		// Moves units from startIndex to the end; earlier units stay put.
		for(int i=startIndex;i<unitCount;i++)
		{
				positions[i].X+=offsetX;
			positions[i].Y+=offsetY;
		}
	}
	public void update(float delta)
	{
		if (!isHidden)
		{
			if(visible)
			{
				if(alpha<1)
				{

					if (compact)
					{
						// Compact formations fade at 3 per second, others at 10. For example,
						// delta 0.05 takes a non-compact alpha from 0.1 to 0.6.
						alpha = alpha + (3 * delta);
					} else
					{
						alpha = alpha + (10 * delta);
					}
					if (alpha > 1)
					{
						// At full alpha, exact sprite sizes are restored so truncation leaves no
						// unit short.
						alpha = 1;
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].Height = textures[i].Height;
								positions[i].Width = textures[i].Width;

							}
						}
					} else
					{
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].Height = (int) (textures[i].Height * alpha);
								positions[i].Width = (int) (textures[i].Width * alpha);

							}
						}
					}
				}


			}
			else
			{
				if(alpha>0)
				{
					if (compact)
					{
						alpha = alpha - (3 * delta);
					} else
					{
						alpha = alpha - (10 * delta);
					}
					if (alpha < 0)
					{
						// At 0 the sizes become zero, and the next update marks the formation
						// idle.
						alpha = 0;
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].Height = 0;
								positions[i].Width = 0;

							}
						}
					} else
					{
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].Height = (int) (textures[i].Height * alpha);
								positions[i].Width = (int) (textures[i].Width * alpha);

							}
						}
					}
				}
				else
				{
					// idle is set only on the update after alpha has reached 0, so the emptied
					// formation stays for one more frame.
					isHidden=true;
					return;
				}
			}
		}

	}
	/**
	 * No icon and no head sprite, so anchor stays unset and draw skips the head. This formation is
	 * always non-compact.
	 */
	public CTowerIcons(SwampDefense2Activity act,int boundsWidth,int boundsHeight)
	{
		compact=false;
		isHidden=true;
		activity=act;
		renderer=GameActivity.spriteBatch;
		tempVec=new Vector2();
		tempRect=new CRectangle();
		drawPos=new Vector2();
		offset=new Vector2();
		bounds=new CRectangle(0,0,boundsWidth,boundsHeight);
	}

}
