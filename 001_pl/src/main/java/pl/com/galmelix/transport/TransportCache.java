package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class TransportCache {

    private static int maxAgeMinutes = 3;
    private static boolean enabled = false;
    private static final String[] stringTable = unpackStrings();

    private static File rootDir;
    private static File sessionDir;

    private static HashMap<URI,File> files;

    // the string table is stored masked in two blocks, each with its own key
    private static String[] unpackStrings() {
        String[] table = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0018';
        int key = 106;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            table[count++] = decode(packed.substring(pos, pos + chunkLength), key);
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastBlock) {
                return table;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            key = 32;
            lastBlock = true;
            pos = -1;
        }
    }

    private static String decode(String chunk, int key) {
        char[] chars = chunk.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 5;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 67;
                    break;
                case 5:
                    mask = 94;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    public synchronized static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        boolean offline = DataReader.isOffline();
        System.out.println(stringTable[0] + enabled);
        if (!offline) {
            if (enabled) {
                if (!TransportCache.enabled) createSessionDirectory();
            } else {
                if (TransportCache.enabled) {
                    clearCache();
                    sessionDir.delete();
                }
            }
        }
        TransportCache.enabled = enabled;
    }

    public synchronized static void createSessionDirectory() {
        File session = new File(rootDir, stringTable[3] + UUID.randomUUID().toString().replaceAll("", ""));
        session.mkdirs();
        sessionDir = session;
    }

    public static File fileFor(URI uri) {
        System.out.println(stringTable[1] + uri.toString());
        File file = null;
        try {
            String uriString = uri.toString();
            String encodedUri = uriString.substring(uriString.lastIndexOf("") + 1);
            file = new File(sessionDir, URLEncoder.encode(encodedUri, stringTable[5]));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        files.put(uri, file);
        return file;
    }

    private static boolean deleteFile(File file) {
        try {
            return file.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void removeEntry(URI uri) {
        boolean offline = DataReader.isOffline();
        if (!offline) {
            if (!files.containsKey(uri)) return;
        }
        File file = files.remove(uri);
        boolean exists = file.exists();
        if (!offline && exists) deleteFile(file);
    }

    public static File getFile(URI uri) {
        return files.get(uri);
    }

    public static boolean isFresh(URI uri) {
        boolean online = DataReader.isOnline();
        boolean containsUri = files.containsKey(uri);
        if (online) {
            if (containsUri) {
                Date from = getExpiryDate();
                File file = files.get(uri);
                boolean fileExists = file.exists();
                if (fileExists) {
                    Date fileDate = new Date(file.lastModified());
                    if (fileDate.before(from)) removeEntry(uri);
                } else {
                    removeEntry(uri);
                }
            }
            containsUri = files.containsKey(uri);
        }
        return containsUri;
    }

    public synchronized static void clearCache() {
        boolean online = DataReader.isOnline();
        if (enabled) {
            files.clear();
            File[] children = sessionDir.listFiles();
            if (online && children == null) return;
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    private static Date getExpiryDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -maxAgeMinutes);
        return calendar.getTime();
    }

    private static void deleteOlderThan(File folder[], Date date) {
        if (folder == null) return;
        for (File file : folder) {
            Date fileDate = new Date(file.lastModified());
            if (date == null || fileDate.before(date)) {
                deleteFile(file);
            }
        }
    }

    static {
        files = new HashMap<URI,File>();

        rootDir = new File(System.getProperty(stringTable[2]), stringTable[6]);
        sessionDir = new File(rootDir, stringTable[4]);

        cleanupOldSessions();
    }

    private static void cleanupOldSessions() {
        final Date from = getExpiryDate();
        final File[] sessions = rootDir.listFiles(new StaleSessionFilter(from));
        if (sessions == null) return;
        for (File session : sessions) {
            File[] children = session.listFiles();
            deleteOlderThan(children, from);
        }
        deleteOlderThan(sessions, null);
    }

    static File getSessionDir() {
        return sessionDir;
    }

}
