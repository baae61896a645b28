package game.engine;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * FileStreamOpener class.
 */

public abstract class FileStreamOpener {

    /** Public methods */

    public static StreamHandle openInput(String pathName)
    {
        // Any failure, including a missing file, returns null instead of throwing, so callers must
        // check the result.
        try
        {
            String resolvedName = context.resolveString(pathName);
            FileInputStream fis = context.openFileInput(resolvedName);

            StreamHandle handle = new StreamHandle();
            handle.input = fis;

            return handle;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    public static StreamHandle openOutput(String pathName)
    {
        try
        {
            String resolvedName = context.resolvePath(pathName);
            // MODE_PRIVATE replaces an existing file and keeps it private to the app.
            FileOutputStream fos = context.openFileOutput(resolvedName, Context.MODE_PRIVATE);

            StreamHandle handle = new StreamHandle();
            handle.output = fos;

            return handle;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Fields */

    static GameActivity context;
}
