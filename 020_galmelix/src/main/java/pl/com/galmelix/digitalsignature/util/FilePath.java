package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.common.ArgumentCheck;
import pl.com.galmelix.common.ArrayUtils;

public class FilePath
implements Serializable {
    private static final long serialVersionUID = 3746858186913376542L;
    private static final String[] strings;
    private int kind;
    private String path;
    private String parent;
    private String fragment;
    private boolean marked;

    private static IllegalArgumentException unwrap(IllegalArgumentException ex) {
        return ex;
    }

    private FilePath(int kind, String path, String parent, String fragment) {
        this.kind = -1;
        this.path = null;
        this.parent = null;
        this.fragment = null;
        this.marked = false;
        ArgumentCheck.checkRange(strings[7], kind, 0, 2);
        ArgumentCheck.checkNotEmpty(strings[0], path);
        ArgumentCheck.checkNotEmpty(strings[2], parent);
        this.kind = kind;
        this.setPath(path);
        this.setParent(parent);
        this.setFragment(fragment);
    }

    private FilePath(int kind, String fullPath) {
        this.kind = -1;
        this.path = null;
        this.parent = null;
        this.fragment = null;
        this.marked = false;
        ArgumentCheck.checkRange(strings[10], kind, 0, 2);
        this.kind = kind;
        this.setFullPath(fullPath);
    }

    public static FilePath ofRelative(String fullPath) {
        return new FilePath(0, fullPath);
    }

    public static FilePath ofDirectory(String fullPath) {
        return new FilePath(1, fullPath);
    }

    public static FilePath ofDirectoryWithParent(String path, String parent) {
        ArgumentCheck.checkNotEmpty(strings[1], path);
        ArgumentCheck.checkNotEmpty(strings[4], parent);
        return new FilePath(1, path, parent, null);
    }

    public static FilePath ofFile(String fullPath) {
        return new FilePath(2, fullPath);
    }

    public static FilePath ofFileWithParent(String path, String parent) {
        ArgumentCheck.checkNotEmpty(strings[0], path);
        ArgumentCheck.checkNotEmpty(strings[2], parent);
        return new FilePath(2, path, parent, null);
    }

    public static FilePath ofFileWithParentAndFragment(String path, String parent, String fragment) {
        ArgumentCheck.checkNotEmpty(strings[0], path);
        ArgumentCheck.checkNotEmpty(strings[2], parent);
        ArgumentCheck.checkNotEmpty(strings[9], fragment);
        return new FilePath(2, path, parent, fragment);
    }

    public static FilePath fromFile(File file) {
        ArgumentCheck.checkNotNull(strings[6], (Object)file);
        return file.isDirectory() ? FilePath.ofRelative(file.getAbsolutePath()) : FilePath.ofDirectory(file.getAbsolutePath());
    }

    public static FilePath fromUri(URI uri) {
        ArgumentCheck.checkNotNull(strings[11], (Object)uri);
        ArgumentCheck.checkNotNull(strings[8], (Object)uri.getPath());
        String fullPath = uri.getPath();
        while (fullPath.startsWith("")) {
            fullPath = fullPath.substring(1);
        }
        String fragment = uri.getFragment();
        if (fragment != null && fragment.length() > 0) return FilePath.ofFile(String.valueOf(String.valueOf(fullPath)) + "" + uri.getFragment());
        fragment = fullPath;
        return FilePath.ofFile(fragment);
    }

    public int getKind() {
        return this.kind;
    }

    public String getFullPath() {
        String fullPath = this.parent != null ? String.valueOf(String.valueOf(this.getPath()) + this.parent) : this.getPath();
        if (this.isRelative() && !fullPath.endsWith("") && !fullPath.endsWith("")) {
            fullPath = String.valueOf(String.valueOf(fullPath)) + "";
        }
        if (File.separatorChar == '/') return fullPath;
        fullPath = fullPath.replace('/', File.separatorChar);
        return fullPath;
    }

    public String getPath() {
        String path = this.path;
        if (File.separatorChar == '/') return path;
        path = path.replace('/', File.separatorChar);
        return path;
    }

    public String getParent() {
        return this.parent;
    }

    public String getFragment() {
        return this.fragment;
    }

    public String getFullName() {
        if (this.fragment == null) return this.parent;
        if (this.fragment.length() <= 0) return this.parent;
        String fullName = String.valueOf(String.valueOf(this.parent)) + "" + this.fragment;
        return fullName;
    }

    public FilePath getParentFile() {
        if (this.parent != null) return FilePath.ofRelative(this.getPath());
        return null;
    }

    public void setFullPath(String fullPath) {
        ArgumentCheck.checkNotEmpty(strings[3], fullPath);
        fullPath = fullPath.replace('\\', '/');
        if (fullPath.charAt(fullPath.length() - 1) == '/') {
            fullPath = fullPath.substring(0, fullPath.length() - 1);
        }
        int p = fullPath.lastIndexOf("");
        if (p > 0) {
            this.setPath(fullPath.substring(0, p));
            String parent = fullPath.substring(p + 1);
            this.parse(parent);
            return;
        }
        this.setPath(fullPath);
        this.parse(null);
    }

    public void setPath(String value) {
        ArgumentCheck.checkNotEmpty(strings[0], value);
        value = value.replace('\\', '/');
        if (value.endsWith("")) {
            this.path = value;
            return;
        }
        this.path = String.valueOf(String.valueOf(value)) + "";
    }

    public void setParent(String value) {
        this.parent = value;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    public void parse(String fullPath) {
        if (ArrayUtils.isEmpty(fullPath)) {
            this.setParent(null);
            this.setFragment(null);
            return;
        }
        if (this.kind == 2 && fullPath.indexOf("") > 0) {
            this.setParent(fullPath.substring(0, fullPath.lastIndexOf("")));
            this.setFragment(fullPath.substring(fullPath.lastIndexOf("") + 1));
            return;
        }
        this.setParent(fullPath);
        this.setFragment(null);
    }

    public boolean isRelative() {
        return this.kind == 0;
    }

    public boolean isDirectory() {
        return this.kind == 1;
    }

    public boolean isFile() {
        return this.kind == 2;
    }

    public String toString() {
        String s = this.getFullPath();
        if (this.fragment == null) return s;
        s = String.valueOf(String.valueOf(s)) + "" + this.fragment;
        return s;
    }

    public boolean equals(Object obj) {
        boolean b = obj == null ? false : (obj instanceof FilePath ? this.toString().equals(((FilePath)obj).toString()) : false);
        return b;
    }

    public Object clone() {
        return new FilePath(this.kind, this.path, this.parent, this.fragment);
    }

    public URI toUri() {
        try {
            return new URI(strings[5], null, String.valueOf(String.valueOf(this.getFullPath())) + "", this.fragment);
        }
        catch (URISyntaxException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public File toFile() {
        return new File(this.getFullPath());
    }

    public boolean isMarked() {
        return this.marked;
    }

    public void setMarked(boolean value) {
        this.marked = value;
    }

    // Decodes the string table: two packed sources of length-prefixed segments,
    // each segment XOR-ed with a per-source key and a 7-value rolling mask.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0004';
        int offset = -1;
        int key = 55;
        boolean secondSource = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + segmentLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 90;
                        break;
                    }
                    case 1: {
                        mask = 20;
                        break;
                    }
                    case 2: {
                        mask = 100;
                        break;
                    }
                    case 3: {
                        mask = 119;
                        break;
                    }
                    case 4: {
                        mask = 4;
                        break;
                    }
                    case 5: {
                        mask = 112;
                        break;
                    }
                    default: {
                        mask = 99;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < packedLength) {
                segmentLength = packed.charAt(offset);
                continue;
            }
            if (secondSource) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0004';
            offset = -1;
            key = 87;
            secondSource = true;
        }
        strings = decoded;
    }
}
