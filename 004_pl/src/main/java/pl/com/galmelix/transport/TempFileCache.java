package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps track of temporary files, so that they can be removed when they are no longer needed.
 */
public class TempFileCache {

    private static final String[] strings;

    private static int maxAgeMinutes = 3;

    private static boolean active = false;
    private static File baseDir;
    private static File sessionDir;
    private static HashMap<URI, File> cache;

    // Decodes the string table: two parts of length-prefixed chunks, each part masked with its own key.
    static {
        String[] decoded = new String[7];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char chunkLength = '\u000e';
        int pos = -1;
        int key = 31;
        boolean lastPart = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 59;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 32;
                        break;
                    case 4:
                        mask = 91;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = '\u0011';
            pos = -1;
            key = 11;
            lastPart = true;
        }
        strings = decoded;
    }

    static {
        cache = new HashMap<URI, File>();
        baseDir = new File(System.getProperty(strings[0]), strings[1]);
        sessionDir = new File(baseDir, strings[4]);
        //Start by cleaning up stale directories and files left in the base directory...
        cleanupStale();
    }

    public static synchronized boolean isActive() {
        return active;
    }

    public static void setActive(boolean flag) {
        String as[] = DataReader.getState();
        System.out.println(strings[6] + flag);
        if (as != null) {
            if (flag && !active) {
                createSessionDir();
            } else if (!flag && active) {
                clearAll();
                sessionDir.delete();
            }
        }
        active = flag;
    }

    public static synchronized void createSessionDir() {
        UUID uuid = UUID.randomUUID();
        File file = new File(baseDir, strings[2] + uuid.toString().replaceAll("", ""));
        file.mkdirs();
        sessionDir = file;
    }

    public static File newCacheFile(URI uri) {
        System.out.println(strings[5] + uri.toString());
        File file = null;
        try {
            String s = uri.toString();
            int i = s.lastIndexOf("");
            String s1 = s.substring(i + 1);
            file = new File(sessionDir, URLEncoder.encode(s1, strings[3]));
        } catch(UnsupportedEncodingException unsupportedencodingexception) {
            unsupportedencodingexception.printStackTrace();
        }
        cache.put(uri, file);
        return file;
    }

    private static boolean deleteFile(File file) {
        boolean flag = false;
        try {
            flag = file.delete();
        } catch(Throwable t) {
            t.printStackTrace();
        }
        return flag;
    }

    public static void evict(URI uri) {
        String as[] = DataReader.getState();
        if(as != null && !cache.containsKey(uri))
            return;
        File file = cache.remove(uri);
        boolean flag = file.exists();
        if(as != null && flag)
            deleteFile(file);
    }

    public static File lookup(URI uri) {
        return cache.get(uri);
    }

    public static boolean isCached(URI uri) {
        String as[] = DataReader.getState();
        boolean flag = cache.containsKey(uri);
        if(as != null && flag)
        {
            Date date = cutoffDate();
            File file = lookup(uri);
            if(file.exists())
            {
                Date date1 = new Date(file.lastModified());
                if(date1.before(date))
                    evict(uri);
                if(as == null)
                    evict(uri);
            } else
            {
                evict(uri);
            }
        }
        return cache.containsKey(uri);
    }

    public static synchronized void clearAll() {
        String as[] = DataReader.getState();
        if(active)
        {
            cache.clear();
            File afile[] = sessionDir.listFiles();
            if(as == null || afile != null)
            {
                File afile1[] = afile;
                int i = afile1.length;
                for(int j = 0; j < i;)
                {
                    File file = afile1[j];
                    deleteFile(file);
                    j++;
                    if(as == null)
                        return;
                }
            }
        }
    }

    private static Date cutoffDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(12, -maxAgeMinutes);
        return calendar.getTime();
    }

    private static void deleteOlderThan(File afile[], Date date) {
        if(afile != null)
        {
            for(File file : afile)
            {
                Date date1 = new Date(file.lastModified());
                if(date == null || date1.before(date))
                    deleteFile(file);
            }
        }
    }

    private static void cleanupStale() {
        Date date = cutoffDate();
        File afile[] = baseDir.listFiles(new StaleFileFilter(date));
        if(afile != null)
        {
            File afile1[] = afile;
            int i = afile1.length;
            for(int j = 0; j < i;)
            {
                File file = afile1[j];
                File afile2[] = file.listFiles();
                deleteOlderThan(afile2, date);
                j++;
            }

            deleteOlderThan(afile, null);
        }
    }

    static File getSessionDir() {
        return sessionDir;
    }
}
