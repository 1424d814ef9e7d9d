/*
 * Keeps a list of provider entries in an XML file on disk and offers load, save, add, remove,
 * lookup and probe operations over it. getStoragePath builds the file path from a cached setting
 * or a system property plus a fixed file name. loadProviders reads the file through DataReader and
 * parseProviders turns it into ProviderEntry objects, while saveProviders and createDefault
 * serialize through XmlWriter and overwrite the file with DataWriter. Many methods branch on
 * whether Settings.getXmlNodes() returns null. Tag names and log text come from the strings table,
 * which the static block fills before any method can read it.
 */
package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.cache.CacheSettings;
import pl.com.galmelix.common.config.Strings;
import pl.com.galmelix.crypto.provider.ProviderEntry;
import pl.com.galmelix.crypto.provider.hardware.HardwareFile;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.XmlWriter;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ProviderStore {
    private ProviderStore() {
    }

    /**
     * The five public tag constants are aliases of entries in the strings table, assigned in the
     * static block.
     */
    public final static String tagName;
    public final static String dirTag;
    public final static String fileTag;
    public final static String pathTag;
    public final static String entryTag;
    /**
     * Has 22 slots, filled by two decodeStrings calls in a row.
     */
    private static final String[] strings;

    static {
        String[] es = new String[22];
        // The returned count is the next free slot, so the second call appends after the first
        // call's entries instead of overwriting them.
        int count = decodeStrings("", 11, 83, es, 0);
        decodeStrings("", 9, 45, es, count);
        strings = es;
        // Methods below also index the table directly, so strings[11] and tagName are the same
        // string; reordering the table changes both uses.
        entryTag = strings[16];
        dirTag = strings[10];
        tagName = strings[11];
        pathTag = strings[1];
        fileTag = strings[7];
    }

    // Decodes length-prefixed segments; each character is XOR-ed with the key and a mask that repeats every seven characters.
    private static int decodeStrings(String data, int firstLength, int key, String[] target, int offset) {
        int length = data.length();
        int segmentLength = firstLength;
        int position = 0;
        while (true) {
            // A segment starts at position and runs segmentLength characters; the first length
            // comes from the caller, and each later length is read from the character that follows
            // the previous segment.
            char[] chars = data.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            // Interning makes equal decoded tags share one String instance.
            target[offset++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return offset;
            }
            segmentLength = data.charAt(position);
            position++;
        }
    }

    /**
     * The mask depends only on index % 7, so index 7 gets the same value as index 0.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 20;
            case 1:
                return 64;
            case 2:
                return 91;
            case 3:
                return 89;
            case 4:
                return 102;
            case 5:
                return 112;
            default:
                return 55;
        }
    }

    /**
     * When getXmlNodes() is null, returns Strings.isEnabled() unchanged. Otherwise it returns
     * false if that is disabled, true if the storage file exists, and createDefault()'s result if
     * the file is missing.
     */
    public static boolean ensureStorage() {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        boolean result = Strings.isEnabled();
        if (xmlNodes != null) {
            if (result) {
                result = new File(getStoragePath()).exists();
                if (xmlNodes != null) {
                    if (!result) {
                        return createDefault();
                    }
                    result = true;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * Overwrites the storage file with an entry-free document; any failure is printed and reported
     * as false.
     */
    public static boolean createDefault() {
        try {
            byte[] data = serializeEmpty(strings[3]);
            DataWriter.writeData(getStoragePath(), data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends entry to the given list, or to the stored list when none is passed, and saves the
     * whole list. Returns the list that was saved, or an empty list if anything throws.
     */
    public static List<ProviderEntry> addProvider(ProviderEntry entry,
                                                  List<ProviderEntry> providers) {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        try {
            List<ProviderEntry> providerList = providers;
            try {
                if (xmlNodes != null) {
                    if (providerList == null) {
                        providers = loadProviders();
                        providerList = providers;
                    }
                }
                if (xmlNodes != null) {
                    // loadProviders can return Collections.emptyList(), which rejects add, so an
                    // empty list is swapped for a new ArrayList first.
                    if (providerList == null || providerList.isEmpty()) {
                        providerList = new ArrayList<ProviderEntry>();
                    }
                    providerList.add(entry);
                    saveProviders(providerList);
                } else {
                    // Only evaluates isEmpty; a null list throws here, and the outer catch turns
                    // that into an empty result.
                    providerList.isEmpty();
                }
            } catch (Exception exception) {
                // passThrough hands back the same exception, so this rethrows it to the outer
                // catch, which prints it.
                throw passThrough(exception);
            }
            // Logs the thread, the current time and the entry's location path to standard output
            // once the save call has run.
            PrintStream printStream = System.out;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(strings[14]);
            stringBuilder.append(Thread.currentThread());
            stringBuilder.append(" ");
            stringBuilder.append(new Date());
            stringBuilder.append(strings[8]);
            stringBuilder.append(new File(entry.getLocation()).getPath());
            printStream.println(stringBuilder.toString());
            return providerList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Returns false when no list can be loaded, when the list is empty or when loading throws.
     * When getXmlNodes() is null it returns whether the list is empty.
     */
    public static boolean containsProvider(ProviderEntry entry,
                                           List<ProviderEntry> providers) {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        List<ProviderEntry> providerList = providers;
        try {
            if (xmlNodes != null) {
                if (providerList == null) {
                    providers = loadProviders();
                    providerList = providers;
                }
            }
            if (xmlNodes != null) {
                if (providerList == null) {
                    return false;
                }
                providerList = providers;
            }
            boolean empty = providerList.isEmpty();
            if (xmlNodes == null) {
                return empty;
            }
            if (empty) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        // A non-null index from findIndex means the entry is present, and the match is logged
        // before returning true.
        if (entry.findIndex(providerList) != null) {
            System.out.println(strings[0]
                    +
                    Thread.currentThread() +
                    " " +
                    new Date() +
                    strings[17]
                    +
                    new File(entry.getLocation()).getPath() + strings[12]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the stored list, removes the entry and saves the rest. Returns false if it was not
     * removed or any step threw.
     */
    public static boolean removeProvider(ProviderEntry entry) {
        boolean result = false;
        try {
            List<ProviderEntry> providerEntryList = loadProviders();
            // The findIndex result is unboxed to int, so a null result throws here and is caught
            // below, leaving result false.
            int index = entry.findIndex(providerEntryList);
            try {
                result = providerEntryList.remove(index) != null;
            } catch (Exception exception) {
                throw passThrough(exception);
            }
            // Runs only when removal did not throw, so a failed lookup leaves the file untouched.
            saveProviders(providerEntryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Probes the entry by opening and closing a HardwareFile at the absolute form of its location
     * path; any exception counts as not openable.
     */
    public static boolean canOpen(ProviderEntry entry) {
        try {
            File file = new File(entry.getLocation().getPath());
            HardwareFile key = new HardwareFile(file.getAbsolutePath());
            key.open();
            key.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * When getXmlNodes() is non-null and the file is missing, returns an immutable empty list.
     * Read errors propagate as TransportException, while parse errors become an empty list inside
     * parseProviders.
     */
    public static List<ProviderEntry> loadProviders() throws TransportException {
        File file = new File(getStoragePath());
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        if (xmlNodes != null) {
            if (!file.exists()) {
                return Collections.emptyList();
            }
        }
        byte[] xmlData = DataReader.readFromFile(file.getAbsolutePath());
        return parseProviders(xmlData);
    }

    /**
     * Serializes the full list and overwrites the storage file; failures are printed and reported
     * as false.
     */
    public static boolean saveProviders(List<ProviderEntry> providers) {
        try {
            byte[] data = serializeProviders(strings[15], providers);
            DataWriter.writeData(getStoragePath(), data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] serializeEmpty(String indent) {
        XmlWriter writer = new XmlWriter("", indent);
        // The header line is a template with indent substituted for a placeholder.
        String rootNodeWithNS = StringUtil.replace(strings[2], strings[19],
                indent);
        writer.writeLine(rootNodeWithNS, true);
        // tagName goes through writePrefixed and then writeOpenTag with nothing between them, so
        // the document holds no entries.
        writer.writePrefixed(strings[11], true);
        writer.writeOpenTag(strings[11]);
        return writer.getOutput();
    }

    /**
     * A null list (when getXmlNodes() is non-null) or an empty list yields the same output as
     * serializeEmpty. Otherwise it writes a header, then each entry's own encode bytes in list
     * order, then tagName.
     */
    public static byte[] serializeProviders(String indent,
                                            List<ProviderEntry> list) {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        List<ProviderEntry> providers = list;
        if (xmlNodes != null) {
            if (providers == null) {
                return serializeEmpty(indent);
            }
            providers = list;
        }
        if (!providers.isEmpty()) {
            XmlWriter xmlWriter = new XmlWriter("", indent);
            String rootNodeWithNS = StringUtil.replace(strings[5], strings[13],
                    indent);
            xmlWriter.writeLine(rootNodeWithNS, true);
            xmlWriter.writePrefixed(strings[20], true);
            for (ProviderEntry entry : list) {
                byte[] entryData = entry.encode(indent);
                xmlWriter.writeRawBytes(entryData);
                // When getXmlNodes() is null, returns right after the first entry's bytes.
                if (xmlNodes == null) {
                    return xmlWriter.getOutput();
                }
            }
            xmlWriter.writeOpenTag(strings[11]);
            return xmlWriter.getOutput();
        } else {
            return serializeEmpty(indent);
        }
    }

    public static List<ProviderEntry> parseProviders(byte[] xmlData) {
        try {
            XMLDecoder xmlDecoder = new XMLDecoder();
            Document document = xmlDecoder.decode(new ByteArrayInputStream
                    (xmlData));
            // The document's first child is taken as the element that holds the provider entries.
            Node documentElement = document.getFirstChild();
            return parseProviderNodes(documentElement);
        } catch (Exception e) {
            // Any decode or parse error is logged with thread and time, and yields an empty list
            // instead of an exception.
            System.out.println(strings[0] + Thread.currentThread() + " " + new
                    Date() + strings[4]);
            return Collections.emptyList();
        }
    }

    /**
     * Keeps, in document order, each child whose local name equals strings[21] and for which
     * ProviderEntry.fromNode returns non-null. Text and whitespace children have a null local name
     * and never match. Nothing is added when getXmlNodes() is null.
     */
    public static List<ProviderEntry>
    parseProviderNodes(Node entriesNode) {
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        List<ProviderEntry> entries = new ArrayList<ProviderEntry>();
        NodeList providerNodes = entriesNode.getChildNodes();
        for (int i = 0; i < providerNodes.getLength(); i++) {
            Node providerNode = providerNodes.item(i);
            String providerNodeTag = providerNode.getLocalName();
            if (xmlNodes != null) {
                if (strings[21].equals(providerNodeTag)) {
                    ProviderEntry entry = ProviderEntry.fromNode(providerNode);
                    if (xmlNodes != null) {
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                }
            }
        }
        return entries;
    }

    /**
     * Uses the cached directory when that setting exists and names an existing path; otherwise it
     * uses a system property directory. The fixed file name is then appended after a separator, so
     * a cached "/data" gives "/data" + separator + file name.
     */
    private static String getStoragePath() {
        Path directoryPath = null;
        StringBuilder pathBuilder = new StringBuilder();
        XmlNodeBase[] xmlNodes = Settings.getXmlNodes();
        String base20Path = CacheSettings.getValue(strings[6]);
        if (base20Path != null) {
            directoryPath = new File(base20Path).toPath();
        }
        if (xmlNodes != null) {
            if (directoryPath == null) {
                pathBuilder.append(System.getProperty(strings[18]));
                pathBuilder.append(File.separatorChar).append(strings[9]);
                return pathBuilder.toString();
            }
        }
        if (Files.exists(directoryPath)) {
            pathBuilder.append(base20Path);
            if (xmlNodes == null) {
                pathBuilder.append(System.getProperty(strings[18]));
            }
        } else {
            pathBuilder.append(System.getProperty(strings[18]));
        }
        pathBuilder.append(File.separatorChar).append(strings[9]);
        return pathBuilder.toString();
    }

    /**
     * Returns its argument so callers can write throw passThrough(e) inside a catch block.
     */
    private static Exception passThrough(Exception exception) {
        return exception;
    }
}
