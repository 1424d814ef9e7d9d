/*
 * Static helpers for whole-file input and output: reading files or streams into byte arrays and
 * strings, writing bytes, strings and serialized objects, recursive deletion, filtered and sorted
 * directory listings, stream and file copying, CRC32 checksums, zip extraction with an entry-name
 * check, and byte-by-byte file comparison. The string readers and writers sit on top of the byte
 * readers and writers, and unzip reuses readBytes and writeBytes for each entry. The only shared
 * state is the STRINGS table, filled once by the static initializer before any method runs. Most
 * methods branch on AppFlags.mode, and the comments below describe the path taken when it is 0.
 */
package pl.com.galmelix.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.SimpleFileFilter;
import pl.com.galmelix.util.StringUtil;

public class FileUtils {
    /**
     * Seven decoded strings, indexed 0 to 6; every use in this class passes one of them as the
     * first argument to ParameterValidator.assertNotNull, alongside the value being checked.
     */
    private static final String[] STRINGS;

    // the strings are stored XOR-encoded and decoded once on class load
    static {
        String[] strings = new String[7];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        STRINGS = strings;
    }

    /**
     * Private so the class cannot be instantiated; all members are static.
     */
    private FileUtils() {
    }

    /**
     * XORs each character with a key chosen by its index modulo 5, so the keys repeat every five
     * characters (index 7 gives 7 % 5 = 2 and uses the case 2 key). XOR is its own inverse, so the
     * same routine turns plain text into stored form and back. The result is interned, so equal
     * decoded strings share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Copies the file into memory in 1024-byte chunks until read returns -1, so the whole file
     * must fit in the heap. The finally closes the stream when reading throws; the null check
     * covers the case where the FileInputStream constructor fails before input is assigned.
     */
    public static byte[] readBytes(File file) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
        }
        return output.toByteArray();
    }

    /**
     * Same chunked read as the File overload, with the path resolved by FileInputStream relative
     * to the working directory.
     */
    public static byte[] readBytes(String fileName) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        InputStream input = null;
        try {
            input = new FileInputStream(fileName);
            byte[] buffer = new byte[1024];
            int n;
            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } finally {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
        }
        return output.toByteArray();
    }

    /**
     * Reads one byte per call, since read() returns 0 to 255 or -1 at end. The caller's stream is
     * closed in the finally, so it cannot be reused after this call.
     */
    public static byte[] readBytes(InputStream input) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[0], input);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            int n;
            while ((n = input.read()) != -1) {
                output.write(n);
            }
        } finally {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
        }
        return output.toByteArray();
    }

    /**
     * Seeks to position and makes one read of at most size bytes, returning only the bytes
     * actually read, so a range that runs past end of file comes back shorter. If position is at
     * or beyond the end, read returns -1, and ByteArrayOutputStream.write rejects that negative
     * length with IndexOutOfBoundsException.
     */
    public static byte[] readRange(File file, long position, int size) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "");
            raf.seek(position);
            byte[] buffer = new byte[size];
            int n = raf.read(buffer);
            output.write(buffer, 0, n);
        } finally {
            if (AppFlags.mode == 0) {
                if (raf != null) {
                    raf.close();
                }
            } else {
                raf.close();
            }
        }
        return output.toByteArray();
    }

    /**
     * Byte-to-text conversion is left entirely to StringUtil.toString.
     */
    public static String readString(String fileName) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        return StringUtil.toString(readBytes(fileName));
    }

    public static String readString(String fileName, String encoding) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        byte[] buffer = readBytes(fileName);
        // A null encoding falls back to the platform default charset; an unknown charset name
        // raises UnsupportedEncodingException from the String constructor.
        if (AppFlags.mode == 0) {
            if (encoding != null) {
                return new String(buffer, encoding);
            }
            return new String(buffer);
        }
        return encoding;
    }

    public static String readString(File file, String encoding) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        byte[] buffer = readBytes(file);
        // Same decoding rule as the path overload: named charset when given, platform default when
        // encoding is null.
        if (AppFlags.mode == 0) {
            if (encoding != null) {
                return new String(buffer, encoding);
            }
            return new String(buffer);
        }
        return encoding;
    }

    public static String readString(File file) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        return StringUtil.toString(readBytes(file));
    }

    public static String readString(InputStream input) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[0], input);
        return StringUtil.toString(readBytes(input));
    }

    /**
     * The stream is fully read and closed by readBytes before any decoding happens.
     */
    public static String readString(InputStream input, String encoding) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[0], input);
        byte[] buffer = readBytes(input);
        if (AppFlags.mode == 0) {
            if (encoding != null) {
                return new String(buffer, encoding);
            }
            return new String(buffer);
        }
        return encoding;
    }

    /**
     * FileOutputStream creates the file or truncates an existing one. A missing parent directory
     * raises FileNotFoundException, which unzip catches to create the directories, and null data
     * fails in write.
     */
    public static void writeBytes(File file, byte[] data) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            output.write(data);
        } finally {
            // Flush then close in the finally, so written bytes reach the file even when write
            // throws partway.
            if (AppFlags.mode == 0) {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } else {
                output.close();
            }
        }
    }

    /**
     * Path variant of writeBytes with the same truncate-or-create and cleanup behaviour.
     */
    public static void writeBytes(String fileName, byte[] data) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        OutputStream output = null;
        try {
            output = new FileOutputStream(fileName);
            output.write(data);
        } finally {
            if (AppFlags.mode == 0) {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } else {
                output.close();
            }
        }
    }

    /**
     * Passes a null encoding, so the text is encoded with the platform default charset.
     */
    public static void writeString(String fileName, String contents) throws IOException {
        writeString(fileName, contents, null);
    }

    public static void writeString(File file, String contents) throws IOException {
        writeString(file, contents, null);
    }

    /**
     * Null contents become an empty string, so an empty file is written rather than failing. With
     * an encoding the bytes come from StringUtil.toByteArray; without one they come from
     * String.getBytes and the default charset.
     */
    public static void writeString(String fileName, String contents, String encoding) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        String target = contents;
        if (AppFlags.mode == 0) {
            if (contents == null) {
                contents = "";
            }
            if (encoding != null) {
                writeBytes(fileName, StringUtil.toByteArray(contents, encoding));
                return;
            }
            target = fileName;
        }
        writeBytes(target, contents.getBytes());
    }

    /**
     * File variant with the same null-to-empty rule and encoding choice as the path overload.
     */
    public static void writeString(File file, String contents, String encoding) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        if (AppFlags.mode == 0) {
            if (contents == null) {
                contents = "";
            }
            if (encoding != null) {
                writeBytes(file, StringUtil.toByteArray(contents, encoding));
                return;
            }
        } else if (contents != null) {
            writeBytes(file, StringUtil.toByteArray(contents, encoding));
        }
        writeBytes(file, contents.getBytes());
    }

    /**
     * A null name returns null. Otherwise it returns the lowercased text after the last match
     * found by lastIndexOf, or null when lastIndexOf reports no match.
     */
    public static String getExtension(String name) {
        if (AppFlags.mode == 0) {
            if (name == null) {
                return null;
            }
        }
        if (name.lastIndexOf("") >= 0) {
            return name.substring(name.lastIndexOf("") + 1).toLowerCase();
        }
        return null;
    }

    /**
     * Returns null for a null file or for anything that is not a regular file, such as a directory
     * or a missing path. Only the last name segment is passed on, so parent directory names never
     * affect the result.
     */
    public static String getExtension(File file) {
        if (AppFlags.mode == 0) {
            if (file == null) {
                return null;
            }
            if (AppFlags.mode == 0) {
                if (!file.isFile()) {
                    return null;
                }
            }
        }
        return getExtension(file.getName());
    }

    /**
     * Delegates with keepRoot false, so a directory is removed along with everything inside it,
     * and a plain file is simply deleted.
     */
    public static void delete(File file) {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        deleteContents(file, false);
    }

    /**
     * Wraps the name in a File and follows the same recursive deletion.
     */
    public static void delete(String fileName) {
        ParameterValidator.assertNotNull(STRINGS[2], fileName);
        delete(new File(fileName));
    }

    /**
     * A missing root is a no-op and a plain file is deleted directly. For a directory, each child
     * directory is emptied recursively before its own delete, because File.delete fails on a
     * non-empty directory. File.delete reports failure only through its return value, which is not
     * checked here, so an entry that cannot be removed stays without any error.
     */
    public static void deleteContents(File root, boolean keepRoot) {
        ParameterValidator.assertNotNull(STRINGS[1], root);
        if (AppFlags.mode == 0) {
            if (!root.exists()) {
                return;
            }
            if (AppFlags.mode == 0) {
                if (!root.isDirectory()) {
                    root.delete();
                    if (AppFlags.mode == 0) {
                        return;
                    }
                }
            }
        }
        // Walks the listing by index and leaves the loop through the break once n reaches
        // files.length; three children give passes with n = 0, 1 and 2, then a stop at n = 3.
        File[] files = root.listFiles();
        int n = 0;
        do {
            if (AppFlags.mode == 0) {
                if (n >= files.length) {
                    break;
                }
                if (AppFlags.mode == 0) {
                    if (files[n].isDirectory()) {
                        deleteContents(files[n], false);
                    }
                    files[n].delete();
                }
                if (AppFlags.mode == 0) {
                    n++;
                }
            }
        } while (AppFlags.mode == 0);
        // keepRoot true leaves the emptied directory in place; false removes it last, once it
        // holds nothing.
        if (AppFlags.mode == 0) {
            if (keepRoot) {
                return;
            }
            root.delete();
        }
    }

    /**
     * A null folder returns null. File.listFiles returns only direct children and gives null when
     * folder is not a readable directory, so includeSubfolders only affects what SimpleFileFilter
     * accepts and never causes a deeper walk.
     */
    public static File[] listFiles(File folder, boolean includeSubfolders) {
        File[] result = null;
        if (AppFlags.mode == 0) {
            if (folder == null) {
                return result;
            }
        }
        result = folder.listFiles(new SimpleFileFilter(false, true, includeSubfolders));
        return result;
    }

    /**
     * Same as listFiles except for the first two SimpleFileFilter arguments, which are true and
     * false here instead of false and true.
     */
    public static File[] listDirectories(File folder, boolean includeSubfolders) {
        File[] result = null;
        if (AppFlags.mode == 0) {
            if (folder == null) {
                return result;
            }
        }
        result = folder.listFiles(new SimpleFileFilter(true, false, includeSubfolders));
        return result;
    }

    /**
     * Passes true for both of the first two SimpleFileFilter arguments, unlike the two listings
     * above.
     */
    public static File[] listEntries(File folder, boolean includeSubfolders) {
        File[] result = null;
        if (AppFlags.mode == 0) {
            if (folder == null) {
                return result;
            }
        }
        result = folder.listFiles(new SimpleFileFilter(true, true, includeSubfolders));
        return result;
    }

    /**
     * Sorts the listed array in place; a null listing is returned unchanged. A null comparator
     * makes Arrays.sort use File's natural, path-based ordering.
     */
    public static File[] listFilesSorted(File folder, boolean includeSubfolders, Comparator<File> comparator) {
        File[] result = listFiles(folder, includeSubfolders);
        if (AppFlags.mode == 0) {
            if (result != null) {
                Arrays.sort(result, comparator);
            }
        }
        return result;
    }

    /**
     * Same in-place sort and null pass-through, applied to listDirectories.
     */
    public static File[] listDirectoriesSorted(File folder, boolean includeSubfolders, Comparator<File> comparator) {
        File[] result = listDirectories(folder, includeSubfolders);
        if (AppFlags.mode == 0) {
            if (result != null) {
                Arrays.sort(result, comparator);
            }
        }
        return result;
    }

    /**
     * Same in-place sort and null pass-through, applied to listEntries.
     */
    public static File[] listEntriesSorted(File folder, boolean includeSubfolders, Comparator<File> comparator) {
        File[] result = listEntries(folder, includeSubfolders);
        if (AppFlags.mode == 0) {
            if (result != null) {
                Arrays.sort(result, comparator);
            }
        }
        return result;
    }

    /**
     * Copies in 1024-byte chunks until read returns no more bytes. The finally flushes the
     * buffered wrapper so its last partial chunk reaches output, but neither stream is closed; the
     * caller keeps ownership of both.
     */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        BufferedOutputStream out = null;
        try {
            BufferedInputStream in = new BufferedInputStream(input);
            out = new BufferedOutputStream(output);
            int i = 0;
            byte[] buffer = new byte[1024];
            while ((i = in.read(buffer)) > 0) {
                out.write(buffer, 0, i);
            }
        } finally {
            if (AppFlags.mode == 0) {
                if (out != null) {
                    out.flush();
                }
            } else {
                out.flush();
            }
        }
    }

    /**
     * The target is created or truncated. Both streams are closed in the finally, the input first,
     * then the output after a flush.
     */
    public static void copy(File source, File target) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target));
            int i = 0;
            byte[] buffer = new byte[1024];
            while ((i = in.read(buffer)) > 0) {
                out.write(buffer, 0, i);
            }
        } finally {
            if (AppFlags.mode == 0) {
                if (in != null) {
                    in.close();
                }
            } else {
                in.close();
            }
            if (AppFlags.mode == 0) {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } else {
                out.close();
            }
        }
    }

    /**
     * Path variant; both names are resolved through File before copying.
     */
    public static void copy(String fileName, String newFileName) throws IOException {
        copy(new File(fileName), new File(newFileName));
    }

    /**
     * Reads only the first serialized object in the file; anything after it is ignored. On any
     * failure the stream is closed and the same Throwable is rethrown, which Java's precise
     * rethrow allows against the declared exceptions.
     */
    public static Object readObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        ObjectInputStream input = null;
        Object result;
        try {
            input = new ObjectInputStream(new FileInputStream(file));
            result = input.readObject();
        } catch (Throwable e) {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
            throw e;
        }
        if (AppFlags.mode == 0) {
            input.close();
            return result;
        }
        return input;
    }

    /**
     * Path variant with the same read-first-object, close-and-rethrow behaviour.
     */
    public static Object readObject(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        ObjectInputStream input = null;
        Object result;
        try {
            input = new ObjectInputStream(new FileInputStream(fileName));
            result = input.readObject();
        } catch (Throwable e) {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
            throw e;
        }
        if (AppFlags.mode == 0) {
            input.close();
            return result;
        }
        return input;
    }

    /**
     * Both arguments must be non-null. The file is overwritten, and an object graph with a
     * non-Serializable member makes writeObject throw NotSerializableException.
     */
    public static void writeObject(String fileName, Object obj) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[3], fileName);
        ParameterValidator.assertNotNull(STRINGS[4], obj);
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(fileName));
            output.writeObject(obj);
        } finally {
            if (AppFlags.mode == 0) {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } else {
                output.close();
            }
        }
    }

    /**
     * File variant of writeObject with the same overwrite and cleanup order.
     */
    public static void writeObject(File file, Object obj) throws FileNotFoundException, IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        ParameterValidator.assertNotNull(STRINGS[4], obj);
        ObjectOutputStream output = null;
        try {
            output = new ObjectOutputStream(new FileOutputStream(file));
            output.writeObject(obj);
        } finally {
            if (AppFlags.mode == 0) {
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } else {
                output.close();
            }
        }
    }

    /**
     * Feeds the file to CRC32 in 4 KiB chunks and returns the unsigned 32-bit value in a long,
     * from 0 to 2^32 - 1. An empty file gives 0, because no update runs and CRC32 starts at 0.
     */
    public static long checksum(File file) throws IOException {
        ParameterValidator.assertNotNull(STRINGS[1], file);
        long crcValue = 0;
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            CRC32 crc = new CRC32();
            byte[] buffer = new byte[1024 * 4];
            int n;
            while ((n = input.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
            crcValue = crc.getValue();
        } finally {
            if (AppFlags.mode == 0) {
                if (input != null) {
                    input.close();
                }
            } else {
                input.close();
            }
        }
        return crcValue;
    }

    /**
     * Target paths are built by plain string concatenation, so outPath must end with a separator:
     * "out/" + "a/b.txt" gives "out/a/b.txt", while "out" gives "outa/b.txt". The loop ends
     * through the return once entries run out, and the zip is closed on that path.
     */
    public static void unzip(File zip, String outPath) throws IOException, NoSuchAlgorithmException {
        ZipFile zipFile = new ZipFile(zip);
        Enumeration<?> enu = zipFile.entries();
        while (AppFlags.mode == 0) {
            if (!enu.hasMoreElements()) {
                zipFile.close();
                if (AppFlags.mode == 0) {
                    return;
                }
            }
            ZipEntry entry = (ZipEntry) enu.nextElement();
            // One rejected name aborts the whole extraction after closing the zip; files already
            // written stay on disk.
            if (!isRelativeEntryName(entry.getName())) {
                zipFile.close();
                throw new IOException("Zip entry outside target folder: " + entry.getName());
            }
            if (AppFlags.mode == 0) {
                // Entries whose size is 0 are handled as directories by creating that path with
                // mkdirs. An entry of unknown size reports -1 and goes down the file path instead.
                if (entry.getSize() == 0) {
                    (new File(outPath + entry.getName())).mkdirs();
                    if (AppFlags.mode == 0) {
                        continue;
                    }
                }
            }
            // readBytes closes the entry's stream once it has read it fully into memory.
            byte[] buffer = readBytes(zipFile.getInputStream(entry));
            String fileName = outPath + entry.getName();
            // The first write fails with FileNotFoundException when the entry's parent directory
            // does not exist yet; the parents are created and the write is retried once.
            try {
                writeBytes(fileName, buffer);
            } catch (FileNotFoundException e) {
                (new File(fileName)).getParentFile().mkdirs();
                writeBytes(fileName, buffer);
            }
        }
    }

    /**
     * Rejects names that start with a forward or back slash, names the platform considers
     * absolute, and names with any segment exactly equal to "..". For example, "a/../../x" splits
     * into a, .., .., x and is rejected, while "a/..b/c" passes because "..b" is not "..".
     */
    private static boolean isRelativeEntryName(String name) {
        if (name.startsWith("/") || name.startsWith("\\") || new File(name).isAbsolute()) {
            return false;
        }
        for (String part : name.split("[/\\\\]")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    /**
     * A missing file or a length mismatch returns false before any file is opened. Two existing
     * empty files return true, because the read loop never runs.
     */
    public static boolean contentEquals(File file1, File file2) {
        ParameterValidator.assertNotNull(STRINGS[6], file1);
        ParameterValidator.assertNotNull(STRINGS[5], file2);
        boolean result = file1.exists();
        if (AppFlags.mode != 0) {
            return result;
        }
        if (!result || !file2.exists() || file1.length() != file2.length()) {
            return false;
        }
        InputStream input1 = null;
        InputStream input2 = null;
        try {
            input1 = new FileInputStream(file1);
            input2 = new FileInputStream(file2);
            byte[] buffer1 = new byte[1024 * 128];
            byte[] buffer2 = new byte[1024 * 128];
            int n1;
            // Reads both files in matching 128 KiB chunks; a 300 KiB pair is compared as 128, 128
            // and then 44 KiB, and only that last chunk is trimmed by getArray before the
            // comparison.
            while ((n1 = input1.read(buffer1)) > 0) {
                int n2 = input2.read(buffer2);
                if (n1 != n2) {
                    result = false;
                    break;
                }
                // compare only the part of each buffer that was filled
                byte[] bytes1 = n1 != buffer1.length ? ByteArrayUtil.getArray(buffer1, 0, n1) : buffer1;
                byte[] bytes2 = n2 != buffer2.length ? ByteArrayUtil.getArray(buffer2, 0, n2) : buffer2;
                if (!ByteArrayUtil.equals(bytes1, bytes2)) {
                    result = false;
                    break;
                }
            }
        } catch (Exception ex) {
            result = false;
        } finally {
            // Each stream is closed on its own and close errors are dropped, so a failure on the
            // first stream does not prevent the second from closing.
            if (input1 != null) {
                try {
                    input1.close();
                } catch (IOException ex) {
                }
            }
            if (input2 != null) {
                try {
                    input2.close();
                } catch (IOException ex) {
                }
            }
        }
        return result;
    }
}
