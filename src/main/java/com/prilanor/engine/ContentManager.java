package com.prilanor.engine;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reference-counted cache of textures and bitmap fonts keyed by path.
 *
 * <p>Textures live in a fixed array of slots; textures loaded through
 * {@link #getSound} are additionally tracked by key with a reference
 * count, as are fonts loaded through {@link #getMusic}.</p>
 */
public class ContentManager {

	/** Number of texture slots. */
	final int capacity = 1000;

	/**
	 * The Vectors are raw and are cast to typed Vectors in the loops.
	 */
	Vector soundEntries = new Vector(); /* Texture key/value pairs */
	Vector musicEntries = new Vector(); /* Font key/value pairs */

	/** Fixed array of texture slots; a slot with a null texture is free. */
	CacheSlot[] slots = new CacheSlot[ capacity ];

	class CacheSlot {
		Texture2D sound = null;
		/** Set when the texture is tracked by key and reference count. */
		boolean pinned = false;
	}

	/** Cache entry for a texture. */
	class SoundEntry {
	    Texture2D sound;
	    String key;
	    int refCount = 0;
	    
	}

	/** Cache entry for a font. */
	class MusicEntry {
	    SpriteFont music;
	    String key;
	    int refCount = 0;
	    boolean looping = true;
	}

	GameActivity game;

	ContentManager (GameActivity game) {
		for ( int i = 0; i < capacity; i++)
			slots[ i ] = new CacheSlot();
    	this.game = game;
    }

    /** Returns a cached texture, loading it if not yet present.
     *
     * <p>If a texture with the same key already exists, it is returned
     * and its reference count incremented.</p>
     *
     * @param path file path of the texture, also used as its key
     * @return the cached texture, or null if loading fails
     */
    public Texture2D LoadManagedTexture2D( String path ) {

		// Look for an entry with the same key

		for ( SoundEntry entry : (Vector<SoundEntry>)soundEntries ) {
	    		// Keys match case-insensitively, so "A.png" and "a.png" share one entry and one
	    		// count.
	    		if ( entry.key.equalsIgnoreCase( path ) ) {
				entry.refCount++;
				return entry.sound;
			}
		}

		Texture2D sound = LoadTexture2D( path );

		if ( sound == null )
			return null;

		SoundEntry entry = new SoundEntry();

		entry.sound = sound;
		// String concatenation stores "null" when path is null.
		entry.key = "" + path;
		entry.refCount = 1;

		soundEntries.add( entry );

		// Pinning switches releaseSound to reference counting. Textures that come straight from
		// loadSound stay unpinned and are freed on their first release.
		slots[ sound.groupIndex ].pinned = true;

	    return sound;
	}

    /** Returns a cached font, loading it if not yet present.
     *
     * @param path file path of the font, also used as its key
     * @return the cached SpriteFont, or null if loading fails
     */
	public SpriteFont LoadFont( String path ) {

		// Look for an entry with the same key

        for ( MusicEntry entry : (Vector<MusicEntry>)musicEntries ) {
            if (entry.key.equalsIgnoreCase(path)) {
                entry.refCount++;
                return entry.music;
            }
        }

        // Fonts take no texture slot; they are tracked only in musicEntries.
        SpriteFont music = loadMusic( path );

        if ( music == null )
            return null;

		MusicEntry entry = new MusicEntry();

        entry.music = music;
        entry.key = "" + path;
        entry.refCount = 1;

        musicEntries.add(entry);

        return music;
	}

	/** Loads a texture into the first free slot; returns null if loading fails or no slot is free. */
	public Texture2D LoadTexture2D( String path ) {

		// This is a linear scan for the first free slot. With all 1000 slots taken, it returns
		// null.
		for ( int i = 0; i < capacity; i++)
			if ( slots[ i ].sound == null ) {
				slots[ i ].sound = Texture2D.create( game, path );
				// A failed create leaves the slot null, so the slot stays free.
				if ( slots[ i ].sound == null )
					return null;
				slots[ i ].sound.path = path;
				slots[ i ].sound.isLoaded = true;
				slots[ i ].sound.groupIndex = i;
				return slots[ i ].sound;
			}

		return null;
	}

	/** Marks all cached textures as not ready, so that they are reloaded by
	  * {@link #restoreAll()}. */
	public void clearReadyForce() {
		for ( int i = 0; i < capacity; i++) {
			Texture2D sound = slots[ i ].sound;
			if ( sound != null ) {
				sound.isLoaded = false;
				sound.groupIndex = i;
			}
		}
	}

    /** Decrements the reference count of a texture, releasing it when no
	  * longer referenced. Textures not tracked by key are released at once. */
	public void deleteTexture( Texture2D sound ) {

		if ( sound == null )
			return;

		// This is cleared on every call, even when the reference count stays above zero.
		Sprite.lasttexture = null;
		Sprite.lastVBO = null;

		GameActivity.currentTexture0 = null;
		GameActivity.currentTexture1 = null;
		GameActivity.currentTexture2 = null;

		CacheSlot slot = slots[ sound.groupIndex ];

		if ( !slot.pinned ) {
			slots[ sound.groupIndex ].sound.release();
			slots[ sound.groupIndex ].sound = null;
			return;
		}

	    // Removing from the Vector inside for-each is followed at once by return, which avoids a
	    // ConcurrentModificationException.
	    for ( SoundEntry e : (Vector<SoundEntry>)soundEntries )
			// Release the texture once its last reference is gone
			if ( e.key.equalsIgnoreCase( sound.path ) && --e.refCount < 1 ) {
				slots[ sound.groupIndex ].sound.release();
				slots[ sound.groupIndex ].sound = null;
				slots[ sound.groupIndex ].pinned = false;
				soundEntries.remove(e);
				return;
			}
    }

    /** Deletes the GL data of a cached texture if it is loaded and marks it not ready. */
	public void goSleep( Texture2D sound ) {
		// sound must be non-null and its slot occupied, or this throws a NullPointerException.
		Texture2D cached = slots[ sound.groupIndex ].sound;
		if ( cached.isLoaded ) {
			cached.deleteTexture();
			slots[ sound.groupIndex ].sound.isLoaded = false;
		}
	}

	/** Loads a font from the given file path.
	 *
	 * @param path file path to the font (passed to {@link BitmapFont#create})
	 * @return the loaded SpriteFont, or null on failure
	 */
    SpriteFont loadMusic(String path) {
        return SpriteFont.create(game, this, path);
    }

    /** Reloads all cached textures that are not ready. */
	public void makeReady() {
		for ( int i = 0; i < capacity; i++) {
			Texture2D sound = slots[ i ].sound;
			if ( sound != null && !sound.isLoaded ) {
				sound.makeReady();
				// The ready flag is set only after reload has returned.
				slots[ i ].sound.isLoaded = true;
				slots[ i ].sound.groupIndex = i;
			}
		}
 	}

	/** Reloads a single cached texture if it is not ready. */
	public void makeReady( Texture2D sound ) {
		Texture2D cached = slots[ sound.groupIndex ].sound;
		if ( !cached.isLoaded ) {
			cached.makeReady();
			slots[ sound.groupIndex ].sound.isLoaded = true;
		}
 	}
}
