package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class FileLocator {

    public final static int TYPE_LOCAL  = 0;

    public final static int TYPE_REMOTE = 1;

    public final static String PREFIX;

    private int type = -1;

    private File file = null;

    private static final String[] STRINGS;

    public FileLocator(int type, File file) {
        super();
        ParameterValidator.assertRange(STRINGS[4], type, TYPE_LOCAL, TYPE_REMOTE);
        ParameterValidator.assertNotNull(STRINGS[0], file);
        
        this.type = type;
        this.file = file;
    }

    public FileLocator(int type) {
        super();
        ParameterValidator.assertRange(STRINGS[6], type, TYPE_LOCAL, TYPE_REMOTE);
        
        this.type = type;
        this.file = defaultFile();
    }

    public FileLocator(String loc) {
        super();
        ParameterValidator.assertNotNull(STRINGS[11], loc);
        
        try {
            loc = loc.trim();
            
            int startIndex = loc.indexOf(STRINGS[7]);
            int endIndex = loc.indexOf(STRINGS[8]);
            
            if ((startIndex != 0) || (endIndex <= 0)) {
                throw (new IllegalArgumentException());
            }
            
            startIndex = endIndex + STRINGS[5].length();
            endIndex = loc.indexOf(STRINGS[5], startIndex);
            
            // without a complete type part the locator stays unset
            if ((startIndex > 0) && (endIndex > 0) && (startIndex < endIndex)) {
                String sType = loc.substring(startIndex, endIndex);
                
                if (STRINGS[16].equals(sType)) {
                    this.type = TYPE_LOCAL;
                }
                else if (STRINGS[13].equals(sType)) {
                    this.type = TYPE_REMOTE;
                }
                else {
                    throw (new IllegalArgumentException());
                }
                
                int uriStartIndex = endIndex + STRINGS[5].length();
                
                if (uriStartIndex <= 0) {
                    throw (new IllegalArgumentException());
                }
                
                int uriEndIndex = loc.indexOf(STRINGS[12], uriStartIndex);
                
                if (uriEndIndex <= 0) {
                    throw (new IllegalArgumentException());
                }
                
                String sUri = loc.substring(uriStartIndex, uriEndIndex);
                
                this.file = new File(new URI(sUri));
            }
        }
        catch (Throwable ex) {
            throw (new IllegalArgumentException());
        }
    }

    public int getType() {
        return this.type;
    }

    public File getFile() {
        return this.file;
    }

    @Override
    public String toString() {
        String sType = null;
        
        switch(this.type) {
            case TYPE_LOCAL:
                sType = STRINGS[10];
            break;
            case TYPE_REMOTE:
                sType = STRINGS[2];
            break;
        }
        
        String sFile = this.file.toURI().toASCIIString();
        
        sFile = sFile.replace("", STRINGS[1]);
        
        return (STRINGS[18] + sType + STRINGS[5] +
                sFile + STRINGS[5] + STRINGS[9]);
    }

    private static File defaultFile() {
        return (createTempFile(STRINGS[17]));
    }

    public static File createTempFile(String prefix) {
        String tempDir = System.getProperty(STRINGS[19]);
        
        if ((StringUtil.isEmpty(tempDir)) &&
            (StringUtil.isEmpty(tempDir = System.getProperty(STRINGS[20])))) {
            
            throw (new RuntimeException(STRINGS[15]));
        }
        
        if (!tempDir.endsWith("") && !tempDir.endsWith("")) {
            tempDir += File.separator;
        }
        
        return ((StringUtil.isEmpty(prefix))?
                (new File(tempDir + UUID.randomUUID().toString())):
                (new File(tempDir + prefix + UUID.randomUUID().toString())));
    }

    /**
     * Parses the given locator, returning null instead of throwing when it is malformed.
     */
    public static FileLocator parse(String loc) {
        ParameterValidator.assertNotEmpty(STRINGS[14], loc);
        
        FileLocator result = null;
        
        try {
            result = new FileLocator(loc);
        }
        catch (Exception ex) {}
        
        return (result);
    }

    static {
        // Decodes the string table from two packed parts, each a run of
        // length-prefixed segments with its own key.
        String[] strings = new String[21];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '\b';
        int key = 7;
        boolean lastPart = false;
        int pos = -1;
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
            int index = 0;
            // one-character segments are decoded once as well
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 26;
                        break;
                    case 1:
                        mask = 18;
                        break;
                    case 2:
                        mask = 78;
                        break;
                    case 3:
                        mask = 101;
                        break;
                    case 4:
                        mask = 74;
                        break;
                    case 5:
                        mask = 101;
                        break;
                    default:
                        mask = 97;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += segmentLength) < packedLength) {
                segmentLength = packed.charAt(pos);
            }
            else if (!lastPart) {
                packed = "";
                packedLength = "".length();
                segmentLength = '\u000b';
                key = 114;
                lastPart = true;
                pos = -1;
            }
            else {
                break;
            }
        }
        STRINGS = strings;
        PREFIX = STRINGS[3];
    }

}
