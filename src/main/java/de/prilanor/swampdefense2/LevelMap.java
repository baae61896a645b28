/*
 * Describes one level. The constructor derives the map and thumbnail resource paths from a
 * zero-based index and a small/large flag. load() later reads the map through a MapReader, builds
 * the waypoints, fills the path grid and trims each waypoint path. The reader field doubles as the
 * loaded marker, so path queries need load() first.
 */
package de.prilanor.swampdefense2;

import java.util.Vector;

import engine.Texture;

public class LevelMap {
	
	public int mapWidth;
	public int mapHeight;
	
	public Tile tiles[][];
	public Waypoints waypoints;
	
	public boolean loaded = false;
	
	Texture thumbnail = null;
	
	boolean initialized = false;
	
	int levelIndex;
	SwampDefense2Activity activity;
	
	String levelNumber;
	
	public String mapPath;
	public String thumbnailPath;
	
	public int segmentCount;
	
	public boolean active;
	public boolean completed;
	
	Vector pendingItems;
	
	MapReader reader;
	
	public LevelMap(SwampDefense2Activity activity, int levelNumber, boolean small){
		levelIndex = levelNumber;
		this.activity = activity;
		
		// Index 0 becomes "1", so small level 0 gives mapPath "level/smap1" and thumbnailPath
		// "gfx/levelThumbs/s1".
		this.levelNumber = Integer.toString(levelNumber + 1);
		
		if(small == false){
			this.mapPath = "level/map";
		}else{
			this.mapPath = "level/smap";
		}
		this.mapPath = mapPath + this.levelNumber;
		this.thumbnailPath = "gfx/levelThumbs/";
		if(small == false){
			this.thumbnailPath = thumbnailPath + this.levelNumber;
		}else{
			this.thumbnailPath = thumbnailPath + "s" + this.levelNumber;
		}
		// Provisional count from the map file; load() replaces it with the number of paths
		// actually read.
		int segments = MapReader.countProperties(this.activity, this.mapPath);
		this.segmentCount = segments;

		this.active = true;
		
		this.completed = false;
		
		pendingItems = new Vector();
	}
	
	public void releaseThumbnail(){
		if(this.thumbnail != null)
			activity.graphics.releaseTexture(thumbnail);
		// Nulling the field means a second call releases nothing.
		thumbnail = null;
	}
	
	public float getSpeedMultiplier(int segmentNr){
		
		if(pendingItems.size() > 0){
			// the pending entry can never be used here, so this always fails
			items.ItemCast.check(pendingItems.elementAt(0));
			throw new NullPointerException();
		}
		return 1.0f;
	}
	
	public Vector getWaypointPath(int pathNr){
		// pathNr is one-based, so 1 reads the first path; this throws if load() has not run.
		return ((Vector)reader.propertyValues.elementAt(pathNr - 1));
	}
		
	public int getWaypointCount(int pathNr){
		return ((Vector)reader.propertyValues.elementAt(pathNr - 1)).size();
	}
		
	public void load(){
		
		// Repeat calls do nothing once a reader exists.
		if(reader != null)
			return;
		
		reader = new MapReader(activity);
		reader.loadMap(mapPath);
		
		this.waypoints = reader.buildRegion("Waypoints");
		
		reader.fillPathGrid(this);
		
		// Ids are collected and removed after each inner loop, because removing from a Vector
		// while iterating it would throw.
		Vector<Integer> pendingRemovals = new Vector<Integer>();
		
		for(Vector path : (Vector<Vector>) reader.propertyValues){
			for(Integer id : (Vector<Integer>) path){
				// only ids 1-11 and 100-103 stay in the path
				if(id >= 1 && id <= 11){
					continue;
				}
				else if(id >= 100 && id <= 103){
					continue;
				}
				pendingRemovals.add(id);
			}
			// remove(Object) drops the first equal element, so an id listed twice is queued twice
			// and removed twice.
			for(Integer id : pendingRemovals)
				path.remove(id);
			
			pendingRemovals.clear();
		}
		pendingRemovals.clear();
		
		this.segmentCount = this.reader.propertyValues.size();
	}
	
	public void loadThumbnail(){
		thumbnail = activity.graphics.loadTexture(thumbnailPath);
	}
	
}
