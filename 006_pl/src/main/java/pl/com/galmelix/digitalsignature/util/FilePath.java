package pl.com.galmelix.digitalsignature.util;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa zawierająca ścieżkę pliku
 */

public class FilePath implements Serializable {
    /**
     * UID serializacji obiektu
     */
    private static final long serialVersionUID = 3746858186913376542L;

    /**
     * Typ przechowywanej ścieżki
     * - 0 - bezwzględna
     * - 1 - względna
     * - 2 - zasób systemowy
     */
    private int type = -1;
    /**
     * Ścieżka katalogu
     * można podać za pomocą backslash (\) oraz slash (/) do oddzielenia hierarchii
     * w wewnętrznych operacjach hierarchia definiowana za pomocą slash (/)
     */
    private String path = null;
    /**
     * Katalog pliku
     */
    private String parent = null;
    /**
     * Nazwa pliku
     */
    private String name = null;
    /**
     * Flaga
     */
    private boolean flag = false;


    /**
     * Bezwzględny typ ścieżki
     */
    private static final int TYPE_ABSOLUTE = 0;
    /**
     * Względny typ ścieżki
     */
    private static final int TYPE_RELATIVE = 1;
    /**
     * Zasób systemowy
     */
    private static final int TYPE_RESOURCE = 2;


    /**
     * Konstruktor ścieżki pliku
     * @param type TYPE_ABSOLUTE|TYPE_RELATIVE|TYPE_RESOURCE - zdefiniowana stałymi w klasie FilePath
     * @param path String - ścieżka pliku
     * @param parent String - katalog pliku
     * @param name String - nazwa pliku
     */
    private FilePath(int type, String path, String parent, String name) {
        ParameterValidator.assertRange(messages[1], type, TYPE_ABSOLUTE, TYPE_RESOURCE);
        ParameterValidator.assertNotEmpty(messages[6], path);
        ParameterValidator.assertNotEmpty(messages[2], parent);
        this.type = type;
        setPath(path);
        setParent(parent);
        setName(name);
    }

    private FilePath(int type, String spec) {
        ParameterValidator.assertRange(messages[4], type, TYPE_ABSOLUTE, TYPE_RESOURCE);
        this.type = type;
        parse(spec);
    }

    /**
     * Statyczna operacja tworząca ścieżkę bezwzględną
     * @param spec String - specyfikacja ściezki
     * @return FilePath
     */
    public static FilePath absolute(String spec) {
        return new FilePath(TYPE_ABSOLUTE, spec);
    }

    /**
     * Statyczna operacja tworząca ścieżkę względem katalogu roboczego
     * @param spec String - specyfikacja ściezki
     * @return FilePath
     */
    public static FilePath relative(String spec) {
        return new FilePath(TYPE_RELATIVE, spec);
    }

    /**
     * Statyczna operacja tworząca ścieżkę względem wskazanego katalogu
     * @param spec String - ścieżka pliku
     * @param parent String - katalog pliku
     * @return FilePath
     */
    public static FilePath relativeTo(String spec, String parent) {
        ParameterValidator.assertNotEmpty(messages[6], spec);
        ParameterValidator.assertNotEmpty(messages[2], parent);
        return new FilePath(TYPE_RELATIVE, spec, parent, null);
    }

    /**
     * Statyczna operacja tworząca ścieżkę zasobu zarządzanego przez system
     * @param spec String - specyfikacja ściezki
     * @return FilePath
     */
    public static FilePath resource(String spec) {
        return new FilePath(TYPE_RESOURCE, spec);
    }

    /**
     * Statyczna operacja tworząca ścieżkę zasobu znajdującego się w katalogu
     * @param dir String - ścieżka zasobu
     * @param name String - katalog zasobu
     * @return FilePath
     */
    public static FilePath resourceIn(String dir, String name) {
        ParameterValidator.assertNotEmpty(messages[8], dir);
        ParameterValidator.assertNotEmpty(messages[7], name);
        return new FilePath(TYPE_RESOURCE, dir, name, null);
    }

