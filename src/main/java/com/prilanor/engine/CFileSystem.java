/*
 * Opens files as CFile handles through the static gameActivity, which must be set before either
 * method is called. Each opener resolves the name with the activity's load or save path method,
 * opens the stream, and wraps it in a new CFile with only that direction set. Any exception,
 * including a missing file, returns null instead.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * CFileSystem class.
 */

public abstract class CFileSystem {

    /** Public methods */

    public static CFile openFileForReading(String pathName)
    {
        try
        {
            String resolvedName = gameActivity.getLoadPath(pathName);
            FileInputStream fis = gameActivity.openFileInput(resolvedName);

            CFile handle = new CFile();
            handle.input = fis;

            return handle;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static CFile openFileForWriting(String pathName)
    {
        try
        {
            String resolvedName = gameActivity.getSavePath(pathName);
            FileOutputStream fos = gameActivity.openFileOutput(resolvedName, Context.MODE_PRIVATE);

            CFile handle = new CFile();
            handle.output = fos;

            return handle;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Fields */

    static GameActivity gameActivity;
}
