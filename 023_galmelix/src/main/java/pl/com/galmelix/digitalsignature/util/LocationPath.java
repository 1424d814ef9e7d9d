package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * The <code>String</code> based location path representation.
 */
public class LocationPath implements Serializable {
    private static final long serialVersionUID = 3746858186913376542L;
    /**
     * The path type.
     */
    private int type = -1;

    /**
     * The main path of location.
     */
    private String path = null;

    /**
     * The optional parent path of location.
     */
    private String parent = null;

    /**
     * The optional fragment part of location.
     */
    private String fragment = null;

    /**
     * The modified flag.
     */
    private boolean modified = false;

    /**
     * Creates a new <code>LocationPath</code> instance.
     *
     * @param type the path type
     * @param path the main path part
     * @param parent the parent path part
     * @param fragment the fragment part of path
     */
    private LocationPath(int type, String path, String parent, String fragment) {
        ParameterValidator.assertRange(strings[9], type, 0, 2);
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[8], parent);
        this.type = type;
        setPath(path);
        setParent(parent);
        setFragment(fragment);
    }

    /**
     * Creates a new <code>LocationPath</code> instance by parsing
     * input path string.
     *
     * @param type the path type
     * @param path the main path string
     */
    private LocationPath(int type, String path) {
        ParameterValidator.assertRange(strings[11], type, 0, 2);
        this.type = type;
        parsePath(path);
    }

    /**
     * Creates new location path from string.
     * Returned path will have {@link #getType() type} set to 0.
     *
     * @param path the path
     * @return the new location path
     * @see #getType()
     */
    public static LocationPath ofFile(String path) {
        return new LocationPath(0, path);
    }

    /**
     * Creates new location path from string.
     * Returned path will have {@link #getType() type} set to 1.
     *
     * @param path the path
     * @return the new location path
     * @see #getType()
     */
    public static LocationPath ofDirectory(String path) {
        return new LocationPath(1, path);
    }

    /**
     * Creates new location path with parent part from string.
     * Returned path will have {@link #getType() type} set to 1.
     *
     * @param path the main path
     * @param parent the parent path
     * @return the new location path
     * @see #getType()
     */
    public static LocationPath ofDirectoryWithParent(String path, String parent) {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[4], parent);
        return new LocationPath(1, path, parent, null);
    }

    /**
     * Creates new URL location path from string.
     * Returned path will have {@link #getType() type} set to 2.
     *
     * @param path the URL path
     * @return the new URL location path
     * @see #getType()
     */
    public static LocationPath ofUrl(String path) {
        return new LocationPath(2, path);
    }

    /**
     * Creates new URL location path with parent part from string.
     * Returned path will have {@link #getType() type} set to 2.
     *
     * @param path the main path
     * @param parent the parent path
     * @return the new URL location path
     * @see #getType()
     */
    public static LocationPath ofUrlWithParent(String path, String parent) {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[4], parent);
        return new LocationPath(2, path, parent, null);
    }

    /**
     * Creates new URL location path with parent and fragment parts
     * from string. Returned path will have {@link #getType() type}
     * set to 2.
     *
     * @param path the main path
     * @param parent the parent path
     * @param fragment the fragment of URL path
     * @return the new URL location path
     * @see #getType()
     */
    public static LocationPath ofUrlWithParentAndFragment(String path, String parent, String fragment) {
        ParameterValidator.assertNotEmpty(strings[2], path);
        ParameterValidator.assertNotEmpty(strings[4], parent);
        ParameterValidator.assertNotEmpty(strings[10], fragment);
        return new LocationPath(2, path, parent, fragment);
    }

    /**
     * Creates new <code>LocationPath</code> object from specified
     * <code>File</code> object. The method returns type 0 location
     * path for directories and type 1 for others.
     *
     * @param file the source file object
     * @return the new <code>LocationPath</code> object
     */
    public static LocationPath ofFileObject(File file) {
        ParameterValidator.assertNotNull(strings[5], file);
        return file.isDirectory() ? ofFile(file.getAbsolutePath()) : ofDirectory(file.getAbsolutePath());
    }

    /**
     * Creates new <code>LocationPath</code> object from specified
     * <code>URI</code> object. The fragment part is kept. It creates
     * type 2 location path.
     *
     * @param uri the source URI object
     * @return the new <code>LocationPath</code> object
     */
    public static LocationPath ofUri(URI uri) {
        ParameterValidator.assertNotNull(strings[1], uri);
        ParameterValidator.assertNotNull(strings[3], uri.getPath());
        String path = uri.getPath();
        while (path.startsWith("")) {
            path = path.substring(1);
        }
        return ofUrl(uri.getFragment() != null && uri.getFragment().length() > 0 ? path + "" + uri.getFragment() : path);
    }

    /**
     * Returns path type. It can be one of the following: 0, 1, 2.
     *
     * @return the path type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the path of document location, made of local path and
     * parent part, with system separator chars.
     *
     * @return the path
     * @see #getType()
     * @see #getFragment()
     */
    public String getPath() {
        String value = (parent != null ? getLocalPath() + parent : getLocalPath());
        if (isAbsolute() && !value.endsWith("") && !value.endsWith("")) {
            value = value + "";
        }
        if (File.separatorChar != '/') {
            value = value.replace('/', File.separatorChar);
        }
        return value;
    }

    /**
     * Returns main path with <code>'/'</code> chars replaced by
     * {@link File#separator system separator} char.
     *
     * @return the path
     * @see #getParent()
     * @see #getType()
     */
    public String getLocalPath() {
        return (File.separatorChar == '/') ? path : path.replace('/', File.separatorChar);
    }

    /**
     * Returns the parent part of document location.
     *
     * @return the parent path
     * @see #getType()
     * @see #getPath()
     */
    public String getParent() {
        return parent;
    }

    /**
     * Returns the fragment part of document location.
     *
     * @return the fragment part of path
     * @see #getType()
     */
    public String getFragment() {
        return fragment;
    }

    /**
     * Returns the parent part, followed by the fragment part when
     * the fragment is not empty.
     *
     * @return the qualified name
     */
    public String getQualifiedName() {
        if (fragment != null && fragment.length() > 0) {
            return parent + "" + fragment;
        }
        return parent;
    }

    /**
     * Returns parent path object. If parent path is set, then the local
     * path is returned as location created by {@link #ofFile(String)}.
     * When parent path is not set, returns <code>null</code>.
     *
     * @return the parent path of current location
     */
    public LocationPath getParentPath() {
        return (parent != null ? LocationPath.ofFile(getLocalPath()) : null);
    }

    /**
     * Parses input string <code>path</code> into <code>String</code>
     * representation of location path.
     *
     * <p>
     * Backslash chars are replaced with <code>'/'</code> chars and a trailing
     * <code>'/'</code> char is removed. The path is then scanned for the last
     * separator. If one is found after the first char, the preceding part of
     * path is set as main {@link #getPath() path} and following part is set by
     * {@link #setParentAndFragment(String)}. Otherwise the whole input is set as
     * {@link #getPath() path}.
     * </p>
     *
     * @param path the path to be parsed
     */
    public void parsePath(String path) {
        ParameterValidator.assertNotEmpty(strings[7], path);
        path = path.replace('\\', '/');
        if (path.charAt(path.length() - 1) == '/') {
            path = path.substring(0, path.length() - 1);
        }
        int index = path.lastIndexOf("");
        if (index > 0) {
            setPath(path.substring(0, index));
            setParentAndFragment(path.substring(index + 1));
        } else {
            setPath(path);
            setParentAndFragment(null);
        }
    }

    /**
     * Sets main {@link #getPath() path} part of document location.
     * Backslash chars in passed path are replaced with <code>'/'</code> chars.
     *
     * @param path the main path part to be set
     */
    public void setPath(String path) {
        ParameterValidator.assertNotEmpty(strings[0], path);
        path = path.replace('\\', '/');
        if (!path.endsWith("")) {
            path = path + "";
        }
        this.path = path;
    }

    /**
     * Sets the {@link #getParent() parent} part of document location.
     *
     * @param parent the parent path
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Sets the {@link #getFragment() fragment} part of document location.
     *
     * @param fragment the fragment of path
     */
    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Parses single string path into {@link #getParent() parent}
     * part and {@link #getFragment() fragment} part of location.
     * Empty input clears both parts. For type 2 paths containing a
     * separator after the first char, the input is split at its last
     * separator. In other cases the input is set as parent part and
     * no fragment is set.
     *
     * @param value the string to parse
     */
    public void setParentAndFragment(String value) {
        if (StringUtil.isEmpty(value)) {
            setParent(null);
            setFragment(null);
        } else if (type == 2 && value.indexOf("") > 0) {
            setParent(value.substring(0, value.lastIndexOf("")));
            setFragment(value.substring(value.lastIndexOf("") + 1));
        } else {
            setParent(value);
            setFragment(null);
        }
    }

    /**
     * Returns <code>true</code> if current path type is 0.
     *
     * @return <code>true</code> when current path type is 0
     */
    public boolean isAbsolute() {
        return ((type == 0) & true);
    }

    /**
     * Returns <code>true</code> if current path type is 1.
     *
     * @return <code>true</code> when current path type is 1
     */
    public boolean isFileType() {
        return ((type == 1) & true);
    }

    /**
     * Returns <code>true</code> if current path type is 2.
     *
     * @return <code>true</code> when current path type is 2
     */
    public boolean isUrlType() {
        return ((type == 2) & true);
    }

    /**
     * Returns <code>String</code> representation of current path.
     * This representation is the {@link #getPath() path} followed by
     * the fragment part, when it is set.
     *
     * @return the <code>String</code> representation of current path
     */
    @Override
    public String toString() {
        String value = getPath();
        value += (fragment != null ? "" + fragment : "");
        return value;
    }

    /**
     * Returns <code>true</code> if specified object obj is equal to
     * current location path object. Two location paths are identical,
     * when string representation (accessed with {@link #toString()})
     * of each of them are equal.
     *
     * @param obj the object to compare
     * @return the result of comparison
     * @see #toString()
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof LocationPath && toString().equals(obj.toString());
    }

    /**
     * Returns clone of current <code>LocationPath</code> instance.
     */
    @Override
    public Object clone() {
        return new LocationPath(type, path, parent, fragment);
    }

    /**
     * Returns URI representation of current location path.
     *
     * @return the URI of current path
     */
    public URI toUri() {
        try {
            return new URI(strings[6], null, "" + getPath(), fragment);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Returns <code>File</code> object associated with current location path.
     *
     * @return the <code>File</code> associated with current location path
     */
    public File toFile() {
        return new File(getPath());
    }

    /**
     * Returns the modified flag of current path.
     *
     * @return the flag indicating modified path
     */
    public boolean isModified() {
        return this.modified;
    }

    /**
     * Sets flag indicating modified path.
     *
     * @param modified the status of path
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    // Encoded string table, decoded once at class load
    private static final String[] strings;
    static {
        String[] table = new String[12];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int partLength = 4;
        int position = -1;
        int key = 1;
        boolean lastSegment = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 59;
                        break;
                    case 4:
                        mask = 72;
                        break;
                    case 5:
                        mask = 87;
                        break;
                    default:
                        mask = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            if ((position += partLength) < dataLength) {
                partLength = data.charAt(position);
                continue;
            }
            if (lastSegment) {
                break;
            }
            data = "";
            dataLength = "".length();
            partLength = 8;
            position = -1;
            key = 8;
            lastSegment = true;
        }
        strings = table;
    }
}
