/*
 * Converts between a DER SEQUENCE of two INTEGERs and a fixed-width concatenation of the two
 * values, and reads whole files and streams into byte arrays or writes an array to a file. Every
 * method first samples XmlNodeBase.getContext(); the behaviour described in these comments is the
 * path taken when that context is null. The two codec methods are inverses on well-formed input:
 * encodeDerSequence strips leading zeros and adds a sign byte, and rebuildDerSequence strips them
 * again and right-aligns each value. Error messages and the permission name come from a string
 * table that the class initializer builds before any method can use it.
 */
package pl.zendato.core.common.internal.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecurityPermission;
import org.apache.xml.security.utils.UnsyncByteArrayOutputStream;

import pl.com.galmelix.xml.XmlNodeBase;
import pl.com.galmelix.xml.elements2.Resources;

public final class DerFileCodec {
    /**
     * Built from entry 1 of the string table and checked by checkAccess.
     */
    private static final SecurityPermission permission;

    private DerFileCodec() {
    }

    /**
     * Reads the whole file at path into memory in 1024-byte chunks; the finally block closes both
     * streams even when reading throws, and a missing file surfaces as FileNotFoundException from
     * the stream constructor.
     */
    public static byte[] readFile(String path) throws FileNotFoundException, IOException {
        boolean hasContext = XmlNodeBase.getContext() != null;
        FileInputStream inputstream = null;
        UnsyncByteArrayOutputStream bytearrayoutputstream = null;
        byte result[];
        try {
            inputstream = new FileInputStream(path);
            bytearrayoutputstream = new UnsyncByteArrayOutputStream();
            byte buffer[] = new byte[1024];
            int nbytes;
            // read returns -1 at end of file, which ends the loop.
            while ((nbytes = inputstream.read(buffer)) > 0) {
                if (hasContext) {
                    break;
                }
                bytearrayoutputstream.write(buffer, 0, nbytes);
            }
            result = bytearrayoutputstream.toByteArray();
        } finally {
            // The null checks cover the case where FileInputStream's constructor threw before
            // either stream existed.
            if (hasContext || bytearrayoutputstream != null) {
                bytearrayoutputstream.close();
            }
            if (hasContext || inputstream != null) {
                inputstream.close();
            }
        }
        return result;
    }

