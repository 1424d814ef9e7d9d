package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Location of file
 */
public class FileLocation {
    /**
     * File name
     */
    public static final int KIND_FILE = 0;

    /**
     * URI
     */
    public static final int KIND_URI = 1;

    /**
     * Tag
     */
    public static final String TAG;

    private int kind = -1;

    private File file = null;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[21];
        int count = decodeBlock("", 4, 70, strings, 0);
        decodeBlock("", 3, 121, strings, count);
        STRINGS = strings;
        TAG = STRINGS[8];
    }

    /**
     * Splits an encoded block into length-prefixed pieces and stores the decoded pieces
     *
     * @param block Encoded block
     * @param firstLength Length of the first piece
     * @param key Block key
     * @param target Decoded strings
     * @param count Number of strings already stored
     * @return int
     */
    private static int decodeBlock(String block, int firstLength, int key, String[] target, int count) {
        int length = firstLength;
        int position = -1;
        while (true) {
            position++;
            target[count++] = decode(block.substring(position, position + length), key);
            position += length;
            if (position >= block.length()) {
                return count;
            }
            length = block.charAt(position);
        }
    }

    /**
     * Decodes a single piece of an encoded block
     *
     * @param piece Encoded piece
     * @param key Block key
     * @return java.lang.String
     */
    private static String decode(String piece, int key) {
        char[] chars = piece.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 78;
                    break;
                case 3:
                    mask = 23;
                    break;
                case 4:
                    mask = 46;
                    break;
                case 5:
                    mask = 2;
                    break;
                default:
                    mask = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Gets the kind
     *
     * @return int
     */
    public int getKind() {
        return this.kind;
    }

    /**
     * Gets the file
     *
     * @return java.io.File
     */
    public File getFile() {
        return this.file;
    }

    /**
     * Creates new file location instance by file location string
     *
     * @param string File location string
     */
    public FileLocation(String string) {
        super();
        ParameterValidator.assertNotNull(STRINGS[3], string);

        try {
            String trimmed = string.trim();
            int start = trimmed.indexOf(STRINGS[12]);
            int end = trimmed.indexOf(STRINGS[14]);
            if (start != 0 || end <= 0) {
                throw new IllegalArgumentException();
            }

            start = end + STRINGS[2].length();
            end = trimmed.indexOf(STRINGS[2], start);
            if (start <= 0 || end <= 0 || start >= end) {
                throw new IllegalArgumentException();
            }

            String kindName = trimmed.substring(start, end);
            if (STRINGS[16].equals(kindName)) {
                this.kind = 0;
            } else if (STRINGS[10].equals(kindName)) {
                this.kind = 1;
            } else {
                throw new IllegalArgumentException();
            }

            start = end + STRINGS[2].length();
            if (start <= 0) {
                throw new IllegalArgumentException();
            }

            end = trimmed.indexOf(STRINGS[17], start);
            if (end <= 0) {
                throw new IllegalArgumentException();
            }

            URI uri = new URI(trimmed.substring(start, end));
            this.file = new File(uri);
        } catch (Throwable e) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Creates new file location instance
     *
     * @param kind Location kind
     * @param file Location file
     */
    public FileLocation(int kind, File file) {
        super();
        ParameterValidator.assertRange(STRINGS[20], kind, 0, 1);
        ParameterValidator.assertNotNull(STRINGS[13], file);
        this.kind = kind;
        this.file = file;
    }

    /**
     * Creates new file location instance
     *
     * @param kind Location kind
     */
    public FileLocation(int kind) {
        super();
        ParameterValidator.assertRange(STRINGS[0], kind, 0, 1);
        this.kind = kind;
        this.file = createDefaultFile();
    }

    /**
     * Creates default file
     *
     * @return java.io.file
     */
    private static File createDefaultFile() {
        return createTempFile(STRINGS[4]);
    }

    /**
     * Creates a file with a random name in the directory given by system properties
     *
     * @param name File name
     * @return java.io.File
     */
    public static File createTempFile(String name) {
        String directory = System.getProperty(STRINGS[18]);
        if (StringUtil.isEmpty(directory)) {
            directory = System.getProperty(STRINGS[7]);
            if (StringUtil.isEmpty(directory)) {
                throw new RuntimeException(STRINGS[1]);
            }
        }

        if (!directory.endsWith("") && !directory.endsWith("")) {
            directory = directory + File.separator;
        }

        return StringUtil.isEmpty(name) ? new File(directory + UUID.randomUUID().toString()) : new File(directory + name + UUID.randomUUID().toString());
    }

    /**
     * Gets the string format
     *
     * @return java.lang.String
     */
    @Override
    public java.lang.String toString() {
        String kindName = null;
        switch (this.kind) {
            case 0:
                kindName = STRINGS[15];
                break;
            case 1:
                kindName = STRINGS[5];
                break;
            default:
                break;
        }

        String uri = this.file.toURI().toASCIIString();
        String escaped = uri.replace("", STRINGS[6]);
        return STRINGS[11] + kindName + STRINGS[2] + escaped + STRINGS[2] + STRINGS[9];
    }

    /**
     * Parses the file location string
     *
     * @param string Fiel location string
     * @return pl.com.galmelix.xml.FileLocation
     */
    public static FileLocation parse(String string) {
        ParameterValidator.assertNotEmpty(STRINGS[19], string);

        FileLocation fileLocation;
        try {
            fileLocation = new FileLocation(string);
        } catch (Exception e) {
            fileLocation = null;
        }

        return fileLocation;
    }
}
