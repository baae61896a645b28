package de.prilanor.swampdefense2;

import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.RenderDefaults;
import game.engine.SpriteBatch;
import engine.Texture;
import engine.Vec2;

/**
 * A set of unit sprites with labels that grows or slides in, then fades out. Once idle it can be
 * reused by calling start.
 */
public class Formation
{
	SpriteBatch renderer;
	Texture icon = null;
	public Texture[] sprites;
	Texture headSprite = null;
	String[] labels;
	float alpha;
	Bounds positions[];
	Vec2 offset;
	int pathIndex;
	boolean compact;  // if true all units are laid out in one row
	Vec2[] labelPositions; // the pixel where to render the label
	int unitCount;
	public boolean active; // a formation can be stopped to fadeout
	float speed;
	public Vec2 target;
	SwampDefense2Activity activity;
	Bounds bounds;
	Vec2 tempVec; // used when rotatin the sprite, to offset to non center
	Bounds tempRect; // used when rotatin the sprite
	Bounds anchor; // where the head sprite is drawn
	Vec2 drawPos;    // last rendered position in pixels(upper left corner)
	boolean idle;   // if true the formation isn't drawn and can be used for a new path
	public Formation(SwampDefense2Activity act,int boundsWidth,int boundsHeight,Texture iconSprite,Texture headSprite,boolean isCompact)
	{
		idle=true;
		compact=isCompact;
		activity=act;
		renderer=GameActivity.scene;
		icon=iconSprite;
		tempVec=new Vec2();
		this.headSprite=headSprite;
		if(headSprite!=null)
		{
			int x,y;
			x= 0;
			// Bottom edge sits at screenSize.y - worldBounds.y. For example, 480 - 400 - 64 puts y
			// at 16.
			y= (int)(activity.screenSize.y-activity.worldBounds.y - headSprite.height);
			anchor=new Bounds(x,y,1024,headSprite.height);
				}
		tempRect=new Bounds();
		drawPos=new Vec2();
		offset=new Vec2();
		bounds=new Bounds(0,0,boundsWidth,boundsHeight);

	}
	public int indexAt(Vec2 p)
	{
		// The first matching unit wins. Returns -1 when none matches, and also when unitCount is
		// 0.
		for(int i=0;i<unitCount;i++)
		{
			if(!compact)
			{
				// center the bounds around the position
				bounds.x=(int)positions[i].x-(bounds.width/2);
				bounds.y=(int)positions[i].y-(bounds.height/2);
							}
			else
			{
				// use upper left corner
				bounds.x=(int)positions[i].x;
				bounds.y=(int)positions[i].y;
			}
			if(bounds.containsPoint(p))
			{
				return i;
			}

		}
		return -1;


	}
	public void draw(Color view)
	{
		if(!idle)
		{
				if(alpha!=1)
			{
				offset.x=0;
				// Slide-in offset is 200 * (1 - alpha). For example, alpha 0.5 puts it 100 px
				// down. It is not updated once alpha reaches 1.
				offset.y=200-200*alpha;
				
			}
			if(headSprite!=null)
			{
			
				// While fading, the head is drawn at its own size shifted by offset. At full alpha
				// it is stretched into anchor.
				if(alpha!=1)
				{
					drawPos.x=anchor.x+offset.x;
					drawPos.y=anchor.y+offset.y;
					renderer.addPlain(headSprite,drawPos,view);
				}
				else
				{
					renderer.addQuad(headSprite,anchor,view);
				}
			}
			for(int i=0;i<unitCount;i++)
			{
				if(compact)
				{
					// plain draw shifted by the slide-in offset
					drawPos.x=offset.x+positions[i].x;
					drawPos.y=offset.y+positions[i].y;
					renderer.addSized(sprites[i],drawPos,null,view,0,Vec2.scratch,1,RenderDefaults.depth,0);
				}
				else
				{
					// rotated draw around tempVec
					tempRect.x=(int)(positions[i].x+activity.gameScreen.scrollX);
					tempRect.y=(int)(positions[i].y+activity.gameScreen.scrollY);
					tempRect.width=positions[i].width;
					tempRect.height=positions[i].height;
					renderer.addRotated(sprites[i],tempRect,null,view,0,tempVec,RenderDefaults.depth,0);
				}

				if(labels[i]!=null)
				{
					// Compact labels follow the slide offset only while fading.
					if(compact&&this.alpha!=1)
					{
						// text shifted by the slide-in offset
						drawPos.x=offset.x+labelPositions[i].x+activity.gameScreen.scrollX;
						drawPos.y=offset.y+labelPositions[i].y+activity.gameScreen.scrollY;
						renderer.addTextRotated(activity.font,labels[i],drawPos,view,0,Vec2.scratch,1,RenderDefaults.depth,0);

					}
					else
					{
						drawPos.x=labelPositions[i].x+activity.gameScreen.scrollX;
						drawPos.y=labelPositions[i].y+activity.gameScreen.scrollY;
						renderer.addTextRotated(activity.font,labels[i],drawPos,view,0,Vec2.scratch,alpha,RenderDefaults.depth,0);
					}
				}
			}
		}
	}
	public void drawHeld(Color view)
	{
		// The held icon is drawn only while the formation is active.
		if(active)
		{
			if(icon!=null)
			{
				drawPos.x=target.x+activity.gameScreen.scrollX;
				drawPos.y=target.y+activity.gameScreen.scrollY;
				renderer.addPlain(icon,drawPos,view);
			}
		}
	}
	public void stop()
	{
		// Only starts the fade-out. update sets idle once alpha has reached 0.
		active=false;

	}
	public void setLabel(int index,String text)
	{
		// index must be below the unitCount from the last start.
		labels[index]=text;
		if(text!=null)
		{
			// centered on the unit, above it for more than two units, else below
			int l=(int)(activity.font.measureString(text).x/2);
			labelPositions[index].x=positions[index].x-l;
			if(unitCount>2)
			{
				labelPositions[index].y=positions[index].y-12;
			}
			else
			{
				labelPositions[index].y=positions[index].y+20;
			}
		}
		}
	/**
	 * Rebuilds all per-unit arrays. shapes needs at least unitCount entries, and at least one,
	 * because shapes[0] is read.
	 */
	public void start(int index,Texture[]shapes,int unitCount,int startX,int startY, float formationSpeed)
	{
		pathIndex=index;
		active=true;
		idle=false;
		sprites=shapes;
		this.unitCount=unitCount;
		this.speed=formationSpeed;
		labels=new String[unitCount];
		labelPositions=new Vec2[unitCount];
		for(int i=0;i<unitCount;i++)
		{
			labelPositions[i]=new Vec2();
		}
		target=new Vec2(startX,startY);
		// Starts small, and update grows alpha up to 1.
		alpha=0.1f;
		// X position of the left most enemy
		int x=0;
		// Y position of all enemy
		int y;
		positions=new Bounds[unitCount];
		// get left most position for positioning all formations
		x=startX-(int)activity.buttonSize.x;
		tempVec.x=shapes[0].halfWidth;
		tempVec.y=shapes[0].halfHeight;
		if(compact)
		{
			y=(int)(activity.screenSize.y-activity.worldBounds.y)-35;
			x=-108;
			// position all enemy in the same Y-line
			for(int i=0;i<unitCount;i++)
			{
				positions[i]=new Bounds();
				labels[i]=null;
				// Compact units step right by bounds.width + 12. For example, width 60 gives x =
				// -36, 36, 108.
				x+=bounds.width+12;
				positions[i].x=x;
				// Compact units are bottom-aligned on y.
				positions[i].y=y-shapes[i].height;
				positions[i].height=shapes[i].height;
				positions[i].width=shapes[i].width;
			}
		}
		else
		{
			switch(unitCount)
			{
				case 1:
					y=startY-(int)activity.buttonSize.y/2;
					x=(int)(x-bounds.width-(int)(activity.buttonSize.x));
					break;
				case 2:
					y=startY-(int)activity.buttonSize.y/2;
					x=(int)(x-bounds.width-(int)(activity.buttonSize.x)-bounds.width/2);
					break;
				default:
					// three or more units, y based on button size only
					y=startY-(int)(activity.buttonSize.y-(activity.buttonSize.y/2));
					x=(int)(x-bounds.width-(int)(activity.buttonSize.x));
					break;
			}
			// x und y position of left most enemy
			if(y<activity.worldBounds.y)
			{
				y=(int)activity.worldBounds.y;
			}
			x+=5;

			for(int i=0;i<unitCount;i++)
			{
				positions[i]=new Bounds();
				labels[i]=null;
				// Each unit is one button width plus one bounds width right of the previous one.
				// For example, 64 + 48 gives a step of 112.
				positions[i].x=(int)(x+((int)activity.buttonSize.x+bounds.width));
				x=(int)(positions[i].x);
				if(x==(startX-(int)(activity.buttonSize.x))+5&&y==startY)
				{
					// the next unit skips the spot where the button was
					x+=bounds.width+(int)(activity.buttonSize.x);
				}

				positions[i].y=y;
				// Non-compact sizes scale with alpha, and update grows them to full size.
				positions[i].height=(int)(shapes[i].height*alpha);
				positions[i].width=(int)(shapes[i].width*alpha);
				positions[i].x+=(int)(activity.buttonSize.x/2);
				positions[i].y+=(int)(activity.buttonSize.y/2);
			}
		}


	}
	void shift(int startIndex,float offsetX,float offsetY)
	{
		// Moves units from startIndex to the end; earlier units stay put.
		for(int i=startIndex;i<unitCount;i++)
		{
				positions[i].x+=offsetX;
			positions[i].y+=offsetY;
		}
	}
	public void update(float delta)
	{
		if (!idle)
		{
			if(active)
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
								positions[i].height = sprites[i].height;
								positions[i].width = sprites[i].width;

							}
						}
					} else
					{
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].height = (int) (sprites[i].height * alpha);
								positions[i].width = (int) (sprites[i].width * alpha);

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
								positions[i].height = 0;
								positions[i].width = 0;

							}
						}
					} else
					{
						for (int i = 0; i < unitCount; i++)
						{
							if (!compact)
							{
								positions[i].height = (int) (sprites[i].height * alpha);
								positions[i].width = (int) (sprites[i].width * alpha);

							}
						}
					}
				}
				else
				{
					// idle is set only on the update after alpha has reached 0, so the emptied
					// formation stays for one more frame.
					idle=true;
					return;
				}
			}
		}

	}
	/**
	 * No icon and no head sprite, so anchor stays unset and draw skips the head. This formation is
	 * always non-compact.
	 */
	public Formation(SwampDefense2Activity act,int boundsWidth,int boundsHeight)
	{
		compact=false;
		idle=true;
		activity=act;
		renderer=GameActivity.scene;
		tempVec=new Vec2();
		tempRect=new Bounds();
		drawPos=new Vec2();
		offset=new Vec2();
		bounds=new Bounds(0,0,boundsWidth,boundsHeight);
	}

}
