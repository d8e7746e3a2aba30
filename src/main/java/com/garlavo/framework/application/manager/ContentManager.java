/*
 * Stores Serializable values as Java-serialized files, one per key, in a "contents" folder under
 * the application's files directory, so a value saved under a key can be read back in a later
 * process. onCreate sets that folder, so it must run before any load, save or delete. Saving
 * creates the folder on demand. Loading a key with no file gives null rather than an error. The
 * NLContents helpers reach the registered default instance and turn failures into a null result or
 * a printed stack trace.
 */
package com.garlavo.framework.application.manager;

import android.app.Application;

import com.garlavo.framework.BaseConstants;
import com.garlavo.framework.application.BaseManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable contents by key in the application's files, so they outlive the process.
 */
public class ContentManager extends BaseManager
{

    /**
     * Null until onCreate runs; every file path is resolved against it.
     */
    private File mDirectory;

    public static ContentManager getDefault()
    {
        return (ContentManager) NLManagers.getManager(BaseConstants.MANAGER_CONTENT);
    }

    @Override
    protected void onCreate(Application application)
    {
        super.onCreate(application);
        mDirectory = new File(application.getFilesDir(), "contents");
    }

    /**
     * The key is the file name, so saving again under the same key overwrites the earlier value.
     */
    private File getFile(String key)
    {
        return new File(mDirectory, key);
    }

    public Object loadPersistentContent(String key) throws IOException, ClassNotFoundException
    {
        File file = getFile(key);
        // A missing key gives null, the same result a stored null value gives, so callers cannot
        // tell the two apart.
        if (!file.exists())
        {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try
        {
            return in.readObject();
        }
        finally
        {
            // Closing the object stream also closes the file stream beneath it, and the finally
            // block does this even when readObject throws.
            in.close();
        }
    }

    public void savePersistentContent(String key, Serializable value) throws IOException
    {
        // Called on every save because the folder may not exist yet; its result is ignored, and a
        // failure surfaces as the IOException from opening the file.
        mDirectory.mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
        try
        {
            out.writeObject(value);
        }
        finally
        {
            out.close();
        }
    }

    public void deletePersistentContent(String key)
    {
        // The result of delete is ignored, so an absent key passes silently.
        getFile(key).delete();
    }

    public static class NLContents
    {

        private NLContents()
        {
        }

        /**
         * Null when nothing is stored under the key or it cannot be read.
         */
        public static Object loadPersistentContentQuietly(String key)
        {
            try
            {
                // Catching Exception turns an IOException, a ClassNotFoundException from a class
                // that no longer matches, or any runtime failure into null.
                return getDefault().loadPersistentContent(key);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public static void savePersistentContentQuietly(String key, Serializable value)
        {
            try
            {
                getDefault().savePersistentContent(key, value);
            }
            catch (IOException e)
            {
                // The failure is only printed; the caller cannot learn that the value was not
                // saved.
                e.printStackTrace();
            }
        }

        public static void deletePersistentContent(String key)
        {
            getDefault().deletePersistentContent(key);
        }
    }
}
