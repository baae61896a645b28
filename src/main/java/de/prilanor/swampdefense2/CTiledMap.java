/*
 * Loads a Tiled map from XML and turns it into drawable tile layers, object groups, wave lists and
 * a level grid. load() and loadTsx() read the file from the expansion zip, the assets or external
 * storage, parse it, and pass the root element to loadNode(). loadNode() walks the tree
 * depth-first and fills shared cursor fields (curLayer, curTileSet, curObjectGroup, curObject,
 * curTilePos, inMapNode), so each child node depends on the parent that came before it in document
 * order. Once loading is done, getWaypoints(), getLevelArray() and draw() read the collected
 * objectLayer list and tilesets.
 */
package de.prilanor.swampdefense2;

import android.content.ContextWrapper;
import android.os.Environment;

import com.prilanor.engine.CRectangle;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CTiledMap{

	SwampDefense2Activity mainGame;
	/**
	 * One tileset: its first global id, tile size, texture, and one source rectangle per tile,
	 * indexed by (gid - firstgid).
	 */
	class CTileset
	{
		int firstgid;
		int tilewidth;
		int tileheight;
		Texture2D image;
		CRectangle[] rects;
		String name;
	}
	/**
	 * One tile layer whose cells are stored row-major in tileID, so there are width*height
	 * entries.
	 */
	class CLayer
	{
		int width;
		int height;
		int pixelWidth;
		int pixelHeight;
		CTile [] tileID;
		String name;
	}
	/**
	 * A tile gid with the three flip bits stripped in id, the raw value kept in idWithFlags, and
	 * SpriteEffects bits in effect.
	 */
	class CTile
	{
		int id;
		long idWithFlags;
		int effect;
	}
	/**
	 * A map object; tile is set only for tile objects, and polyPoints holds absolute polyline
	 * points.
	 */
	class CObject
	{
		CTile		tile = null;
		Vector2 Pos = new Vector2();
		Vector2 Dimens = new Vector2();
		Vector<Vector2> polyPoints = null;
	}
	class CObjectGroup
	{
		String name;
		Vector<CObject> objects = new Vector<CObject>();
	}
	/**
	 * Holds exactly one of layer or group, so the list keeps tile layers and object groups in file
	 * order.
	 */
	class  CObjLayer
	{
		CLayer layer = null;
		CObjectGroup group = null;
	}
	int width;
	int height;
	int tilewidth;
	int tileheight;
	CLayer curLayer;
	CTileset curTileSet;
	/**
	 * One entry per map property, each a list of the comma-separated integers from its value.
	 */
	Vector<Vector<Integer>> waves = new Vector<Vector<Integer>>();
	CObject curObject;
	
	CObjectGroup curObjectGroup;
	
	
	/**
	 * The top three bits of a Tiled gid are flip flags; the ~ of their OR is 0x1FFFFFFF, which
	 * leaves only the tile id.
	 */
	final int FLIPPED_HORIZONTALLY_FLAG = 0x80000000;
	final int FLIPPED_VERTICALLY_FLAG= 0x40000000;
	final int FLIPPED_DIAGONALLY_FLAG= 0x20000000;
	
	Vector<CTileset> tilesets = new Vector<CTileset>();
	Vector<CObjLayer> objectLayer = new  Vector<CObjLayer>();
	String currentDir;
	public CTiledMap( SwampDefense2Activity m )
	{
		mainGame = m;
	}
	/**
	 * Index of the next cell to fill in curLayer; it is reset for each new layer.
	 */
	int curTilePos = 0;
	/**
	 * True while a .tsx file is being parsed, so its tileset element updates curTileSet instead of
	 * creating a second tileset.
	 */
	private boolean bloadTSX = false;
	/**
	 * Position in objectLayer of the "Waypoints" group, or -1; draw() uses it to split layers into
	 * two passes.
	 */
	int wayPointIndx = -1;
	/**
	 * True from the map element until the first tileset, layer or objectgroup, so only properties
	 * in that span become waves.
	 */
	boolean inMapNode = false;
	/**
	 * Handles one node by name, then recurses into its children, so attributes are parsed before
	 * child elements such as polyline are seen.
	 */
	void loadNode(Node node)
	{
		String sName = node.getNodeName();
		// Only a layer's cells are read here; a tileset's own <tile> entries are not layer cells.
		if( sName.compareTo("tile") == 0 && node.getParentNode().getNodeName().compareTo("data") == 0 )
		{
			
			curLayer.tileID [ curTilePos] = new CTile();
		try{
			String gid = MiscHelper.parseStringOfNodeAttribute(node,  "gid");
			// An empty gid counts as 0, and 0 marks an empty cell that getLevelArray() and draw()
			// skip.
			long id = gid.length() > 0 ? Long.parseLong(gid) : 0;
			curLayer.tileID [ curTilePos].idWithFlags = id;
			
			if ((id & FLIPPED_HORIZONTALLY_FLAG) != 0)
			{
				// tile is horizontally flipped
				curLayer.tileID [ curTilePos].effect |= SpriteEffects.FlipHorizontally;
			}
			if ((id & FLIPPED_VERTICALLY_FLAG) != 0)
			{
				// tile is vertically flipped
				curLayer.tileID [ curTilePos].effect |= SpriteEffects.FlipVertically;
			}

			// The diagonal flag is dropped from id but stays in idWithFlags, where draw() turns it
			// into a rotation.
			id = id & ~(FLIPPED_HORIZONTALLY_FLAG | FLIPPED_VERTICALLY_FLAG | FLIPPED_DIAGONALLY_FLAG);
			curLayer.tileID [ curTilePos].id = (int)id;
			curTilePos++;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
		}
		else if( sName.compareTo("object") == 0 )
		{
			
			CObject object = new CObject();
			curObject = object;
			// Requires an objectgroup to come before this object; otherwise curObjectGroup is
			// null.
			curObjectGroup.objects.add(object);
			

			
			
			try{
			
				String tmp = MiscHelper.parseStringOfNodeAttribute(node,  "gid");
				if(tmp.length() > 0)
				{ 
					object.tile = new CTile();
					long id = Long.parseLong(tmp);
					object.tile.effect = SpriteEffects.None;
					object.tile.idWithFlags = id;
					object.tile.id = (int) (id & ~(FLIPPED_HORIZONTALLY_FLAG | FLIPPED_VERTICALLY_FLAG | FLIPPED_DIAGONALLY_FLAG));
					// For tile objects the stored y is 128 less than the attribute; other objects
					// keep the attribute as it is.
					object.Pos.Y = MiscHelper.parseIntegerOfNodeAttribute(node,  "y") - 128;
				}
				else
				{
					object.Pos.Y = MiscHelper.parseIntegerOfNodeAttribute(node,  "y");
				}
				object.Dimens.X = MiscHelper.parseIntegerOfNodeAttribute(node,  "width");
				object.Dimens.Y = MiscHelper.parseIntegerOfNodeAttribute(node,  "height");
				
				object.Pos.X = MiscHelper.parseIntegerOfNodeAttribute(node,  "x");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}

		}
		else if( sName.compareTo("polyline") == 0)
		{
			if( curObject != null)
			{
				String tmp = MiscHelper.parseStringOfNodeAttribute(node,  "points");
				if(tmp.length() > 0)
				{ 
				// Points are relative to the object; with the object at (100,50), "0,0 32,0"
				// becomes (100,50) and (132,50).
				String [] split = tmp.split(" ");
				for(String s2:split)
					{
						String [] split2 = s2.split(",");
						
						if( split2.length >= 2)
						{
							float x =Float.parseFloat(split2[0]);
							float y =Float.parseFloat(split2[1]);
							Vector2 pos = new Vector2(x + curObject.Pos.X,y + curObject.Pos.Y);
							if( curObject.polyPoints == null)
								curObject.polyPoints = new Vector<Vector2>();
							curObject.polyPoints.add(pos);
						}
					}
				}
			}
		}
		else if( sName.compareTo("property") == 0)
		{
			// Each non-empty value becomes one wave; "3,5,0" adds the list [3,5,0] to waves.
			if(inMapNode)
			{
				String tmp = MiscHelper.parseStringOfNodeAttribute(node,  "value");
				if(tmp.length() > 0)
				{ 
				String [] split = tmp.split(",");
				if(split.length > 0)
				{ 
					Vector<Integer> wave = new Vector<Integer>();
					for(String f:split)
					{
						Integer i = Integer.parseInt(f);
						wave.add(i);
					}
					waves.add(wave);
				}
				}
			}
		}
		else if( sName.compareTo("map") == 0)
		{
			inMapNode = true;
			width = MiscHelper.parseIntegerOfNodeAttribute(node,  "width");
		    height = MiscHelper.parseIntegerOfNodeAttribute(node,  "height");
		    tilewidth = MiscHelper.parseIntegerOfNodeAttribute(node,  "tilewidth");
		    tileheight = MiscHelper.parseIntegerOfNodeAttribute(node,   "tileheight");
		}
		else if( sName.compareTo("tileset") == 0)
		{
			inMapNode = false;
			// Without a source, the tileset is inline; with a source, loadTsx() parses the .tsx
			// recursively while curTileSet already points at this tileset.
			if( bloadTSX == false)
			{ 
			CTileset tileset = new CTileset();
			curTileSet = tileset;
			tileset.firstgid = MiscHelper.parseIntegerOfNodeAttribute(node,  "firstgid");
			tileset.name = (String)MiscHelper.parseStringOfNodeAttribute(node,  "name");
			String tmp =(String)MiscHelper.parseStringOfNodeAttribute(node,  "source");
			if(tmp.length() == 0)
			{
				tileset.tilewidth = MiscHelper.parseIntegerOfNodeAttribute(node,  "tilewidth");
				tileset.tileheight = MiscHelper.parseIntegerOfNodeAttribute(node,  "tileheight");
			}
			else
				loadTsx(currentDir+tmp); 
		    tilesets.add(tileset);
			}
			else
			{
				// Reached from the .tsx root element, which supplies the tile size that the image
				// branch needs to slice the texture.
				curTileSet.tilewidth = MiscHelper.parseIntegerOfNodeAttribute(node,  "tilewidth");
				curTileSet.tileheight = MiscHelper.parseIntegerOfNodeAttribute(node,  "tileheight");
			}
		}
		else if( sName.compareTo("image") == 0)
		{
			if( curTileSet != null)
			{
				String sTmp = MiscHelper.parseStringOfNodeAttribute(node, "source");
				curTileSet.image = mainGame.Content.LoadManagedTexture2D(currentDir + sTmp);
				if( curTileSet.image != null )
				{
					// Partial tiles at the right or bottom edge are dropped by integer division.
					int numX = curTileSet.image.Width / curTileSet.tilewidth;
					int numY = curTileSet.image.Height / curTileSet.tileheight;
					curTileSet.rects = new CRectangle[numX * numY];
					
					int i = 0;
					for( int y = 0; y < numY; ++y)
					{
						for( int x = 0; x < numX; ++x,++i)
						{
							// Each rectangle is inset by one pixel per side; with 64-pixel tiles,
							// column 1 gives x=65 and width 62, and draw() adds the 2 pixels back
							// to the destination size.
							curTileSet.rects [i] = new CRectangle(curTileSet.tilewidth * x + 1,curTileSet.tileheight * y+1,curTileSet.tilewidth-2,curTileSet.tileheight-2);
						}
					}
				}
			}
		}
		else if( sName.compareTo("layer") == 0)
		{
			inMapNode = false;
			CLayer layer = new CLayer();
			curLayer = layer;
			layer.name = MiscHelper.parseStringOfNodeAttribute(node, "name");
			layer.height = MiscHelper.parseIntegerOfNodeAttribute(node,  "height");
			layer.width = MiscHelper.parseIntegerOfNodeAttribute(node,  "width");
			layer.pixelWidth = layer.width * tilewidth;
			layer.pixelHeight = layer.height * tileheight;
			
			curTilePos = 0;
			
			// Cells are filled by later tile nodes through curTilePos, in document order.
			layer.tileID = new CTile[(int) ( layer.width * layer.height)];
			CObjLayer l = new CObjLayer();
			l.layer = layer;
			objectLayer.add(l);
		}
		else if( sName.compareTo("objectgroup") == 0)
		{
			inMapNode = false;
			CObjectGroup objectgroup = new CObjectGroup();
			curObjectGroup = objectgroup;
			objectgroup.name = MiscHelper.parseStringOfNodeAttribute(node, "name");
			CObjLayer l = new CObjLayer();
			l.group = objectgroup;
			objectLayer.add(l);
			
			// Marks this group as the boundary between the two draw() passes.
			if(objectgroup.name.compareTo("Waypoints") == 0)
			{
				wayPointIndx = objectLayer.size() - 1;
			}
		}

		// Children are walked by index, and the walk stops once count reaches the child count.
		if( node.hasChildNodes() )
		{
			int count = 0;
			Node subNode = node.getFirstChild();
			NodeList nodeList = node.getChildNodes();
			int closingTag = nodeList.getLength();
			while ( subNode != null)
			{
				loadNode(subNode);
				++count;
				if( closingTag <= count)
				{
					return;
				}
				try{
				subNode = nodeList.item(count);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}
	CRectangle tmpRect2 = new CRectangle();
	Vector2 tmpVec = new Vector2();
	Vector2 tmpVec2 = new Vector2();
	/**
	 * Builds the MAXTILES grid: 0 is free, 1 is any cell touched by a "Locked" object, and 2 is
	 * any cell touched by a non-empty tile in layer "path1" or "path2". level.waypoints must be
	 * set beforehand, because getRotation() reads it.
	 */
	void getLevelArray(CLevel level)
	{
		level.levelArray = new CLevelTile[(int)mainGame.MAXTILES.X][(int)mainGame.MAXTILES.Y];
		for(int  y = 0; y < mainGame.MAXTILES.Y; ++y )
		{
			for(int x = 0; x < mainGame.MAXTILES.X; ++x )
			{
				level.levelArray[x][y] = new CLevelTile();
				level.levelArray[x][y].type = 0;
				level.levelArray[x][y].rotate = 0;
			}
		}
		// Each grid cell is tested with its rectangle shrunk by one pixel on every side.
		tmpRect.Height = (int) mainGame.TILESIZE.Y - 2;
		tmpRect.Width = (int) mainGame.TILESIZE.X - 2;
		for ( CObjLayer iter : objectLayer)
		{
			if( iter.group  != null)
			{
				// Each Locked object's rectangle is compared against every grid cell.
				if( iter.group.name.compareTo("Locked") == 0 )
				{
					for( CObject iterobject : iter.group.objects)
					{
						
						tmpRect2.X = (int)iterobject.Pos.X;
						tmpRect2.Y = (int)iterobject.Pos.Y;
						tmpRect2.Width = (int)iterobject.Dimens.X;
						tmpRect2.Height = (int)iterobject.Dimens.Y;
						for( int y = 0; y < mainGame.MAXTILES.Y; ++y )
						{
							for( int x = 0; x < mainGame.MAXTILES.X; ++x )
							{
								tmpRect.X = (int) (x*mainGame.TILESIZE.X) + 1;
								tmpRect.Y = (int)(y*mainGame.TILESIZE.Y) + 1;
								if ( tmpRect.Intersects( tmpRect2 ))
								{
									level.levelArray[x][y].type = 1;
								}
							}
						}
					}
				}
			}
			else if( iter.layer != null)
			{
				// Walks the layer in map-tile steps, taking one cell per step in row-major order;
				// this matches tileID because pixelWidth is width*tilewidth.
				if (( iter.layer.name.compareTo("path1") == 0 ) ||  ( iter.layer.name.compareTo("path2") == 0))
				{
					int tileiter = 0;
					int y = 0;
					while ( y < iter.layer.pixelHeight )
					{
						int x = 0;
						while ( x < iter.layer.pixelWidth)
						{
							// The post-increment moves on to the next cell even when this one is
							// empty.
							if ( iter.layer.tileID[ tileiter++].id > 0 )
							{
								tmpRect2.X = x;
								tmpRect2.Y = y;
								tmpRect2.Height = tileheight;
								tmpRect2.Width = tilewidth;
								
								
								for( int ty = 0; ty < mainGame.MAXTILES.Y; ++ty )
								{
									for( int tx = 0; tx < mainGame.MAXTILES.X; ++tx )
									{
										tmpRect.X = (int) (tx*mainGame.TILESIZE.X) + 1;
										tmpRect.Y = (int)(ty*mainGame.TILESIZE.Y) + 1;
										if ( tmpRect.Intersects( tmpRect2 ))
										{
											// A later path layer overwrites the rotation of cells
											// it shares with an earlier one.
											float rotation = getRotation(tx,ty,level.waypoints);
											level.levelArray[tx][ty].type = 2;
											level.levelArray[tx][ty].rotate = rotation;
											
										}
									}
								}
							}
							x+=tilewidth;
						}
						y+=tileheight;
					}
				}
			}
		}
	}
	/**
	 * Returns the direction of the first waypoint segment that crosses the grid cell's box, or 360
	 * when no segment does.
	 */
	float  getRotation( int x,int y,CWaypoints path)
	{
		CRectangle mypos = new CRectangle((int) (x*mainGame.TILESIZE.X), (int) (y*mainGame.TILESIZE.Y), (int) (mainGame.TILESIZE.X), (int) (mainGame.TILESIZE.Y));
		for ( int i = 0; i < path.count() - 1; ++i )
		{
			if ( MathHelper.Line2BoxIntersect( path.waypointArray.elementAt(i) ,  path.waypointArray.elementAt( i+1) , mypos ))
			{
				Vector2.Sub(path.waypointArray.elementAt( i+1), path.waypointArray.elementAt(i), tmpVec);
				tmpVec.Normalize();
				// Y is negated because screen y grows downward: a segment from (0,0) to (100,0)
				// gives 0, and one from (0,0) to (0,100) gives -PI/2.
				return (float) Math.atan2( -(tmpVec.Y) ,  tmpVec.X );
			}
		}
		return 360f;
	}
	
	/**
	 * Joins the polyline points of every object in the groups named sLayer into one path, in file
	 * order.
	 */
	CWaypoints getWaypoints(String sLayer)
	{
		CWaypoints retWaypoints = new CWaypoints();
		retWaypoints.init(mainGame,mainGame.TILESIZE.X,mainGame.TILESIZE.Y);
		for ( CObjLayer iter : objectLayer)
		{
			if( iter.group  != null)
			{
				if( iter.group.name.compareTo(sLayer) == 0 )
				{
					for( CObject iterobject : iter.group.objects)
					{
						if( iterobject.polyPoints != null)
						{
							for( Vector2 wp : iterobject.polyPoints)
							{
								retWaypoints.addPoint((int)wp.X, (int)wp.Y);
							}
						}
					}
				}
			}
		}
		
		return retWaypoints;
	}

	
	/**
	 * Parses an external tileset file through the same loadNode() logic.
	 */
	void loadTsx(String sFileName)
	{
		// Must be reset at the end so that later tileset elements in the map create new tilesets
		// again.
		bloadTSX= true;
		DocumentBuilder docBldr = null;
		try
		{
		  DocumentBuilderFactory dbf =
		                DocumentBuilderFactory.newInstance();
		  docBldr = dbf.newDocumentBuilder();
		}
		catch(Exception e)
		{
			
		}
		InputStream myInput = null;
		try
		{
			if ( !GameActivity.onSDCard )
			{
				if ( mainGame.dataIsInZip)
					myInput = mainGame.expansionFile.getInputStream(sFileName);
				else 
					myInput = ((ContextWrapper)( mainGame)).getAssets().open(sFileName);
				
				BufferedReader myReader = new BufferedReader(
		                new InputStreamReader(myInput));
				StringBuilder out = new StringBuilder();
		        String line;
		        // Lines are joined without separators before parsing.
		        while ((line = myReader.readLine()) != null) {
		            out.append(line);
		        }
		        StringReader sr =null;
		            sr = new StringReader(out.toString());
		            InputSource sa = new InputSource(sr);
				    Document doc = docBldr.parse(sa);
				    loadNode( doc.getDocumentElement() );
				    myInput.close();
			}
			else
			{
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        		myInput = new FileInputStream( root + "/" + GameActivity.SDCardDirectory + sFileName);
				BufferedReader myReader = new BufferedReader(
		                new InputStreamReader(myInput));
				StringBuilder out = new StringBuilder();
		        String line;
		        while ((line = myReader.readLine()) != null) {
		            out.append(line);
		        }
		        StringReader sr =null;

			    sr = new StringReader(out.toString());
			    InputSource sa = new InputSource(sr);
			    Document doc = docBldr.parse(sa);
			    loadNode( doc.getDocumentElement() );
			    myInput.close();
			}
			
			
			
			
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if ( myInput != null ) myInput.close(); } catch(Exception e) { }
		}
		bloadTSX= false;
	}
	void load(String sFileName)
	{
		
		// With "maps/level1", currentDir becomes "maps/" and the map file read is
		// "maps/level1.tmx"; with no slash, currentDir is empty.
		int lastIndex = sFileName.lastIndexOf("/");
		if(lastIndex != -1 )
			  currentDir = sFileName.substring(0,lastIndex+1);
		else
			  currentDir = "";
		sFileName += ".tmx" ;
		InputStream myInput = null;
		DocumentBuilder docBldr = null;
		try
		{
		  DocumentBuilderFactory dbf =
		                DocumentBuilderFactory.newInstance();
		  docBldr = dbf.newDocumentBuilder();
		}
		catch(Exception e)
		{
			
		}
		try
		{
			Document doc;
			if ( !GameActivity.onSDCard )
			{
				if ( mainGame.dataIsInZip )
					 myInput = mainGame.expansionFile.getInputStream(sFileName);
				else
					myInput = ((ContextWrapper)( mainGame)).getAssets().open(sFileName);
				BufferedReader myReader = new BufferedReader(
		                new InputStreamReader(myInput));
				StringBuilder out = new StringBuilder();
		        String line;
		        while ((line = myReader.readLine()) != null) {
		            out.append(line);
		        }
		        StringReader sr =null;
		            sr = new StringReader(out.toString());
		            InputSource sa = new InputSource(sr);
				    doc = docBldr.parse(sa);
				    
			}
			else
			{
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        		File myFile = new File( root + "/" + GameActivity.SDCardDirectory + sFileName);
				doc = docBldr.parse(myFile);
			}
			
			
			loadNode( doc.getDocumentElement() );
			if ( !GameActivity.onSDCard )
				myInput.close();
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if ( myInput != null ) myInput.close(); } catch(Exception e) { }
		}
	}
	/**
	 * Counts the lines of the .tmx that contain "property" without building the map, so it needs
	 * no instance.
	 */
	static int loadWaveCount(GameActivity listener,String sFileName)
	{
		int retWaves = 0;
		InputStream myInput;
		sFileName += ".tmx" ;
		try
		{
			
			if ( !GameActivity.onSDCard )
			{
				if ( listener.dataIsInZip )
					 myInput  = listener.expansionFile.getInputStream(sFileName);
				else
					myInput = ((ContextWrapper)( GameActivity.listener)).getAssets().open(sFileName);
				BufferedReader myReader = new BufferedReader(
		                new InputStreamReader(myInput));
				String line;
				while ((line = myReader.readLine()) != null) 
		        {
		            if( line.contains("property") == true )
		            	++retWaves;
		        }
				myInput.close();
			}
			else
			{
				String root = Environment.getExternalStorageDirectory().getAbsolutePath();
				myInput = new FileInputStream(root + "/" + GameActivity.SDCardDirectory + sFileName);
				BufferedReader myReader = new BufferedReader(
		                new InputStreamReader(myInput));
				
				String line;
				while ((line = myReader.readLine()) != null) 
		        {
		            if( line.contains("property") == true )
		            	++retWaves;
		        }
				myInput.close();
				
			}
			
			
					    
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return retWaves;
                               
	}
	
	/**
	 * Picks the last tileset whose firstgid is not above the id, which assumes tilesets are in
	 * ascending firstgid order; with firstgids 1 and 65, id 70 maps to the second one, at rect
	 * index 5.
	 */
	CTileset getTileSetFromID( CTile tile)
	{
		CTileset retSet = null;
		for (CTileset iter : tilesets)
		{
			
			if(tile.id >= iter.firstgid)
				retSet = iter;
		}
		return retSet;
	}
	CRectangle  tmpRect = new CRectangle();
	Vector2 pos = new Vector2();
	/**
	 * With upper true, draws the layers before the Waypoints group, or all of them when there is
	 * none. With upper false, draws from the Waypoints group onward, or nothing when there is
	 * none.
	 */
	void draw(Color color,boolean upper)
	{
		int layerCounter = 0;
		for( CObjLayer layer : objectLayer )
		{
			// layerCounter equals the current index here, so the loop stops at the Waypoints
			// layer.
			if( upper )
			{
				if( wayPointIndx != -1 )
				{
					if( layerCounter == wayPointIndx )
						break;
					++layerCounter;
				}
			}
			else
			{
				// After the increment, layerCounter is the index + 1, so layers below wayPointIndx
				// are skipped.
				if( wayPointIndx != -1 )
				{
					++layerCounter;
					if( layerCounter <= wayPointIndx )
						continue;
				}
				else
					break;
			}
			if( layer.layer != null )
			{
				int tileiter = 0;
				int y = 0;
				
				while ( y < layer.layer.pixelHeight )
				{
					int x = 0;
					while ( x < layer.layer.pixelWidth)
					{
						if ( layer.layer.tileID[ tileiter++].id > 0 )
						{
							pos.X = x;
							pos.Y = y;
							CTile tile = layer.layer.tileID[ tileiter-1];
							CTileset tileSet = getTileSetFromID( tile);
							if( tileSet != null)
							{
								try
								{
									tmpRect.X = (int)( pos.X + mainGame.gameLoopScreen.globalDrawXOffset );
									tmpRect.Y = (int)( pos.Y );
									// Tiles taller than the map's cell are anchored at the cell
									// bottom; a 128-pixel tile on a 64-pixel cell is drawn 64
									// pixels higher.
									tmpRect.Y -= tileSet.tileheight - tileheight;
									tmpRect.Y += (int) mainGame.gameLoopScreen.globalDrawYOffset;
									// Adds back the 2 pixels that the inset source rectangle
									// removed, so the tile fills its whole cell.
									tmpRect.Width = tileSet.rects[tile.id-tileSet.firstgid].Width + 2;
									tmpRect.Height = tileSet.rects[tile.id-tileSet.firstgid].Height + 2;
									float fRotation = 0;
									int effect = tile.effect;
									// A diagonal flip is drawn as a quarter-turn rotation with the
									// destination x shifted by one tile width, and the flip bits
									// are adjusted to give the same result.
									if ((tile.idWithFlags & FLIPPED_DIAGONALLY_FLAG) != 0)
									{
										if( (effect & SpriteEffects.FlipHorizontally) != 0)
										{
											tmpRect.X += tileSet.rects[tile.id-tileSet.firstgid].Width;
											if( (effect & SpriteEffects.FlipVertically) != 0)
												effect &= ~SpriteEffects.FlipVertically; 
											else
												effect &= ~SpriteEffects.FlipHorizontally;
										}

										else{
											tmpRect.X += tileSet.rects[tile.id-tileSet.firstgid].Width;
											if( (effect & SpriteEffects.FlipVertically) != 0)
												effect |= SpriteEffects.FlipHorizontally;
											else
												effect |= SpriteEffects.FlipVertically;
										}
										fRotation = (float) (Math.PI / 2);
									}
									mainGame.spriteBatch.Draw(tileSet.image, tmpRect,tileSet.rects[tile.id-tileSet.firstgid],color,fRotation,Vector2.Zero,1,effect,0);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						
						}
						x+=tilewidth;
					}
					y+=tileheight;
				}
			}
			else if( layer.group != null )
			{
				// Tile objects are drawn at their stored position with their effect, without
				// rotation or the height adjustment.
				for( CObject iterobject : layer.group.objects)
				{
					if( iterobject.tile != null )
					{
						CTileset tileSet = getTileSetFromID( iterobject.tile);
						if( tileSet != null)
						{
							tmpRect.X = (int)( iterobject.Pos.X + mainGame.gameLoopScreen.globalDrawXOffset );
							tmpRect.Y = (int)(iterobject.Pos.Y);
							tmpRect.Y += (int) mainGame.gameLoopScreen.globalDrawYOffset;
							tmpRect.Width = tileSet.rects[iterobject.tile.id-tileSet.firstgid].Width + 2;
							tmpRect.Height = tileSet.rects[iterobject.tile.id-tileSet.firstgid].Height + 2;
							mainGame.spriteBatch.Draw(tileSet.image, tmpRect,tileSet.rects[iterobject.tile.id-tileSet.firstgid],color,0,Vector2.Zero,1,iterobject.tile.effect,0);
						}
					}
				}
			}
		}
	}
}