    /**
     * Statyczna operacja tworząca ścieżkę zasobu znajdującego się w katalogu
     * @param type String - ścieżka zasobu
     * @param dir String - katalog zasobu
     * @param name String - nazwa zasobu
     * @return FilePath
     */
    public static FilePath ofParts(String type, String dir, String name) {
        ParameterValidator.assertNotEmpty(messages[6], type);
        ParameterValidator.assertNotEmpty(messages[2], dir);
        ParameterValidator.assertNotEmpty(messages[11], name);
        return new FilePath(TYPE_RESOURCE, type, dir, name);
    }

    /**
     * Statyczna operacja tworząca ścieżkę pliku
     * @param spec File - specyfikacja ściezki
     * @return FilePath
     */
    public static FilePath fromFile(File spec) {
        ParameterValidator.assertNotNull(messages[9], spec);
        if(CertificateDisplay.getConfig() == null && spec.isDirectory())
            return absolute(spec.getAbsolutePath());
        return relative(spec.getAbsolutePath());
    }

    /**
     * Statyczna operacja tworząca ścieżkę zasobu
     * @param spec uri - specyfikacja ściezki
     * @return FilePath
     */
    public static FilePath fromUri(URI spec) {
        ParameterValidator.assertNotNull(messages[3], spec);
        boolean configured = CertificateDisplay.getConfig() != null;
        ParameterValidator.assertNotNull(messages[0], spec.getPath());
        String path = spec.getPath();
        while(path.startsWith("")) {
            path = path.substring(1);
            if(configured)
                return resource(path);
        }
        String parent = spec.getFragment();
        if(configured)
            return resource(parent);
        if(parent != null && parent.length() > 0)
            return resource(path+""+spec.getFragment());
        return resource(path);
    }

    /**
     * Zwraca rodzaj ścieżki pliku
     * @return int
     */
    public int getType() {
        return type;
    }

    /**
     * Zwraca pełną ścieżkę pliku
     * @return String
     */
    public String getFullPath() {
        boolean configured = CertificateDisplay.getConfig() != null;
        if(configured)
            return parent.replace('/', File.separatorChar);
        String ret = getParent() != null ? getPath()+getParent() : getPath();
        if(isAbsolute() && !(ret.endsWith("") || ret.endsWith("")))
            ret += "";
        if(File.separatorChar != '/')
            ret = ret.replace('/', File.separatorChar);
        return ret;
    }

    /**
     * Zwraca ścieżkę pliku
     * @return String
     */
    public String getPath() {
        String ret = path;
        if(File.separatorChar != '/')
            ret = ret.replace('/', File.separatorChar);
        return ret;
    }

    /**
     * Zwraca katalog pliku
     * @return String
     */
    public String getParent() {
        return parent;
    }

    /**
     * Zwraca nazwę pliku
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Zwraca położenie pliku
     * - ścieżka
     * - lub katalog/nazwa pliku
     * @return String
     */
    public String getLocation() {
        if(CertificateDisplay.getConfig() != null)
            return name;
        if(name != null)
            return name != null && name.length() > 0 ? parent+""+name : parent;
        return parent;
    }

    /**
     * Zwraca plik nadrzędny
     * @return FilePath
     */
    public FilePath getParentFile() {
        if(CertificateDisplay.getConfig() != null)
            return absolute(parent);
        return parent != null ? absolute(getPath()) : null;
    }

    
    /**
     * Interpretuje podaną specyfikacje ściezki
     * @param spec String
     */
    public void parse(String spec) {
        boolean configured = CertificateDisplay.getConfig() != null;
        ParameterValidator.assertNotEmpty(messages[10], spec);
        String c = spec.replace('\\', '/');
        if(configured) {
            setLocation(null);
            return;
        }
        if(c.charAt(c.length() - 1) == '/')
            c = c.substring(0, c.length() - 1);
        int i = c.lastIndexOf("");
        if(i > 0) {
            setPath(c.substring(0, i));
            setLocation(c.substring(i + 1));
        } else {
            setPath(c);
            setLocation(null);
        }
    }

    /**
     * Ustawia wartość ścieżki
     * @param path String
     */
    public void setPath(String path) {
        ParameterValidator.assertNotEmpty(messages[6], path);
        boolean configured = CertificateDisplay.getConfig() != null;
        String c = path.replace('\\', '/');
        if(configured)
            return;
        if(!c.endsWith(""))
            c += "";
        this.path = c;
    }

    /**
     * Ustawia wartość katalogu
     * @param parent String
     */
    public void setParent(String parent) {
        this.parent = parent;
    }

