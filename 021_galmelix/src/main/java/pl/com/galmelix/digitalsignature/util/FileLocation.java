package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Single file location class.
 */
@SuppressWarnings("cast")
public class FileLocation implements Serializable
{

    /**
     * Static serialization ID.
     */
    private static final long      serialVersionUID = 3746858186913376542L;

    /**
     * Type of location.
     */
    private int                    type             = -1;

    /**
     * Path.
     */
    private String                 path             = null;

    /**
     * Parent path.
     */
    private String                 parent           = null;

    /**
     * Child path.
     */
    private String                 child            = null;

    /**
     * Indicator if the file shall be treated as temporary.
     */
    private boolean                temporary        = false;

    private static final String[]  strings;
    // Decodes the table of parameter names used in validation messages.
    static
    {
        String[] values = new String[12];
        int valueIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkSize = 4;
        int pos = -1;
    decode: for (;;)
        {
            int key = 4;
            pos++;
            String chunk = encoded.substring(pos, pos + chunkSize);
            int state = -1;
            for (;;)
            {
                char[] chars = chunk.toCharArray();
                int offset = 0;
                do
                {
                    int mask;
                    switch (offset % 7)
                    {
                        case 0:
                            mask = 108;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 86;
                            break;
                        case 3:
                            mask = 108;
                            break;
                        case 4:
                            mask = 90;
                            break;
                        case 5:
                            mask = 101;
                            break;
                        default:
                            mask = 115;
                            break;
                    }
                    chars[offset] = (char)(chars[offset] ^ (key ^ mask));
                    offset++;
                }
                while (offset < chars.length);
                String decoded = new String(chars).intern();
                switch (state)
                {
                    case 0:
                        values[valueIndex++] = decoded;
                        if ((pos += chunkSize) < encodedLength)
                        {
                            chunkSize = encoded.charAt(pos);
                            break;
                        }
                        strings = values;
                        break decode;
                    default:
                        values[valueIndex++] = decoded;
                        if ((pos += chunkSize) < encodedLength)
                        {
                            chunkSize = encoded.charAt(pos);
                            continue decode;
                        }
                        encoded = "";
                        encodedLength = "".length();
                        chunkSize = 4;
                        pos = -1;
                        break;
                }
                key = 94;
                pos++;
                chunk = encoded.substring(pos, pos + chunkSize);
                state = 0;
            }
        }
    }

    /**
     * Creates <tt>FileLocation</tt> of given path, type and optional parent
     * archive location.
     * 
     * @param type
     *            file type
     * @param path
     *            path to createFile
     * @param parent
     *            parent archive
     */
    private FileLocation(int type, String path, String parent, String child)
    {
        ParameterValidator.assertRange(strings[7], type, FILE_TYPE_FIRST,
            FILE_TYPE_LAST);
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[3], parent);

