/*
 * Holds a 4x4 transform as 16 floats in the column-major layout that android.opengl.Matrix uses,
 * and wraps that class's routines so each write also raises the changed flag. The static helpers
 * take their target matrix as the first argument. The instance methods apply the matrix to points
 * with an implied w of 1, either in place or into another array or Vector.
 */
package com.prilanor.engine;

import android.opengl.Matrix;

import java.util.Vector;

public class CMatrix {

	public float matrix[];
	/**
	 * Set to true by every method that writes matrix, including the constructor; nothing in this
	 * class clears it.
	 */
	public boolean changed = true;

	public static CMatrix IdentityMatrix = new CMatrix();
	/**
	 * Scratch space for rotateM: slots 0-15 receive the new rotation and slots 16-31 a copy of the
	 * target, because android.opengl.Matrix.multiplyMM leaves the result undefined when the output
	 * overlaps an input.
	 */
	static float[] tmpR = new float[32];

	public CMatrix() {
		matrix = new float[16];
		setIdentityM(this);
		changed = true;
	}
	
	/**
	 * Returns the Matrix rotation 
	 */
	public void getRotation(Vector4 v)
	{
		float sX = matrix[0] * matrix[1] * matrix[2] * matrix[3];
		sX = (Math.signum(sX)<0)?-1f:1f;
		float sY = matrix[4] * matrix[5] * matrix[6] * matrix[7];
		sY =  (Math.signum(sY)<0)?-1f:1f;
		float sZ = matrix[8] * matrix[9] * matrix[10] * matrix[11];
		sZ =  (Math.signum(sZ)<0)?-1f:1f;
		
		Vector3 scale = new Vector3();
		scale.X = (float) (sX*Math.sqrt(matrix[0]*matrix[0]+matrix[1]*matrix[1]+matrix[2]*matrix[2]));
		scale.Y = (float) (sY*Math.sqrt(matrix[4]*matrix[4]+matrix[5]*matrix[5]+matrix[6]*matrix[6])); 
		scale.Z = (float)(sZ*Math.sqrt(matrix[8]*matrix[8]+matrix[9]*matrix[9]+matrix[10]*matrix[10])); 
		
		// Quaternion from the trace: W = sqrt(trace+1)/2, and each vector part is an off-diagonal
		// difference times 0.5/s. For the identity, trace 3 gives s = 2 and W = 1, then s = 0.25
		// and X = Y = Z = 0. The trace must exceed -1, otherwise s is NaN or zero and the outputs
		// are NaN or infinite.
		float trace = matrix[0]+matrix[5]+matrix[10];
	    float s = (float)Math.sqrt(trace + 1);
	    v.W = (s * 0.5f);
	    s = 0.5f / s;
	    v.X = ((matrix[6]-matrix[9]) * s);
	    v.Y = ((matrix[8]-matrix[2]) * s);
	    v.Z = ((matrix[1]-matrix[4]) * s);
	}
	
	public void mapVectors(float[] vs,float[] destVs, int len)
	{
		System.arraycopy(vs, 0, destVs, 0, len);
		for (int i = 0; i < len/3; i++)
			vectorMatrixMult(destVs,i*3);
	}
	
	public void mapVectors(float[] vs, int len)
	{
		for (int i = 0; i < len/3; i++)
			vectorMatrixMult(vs,i*3);
	}
	
	/**
	 * Transforms the point at startIndex as the column vector (x,y,z,1), so x' = m0*x + m4*y +
	 * m8*z + m12. The results go into locals first so that the y and z rows still read the
	 * original inputs; w is not computed and no perspective divide is done.
	 */
	public void vectorMatrixMult(float[] vs, int startIndex)
	{
		float x = matrix[0] * vs[startIndex+0] + matrix[4] * vs[startIndex+1] + matrix[8] * vs[startIndex+2] + matrix[12]*1;
		float y = matrix[1] * vs[startIndex+0] + matrix[5] * vs[startIndex+1] + matrix[9] * vs[startIndex+2] + matrix[13]*1;
		float z = matrix[2] * vs[startIndex+0] + matrix[6] * vs[startIndex+1] + matrix[10]* vs[startIndex+2] + matrix[14]*1;
		
		vs[startIndex+0] = x;
		vs[startIndex+1] = y;
		vs[startIndex+2] = z;
	}
	
	/**
	 * Appends to destVs without clearing it. The size of vs must be a multiple of 3: with size 4,
	 * the pass at i = 3 reads elements 4 and 5 and elementAt throws.
	 */
	public void mapVectors(Vector<Float> vs, Vector<Float> destVs)
	{
		for (int i=0;i<vs.size();i+=3)
		{
			float X = matrix[0] * vs.elementAt(i + 0) + matrix[4] * vs.elementAt(i + 1) + matrix[8] * vs.elementAt(i + 2)+matrix[12]*1;
			float Y = matrix[1] * vs.elementAt(i + 0) + matrix[5] * vs.elementAt(i + 1) + matrix[9] * vs.elementAt(i + 2)+matrix[13]*1;
			float Z = matrix[2] * vs.elementAt(i + 0) + matrix[6] * vs.elementAt(i + 1) + matrix[10]* vs.elementAt(i + 2)+matrix[14]*1;
			
			
			
			destVs.add(X);
			destVs.add(Y);
			destVs.add(Z);
		}

	}
	