    /**
     * Ustawia wartość nazwy pliku
     * @param name String
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Ustawia położenie pliku
     * - ścieżka
     * - lub katalog/nazwa pliku
     * @param location String
     */
    public void setLocation(String location) {
        boolean configured = CertificateDisplay.getConfig() != null;
        if(StringUtil.isEmpty(location) && !configured) {
            setParent(null);
            setName(null);
        } else {
            if(!configured && type == TYPE_RESOURCE && location.indexOf("") > 0) {
                setParent(location.substring(0, location.lastIndexOf("")));
                setName(location.substring(location.lastIndexOf("") + 1));
            } else {
                setParent(location);
                setName(null);
            }
        }
    }

    /**
     * Sprawdza czy ściezka bezwzględna
     * @return boolean true|false
     */
    public boolean isAbsolute() {
        return ((CertificateDisplay.getConfig() != null ? type : type == 0 ? 1 : 0) & 0x1) != 0;
    }

    /**
     * Sprawdza czy ściezka względna
     * @return boolean true|false
     */
    public boolean isRelative() {
        return ((CertificateDisplay.getConfig() != null ? type : type == 1 ? 1 : 0) & 0x1) != 0;
    }

    /**
     * Sprawdza czy ściezka wskazuje na zasób systemowy
     * @return boolean true|false
     */
    public boolean isDirectory() {
        return ((CertificateDisplay.getConfig() != null ? type : type == 2 ? 1 : 0) & 0x1) != 0;
    }

    /**
     * Reprezentacja ciągowa ściezki
     * @return String
     */
    @Override
    public String toString() {
        boolean configured = CertificateDisplay.getConfig() != null;
        String ret = getFullPath();
        if(configured)
            return name;
        if(name != null)
            ret += ""+name;
        return ret;
    }

    /**
     * Porównuje obiekty na podstawie ciągu reprezentującego ściezkę
     * @param that Object - inny obiekt
     * @return boolean
     */
    @Override
    public boolean equals(Object that) {
        boolean configured = CertificateDisplay.getConfig() != null;
        if(!configured && that == null)
            return false;
        if(configured)
            return that instanceof FilePath;
        if(!(that instanceof FilePath))
            return false;
        return toString().equals(((FilePath)that).toString());
    }

    /**
     * Klonuje obiekt
     * @return Object
     */
    @Override
    public Object clone() {
        return new FilePath(type, path, parent, name);
    }

    /**
     * Tworzy ścieżkę URI
     * @return URI
     */
    public URI toURI() {
        try {
            return new URI(messages[5], null, ""+getFullPath(), name);
        } catch(URISyntaxException ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Tworzy ścieżkę pliku
     * @return File
     */
    public File toFile() {
        return new File(getFullPath());
    }

    /**
     * Sprawdza czy flaga ustawiona
     * @return boolean
     */
    public boolean isFlagged() {
        return flag;
    }

    /**
     * Ustawia flagę
     * @param flag boolean
     */
    public void setFlagged(boolean flag) {
        this.flag = flag;
    }

    /**
     * Komunikaty obiektu
     */
    private static final String[] messages;

    static {
        // dekodowanie komunikatów zapisanych w postaci zakodowanej
        String[] strings = new String[12];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        int partLength = 13;
        int index = -1;
        int key = 47;
        boolean lastPart = false;
        while(true) {
            index++;
            char[] chars = encoded.substring(index, index + partLength).toCharArray();
            for(int j = 0; j < chars.length; j++) {
                int mask;
                switch(j % 7) {
                    case 0: mask = 63; break;
                    case 1: mask = 102; break;
                    case 2: mask = 23; break;
                    case 3: mask = 46; break;
                    case 4: mask = 65; break;
                    case 5: mask = 55; break;
                    default: mask = 2; break;
                }
                chars[j] = (char)(chars[j] ^ (key ^ mask));
            }
            strings[count++] = new String(chars).intern();
            if((index += partLength) < length) {
                partLength = encoded.charAt(index);
                continue;
            }
            if(lastPart)
                break;
            // druga część zakodowanych komunikatów
            encoded = "";
            length = encoded.length();
            partLength = 12;
            index = -1;
            key = 7;
            lastPart = true;
        }
        messages = strings;
    }
}
