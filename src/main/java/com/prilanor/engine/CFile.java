/*
 * Holds an open app file stream and reads or writes ints as fixed 32-byte records, with the int in
 * the first four bytes in big-endian order (ByteBuffer's default) and zero padding after it.
 */
package com.prilanor.engine;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * CFile class.
 */

public class CFile {

    /** Fields */

    public FileInputStream input = null;
    public FileOutputStream output = null;

    /** Public methods */

    public void close()
    {
        try
        {
            if(input != null) input.close();
            if(output != null) output.close();
        }
        catch(Exception e) {}
    }

    public int readInt() throws IOException {

        byte[] buffer = new byte[32];
        // readFully throws EOFException if fewer than 32 bytes remain; only the first four bytes
        // form the result, and the other 28 are read and ignored.
        new DataInputStream(input).readFully(buffer);
        return ByteBuffer.wrap(buffer).getInt();
    }

    public void writeInt(int i) throws IOException {

        ByteBuffer byteBuffer = ByteBuffer.allocate(32);
        byteBuffer.putInt(i);
        output.write(byteBuffer.array());
    }
}
