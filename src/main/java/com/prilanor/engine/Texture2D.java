/*
 * Decodes an image from the SD card, an expansion zip or the app assets, shrinks it by
 * game.textureScaleFactor and uploads it as a GL texture through GameActivity.Renderer. create
 * calls load, which takes the bitmap from decodeBitmap, records the unscaled Width and Height and
 * calls upload. upload pads the image to power-of-two sizes where GL needs it, builds quadVertices
 * and frees the bitmap. makeReady repeats the load from path after GL data is lost, and
 * deleteTexture and release free the GL name.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Holds a decoded bitmap only until upload sends it to GL, after which bitmap is null. width and
 * height are in unscaled units: bitmap size divided by textureScaleFactor.
 */
public class Texture2D {
	public Bitmap bitmap;
	public int Width, Height, halfWidth, halfHeight, hardwareWidth, hardwareHeight;
	public int groupIndex;

	public FloatBuffer quadVertices;

	GameActivity game;
	String path;
	private boolean nearestFiltered = false;
	boolean isLoaded = false, external = false;
	private final String tag = "Acme Sprite Kit";
	/**
	 * -9999 marks that no GL texture is held; deleteTexture checks it, so a second call does
	 * nothing.
	 */
	int texture = -9999;

	public static Texture2D create(GameActivity game,String path) {
		Texture2D texture = new Texture2D(game);
		if (!texture.load(path, game.onSDCard)) {
			return null;
		}
		// external records the source so that makeReady reloads from the same place.
		texture.external = game.onSDCard;
		return texture;
	}

	public Texture2D release() {
		deleteTexture();
		if (bitmap != null) {
			bitmap.recycle();
		}
		bitmap = null;
		isLoaded = false;
		quadVertices = null;
		// Always returns null, so a caller can clear its reference in the same statement.
		return null;
	}

	/**
	 * Undoes textureScaleFactor, e.g. a 50-pixel-high bitmap at textureScaleFactor 0.5 reports 100.
	 */
	int getHeight() {
		return (int) (bitmap.getHeight() / game.textureScaleFactor);
	}

	int getWidth() {
		return (int) (bitmap.getWidth() / game.textureScaleFactor);
	}

	// Rounds a number up to the next power of two, at least 4
	int nextPowerOfTwo(int n) {
		if (n < 4) {
			return 4;
		}
		// candidate doubles until it reaches or passes n: 3 gives 4, 64 gives 64 and 100 gives
		// 128.
		int candidate = 4;
		while (n != candidate) {
			if (n < candidate) {
				return candidate;
			}
			candidate = candidate * 2;
		}
		return n;
	}

	public void deleteTexture() {
		if (texture == -9999) {
			return;
		}
		GameActivity.Renderer.deleteTexture(texture);
		// The reset keeps a later deleteTexture or release from deleting the same GL name again.
		texture = -9999;
	}