    /**
     * Writes data to path, replacing any existing content; a null path or data returns without
     * touching the disk, and an IOException is swallowed, so the caller gets no signal of failure.
     */
    public static void writeFile(String path, byte data[]) {
        boolean noContext = XmlNodeBase.getContext() == null;
        FileOutputStream outputstream = null;
        try {
            if (path == null || data == null) {
                return;
            }
            File file = new File(path);
            outputstream = new FileOutputStream(file);
            outputstream.write(data);
            // Because the close is inside the try, a failing close also reaches the catch, which
            // tries closing once more.
            outputstream.close();
        } catch (IOException ioexception) {
            // write failures are ignored; only the stream is released
            if (!noContext || outputstream != null) {
                try {
                    outputstream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Drains the given stream to its end in 4096-byte chunks and returns the bytes; the caller
     * keeps ownership of inputstream, which is not closed here.
     */
    public static byte[] readStream(InputStream inputstream) throws IOException {
        boolean noContext = XmlNodeBase.getContext() == null;
        UnsyncByteArrayOutputStream bytearrayoutputstream = new UnsyncByteArrayOutputStream();
        byte buffer[] = new byte[4096];
        try {
            int nbytes;
            while ((nbytes = inputstream.read(buffer)) > 0) {
                if (!noContext) {
                    break;
                }
                bytearrayoutputstream.write(buffer, 0, nbytes);
            }
            return bytearrayoutputstream.toByteArray();
        } finally {
            bytearrayoutputstream.close();
        }
    }

    /**
     * Converts a DER SEQUENCE of two INTEGERs into two fixed-size big-endian
     * components of {@code componentLength} bytes each.
     */
    public static byte[] rebuildDerSequence(byte der[], int componentLength)
            throws IOException {
        boolean hasContext = XmlNodeBase.getContext() != null;
        // 48 is the DER SEQUENCE tag, 0x30.
        if (der[0] != 48) {
            throw new IOException(strings[2]);
        }
        // The short-form length byte must equal the bytes that follow it, and the first element
        // must carry INTEGER tag 2; a content length above 127 makes der[1] negative, so it fails
        // this check.
        if (!hasContext && (der[1] != der.length - 2 || der[2] != 2)) {
            throw new IOException(strings[2]);
        }
        // Example with componentLength 2: der 30 06 02 01 05 02 01 07 gives rLength 1, sLength 1,
        // and the result 00 05 00 07.
        byte rLength = der[3];
        int rSignificant = rLength;
        byte sLength;
        if (hasContext && rSignificant > 0) {
            sLength = der[(4 + rLength) - rSignificant];
        } else {
            // skip leading zero bytes of the first integer
            while (rSignificant > 0
                    && der[(4 + rLength) - rSignificant] == 0) {
                rSignificant--;
            }
            // The second INTEGER's length byte follows the first INTEGER's tag, length and content
            // bytes.
            sLength = der[5 + rLength];
        }
        int sSignificant = sLength;
        int lengthFactor;
        if (hasContext && sSignificant > 0) {
            lengthFactor = der[(6 + rLength + sLength) - sSignificant];
        } else {
            // skip leading zero bytes of the second integer
            while (sSignificant > 0
                    && der[(6 + rLength + sLength) - sSignificant] == 0) {
                sSignificant--;
            }
            lengthFactor = rSignificant;
        }
        byte result[];
        if (hasContext) {
            result = new byte[lengthFactor * componentLength];
        } else {
            // Fails when a value is still wider than componentLength after zero-stripping, or when
            // the second element is not tagged INTEGER.
            if (rSignificant > componentLength
                    || der[4 + rLength] != 2
                    || sSignificant > componentLength) {
                throw new IOException(strings[3]);
            }
            result = new byte[componentLength * 2];
        }
        // Each value is right-aligned in its half, so the zero bytes of the new array pad it in
        // front.
        System.arraycopy(der, (4 + rLength) - rSignificant, result, componentLength - rSignificant, rSignificant);
        System.arraycopy(der, (6 + rLength + sLength) - sSignificant, result, (componentLength * 2) - sSignificant, sSignificant);
        // When Resources.controlFlags() is null, this flips the shared XmlNodeBase context between
        // null and non-null, which changes the path later calls take.
        if (Resources.controlFlags() == null) {
            XmlNodeBase.setContext(hasContext ? null : "");
        }
        return result;
    }

    /**
     * Encodes two fixed-size big-endian components of {@code componentLength}
     * bytes each as a DER SEQUENCE of two INTEGERs.
     */
    public static byte[] encodeDerSequence(byte raw[], int componentLength)
            throws IOException {
        int doubleLength = componentLength * 2;
        boolean hasContext = XmlNodeBase.getContext() != null;
        if (!hasContext && raw.length != doubleLength) {
            throw new IOException(strings[0]);
        }
        // Example with componentLength 2: raw 00 80 00 07 strips to r = 80 and s = 07; r's high
        // bit adds a sign byte, so total is 9 and the result is 30 07 02 02 00 80 02 01 07.
        int rSignificant = hasContext ? raw.length : componentLength;
        int rEncoded;
        if (hasContext && rSignificant > 0) {
            rEncoded = raw[componentLength - rSignificant];
        } else {
            while (rSignificant > 0
                    && raw[componentLength - rSignificant] == 0) {
                rSignificant--;
            }
            rEncoded = rSignificant;
        }
        int sSignificant;
        if (hasContext) {
            sSignificant = raw[componentLength - rSignificant];
        } else {
            // a set high bit needs a leading zero byte to stay positive
            if (raw[componentLength - rSignificant] < 0) {
                rEncoded++;
            }
            sSignificant = componentLength;
        }
        int sEncoded;
        if (hasContext && sSignificant > 0) {
            sEncoded = raw[doubleLength - sSignificant];
        } else {
            while (sSignificant > 0
                    && raw[doubleLength - sSignificant] == 0) {
                sSignificant--;
            }
            sEncoded = sSignificant;
        }
        int total;
        if (hasContext) {
            total = raw[doubleLength - sSignificant];
        } else {
            // The same sign-byte rule applies to the second value.
            if (raw[doubleLength - sSignificant] < 0) {
                sEncoded++;
            }
            // The 6 counts the SEQUENCE tag and length plus the tag and length of each INTEGER.
            total = 6 + rEncoded + sEncoded;
        }
        byte result[] = new byte[total];
        result[0] = 48;
        // A single short-form length byte, so the content size is represented correctly only up to
        // 127.
        result[1] = (byte) (4 + rEncoded + sEncoded);
        result[2] = 2;
        result[3] = (byte) rEncoded;
        // The destination offset leaves any added sign byte as the zero the new array already
        // holds.
        System.arraycopy(raw, componentLength - rSignificant, result, (4 + rEncoded) - rSignificant, rSignificant);
        result[4 + rEncoded] = 2;
        result[5 + rEncoded] = (byte) sEncoded;
        System.arraycopy(raw, doubleLength - sSignificant, result, (6 + rEncoded + sEncoded) - sSignificant, sSignificant);
        return result;
    }

    /**
     * Checks the class permission when a security manager is installed and otherwise returns
     * silently; a denied check throws from checkPermission.
     */
    public static void checkAccess() {
        SecurityManager securitymanager = System.getSecurityManager();
        boolean hasContext = XmlNodeBase.getContext() != null;
        if (hasContext || securitymanager != null) {
            securitymanager.checkPermission(permission);
        }
    }

    /**
     * Entries 0, 2 and 3 serve as exception messages and entry 1 as the permission name.
     */
    private static final String strings[];

    // Decodes the string table; each segment is XOR-ed with a key and a 7-step mask.
    static {
        String decoded[] = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Sets the length of the first segment; each later segment's length is read from the
        // character just before it.
        char segmentLength = '\'';
        int offset = -1;
        int key = 68;
        boolean lastBlock = false;
        while (true) {
            // The increment skips the length character, or moves from -1 to 0 for the first
            // segment.
            offset++;
            char chars[] = encoded.substring(offset, offset + segmentLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 32;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 36;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            // After each segment, the next character gives the next segment's length; when a block
            // runs out, the loop switches once to a second block with its own key and starting
            // length, then stops after that block.
            if ((offset += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = '%';
            offset = -1;
            key = 58;
            lastBlock = true;
        }
        strings = decoded;
        // Depends on the table being filled first, which is why it follows the decoding loop.
        permission = new SecurityPermission(strings[1]);
    }
}
