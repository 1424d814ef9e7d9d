/*
 * Keeps a list of provider entries in an XML file whose path getStorePath builds from an
 * environment variable or a system property, followed by a fixed file name. loadProviders reads
 * the file, parses it and passes the parsed root's first child to parseProviders. saveProviders
 * serializes the list with encodeProviders and overwrites the file. addProvider and removeProvider
 * load the whole list, change it and save it back, so a change rewrites the entire file.
 * Settings.getStateFlag and Settings.getModeFlag change the path and how much of the document is
 * written or read. The string table and tag constants are filled by the static initializer.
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

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.ProviderEntry;
import pl.com.galmelix.crypto.provider.hardware.Pkcs11Provider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStorage {

    public static final String rootTag;
    public static final String versionTag;
    public static final String settingsTag;
    public static final String entryTag;

    private static final String[] strings;

    public static boolean storeExists() {
        // With a nonzero state flag the method only reports whether the file exists; with a zero
        // flag a missing file is created.
        boolean alternateMode = Settings.getStateFlag() != 0;
        File file = new File(getStorePath());
        boolean exists = file.exists();
        if (alternateMode) {
            return exists;
        }
        if (!exists) {
            // The result is then whether the new, empty store could be written.
            return createStore();
        }
        return true;
    }

    public static boolean createStore() {
        try {
            // Writes a fresh document with only the header and root tag; any exception is printed
            // and reported as false.
            byte[] xmlData = encodeSettings(strings[5]);
            DataWriter.writeData(getStorePath(), xmlData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static List<ProviderEntry> addProvider(ProviderEntry provider) {
        try {
            List<ProviderEntry> providers = loadProviders();
            if (providers == null) {
                // parseProviders returns null when the store holds no entries, so a null list is
                // replaced by an empty one before the new entry is added.
                providers = new ArrayList();
            }

            // The list is saved only when indexOf returns null, so a duplicate entry leaves the
            // file untouched and the loaded list is returned.
            if (provider.indexOf(providers) == null) {
                providers.add(provider);
                saveProviders(providers);
            }

            return providers;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the load or save failed, which is distinct from an empty list.
        return null;
    }

    public static boolean removeProvider(ProviderEntry provider) {
        try {
            List<ProviderEntry> providers = loadProviders();
            int match = provider.indexOf(providers);
            // remove(int) returns the removed element, so removed is true only when that element
            // was non-null; a null list from loadProviders throws here and yields false.
            boolean removed = providers.remove(match) != null;
            // The result of saveProviders is ignored, so a failed write still returns the value of
            // removed.
            saveProviders(providers);
            return removed;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean probeProvider(ProviderEntry provider) {
        try {
            // The path of the provider URL is used as a file path for the PKCS#11 library; opening
            // and closing it at once checks that it loads, and any exception makes the probe
            // false.
            File file = new File(((provider.getUrl())).getPath());
            Pkcs11Provider pkcs11Provider = new Pkcs11Provider(file.getAbsolutePath());
            pkcs11Provider.open();
            pkcs11Provider.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<ProviderEntry> loadProviders() throws UnsupportedEncodingException, TransportException, XmlException {
        byte[] doc = DataReader.readFromFile(getStorePath());

        // The bytes are decoded and then re-encoded with the same charset named by strings[5]
        // before XMLDecoder parses them.
        String document = new String(doc, strings[5]);
        return parseProviders(new XMLDecoder().parse(new ByteArrayInputStream(document.getBytes(strings[5]))).getFirstChild());
    }

    public static boolean saveProviders(List<ProviderEntry> providers) {
        try {
            // The whole document is written in the encoding named by strings[2].
            byte[] xmlData = encodeProviders(strings[2], providers);
            DataWriter.writeData(getStorePath(), xmlData);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static byte[] encodeSettings(String encoding) {
        XmlWriter writer = new XmlWriter("", encoding);
        // The placeholder strings[17] in the header template is replaced by the encoding name, so
        // the declaration matches the bytes that follow.
        String header = StringUtil.replace(strings[8], strings[17], encoding);
        writer.writeText(header, true);
        writer.writePrefixed(rootTag, true);
        writer.writeOpenTag(rootTag);
        return writer.getOutput();
    }

    public static byte[] encodeProviders(String encoding, List<ProviderEntry> providers) {
        XmlWriter writer = new XmlWriter("", encoding);
        // With a nonzero state flag the loop returns right after the first entry, so at most one
        // entry is written and the final rootTag call is skipped.
        boolean alternateMode = Settings.getStateFlag() != 0;
        String header = StringUtil.replace(strings[0], strings[6], encoding);
        writer.writeText(header, true);
        writer.writePrefixed(strings[1], true);
        for (int i = 0; i < providers.size(); i++) {
            // Each entry serializes itself in the same encoding, and its bytes are appended
            // unchanged.
            writer.writeRawBytes(providers.get(i).serialize(encoding));
            if (alternateMode) {
                return writer.getOutput();
            }
        }
        writer.writeOpenTag(rootTag);
        return writer.getOutput();
    }

    public static List<ProviderEntry> parseProviders(Node node) {
        // With a zero mode flag the first child ends the loop, so the result is always an empty
        // list, never null.
        boolean primaryMode = Settings.getModeFlag() != 0;
        List<ProviderEntry> providers = new ArrayList<ProviderEntry>();
        NodeList nodes = node.getChildNodes();
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node item = nodes.item(i);
            String localName = item.getLocalName();
            if (!primaryMode) {
                return providers;
            }
            // DOM gives a null local name for text and comment nodes, so whitespace between
            // elements is skipped.
            if (localName == null) {
                continue;
            }
            if (localName.equals(strings[14])) {
                ProviderEntry provider = ProviderEntry.parse(item);
                // Children that ProviderEntry.parse cannot turn into an entry come back as null
                // and are dropped.
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        if (!primaryMode) {
            return providers;
        }
        // An empty result becomes null, which addProvider replaces with a new list.
        return providers.isEmpty() ? null : providers;
    }

    private static String getStorePath() {
        boolean primaryMode = Settings.getModeFlag() != 0;
        String executablePath = null;
        Path path = null;
        StringBuilder builder = new StringBuilder();
        try {
            // The environment variable named strings[9] is read first; a failure is printed and
            // the system property is used instead.
            executablePath = System.getenv(strings[9]);
            if (executablePath != null) {
                path = new File(executablePath).toPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean useEnvPath = false;
        // The variable counts only when it is set and names an existing path; with a zero mode
        // flag useEnvPath stays false, so the property is appended after the variable's value.
        if (executablePath != null && (!primaryMode || path != null) && Files.exists(path)) {
            builder.append(executablePath);
            useEnvPath = primaryMode;
        }
        if (!useEnvPath) {
            builder.append(System.getProperty(strings[3]));
        }
        // Both branches end with the platform separator and the fixed file name strings[4].
        builder.append(File.separatorChar).append(strings[4]);
        return builder.toString();
    }

    public static void main(String[] args) throws Exception {
        String path = getStorePath();
        System.out.println(path);
        // Prints the store path and the paths of two URLs for strings[15]: toURI().toURL() escapes
        // characters such as spaces, while the deprecated File.toURL() does not.
        File file = new File(strings[15]);
        URL uriUrl = file.toURI().toURL();
        URL fileUrl = file.toURL();
        System.out.println(strings[10] + uriUrl.getPath());
        System.out.println(strings[13] + fileUrl.getPath());
    }

    static {
        // Decodes the string table: two data parts, each made of length-prefixed chunks.
        String[] obn = new String[18];
        int i = 0;
        String key = "";
        int length = key.length();
        char c = '0';
        int num = 126;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            index++;
            // A chunk is c characters starting just past index; after the chunk, the character at
            // the next position gives the length of the following chunk, and index++ skips over
            // it.
            char[] chars = key.substring(index, index + c).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch (charIndex % 7) {
                    case 0:
                        mask = 21;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 103;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 54;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                // Each character is XORed with num ^ mask, where num is 126 in the first part and
                // 20 in the second, and mask repeats every seven positions.
                chars[charIndex] = (char) (chars[charIndex] ^ (num ^ mask));
                charIndex++;
            } while (charIndex < chars.length);
            obn[i++] = new String(chars).intern();
            if ((index += c) < length) {
                c = key.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switches to the second part, whose first chunk has length 24; decoded strings keep
            // filling obn after those of the first part.
            key = "";
            length = key.length();
            c = 24;
            index = -1;
            num = 20;
            lastPart = true;
        }

        // The public tag constants point into the table, so they can be set only after the whole
        // table is decoded.
        strings = obn;
        settingsTag = strings[11];
        versionTag = strings[16];
        entryTag = strings[7];
        rootTag = strings[12];
    }

}
