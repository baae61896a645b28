/*
 * Holds a 4x4 matrix as 16 floats in the column-major layout android.opengl.Matrix uses, and
 * changes it through static helpers that wrap those routines. Each helper sets dirty afterwards,
 * so other code can tell the matrix changed since it last cleared the flag.
 */
package game.engine;

import android.opengl.Matrix;

/**
 * Matrix4 class.
 */

public class Matrix4 {

    /** Constructors */

    public Matrix4()
    {
        Matrix4.setIdentity(this);
        dirty = true;
    }

    /** Static methods */

    public static void multiply(Matrix4 out, Matrix4 a, Matrix4 b)
    {
        Matrix.multiplyMM(out.matrix, 0, a.matrix, 0, b.matrix, 0);
        out.dirty = true;
    }

    public static void setOrtho(Matrix4 output, float left, float right, float bottom, float top, float nearPlane, float farPlane) {
        Matrix.orthoM(output.matrix, 0, left, right, bottom, top, nearPlane, farPlane);
        output.dirty = true;
    }

    public static void rotate(Matrix4 m, float degrees, float x, float y, float z)
    {
        // A zero angle gives an identity rotation, so the matrix is left as is.
        if(degrees == 0) return;

        Matrix.setRotateM(Matrix4.tempMatrix, 0, degrees, x, y, z);
        // The old matrix is copied out first because multiplyMM needs a result array that does not
        // overlap its inputs.
        System.arraycopy(m.matrix, 0, Matrix4.tempMatrix, 16, 16);
        // This computes m = old m × R, so the rotation happens in the matrix's local space, as
        // with translateM and scaleM.
        Matrix.multiplyMM(m.matrix, 0, Matrix4.tempMatrix, 16, Matrix4.tempMatrix, 0);
        m.dirty = true;
    }

    public static void scale(Matrix4 m, float sx, float sy, float sz)
    {
        Matrix.scaleM(m.matrix, 0, sx, sy, sz);
        m.dirty = true;
    }

    public static void setIdentity(Matrix4 m)
    {
        Matrix.setIdentityM(m.matrix, 0);
        m.dirty = true;
    }

    public static void translate(Matrix4 m, float tx, float ty, float tz)
    {
        Matrix.translateM(m.matrix, 0, tx, ty, tz);
        m.dirty = true;
    }

    /** Fields */

    public boolean dirty = true;
    public float[] matrix = new float[16];
    public static Matrix4 IDENTITY = new Matrix4();
    /**
     * Rotation goes in slots 0–15 and the copy of the target in slots 16–31.
     */
    static float[] tempMatrix = new float[32];
}
