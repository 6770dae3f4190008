/*
 * The id method writes the file with a new UUID on first use, reads it back and caches the text in
 * sID, so later calls in the process skip the disk. Because the id is read after it is written,
 * the cached value always equals the file's content. Any IOException is rethrown unchecked, so a
 * caller never gets a fallback id.
 */
package com.velnono.core.helper;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * An id (random UUID) made once per install and kept in the file INSTALLATION in getFilesDir(),
 * so it survives restarts and is gone after an uninstall or a data wipe.
 */
public class Installation
{
    /**
     * Logger TAG
     */
    private static final String TAG = Installation.class.getSimpleName();

    private static final String INSTALLATION = "INSTALLATION";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Null until the first successful id call, and only changed under id's class lock.
     */
    private static String sID = null;

    public static synchronized String id(Context context)
    {
        if (sID == null)
        {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try
            {
                // An existing file is never rewritten, so the id stays the same across launches.
                if (!installation.exists())
                {
                    writeInstallationFile(installation);
                }
                sID = readInstallationFile(installation);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException
    {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        try
        {
            // Reads the whole file. For the file written here this is the 36 bytes of a UUID
            // string, far inside int range.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, UTF_8);
        }
        finally
        {
            f.close();
        }
    }

    private static void writeInstallationFile(File installation) throws IOException
    {
        FileOutputStream out = new FileOutputStream(installation);
        try
        {
            out.write(UUID.randomUUID().toString().getBytes(UTF_8));
        }
        finally
        {
            out.close();
        }
    }
}