        this.type = type;
        setBasePath(path);
        setParent(parent);
        setChild(child);
    }

    /**
     * Creates <tt>FileLocation</tt> of given path and type.
     * 
     * @param type
     *            file type
     * @param path
     *            path to createFile
     */
    private FileLocation(int type, String path)
    {
        ParameterValidator.assertRange(strings[10], type, FILE_TYPE_FIRST,
            FILE_TYPE_LAST);

        this.type = type;
        setPath(path);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given directory path.
     * 
     * @param path
     *            path name
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofDirectory(String path)
    {
        return new FileLocation(FILE_TYPE_DIRECTORY, path);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given file path.
     * 
     * @param path
     *            path name
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofFile(String path)
    {
        return new FileLocation(FILE_TYPE_FILE, path);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given file path and archive.
     * 
     * @param path
     *            path name
     * @param parent
     *            parent archive path
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofFileWithParent(String path, String parent)
    {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[3], parent);
        return new FileLocation(FILE_TYPE_FILE, path, parent, null);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given file path relative to current
     * working folder.
     * 
     * @param path
     *            path name
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofRelative(String path)
    {
        return new FileLocation(FILE_TYPE_RELATIVE, path);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given file path and archive and a
     * path relative to the current working folder.
     * 
     * @param path
     *            path name
     * @param parent
     *            parent archive path
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofRelativeTo(String path, String parent)
    {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[6], parent);
        return new FileLocation(FILE_TYPE_RELATIVE, path, parent, null);
    }

    /**
     * Generates <tt>FileLocation</tt> for a given file path and archive and a
     * path.
     * 
     * @param path
     *            path name
     * @param parent
     *            parent archive path
     * @param child
     *            child entry path
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation ofRelativeWithParent(String path, String parent,
        String child)
    {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[3], parent);
        ParameterValidator.assertNotEmpty(strings[1], child);
        return new FileLocation(FILE_TYPE_RELATIVE, path, parent, child);
    }

    /**
     * Generates <tt>FileLocation</tt> from a given file path.
     * 
     * @param file
     *            file descriptor
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation fromFile(File file)
    {
        ParameterValidator.assertNotNull(strings[8], file);
        if (file.isDirectory()) return ofDirectory(file.getAbsolutePath());
        else return ofFile(file.getAbsolutePath());
    }

    /**
     * Generates <tt>FileLocation</tt> from a given file path.
     * 
     * @param uri
     *            resource identifier
     * @return generated <tt>FileLocation</tt>
     */
    public static FileLocation fromUri(URI uri)
    {
        ParameterValidator.assertNotNull(strings[11], uri);
        ParameterValidator.assertNotNull(strings[5], uri.getPath());
        String path = uri.getPath();
        while (path.startsWith(""))
        {
            path = path.substring(1);
        }
        if (uri.getFragment() == null) return ofRelative(path);
        else
        {
            if (uri.getFragment().length() > 0)
                return ofRelative(path + "" + uri.getFragment());
            else return ofRelative(path);
        }
    }

    /**
     * Returns type of file location.
     * 
     * @return type
     */
    public int getType()
    {
        return type;
    }

    /**
     * Gets file full path.
     * 
     * @return file path
     */
    public String getFullPath()
    {
        String result = getLocalPath() + (parent != null ? parent : "");
        if (isDirectory() && !result.endsWith("")
            && !result.endsWith("")) result = result + "";
        if (File.separatorChar != '/') result =
            result.replace('/', File.separatorChar);
        return result;
    }

    /**
     * Gets file path.
     * 
     * @return file path
     */
    public String getLocalPath()
    {
        String result = path;
        if (File.separatorChar != '/') result =
            result.replace('/', File.separatorChar);
        return result;
    }

    /**
     * Gets parent file path.
     * 
     * @return parent file path
     */
    public String getParent()
    {
        return parent;
    }

    /**
     * Gets child path in parent file.
     * 
     * @return child path
     */
    public String getChild()
    {
        return child;
    }

    /**
     * Gets file full name.
     * 
     * @return file full name
     */
    public String getFullName()
    {
        return (child != null) && (child.length() > 0) ? parent + "" + child
            : parent;
    }

    /**
     * Gets parent location.
     * 
     * @return parent location
     */
    public FileLocation getParentLocation()
    {
        if (this.parent == null) return null;
        else return ofDirectory(getLocalPath());
    }

    /**
     * Sets a file path as a whole.
     * 
     * @param path
     *            new path of a file
     */
    public void setPath(String path)
    {
        ParameterValidator.assertNotEmpty(strings[9], path);

        String temp = path.replace('\\', '/');
        if (temp.charAt(temp.length() - 1) == '/') temp =
            temp.substring(0, temp.length() - 1);
        int lastPathIndex = temp.lastIndexOf("");
        if (lastPathIndex > 0)
        {
            setBasePath(temp.substring(0, lastPathIndex));
            setName(temp.substring(lastPathIndex + 1));
        } else
        {
            setBasePath(temp);
            setName(null);
        }
    }

    /**
     * Sets file base path.
     * 
     * @param path
     *            new base path of a file
     */
    public void setBasePath(String path)
    {
        ParameterValidator.assertNotEmpty(strings[4], path);
        String temp = path.replace('\\', '/');
        if (!temp.endsWith("")) temp = temp + "";
        this.path = temp;
    }

    /**
     * Sets parent file path.
     * 
     * @param parent
     *            new path of parent file
     */
    public void setParent(String parent)
    {
        this.parent = parent;
    }

    /**
     * Sets child file path.
     * 
     * @param child
     *            new path of child file
     */
    public void setChild(String child)
    {
        this.child = child;
    }

    /**
     * Sets file full name.
     * 
     * @param name
     *            full name
     */
    public void setName(String name)
    {
        if (StringUtil.isEmpty(name))
        {
            setParent(null);
            setChild(null);
        } else if (this.type == FILE_TYPE_RELATIVE
            && name.indexOf("") > 0)
        {
            setParent(name.substring(0, name.lastIndexOf("")));
            setChild(name.substring(name.lastIndexOf("") + 1));
        } else
        {
            setParent(name);
            setChild(null);
        }
    }

    /**
     * Returns <tt>true</tt> if the file location represents directory.
     * 
     * @return result directory flag
     */
    public boolean isDirectory()
    {
        return type == FILE_TYPE_DIRECTORY;
    }

    /**
     * Returns <tt>true</tt> if the file location represents file.
     * 
     * @return result file flag
     */
    public boolean isFile()
    {
        return type == FILE_TYPE_FILE;
    }

    /**
     * Returns <tt>true</tt> if the file location is relative to the current
     * working folder.
     * 
     * @return result relative flag
     */
    public boolean isNested()
    {
        return type == FILE_TYPE_RELATIVE;
    }

    /**
     * Generates file location name.
     */
    @Override
    public String toString()
    {
        String result = getFullPath();
        if (child != null) result = result + "" + child;
        return result;
    }

    /**
     * Checks if file locations are equal.
     * 
     * @param o
     *            object to compare with
     * @return is equal flag
     */
    @Override
    public boolean equals(Object o)
    {
        if (o == null || !(o instanceof FileLocation)) { return false; }
        FileLocation fl = (FileLocation)o;
        return toString().equals(fl.toString());
    }

    @Override
    public Object clone()
    {
        return new FileLocation(type, path, parent, child);
    }

    /**
     * Converts file location to URI.
     * 
     * @return resource identifier
     */
    public URI toUri()
    {
        try
        {
            return new URI(strings[0], null, "" + getFullPath(), child);
        } catch (URISyntaxException ex)
        {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Converts file location to <tt>File</tt>.
     * 
     * @return resource file descriptor
     */
    public File toFile()
    {
        return new File(getFullPath());
    }

    /**
     * Returns <tt>true</tt> if the file shall be treated as temporary.
     * 
     * @return result temporary flag
     */
    public boolean isTemporary()
    {
        return temporary;
    }

    /**
     * Sets new temporary indicator to the location.
     * 
     * @param temporary
     *            the new temporary flag
     */
    public void setTemporary(boolean temporary)
    {
        this.temporary = temporary;
    }

    // Constants

    /**
     * Allowed file types.
     */
    public final static int        FILE_TYPE_FIRST  = 0;
    public final static int        FILE_TYPE_LAST   = 2;

    /**
     * Indicates that file is a directory.
     */
    public final static int        FILE_TYPE_DIRECTORY   = 0;

    /**
     * Indicates that file is a real file (part of file system).
     */
    public final static int        FILE_TYPE_FILE    = 1;

    /**
     * Indicates that file is relative to current working folder.
     */
    public final static int        FILE_TYPE_RELATIVE = 2;
    private static IllegalArgumentException unwrap(IllegalArgumentException e) {
		return e;
	}
}
