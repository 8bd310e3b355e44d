/*
 * Static file helpers built on java.io.File and the application's asset manager. File handles pass
 * between methods as plain Object: openFile creates or opens a java.io.File, and openInputStream,
 * openOutputStream, getFileName, getFileDir and listFiles act only on that type, returning null
 * for anything else. Methods that report status return C.OK or C.FAIL, and most exceptions are
 * absorbed into those codes or into null. deleteFile and deleteDir call each other so that a
 * directory tree is removed depth first.
 */
package com.brivarel.util;

import static com.brivarel.util.C.FAIL;
import static com.brivarel.util.C.OK;

import com.brivarel.shop3135.entry.Main;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

public class File
{

    private static final String FILEVERSION = "microedition.io.file.FileConnection.version";

    /**
     * Set once, when the class loads, by the static block below.
     */
    public static boolean isSupported = false;

    /**
     * isSupported becomes true whenever the property exists at all, whatever its value.
     */
    static
    {
        String version = System.getProperty(FILEVERSION);
        if (version == null)
        {
            isSupported = false;
        }
        else
        {
            isSupported = true;
        }
    }

    /**
     * Lists the filesystem root names available to this Java virtual machine.
     * This method can be used in conjunction with java.io.File.listFiles(),
     * java.io.File.listRoots()
     * 
     * @return a vector of all filesystem roots, or null if the list can not be
     *         computed
     */
    public static Vector listRoots()
    {
        Vector result = null;
        try
        {
            // java.io.File.listRoots returns File objects, so the Vector holds java.io.File
            // entries, not name strings.
            java.io.File[] root = java.io.File.listRoots();
            result = new Vector();
            for (int i = 0; i < root.length; i++)
            {
                result.addElement(root[i]);
            }
        }
        catch (Exception e)
        {
            result = null;
        } 
        return result;
    }

    /**
     * Given the Java root directory name X, lists as Strings the sub
     * directories which are writable and belong to X
     * 
     * @param uri
     *            The name of the Java root directory (valid name examples are
     *            "SDCard","Media", "/", "/SDCard", etc.). Specified by type
     *            java.lang.String
     * @return a vector of all of the sub-directories of the root directory that
     *         are writable, or null if the root directory is not valid, or the
     *         list can not be computed.
     */
    public static Vector listWritableSubDirs(String uri)
    {
        Vector result = null;
        // Null or empty input gives null rather than an empty Vector, so callers can tell invalid
        // input apart from a folder with no writable subfolders.
        if (uri == null || uri.equals(""))
        {
            return result;
        }
        result = new Vector();
        try
        {
            java.io.File f = new java.io.File(uri);

            java.io.File[] files = f.listFiles();
            // listFiles returns null when the path is not a readable directory, and that is
            // reported as null; an existing folder with no writable subfolders gives an empty
            // Vector.
            if (files == null)
            {
                result = null;
            }
            else 
            {
                for (int i = 0; i < files.length; i++)
                {
                    java.io.File subdir = files[i];
                    if (subdir.isDirectory() && subdir.canWrite())
                    {
                        result.addElement(subdir);
                    }
                }
            }
        }
        catch (Exception e)
        {
            result = null;
        } 
        return result;
    }

    /**
     * Finds the writable rooot and returns as String the base directory name,
     * different for each platform
     * 
     * @return String representing the base directory name
     */
    public static String findWritableRoot()
    {
        // Returns the separator string itself, so on a Unix-style system the base directory is
        // "/".
        return java.io.File.separator;
    }
    
