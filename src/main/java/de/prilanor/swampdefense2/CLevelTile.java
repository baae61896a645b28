/*
 * Holds per-tile state: type, tower occupancy and rotation.
 */
package de.prilanor.swampdefense2;

public class CLevelTile 
{
	int type;
	boolean towerPlaced=false;
	float rotate=0;

}
