/*
 * Describes where XML data lives as a mode, file or URL, plus a File, and converts that pair to
 * and from one string. The string constructor parses a prefix, a mode token and a URI between
 * fixed markers, and toString writes those pieces back in the same order. fromString wraps parsing
 * and turns failure into null, and createTempFile builds unique paths under a directory named by
 * system properties.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Represents data source.
 *
 */
public class XmlSource {
    public static final int MODE_FILE = 0;
    public static final int MODE_URL = 1;
    
    private int mode = -1;
    private File file = null;
    public static final String DEFAULT_PREFIX;
    private static final String[] strings;

    /**
     * Both arguments go through ParameterValidator before being stored; the mode bounds are
     * MODE_FILE and MODE_URL.
     */
    public XmlSource(int mode, File file) {
        ParameterValidator.assertRange(strings[18], mode, MODE_FILE, MODE_URL);
        ParameterValidator.assertNotNull(strings[1], file);
        
        this.mode = mode;
        this.file = file;
    }

    public XmlSource(int mode) {
        ParameterValidator.assertRange(strings[4], mode, MODE_FILE, MODE_URL);
        this.mode = mode;
        
        // Only a path is computed; new File creates nothing on disk.
        file = defaultTempFile();
    }
    
    public XmlSource(String str) {
        ParameterValidator.assertNotNull(strings[9], str);

        try {
            str = str.trim();

            int urlStart = str.indexOf(strings[7]);
            int separator = str.indexOf(strings[10]);

            // The text must begin with the strings[7] marker and contain a separator somewhere
            // after its start.
            if (urlStart != 0 || separator <= 0) {
                throw new IllegalArgumentException();
            }

            // Moves past the first separator to look for a second one that closes the mode token.
            urlStart = separator + strings[10].length();
            separator = str.indexOf(strings[10], urlStart);

            // without a second separator mode and file stay unset
            if (separator > 0 && urlStart < separator) {
                //try to get mode
                String start = str.substring(urlStart, separator);

                if (strings[11].equals(start)) {
                    mode = MODE_FILE;
                } else if (strings[0].equals(start)) {
                    mode = MODE_URL;
                } else {
                    throw new IllegalArgumentException();
                }

                //try to create file
                int fileStart = separator + strings[10].length();
                int fileEnd = str.indexOf(strings[12], fileStart);

                if (fileEnd <= 0) {
                    throw new IllegalArgumentException();
                }

                // The URI runs from after the second separator up to the strings[12] marker;
                // File(URI) accepts only absolute file URIs, so other schemes fail here.
                String uri = str.substring(fileStart, fileEnd);

                file = new File(new URI(uri));
            }
        } catch (Throwable ex) {
            // Any failure, including URI syntax errors, is rethrown as an IllegalArgumentException
            // without message or cause.
            throw new IllegalArgumentException();
        }

        if (XmlNodeBase.getTable() == null) {
            XmlBase.setStrings(new String[4]);
        }
    }

    public int getMode() {
        return mode;
    }
    
    public File getFile() {
        return file;
    }
    
    @Override
    public String toString() {
        String str = null;
                
        // A mode left at -1 by the string constructor matches no case, so str stays null and the
        // concatenation below renders it as the text null.
        switch (mode) {
            //file mode
            case MODE_FILE:
                str = strings[3];
                break;

            //url mode
            case MODE_URL:
                str = strings[15];
                break;
        }

        // Requires a file; toURI makes the path absolute before it is encoded.
        String url = file.toURI().toASCIIString();
        
        url = url.replace("", strings[16]);
        
        str = strings[14] + str + strings[19] + url;
                
        return str + strings[10] + strings[20];
    }
    
    private static File defaultTempFile() {
        return createTempFile(strings[17]);
    }
    
    public static File createTempFile(String prefix) {
        // The directory comes from the strings[2] system property with strings[13] as fallback,
        // and a RuntimeException is thrown when both are empty.
        String tmpDir = System.getProperty(strings[2]);

        if (StringUtil.isEmpty(tmpDir)) {
            tmpDir = System.getProperty(strings[13]);
            
            if (StringUtil.isEmpty(tmpDir)) {
                throw new RuntimeException(strings[6]);
            }
        }
        
        tmpDir += (tmpDir.endsWith("") || tmpDir.endsWith("") ? "" : File.separator);
        
        // A random UUID keeps names distinct; with an empty prefix the name is the UUID alone,
        // otherwise the prefix followed by the UUID.
        if (StringUtil.isEmpty(prefix)) {
            return new File(tmpDir + UUID.randomUUID().toString());
        } else {
            return new File(tmpDir + prefix + UUID.randomUUID().toString());
        }
    }
    
    public static XmlSource fromString(String xmlSourceStr) {
        ParameterValidator.assertNotEmpty(strings[5], xmlSourceStr);
        
        try {
            return new XmlSource(xmlSourceStr);
        } catch (Exception ex) {
            return null;
        }
    }

    // Decodes length-prefixed, XOR-masked chunks of data into target, starting at index.
    private static int decode(String data, int chunkLength, int key, String[] target, int index) {
        int pos = -1;

        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;

            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);

            target[index++] = new String(chars).intern();
            pos += chunkLength;

            if (pos >= data.length()) {
                return index;
            }

            chunkLength = data.charAt(pos);
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 6;
            case 1:
                return 78;
            case 2:
                return 82;
            case 3:
                return 55;
            case 4:
                return 31;
            case 5:
                return 80;
            default:
                return 115;
        }
    }
    
    static {
        String[] decoded = new String[21];
        // The second call starts at the count returned by the first, so both batches fill one
        // contiguous table.
        int count = decode("", 6, 114, decoded, 0);

        decode("", 4, 83, decoded, count);
        strings = decoded;

        // Assigned only after the table is filled, since it reads entry 8.
        DEFAULT_PREFIX = strings[8];
    }
}
