package com.prilanor.engine;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Counts consecutive days of use in the private file "licence".
 */
public abstract class CDailyReward {
	static Long lastDay=0L,dayMillis=86400000L; //24*60*60*1000;
	public static int rewardCount=0;
	static GameActivity game;
	
	static Long startOfToday() {
		Calendar date = Calendar.getInstance();
		date.set(Calendar.HOUR_OF_DAY, 0);
		date.set(Calendar.MINUTE, 0);
		date.set(Calendar.SECOND, 0);
		date.set(Calendar.MILLISECOND, 0);

		return date.getTime().getTime();
	}
	
	/**
	 * Layout: a 64-byte block whose first 8 bytes hold lastDay (big-endian, ByteBuffer's default),
	 * then a 32-byte block whose first 4 bytes hold rewardCount. A read failure leaves the defaults.
	 */
	public static void onCreate(GameActivity hostActivity)
	{
		game = hostActivity;
		try {
			FileInputStream inputStream = hostActivity.openFileInput("licence");   
			byte[] buffer = new byte[64];
			inputStream.read(buffer);
			ByteBuffer bb = ByteBuffer.wrap(buffer);
			lastDay = bb.getLong();
			buffer = new byte[32];
			inputStream.read(buffer);
			bb = ByteBuffer.wrap(buffer);
			rewardCount = bb.getInt();
	        inputStream.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Less than a day either side of lastDay changes nothing. One to two days later raises
	 * rewardCount. Any other gap, including more than a day back, resets it to 0.
	 */
	public static void onResume() {
		Long difference = startOfToday() -lastDay;
		if(difference>0||difference>=-dayMillis) {
			if(difference<dayMillis) return;
			if(difference<dayMillis*2) {
				try {
					++rewardCount;
				} catch (Exception e) {
				}
				lastDay = startOfToday();
				save();
				return;
			}
		}
		rewardCount=0;
		lastDay = startOfToday();
		save();
	}
	
	/**
	 * Rewrites the whole file in the layout load reads.
	 */
	static void save() {
		try {
			FileOutputStream outputStream = game.openFileOutput("licence",game.MODE_PRIVATE);
			ByteBuffer bb = ByteBuffer.allocate(64);
		    bb.putLong(lastDay);
		    byte[] mybytearray = bb.array();
		    outputStream.write(mybytearray);
		    
		    bb = ByteBuffer.allocate(32);
		    bb.putInt(rewardCount);
		    mybytearray = bb.array();
		    outputStream.write(mybytearray);
		    outputStream.close();
		} catch (Exception e) {
		}	    
	}
}
