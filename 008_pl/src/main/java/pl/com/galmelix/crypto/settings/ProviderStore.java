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
import pl.com.galmelix.crypto.provider.hardware.HardwareToken;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore {

    private static final String[] STRINGS;

    public static final String FILE_NAME;
    public static final String ROOT_TAG;
    public static final String NAME_ATTR;
    public static final String ENTRY_TAG;

    /**
     * When the mode flag is zero, a missing file is created through createDefaultStore, so true
     * means it existed or was just written. Otherwise only existence is checked.
     */
    public static boolean storeExists() {
        int flag = Settings.getModeFlag();
        File f = new File(getStorePath());
        return flag != 0 ? f.exists() : f.exists() || createDefaultStore();
    }

    /**
     * Writes an empty document in the STRINGS[10] encoding. Any failure is printed and reported as
     * false rather than thrown.
     */
    public static boolean createDefaultStore() {
        try {
            byte[] emptyBs = buildEmptyDocument(STRINGS[10]);
            DataWriter.writeData(getStorePath(), emptyBs);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A null load result counts as an empty list; parseProviders returns null for no entries when
     * the mode flag is zero. The entry is appended and the file rewritten only when indexIn
     * returns null, so a duplicate leaves the file untouched. Any exception from loading gives
     * null instead of a list.
     */
    public static List<ProviderEntry> addProvider(ProviderEntry provider) {
        List<ProviderEntry> providers;
        try {
            providers = loadProviders();
            if (providers == null) {
                providers = new ArrayList<>();
            }
            if (provider.indexIn(providers) == null) {
                providers.add(provider);
                saveProviders(providers);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return providers;
    }

    /**
     * Removes the entry at the position indexIn reports, then rewrites the file. result stays
     * false if anything throws before the removal, and the outcome of the save is not reflected in
     * the returned value.
     */
    public static boolean removeProvider(ProviderEntry provider) {
        boolean result = false;

        try {
            List<ProviderEntry> providers = loadProviders();
            int indexOfProvider = provider.indexIn(providers);
            result = providers.remove(indexOfProvider) != null;
            saveProviders(providers);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Succeeds when a HardwareToken can be opened and closed on the library file at the entry
     * URL's path. Any exception along the way gives false.
     */
    public static boolean testProvider(ProviderEntry provider) {
        try {
            File libraryFile = new File(provider.getUrl().getPath());
            HardwareToken tokenAdapter = new HardwareToken(libraryFile.getAbsolutePath());
            tokenAdapter.open();
            tokenAdapter.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the raw bytes with the STRINGS[11] charset, then re-encodes them with STRINGS[10],
     * the same encoding that createDefaultStore and saveProviders write with, before parsing. The
     * document's first child is taken as the root.
     */
    public static List<ProviderEntry> loadProviders() throws UnsupportedEncodingException, TransportException, XmlException {
        byte[] ibs = DataReader.readFromFile(getStorePath());
        String s = new String(ibs, STRINGS[11]);
        ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes(STRINGS[10]));
        Node root = new XMLDecoder().decode(bais).getFirstChild();
        return parseProviders(root);
    }

    public static boolean saveProviders(List<ProviderEntry> providers) {
        try {
            byte[] baos = buildDocument(STRINGS[10], providers);
            DataWriter.writeData(getStorePath(), baos);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The header is STRINGS[8] with STRINGS[3] replaced by the encoding name. It is followed by
     * writePrefixed(STRINGS[4]) and writeOpenTag(ROOT_TAG).
     */
    public static byte[] buildEmptyDocument(String encoding) {
        XmlWriter w = new XmlWriter("", encoding);
        w.write(StringUtil.replace(STRINGS[8], STRINGS[3], encoding), true);
        w.writePrefixed(STRINGS[4], true);
        w.writeOpenTag(ROOT_TAG);
        return w.getOutput();
    }

    /**
     * The header is STRINGS[9] with STRINGS[7] replaced by the encoding name. Each entry
     * serialises itself through toXml in the same encoding, and its bytes are copied in unchanged.
     */
    public static byte[] buildDocument(String encoding, List<ProviderEntry> providers) {
        XmlWriter w = new XmlWriter("", encoding);
        String header = StringUtil.replace(STRINGS[9], STRINGS[7], encoding);
        int flag = Settings.getStateFlag();
        w.write(header, true);
        w.writePrefixed(ROOT_TAG, true);
        for (int i = 0; i < providers.size(); i++) {
            ProviderEntry provider = providers.get(i);
            w.writeRawBytes(provider.toXml(encoding));
            if (flag == 0) {
                // with the flag unset only the first entry is written and the root stays open
                return w.getOutput();
            }
        }
        w.writeOpenTag(ROOT_TAG);
        return w.getOutput();
    }

    /**
     * Collects each child whose local name equals STRINGS[12] and for which ProviderEntry.fromXml
     * gives a non-null entry. When the mode flag is set, the loop stops at the first child and an
     * empty list is returned. When it is unset, an empty result is returned as null.
     */
    public static List<ProviderEntry> parseProviders(Node root) {
        List<ProviderEntry> providers = new ArrayList<ProviderEntry>();
        int flag = Settings.getModeFlag();
        NodeList tags = root.getChildNodes();
        for (int i = 0; i < tags.getLength(); i++) {
            Node tag = tags.item(i);

            String nodeName = tag.getLocalName();
            if (flag != 0) {
                break;
            }
            // Nodes without a local name, such as text between elements, are skipped.
            if (nodeName == null) {
                continue;
            }
            boolean isProviderTag = nodeName.equals(STRINGS[12]);

            if (isProviderTag) {
                ProviderEntry provider = ProviderEntry.fromXml(tag);
                if (provider != null) {
                    providers.add(provider);
                }
            }
        }
        return flag == 0 ? (providers.isEmpty() ? null : providers) : providers;
    }

    /**
     * Uses the STRINGS[2] environment variable when it is set and names an existing path;
     * otherwise it uses the STRINGS[1] system property. It then appends the separator and
     * STRINGS[5]. With the mode flag set, the system property is also appended after the
     * variable's value.
     */
    private static String getStorePath() {
        String dc = null;
        int flag = Settings.getModeFlag();
        Path root = null;
        StringBuilder pathBuilder = new StringBuilder();
        try {
            // getenv may throw a SecurityException. Catching it leaves dc null, so the system
            // property is used instead.
            dc = System.getenv(STRINGS[2]);
            if (dc != null) {
                root = new File(dc).toPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dc != null && (flag != 0 || root != null) && Files.exists(root)) {
            pathBuilder.append(dc);
            if (flag != 0) {
                pathBuilder.append(System.getProperty(STRINGS[1]));
            }
        } else {
            pathBuilder.append(System.getProperty(STRINGS[1]));
        }
        pathBuilder.append(File.separatorChar).append(STRINGS[5]);
        return pathBuilder.toString();
    }

    /**
     * Prints the resolved store path and two URL paths for the file STRINGS[0], one from
     * toURI().toURL() and one from File.toURL(). File.toURL() does not escape characters that are
     * illegal in URLs.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(getStorePath());
        File file2 = new File(STRINGS[0]);
        URL method = file2.toURI().toURL();
        URL url = file2.toURL();
        System.out.println(STRINGS[13] + method.getPath());
        System.out.println(STRINGS[16] + url.getPath());
    }

    static {
        // Fills eighteen strings from two blocks. A block's first chunk has a fixed length: ':'
        // (58 characters) in the first block and '\b' (8) in the second. Each later chunk's length
        // is the character just after the previous chunk. Four entries are published as FILE_NAME,
        // ROOT_TAG, NAME_ATTR and ENTRY_TAG.
        String[] toDecrypt = new String[18];
        int toDecryptIndex = 0;

        // decodes two blocks of length-prefixed chunks, each block with its own key
        String s = "";
        int end = s.length();
        int step = ':';
        int i = -1;
        int usedKey = 85;
        boolean lastBlock = false;

        while (true) {
            i++;
            char[] chars = s.substring(i, i + step).toCharArray();
            final int len = chars.length;
            int k = 0;
            do {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 119;
                        break;
                    case 1:
                        key = 74;
                        break;
                    case 2:
                        key = 25;
                        break;
                    case 3:
                        key = 106;
                        break;
                    case 4:
                        key = 82;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 84;
                        break;
                }
                // For example, k = 9 gives 9 % 7 = 2, so key 25, and with usedKey 85 the mask is
                // 85 ^ 25 = 76.
                chars[k] = (char) (chars[k] ^ (usedKey ^ key));
                ++k;
            } while (len > k);
            toDecrypt[toDecryptIndex++] = new String(chars).intern();
            if ((i += step) < end) {
                step = s.charAt(i);
                continue;
            }
            if (lastBlock) {
                break;
            }
            s = "";
            end = s.length();
            step = '\b';
            i = -1;
            // The second block uses key 92, and lastBlock ends the loop after its final chunk.
            usedKey = 92;
            lastBlock = true;
        }
        STRINGS = toDecrypt;
        FILE_NAME = STRINGS[17];
        ROOT_TAG = STRINGS[14];
        NAME_ATTR = STRINGS[6];
        ENTRY_TAG = STRINGS[15];
    }
}
