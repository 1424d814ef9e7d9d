/*
 * Converts a signature pair (r, s) between its DER form, a SEQUENCE of two INTEGERs, and a
 * fixed-width raw form that puts r and s side by side, and adds byte helpers for files and streams
 * and a security-permission check. Every method first reads XmlNodeBase.getContext(), and the
 * behaviour described here is the path taken when that value is null. The static initializer fills
 * stringTable and securityPermission before any method runs, so the exception messages and the
 * permission name are ready when needed.
 */
package pl.calnodor.escape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecurityPermission;

import org.apache.xml.security.utils.UnsyncByteArrayOutputStream;

import pl.com.galmelix.xml.XmlNodeBase;

public final class SignatureCodec {
    /**
     * Entries 0, 2 and 3 are the IOException messages of the two converters, and entry 1 is the
     * permission name.
     */
    private static final String[] stringTable;
    /**
     * Built once from stringTable[1] and checked by checkSecurityPermission.
     */
    private static final SecurityPermission securityPermission;

    private SignatureCodec() {
    }

    public static byte[] readFile(String path) throws FileNotFoundException, IOException {
        String flags = XmlNodeBase.getContext();
        FileInputStream fileInputStream = null;
        UnsyncByteArrayOutputStream byteArrayBuffer = null;
        byte[] result;
        try {
            fileInputStream = new FileInputStream(path);
            byteArrayBuffer = new UnsyncByteArrayOutputStream();
            byte[] buffer = new byte[1024 /*0x400*/];
            int read;
            // Reads in 1024-byte chunks until read returns -1, so a file of any size ends up in
            // the buffer.
            while ((read = fileInputStream.read(buffer)) > 0 && flags == null) {
                byteArrayBuffer.write(buffer, 0, read);
            }
            result = byteArrayBuffer.toByteArray();
        } catch (Throwable th) {
            if (byteArrayBuffer != null || flags != null) {
                byteArrayBuffer.close();
            }
            if (fileInputStream != null || flags != null) {
                fileInputStream.close();
            }
            throw th;
        }
        // The success path closes both streams as well, so neither stays open once the method
        // returns.
        if (byteArrayBuffer != null || flags != null) {
            byteArrayBuffer.close();
        }
        if (fileInputStream != null || flags != null) {
            fileInputStream.close();
        }
        return result;
    }

