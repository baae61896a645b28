/*
 * Holds the values shared by every enemy of one kind. All of them are passed to the constructor
 * except the path, which setWaypoints attaches later. wayPoints stays null until that call.
 */
package de.prilanor.swampdefense2;

import com.prilanor.engine.CAnimObject;

public class CEnemyType {
	public CWaypoints wayPoints;
	public CAnimObject anim;
	public CAnimObject speedReducer;
	public float walkSpeed;
	public int health;
	public float healtFactor;
	public int bounty;
	public int deciLives;
	public CBulletType[] bulletResistend;

	public CEnemyType(int deciLives, int health, float healtFactor, float walkSpeed,
			CAnimObject anim, CAnimObject speedReducer, int bounty, CBulletType[] bulletResistend)
	{
		this.deciLives = deciLives;
		this.health = health;
		this.healtFactor = healtFactor;
		this.walkSpeed = walkSpeed;
		this.anim = anim;
		this.speedReducer = speedReducer;
		this.bounty = bounty;
		this.bulletResistend = bulletResistend;
	}

	public void setWaypoints(CWaypoints wayPoints)
	{
		this.wayPoints = wayPoints;
	}
}