	public boolean load(String path, boolean fromFile) {
		try {
			// Create the bitmap options
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inScaled false stops density scaling, so only textureScaleFactor changes the size.
			options.inScaled = false;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// path is stored before decoding, so makeReady can retry it even if this load fails.
			this.path = path;
			bitmap = decodeBitmap(path, options, fromFile);

			if (bitmap == null) {
				Log.e(tag, path + " not found");
				return false;
			}

			// These must be read before upload, which recycles the bitmap and sets it to null.
			Height = getHeight();
			Width = getWidth();
			upload(false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	Bitmap decodeBitmap(String path, BitmapFactory.Options options, boolean fromFile) {
		InputStream inputStream = null;
		Bitmap bitmap = null;
		// Each source tries names in a fixed order: the SD card and the zip try path, then .png,
		// then .jpg, and the assets try path, then .jpg, then .png. A failed open throws and is
		// ignored, leaving inputStream null so that the next name is tried; if none opens, null is
		// returned.
		if (fromFile) {
			String fileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			try {
				inputStream = new FileInputStream(fileName + "/"
						+ game.SDCardDirectory + path);
			} catch (Exception e) {
			}
			if (inputStream == null) {
				try {
					inputStream = new FileInputStream(fileName + "/"
							+ game.SDCardDirectory + path + ".png");
				} catch (Exception e) {
				}
			}
			if (inputStream == null) {
				try {
					inputStream = new FileInputStream(fileName + "/"
							+ game.SDCardDirectory + path + ".jpg");
				} catch (Exception e) {
				}
			}
		} else {
			if (game.dataIsInZip) {
				try {
					inputStream = game.expansionFile.getInputStream(path);
				} catch (Exception e) {
				}
				if (inputStream == null) {
					try {
						inputStream = game.expansionFile.getInputStream(path + ".png");
					} catch (Exception e) {
					}
				}
				if (inputStream == null) {
					try {
						inputStream = game.expansionFile.getInputStream(path + ".jpg");
					} catch (Exception e) {
					}
				}
			} else {
				try {
					inputStream = game.getAssets().open(path);
				} catch (Exception e) {
					try {
						inputStream = game.getAssets().open(path + ".jpg");
					} catch (Exception ex) {
						try {
							inputStream = game.getAssets().open(path + ".png");
						} catch (Exception ex2) {
						}
					}
				}
			}
		}
		if (inputStream != null) {
			// An integer inSampleSize cannot express factors between 1 and 2, so game.textureScaleFactor
			// between 0.5 and 1 uses a filtered rescale, e.g. 0.75 turns 100 pixels into 75.
			float inverseScale = 1.0f / game.textureScaleFactor;
			if (inverseScale > 1 && inverseScale < 2) {
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				// Bitmaps 4 pixels or smaller on a side keep their size, matching the same limit
				// in upload.
				if (bitmap != null && bitmap.getWidth() > 4 && bitmap.getHeight() > 4) {
					Bitmap b = bitmap;
					bitmap = Bitmap.createScaledBitmap(bitmap,
							(int) Math.ceil(bitmap.getWidth() * game.textureScaleFactor),
							(int) Math.ceil(bitmap.getHeight() * game.textureScaleFactor),
							true);
					// createScaledBitmap can return the source itself when the size is unchanged,
					// so the original is recycled only when it is a different object.
					if (bitmap != b) {
						b.recycle();
					}
				}
			} else {
				// For example textureScaleFactor 0.25 decodes at 1/4 size. A textureScaleFactor of 1
				// gives 1, which means no subsampling.
				int sampleSize = (int) (1.0f / game.textureScaleFactor);
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeStream(inputStream, null, options);
				options.inSampleSize = 1;
			}
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public void upload(boolean checkScale) {
		try {
			// load passes false because decodeBitmap has already applied the factor.
			if (checkScale) {
				if (game.textureScaleFactor != 1) {
					if (Height > 4 && Width > 4) {
						Bitmap b = bitmap;
						bitmap = Bitmap
								.createScaledBitmap(
										bitmap,
										(int) Math.ceil(bitmap.getWidth()
												* game.textureScaleFactor),
										(int) Math.ceil(bitmap.getHeight()
												* game.textureScaleFactor), true);
						if (bitmap != b) {
							b.recycle();
						}
					}
				}
			}

			// The texture is generated and bound before the filter, wrap and image calls that set
			// it up.
			texture = GameActivity.Renderer.generateTexture();
			// Bind the texture
			GameActivity.Renderer.bindTexture(this);

			// Set filtering
			if (game.is16BitScreenMode
					|| GameActivity.pixelPerfect) {
				GameActivity.Renderer.setTextureParam(GameActivity.Renderer.nearestFilter,
						GameActivity.Renderer.nearestFilter);
				nearestFiltered = true;
			} else {
				GameActivity.Renderer.setTextureParam(GameActivity.Renderer.linearFilter,
						GameActivity.Renderer.linearFilter);
				nearestFiltered = false;
			}
			GameActivity.Renderer.setTextureWrap(GameActivity.Renderer.wrapMode,
					GameActivity.Renderer.wrapMode);

			bitmap.getWidth();
			bitmap.getHeight();

			// Padded sizes; for example, a 100x60 bitmap needs 128x64.
			int w = nextPowerOfTwo(bitmap.getWidth());
			int h = nextPowerOfTwo(bitmap.getHeight());

			// If the non-power-of-two upload reports a GL error, npotSupported is cleared for
			// every later texture of this game, and this one falls back to padding.
			if (game.npotSupported) {
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
				if (GLES10.glGetError() == GLES10.GL_NO_ERROR) {
					w = bitmap.getWidth();
					h = bitmap.getHeight();
				} else {
					game.npotSupported = false;
					if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
						GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
					} else {
						// A w-by-h bitmap reserves the padded texture, then texSubImage2D copies
						// the image into its top-left corner.
						Bitmap nonPow2 = Bitmap.createBitmap(w, h,
								Bitmap.Config.ARGB_8888);
						GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, nonPow2, 0);
						nonPow2.recycle();
						GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0,
								bitmap);
					}
				}
			} else {
				if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
					GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
				} else {
					Bitmap nonPow2 = Bitmap.createBitmap(w, h,
							Bitmap.Config.ARGB_8888);
					GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, nonPow2, 0);
					nonPow2.recycle();
					GLUtils.texSubImage2D(GLES10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
				}
			}
			halfHeight = Height / 2;
			halfWidth = Width / 2;
			// The quad spans the whole padded texture in unscaled units; a 100-pixel-wide image
			// padded to 128 at factor 1 gives dw 128.
			float dw = w;
			float dh = h;
			// Converts texture size back to unscaled units, e.g. 128 at textureScaleFactor 0.5 becomes 256.
			if (game.textureScaleFactor != 1 && Height > 4 && Width > 4) {
				dw /= game.textureScaleFactor;
				dh /= game.textureScaleFactor;
			}
			hardwareWidth = (int) dw;
			hardwareHeight = (int) dh;

			// Four corners as (x, y, 1) triples: 12 floats, 48 bytes, in a direct native-order
			// buffer as GL requires.
			float[] corners = { 0, 0, 1, dw, 0, 1, dw, dh, 1, 0, dh, 1 };
			// Buffers
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 12);
			byteBuffer.order(ByteOrder.nativeOrder());
			quadVertices = byteBuffer.asFloatBuffer();
			quadVertices.put(corners);
			((Buffer) quadVertices).position(0);
			// The pixels are gone after this, so makeReady must decode the source again.
			bitmap.recycle();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void makeReady() {
		// Reloads from the stored path and source; SpriteFont overrides this to upload its kept
		// page instead.
		load(path, external);
	}

	/**
	 * is16BitScreenMode forces nearest filtering regardless of the argument.
	 */
	public void setFilter(boolean nearest) {
		if (game.is16BitScreenMode
				|| nearest) {
			// A filter call is issued only when the requested state differs from nearestFiltered.
			if (!nearestFiltered) {
				GameActivity.Renderer.setTextureParam(GLES10.GL_NEAREST,
						GLES10.GL_NEAREST);
				nearestFiltered = true;
			}
		} else {
			if (nearestFiltered) {
				GameActivity.Renderer.setTextureParam(GLES10.GL_LINEAR,
						GLES10.GL_LINEAR);
				nearestFiltered = false;
			}
		}
	}

	public Texture2D(GameActivity host) {
		super();
		// Stores only the game; pixels arrive later through load, or through an overriding
		// makeReady as in SpriteFont.
		game = host;
	}

}