    public static void writeFile(String path, byte[] data) {
        String flags = XmlNodeBase.getContext();
        FileOutputStream fileOutputStream = null;
        try {
            // Returns silently if either argument is null, so the caller gets no sign that nothing
            // was written.
            if (path == null || data == null) {
                return;
            }
            File file = new File(path);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
            fileOutputStream.close();
        } catch (IOException e) {
            if (fileOutputStream != null || flags != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static byte[] readStream(InputStream inputStream) throws IOException {
        String flags = XmlNodeBase.getContext();
        UnsyncByteArrayOutputStream byteArrayBuffer = new UnsyncByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int read;
            // Reads until end of stream. The input stream is never closed here, so the caller
            // still owns it.
            while ((read = inputStream.read(buffer)) > 0 && flags == null) {
                byteArrayBuffer.write(buffer, 0, read);
            }
            return byteArrayBuffer.toByteArray();
        } finally {
            byteArrayBuffer.close();
        }
    }

    /**
     * Converts a DER encoded SEQUENCE of two INTEGERs (r, s) into their
     * concatenation, each value padded to the given length.
     */
    public static byte[] toRawSignature(byte[] signature, int length) throws IOException {
        String flags = XmlNodeBase.getContext();
        // 48 is the SEQUENCE tag 0x30 and 2 is the INTEGER tag. The length byte must equal the
        // total minus 2, so only short-form DER lengths below 128 are accepted.
        if (signature[0] != 48
                || flags == null && (signature[1] != signature.length - 2 || signature[2] != 2)) {
            throw new IOException(stringTable[0]);
        }
        // For length 32 and an r whose top bit is set, DER stores 33 bytes (0x00 then 32 value
        // bytes), so rLength is 33 and the loop below trims rSize to 32.
        int rLength = signature[3];
        int rSize = rLength;
        int sLength;
        if (flags != null && rSize > 0) {
            sLength = signature[4 + rLength - rSize];
        } else {
            // skip leading zero bytes of r
            while (rSize > 0 && signature[4 + rLength - rSize] == 0) {
                rSize--;
            }
            // The length byte of s sits just after r's tag, length byte and value bytes, at index
            // 4 + rLength + 1.
            sLength = signature[5 + rLength];
        }
        int sSize = sLength;
        int factor = rSize;
        if (flags != null && sSize > 0) {
            factor = signature[6 + rLength + sLength - sSize];
        } else {
            // skip leading zero bytes of s
            while (sSize > 0 && signature[6 + rLength + sLength - sSize] == 0) {
                sSize--;
            }
        }
        byte[] raw;
        if (flags == null) {
            // Checks that s carries an INTEGER tag and that neither trimmed value is wider than
            // its length-byte half.
            if (rSize > length || signature[4 + rLength] != 2 || sSize > length) {
                throw new IOException(stringTable[2]);
            }
            raw = new byte[length * 2];
        } else {
            raw = new byte[factor * length];
        }
        // Right-aligns each value in its half, and the new array already supplies the left zero
        // padding. A 31-byte r lands in raw[1..31].
        System.arraycopy(signature, 4 + rLength - rSize, raw, length - rSize, rSize);
        System.arraycopy(signature, 6 + rLength + sLength - sSize, raw, length * 2 - sSize, sSize);
        return raw;
    }

    /**
     * Converts the concatenation of two values (r, s) of the given length
     * into a DER encoded SEQUENCE of two INTEGERs.
     */
    public static byte[] toDerSignature(byte[] signature, int length) throws IOException {
        String flags = XmlNodeBase.getContext();
        // The input must be exactly two fixed-width halves, r then s.
        int doubleLength = length * 2;
        int rSize;
        if (flags == null) {
            if (signature.length != doubleLength) {
                throw new IOException(stringTable[3]);
            }
            rSize = length;
        } else {
            rSize = signature.length;
        }
        int rLength;
        if (flags != null && rSize > 0) {
            rLength = signature[length - rSize];
        } else {
            // Trims leading zero bytes from r, because DER INTEGERs carry no redundant leading
            // zeros.
            while (rSize > 0 && signature[length - rSize] == 0) {
                rSize--;
            }
            rLength = rSize;
        }
        // Despite its name, sSize here holds r's first significant byte. It is only reset to
        // length once the sign test is done.
        int sSize = signature[length - rSize];
        if (flags == null) {
            // a negative leading byte needs an extra zero byte in DER
            if (sSize < 0) {
                // A leading byte of 0x80 or more would read as negative in DER, so one 0x00 byte
                // is added. For length 32, rLength becomes 33.
                rLength++;
            }
            sSize = length;
        }
        int sLength;
        if (flags != null && sSize > 0) {
            sLength = signature[doubleLength - sSize];
        } else {
            while (sSize > 0 && signature[doubleLength - sSize] == 0) {
                sSize--;
            }
            sLength = sSize;
        }
        // Likewise, size first holds s's first significant byte, for the same sign test, and is
        // then replaced by the total DER length.
        int size = signature[doubleLength - sSize];
        if (flags == null) {
            if (size < 0) {
                sLength++;
            }
            // Six bytes cover the two INTEGER headers and the SEQUENCE header. Two 33-byte values
            // give 72 bytes, with der[1] = 70.
            size = 6 + rLength + sLength;
        }
        byte[] der = new byte[size];
        der[0] = (byte) 48;
        der[1] = (byte) (4 + rLength + sLength);
        der[2] = (byte) 2;
        der[3] = (byte) rLength;
        // Copies r so that it ends at its slot's end, which leaves the added sign byte at 0 from
        // array creation.
        System.arraycopy(signature, length - rSize, der, 4 + rLength - rSize, rSize);
        der[4 + rLength] = (byte) 2;
        der[5 + rLength] = (byte) sLength;
        System.arraycopy(signature, doubleLength - sSize, der, 6 + rLength + sLength - sSize, sSize);
        return der;
    }

    public static void checkSecurityPermission() {
        String flags = XmlNodeBase.getContext();
        SecurityManager securityManager = System.getSecurityManager();
        // Only checks when a SecurityManager is installed. checkPermission then throws a
        // SecurityException if the caller lacks the permission.
        if (securityManager != null || flags != null) {
            securityManager.checkPermission(securityPermission);
        }
    }

    static {
        // decodes the packed string table
        String[] strings = new String[4];
        int count = 0;
        String[] packed = {"", ""};
        int[] keys = {20, 50};
        // Each packed part is split into segments. The first is 37 characters long, and each later
        // segment's length is read from the character just before it.
        for (int part = 0; part < packed.length; part++) {
            String data = packed[part];
            int segmentLength = '%';
            int position = 0;
            while (true) {
                char[] chars = data.substring(position, position + segmentLength).toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 39;
                            break;
                        case 1:
                            mask = 107;
                            break;
                        case 2:
                            mask = 48;
                            break;
                        case 3:
                            mask = 15;
                            break;
                        case 4:
                            mask = 73;
                            break;
                        case 5:
                            mask = 124;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    // Each character is XORed with the part's key combined with a mask that cycles
                    // every seven positions.
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask));
                    index++;
                } while (index < chars.length);
                strings[count++] = new String(chars).intern();
                position += segmentLength;
                if (position >= data.length()) {
                    break;
                }
                segmentLength = data.charAt(position);
                position++;
            }
        }
        stringTable = strings;
        // Runs after stringTable is assigned, because the permission name is read from it.
        securityPermission = new SecurityPermission(stringTable[1]);
    }
}
