package com.prilanor.engine;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class VBO {
	public ShortBuffer indices = null;
	FloatBuffer positions3d = null;
	public FloatBuffer texCoords = null;
	int vertexCount;

	public void createQuad() {
		vertexCount = 4;
		// Six shorts of 2 bytes: two triangles, 0-1-3 and 1-2-3, sharing the 1-3 diagonal.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 6);
		byteBuffer.order(ByteOrder.nativeOrder());
		indices = byteBuffer.asShortBuffer();
		// Four vertices x 2 floats x 4 bytes = 32.
		ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(32);
		byteBuffer2.order(ByteOrder.nativeOrder());
		texCoords = byteBuffer2.asFloatBuffer();
		short indicesS[] = { 0, 1, 3, 1, 2, 3 };
		// Vertex coordinates of the unit square in the xy plane
		float vert2d[] = { // 0
				0.0f, 0.0f,
				// 1
				1.0f, 0.0f,
				// 2
				1.0f, 1.0f,
				// 3
				0.0f, 1.0f };

		indices.put(indicesS);
		texCoords.put(vert2d);

		((Buffer) indices).position(0);
		((Buffer) texCoords).position(0);
	}

	/**
	 * texCoords spans (x, y) to (x + visibleWidth, y + visibleHeight), e.g. x 10 and width 20
	 * give x2 30. positions3d spans the texture size at z 0. New buffers are allocated on every
	 * call.
	 */
	public void setRegion(float textureWidth, float textureHeight,float x, float y, float visibleWidth,float visibleHeight) {
		vertexCount = 4;
		float x2 = x + visibleWidth;
		float y2 = y + visibleHeight;

		float vert2d[] = { 
				// 0
				x, y,
				// 1
				x2, y,
				// 2
				x2, y2,
				// 3
				x, y2 
		};
		float vert3d[] = { 
				// 0
				0.0f, 0.0f, 0.0f,
				// 1
				textureWidth,0.0f, 0.0f,
				// 2
			    textureWidth,textureHeight, 0.0f,
			   // 3
				0.0f, textureHeight, 0f, };
		
		// Buffers
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(3 * 4 * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        positions3d = byteBuffer.asFloatBuffer();
        positions3d.put(vert3d);
        ((Buffer) positions3d).position(0);

		ByteBuffer byteBuffer2 = ByteBuffer.allocateDirect(2 * 6);
		byteBuffer2.order(ByteOrder.nativeOrder());
		indices = byteBuffer2.asShortBuffer();

		ByteBuffer byteBuffer3 = ByteBuffer.allocateDirect(4 * 8);
		byteBuffer3.order(ByteOrder.nativeOrder());
		texCoords = byteBuffer3.asFloatBuffer();

		short indicesS[] = { 0, 1, 3, 1, 2, 3 };

		indices.put(indicesS);
		texCoords.put(vert2d);

		((Buffer) indices).position(0);
		((Buffer) texCoords).position(0);
	}

	/**
	 * Relative puts start at the current position, so it must be 0 on entry; every writer here
	 * leaves it there. texCoords must already exist.
	 */
	public void setQuadWithTexCoords(float x, float y, float width, float height) {
		this.texCoords.put(x);
		this.texCoords.put(y);
		this.texCoords.put(x + width);
		this.texCoords.put(y);
		this.texCoords.put(x + width);
		this.texCoords.put(y + height);
		this.texCoords.put(x);
		this.texCoords.put(y + height);
		((Buffer) this.texCoords).position(0);
	}
}
