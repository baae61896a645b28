/*
 * Mutable 3D float vector. Instance Add, Sub and Mul change this vector, static two-argument forms
 * change A in place, and three-argument forms write into C. Cross comes in an allocating form and
 * an output-parameter form.
 */
package com.prilanor.engine;

public class Vector3 
{
	public static Vector3 Zero = new Vector3(); 
	public float X;
	public float Y;
	public float Z; 
	
	public Vector3( float x, float y, float z )
	{
		X = x;
		Y = y;
		Z = z;
	}
	
	public Vector3()
	{
		X = 0.0f;
		Y = 0.0f;
		Z = 0.0f;
	}
	
	public Vector3(Vector3 vector)
	{
		copyFromVector(vector);
	}
	
	public void copyFromVector(Vector3 vector)
	{
		X = vector.X;
		Y = vector.Y;
		Z = vector.Z;
	}
	
	public void Sub( Vector3 vector )
	{
		X -= vector.X;
		Y -= vector.Y;
		Z -= vector.Z;
	}
	
	public void Add( Vector3 vector )
	{
		X += vector.X;
		Y += vector.Y;
		Z += vector.Z;
	}
	
	public void Mul( float scalar )
	{
		X *= scalar;
		Y *= scalar;
		Z *= scalar;
	}
	
	public static void Sub( Vector3 A, Vector3 B )
	{
		A.X -= B.X;
		A.Y -= B.Y;
		A.Z -= B.Z;
	}
	
	public static void Add( Vector3 A, Vector3 B )
	{
		A.X += B.X;
		A.Y += B.Y;
		A.Z += B.Z;
	}
	
	public static void Mul( Vector3 A, float fScalar  )
	{
		A.X *= fScalar;
		A.Y *= fScalar;
		A.Z *= fScalar;
	}
	
	/**
	 * C may be the same object as A or B, because each result component reads only the same
	 * components of A and B.
	 */
	public static void Sub( Vector3 A, Vector3 B, Vector3 C )
	{
		C.X = A.X - B.X;
		C.Y = A.Y - B.Y;
		C.Z = A.Z - B.Z;
	}
	
	public static void Add( Vector3 A, Vector3 B, Vector3 C  )
	{
		C.X = A.X + B.X;
		C.Y = A.Y + B.Y;
		C.Z = A.Z + B.Z;
	}
	
	public static void Mul( Vector3 A, float fScalar, Vector3 C   )
	{
		C.X = A.X * fScalar;
		C.Y = A.Y * fScalar;
		C.Z = A.Z * fScalar;
	}
	
	public float Length()
	{
		float fLength = (float)Math.sqrt( (X * X) + (Y * Y) + (Z * Z) );
		
		if ( fLength != 0.0f )
		{
			return fLength;
		}
		else
		{
			return 0.0f;
		}
	}
	
	/**
	 * Scales the vector in place to length one and returns it for chaining: (3,0,4) has length 5
	 * and becomes (0.6,0,0.8). For a zero vector, float division makes every component NaN.
	 */
	public Vector3 Normalize()
	{
		float fLength = Length();
		
		X = X * (1 / fLength );
		Y = Y * (1 / fLength );
		Z = Z * (1 / fLength );
		
		return this;
	}
	
	public static Vector3 Cross( Vector3 A, Vector3 B )
	{
		return new Vector3
				( A.Y * B.Z - A.Z * B.Y, 
				  A.Z * B.X - A.X * B.Z, 
				  A.X * B.Y - A.Y * B.X
				);
	}
	
	/**
	 * R must differ from A and B: R.X is written before the line for R.Y reads the X components.
	 */
	public static void Cross( Vector3 A, Vector3 B, Vector3 R )
	{
		 R.X = A.Y * B.Z - A.Z * B.Y;
		 R.Y = A.Z * B.X - A.X * B.Z;
		 R.Z = A.X * B.Y - A.Y * B.X;
	}
	
	/**
	 * Skips the square root, so it fits comparisons of distances.
	 */
	public float LengthSquared()
	{
		return (X * X) + (Y * Y) + (Z * Z);
	}
	
	public static float Dot(Vector3 A, Vector3 B)
	{
		return A.X * B.X + A.Y * B.Y + A.Z * B.Z;
	}
	
	public float Dot(Vector3 a)
	{
		return X * a.X + Y * a.Y + Z * a.Z;
	}
	
	
}
