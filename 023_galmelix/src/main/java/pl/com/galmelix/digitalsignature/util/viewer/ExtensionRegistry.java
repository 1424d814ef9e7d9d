package pl.com.galmelix.digitalsignature.util.viewer;

import java.util.HashMap;
import java.util.Map;

import pl.com.galmelix.system.support.FeatureSupport;
import pl.com.galmelix.system.support.PlatformSupport;
import pl.com.galmelix.util.FileUtil;

public class ExtensionRegistry {
    private Map<String, String> extensionMap = null;

    private static boolean propertyMatched = false;
    private static ExtensionRegistry instance = null;
    private static final String[] strings;

    static {
        String[] decoded = new String[29];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = '%';
        int position = -1;
        int key = 45;
        boolean secondPart = false;
        // Each segment is followed by a char holding the length of the next one.
        while (true) {
            position++;
            decoded[count++] = decode(packed.substring(position, position + segmentLength), key);
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = '\u0003';
            position = -1;
            key = 79;
            secondPart = true;
        }
        strings = decoded;
        String property = System.getProperty(strings[3]);
        propertyMatched = (property != null) && property.startsWith(strings[18]);
    }

    public static synchronized ExtensionRegistry getInstance() {
        int state = BasePanel.getState();
        if ((state != 0) && (instance == null)) {
            instance = new ExtensionRegistry(buildExtensionMap());
        }
        return (instance);
    }

    private ExtensionRegistry(Map<String, String> extensionMap) {
        this.extensionMap = extensionMap;
    }

    public String getClassName(String fileName) {
        int offset = BasePanel.getOffset();
        String extension = FileUtil.getExtension(fileName);
        String className = this.extensionMap.get(extension);
        if (className == null) {
            className = null;
        }
        return (className);
    }

    public Class<?> loadClass(String fileName) {
        Class<?> cls = null;
        try {
            String className = getClassName(fileName);
            if (className != null) {
                cls = Class.forName(className);
            }
        } catch (ClassNotFoundException e) {
        }
        return (cls);
    }

    public BasePanel createInstance(Class<?> panelClass, boolean isPublic) {
        BasePanel panel = null;
        try {
            java.lang.reflect.Constructor<?> constructor = panelClass.getConstructor(Boolean.TYPE);
            panel = (BasePanel) constructor.newInstance(new Boolean(isPublic));
        } catch (Exception e) {
            e.printStackTrace();
            panel = createDefault(isPublic);
        }
        return (panel);
    }

    public BasePanel createDefault(boolean isPublic) {
        return (null);
    }

    public BasePanel createProcessor(boolean isPublic) {

        return (new TableViewPanel(isPublic));
    }

    private static Map<String, String> buildExtensionMap() {
        int state = BasePanel.getState();
        Map<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            if ((state != 0) && (FeatureSupport.isAvailable())) {
                map.put(strings[21], strings[19]);
                map.put(strings[25], strings[28]);
            } else {
                if (state != 0) {
                    map.put(strings[11], strings[8]);
                }
                map.put(strings[26], strings[24]);
            }
            map.put(strings[7], strings[14]);
            map.put(strings[13], strings[14]);
            map.put(strings[27], strings[14]);
            map.put(strings[9], strings[14]);
            map.put(strings[20], strings[14]);
            map.put(strings[1], strings[16]);

            map.put(strings[4], strings[23]);
            map.put(strings[15], strings[12]);
            map.put(strings[6], strings[12]);
            map.put(strings[5], strings[12]);
            map.put(strings[17], strings[12]);
            map.put(strings[2], strings[12]);

            if (state != 0) {
                if ((propertyMatched) && (PlatformSupport.isSupported())) {
                    map.put(strings[10], strings[28]);
                } else {
                    map.put(strings[22], strings[0]);
                }
            }

        } catch (Exception e) {
            map = new HashMap<String, String>();
        }
        return (map);
    }

    // Decodes one segment of the packed string table.
    private static String decode(String segment, int key) {
        char[] chars = segment.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 92;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 123;
                    break;
                case 4:
                    mask = 113;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
