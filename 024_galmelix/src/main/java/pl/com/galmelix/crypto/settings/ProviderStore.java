/*
 * Keeps a list of TokenLibrary entries in one XML file, whose directory comes from an environment
 * variable or a system property. Callers usually check or create the file with storeExists, then
 * use loadProviders, addProvider, removeProvider or saveProviders. Each change reads the whole
 * list, edits it in memory and rewrites the whole file. Most public methods catch exceptions,
 * print the stack trace and return false or null instead of throwing. Whether Settings.getFlags()
 * is null changes how far several methods go.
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

import pl.com.galmelix.crypto.provider.TokenLibrary;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider2;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.ControlFlag;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderStore {
    public static final String storeName;

    public static final String listTag;

    public static final String rootTag;

    public static final String storeFileName;

    /**
     * When flags are null and the file is missing, createStore runs and its result is returned. A
     * true result therefore means the file was there already or was just written.
     */
    public static boolean storeExists() {
        ControlFlag[] flags = Settings.getFlags();
        File file = new File(resolveStorePath());
        boolean exists = file.exists();
        if (flags == null && !exists)
            return createStore();
        return exists;
    }

    /**
     * Writes the empty-list document from buildDocument, using strings[14] as the encoding
     * argument, to the resolved path. It returns false if any step throws.
     */
    public static boolean createStore() {
        try {
            byte[] bytes = buildDocument(strings[14]);
            String path = resolveStorePath();
            DataWriter.writeData(path, bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * indexOf's result is unboxed into an int. A null result throws NullPointerException, which
     * the catch turns into false, and the file is left unchanged. saveProviders runs only after a
     * successful removal, and its own result is ignored.
     */
    public static boolean removeProvider(TokenLibrary token) {
        boolean result = false;
        try {
            List<TokenLibrary> providers = loadProviders();
            int index = token.indexOf(providers);
            result = providers.remove(index) != null;
            saveProviders(providers);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A null list, which parseProviders returns for a store with no entries, is replaced by an
     * empty one. A token that indexOf already finds is not added again and the file is not
     * rewritten. The method returns the current list, or null if anything throws.
     */
    public static List<TokenLibrary> addProvider(TokenLibrary token) {
        try {
            List<TokenLibrary> providers = loadProviders();
            if (providers == null)
                providers = new ArrayList<>();
            if (token.indexOf(providers) == null) {
                providers.add(token);
                saveProviders(providers);
            }
            return providers;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns true only if a HardwareProvider2 built from the absolute form of the URL's path
     * opens and closes without throwing.
     */
    public static boolean probeProvider(TokenLibrary provider) {
        try {
            File file = new File(provider.getUrl().getPath());
            HardwareProvider2 hw = new HardwareProvider2(file.getAbsolutePath());
            hw.open();
            hw.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The file bytes are decoded with the charset named by strings[17] and then re-encoded in the
     * same charset before XMLDecoder parses them. The document's first child goes to
     * parseProviders, so the result can be null when the store has no entries.
     */
    public static List<TokenLibrary> loadProviders() throws UnsupportedEncodingException, TransportException,
            XmlException {
        byte[] bytes = DataReader.readFromFile(resolveStorePath());
        String xmlText = new String(bytes, strings[17]);
        return parseProviders(new XMLDecoder()
                .decode(new ByteArrayInputStream(xmlText.getBytes(strings[17]))).getFirstChild());
    }

    /**
     * Uses the same strings[17] encoding that loadProviders reads with, so entries written here
     * decode back unchanged.
     */
    public static boolean saveProviders(List<TokenLibrary> tokens) {
        try {
            byte[] bytes = serializeProviders(strings[17], tokens);
            String path = resolveStorePath();
            DataWriter.writeData(path, bytes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Puts enc into the header template by replacing the placeholder strings[10]. It then writes
     * the list element strings[13] with no entries, which gives the document createStore writes.
     */
    public static byte[] buildDocument(String enc) {
        XmlWriter writer = new XmlWriter("", enc);
        writer.writeText(StringUtil.replace(strings[0], strings[10], enc), true);
        writer.writePrefixed(strings[2], true);
        writer.writeOpenTag(strings[13]);
        return writer.getOutput();
    }

    /**
     * Each provider encodes itself in enc and its bytes go in raw, between the writePrefixed and
     * writeOpenTag calls on strings[13]. An empty list gives just those two calls after the
     * header. With non-null flags the method returns after the first provider and skips the final
     * writeOpenTag.
     */
    public static byte[] serializeProviders(String enc, List<TokenLibrary> providers) {
        XmlWriter writer = new XmlWriter("", enc);
        ControlFlag[] flags = Settings.getFlags();
        writer.writeText(StringUtil.replace(strings[11], strings[8], enc), true);
        writer.writePrefixed(strings[13], true);
        for (int i = 0; i < providers.size(); i++) {
            byte[] bytes = providers.get(i).encode(enc);
            writer.writeRawBytes(bytes);
            if (flags != null)
                return writer.getOutput();
        }
        writer.writeOpenTag(strings[13]);
        return writer.getOutput();
    }

    /**
     * Only children named strings[6] become entries, and entries for which fromNode returns null
     * are dropped. With non-null flags the loop returns the still-empty list at the first child.
     * With null flags and no entries, the result is null rather than an empty list, which
     * addProvider depends on.
     */
    public static List<TokenLibrary> parseProviders(Node node) {
        List<TokenLibrary> libraries = new ArrayList<>();
        ControlFlag[] flags = Settings.getFlags();
        NodeList items = node.getChildNodes();
        for (int i = 0; i < items.getLength(); i++) {
            Node item = items.item(i);
            String name = item.getLocalName();
            if (flags != null)
                return libraries;
            if (name != null && name.equals(strings[6])) {
                TokenLibrary library = TokenLibrary.fromNode(item);
                if (library != null)
                    libraries.add(library);
            }
        }
        if (flags == null && libraries.isEmpty())
            return null;
        else
            return libraries;
    }

    /**
     * The environment variable strings[16] wins only if it is set and names an existing path.
     * Otherwise the system property strings[3] is used. The separator and strings[4] are then
     * appended. For example, an existing directory D gives D, then the separator, then strings[4].
     * With non-null flags, an existing env path is followed by the property value as well.
     */
    private static String resolveStorePath() {
        String checkedPath = null;
        Path test = null;
        ControlFlag[] flags = Settings.getFlags();
        StringBuilder sb = new StringBuilder();
        try {
            checkedPath = System.getenv(strings[16]);
            if (checkedPath != null) {
                test = new File(checkedPath).toPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean envPathUsed = false;
        if (checkedPath != null && (flags != null || test != null) && Files.exists(test)) {
            sb.append(checkedPath);
            envPathUsed = flags == null;
        }
        if (!envPathUsed)
            sb.append(System.getProperty(strings[3]));
        sb.append(File.separatorChar).append(strings[4]);
        return sb.toString();
    }

    /**
     * Eighteen entries, filled by the static block below.
     */
    private static final String[] strings;

    /**
     * Prints the resolved store path and the URL path of the file strings[12], produced two ways.
     * File.toURL does not escape characters, but toURI does, so the two printed paths differ when
     * the name contains spaces.
     */
    public static void main(String[] args) throws Exception {
        System.out.println(resolveStorePath());
        File f = new File(strings[12]);
        URL url = f.toURI().toURL();
        URL legacyUrl = f.toURL();
        System.out.println(strings[15] + url.getPath());
        System.out.println(strings[7] + legacyUrl.getPath());
    }

    // decodes the string table: length-prefixed segments of two encoded strings
    static {
        // The first pass starts with a segment length of 48 and key 123, the second with 24 and
        // key 89. Segment lengths after the first in each string come from the char that follows
        // each segment.
        String[] result = new String[18];
        int index = 0;
        String string = "";
        int length = string.length();
        int segmentLength = 48;
        int pos = -1;
        int key = 123;
        boolean secondPass = false;
        while (true) {
            pos++;
            char[] chars = string.substring(pos, pos + segmentLength).toCharArray();
            int out = 0;
            do {
                // The key is XORed first, then a constant picked by position modulo 7. For
                // example, position 13 gives 13 % 7 = 6, which uses the default constant 5.
                int res = key ^ chars[out];
                switch (out % 7) {
                    case 0:
                        res ^= 99;
                        break;
                    case 1:
                        res ^= 119;
                        break;
                    case 2:
                        res ^= 108;
                        break;
                    case 3:
                        res ^= 20;
                        break;
                    case 4:
                        res ^= 97;
                        break;
                    case 5:
                        res ^= 83;
                        break;
                    default:
                        res ^= 5;
                        break;
                }
                chars[out] = (char) res;
                out++;
            } while (out < chars.length);
            result[index++] = new String(chars).intern();
            pos += segmentLength;
            // More characters after the segment mean its following char holds the next segment's
            // length.
            if (pos < length) {
                segmentLength = string.charAt(pos);
                continue;
            }
            if (secondPass)
                break;
            string = "";
            length = string.length();
            segmentLength = 24;
            pos = -1;
            key = 89;
            secondPass = true;
        }
        strings = result;
        storeFileName = strings[5];
        rootTag = strings[1];
        listTag = strings[9];
        // storeName is the same value, strings[13], that buildDocument and serializeProviders
        // write as the list element.
        storeName = strings[13];
    }
}
