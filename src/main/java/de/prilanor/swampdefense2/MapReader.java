/*
 * Loads a TMX tile map XML from assets, an expansion file or external storage, and walks its DOM
 * with parseNode to fill tilesets and an ordered list of tile layers and object groups. drawLayers
 * renders those layers in two passes split at the Waypoints group. fillPathGrid marks a button
 * grid from the Locked group and the path layers, and buildRegion turns named polylines into a
 * Polygon. Parsing keeps its progress in the current* fields and cellIndex, so element order
 * matters: map sizes must come before layers, and a tileset before its image. Scratch rectangles
 * and vectors are shared fields reused by several methods.
 */
package de.prilanor.swampdefense2;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import game.engine.Bounds;
import game.engine.Color;
import game.engine.GameActivity;
import game.engine.Geometry;
import game.engine.RenderDefaults;
import engine.Texture;
import engine.Vec2;
import game.engine.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MapReader {

	/**
	 * One tile layer: width and height count tiles, the pixel sizes are those counts times the
	 * map's tile size, and cells holds width*height entries in the row-major order they were read
	 * from the data element.
	 */
	class TileLayer
	{
		String name;
		int width;
		int height;
		int pixelWidth;
		int pixelHeight;
		TileCell[] cells;
	}
	
	class TileCell
	{
		// Global tile ID (also with flags for horizontal/vertical flip and/or diagonal flip)
		// 32-bit unsigned integer. References the gid field of a tile in one of the tilesets.
		long globalId;
		
		/**
		 * tileId is globalId with the three top flag bits masked off; flags holds the render flags
		 * derived from the flip bits.
		 */
		int tileId;
		int flags;
	}
	
	class MapObject
	{
		TileCell tile;
		
		Vec2 position;
		Vec2 size;
		// Vector<Vec2> of the point coordinates
		Vector points;
	
		MapObject() {
			tile = null;
			position = new Vec2();
			size = new Vec2();
			points = null;
		}
		
		
	}
	
	class ObjectGroup
	{
		String name;
		// Vector<MapObject>
		Vector objects;
		
		ObjectGroup() {
			objects = new Vector();
		}
	}
	
	class Tileset
	{
		int firstGid;
		String name;
		Texture image;
		// Source rectangles of the single tiles
		Bounds[] frames;
		int tileWidth;
		int tileHeight;
	}
	
	/**
	 * parseNode sets exactly one of the two fields, giving a single ordered list of both layer
	 * kinds.
	 */
	class LayerEntry
	{
		TileLayer tileLayer;
		ObjectGroup objectGroup;
		
		LayerEntry() {
			tileLayer = null;
			objectGroup = null;
		}
	}
	

	/**
	 * Counts lines of the .tmx file that contain the substring "property", not XML elements, so
	 * two properties on one line count once and any other line containing the word also counts;
	 * returns 0 if the file cannot be opened.
	 */
	static int countProperties(GameActivity activity, String basePath)
	{
		basePath += ".tmx";
		int result = 0;
		InputStream in = null;
		try
		{
			if(!GameActivity.useExternalStorage)
			{
				if(activity.useExpansionFile)
				{
					in = activity.expansionFile.getInputStream(basePath);
				}
				else
				{
					// Unlike loadMap, assets come through GameActivity.gameListener, which must be
					// a ContextWrapper.
					AssetManager assets = ((ContextWrapper)GameActivity.gameListener).getAssets();
					in = assets.open(basePath);
				}
			}
			else
			{
				File sdDir = Environment.getExternalStorageDirectory();
				// External storage path is the storage root, "/", assetPrefix and then the
				// relative path.
				basePath = sdDir.getAbsolutePath() + "/" + GameActivity.assetPrefix + basePath;
				in = new FileInputStream(basePath);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			while ((line = reader.readLine()) != null)
			{
				if(line.contains("property"))
				{
					++result;
				}
			}
			
			in.close();
		}
		catch(Exception ex) { ex.printStackTrace(); }
		finally { if(in != null) try { in.close(); } catch(Exception ex) {} }
		return result;
	}
	
	SwampDefense2Activity activity;
	/**
	 * Only allocates scratch objects; nothing is loaded until loadMap is called.
	 */
	public MapReader(SwampDefense2Activity _activity) {
		propertyValues = new Vector();
		tmpRect = new Bounds();
		tmpVector = new Vec2();
		tmpVector2 = new Vec2();
		tilePosition = new Vec2();
		drawRect = new Bounds();
		activity = _activity;
	}

	int mapWidth;
	int mapHeight;
	int tileWidth;
	int tileHeight;
	Tileset currentTileset;
	TileLayer currentLayer;
	ObjectGroup currentGroup;
	MapObject currentObject;
	String basePath;
	
	/**
	 * Gid flag bits: bit 31 horizontal, bit 30 vertical, bit 29 diagonal; masking with 0x1FFFFFFF
	 * removes all three.
	 */
	final int flipHorizontalBit   = Integer.MIN_VALUE;
	final int flipVerticalBit     = (1 << 30);
	final int flipDiagonalBit     = (1 << 29);
	
	Vector<Tileset> tilesets = new Vector<Tileset>();
	Vector<LayerEntry> layerEntries = new Vector<LayerEntry>();
	/**
	 * Next cell to fill in currentLayer while parsing; reset to 0 at each layer element.
	 */
	int cellIndex = 0;
	/**
	 * True while loadTileset parses an external tileset file, so its tileset element updates
	 * currentTileset instead of creating a new one.
	 */
	private boolean inExternalTileset = false;
	
	/**
	 * Index in layerEntries of the object group named Waypoints, or -1 if there is none;
	 * drawLayers splits drawing there.
	 */
	int waypointsIndex = -1;
	/**
	 * True from the map element until the first tileset, layer or objectgroup element; only
	 * property elements seen in that span are collected.
	 */
	boolean inMap = false;
	
	/**
	 * With drawBeforeWaypoints true, draws the entries before waypointsIndex, or all of them if
	 * there is no Waypoints group; with false, draws the Waypoints entry and everything after it,
	 * or nothing if there is none. Example with waypointsIndex 2: the first pass draws entries 0
	 * and 1, and the second skips them as drawCount reaches 1 and 2, then draws from entry 2 on.
	 */
	void drawLayers(Color color,boolean drawBeforeWaypoints) {
		int drawCount = 0;
		Iterator<LayerEntry> iter = layerEntries.iterator();
		while(iter.hasNext()) {
			LayerEntry e = iter.next();
			// Pre-Drawing
			if(drawBeforeWaypoints) {
				if(waypointsIndex != -1) {
					// Draw only if waypoints haven't been reached
					if(drawCount == waypointsIndex)
						break;
					++drawCount;
				}
			}
			else {
				// Post-Waypoint drawing
				if(waypointsIndex == -1)
					break;
				++drawCount;
				if(drawCount <= waypointsIndex)
					continue;
			}
			// Draw the layer
			if(e.tileLayer != null) {
				// Cells are read in the same row-major order parseNode stored them, one map tile
				// per step.
				int cellIndex = 0;
				for(int y=0; y<e.tileLayer.pixelHeight; y+=tileHeight) {
					for(int x=0; x<e.tileLayer.pixelWidth; x+=tileWidth) {
						TileCell cell = e.tileLayer.cells[cellIndex++];
						// Id 0 is an empty cell.
						if(cell.tileId > 0) {
							// Determine the associated tileset
							tilePosition.x = x;
							tilePosition.y = y;
							Tileset ts = findTileset(cell);
							if(ts != null) {
								try {
									// Frame size plus 1 pixel on each side
									drawRect.left = (int)(tilePosition.x+activity.gameScreen.offsetX);
									// Tiles taller than the map grid are bottom-aligned: with a
									// map tileHeight of 32 and a 64-pixel tileset tile, the tile
									// is drawn 32 pixels higher.
									drawRect.top = (int)tilePosition.y-(ts.tileHeight-tileHeight) + (int)activity.gameScreen.offsetY;
									// The frames are inset by one pixel per side, so adding 2
									// restores the full tile size on screen.
									drawRect.width = 1 + ts.frames[cell.tileId - ts.firstGid].width + 1;
									drawRect.height = 1 + ts.frames[cell.tileId - ts.firstGid].height + 1;
									int tileFlags = cell.flags;
									float angle = 0.0f;
									// A diagonal flip is drawn as a 90-degree rotation. The rect
									// shifts right by the frame width, and the flip flags change
									// as follows: horizontal plus vertical becomes horizontal,
									// horizontal becomes none, vertical becomes both, and none
									// becomes vertical.
									if((cell.globalId & flipDiagonalBit) != 0) { 
										if((tileFlags & RenderDefaults.spacing) != 0) {
											drawRect.left += ts.frames[cell.tileId-ts.firstGid].width;
											// Toggle Spacing / padding
											tileFlags &= ~((tileFlags & RenderDefaults.padding) != 0 ? RenderDefaults.padding : RenderDefaults.spacing);
										}
										else {
											drawRect.left += ts.frames[cell.tileId-ts.firstGid].width;
											// Toggle Spacing / padding
											tileFlags |= ((tileFlags & RenderDefaults.padding) != 0 ? RenderDefaults.spacing : RenderDefaults.padding);
										}
										
										angle = (float) (Math.PI/2);
									}
									// A failure on one tile is printed and drawing continues with
									// the next.
									GameActivity.scene.drawSprite(ts.image,drawRect,ts.frames[cell.tileId-ts.firstGid],color,angle,Vec2.scratch,1,tileFlags,0);
								}
								catch(Exception e2) {e2.printStackTrace();};
							}
						}
					}
				}
			}
			else if(e.objectGroup != null) {
				Iterator<MapObject> objsIter = e.objectGroup.objects.iterator();
				while (objsIter.hasNext()) {
					MapObject o = objsIter.next();
					if(o.tile != null) {
						Tileset ts = findTileset(o.tile);
						if(ts != null) {
							// Frame size plus 1 pixel on each side
							drawRect.left = (int)(o.position.x+activity.gameScreen.offsetX);
							// Tile objects were already moved up 128 pixels while parsing, so no
							// tileset height correction is applied here.
							drawRect.top = (int)o.position.y + (int)activity.gameScreen.offsetY;
							drawRect.width = 1 + ts.frames[o.tile.tileId - ts.firstGid].width + 1;
							drawRect.height = 1 + ts.frames[o.tile.tileId - ts.firstGid].height + 1;
							GameActivity.scene.drawSprite(ts.image,drawRect,ts.frames[o.tile.tileId-ts.firstGid],color,0,Vec2.scratch,1,o.tile.flags,0);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds arrowSize.x by arrowSize.y tiles, each matching a buttonSize cell of the map. It sets
	 * state 1 where a Locked object overlaps the cell, and state 2 plus the pathAngle direction
	 * where a non-empty path1 or path2 tile overlaps it. Layers are applied in list order, so a
	 * later layer overwrites a state set by an earlier one. Uses the shared drawRect and tmpRect.
	 */
	void fillPathGrid(LevelMap map) {
		map.tiles = new Tile[(int)activity.arrowSize.x][(int)activity.arrowSize.y];
		for(int y=0; y<activity.arrowSize.y; ++y) {
			for(int x=0; x<activity.arrowSize.x; ++x) {
				map.tiles[x][y] = new Tile();
				map.tiles[x][y].state = 0;
				map.tiles[x][y].angle = 0;
			}
		}
		
		// Lock the inner fields ("Locked") and mark the path tiles ("path1","path2")
		Iterator<LayerEntry> iter = layerEntries.iterator();
		
		// Grid cell size minus a 1 pixel border on each side
		drawRect.height = (int)activity.buttonSize.y-2;
		drawRect.width = (int)activity.buttonSize.x-2;
		// tmpRect holds the object's rect on an object layer or the tile's rect on a tile layer
		
		while(iter.hasNext()) {
			LayerEntry e = iter.next();
			if(e.objectGroup != null) {
				if(e.objectGroup.name.compareTo("Locked") == 0) {
					Iterator<MapObject> objIter = e.objectGroup.objects.iterator();
					while(objIter.hasNext()) {
						MapObject o = objIter.next();
						tmpRect.left = (int)o.position.x;
						tmpRect.top = (int)o.position.y;
						tmpRect.width = (int)o.size.x;
						tmpRect.height = (int)o.size.y;
						for(int y=0; y<activity.arrowSize.y; ++y) {
							for(int x=0; x<activity.arrowSize.x; ++x) {
								drawRect.left = (int)(x*activity.buttonSize.x)+1;
								drawRect.top = (int)(y*activity.buttonSize.y) + 1;
								// The cell is tested shrunk by one pixel on each side of its
								// buttonSize area.
								if(drawRect.intersects(tmpRect)) {
									map.tiles[x][y].state = 1;
								}
							}
						}
					}
				}
			}
			else if(e.tileLayer != null) {
				if(e.tileLayer.name.compareTo("path1") == 0 || e.tileLayer.name.compareTo("path2") == 0) {
					// Pathfinding layer -> mark pathfinding layer
					int cellIndex = 0;
					for(int y=0; y<e.tileLayer.pixelHeight; y+=tileHeight) {
						for(int x=0; x<e.tileLayer.pixelWidth; x+=tileWidth) {
							TileCell cell = e.tileLayer.cells[cellIndex++];
							if(cell.tileId > 0) {
								tmpRect.left = x;
								tmpRect.top = y;
								tmpRect.height = tileHeight;
								tmpRect.width = tileWidth;
								for(int arrowY=0; arrowY<activity.arrowSize.y; ++arrowY) {
									for(int arrowX=0; arrowX<activity.arrowSize.x; ++arrowX) {
										drawRect.left = (int)(arrowX*activity.buttonSize.x)+1;
										drawRect.top = (int)(arrowY*activity.buttonSize.y) + 1;

										if(drawRect.intersects(tmpRect)) {
											// Cells that no waypoint segment crosses still get
											// state 2, with angle 360 from pathAngle.
											float angle = pathAngle(arrowX,arrowY,map.waypoints);
											map.tiles[arrowX][arrowY].state = 2;
											map.tiles[arrowX][arrowY].angle = angle;
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	// Uses waypoints to find the arrow path
	float pathAngle(int x,int y,Polygon waypoints) {
		// 360 is returned when no segment crosses the cell, a value outside the atan2 range of -PI
		// to PI.
		float angle = 360;
		Bounds localRect = new Bounds(
				(int)(x*activity.buttonSize.x),
				(int)(y*activity.buttonSize.y),
				(int)activity.buttonSize.x,
				(int)activity.buttonSize.y);
			
		// For each waypoint segment, check if it crosses the rect.
		Vec2 v1,v2;
		int index = 0;
		// Needs at least two points; the first crossing segment in list order decides the result.
		while(index<waypoints.getCount()-1) {
			v1 = (Vec2)waypoints.points.elementAt(index);
			v2 = (Vec2)waypoints.points.elementAt(index+1);
			if(Geometry.lineHitsBounds(v1,v2,localRect)) {
				// Compute the angle between waypoint i and waypoint i+1
				Vec2.subtract(v2,v1,tmpVector);
				tmpVector.normalize();
				// Y is negated because screen y grows downward: a segment from (0,0) to (0,10)
				// normalizes to (0,1) and gives atan2(-1, 0) = -PI/2.
				angle = (float)Math.atan2(-tmpVector.y,tmpVector.x);
				break;
			}
			++index;
		}
		return angle;
	}
	
	// Find the tileset from the global tile id
	Tileset findTileset(TileCell cell)	{
		Tileset result = null;
		Iterator<Tileset> iter = tilesets.iterator();
		while(iter.hasNext()) {
			Tileset ts = iter.next();
			// Keeps the last tileset whose firstGid is at most tileId, so the list must be in
			// ascending firstGid order. With firstGids 1 and 65, tileId 70 picks the second.
			// Returns null if tileId is below every firstGid.
			if(cell.tileId >= ts.firstGid)
				result = ts;
		}
		return result;
	}
	
	// Builds a polygon from the polyline points of the object group with the given name
	Polygon buildRegion(String name) {
		// Appends, in document order, the points of every object that has points, across every
		// group with that name; an unknown name yields a polygon with no points added.
		Polygon collisionArea = new Polygon();
		collisionArea.init(activity,activity.buttonSize.x,activity.buttonSize.y);
		Iterator<LayerEntry> iter = layerEntries.iterator();
		while(iter.hasNext()) {
			LayerEntry e = iter.next();
			if(e.objectGroup != null) {
				if(e.objectGroup.name.compareTo(name) == 0) {
					Iterator<MapObject> objIter = e.objectGroup.objects.iterator();
					while(objIter.hasNext()) {
						MapObject o = objIter.next();
						if(o.points != null) {
							Iterator<Vec2> ptsIter = o.points.iterator();
							while(ptsIter.hasNext()) {
								Vec2 w = ptsIter.next();
								collisionArea.addPoint((int)w.x,(int)w.y);
							}
						}
					}
				}
			}
		}
		
		return collisionArea;
	}
	
	// General part of the loading
	void loadMap(String filename) {
		// basePath keeps the directory with its trailing slash, so "maps/level1" gives basePath
		// "maps/" and opens "maps/level1.tmx"; tileset and image sources are resolved against it.
		int l = filename.lastIndexOf("/");
		if(l != -1)
			basePath = filename.substring(0,l+1);
		else
			basePath = "";
		
		filename += ".tmx";
		
		// If no builder can be made it stays null, and the parse below throws, which the catch
		// prints.
		DocumentBuilder builder = null;
		try {
			builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch(Exception e) {};
		
		Document document;
		InputStream in = null;
		try {
			if(!GameActivity.useExternalStorage)
			{
				if(activity.useExpansionFile)
				{
					in = activity.expansionFile.getInputStream(filename);
				}
				else
				{
					AssetManager assets = activity.getAssets();
					in = assets.open(filename);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				StringBuilder content = new StringBuilder();
				while ((line = reader.readLine()) != null)
				{
					// Lines are joined without line breaks before parsing.
					content.append(line);
				}
				document = builder.parse(new InputSource(new StringReader(content.toString())));
			}
			else
			{
				File sdDir = Environment.getExternalStorageDirectory();
				filename = sdDir.getAbsolutePath() + "/" + GameActivity.assetPrefix + filename;
				document = builder.parse(new File(filename));
			}
			// Each call appends to tilesets, layerEntries and propertyValues and never clears
			// them.
			parseNode(document.getDocumentElement());
			if(!GameActivity.useExternalStorage)
			{
				in.close();
			}
		}
		catch(Exception ex) { ex.printStackTrace(); }
		finally { if(in != null) try { in.close(); } catch(Exception ex) {} }
	}
	
	// map related objects
	Vector propertyValues;
	/**
	 * Scratch objects shared by drawLayers, fillPathGrid and pathAngle; their contents only last
	 * until the next use.
	 */
	Bounds tmpRect;
	Vec2 tmpVector;
	Vec2 tmpVector2;
	Vec2 tilePosition;
	Bounds drawRect;
	
	/**
	 * Handles the current node by name, then recurses into its children in document order.
	 * Handlers read and write the current* fields, so a tile needs its layer to have appeared
	 * first, an object its group, a polyline its object and an image its tileset.
	 */
	void parseNode(Node node) {
		String nodeName = node.getNodeName();
		
		if(nodeName.compareTo("tile") == 0 && node.getParentNode() != null && node.getParentNode().getNodeName().compareTo("data") == 0) {
			// Fills the next slot of currentLayer; a tile element past width*height throws here,
			// outside the try, and ends the load in the caller's catch.
			currentLayer.cells[cellIndex] = new TileCell();
			try {
			   String gid = XmlUtil.getStringAttribute(node,"gid");
			   // A missing gid reads as 0, an empty cell.
			   long value = gid.length() > 0 ? Long.parseLong(gid) : 0;
			   currentLayer.cells[cellIndex].globalId = value;
			   // Map the flip bits to render flags
			   if((value & flipHorizontalBit) != 0)
				   currentLayer.cells[cellIndex].flags |= RenderDefaults.spacing;
			   if((value & flipVerticalBit) != 0)
				   currentLayer.cells[cellIndex].flags |= RenderDefaults.padding;
			   // Example: gid 2147483653 (0x80000005) sets the horizontal flag and gives tileId 5.
			   currentLayer.cells[cellIndex].tileId = (int)(value & 0x1FFFFFFF);
			   ++cellIndex;
			}
			catch(Exception ex) {ex.printStackTrace(); };
		}
		else if(nodeName.compareTo("object") == 0) {
			currentObject = new MapObject();
			currentGroup.objects.add(currentObject);
			try {
				// Optional Tile id attribute
				String tileId = XmlUtil.getStringAttribute(node, "gid");
				if(tileId.length() > 0) {
					// Tile objects are shifted up by 128 pixels
					currentObject.tile = new TileCell();
					long globalId = Long.parseLong(tileId);
					currentObject.tile.tileId = (int)(globalId & 0x1FFFFFFF);
					currentObject.tile.globalId = (int)globalId;
					// Tile objects always get the depth render flag only; their flip bits are not
					// mapped to flags.
					currentObject.tile.flags = RenderDefaults.depth;
					currentObject.position.y = XmlUtil.getIntAttribute(node, "y")-128;
				}
				else
					currentObject.position.y = XmlUtil.getIntAttribute(node, "y");
				currentObject.size.x = XmlUtil.getIntAttribute(node, "width");
				currentObject.size.y = XmlUtil.getIntAttribute(node, "height");
				currentObject.position.x = XmlUtil.getIntAttribute(node, "x");
			}
			catch(Exception ex) {ex.printStackTrace(); }
		}
		else if(nodeName.compareTo("polyline") == 0) {
			if(currentObject != null) {
				    String points = XmlUtil.getStringAttribute(node,"points");
				    if(points.length() > 0) {
				    	// Tokenize the string to get point list
				    	String[] pointTokens = points.split(" ");
				    	for(String p:pointTokens) {
				    		String[] xytokens = p.split(",");
				    		if(xytokens.length >= 2) {
					    		int x = Integer.parseInt(xytokens[0]);
					    		int y = Integer.parseInt(xytokens[1]);
					    		// Points are stored in map coordinates by adding the object's
					    		// position, which the object element set earlier.
					    		Vec2 pos = new Vec2(x+currentObject.position.x,y+currentObject.position.y);
					        	if(currentObject.points == null)
					        		currentObject.points = new Vector();
					    		currentObject.points.add(pos);
				    		}
				    	}
				    }
			}
		}
		// Comma separated integer lists of the map properties
		else if(nodeName.compareTo("property") == 0) {
			if(inMap) {
				// Read out the comma separated value list
				String s = XmlUtil.getStringAttribute(node, "value");
				if(s.length() > 0) {
					// "1,2,3" becomes a Vector of 1, 2 and 3 appended to propertyValues; a
					// non-integer entry throws out of parseNode and ends the load.
					String[] values = s.split(",");
					if(values.length > 0) {
						Vector<Integer> v = new Vector<Integer>();
						for (int i = 0; i < values.length; ++i)
							v.add(Integer.parseInt(values[i]));
						propertyValues.add(v);
					}
				}
			}
		}
		else if(nodeName.compareTo("map") == 0) {
			// The tile size set here is needed by later layer elements to compute pixel sizes.
			inMap = true;
			mapWidth = XmlUtil.getIntAttribute(node, "width");
			mapHeight = XmlUtil.getIntAttribute(node, "height");
			tileWidth = XmlUtil.getIntAttribute(node, "tilewidth");
			tileHeight = XmlUtil.getIntAttribute(node, "tileheight");
		}
		else if(nodeName.compareTo("tileset") == 0) {
			inMap = false;
			// In the map file each tileset element creates a new entry; inside an external tileset
			// file, only the tile size is copied into the entry being built.
			if(!inExternalTileset) {
				currentTileset = new Tileset();
				currentTileset.firstGid = XmlUtil.getIntAttribute(node, "firstgid");
				currentTileset.name = XmlUtil.getStringAttribute(node, "name");
				// Check for an external tileset file
				String source = XmlUtil.getStringAttribute(node, "source");
				if(source.length() == 0) {
					currentTileset.tileWidth = XmlUtil.getIntAttribute(node, "tilewidth");
					currentTileset.tileHeight = XmlUtil.getIntAttribute(node, "tileheight");
				}
				else
					loadTileset(basePath + source);
				tilesets.add(currentTileset);
			}
			else {
				currentTileset.tileWidth = XmlUtil.getIntAttribute(node, "tilewidth");
				currentTileset.tileHeight = XmlUtil.getIntAttribute(node, "tileheight");
			}
		}
		else if(nodeName.compareTo("image") == 0) {
			if(currentTileset != null) {
				String source = XmlUtil.getStringAttribute(node, "source");
				currentTileset.image = activity.graphics.loadTexture(basePath + source);
			
				if(currentTileset.image != null) {
					// Build frames
					int cw = currentTileset.image.width / currentTileset.tileWidth;
					int ch = currentTileset.image.height / currentTileset.tileHeight;
					currentTileset.frames = new Bounds[cw*ch];
					int fid = 0;
					for(int y=0; y<ch; ++y)
						for(int x=0; x<cw; ++x)
							// 1 pixel border on each side
						  	currentTileset.frames[fid++] = new Bounds(x*currentTileset.tileWidth +1, y*currentTileset.tileHeight+1, currentTileset.tileWidth-2, currentTileset.tileHeight-2);
				}
			}
		}
		else if(nodeName.compareTo("layer") == 0) {
			inMap = false;
			// Create a new layer
			currentLayer = new TileLayer();
			currentLayer.name = XmlUtil.getStringAttribute(node, "name");
			currentLayer.height = XmlUtil.getIntAttribute(node, "height");
			currentLayer.width = XmlUtil.getIntAttribute(node, "width");
			// Relies on the map element's tile size having been read.
			currentLayer.pixelWidth = currentLayer.width*tileWidth;
			currentLayer.pixelHeight = currentLayer.height*tileHeight;
			cellIndex = 0;
			currentLayer.cells = new TileCell[currentLayer.width*currentLayer.height];
			LayerEntry e = new LayerEntry();
			e.tileLayer = currentLayer;
			layerEntries.add(e);
		}
		else if(nodeName.compareTo("objectgroup") == 0) {
			inMap = false;
			// Create a new layer
			currentGroup = new ObjectGroup();
			currentGroup.name = XmlUtil.getStringAttribute(node, "name");
			LayerEntry e = new LayerEntry();
			e.objectGroup = currentGroup;
			layerEntries.add(e);
			
			// Records this group's position so drawLayers can split there; a later group with the
			// same name replaces it.
			if(currentGroup.name.compareTo("Waypoints") == 0)
				waypointsIndex = layerEntries.size() - 1;
		}
		
		if(node.hasChildNodes()) {
			Node currentNode;
			Node child = node.getFirstChild();
			int nodeCount = 0;
			NodeList list = node.getChildNodes();
			int nodeListLen = list.getLength();
			// Children are visited by index through getChildNodes, stopping after nodeListLen of
			// them.
			while(child != null)	{
				parseNode(child);
				nodeCount++;
				if(nodeCount >= nodeListLen)
					break;
				try {
					currentNode = list.item(nodeCount);
				child = currentNode;
				}
				catch(Exception e) {e.printStackTrace();};
			}
		}
	}
	
	/**
	 * Parses an external tileset file with inExternalTileset set, so its tileset and image
	 * elements fill the currentTileset created by the map's tileset element; the flag is cleared
	 * afterwards even if parsing failed.
	 */
	void loadTileset(String filename) {
		inExternalTileset = true;
		
		DocumentBuilder builder = null;
		try {
			builder = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch(Exception e) {};
	
		try {
			InputStream in = null;
			if(!GameActivity.useExternalStorage)
			{	
				if(activity.useExpansionFile)
				{
					in = activity.expansionFile.getInputStream(filename);
				}
				else
				{
					AssetManager assets = activity.getAssets();
					in = assets.open(filename);
				}
			}
			else
			{
				File sdDir = Environment.getExternalStorageDirectory();
				filename = sdDir.getAbsolutePath() + "/" + GameActivity.assetPrefix + filename;
				in = new FileInputStream(filename);
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
			StringBuilder content = new StringBuilder();
			while ((line = reader.readLine()) != null)
			{
				content.append(line);
			}
			
			Document document = builder.parse(new InputSource(new StringReader(content.toString())));
			parseNode(document.getDocumentElement());
			in.close();
		}
		catch(Exception ex) { ex.printStackTrace(); };
		inExternalTileset = false;
	}
}
