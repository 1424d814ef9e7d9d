/*
 * Maps file extensions to class names and creates DigitalSignaturePanel instances for them by
 * reflection. A static initializer decodes its lookup strings and checks a system property.
 * getInstance then builds the map once, and getClassName, loadClass and createInstance chain from
 * a file name to an extension, a class and a panel built with its boolean constructor.
 * Class-not-found and construction failures yield null rather than an exception.
 */
package pl.com.galmelix.digitalsignature.util.archive;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.util.FileUtil;

public class ExtensionRegistry {
    /**
     * True only if the system property named by strings[16] exists and starts with strings[14];
     * read by buildExtensionMap.
     */
    private static boolean propertyMatches;
    private static ExtensionRegistry instance;
    private Map<String, String> extensionMap = null;
    private static final String[] strings;

    static {
        // Room for 29 decoded strings; the chunks in both sources together must not exceed this,
        // or the store throws ArrayIndexOutOfBoundsException.
        String[] decoded = new String[29];
        int count = 0;
        // Two packed sources of length-prefixed chunks, each with its own key and first chunk length
        String[] sources = {"", ""};
        int[] keys = {31, 37};
        int[] firstLengths = {3, 37};
        for (int source = 0; source < sources.length; source++) {
            String packed = sources[source];
            int chunkLength = firstLengths[source];
            int pos = 0;
            while (true) {
                // Each source starts with a chunk of its firstLengths entry; after each chunk, the
                // next char's code gives the next chunk length, so a char of value 5 means five
                // chars follow.
                decoded[count++] = decode(packed.substring(pos, pos + chunkLength), keys[source]);
                pos += chunkLength;
                if (pos >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(pos);
                pos++;
            }
        }
        strings = decoded;
        String property = System.getProperty(strings[16]);
        propertyMatches = property != null && property.startsWith(strings[14]);
    }

    /**
     * XORs each char with the key and with a mask chosen by position modulo 7; applying it twice
     * with the same key restores the input. The result is interned.
     */
    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 64;
                    break;
                case 3:
                    mask = 54;
                    break;
                case 4:
                    mask = 51;
                    break;
                case 5:
                    mask = 23;
                    break;
                default:
                    mask = 92;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    private ExtensionRegistry(Map<String, String> extensionMap) {
        this.extensionMap = extensionMap;
    }

    /**
     * The map is built on the first call made while the panel is initialized. Earlier calls return
     * null, and later calls return the shared instance regardless of the flag.
     */
    public static synchronized ExtensionRegistry getInstance() {
        if (DigitalSignaturePanel.isInitialized()) {
            if (instance == null) {
                instance = new ExtensionRegistry(buildExtensionMap());
            }

            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Returns null when the extension has no entry in the map.
     */
    public String getClassName(String fileName) {
        String ext = FileUtil.getExtension(fileName);
        return extensionMap.get(ext);
    }

    public Class<?> loadClass(String name) {
        try {
            return Class.forName(getClassName(name));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public DigitalSignaturePanel createInstance(Class<?> cls, boolean add) {
        try {
            // Requires a public constructor taking one boolean. Any reflective failure, or a
            // result that is not a DigitalSignaturePanel, prints the trace and falls back to null.
            Constructor<?> constructor = cls.getConstructor(boolean.class);
            return (DigitalSignaturePanel) constructor.newInstance(add);
        } catch (Exception ex) {
            ex.printStackTrace();
            return createFallback(add);
        }
    }

    public DigitalSignaturePanel createFallback(boolean add) {
        return null;
    }

    public DigitalSignaturePanel createDefault(boolean add) {
        // Builds an ArchiveSource directly, without consulting the map.
        return new ArchiveSource(add);
    }

    private static Map<String, String> buildExtensionMap() {
        // The contents depend on the initialized flag and two preference checks. With equal keys,
        // a later put replaces an earlier one, and any exception yields an empty map.
        boolean init = DigitalSignaturePanel.isInitialized();
        try {
            Map map = new HashMap();
            if (init && pl.com.galmelix.config.preferences.Features.isEnabled()) {
                map.put(ExtensionRegistry.strings[0], ExtensionRegistry.strings[4]);
                map.put(ExtensionRegistry.strings[9], ExtensionRegistry.strings[8]);
            } else {
                if (init) {
                    map.put(ExtensionRegistry.strings[7], ExtensionRegistry.strings[26]);
                }
                map.put(ExtensionRegistry.strings[28], ExtensionRegistry.strings[11]);
            }

            // Several extensions share one target: these five all map to strings[15], and the five
            // after the next two entries map to strings[25].
            map.put(ExtensionRegistry.strings[24], ExtensionRegistry.strings[15]);
            map.put(ExtensionRegistry.strings[12], ExtensionRegistry.strings[15]);
            map.put(ExtensionRegistry.strings[13], ExtensionRegistry.strings[15]);
            map.put(ExtensionRegistry.strings[6], ExtensionRegistry.strings[15]);
            map.put(ExtensionRegistry.strings[17], ExtensionRegistry.strings[15]);
            map.put(ExtensionRegistry.strings[5], ExtensionRegistry.strings[27]);
            map.put(ExtensionRegistry.strings[10], ExtensionRegistry.strings[21]);
            map.put(ExtensionRegistry.strings[3], ExtensionRegistry.strings[25]);
            map.put(ExtensionRegistry.strings[1], ExtensionRegistry.strings[25]);
            map.put(ExtensionRegistry.strings[18], ExtensionRegistry.strings[25]);
            map.put(ExtensionRegistry.strings[19], ExtensionRegistry.strings[25]);
            map.put(ExtensionRegistry.strings[2], ExtensionRegistry.strings[25]);
            // Without initialization the map stops here, lacking the property-dependent entry.
            if (!init) {
                return map;
            }
            if (propertyMatches && pl.com.galmelix.config.preferences.PreferenceStore.isEnabled()) {
                map.put(ExtensionRegistry.strings[20], ExtensionRegistry.strings[8]);
            } else {
                map.put(ExtensionRegistry.strings[23], ExtensionRegistry.strings[22]);
            }

            return map;
        } catch (Exception e) {
            return new HashMap();
        }
    }
}
