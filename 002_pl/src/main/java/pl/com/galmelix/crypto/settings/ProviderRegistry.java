package pl.com.galmelix.crypto.settings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.provider.hardware.HardwareProvider;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XmlWriter;

public class ProviderRegistry {
    public static final String ROOT_TAG;
    public static final String LIST_TAG;
    public static final String ITEM_TAG;
    public static final String DATA_TAG;
    public static final String SETTINGS_TAG;

    private static final String[] STRINGS;


    private ProviderRegistry() {
    }

    public static boolean ensureStorageExists() {
        if (Settings.getModeFlag() != 0) {
            final File file = new File(getStoragePath());
            if (!file.exists()) {
                return createStorageFile();
            }
            return true;
        }
        return false;
    }

    public static boolean createStorageFile() {
        try {
            DataWriter.writeData(getStoragePath(), serializeDefault(STRINGS[0]));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*===========================================*\
     * Zarządzanie dostawcami                    *
    \*===========================================*/

    public static List<NamedUri> addProvider(final NamedUri provider, List<NamedUri> providers) {
        try {
            if (providers == null) {
                providers = loadProviders();
            }
            if (providers == null || providers.isEmpty())
                providers = new ArrayList<>();
            providers.add(provider);

            saveProviders(providers);

            System.out.println(STRINGS[17] + Thread.currentThread() + " " + new java.util.Date() +
                    STRINGS[21] + new File(provider.getUri()).getPath());

            return providers;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    public static boolean checkProvider(final NamedUri provider, List<NamedUri> providers) {
        try {
            if (providers == null) {
                providers = loadProviders();
            }
        }
        catch (Exception e) {
            return false;
        }
        if (providers == null || providers.isEmpty())
            return false;

        if (provider.indexOf(providers) != null) {
            System.out.println(STRINGS[17] + Thread.currentThread() + " " + new java.util.Date() +
                    STRINGS[4] + new File(provider.getUri()).getPath() + STRINGS[20]);
            return true;
        }
        return false;
    }

    public static boolean removeProvider(final NamedUri provider) {
        try {
            final List<NamedUri> providers = loadProviders();
            boolean removed = false;
            final int index = provider.indexOf(providers);
            removed = providers.remove(index) != null;
            saveProviders(providers);

            return removed;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean testProvider(final NamedUri provider) {
        try {
            final File file = new File(provider.getUri().getPath());
            final HardwareProvider checks = new HardwareProvider(file.getAbsolutePath());

            checks.open();
            checks.close();

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /*===========================================*\
     * IO                                        *
    \*===========================================*/
    public static List<NamedUri> loadProviders() throws TransportException {
        final File file = new File(getStoragePath());
        if (!file.exists())
            return Collections.emptyList();
        byte[] path = DataReader.readFromFile(file.getAbsolutePath());
        return parseProviders(path);
    }

    public static boolean saveProviders(final List<NamedUri> providers) {
        try {
            final String path = getStoragePath();
            DataWriter.writeData(path, serializeProviders(STRINGS[6], providers));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /*===========================================*\
     * Serializacja dla:                         *
     *  - plik ustawień                          *
    \*===========================================*/
    public static byte[] serializeDefault(final String uri) {
        final XmlWriter writer = new XmlWriter("", uri);

        writer.writeText(StringUtil.replace(STRINGS[16], STRINGS[2], uri), true);
        writer.writePrefixed(ROOT_TAG, true);
        writer.writeOpenTag(ROOT_TAG);

        return writer.getOutput();
    }

    public static byte[] serializeProviders(final String uri, List<NamedUri> providers) {
        if (providers == null || providers.isEmpty())
            return serializeDefault(uri);

        final XmlWriter writer = new XmlWriter("", uri);

        writer.writeText(StringUtil.replace(STRINGS[15], STRINGS[3], uri), true);
        writer.writePrefixed(STRINGS[12], true);
        for (NamedUri uriEntry : providers) {
            writer.writeRawBytes(uriEntry.toXmlBytes(uri));
        }
        writer.writeOpenTag(ROOT_TAG);

        return writer.getOutput();
    }

    /*===========================================*\
     * Parsowanie XML                            *
    \*===========================================*/

    public static List<NamedUri> parseProviders(final byte[] uriData) {
        try {
            final Node providerRegistryNode = new XMLDecoder().parse(new ByteArrayInputStream(uriData)).getFirstChild();
            return parseProviderNodes(providerRegistryNode);
        } catch (Exception e) {
            System.out.println(STRINGS[1] + Thread.currentThread() + " " + new java.util.Date() + STRINGS[11]);
        }
        return Collections.emptyList();
    }

    public static List<NamedUri> parseProviderNodes(final Node providerRegistry) {
        final List<NamedUri> providers = new ArrayList<NamedUri>();

        final NodeList nodes = providerRegistry.getChildNodes();
        for (int ix = 0; ix < nodes.getLength(); ix++) {
            final Node firstChild = nodes.item(ix);
            final String uriNode = firstChild.getLocalName();
            if (!STRINGS[19].equals(uriNode))
                continue;
            final NamedUri uriEntry = NamedUri.fromXml(firstChild);
            if (uriEntry == null)
                continue;

            providers.add(uriEntry);
        }
        return providers;
    }

    /*===========================================*\
     * Pozostałe                                 *
    \*===========================================*/

    private static String getStoragePath() {
        final StringBuilder buffer = new StringBuilder();

        final String providersFile = System.getenv(STRINGS[7]);
        final Path providersFilePath = providersFile != null ? new File(providersFile).toPath() : null;
        if (providersFilePath == null || !Files.exists(providersFilePath)) {
            buffer.append(System.getProperty(STRINGS[13]));
        }
        else {
            buffer.append(providersFile);
        }
        buffer.append(File.separatorChar).append(STRINGS[10]);

        return buffer.toString();
    }

    static {
        // Dekodowanie tablicy napisów (dwa bloki, każdy z własnym kluczem)
        String[] decoded = new String[22];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int pieceLength = '\u0005';
        int position = -1;
        int key = 54;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + pieceLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 39;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 20;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += pieceLength;
            if (position < dataLength) {
                pieceLength = data.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            pieceLength = '\u0010';
            position = -1;
            key = 75;
            secondBlock = true;
        }
        STRINGS = decoded;
        SETTINGS_TAG = STRINGS[14];
        LIST_TAG = STRINGS[9];
        ITEM_TAG = STRINGS[8];
        ROOT_TAG = STRINGS[18];
        DATA_TAG = STRINGS[5];
    }
}
