package de.prilanor.swampdefense2;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CGameLoopScreen extends GameScreen
{
	CTower[] tower;
	public CEnemy[] enemy;
	public int money;
	public int lives;
	public int wave;
	public int currentWaveMaxEnemy;
	public float enemyLevelFactor;
	int neededSpawnedEnemies;
	
	float gameTime;	
	
	float newWaveTimer;
	
	CEnemyType EnemyType1;
	CEnemyType EnemyType2;
	CEnemyType EnemyType3;
	CEnemyType EnemyType4;
	CEnemyType EnemyType5;
	CEnemyType EnemyType6;
	CEnemyType EnemyType7;
	CEnemyType EnemyType8;
	CEnemyType EnemyType9;
	CEnemyType EnemyType10;
	CEnemyType EnemyType11;
	CEnemyType boss1Type;
	CEnemyType boss2Type;
	CEnemyType boss3Type;
	CEnemyType boss4Type;
	
	CTowerType TowerType1, TowerType2, TowerType3, TowerType4, TowerType5, TowerType6, TowerType7, TowerType8, TowerType9;
	CTowerType BlockTowerType1, BlockTowerType2, BlockTowerType3, SupportTowerType1, SupportTowerType2;
	
	int cGamerscore;
	
	CTimedSound[] explosionSnd;
	
	public int spentMoney;
	
	CLevel currentLevel;
	
	SwampDefense2Activity mainGame;
	
	/**
	 * Restores a saved game. initGameLoop runs first so the parsed values below overwrite its
	 * defaults. Returns false only when the file cannot be opened.
	 */
	public boolean loadGameWave(String filename)
	{
		xmlDoc doc = MiscHelper.openDoc(filename);		
		if (doc == null)
			return false;

		Element e = MiscHelper.loadDoc(doc);		
		
		initGameLoop(mainGame.currentLevel);
		
		money = MiscHelper.parseIntegerOfElementAttribute(e, "money");
		spentMoney = MiscHelper.parseIntegerOfElementAttribute(e, "spentMoney");
		cGamerscore = MiscHelper.parseIntegerOfElementAttribute(e, "cGamerscore"); 
		lives = MiscHelper.parseIntegerOfElementAttribute(e, "lives");
		wave = MiscHelper.parseIntegerOfElementAttribute(e, "wave");
		killedEnemy = MiscHelper.parseIntegerOfElementAttribute(e, "killedEnemy");
		lostEnemy = MiscHelper.parseIntegerOfElementAttribute(e, "lostEnemy");				
		gameTime = MiscHelper.parseFloatOfElementAttribute(e, "gameTime");
		currentLevelArrayIndex = MiscHelper.parseIntegerOfElementAttribute(e, "currentLevelArrayIndex");
		

		NodeList elements = e.getElementsByTagName("Tower");
		for (int i = 0; i < elements.getLength(); i++)
		{
			Node n = elements.item(i);
			NamedNodeMap map = n.getAttributes();
							
			// Each saved tower takes the first free slot. If all maxTower slots are occupied, the
			// saved tower is dropped.
			for(int j = 0; j < maxTower; j++)
			{
				if( tower[j].isThere == true)
					continue;
			
				// Type codes 1 to 9 are the regular towers, 10 to 12 the block towers, and 13 to
				// 14 the support towers.
				switch ( MiscHelper.parseIntegerOfNamedNodeMapItem(map, "type") )
				{
					case 1:
						tower[j].init(TowerType1);
					break;
					case 2:
						tower[j].init(TowerType2);
					break;
					case 3:
						tower[j].init(TowerType3);
					break;
					case 4:
						tower[j].init(TowerType4);
					break;
					case 5:
						tower[j].init(TowerType5);
					break;
					case 6:
						tower[j].init(TowerType6);
					break;
					case 7:
						tower[j].init(TowerType7);
					break;
					case 8:
						tower[j].init(TowerType8);
					break;
					case 9:
						tower[j].init(TowerType9);
					break;
					case 10:
						tower[j].init(BlockTowerType1);
					break;
					case 11:
						tower[j].init(BlockTowerType2);
					break;
					case 12:
						tower[j].init(BlockTowerType3);
					break;
					case 13:
						tower[j].init(SupportTowerType1);
					break;
					case 14:
						tower[j].init(SupportTowerType2);
					break;
				}
				
				int x = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "XPos");
				int y = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "YPos");
				tower[j].setTilePos(x, y);
				// upgrade is applied after init so the stats match the saved level.
				tower[j].upgrade( MiscHelper.parseIntegerOfNamedNodeMapItem(map, "level")); //für die Stats
				tower[j].lifeTime = MiscHelper.parseFloatOfNamedNodeMapItem(map, "lifeTime"); 
				
				tower[j].setRotation(MiscHelper.parseFloatOfNamedNodeMapItem(map, "rotation")); //aktuelle Rotation setzen
				tower[j].currentRotation = MiscHelper.parseFloatOfNamedNodeMapItem(map, "currentRotation");
				
				break;
			}			
		}
		
		// initNewWave rebuilds the enemy array for the saved wave and overwrites
		// neededSpawnedEnemies. For that reason, both values are read back from the file only
		// after this call.
		initNewWave(wave);
		//zurücksetzen wegen init(..) ;)
		newWaveTimer = MiscHelper.parseFloatOfElementAttribute(e, "newWaveTimer");
		neededSpawnedEnemies = MiscHelper.parseIntegerOfElementAttribute(e, "neededSpawnedEnemies");
			
		
		elements = e.getElementsByTagName("Enemy");
		for (int i = 0; i < elements.getLength(); i++)
		{
			Node n = elements.item(i);
			NamedNodeMap map = n.getAttributes();
				
			for(int j = 0; j < currentWaveMaxEnemy; j++) 
			{
				if (enemy[j].isThere == true)
					continue;
				
				float health = MiscHelper.parseFloatOfNamedNodeMapItem(map, "health");
				float currentShield = MiscHelper.parseFloatOfNamedNodeMapItem(map, "currentShield");
				int index = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "index");				
				float slowTime = MiscHelper.parseFloatOfNamedNodeMapItem(map, "slowtime");
				float rotation = MiscHelper.parseFloatOfNamedNodeMapItem(map, "rotation");
				float currentRotation = MiscHelper.parseFloatOfNamedNodeMapItem(map, "currentRotation");
				int waypoint = MiscHelper.parseIntegerOfNamedNodeMapItem(map, "waypoint");
				float posx = MiscHelper.parseFloatOfNamedNodeMapItem(map, "XPos");
				float posy = MiscHelper.parseFloatOfNamedNodeMapItem(map, "YPos");
				
				// The saved index selects the enemy type from enemiesLevelArray, which initNewWave
				// has just rebuilt. The index must be below currentWaveMaxEnemy.
				enemy[j].init( enemiesLevelArray[index], index );
				enemy[j].slowTime = slowTime;
				enemy[j].currentWayPoint = waypoint;
				enemy[j].setPos(posx, posy);
				enemy[j].rotation = rotation;
				enemy[j].currentRotation = currentRotation;
				enemy[j].setCurrentHealth(health);
				enemy[j].currentShield = currentShield;
				
				break;
			}
			
		}
		
		return true;
	}
	
	int currentLevelArrayIndex;
	int lostEnemy;
	
	int killedEnemy;
	int fastForward;
	
	Vector2 tmpVec;
	
	boolean isBossinWave;
	
	int maxTower;
	
	// resisted bullet types deal half damage
	public int getDamage(CEnemy enemy, CBulletType bulletType, int damage)
	{
		// Integer halving truncates, so a damage of 7 becomes 3.
		if( enemy.type.bulletResistend == null)
			return damage;
		
		for(int i = 0; i < enemy.type.bulletResistend.length; i++)
			if (enemy.type.bulletResistend[i] == bulletType)
				return (int) (damage / 2.0f);
		
		return damage;
	}
	

	
	/**
	 * Returns the enemy farthest from pos, strictly inside range. Returns null if there is none.
	 * An enemy at distance 0 is never chosen because the comparison is strict against a start of
	 * 0.
	 */
	public CEnemy getFarestEnemy(Vector2 pos, float range)
	{

		CEnemy nearestEnemy = null;
		
		float farestDistance = 0;
		for(int i = 0; i < currentWaveMaxEnemy; i++)
		{
			if (enemy[i].isThere)
			{
				Vector2.Add(enemy[i].pos, Vector2.Zero, tmpVec);
				tmpVec.Sub( pos );
				float length = tmpVec.Length();
				
				if (length > farestDistance)
				{
					if (length < range)
					{
						farestDistance = length;
						nearestEnemy = enemy[i];
						
	
					}					
				}
			}
			
		}
		
		return nearestEnemy;
	}
	
	/**
	 * Only enemies with fireTime <= 0 qualify. If none does, this falls back to getNearestEnemy
	 * with the same arguments.
	 */
	public CEnemy getNearestNotFlameEnemy(Vector2 pos, float minRange, float range, Vector2 firePoint)
	{

		CEnemy nearestEnemy = null;
		
		float shortestDistance = 1000000000;
		float currentDistance = 1000000000;
		for(int i = 0; i < currentWaveMaxEnemy; i++)
		{
			if (enemy[i].isThere)
			{
				Vector2.Add(enemy[i].pos, Vector2.Zero, tmpVec);
				
				
				tmpVec.Sub( pos );
				float length = tmpVec.Length();
				
				// An enemy is considered only when it is nearer to pos than every enemy checked
				// before it. Among those inside [minRange, range], the one with the smallest
				// squared distance to firePoint wins.
				if (length < shortestDistance)
				{
					if (length <= range && length >= minRange)
					{
						Vector2.Sub(firePoint, enemy[i].pos, tmpVec);
						float l = tmpVec.LengthSquared();
						
						if (l < currentDistance && enemy[i].fireTime <= 0)
						{
							currentDistance = l;
							nearestEnemy = enemy[i];
						}
						
					}
					shortestDistance = length;
				}
			}
			
		}
		
		if (nearestEnemy == null)
		{
			nearestEnemy = getNearestEnemy(pos, minRange, range, firePoint);
		}
		
		return nearestEnemy;
	}
	
	public CEnemy getNearestEnemy(Vector2 pos, float minRange, float range, Vector2 firePoint)
	{

		CEnemy nearestEnemy = null;
		
		float shortestDistance = 1000000000;
		float currentDistance = 1000000000;
		for(int i = 0; i < currentWaveMaxEnemy; i++)
		{
			if (enemy[i].isThere)
			{
				Vector2.Add(enemy[i].pos, Vector2.Zero, tmpVec);
				
				
				tmpVec.Sub( pos );
				float length = tmpVec.Length();
				
				if (length < shortestDistance)
				{
					if (length <= range && length >= minRange)
					{
						Vector2.Sub(firePoint, enemy[i].pos, tmpVec);
						float l = tmpVec.LengthSquared();
						
						if (l < currentDistance)
						{
							currentDistance = l;
							nearestEnemy = enemy[i];
						}
						
					}
					shortestDistance = length;
				}
			}
			
		}
		
		return nearestEnemy;
	}
	
	// prefers the nearest enemy that is not slowed yet, otherwise the fastest one in range
	public CEnemy getFastestEnemy(Vector2 pos, float range)
	{
		List<CEnemy> fastEnemys = new ArrayList<>();
		List<CEnemy> toSlowEnemys = new ArrayList<>();
		for(int i = 0; i < currentWaveMaxEnemy; i++)
		{
			if (enemy[i].isThere)
			{
				Vector2.Add(enemy[i].pos, Vector2.Zero, tmpVec);
				tmpVec.Sub( pos );
				

			
				// range is compared with the squared distance, so a range of 100 covers a radius
				// of 10.
				if (tmpVec.LengthSquared() <= range)
				{
					if (enemy[i].slowTime <= 0)
						toSlowEnemys.add(enemy[i]);
					
					fastEnemys.add(enemy[i]);
				}
			}
			
		}
		
		CEnemy nearEnemy = null;
		float shortestDistance = 1000000000;
		
		for(CEnemy current : toSlowEnemys)
		{
			Vector2.Add(current.pos, Vector2.Zero, tmpVec);
			tmpVec.Sub( pos );
			float length = tmpVec.LengthSquared();
			
			if (length < shortestDistance)
			{
				shortestDistance = length;
				nearEnemy = current;
			}
		}

		if (nearEnemy != null)
			return nearEnemy;
		

		float speed = 0;
		for(CEnemy current : fastEnemys)
		{
			// Ties keep the earlier enemy. An enemy with walkSpeed 0 is never picked here.
			if (current.walkSpeed > speed)
			{
				speed = current.walkSpeed;
				nearEnemy = current;
			}
			
		}
		
		
		return nearEnemy;
	}
	
	/**
	 * range is compared with the squared distance, as in getFastestEnemy. Returns null if no enemy
	 * is in range.
	 */
	public CEnemy getSlowestEnemy(Vector2 pos, float range)
	{

		CEnemy nearestEnemy = null;
		
		float speed = 9999999;
		for(int i = 0; i < currentWaveMaxEnemy; i++)
		{
			if (enemy[i].isThere)
			{
				Vector2.Add(enemy[i].pos, Vector2.Zero, tmpVec);
				
				
				tmpVec.Sub( pos );


				
				if (tmpVec.LengthSquared() <= range)
				{
					if (enemy[i].walkSpeed < speed)
					{
						speed = enemy[i].walkSpeed;
						nearestEnemy = enemy[i];
					}

				}
			}
			
		}
		
		return nearestEnemy;
	}
	
	float bountyFactor;
	public void reportDestroyEnemy(CEnemy enemy, boolean failed)
	{
		if (failed == false)
		{
			// The compound assignment truncates to int. For example, a bounty of 15 with a factor
			// of 1.5 adds 22.
			money += enemy.bounty * bountyFactor;
			mainGame.statistics.addKilledEnemys();
			
			// Killing a boss adds gamerscore: 60 on hard levels and 40 otherwise.
			if (enemy.type == boss1Type || enemy.type == boss2Type || enemy.type == boss3Type || enemy.type == boss4Type)
				if (currentLevel.hard)
					cGamerscore += 60;
				else
					cGamerscore += 40;
			killedEnemy++;

			int rand = SwampDefense2Activity.randomNext(100);
	    	if (rand > 66)
	    		explosionSnd[0].play();
	    	else
	    		if (rand > 33)
	    			explosionSnd[1].play();
	    		else
	    			explosionSnd[2].play();

		}
		else
		{

			lostEnemy++;
			// Losing an enemy turns fast forward off.
			fastForward = 0;
			mainGame.statistics.addFailedEnemys();
		}
		
		// Every tower drops this enemy as its target, so no tower keeps aiming at a removed enemy.
		for(int i = 0; i < maxTower; i++)
		{
			if (tower[i].isThere)
				tower[i].clearTarget(enemy);
		}
		
		indicateDestroy( (int)(enemy.pointRect.Width * 1.5f), enemy.pos );
	
	}


	
	CEnemyType[] enemiesLevelArray;
	
	/**
	 * Maps level codes to enemy types in order. Codes 1 to 11 are normal types and 100 to 103 are
	 * bosses. Unknown codes are skipped without using a slot, which leaves the trailing slots
	 * null. More known codes than currentWaveMaxEnemy overflow the array.
	 */
	public void initEnemysLevelArray( Vector<Integer> enemys )
	{
		int currentIndex = 0;
		for(int i : enemys)
		{
			switch(i)
			{
				case 1:
					enemiesLevelArray[currentIndex++] = EnemyType1;
				break;
				case 2:
					enemiesLevelArray[currentIndex++] = EnemyType2;
				break;
				case 3:
					enemiesLevelArray[currentIndex++] = EnemyType3;
				break;
				case 4:
					enemiesLevelArray[currentIndex++] = EnemyType4;
				break;
				case 5:
					enemiesLevelArray[currentIndex++] = EnemyType5;
				break;
				case 6:
					enemiesLevelArray[currentIndex++] = EnemyType6;
				break;
				case 7:
					enemiesLevelArray[currentIndex++] = EnemyType7;
				break;
				case 8:
					enemiesLevelArray[currentIndex++] = EnemyType8;
				break;
				case 9:
					enemiesLevelArray[currentIndex++] = EnemyType9;
				break;
				case 10:
					enemiesLevelArray[currentIndex++] = EnemyType10;
				break;
				case 11:
					enemiesLevelArray[currentIndex++] = EnemyType11;
				break;
				case 100:
					enemiesLevelArray[currentIndex++] = boss1Type;
				break;
				case 101:
					enemiesLevelArray[currentIndex++] = boss2Type;
				break;
				case 102:
					enemiesLevelArray[currentIndex++] = boss3Type;
				break;
				case 103:
					enemiesLevelArray[currentIndex++] = boss4Type;
				break;				
				
			}
		}
	}
	
	
	public void initNewWave(int wave)
	{
		this.wave = wave;
		
		// Wave numbers wrap around the level's wave list. With maxWaves 10, wave 12 uses the
		// definition of wave 2.
		int currentWave = ((this.wave-1) % mainGame.currentLevel.maxWaves)+1;
					

		
			// The enemy pool and the spawn count start equal to the wave size.
			currentWaveMaxEnemy= 	neededSpawnedEnemies = mainGame.currentLevel.getWaveMaxEnemy(currentWave);
			enemyLevelFactor = mainGame.currentLevel.getEnemyLevelFactor(currentWave);
			
			// Fresh arrays replace those of the previous wave, so any enemies still in the old
			// pool are discarded.
			enemy = new CEnemy[ currentWaveMaxEnemy ];
			currentLevelArrayIndex = 0;
			enemiesLevelArray =  new CEnemyType[ currentWaveMaxEnemy ];
			
			for(int i = 0; i < currentWaveMaxEnemy; i++)
			{
				enemy[i] = new CEnemy(mainGame);		
			}
			Vector<Integer> enemys = mainGame.currentLevel.getEnemyWaveTypes(currentWave);
			for(int i : enemys)
			{
				// Any code of 100 or higher marks a boss wave. This method only ever sets
				// isBossinWave to true.
				if (i >= 100)
				{
					isBossinWave = true;
					break;
				}
			}
			initEnemysLevelArray( enemys );
			
	}

}
