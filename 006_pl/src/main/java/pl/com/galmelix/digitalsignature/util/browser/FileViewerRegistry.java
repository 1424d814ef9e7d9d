/*
 * Maps file extensions to viewer class names and creates viewer panels from those names by
 * reflection. A lazily created singleton holds the map, which buildExtensionMap fills from the
 * decoded string table. Its entries depend on ValueEditorPanel.getHolders(),
 * SecurityChecks.isEnabled(), a system property read at class load and Settings2.isStrict(). The
 * lookup path runs filename, then getViewerClass, then createViewer, which calls the class's
 * one-boolean constructor.
 */
package pl.com.galmelix.digitalsignature.util.browser;

import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.config.SecurityChecks;
import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.digitalsignature.util.view.ValueEditorPanel;
import pl.com.galmelix.util.FileUtil;

public class FileViewerRegistry {
    /**
     * Set once in the static block: true when the system property named by texts[4] starts with
     * texts[28].
     */
    private static boolean customMode = false;
    private static FileViewerRegistry instance = null;
    private Map<String, String> extensionMap = null;
    /**
     * Twenty-nine decoded pieces; map keys are compared with file extensions, map values are
     * loaded as class names.
     */
    private static final String[] texts;

    static {
        // decodes the string table from two encoded blocks of length-prefixed chunks
        String[] parts = new String[29];
        int count = 0;
        String[] blocks = { "", "" };
        int[] firstLengths = { 37, 4 };
        int[] keys = { 71, 69 };
        int[] mask = { 38, 39, 19, 90, 96, 16, 22 };
        for (int block = 0; block < blocks.length; block++) {
            String encoded = blocks[block];
            int pos = 0;
            int chunkLength = firstLengths[block];
            while (true) {
                char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (keys[block] ^ mask[k % 7]));
                }
                parts[count++] = new String(chars).intern();
                pos += chunkLength;
                if (pos >= encoded.length()) {
                    break;
                }
                // Chunks after the first are preceded by one character whose code is the chunk's
                // length.
                chunkLength = encoded.charAt(pos);
                pos++;
            }
        }
        texts = parts;
        // Read after texts is assigned, because the property name itself comes from the table.
        String mode = System.getProperty(texts[4]);
        customMode = mode != null && mode.startsWith(texts[28]);
    }

    private FileViewerRegistry(Map<String, String> extensionMap) {
        this.extensionMap = extensionMap;
    }

    /**
     * Synchronized so concurrent first calls build the map at most once; while getHolders()
     * returns null and no instance exists, this returns null.
     */
    public static synchronized FileViewerRegistry getInstance() {
        if (ValueEditorPanel.getHolders() != null && instance == null) {
            instance = new FileViewerRegistry(buildExtensionMap());
        }
        return instance;
    }

    public String getViewerName(String filename) {
        ValueEditorPanel.getHolders();
        String extension = FileUtil.getExtension(filename);
        // Lookup is an exact match on the extension string from FileUtil.getExtension; an unmapped
        // extension gives null.
        String viewerName = this.extensionMap.get(extension);
        return viewerName == null ? null : viewerName;
    }

    public Class<?> getViewerClass(String filename) {
        try {
            // A name that matches no loadable class yields null instead of an exception.
            return Class.forName(getViewerName(filename));
        } catch (ClassNotFoundException classNotFoundException) {
            return null;
        }
    }

    public ValueEditorPanel createViewer(Class<?> viewerClass, boolean xmlMode) {
        try {
            // The viewer class needs a public constructor taking one primitive boolean. Any
            // reflection failure, including a missing constructor or one that throws, falls back
            // to createFallbackViewer.
            return (ValueEditorPanel) viewerClass.getConstructor(new Class[]{Boolean.TYPE}).newInstance(new Object[]{new Boolean(xmlMode)});
        } catch (Exception e) {
            e.printStackTrace();
            return createFallbackViewer(xmlMode);
        }
    }

    public ValueEditorPanel createFallbackViewer(boolean xmlMode) {
        return null;
    }

    public ValueEditorPanel createDefaultViewer(boolean xmlMode) {
        // Unlike the fallback, this returns a new TableViewer built with the given mode.
        return new TableViewer(xmlMode);
    }

    private static Map<String, String> buildExtensionMap() {
        // When getHolders() returns null, the map gets one base entry plus the shared entries
        // below, then returns before the optional entries are added.
        boolean restricted = ValueEditorPanel.getHolders() == null;
        try {
            Map<String, String> extensionMap = new HashMap();
            if (restricted) {
                extensionMap.put(texts[15], texts[23]);
            } else if (SecurityChecks.isEnabled()) {
                extensionMap.put(texts[11], texts[8]);
                extensionMap.put(texts[10], texts[2]);
            } else {
                extensionMap.put(texts[20], texts[14]);
                extensionMap.put(texts[15], texts[23]);
            }
            // Entries added in every branch: five extensions share viewer texts[0], five share
            // texts[24], and two map to their own viewers.
            extensionMap.put(texts[9], texts[0]);
            extensionMap.put(texts[1], texts[0]);
            extensionMap.put(texts[3], texts[0]);
            extensionMap.put(texts[26], texts[0]);
            extensionMap.put(texts[27], texts[0]);
            extensionMap.put(texts[19], texts[13]);
            extensionMap.put(texts[7], texts[16]);
            extensionMap.put(texts[6], texts[24]);
            extensionMap.put(texts[5], texts[24]);
            extensionMap.put(texts[18], texts[24]);
            extensionMap.put(texts[17], texts[24]);
            extensionMap.put(texts[22], texts[24]);
            if (restricted) {
                return extensionMap;
            }
            if (customMode && Settings2.isStrict()) {
                // Each branch adds one more entry; texts[2] is the same viewer the security branch
                // above maps to.
                extensionMap.put(texts[21], texts[2]);
            } else {
                extensionMap.put(texts[12], texts[25]);
            }
            return extensionMap;
        } catch (Exception e) {
            // A failure while building yields an empty map, so every later lookup through
            // getViewerName returns null.
            return new HashMap();
        }
    }
}