	public void vectorMatrixMult(Vector3 vector)
	{
		float x = matrix[0] * vector.X + matrix[4] * vector.Y + matrix[8] * vector.Z + matrix[12]*1;
		float y = matrix[1] * vector.X + matrix[5] * vector.Y + matrix[9] * vector.Z + matrix[13]*1;
		float z = matrix[2] * vector.X + matrix[6] * vector.Y + matrix[10]* vector.Z + matrix[14]*1;
		
		vector.X = x;
		vector.Y = y;
		vector.Z = z;
	}

	public static void translateM(CMatrix m, float x, float y, float z) {
		Matrix.translateM(m.matrix, 0, x, y, z);
		m.changed = true;
	}

	public void copyFrom(CMatrix mat) {
		System.arraycopy(mat.matrix, 0, matrix, 0, matrix.length);
		changed = true;
	}

	/**
	 * Post-multiplies, so m becomes m × R, where R rotates by a degrees about (x,y,z); R therefore
	 * acts on points before the existing transform. A zero angle returns early and leaves changed
	 * as it was.
	 */
	public static void rotateM(CMatrix m, float a, float x, float y, float z) {
		
		if (a==0)
			return;
		
		Matrix.setRotateM(tmpR, 0, a, x, y, z);

		System.arraycopy(m.matrix, 0, tmpR, 16, 16);

		Matrix.multiplyMM(m.matrix, 0, tmpR, 16, tmpR, 0);
		m.changed = true;
	}

	public static void setRotateM(CMatrix m, float a, float x, float y, float z) {
		
		if (a==0) {
			setIdentityM(m);
			return;
		}
		
		Matrix.setRotateM(m.matrix, 0, a, x, y, z);
		
		m.changed = true;
	}

	/**
	 * Scales the identity, so m becomes diag(x,y,z,1) and its previous contents are discarded.
	 */
	public static void setScaleM(CMatrix m, float x, float y, float z) {
		Matrix.scaleM(m.matrix, 0, IdentityMatrix.matrix, 0, x, y, z);
		m.changed = true;
	}

	public static void LookAtRH(Vector3 eye, Vector3 at, Vector3 up,
			CMatrix result) {
		Matrix.setLookAtM(result.matrix, 0, eye.X, eye.Y, eye.Z, at.X, at.Y,
				at.Z, up.X, up.Y, up.Z);
		result.changed = true;
	}

	public static void invertM(CMatrix result, CMatrix m) {
		Matrix.invertM(result.matrix, 0, m.matrix, 0);
		result.changed = true;
	}

	public static void orthoM(CMatrix m, float left, float right, float bottom,
			float top, float near, float far) {
		Matrix.orthoM(m.matrix, 0, left, right, bottom, top, near, far);
		m.changed = true;

	}

	public static CMatrix orthoM(float left, float right, float bottom,
			float top, float near, float far) {
		float m[] = new float[16];

		Matrix.orthoM(m, 0, left, right, bottom, top, near, far);

		CMatrix mat = new CMatrix();
		mat.matrix = m;
		mat.changed = true;
		return mat;
	}

	/**
	 * angle is the full vertical field of view in degrees, and y = 1/tan(angle/2). For angle 90,
	 * aspect 2, zNear 1 and zFar 101: y = 1, element 0 is 0.5, d = -100, element 10 is -1.02 and
	 * element 14 is -2.02. Element 11 = -1 makes the clip w equal -z.
	 */
	public static CMatrix perspectiveM(float angle, float aspect, float zNear,
			float zFar) {

		float n2 = 2 * zNear;
		float y = 1.0f / ((float) Math.tan(0.008726646f * angle));// 0.008726646f=Math.PI/360, half the angle in radians
		float d = zNear - zFar;
		float[] fvMatrix = new float[] { y / aspect, 0.0f, 0.0f, 0.0f, 0.0f,
				y, 0.0f, 0.0f, 0.0f, 0.0f, (zFar + zNear) / d, -1.0f, 0.0f,
				0.0f, n2 * zFar / d, 0.0f };

		CMatrix m = new CMatrix();
		m.matrix = fvMatrix;
		m.changed = true;
		return m;
	}

	/**
	 * Stores m1 × m2 in m. m should be a different object from m1 and m2, since overlapping arrays
	 * make android.opengl.Matrix.multiplyMM undefined.
	 */
	public static void multiplyMM(CMatrix m, CMatrix m1, CMatrix m2) {
		Matrix.multiplyMM(m.matrix, 0, m1.matrix, 0, m2.matrix, 0);
		m.changed = true;
	}

	public void changeElementIndexWith(int i, float f) {
		matrix[i] = f;
		changed = true;
	}

	public float getElement(int i) {
		return matrix[i];
	}

	public static void setIdentityM(CMatrix m) {
		Matrix.setIdentityM(m.matrix, 0);
		m.changed = true;
	}

	public void setIdentityM() {
		Matrix.setIdentityM(matrix, 0);
		changed = true;
	}

	public static void scaleM(CMatrix m, float x, float y, float z) {
		Matrix.scaleM(m.matrix, 0, x, y, z);
		m.changed = true;
	}

}
