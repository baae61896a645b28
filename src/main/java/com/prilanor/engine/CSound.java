/*
 * Loads one clip into the GameActivity's shared SoundPool and plays it at full volume. The
 * constructors try several file names until one loads; if every attempt fails, sound stays 0 and
 * the stack trace is printed. Each play variant returns -1 when sound is off or there is no pool,
 * and otherwise returns what SoundPool.play gives or 0 when throttled.
 */
package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CSound {
	
	int sound;
	GameActivity mainGame;
	public int loop;
	float pitch;
	
	/**
	 * Without the SD card, the file is opened as an asset descriptor from the expansion zip or
	 * from the APK assets. On the SD card, the exists check turns a missing file into an
	 * IOException, so the caller can move on to the next name.
	 */
	private int loadSound(String filename,int priority) throws IOException
	{
		if (GameActivity.onSDCard==false)
		{
			AssetFileDescriptor afd;
			
			if (mainGame.dataIsInZip)
			{
				afd = mainGame.expansionFile.getAssetFileDescriptor(filename);
			}
			else
			{
				afd = mainGame.getAssets().openFd(filename);
			}
			
			int id = mainGame.soundPool.load(afd, priority);
			afd.close();
			
			return id;
		}
		else
		{
			File f = new File(filename);
			if (f.exists()==false)
				throw new IOException();
			return mainGame.soundPool.load(filename,priority);
		}
	}
	
	/**
	 * Tries name.wav, then the bare name, then name.ogg, catching any Exception. The priority
	 * overload stops after the bare name and catches only IOException. With a null pool, both
	 * constructors return early and pitch and loop stay 0.
	 */
	public CSound(GameActivity m,String name)
	{
		mainGame = m;
		if (mainGame.soundPool==null)
			return;
		
		String externalPaht = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		try {
			sound = loadSound(((GameActivity.onSDCard?externalPaht+"/"+GameActivity.SDCardDirectory:"")+name+".wav"),1);
		} catch (Exception e) {
			try {
				sound = loadSound(((GameActivity.onSDCard?externalPaht+"/"+GameActivity.SDCardDirectory:"")+name),1);
			} catch (Exception e2) {
				try {
					sound = loadSound(((GameActivity.onSDCard?externalPaht+"/"+GameActivity.SDCardDirectory:"")+name+".ogg"),1);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}
		}
		
		pitch = 1;
		loop = 0;
	}
	
	public CSound(GameActivity m,String name,int priority)
	{
		mainGame = m;
		if (mainGame.soundPool==null)
			return;
		
		String externalPaht = Environment.getExternalStorageDirectory().getAbsolutePath();
		
		try {
			sound = loadSound(((GameActivity.onSDCard?externalPaht+"/"+GameActivity.SDCardDirectory:"")+name+".wav"),priority);
		} catch (IOException e) {
			try {
				sound = loadSound(((GameActivity.onSDCard?externalPaht+"/"+GameActivity.SDCardDirectory:"")+name),priority);
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
		
		pitch = 1;
		loop = 0;
	}
	
	/**
	 * i is a stream ID returned by play, not the loaded sound ID.
	 */
	public void stop(int i)
	{
		if (mainGame.soundPool==null)
			return;
		
		mainGame.soundPool.stop(i);
	}

	public int play()
    {
		if (mainGame.noSound || mainGame.soundPool==null)
			return -1;
		
    	pitch = 1;
    	loop = 0;
    	
    	// The throttle lives on mainGame, so it is shared by all sounds: one play resets
    	// nextSoundPlay to 0, and later calls return 0 until that value is above 0.1 again.
    	if (mainGame.soundPoolWorkaround)
    	{
	        if (mainGame.nextSoundPlay > 0.1f)//SoundPool workaround: throttle playback
	        {
	        	mainGame.nextSoundPlay = 0;
		        return mainGame.soundPool.play(sound, 1, 1, 1, 0, 1);
	        }
	        else
	        	return 0;
    	}
    	else
    	{
	        return mainGame.soundPool.play(sound, 1, 1, 1, 0, 1);
    	}
    }
    
    public int play(float pitch)
    {
    	if (mainGame.noSound || mainGame.soundPool==null)
			return -1;
    	
    	this.pitch = pitch;
    	loop = 0;
    	
    	if (mainGame.soundPoolWorkaround)
    	{
	        if (mainGame.nextSoundPlay > 0.1f)//SoundPool workaround: throttle playback
	        {
	        	mainGame.nextSoundPlay = 0;
		        return mainGame.soundPool.play(sound, 1, 1, 1, 0, pitch);
	        }
	        else
	        	return 0;
    	}
    	else
    	{
	        return mainGame.soundPool.play(sound, 1, 1, 1, 0, pitch);
    	}
    }
    
    /**
     * loop follows SoundPool: 0 plays once, -1 repeats forever and n plays n extra times.
     */
    public int play(int loop,float pitch)
    {
    	if (mainGame.noSound || mainGame.soundPool==null)
			return -1;
    	
    	this.pitch = pitch;
    	this.loop = loop;
    	
    	if (mainGame.soundPoolWorkaround)
    	{
	        if (mainGame.nextSoundPlay > 0.1f)//SoundPool workaround: throttle playback
	        {
	        	mainGame.nextSoundPlay = 0;
		        return mainGame.soundPool.play(sound, 1, 1, 1, loop, pitch);
	        }
	        else
	        	return 0;
    	}
    	else
    	{
	        return mainGame.soundPool.play(sound, 1, 1, 1, loop, pitch);
    	}
    }
}
