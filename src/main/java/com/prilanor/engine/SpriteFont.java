package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Bitmap font made at load time from a TrueType file in the assets. Characters 32-255 are drawn
 * into one texture, each centred in a cell of a 16x16 grid; Sprite draws a character as one
 * cell-sized quad (quadBuffer) with the cell's texture coordinates (glyphBuffers).
 */
public class SpriteFont {
	static final int fontSize = 48;

	public Texture2D bitMaptexture;
	public int lineHeight;
	int cellSize = 64;
	int[] charWidths = new int[256];
	FloatBuffer quadBuffer;
	FloatBuffer[] glyphBuffers = new FloatBuffer[256];
	/** Per-glyph meshes, read by Sprite only when quadBuffer is null; this font never fills them. */
	Glyph[] glyphs;
	/** Sprite keeps the string's base matrix here while it draws the characters. */
	CMatrix state = new CMatrix();
	/** The rendered characters; uploaded again whenever the texture is made ready. */
	Bitmap page;

	class Glyph {
		FloatBuffer vertexBuffer;
		FloatBuffer texCoordBuffer;
		ShortBuffer indexBuffer;
	}

	/**
	 * Must run on the GL thread, as the texture is uploaded here. The texture takes a slot of
	 * content, so ContentManager.makeReady() uploads it again after the GL context was lost.
	 */
	public static SpriteFont create(GameActivity game, ContentManager content, String path) {
		Typeface typeface;
		try {
			typeface = Typeface.createFromAsset(game.getAssets(), path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		final SpriteFont font = new SpriteFont();
		int size = font.cellSize * 16;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		paint.setTextSize(fontSize);
		paint.setColor(0xffffffff);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		font.lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent);

		font.page = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(font.page);
		for (int i = 32; i < 256; i++) {
			String c = String.valueOf((char) i);
			font.charWidths[i] = (int) Math.ceil(paint.measureText(c));
			float x = (i & 15) * font.cellSize + (font.cellSize - font.charWidths[i]) / 2.0f;
			canvas.drawText(c, x, (i >> 4) * font.cellSize - metrics.ascent, paint);
		}

		float cell = font.cellSize;
		font.quadBuffer = newBuffer(new float[] { 0, 0, 1, cell, 0, 1, cell, cell, 1, 0, cell, 1 });
		for (int i = 0; i < 256; i++) {
			float u0 = (i & 15) * cell / size;
			float v0 = (i >> 4) * cell / size;
			float u1 = u0 + cell / size;
			float v1 = v0 + cell / size;
			font.glyphBuffers[i] = newBuffer(new float[] { u0, v0, u1, v0, u1, v1, u0, v1 });
		}

		font.bitMaptexture = new Texture2D(game) {
			@Override
			public void makeReady() {
				bitmap = font.page.copy(Bitmap.Config.ARGB_8888, false);
				upload(false);
			}
		};
		font.bitMaptexture.Width = size;
		font.bitMaptexture.Height = size;
		font.bitMaptexture.makeReady();
		font.bitMaptexture.isLoaded = true;
		for (int i = 0; i < content.capacity; i++)
			if (content.slots[i].texture == null) {
				content.slots[i].texture = font.bitMaptexture;
				font.bitMaptexture.groupIndex = i;
				break;
			}
		return font;
	}

	static FloatBuffer newBuffer(float[] values) {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = byteBuffer.asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	/**
	 * Width of the widest line and lineHeight times the number of lines.
	 */
	public Vector2 MeasureString(String text) {
		int width = 0, lineWidth = 0, lines = 1;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\n') {
				lines++;
				lineWidth = 0;
			} else if (c < 256) {
				lineWidth += charWidths[c];
			}
			if (lineWidth > width)
				width = lineWidth;
		}
		return new Vector2(width, lines * lineHeight);
	}
}
