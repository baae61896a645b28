/*
 * Describes one level: the constructor derives map and thumbnail paths from the zero-based id and
 * reads only the wave count, and loadLevel parses the full map, waypoints and tile array on first
 * use. Thumbnails load and free separately, and wave queries use 1-based numbers after loadLevel.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.Texture2D;

import java.util.Vector;

public class CLevel 
{
	public boolean isBonusLevel=false;
	CTiledMap tilemap;
	public int maxWaves;
	public CLevelTile[][] levelArray;
	public boolean locked;
	public String filename;
	public int highscore;
	String levelNumber;
	public String thumbFilename;
	Texture2D levelThumb=null;
	int index;
	SwampDefense2Activity mainGame;
	public CWaypoints waypoints;
	public boolean nextLevelUnlocked;
	Vector<CEnemyLevelFactor> levelFactor;
	public String levelFileName;
	boolean hard=false;
	public int enemyWaveTypesCount;
	public int enemyWavesTypes[];
	public int maxWave;

	public CLevel(SwampDefense2Activity mainGame,int id,boolean secretLevel)
	{
		index=id;
		this.mainGame=mainGame;
		// The shown number is id+1, so id 0 gives level/map1, or level/smap1 with thumbnail s1 for
		// a secret level.
		levelNumber=Integer.toString(id+1);
		if (!secretLevel)
			filename="level/map";
		else
			filename="level/smap";
		filename+=levelNumber;
		thumbFilename="gfx/levelThumbs/";
		if (!secretLevel)
			thumbFilename+=levelNumber;
		else
			thumbFilename+="s"+levelNumber;
		this.maxWaves=CTiledMap.loadWaveCount(mainGame,filename);
		this.locked=true;
		nextLevelUnlocked=false;
		this.levelFactor=new Vector<CEnemyLevelFactor>();
	}
	public void loadLevel()
	{	
		// Loads only once; later calls keep the existing map and filtered waves.
		if (tilemap!=null)
			return ;
		
		tilemap=new CTiledMap(mainGame);
		tilemap.load(filename);
		waypoints=tilemap.getWaypoints("Waypoints");		
		tilemap.getLevelArray(this);
		// Unknown ids are collected and removed after each inner loop, because removing from a
		// Vector while iterating it throws ConcurrentModificationException.
		Vector<Integer> removeEntry=new Vector<Integer>();
		for (Vector<Integer> wave: tilemap.waves)
		{
			for (Integer enemy: wave)
			{
				int dmgTypes=enemy;
				switch (dmgTypes)//keep known enemy ids, collect all others for removal
				{
				case 1:
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					break;
				case 7:
					break;
				case 8:
					break;
				case 9:
					break;
				case 10:
					break;
				case 11:
					break;
				case 100:
					break;
				case 101:
					break;
				case 102:
					break;
				case 103:
					break;
				default:
					removeEntry.add(enemy);
					break;
				}
			}
			for (Integer i: removeEntry)
			{
				// Removes by value, dropping the first equal element; one entry per occurrence
				// clears duplicates too.
				wave.remove(i);
			}
			removeEntry.clear();
		}
		removeEntry.clear();
			
		// Replaces the header count from the constructor with the number of waves actually loaded.
		maxWaves=tilemap.waves.size();
	}
	
	public void loadLevelInfos()
	{
		levelThumb=mainGame.Content.LoadManagedTexture2D(thumbFilename);	
	}
	public void freeLevelInfos()
	{
		if (levelThumb!=null)
			mainGame.Content.deleteTexture(levelThumb);
		levelThumb=null;
	}
	public Vector<Integer> getEnemyWaveTypes(int num)
	{		
		return tilemap.waves.elementAt(num-1);
	}
	public int getWaveMaxEnemy(int wavenum) //from 1 to maxWaves
	{
		int num=tilemap.waves.elementAt(wavenum-1).size();
		return num;
	}
	public float getEnemyLevelFactor(int wave)
	{
		if (this.levelFactor.size()>0)
		{
			CEnemyLevelFactor factor=this.levelFactor.elementAt(0);
			// Expects entries sorted by ascending wave: with (3, 1.5) and (6, 2.0), wave 2 gives
			// 1.0, wave 5 gives 1.5 and wave 7 gives 2.0.
			if (factor.wave>wave)
				return 1.0f;

			for (int i=0;i<this.levelFactor.size();i++)
			{
				if (this.levelFactor.elementAt(i).wave>wave)
				{
					return factor.factor;
				}
				else 
					factor=this.levelFactor.elementAt(i);
				
			}
			return factor.factor;
		}
		return 1.0f;
	}
	
	
	

	

}
