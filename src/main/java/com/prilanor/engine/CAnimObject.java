/*
 * Plays a sprite animation: it loads the frame textures from external storage, an expansion file
 * or the app assets, then picks the frame to draw either from elapsed time or from a keyframe
 * table. init(String, ...) gathers the textures and passes them to init(Texture2D[], ...), which
 * sets the frame timing. update advances the clock once per tick and getTexture reads the current
 * frame, while play, reset and stop rewind through resetState. The copy constructor shares the
 * prototype's textures and raises the reference count of matching texture entries when a frame's
 * slot is pinned.
 */
package com.prilanor.engine;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class CAnimObject {
	GameActivity game;
	/**
	 * Each row holds a frame index in [0] and that keyframe's duration in [1]. When this is
	 * non-null it replaces time-based frame selection in getTexture, resetState and update.
	 */
	float[][] keyframes = null;
	public Texture2D[] frames;
	int keyframeCount,frameCount, loopLimit;
	public int keyframeIndex;
	float elapsed, totalDuration, frameTimeLeft;
	double frameDuration;
	public int playCount;
	public boolean completed, isBlend;
	public BlendState blend;
	/**
	 * Set to true when limited playback ends or a keyframe sequence reaches its end. Every update
	 * clears it first, so isEnd reports true only until the next tick.
	 */
	boolean finished = true;

	public Texture2D getTexture() {
		if (keyframes != null) {
			return frames[(int) keyframes[keyframeIndex][0]];
		}
		// Time-based frame choice: at 12 fps frameDuration is about 0.0833, so elapsed 0.3 gives
		// 3.6 and selects frame 3. The clamp below keeps the index inside the loaded frames when
		// elapsed is pinned at totalDuration.
		int currentIndex = (int) (elapsed / frameDuration);
		if (currentIndex < 0) {
			currentIndex = 0;
		} else {
			if (currentIndex > (frameCount - 1)) {
				currentIndex = frameCount - 1;
			}
		}
		return frames[currentIndex];
	}
	
	public void init(String path, int framesPerSecond, int loopCount) {
		AssetManager am = game.getAssets();
		Texture2D sprite;
		if(game.onSDCard){
			try {
				   String fileName = Environment.getExternalStorageDirectory().getAbsolutePath();
				   // listFiles gives null for a missing directory, and the resulting exception
				   // from sort is caught below, which leaves no frames set.
				   File[] fileList = (new File(fileName +"/"+game.SDCardDirectory+ path)).listFiles();
				   // File sorts by pathname text, so "10.png" comes before "2.png"; frame order
				   // follows that text order.
				   Arrays.sort(fileList);
				   Texture2D frameList[] = new Texture2D[fileList.length];
				   int j = 0, fileCount = 0;
				   for (File file : fileList) {
					   sprite = game.Content.LoadManagedTexture2D(path + "/" + file.getName());
				       frameList[j++] = sprite;
				   }
				   // Copies only the non-null textures, so the array passed on has no empty slots.
				   for (int i = 0; i < frameList.length; i++) {
					   if (frameList[i] != null) {
						   fileCount++;
					   }
				   }
				   Texture2D frameList2[] = new Texture2D[fileCount];
				   j=0;
				   for (int i = 0; i < frameList.length; i++) {
					   if (frameList[i] != null) {
						   frameList2[j++] = frameList[i];
					   }
				   }
				   init(frameList2, frameList2.length, framesPerSecond, loopCount);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			InputStream stream1 = null;
			try {
				if(game.dataIsInZip){
					stream1 = game.expansionFile.getInputStream(path + "/files.txt");
				}else{
					stream1 = am.open(path + "/files.txt");
				}
				if (stream1 == null) {
					Texture2D[] frames = new Texture2D[] { (game.Content.LoadManagedTexture2D(path + "/1.png")) };
					init(frames, 1, framesPerSecond, loopCount);
				} else {
					// files.txt lists one frame file per line in playback order, and a line that
					// names files.txt itself is skipped.
					BufferedReader r = new BufferedReader(new InputStreamReader(stream1, Charset.forName("US-ASCII")));
					List fileList = new LinkedList();
					String line = r.readLine();
					int index = 0;
					while (line != null) {
						if(line.compareTo("files.txt")!=0){
							fileList.add(line);
						}	
						line = r.readLine();
					}
					Texture2D frames[] = new Texture2D[fileList.size()];
					for(Object filename:fileList){
						sprite = game.Content.LoadManagedTexture2D(path + "/" + ((String)filename));
						frames[index++] = sprite;
					}
					init(frames, frames.length, framesPerSecond, loopCount);
				}
			} catch (IOException e) {
				// Without a readable files.txt, zip mode loads only 1.png. Otherwise every asset
				// in the folder except files.txt is loaded, in the order am.list returns.
				try {
					if(game.dataIsInZip)
					{
						Texture2D[] frames = new Texture2D[] { (game.Content.LoadManagedTexture2D(path + "/1.png")) };
						init(frames, 1, framesPerSecond, loopCount);
					}
					else{
						String[] fnList = am.list(path);
						Texture2D frames[] = new Texture2D[fnList.length];
						int index = 0, length = fnList.length;
						for(String filename:fnList){
							if(filename.compareTo("files.txt")==0)length--;
							else{
								sprite = game.Content.LoadManagedTexture2D(path + "/" + filename);
								frames[index++] = sprite;
							}
						}
						// length leaves out files.txt, so init copies only the filled leading
						// slots and ignores the unused last entry of frames.
						init(frames, length, framesPerSecond, loopCount);
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			} finally {
				if (stream1 != null) {
					try {
						stream1.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Copies the first frameCount entries, so the source array may be longer. frameDuration is
	 * 1/fps seconds and totalDuration covers one pass: 10 frames at 20 fps give 0.05 and 0.5.
	 */
	public void init(Texture2D[] frames, int frameCount, int framesPerSecond, int loopCount) {
		
		this.frames = new Texture2D[frameCount];
		for (int i=0;i<frameCount;i++) {
			this.frames[i]=frames[i];
		}
		this.frameCount = frameCount;
		frameDuration = (float) (1.0 / framesPerSecond);
		totalDuration = (float) (frameDuration * frameCount);
		// -1 loops forever. Zero or more stops after that many passes, and 0 stops before any time
		// passes, because update returns while playCount >= loopLimit.
		loopLimit = loopCount;
		playCount = 0;
	}

	public boolean isEnd() {
		return finished;
	}

	public void reset() {
		resetState();
	}

	public void play(int loops) {
		resetState();
		loopLimit = loops;
	}

	/**
	 * In keyframe mode it rewinds to row 0 and loads that row's duration, so keyframes needs at
	 * least one row.
	 */
	public void resetState() {
		if (keyframes == null) {
			elapsed = 0;
		} else {
			keyframeIndex = 0;
			frameTimeLeft = keyframes[0][1];
		}
		playCount = 0;
		completed = false;
		finished = false;
	}

	/**
	 * loopLimit 0 makes time-based update return at once. finished stays false here because
	 * resetState clears it.
	 */
	public void stop() {
		resetState();
		playCount = 0;
		completed = true;
		loopLimit = 0;
	}

	public void update(float deltaTime) {
		finished = false;
		if (keyframes == null) {
			if (loopLimit > -1 && playCount >= loopLimit) {
				return;
			}
			elapsed += deltaTime;
			// With loopLimit 2 and totalDuration 0.5, the first pass past 0.5 sets playCount to 1
			// and restarts at 0, dropping any overshoot. The second sets it to 2 and pins elapsed
			// at 0.5, so the last frame stays shown.
			if (elapsed >= totalDuration) {
				if(loopLimit > -1) {
					++playCount;
					if (playCount < loopLimit) {
						elapsed = 0;
					} else {
						elapsed = totalDuration;
						completed = true;
						finished = true;
					}
				} else {
					elapsed = 0;
				}
			}
		} else {
			frameTimeLeft -= deltaTime;
			if (frameTimeLeft <= 0) {
				keyframeIndex++;
				// The row at keyframeCount-1 is never shown; reaching it ends the sequence and
				// raises finished.
				if (keyframeIndex == keyframeCount - 1) {
					// Limited playback stays on the previous keyframe, endless playback wraps around
					if(loopLimit!=-1) {
					   keyframeIndex--;
					} else {
					   keyframeIndex = 0;
					}
					finished = true;
				}
				frameTimeLeft = keyframes[keyframeIndex][1];
			}
		}
	}
	
	/**
	 * Shares the prototype's Texture2D objects instead of reloading them. For each frame whose
	 * slot is pinned, every texture entry whose key matches the frame path, ignoring case, gains
	 * one reference. Keyframes, elapsed and playCount are not copied, so the copy starts
	 * time-based at time 0.
	 */
	public CAnimObject(CAnimObject proto, GameActivity game) {
		super();
		frames = new Texture2D[proto.frameCount];
		for (int i=0;i<proto.frameCount;i++) {
			frames[i]=proto.frames[i];
			if(game.Content.slots[frames[i].groupIndex].pinned==true){
				for(ContentManager.TextureEntry entry:(Vector<ContentManager.TextureEntry>) game.Content.textureEntries) {
					if(entry.key.equalsIgnoreCase(frames[i].path)) entry.refCount++;
				}
			}
		}
		frameCount = proto.frameCount;
		frameDuration = proto.frameDuration;
		totalDuration = proto.totalDuration;
		completed = false;
		loopLimit = proto.loopLimit;
		blend = proto.blend;
		isBlend = proto.isBlend;
		this.game = game;
	}

	public CAnimObject(GameActivity game) {
		super();
		this.game = game;
	}

}
