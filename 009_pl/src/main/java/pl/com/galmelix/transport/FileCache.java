/*
 * Maps URIs to files inside a per-session directory under a base directory built from a system
 * property and decoded names. The static blocks run in textual order: the string table is decoded
 * first, then the directories are built from it, then stale session directories are purged.
 * setEnabled starts a fresh session directory or clears and deletes it, and isCached evicts
 * entries whose files are missing or older than maxAgeMinutes. Most methods call
 * DataReader.getState() and follow their normal path only when it returns null.
 */
package pl.com.galmelix.transport;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import pl.com.galmelix.xml.AbstractXmlNode;

public class FileCache {

    /**
     * This is the age limit used by cutoffDate: with 3, a file last modified 5 minutes ago falls
     * before the cutoff and counts as expired.
     */
    private static int maxAgeMinutes = 3;
    private static boolean enabled = false;
    private static File baseDir;
    private static File sessionDir;
    /**
     * Each URI passed to cacheFile maps here to its target file, and entries leave only through
     * evict or clearCache.
     */
    private static HashMap<URI, File> files = new HashMap<URI, File>();

    /**
     * The first static block fills all seven slots, and every later use reads them by fixed index.
     */
    private static final String strings[] = new String[7];

    // Decodes the two packed string tables; each entry is preceded by its length
    static {
        String packed = "";
        int packedLength = "".length();
        int entryLength = 15;
        int mask = 93;
        boolean lastTable = false;
        int count = 0;
        // Starting at -1 lets the pos++ at the loop head land on 0 for the first entry and,
        // afterwards, step past each length character.
        int pos = -1;
        while (true) {
            pos++;
            // The substring holds exactly one entry, because pos now points just past the
            // preceding length character.
            char[] chars = packed.substring(pos, pos + entryLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 118;
                        break;
                    case 1:
                        key = 13;
                        break;
                    case 2:
                        key = 9;
                        break;
                    case 3:
                        key = 106;
                        break;
                    case 4:
                        key = 66;
                        break;
                    case 5:
                        key = 26;
                        break;
                    default:
                        key = 113;
                        break;
                }
                // Each character is XORed with the table's mask combined with a key that cycles
                // through seven values by position.
                chars[i] = (char) (chars[i] ^ (mask ^ key));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            pos += entryLength;
            if (pos < packedLength) {
                // The character after an entry gives the length of the next entry.
                entryLength = packed.charAt(pos);
                continue;
            }
            if (lastTable) {
                break;
            }
            // When the first table runs out, the second is handled with a first length of 14 and
            // mask 43, and lastTable stops the loop once it is done.
            packed = "";
            packedLength = "".length();
            entryLength = 14;
            mask = 43;
            pos = -1;
            lastTable = true;
        }
    }

    static {
        // This block must come after the decoding block, since it reads entries from strings.
        baseDir = new File(System.getProperty(strings[4]), strings[5]);
        sessionDir = new File(baseDir, strings[0]);
        purgeExpired();
    }

    public static synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * The directory work happens only while DataReader's state is null, but enabled is assigned in
     * every case.
     */
    public static void setEnabled(boolean aHanded) {
        AbstractXmlNode[] state = DataReader.getState();
        System.out.println(strings[1] + aHanded);
        boolean newValue = aHanded;
        if (state == null) {
            if (newValue) {
                if (!enabled) {
                    createSessionDir();
                }
            } else if (enabled) {
                clearCache();
                sessionDir.delete();
            }
        }
        enabled = newValue;
    }

    public static synchronized void createSessionDir() {
        // A random UUID in the name gives each session its own directory under baseDir.
        File dir = new File(baseDir, strings[3] + UUID.randomUUID().toString().replaceAll("", ""));
        dir.mkdirs();
        sessionDir = dir;
    }

    /**
     * The file is only named here, not created, and any earlier mapping for the same URI is
     * replaced. If the charset in strings[2] is unsupported, the URI is still recorded, mapped to
     * null.
     */
    public static File cacheFile(URI o) {

        System.out.println(strings[6] + o.toString());
        File f = null;
        try {
            String uriText = o.toString();
            f = new File(sessionDir, URLEncoder.encode(
                uriText.substring(uriText.lastIndexOf("") + 1), strings[2]));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        files.put(o, f);
        return f;
    }

    private static boolean deleteFile(File aFile) {
        try {
            return aFile.delete();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * When state is null, the mapping is removed and the file is deleted if it still exists.
     */
    public static void evict(URI o) {
        AbstractXmlNode[] state = DataReader.getState();
        if (state != null || files.containsKey(o)) {
            File f = files.remove(o);
            boolean exists = f.exists();
            if (state == null && exists) {
                deleteFile(f);
            }
        }
    }

    public static File getCachedFile(URI o) {
        return files.get(o);
    }

    /**
     * When state is null, a stale entry is evicted before membership is checked again, so for
     * example a file older than three minutes gives false.
     */
    public static boolean isCached(URI o) {
        AbstractXmlNode[] state = DataReader.getState();
        boolean cached = files.containsKey(o);

        if (state == null) {
            if (cached) {
                Date d = cutoffDate();
                File f = files.get(o);
                if (f.exists()) {
                    Date lastModified = new Date(f.lastModified());
                    if (lastModified.before(d)) {
                        evict(o);
                    }
                    if (state != null) {
                        evict(o);
                    }
                } else {
                    evict(o);
                }
            }
            cached = files.containsKey(o);
        }
        return cached;
    }

    /**
     * This does nothing while disabled; otherwise the map is emptied and each file in the session
     * directory is deleted, and a missing directory is skipped.
     */
    public static synchronized void clearCache() {
        AbstractXmlNode[] state = DataReader.getState();
        if (enabled) {
            files.clear();
            File[] oldFiles = sessionDir.listFiles();
            if (state != null || oldFiles != null) {
                for (File x : oldFiles) {
                    deleteFile(x);
                    if (state != null) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The result is the current time minus maxAgeMinutes.
     */
    private static Date cutoffDate() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -maxAgeMinutes);
        return cal.getTime();
    }

    private static void deleteFilesOlderThan(File[] files, Date cutoff) {
        if (files != null) {
            for (File x : files) {
                Date lastModified = new Date(x.lastModified());
                // A null cutoff deletes every file given, and a null array is ignored.
                if (cutoff == null || lastModified.before(cutoff)) {
                    deleteFile(x);
                }
            }
        }
    }

    private static void purgeExpired() {
        Date t = cutoffDate();
        File[] sessions = baseDir.listFiles(new OldFileFilter(t));
        if (sessions != null) {
            for (File t2 : sessions) {
                deleteFilesOlderThan(t2.listFiles(), t);
            }
            // Session directories are deleted after their contents; File.delete fails on a
            // directory that still holds newer files, so such directories remain.
            deleteFilesOlderThan(sessions, null);
        }
    }

    /**
     * This is package-private so that OldFileFilter can exclude the current session directory.
     */
    static File getSessionDir() {
        return sessionDir;
    }

}
