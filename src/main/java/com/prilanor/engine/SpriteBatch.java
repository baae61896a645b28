/*
 * Records 2D draw commands into a fixed pool of reusable Sprite objects, then replays them in
 * order. The Begin overloads queue a marker entry that carries a blend state and an optional model
 * matrix. The Draw and DrawString overloads queue entries with a texture or font, a position, a
 * colour, a scale, a rotation, an origin and a quad. drawSpriteBatch walks the queued entries,
 * sets the renderer colour for each one that is not a marker, and calls draw() on it. It then
 * empties the queue, so commands must be recorded again before every replay. Commands past the
 * pool capacity are dropped without any error.
 */
package com.prilanor.engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpriteBatch {

	public boolean updateDone;
	public boolean drawDone;
	/**
	 * The capacity of each batch. Once a batch holds this many entries, every later Begin, Draw or
	 * DrawString call returns without recording anything.
	 */
	final int maxSprites = 1000;
	/**
	 * With this set to 1, only batch index 0 exists. Any other index passed to activeBatch throws
	 * ArrayIndexOutOfBoundsException.
	 */
	final int maxSpriteBatchs = 1;
	public VBO quad;
	/**
	 * The index of the batch that the recording methods write into. drawSpriteBatch sets it back
	 * to 0.
	 */
	int currentSpriteBatch;
	/**
	 * For each batch, the number of entries recorded so far, which is also the index of the next
	 * free slot. Recording writes at this index and then increments it.
	 */
	int spriteBatchCount[];
	boolean spriteBatchFilled[];
	GameActivity gameActivity;
	/**
	 * The command pool, indexed by batch and then by slot. Its Sprite objects are created once and
	 * then overwritten in place, so recording allocates no Sprite per call.
	 */
	Sprite spritebatch[][];

	public SpriteBatch(GameActivity gameActivity) {
		updateDone = true;
		drawDone = true;
		this.gameActivity = gameActivity;
		spritebatch = new Sprite[maxSpriteBatchs][maxSprites];
		spritebatch[0] = new Sprite[maxSprites];

		// Fills every slot up front, because the recording methods assign fields on
		// spritebatch[0][count] and never create the Sprite themselves.
		for (int i = 0; i < maxSprites; i++) {
			spritebatch[0][i] = new Sprite(this.gameActivity);
		}
		spriteBatchCount = new int[maxSpriteBatchs];
		spriteBatchFilled = new boolean[maxSpriteBatchs];
		// The shared unit quad that an entry uses when no source or destination rectangle supplies
		// its own.
		quad = new VBO();
		quad.createQuad();
		// Starts the renderer's solid colour at opaque white.
		GameActivity.Renderer.setSolidColor(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Queues a marker entry instead of drawing. The replay calls draw() on it without setting a
	 * colour first, so its colour field is never read from here. Here the model matrix is set to
	 * null.
	 */
	public void Begin(SpriteSortMode spriteSortMode, BlendState blendState) {
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = blendState;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * The same as the two-argument Begin, except that the given model matrix is stored on the
	 * marker entry.
	 */
	public void Begin(SpriteSortMode spriteSortMode, BlendState blendState, CMatrix modelMatrice) {
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = modelMatrice;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = blendState;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Records nothing. Queued commands stay in place until drawSpriteBatch replays them.
	 */
	public void End() {

	}
	
	/**
	 * Queues a marker entry with AlphaBlend and no model matrix.
	 */
	public void Begin() {
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}
	
	/**
	 * Queues a marker entry with AlphaBlend and the given model matrix.
	 */
	public void Begin(CMatrix modelMatrice) {
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].modelMatrix = modelMatrice;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Begin;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].blend = BlendState.AlphaBlend;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Sets active SpriteBatch for adding draws
	 * 
	 * @param SpriteBatchi
	 *            index of the SpriteBatch to activate
	 */
	public void activeBatch(int SpriteBatchi) {
		// Clears the static lasttexture and lastVBO, which are shared by all Sprite instances, so
		// that the next pass starts with both set to null.
		Sprite.lasttexture = null;
		Sprite.lastVBO = null;
		currentSpriteBatch = SpriteBatchi;
		// Resetting the count makes later commands overwrite the pool from slot 0. Entries
		// recorded earlier are lost even if they were never replayed.
		spriteBatchCount[currentSpriteBatch] = 0;
	}

	/**
	 * Pushes all four components of the colour into the renderer's solid colour. The replay calls
	 * this before each entry that is not a marker.
	 */
	void setColor(Color color) {
		GameActivity.Renderer.setSolidColor(color.r, color.g, color.b, color.a);
	}

	public void Draw(Texture2D texture, Vector2 vector, Color color) {
		// A null texture, or one whose texture field equals -9999, is skipped before the pool is
		// touched, so it takes no slot.
		if (texture == null || texture.texture == -9999) {
			return;
		}
		if (!texture.isLoaded) {
			
			// The texture is made ready on first use, and isLoaded is set here so that makeReady
			// runs only once per texture.
			texture.makeReady();
			texture.isLoaded = true;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			// Every field the replay may read is reassigned, because the slot still holds values
			// from whatever command last used it.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			// Setting this to null stops a custom vertex buffer left from an earlier command in
			// this slot from carrying over.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = vector.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = vector.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color.copyColorFrom(color);
			// The entry is drawn at scale 1, with no rotation and its origin at 0,0, using the
			// shared quad.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Places the texture at the rectangle's X and Y and stretches it to the rectangle's size.
	 */
	public void Draw(Texture2D texture, CRectangle destinationRectangle,
			Color color) {
		if (texture == null || texture.texture == -9999) {
			return;
		}
		if (!texture.isLoaded) {
			texture.makeReady();
			texture.isLoaded = true;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = destinationRectangle.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = destinationRectangle.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			// The scale is the destination size divided by the texture size. For example, a Width
			// of 64 on a texture Width of 32 gives scaleX 2.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = destinationRectangle.Width
					/ texture.Width;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = destinationRectangle.Height
					/ texture.Height;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Replays only batch 0, from slot 0 up to its count, in the order the entries were recorded.
	 */
	public void drawSpriteBatch() {
		currentSpriteBatch = 0;

		for (int k = 0; k < maxSprites; k++) {
			// The loop breaks at the first slot at or past the count. This keeps stale Sprites
			// from earlier, longer passes from being drawn.
			if (k < spriteBatchCount[currentSpriteBatch]) {
				// Marker entries skip setColor, because Begin never fills their colour field and
				// it may hold a leftover value.
				if (spritebatch[currentSpriteBatch][k].type != Sprite.EType.Begin)
					setColor(spritebatch[currentSpriteBatch][k].color);
				spritebatch[currentSpriteBatch][k].draw();
			} else {
				break;
			}
		}
		// Empties batch 0 after the replay, so each pass must be recorded again before the next
		// call.
		activeBatch(currentSpriteBatch);
	}

	/**
	 * The position comes from vector. The rectangle picks the texture region and is cached on the
	 * rectangle itself. One factor, scal, scales both axes.
	 */
	public void Draw(Texture2D texture, Vector2 vector,
			CRectangle destinationRectangle, Color color, float rotation,
			Vector2 origin, float scal, int spriteEffects, int debugSprite) {

		if (texture == null || texture.texture == -9999) {
			return;
		}
		if (!texture.isLoaded) {
			texture.makeReady();
			texture.isLoaded = true;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
			
			if (destinationRectangle != null) {
				// The quad is cached on the rectangle and rebuilt only when missing, when
				// needUpdate() is true, or when the texture's hardware size differs. Its texture
				// coordinates are normalised by hardware size;
				// for example, X 32 on hardwareWidth 256 gives 0.125.
				if (destinationRectangle.tmpvbo == null || destinationRectangle.needUpdate()
						|| destinationRectangle.tmpvboHardwareWidth != texture.hardwareWidth
						|| destinationRectangle.tmpvboHardwareHeight != texture.hardwareHeight) {
					// beginUpdate and endUpdate bracket the rebuild of the cached quad on the
					// rectangle.
					destinationRectangle.beginUpdate();
					destinationRectangle.tmpvbo = new VBO();
					destinationRectangle.tmpvbo.createQuad();
					destinationRectangle.tmpvbo
							.setQuadWithTexCoords(
									destinationRectangle.X / texture.hardwareWidth,
									destinationRectangle.Y
											/ texture.hardwareHeight,
									destinationRectangle.Width
											/ texture.hardwareWidth,
									destinationRectangle.Height
											/ texture.hardwareHeight);
					// The hardware size used for this quad is stored next to it, so that the size
					// check above can detect when a different texture size would need new
					// coordinates.
					destinationRectangle.tmpvboHardwareWidth = texture.hardwareWidth;
					destinationRectangle.tmpvboHardwareHeight = texture.hardwareHeight;
					destinationRectangle.endUpdate();
				}
				// Both tmpVbo and vbo on the entry point at the rectangle's cached quad. No VBO is
				// created per entry unless the cache is rebuilt.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = destinationRectangle.tmpvbo;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
			} else {
				// With no rectangle, the entry draws the whole shared quad.
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			}
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = vector.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = vector.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			// Rotation arrives in radians and is stored in degrees. For example, Math.PI / 2
			// becomes 90.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
					.toDegrees(rotation);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = scal;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = scal;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * The source rectangle selects the texture region, and the destination rectangle gives the
	 * position and size. destinationRectangle is dereferenced without a null check, so it must not
	 * be null.
	 */
	public void Draw(Texture2D texture, CRectangle destinationRectangle,
			CRectangle sourceRectangle, Color color, float rotation,
			Vector2 origin, float scal, int spriteEffects, int debugSpriteEffects) {

		if (texture == null || texture.texture == -9999) {
			return;
		}
		if (!texture.isLoaded) {
			texture.makeReady();
			texture.isLoaded = true;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			if (sourceRectangle != null) {
				// The quad cached on the source rectangle is rebuilt only when it is missing or
				// when needUpdate() is true. The texture's hardware size is not compared here.
				if (sourceRectangle.tmpvbo == null
						|| sourceRectangle.needUpdate()) {
					sourceRectangle.beginUpdate();
					sourceRectangle.tmpvbo = new VBO();
					sourceRectangle.tmpvbo.createQuad();
					sourceRectangle.tmpvbo
							.setQuadWithTexCoords(
									sourceRectangle.X / texture.hardwareWidth,
									sourceRectangle.Y
											/ texture.hardwareHeight,
									sourceRectangle.Width
											/ texture.hardwareWidth,
									sourceRectangle.Height
											/ texture.hardwareHeight);
					sourceRectangle.endUpdate();
				}
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
			} else {
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			}
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = null;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = destinationRectangle.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = destinationRectangle.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
					.toDegrees(rotation);
			// The scale is the destination size over the texture's hardware size. For example, a
			// Width of 128 on a hardwareWidth of 256 gives scaleX 0.5.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = destinationRectangle.Width
					/ texture.hardwareWidth;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = destinationRectangle.Height
					/ texture.hardwareHeight;
			// The origin is multiplied by the same scale. For example, origin.X 16 with scaleX 0.5
			// gives originX 8.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X
					* spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y
					* spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * Instead of scaling the entry, this overload bakes the destination size into a vertex buffer
	 * cached on destinationRectangle, so the entry itself is drawn at scale 1.
	 * destinationRectangle must not be null.
	 */
	public void Draw(Texture2D texture, CRectangle destinationRectangle,
			CRectangle sourceRectangle, Color color, float rotation,
			Vector2 origin, int spriteEffects, int debugSpriteEffects) {

		if (texture == null || texture.texture == -9999) {
			return;
		}
		if (!texture.isLoaded) {
			texture.makeReady();
			texture.isLoaded = true;
		}

		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			// The source rectangle's texture-coordinate quad is cached and reused in the same way
			// as in the overload above.
			if (sourceRectangle != null) {
				if (sourceRectangle.tmpvbo == null
						|| sourceRectangle.needUpdate()) {
					sourceRectangle.beginUpdate();
					sourceRectangle.tmpvbo = new VBO();
					sourceRectangle.tmpvbo.createQuad();
					sourceRectangle.tmpvbo
							.setQuadWithTexCoords(
									sourceRectangle.X / texture.hardwareWidth,
									sourceRectangle.Y
											/ texture.hardwareHeight,
									sourceRectangle.Width
											/ texture.hardwareWidth,
									sourceRectangle.Height
											/ texture.hardwareHeight);
					sourceRectangle.endUpdate();
				}
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo = sourceRectangle.tmpvbo;
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].tmpVbo;
			} else {
				spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			}

			// The vertex buffer is rebuilt only when it is missing or when the destination
			// rectangle reports a change through needUpdate().
			if (destinationRectangle.mCustomVertexBuffer == null
					|| destinationRectangle.needUpdate()) {

				destinationRectangle.beginUpdate();
				// The destination size is scaled up by the ratio of hardware size to texture size.
				// For example, a Width of 50 with hardwareWidth 128 and Width 100 gives 64.
				float destintionWidth = destinationRectangle.Width
						* ((float) texture.hardwareWidth / (float) texture.Width);
				float destintionHeight = destinationRectangle.Height
						* (float) ((float) texture.hardwareHeight / (float) texture.Height);
				// VERTEX
				float vertices[] = { 0, 0, 1, // 0. left-bottom
						destintionWidth, 0, 1, // 1. right-bottom
						destintionWidth, destintionHeight, 1, // 2. right-top
						0, destintionHeight, 1, // 3. left-top
				};
				// BUFFER FOR VERTEX
				ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); // 4
																					// bytes
																					// per
																					// float
				vbb.order(ByteOrder.nativeOrder());
				// The four vertices of three floats each make 12 floats, which is 48 bytes in the
				// direct buffer. The buffer uses native byte order, as OpenGL expects when it
				// reads client memory.
				destinationRectangle.mCustomVertexBuffer = vbb.asFloatBuffer();
				destinationRectangle.mCustomVertexBuffer.put(vertices);
				// Rewinding to position 0 means a reader starts at the first vertex instead of at
				// the end of the put.
				destinationRectangle.mCustomVertexBuffer.position(0);
				destinationRectangle.endUpdate();
			}

			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			// The entry shares the rectangle's buffer instead of copying it, so rebuilding the
			// buffer on that rectangle changes what later replays of this entry read.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].mCustomVertexBuffer = destinationRectangle.mCustomVertexBuffer;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].texture = texture;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = destinationRectangle.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = destinationRectangle.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
					.toDegrees(rotation);

			// The scale stays at 1 because the size is already baked into the custom vertices.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Draw;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	public void DrawString(SpriteFont font, String string, Vector2 vector,
			Color color) {

		// The font itself is dereferenced without a check, so it must not be null. Only a null
		// bitmap texture, or one whose texture field equals -9999, is skipped.
		if (font.bitMaptexture == null
				|| font.bitMaptexture.texture == -9999) {
			return;
		}
		if (!font.bitMaptexture.isLoaded) {
			// gameActivity.textureScaleFactor is forced to 1.0 only while the font bitmap is made
			// ready. The previous value is then put back, so other textures still load with the
			// activity's factor.
			float tmpScaleFactor = gameActivity.textureScaleFactor;
			gameActivity.textureScaleFactor = 1.0f;
			font.bitMaptexture.makeReady();
			font.bitMaptexture.isLoaded = true;
			gameActivity.textureScaleFactor = tmpScaleFactor;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			// A Font entry carries the font and the string. The replay reads these instead of a
			// texture.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = font;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = vector.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = vector.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = string;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
			// The text is drawn at scale 1, with no rotation and its origin at 0,0.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = 1.0f;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = 0;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = SpriteEffects.None;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

	/**
	 * The same as the four-argument DrawString, but with a uniform scale, an origin, sprite
	 * effects and a rotation.
	 */
	public void DrawString(SpriteFont font, String string, Vector2 vector,
			Color color, int rotation, Vector2 origin, float scal,
			int spriteEffects, int debugSpriteEffects) {

		if (font.bitMaptexture == null
				|| font.bitMaptexture.texture == -9999) {
			return;
		}
		if (!font.bitMaptexture.isLoaded) {
			float tmpScaleFactor = gameActivity.textureScaleFactor;
			gameActivity.textureScaleFactor = 1.0f;
			font.bitMaptexture.makeReady();
			font.bitMaptexture.isLoaded = true;
			gameActivity.textureScaleFactor = tmpScaleFactor;
		}
		if (spriteBatchCount[currentSpriteBatch] < maxSprites) {
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].pixelPerfect = GameActivity.pixelPerfect;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteFont = font;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].x = vector.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].y = vector.Y;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].vbo = quad;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].color
					.copyColorFrom(color);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].string = string;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].type = Sprite.EType.Font;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleX = scal;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].scaleY = scal;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originX = origin.X;
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].originY = origin.Y;
			// The rotation is an int treated as radians and converted to degrees. For example, 1
			// becomes about 57.3.
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].angle = (float) Math
					.toDegrees(rotation);
			spritebatch[currentSpriteBatch][spriteBatchCount[currentSpriteBatch]].spriteEffects = spriteEffects;
			spriteBatchCount[currentSpriteBatch]++;
		}
	}

}
