/*
 * Loads animation data from a path, builds one EEntity per entity with all of them sharing one
 * file system, and then updates, draws and switches animations on all of them together. It starts
 * paused, so update does nothing until play or resume.
 */
package com.prilanor.engine;

import java.util.LinkedList;
import java.util.List;

public class CSpriterAnim {
	
	Data data;
	EFileSystem fs;
	List<EEntity> entities = new LinkedList<EEntity>();
	boolean m_isPaused = true;
	
	int currentAnimationIndex = 0;
	
	public CSpriterAnim()
	{
		fs = new EFileSystem();
	}
	
	public void load(String path)
	{
		data = new Data(path);
		fs.load(data);
		
		for(Data.Entity ent: data.entities.values())
		{
			EEntity pent = new EEntity(data, ent.id);
			pent.setFileSystem(fs);
			entities.add(pent);
		}
	}
	
	public void update(float dt)
	{
		if (m_isPaused)
			return;
		
		for(EEntity ent: entities)
		{
			// dt is in seconds and becomes truncated milliseconds, so 0.0167 turns into 16.
			ent.update((int) (dt*1000.0f));
		}
	}
	
	public void draw(float x,float y)
	{
		draw(x, y, 0, 1, 1, null);
	}
	
	public void draw(float x,float y,float angle)
	{
		draw(x, y, angle, 1, 1, null);
	}
	
	public void draw(float x,float y,float angle,float sx,float sy)
	{
		draw(x, y, angle, sx, sy, null);
	}
	
	public void draw(float x,float y,float angle,float sx,float sy,Color c)
	{
		for(EEntity ent: entities)
		{
			ent.draw(x, y,angle,sx,sy,c);
		}
	}
	
	public void setLoop(boolean loop)
	{
		for(EEntity ent: entities)
		{
			// Acts on the animation at currentAnimationIndex, which the play methods set.
			ent.getAnimation(currentAnimationIndex).looping = loop?"true":"false";
		}
	}
	
	public void play(int id)
	{
		m_isPaused=false;
		
		for(EEntity ent: entities)
		{
			ent.startAnimation(id);
			currentAnimationIndex = id;
		}
	}
	
	public void play(String id)
	{
		m_isPaused=false;
		
		for(EEntity ent: entities)
		{
			ent.startAnimation(id);
			// The index ends up as the last entity's resolved animation.
			currentAnimationIndex = ent.animation;
		}
	}
	
	public void pause()
	{
		m_isPaused = true;
	}
	
	public void resume()
	{
		m_isPaused = false;
	}
	
	/**
	 * data is only set by load, so this must follow a load call.
	 */
	public void dispose()
	{
		entities.clear();
		fs.clear();
		data.clear();
	}
	
}
