/*
 * Keeps a list of LibraryEntry items in an XML file at a path built by configPath. loadProviders
 * reads and parses that file, and parseProviders turns the root's children into entries.
 * addProvider and removeProvider each load the list, change it, then write it back through
 * saveProviders and buildProvidersXml. Every tag, encoding name and path part comes from the
 * STRINGS table, which the static block fills before any method can run. The integer flags from
 * Settings change which branches run in several methods.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.LibraryEntry;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ConfigStore {
    /**
     * Two decodeStrings calls fill this table in consecutive slots, and the named tags below are
     * read from it afterwards.
     */
    private static final String[] STRINGS = new String[18];

    public static final String rootTag;
    public static final String fileTag;
    public static final String entryTag;
    public static final String pathTag;

    // The strings used here are stored encoded and restored when the class is loaded
    static {
        // The second call starts at the count this one returns, so it does not overwrite the slots
        // already filled.
        int count = decodeStrings("", '\t', 38, 0);
        decodeStrings("", '\b', 26, count);
        pathTag = STRINGS[7];
        fileTag = STRINGS[13];
        rootTag = STRINGS[0];
        entryTag = STRINGS[12];
    }
    
    public static boolean isConfigPresent() {
        File cfgFile = new File(configPath());

        int i = Settings.getModeFlag();
        boolean result = cfgFile.exists();
        // A missing file is created only when the mode flag is nonzero. Even then, the result is
        // true only if the write succeeded.
        if (i != 0 && !result)
            result = createDefaultConfig();
        
        return result;
    }

    public static boolean createDefaultConfig() {
        try {
            String encoding = STRINGS[6];        
            byte[] data = buildSimpleXml(encoding);
            
            DataWriter.writeData(configPath(), data);
        } 
        catch (Exception e) {
            e.printStackTrace();
            // Any failure while building or writing the file is printed and reported as false.
            return false;
        }
        
        return true;
    }
    
    public static List<LibraryEntry> addProvider(LibraryEntry libraryEntry) {
        try {
            List<LibraryEntry> LibraryEntries = loadProviders();
            if (LibraryEntries == null) {
                LibraryEntries = new ArrayList<LibraryEntry>();
            }
            
            // The entry is added and saved only when indexOf yields null. Whether it was added or
            // not, the loaded list is returned, and any exception returns null.
            if (libraryEntry.indexOf(LibraryEntries) == null) {
                LibraryEntries.add(libraryEntry);
                saveProviders(LibraryEntries);
            }
            
            return LibraryEntries;
        } 
        
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    public static boolean removeProvider(LibraryEntry libraryEntry) {
        try {
            List<LibraryEntry> libraryEntries = loadProviders();
            // If indexOf yields null, unboxing it throws. The catch then returns false, and
            // nothing is saved.
            int index = libraryEntry.indexOf(libraryEntries);
            // remove(int) removes by position and returns that element, so the result is false
            // only when the stored element was null.
            boolean result = libraryEntries.remove(index) != null;
            
            saveProviders(libraryEntries);            
            
            return result;
        } 
        
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * The entry counts as usable when a HardwareProvider can be opened and closed on its
     * location's absolute path. Any exception there returns false.
     */
    public static boolean isProviderUsable(LibraryEntry libraryEntry) {
        try {        
            File file = new File(libraryEntry.getLocation().getPath());                
            HardwareProvider tokenService = new HardwareProvider(file.getAbsolutePath());
            tokenService.open();
            tokenService.close();
        } 
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }

    public static List<LibraryEntry> loadProviders() throws UnsupportedEncodingException,
            TransportException, XmlException {
        List<LibraryEntry> libraryEntries = null;
        
        byte[] config = DataReader.readFromFile(configPath());
        String defaultEncoding = STRINGS[6];
        // The bytes are decoded with the STRINGS[6] encoding and then encoded again in that same
        // encoding for the parser.
        String configString = new String(config, defaultEncoding);
        
        Document doc = new XMLDecoder().decode(
                new ByteArrayInputStream(configString.getBytes(defaultEncoding)));        
        // The document's first child is taken as the root that holds the entries.
        Node configNode = doc.getFirstChild();        
        
        libraryEntries = parseProviders(configNode);
        return libraryEntries;
    }
    
    public static boolean saveProviders(List<LibraryEntry> libraryEntries) {
        try {
            byte[] result = buildProvidersXml(STRINGS[11], libraryEntries);        
            DataWriter.writeData(configPath(), result);            
        } 
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        
        return true;
    }
    
    /**
     * Writes STRINGS[3] with its STRINGS[14] placeholder replaced by the encoding name, then
     * STRINGS[5], then rootTag.
     */
    public static byte[] buildSimpleXml(String encoding) {
        XmlWriter writer = new XmlWriter("", encoding);
        writer.writeText(StringUtil.replace(STRINGS[3],
                STRINGS[14], encoding), true);
        
        writer.writePrefixed(STRINGS[5], true);
        writer.writeOpenTag(rootTag);
        
        return writer.getOutput();
    }

    public static byte[] buildProvidersXml(String encoding,
            List<LibraryEntry> libraryEntries) {

        XmlWriter writer = new XmlWriter("", encoding);
        
        int i = Settings.getModeFlag();
        writer.writeText(StringUtil.replace(
                STRINGS[4], STRINGS[9],
                encoding), true);
        
        writer.writePrefixed(rootTag, true);        
        
        // Each entry writes its own bytes in the given encoding. With an empty list the loop does
        // nothing, and the closing rootTag is written whatever the flag.
        for (int index = 0; index < libraryEntries.size(); index++) {
            writer.writeRawBytes(libraryEntries.get(index).toBytes(encoding));
            if (i == 0) {
                // with the flag off only the first entry is written and the root stays open
                return writer.getOutput();
            }
        }
        
        writer.writeOpenTag(rootTag);

        return writer.getOutput();
    }

    public static List<LibraryEntry> parseProviders(Node rootNode) {
        List<LibraryEntry> libraryEntries = new ArrayList<LibraryEntry>();
        NodeList nodes = null;
        
        int i = Settings.getStateFlag();
        nodes = rootNode.getChildNodes();
        
        // When the state flag is nonzero, the loop breaks on the first child and an empty list is
        // returned, never null.
        for (int index = 0; index < nodes.getLength(); index++) {
            String localName = nodes.item(index).getLocalName();
            if (i != 0) {
                break;
            }

            if (localName != null) {
                if (localName.equals(STRINGS[1])) {
                    LibraryEntry entry = LibraryEntry.parse(
                            nodes.item(index));
                    if (entry != null) {
                        libraryEntries.add(entry);
                    }
                }
            }
        }
        
        // With the flag at 0, an empty result turns into null. So a root with no child named
        // STRINGS[1], or one whose entries all parse to null, gives null.
        if (libraryEntries.isEmpty() && i == 0) {
            libraryEntries = null;
        }
        
        return libraryEntries;
    }
    
    private static String configPath() {
        int i = Settings.getModeFlag();
        StringBuilder result = new StringBuilder();
        
        Path path = null;
        String storeFolder = null;
        
        try {
            // The folder named by the STRINGS[17] environment variable is used when it is set and
            // exists. Otherwise the location comes from the STRINGS[15] system property.
            storeFolder = System.getenv(STRINGS[17]);
            if (storeFolder != null) {
                path = new File(storeFolder).toPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        if (storeFolder != null && (i == 0 || path != null) && Files.exists(path)) {
            result.append(storeFolder);
            // With the mode flag at 0, the system property text is added straight after the
            // folder. For example, folder A and property B give "AB" followed by the separator and
            // file name.
            if (i == 0) {
                result.append(System.getProperty(STRINGS[15]));
            }
        } else {
            result.append(System.getProperty(STRINGS[15]));
        }
        
        // Every branch ends with the separator and the file name from STRINGS[10].
        result.append(File.separatorChar).append(STRINGS[10]);            
        
        return result.toString();
    }
    
    public static void main(String[] args) throws Exception {
        System.out.println(ConfigStore.configPath());        
        
        File file = new File(STRINGS[8]);        
        
        URL url = file.toURI().toURL();
        // File.toURL does not escape characters such as spaces, whereas toURI().toURL() does.
        // Printing both shows how the two paths differ.
        URL url2 = file.toURL();        
        
        System.out.println(STRINGS[2] + url.getPath());
        System.out.println(STRINGS[16] + url2.getPath());        
    }    

    /** Decodes length-prefixed chunks of {@code data} into the string table, starting at {@code count}. */
    private static int decodeStrings(String data, int firstLength, int key, int count) {
        // Layout: the first chunk is firstLength chars long. After each chunk, one char gives the
        // length of the next chunk. For example, with firstLength 9, chars 0 to 8 become one
        // string and the char at 9 sets the next length.
        int start = 0;
        int length = firstLength;
        while (true) {
            char[] chars = data.substring(start, start + length).toCharArray();
            int position = 0;
            do {
                // position starts again at 0 for each chunk, so the mask cycle restarts with every
                // string.
                chars[position] = (char) (chars[position] ^ key ^ mask(position));
                position++;
            } while (position < chars.length);
            STRINGS[count++] = new String(chars).intern();
            start += length;
            if (start >= data.length()) {
                return count;
            }
            length = data.charAt(start);
            start++;
        }
    }

    /**
     * The mask repeats every seven positions. For example, position 10 gives 10 % 7 = 3, so 103.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 119;
            case 1:
                return 2;
            case 2:
                return 69;
            case 3:
                return 103;
            case 4:
                return 111;
            case 5:
                return 3;
            default:
                return 40;
        }
    }
}
