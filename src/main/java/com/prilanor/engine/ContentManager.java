package com.prilanor.engine;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reference-counted cache of textures and bitmap fonts keyed by path.
 *
 * <p>Textures live in a fixed array of slots; textures loaded through
 * {@link #LoadManagedTexture2D} are additionally tracked by key with a reference
 * count, as are fonts loaded through {@link #LoadFont}.</p>
 */
public class ContentManager {

	/** Number of texture slots. */
	final int capacity = 1000;

	/**
	 * The Vectors are raw and are cast to typed Vectors in the loops.
	 */
	Vector textureEntries = new Vector(); /* Texture key/value pairs */
	Vector fontEntries = new Vector(); /* Font key/value pairs */

	/** Fixed array of texture slots; a slot with a null texture is free. */
	CacheSlot[] slots = new CacheSlot[ capacity ];

	class CacheSlot {
		Texture2D texture = null;
		/** Set when the texture is tracked by key and reference count. */
		boolean pinned = false;
	}

	/** Cache entry for a texture. */
	class TextureEntry {
	    Texture2D texture;
	    String key;
	    int refCount = 0;
	    
	}

	/** Cache entry for a font. */
	class FontEntry {
	    SpriteFont font;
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

		for ( TextureEntry entry : (Vector<TextureEntry>)textureEntries ) {
	    		// Keys match case-insensitively, so "A.png" and "a.png" share one entry and one
	    		// count.
	    		if ( entry.key.equalsIgnoreCase( path ) ) {
				entry.refCount++;
				return entry.texture;
			}
		}

		Texture2D texture = LoadTexture2D( path );

		if ( texture == null )
			return null;

		TextureEntry entry = new TextureEntry();

		entry.texture = texture;
		// String concatenation stores "null" when path is null.
		entry.key = "" + path;
		entry.refCount = 1;

		textureEntries.add( entry );

		// Pinning switches deleteTexture to reference counting. Textures that come straight from
		// LoadTexture2D stay unpinned and are freed on their first release.
		slots[ texture.groupIndex ].pinned = true;

	    return texture;
	}

    /** Returns a cached font, loading it if not yet present.
     *
     * @param path file path of the font, also used as its key
     * @return the cached SpriteFont, or null if loading fails
     */
	public SpriteFont LoadFont( String path ) {

		// Look for an entry with the same key

        for ( FontEntry entry : (Vector<FontEntry>)fontEntries ) {
            if (entry.key.equalsIgnoreCase(path)) {
                entry.refCount++;
                return entry.font;
            }
        }

        // Fonts take no texture slot; they are tracked only in fontEntries.
        SpriteFont font = loadFont( path );

        if ( font == null )
            return null;

		FontEntry entry = new FontEntry();

        entry.font = font;
        entry.key = "" + path;
        entry.refCount = 1;

        fontEntries.add(entry);

        return font;
	}

	/** Loads a texture into the first free slot; returns null if loading fails or no slot is free. */
	public Texture2D LoadTexture2D( String path ) {

		// This is a linear scan for the first free slot. With all 1000 slots taken, it returns
		// null.
		for ( int i = 0; i < capacity; i++)
			if ( slots[ i ].texture == null ) {
				slots[ i ].texture = Texture2D.create( game, path );
				// A failed create leaves the slot null, so the slot stays free.
				if ( slots[ i ].texture == null )
					return null;
				slots[ i ].texture.path = path;
				slots[ i ].texture.isLoaded = true;
				slots[ i ].texture.groupIndex = i;
				return slots[ i ].texture;
			}

		return null;
	}

	/** Marks all cached textures as not ready, so that they are reloaded by
	  * {@link #restoreAll()}. */
	public void clearReadyForce() {
		for ( int i = 0; i < capacity; i++) {
			Texture2D texture = slots[ i ].texture;
			if ( texture != null ) {
				texture.isLoaded = false;
				texture.groupIndex = i;
			}
		}
	}

    /** Decrements the reference count of a texture, releasing it when no
	  * longer referenced. Textures not tracked by key are released at once. */
	public void deleteTexture( Texture2D texture ) {

		if ( texture == null )
			return;

		// This is cleared on every call, even when the reference count stays above zero.
		Sprite.lasttexture = null;
		Sprite.lastVBO = null;

		GameActivity.currentTexture0 = null;
		GameActivity.currentTexture1 = null;
		GameActivity.currentTexture2 = null;

		CacheSlot slot = slots[ texture.groupIndex ];

		if ( !slot.pinned ) {
			slots[ texture.groupIndex ].texture.release();
			slots[ texture.groupIndex ].texture = null;
			return;
		}

	    // Removing from the Vector inside for-each is followed at once by return, which avoids a
	    // ConcurrentModificationException.
	    for ( TextureEntry e : (Vector<TextureEntry>)textureEntries )
			// Release the texture once its last reference is gone
			if ( e.key.equalsIgnoreCase( texture.path ) && --e.refCount < 1 ) {
				slots[ texture.groupIndex ].texture.release();
				slots[ texture.groupIndex ].texture = null;
				slots[ texture.groupIndex ].pinned = false;
				textureEntries.remove(e);
				return;
			}
    }

    /** Deletes the GL data of a cached texture if it is loaded and marks it not ready. */
	public void goSleep( Texture2D texture ) {
		// texture must be non-null and its slot occupied, or this throws a NullPointerException.
		Texture2D cached = slots[ texture.groupIndex ].texture;
		if ( cached.isLoaded ) {
			cached.deleteTexture();
			slots[ texture.groupIndex ].texture.isLoaded = false;
		}
	}

	/** Loads a font from the given file path.
	 *
	 * @param path file path to the font (passed to {@link SpriteFont#create})
	 * @return the loaded SpriteFont, or null on failure
	 */
    SpriteFont loadFont(String path) {
        return SpriteFont.create(game, this, path);
    }

    /** Reloads all cached textures that are not ready. */
	public void makeReady() {
		for ( int i = 0; i < capacity; i++) {
			Texture2D texture = slots[ i ].texture;
			if ( texture != null && !texture.isLoaded ) {
				texture.makeReady();
				// The ready flag is set only after reload has returned.
				slots[ i ].texture.isLoaded = true;
				slots[ i ].texture.groupIndex = i;
			}
		}
 	}

	/** Reloads a single cached texture if it is not ready. */
	public void makeReady( Texture2D texture ) {
		Texture2D cached = slots[ texture.groupIndex ].texture;
		if ( !cached.isLoaded ) {
			cached.makeReady();
			slots[ texture.groupIndex ].texture.isLoaded = true;
		}
 	}
}
