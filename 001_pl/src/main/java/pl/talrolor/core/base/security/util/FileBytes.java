/*
 * Provides static byte helpers. They read and write whole files through a ByteAccumulator, drain
 * an InputStream, convert a pair of fixed-width integers to and from a DER SEQUENCE of two
 * INTEGERs, and check a permission against the installed security manager. The static initializer
 * builds the message table for exception texts and the permission name, so it has finished before
 * any method can use them. wrap and unwrap are inverses: wrap turns 2n bytes into the DER form,
 * and unwrap turns that form back into 2n bytes, with each value right-aligned and zero-padded.
 */
package pl.talrolor.core.base.security.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecurityPermission;
import pl.com.galmelix.xml.ConfigBase;

public final class FileBytes
{
    /**
     * Permission named by strings[0]; checkFileAccess demands it from the installed security
     * manager.
     */
    private static final SecurityPermission accessSecurityPermission;
    /**
     * Decoded message table: entry 0 names the permission, entry 1 is wrap's length error, and
     * entries 2 and 3 are unwrap's format errors.
     */
    private static final String[] strings;
    
    static {
        // each encoded block holds length-prefixed chunks, every chunk xor-ed with a block key and a 7-step mask
        final String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = ' ';
        int position = -1;
        int key = 101;
        boolean lastBlock = false;
        while (true) {
            // position starts at -1, so the first increment skips the leading length char. Later
            // chunks read their length from the char at the current position, and the next pass
            // steps over it.
            ++position;
            final char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 11;
                        break;
                    }
                    case 1: {
                        mask = 18;
                        break;
                    }
                    case 2: {
                        mask = 118;
                        break;
                    }
                    case 3: {
                        mask = 12;
                        break;
                    }
                    case 4: {
                        mask = 78;
                        break;
                    }
                    case 5: {
                        mask = 26;
                        break;
                    }
                    default: {
                        mask = 11;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                ++index;
            } while (index < chars.length);
            // Decoded chunks fill the table in order, so each chunk's position in the data sets
            // its index.
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // The second block has its own first chunk length and key. lastBlock stops the loop
            // after this block instead of repeating it.
            data = "";
            length = data.length();
            chunkLength = '%';
            position = -1;
            key = 125;
            lastBlock = true;
        }
        strings = decoded;
        accessSecurityPermission = new SecurityPermission(FileBytes.strings[0]);
    }
    
    private FileBytes() {
    }
    
    /**
     * Reads the file at path s in 1024-byte steps into a ByteAccumulator and returns all bytes
     * once read reports no more data. The finally block closes the accumulator and the stream, and
     * a missing file surfaces as FileNotFoundException from the stream constructor.
     */
    public static byte[] readFile(final String s) throws FileNotFoundException, IOException {
        final String[] m = BaseElement.getFlags();
        FileInputStream fileInputStream = null;
        ByteAccumulator byteAccumulator = null;
        try {
            fileInputStream = new FileInputStream(s);
            byteAccumulator = new ByteAccumulator();
            final byte[] array2 = new byte[1024];
            while (true) {
                final int read = fileInputStream.read(array2);
                if (read <= 0 && m == null) {
                    return byteAccumulator.toBytes();
                }
                byteAccumulator.write(array2, 0, read);
            }
        }
        finally {
            if (m != null || byteAccumulator != null) {
                byteAccumulator.close();
            }
            if (m != null || fileInputStream != null) {
                fileInputStream.close();
            }
        }
    }
    
    /**
     * Writes the whole array to the file named s, replacing any content. A null path or null data
     * writes nothing, and IOExceptions are never passed to the caller.
     */
    public static void writeFile(final String s, final byte[] array) {
        final String[] m = BaseElement.getFlags();
        FileOutputStream fileOutputStream = null;
        final String[] array2 = m;
        try {
            if (s == null || array == null) {
                return;
            }
            fileOutputStream = new FileOutputStream(new File(s));
            fileOutputStream.write(array);
            fileOutputStream.close();
        }
        catch (IOException ex) {
            final String[] array3 = array2;
            if (array3 == null && fileOutputStream == null) {
                return;
            }
            // After a failed write, the stream is closed here and any error from close is ignored.
            try {
                fileOutputStream.close();
            }
            catch (IOException ex2) {}
        }
    }
    
    /**
     * Drains the stream in 4096-byte steps and returns every byte read. The stream is not closed
     * here, so the caller still owns it, while the accumulator is closed in finally.
     */
    public static byte[] readAll(final InputStream inputStream) throws IOException {
        final String[] m = BaseElement.getFlags();
        final ByteAccumulator byteAccumulator = new ByteAccumulator();
        final String[] array = m;
        try {
            final byte[] array2 = new byte[4096];
            while (true) {
                final int read = inputStream.read(array2);
                if (read <= 0) {
                    final byte[] bytes = byteAccumulator.toBytes();
                    if (array == null) {
                        return bytes;
                    }
                }
                byteAccumulator.write(array2, 0, read);
            }
        }
        finally {
            byteAccumulator.close();
        }
    }
    
    /**
     * Turns a DER SEQUENCE of two INTEGERs into their concatenated fixed-length values of n bytes each.
     */
    public static byte[] unwrap(final byte[] array, final int n) throws IOException {
        final String[] m = BaseElement.getFlags();
        // Header check requires tag 0x30 (48), a one-byte total length equal to the remaining
        // bytes, and INTEGER tag 0x02 for r. Lengths are read as signed single bytes, so only
        // short-form lengths fit.
        if (array[0] != 48 || (m == null && (array[1] != array.length - 2 || array[2] != 2))) {
            throw new IOException(FileBytes.strings[2]);
        }
        final int rLength = array[3];
        int rCount = rLength;
        if (m != null) {
            --rCount;
        }
        int sLength;
        // Leading zero bytes of r are skipped, so a 33-byte r that starts with 0x00 leaves rCount
        // at 32.
        while (true) {
            if (rCount > 0) {
                final byte value = array[4 + rLength - rCount];
                if (m != null) {
                    sLength = value;
                    break;
                }
                if (value == 0) {
                    --rCount;
                    continue;
                }
            }
            // The s header follows r directly, with its tag at 4+rLength and its length at
            // 5+rLength.
            sLength = array[5 + rLength];
            break;
        }
        int sCount = sLength;
        if (m != null) {
            --sCount;
        }
        int size;
        while (true) {
            if (sCount > 0) {
                final byte value = array[6 + rLength + sLength - sCount];
                if (m != null) {
                    size = value;
                    break;
                }
                if (value == 0) {
                    --sCount;
                    continue;
                }
            }
            size = rCount;
            break;
        }
        int factor = n;
        if (m == null) {
            // Rejects a value still wider than n after its zeros are stripped, and a second
            // element that is not tagged INTEGER. The output then holds two n-byte halves.
            if (size > n || array[4 + rLength] != 2 || sCount > n) {
                throw new IOException(FileBytes.strings[3]);
            }
            size = n;
            factor = 2;
        }
        final byte[] array2 = new byte[size * factor];
        // Each value is right-aligned in its n-byte half. For n=32 and a 31-byte r, copying starts
        // at offset 1 and byte 0 stays zero.
        System.arraycopy(array, 4 + rLength - rCount, array2, n - rCount, rCount);
        System.arraycopy(array, 6 + rLength + sLength - sCount, array2, n * 2 - sCount, sCount);
        if (!ConfigBase.isChecked()) {
            BaseElement.setFlags(new String[4]);
        }
        return array2;
    }
    
    /**
     * Turns two concatenated values of n bytes each into a DER SEQUENCE of two INTEGERs.
     */
    public static byte[] wrap(final byte[] array, final int n) throws IOException {
        final int n2 = n * 2;
        final String[] m = BaseElement.getFlags();
        // The input must be exactly 2n bytes, with r in the first half and s in the second.
        int rCount = array.length;
        if (m == null) {
            if (rCount != n2) {
                throw new IOException(FileBytes.strings[1]);
            }
            rCount = n;
        }
        else {
            ConfigBase.setUnlocked(ConfigBase.isUnlocked());
            --rCount;
        }
        int rLength;
        // Leading zeros of r are dropped, so for n=32 with two zero bytes first, rCount becomes
        // 30.
        while (true) {
            if (rCount > 0) {
                final byte value = array[n - rCount];
                if (m != null) {
                    rLength = value;
                    break;
                }
                if (value == 0) {
                    --rCount;
                    continue;
                }
            }
            rLength = rCount;
            break;
        }
        int sCount = array[n - rCount];
        if (m == null) {
            // a set top bit needs a leading zero byte to keep the integer positive
            if (sCount < 0) {
                ++rLength;
            }
            sCount = n;
        }
        else {
            --sCount;
        }
        int sLength;
        while (true) {
            if (sCount > 0) {
                final byte value = array[n2 - sCount];
                if (m != null) {
                    sLength = value;
                    break;
                }
                if (value == 0) {
                    --sCount;
                    continue;
                }
            }
            sLength = sCount;
            break;
        }
        int size = array[n2 - sCount];
        if (m == null) {
            if (size < 0) {
                ++sLength;
            }
            // Size is the 2-byte SEQUENCE header plus two 2-byte INTEGER headers plus both
            // contents. For n=32, r starting with 0x80 gives rLength 33, and s with two leading
            // zeros then 0x12 gives sLength 30. That makes size 69, and array2[1] is 67.
            size = 6 + rLength + sLength;
        }
        final byte[] array2 = new byte[size];
        array2[0] = 48;
        array2[1] = (byte)(4 + rLength + sLength);
        array2[2] = 2;
        array2[3] = (byte)rLength;
        // The copy offset leaves the extra leading byte at zero when a sign pad was added.
        System.arraycopy(array, n - rCount, array2, 4 + rLength - rCount, rCount);
        array2[4 + rLength] = 2;
        array2[5 + rLength] = (byte)sLength;
        System.arraycopy(array, n2 - sCount, array2, 6 + rLength + sLength - sCount, sCount);
        return array2;
    }
    
    /**
     * With no security manager installed and a null flag array, it returns without any check.
     * Otherwise checkPermission throws SecurityException if the permission is not granted.
     */
    public static void checkFileAccess() {
        final String[] m = BaseElement.getFlags();
        final SecurityManager securityManager = System.getSecurityManager();
        if (m == null && securityManager == null) {
            return;
        }
        securityManager.checkPermission(FileBytes.accessSecurityPermission);
    }
}