    /**
     * Reads the stream to its end and returns every byte. Gives null for null input, for any
     * exception, or when memory runs out. The input stream is not closed here, so the caller keeps
     * ownership of it.
     */
    public static byte[] readFile(InputStream in)
    {
        if ( in == null )
        {
            return null;
        }
        ByteArrayOutputStream bout = null;
        try
        {
            bout = new ByteArrayOutputStream();
            int n = 0;
            byte[] data = new byte[4096];
            // read returns -1 only at end of stream, and each chunk of n bytes is appended; a
            // 10000-byte stream delivered in full reads takes three reads of 4096, 4096 and 1808
            // bytes.
            while ((n = in.read(data)) != -1)
            {
                bout.write(data,0,n );
            }
            data = bout.toByteArray();
            return data;
        }
        catch( OutOfMemoryError e)
        {
            if ( L.DEBUG )
            {
                L.d("File", "Failed to read file [readFile]");
            }
        }
        catch (Exception e)
        {
            // Other exceptions return null directly, and the finally block still closes the
            // buffer.
            return null;
        }        
        finally
        {
            if ( bout != null )
            {
                try
                {
                    bout.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return null;        
    }
    
    /**
     * Skips off bytes, with a negative off treated as 0, then reads at most len bytes and stops
     * early at end of stream. The result may be shorter than len. It is null for null input, for a
     * negative len, or when an exception occurs. A len of 0 gives an empty array.
     */
    public static byte[] readFile(InputStream in,int off,int len)
    {
        if ( in == null || len < 0 )
        {
            return null;
        }
        ByteArrayOutputStream bout = null;
        try
        {
            bout = new ByteArrayOutputStream();
            int n = 0;
            // The buffer is no larger than needed: len 100 allocates 100 bytes, and anything over
            // 4096 allocates 4096.
            byte[] data = new byte[ len<4096?len:4096];
            if ( off < 0 )
            {
                off = 0;
            }
            if ( off > 0 )
            {
                n = (int) in.skip(off);
            }
            n = 0;
            boolean read = true;
            int chunksize = data.length;
            while (read )
            {
                n = in.read(data,0,chunksize);
                if ( n == -1 )
                {
                    break;
                }
                bout.write(data,0,n );
                len -= n;
                // Each read is capped at the bytes still wanted, so len 5000 reads 4096 and then
                // 904, and the loop breaks once len reaches 0.
                if ( len > 0 )
                {
                    if ( len < data.length )
                    {
                        chunksize = len;
                    }
                    else
                    {
                        chunksize = data.length;
                    }
                }  
                else
                {
                    break;
                }
            }
            
            data = bout.toByteArray();
            return data;
        }
        catch( Exception e)
        {
        }
        finally{
            if(bout != null)
            {
                try
                {
                    bout.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return null;
    }

    /**
     * 
     * @return OK - file written, otherwise - operation failed
     */
    public static int writeFile(OutputStream os, byte[] data, int off, int len)
    {
        // Writes len bytes of data starting at off, flushes, and returns OK or FAIL; the stream is
        // left open. A negative off becomes 0, and a negative len means "to the end of data", so a
        // 10-byte array with off 3 and len -1 writes 7 bytes.
        int result = FAIL;
        if (data == null || os == null)
        {
            return result;
        }
        if (off <= -1)
        {
            off = 0;
        }
        if (len <= -1)
        {
            len = data.length - off;
        }
        // Some out-of-range pairs pass this check; for those, os.write throws, and the catch turns
        // that into FAIL.
        if (data.length < (len - off))
        {
            return result;
        }
        try
        {
            os.write(data, off, len);
            os.flush();
            result = OK;
        }
        catch (Exception e)
        {
            result = FAIL;
        }
        return result;
    }

    public static int writeFile(OutputStream os, byte[] data)
    {
        if (data == null || os == null)
        {
            return FAIL;
        }
        // Writes the whole array and returns the same OK or FAIL result as the four-argument form.
        return writeFile(os, data, 0, data.length);
    }
    
    /**
     * Deletes a file from the File System
     * 
     * @param name
     *            represents the filename of the file to be deleted
     * @return OK - file deleted, otherwise - operation failed
     */
    public static int deleteFile(String name)
    {
        int result = FAIL;
        // Null or empty names fail at once. A path that does not exist counts as already deleted
        // and gives OK.
        if (name == null || name.length() == 0)
        {
            return result;
        }
        try
        {
            java.io.File file = new java.io.File(name);
            if (file == null)
            {
                result = FAIL;
            }
            else 
            {
                if (!file.exists())
                {
                    result = OK;
                }
                else
                {
                    if (file.isDirectory())
                    {
                        // A directory goes to deleteDir, which removes its contents before the
                        // directory itself.
                        result = deleteDir(name);
                    }
                    else
                    {
                        result = file.delete() ? OK : FAIL;
                    }
                }
            }
        }
        catch (Exception e)
        {
            result = FAIL;
        }
        return result;
    }
    
    /**
     * 根据file信息（file不为null） 获取文件名称
     * 
     * @param file
     * @return
     */
    public static String getFileName(Object file)
    {
        String result = null;
        // Returns the last path component for a java.io.File, and null for null or any other type.
        if ( file == null )
        {
            return result;
        }
        if (file instanceof java.io.File)
        {
            return ((java.io.File)file).getName();
        }
        else
        {
            return result;
        }
    }
    
    /**
     * 根据文件路径获取文件操作句柄
     * 
     * @param name
     * @return 如果url非法则返回null,
     */
    public static Object openFile(String name)
    {
        // opMode defaults to true, so an existing file is reused rather than replaced by one with
        // a new name.
        return openFile(name, true);
    }

    /**
     * 根据文件路径返回文件操作句柄
     * 
     * @param name
     * @param opMode
     *            if file is not exists then create the file (and its parent
     *            directories); if file already exists and opMode is true then
     *            open the existing file; if file already exists and opMode is
     *            false then open a file with a generated name instead
     * @return 如果url非法或打开失败则返回null
     */
    public static Object openFile(String name, boolean opMode)
    {
        Object file = null;
        if (name == null || name.length() == 0)
        {
            return null;
        }
        try
        {
            java.io.File f = new java.io.File(name);

            if (f == null)
            {
                file = null;
            }
            else
            {
                // A missing file is created together with its parent folders, where the parent is
                // everything before the last '/'. A name with no '/' makes substring(0, -1) throw,
                // and the method then returns null.
                if (!f.exists())
                {
                    createDir(name.substring(0, name.lastIndexOf("/")));
                    f.createNewFile();
                }
                else if (!opMode)
                {
                    // With opMode false an existing file is not reused:
                    // StringUtil.generateFileName supplies another name and openFile calls itself
                    // again, so it keeps recursing until it reaches a name that does not exist and
                    // creates it.
                    name = StringUtil.generateFileName(name);
                    f = (java.io.File) openFile(name, opMode);
                }
                file = f;
            }
        }
        catch (Exception e)
        {
            file = null;
        }
        return file;
    }

    // do not format the path string
    public static int createDir(String url)
    {
        if ( url == null || url.length() <= 0 )
        {
            return FAIL;
        }
        int ret = FAIL;
        try
        {
             java.io.File file = new java.io.File( url );
             // An existing path gives OK only if it is a directory and FAIL if it is a plain file.
             // Otherwise mkdirs creates every missing level, so "/a/b/c" with only "/a" present
             // creates b and then c.
             boolean bexist = file.exists();
            if ( bexist )
            {
                if ( !bexist || file.isDirectory() )
                {
                    ret = OK;
                }
                else
                {
                    ret =FAIL ;
                }
            }
            else
            {
                if (file.mkdirs())
                {
                    ret = OK;
                }
                else
                {
                    ret = FAIL;
                }
            }
        }
        catch (Exception e)
        {
            ret = FAIL;
            if ( L.ERROR )
            {
                L.e("File" ,"exception in create dir "+url,e);
            }
        }
        return ret;
    }
    
    /**
     * Deletes each entry through deleteFile, going down into subfolders, then deletes the
     * directory itself. It stops at the first entry that fails and returns FAIL, leaving later
     * entries in place. A missing path or a plain file gives OK without deleting anything.
     */
    public static  int deleteDir(String url)
    {
        if ( url == null || url.length() <= 0 )
        {
            return FAIL;
        }
        int ret = FAIL;
        try
        {
            java.io.File f = new java.io.File(url);
            boolean exist = f.exists();
            if ( exist && f.isDirectory() )
            {
                // If list returns null for an unreadable folder, the loop throws and the catch
                // reports FAIL.
                String[] allfile = f.list();
                ret = OK;
                for(int i=0;i<allfile.length;i++)
                {
                    // The separator is added once, so each child path becomes url + "/" + name.
                    if ( !url.endsWith("/") )
                    {
                        url += "/";
                    }
                    if ( deleteFile(url + allfile[i]) != OK )
                    {
                        ret = FAIL;
                        break;
                    }
                }
                if ( ret == OK )
                {
                    if (f.delete())
                    {
                        ret = OK;
                    }
                    else
                    {
                        ret = FAIL;
                    }
                }
            }
            else
            {
                ret = OK;
            }
        }
        catch (Exception e)
        {
            ret = FAIL;
            if ( L.ERROR )
            {
                L.e("File" ,"exception in delete dir "+url,e);
            }
        }
        return ret;
    }
    
    
    /**
     * Returns bare entry names, not full paths. Gives null when the path is missing, is not a
     * directory, or cannot be listed.
     */
    public static String[] listDir(String url)
    {
        if ( url == null || url.length() <= 0 )
        {
            return null;
        }
        String[] ret = null;
        try
        {
            java.io.File f = new java.io.File(url);
            boolean exist = f.exists();
            if (!exist || !f.isDirectory())
            {
                ret = null;
            }
            else
            {
                String[] allfile = f.list();
                ret = allfile;
            }
        }
        catch (Exception e)
        {
            if ( L.ERROR )
            {
                L.e("File" ,"exception in list files in dir "+url,e);
            }
            ret = null;
        }
        return ret;
    }
    
   
    /**
     * 关闭文件
     * 
     * @param fc
     * @return
     */
    public static boolean closeFile(Object fc)
    {
        // Returns true only for a java.io.File and false for null or any other object; nothing
        // else is done with the handle.
        boolean ret = false;
        if ( fc == null )
        {
            return ret;
        }
        if (fc instanceof java.io.File)
        {
            java.io.File f = (java.io.File) fc;
            ret = true;
        }
        return ret;
    }

    /**
     * Opens a file from the application assets through Main's singleton, returning null for a null
     * or empty name or when the asset cannot be opened; the caller must close the stream.
     */
    public static InputStream getAssetsFile( String fileName )
    {
        InputStream ins = null;
        if( fileName == null || fileName.equals( "" ) )
            return ins;
        
        try
        {
            ins = Main.getInstance().getAssets().open( fileName );
        }
        catch( Exception e )
        {
            ins = null;
        }
        return ins;
    }
    
    /**
     * Lists the names under an asset folder, or returns null for empty input or on any exception.
     */
    public static String[] listAssetsFile( String path )
    {
        String[] fileList = null;
        if( path == null || path.equals( "" ) )
            return fileList;
        
        try
        {
            fileList = Main.getInstance().getAssets().list( path );
        }
        catch( Exception e )
        {
        }
        return fileList;
    }
    
    /**
     * Looks the name up as a class-path resource through Class.getResourceAsStream, and returns
     * null when the resource is absent or the lookup throws.
     */
    public static InputStream openJarFile(String s)
    {
        // J2me:按InputStream 打开的方式
        if ( s == null || s.length() == 0 )
        {
            return null;
        }
        InputStream ins = null;
        try
        {
            ins = s.getClass().getResourceAsStream(s);
        }
        catch (Exception e)
        {
            ins = null;
        }
        return ins;
    }
    
    public static int removeAllFiles(String direct)
    {
        return 0;
    }

    /**
     * Opens a FileOutputStream on a java.io.File handle, which truncates any existing content.
     * Returns null for other objects or when opening fails. The caller must close the stream.
     */
    public static OutputStream openOutputStream(Object obj)
    {
        OutputStream stream = null;
        if (obj instanceof java.io.File)
        {
            try
            {
                stream = new FileOutputStream( (java.io.File)obj );
            }
            catch(Exception e)
            {
                if (L.DEBUG)
                {
                    L.d("File",System.currentTimeMillis()+": open file outputstream exception"+e.toString());
                }
            }
        }
        return stream;
    }

    /**
     * Opens a FileInputStream on a java.io.File handle. Returns null for null, for other objects,
     * or when the file cannot be opened. The caller must close the stream.
     */
    public static InputStream openInputStream(Object obj)
    {
        InputStream stream = null;
        if( obj == null )
        {
            return stream;
        }
        
        if (obj instanceof java.io.File)
        {
            stream = null;
            try
            {
                stream = new FileInputStream((java.io.File)obj);
            }
            catch(Exception e)
            {
                if (L.DEBUG)
                {
                    L.d("File",System.currentTimeMillis()+": open file outputstream exception"+e.toString());
                }
            }   
        }
        return stream;
    }

    /**
     * Returns the handle's own absolute path, which for a file includes its name, or null for
     * other objects.
     */
    public static String getFileDir(Object obj)
    {
        String dir = null;
        if( obj == null )
        {
            return dir;
        }
        
        if (obj instanceof java.io.File)
        {
            java.io.File file = (java.io.File)obj;
            dir = file.getAbsolutePath();
        }
        return dir;
    }
    
    /**
     * Returns the entries as java.io.File objects. A plain file or an unreadable folder gives an
     * empty Vector, and an object that is not a java.io.File gives null.
     */
    public static Vector listFiles( Object obj )
    {
        Vector v = null;
        if( obj == null )
        {
            return v;
        }
        
        if (obj instanceof java.io.File)
        {
            java.io.File file = (java.io.File)obj;
            java.io.File[] list = file.listFiles();
            Vector files = new Vector();
            // listFiles gives null for a plain file or a folder that cannot be read
            for( int i=0; list != null && i<list.length; ++i )
                files.addElement( list[i] );
            v = files;
        }
        return v;
    }

    /**
     * Reads the stream line by line into a Vector using the platform default charset. Line endings
     * are dropped, and no key=value parsing is done. A read error returns the lines gathered so
     * far, and the reader is not closed.
     */
    public static Vector<String> getProperties(InputStream in)
    {
        if (in == null)
        {
            return null;
        }
        Vector<String> propertis = new Vector<String>();
        InputStreamReader isr = new InputStreamReader(in);
        BufferedReader br = new BufferedReader(isr);
        try
        {
            String line;
            while ((line = br.readLine())!= null)
            {
                propertis.add(line);
            }
        }
        catch (IOException e1)
        {
            if (L.DEBUG)
            {
                L.d("File", "load properties exception");
            }
        }
        return propertis;
    }
}
