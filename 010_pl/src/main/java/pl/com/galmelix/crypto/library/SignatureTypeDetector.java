/*
 * Classifies a signed document as one of the SignatureType values by looking at its first bytes.
 * The File, byte[] and URI overloads open a stream and hand it to detectType(InputStream). That
 * method buffers up to 4096 bytes and tests the first ten non-blank characters as text. It may
 * reread the start as a ZIP archive or check it for S/MIME, and otherwise walks DER headers down
 * to an inner object identifier. Every compared string and identifier comes from knownStrings,
 * filled by decodeChunks at class load, and the mode read from SupportedDigestAlgorithm on each
 * call decides whether most checks run.
 */
package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;

import pl.com.galmelix.mime.SignedDataBuffer;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlElement;

public class SignatureTypeDetector {

    /**
     * Eighteen entries set once in the static initializer; the index used at each call site picks
     * the charset, substring or identifier for that check.
     */
    private static final String[] knownStrings;

    /**
     * Falls back to XAdES_BES when no test matches, when the outer tag is not a SEQUENCE, and
     * after any exception, which is only printed.
     */
    public static SignatureType detectType(InputStream stream) {
        // Every block guarded by force != null runs only for a non-null mode, and isXades carries
        // the previous test's outcome into the next guarded block.
        String force = SupportedDigestAlgorithm.getMode();
        BufferedInputStream bis = new BufferedInputStream(stream);
        try {
            byte[] tmpBuffer = new byte[4096];
            // The mark limit of 5000 exceeds the 4096 bytes read, so the later reset calls can
            // return to the first byte for the ZIP and DER passes.
            bis.mark(5000);
            bis.read(tmpBuffer, 0, 4096);
            ByteArrayInputStream bais = new ByteArrayInputStream(tmpBuffer);
            // One read may return fewer than 4096 bytes; the unfilled tail stays zero, and trim
            // removes those zero characters together with surrounding whitespace.
            String beginning = new String(tmpBuffer, knownStrings[3]).trim();
            try {
                // Fewer than ten characters left after trimming makes substring throw. For
                // example, a 6-byte input prints the message and rethrows, and the outer catch
                // then returns XAdES_BES.
                beginning = beginning.substring(0, 10);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(knownStrings[6] + beginning + "");
                throw e;
            }
            // These contains tests ignore case, but the startsWith tests for knownStrings[4] and
            // knownStrings[13] compare case-sensitively.
            boolean isXades = beginning.toLowerCase().contains(knownStrings[5]);
            if (force != null) {
                if (isXades) {
                    return SignatureType.XAdES_BES;
                }
                isXades = beginning.toLowerCase().contains(knownStrings[16]);
            }
            if (force != null) {
                if (isXades) {
                    return SignatureType.XAdES_BES;
                }
                isXades = beginning.startsWith(knownStrings[4]);
            }
            if (force != null) {
                if (isXades) {
                    // Rewinds to the mark so the ZIP reader parses the archive from its first byte
                    // rather than after the buffered 4096.
                    bis.reset();
                    ZipInputStream zipIs = null;
                    try {
                        zipIs = new ZipInputStream(bis);
                        ZipEntry zipEntry = zipIs.getNextEntry();
                        while (zipEntry != null) {
                            String entryName = zipEntry.getName();
                            // Entries are checked in archive order, and the first name holding all
                            // three substrings of either set decides the result.
                            if (entryName.contains(knownStrings[1]) && entryName.contains(knownStrings[7])
                                    && entryName.contains(knownStrings[14])) {
                                return SignatureType.ASICS_XADES_BES;
                            }
                            if (entryName.contains(knownStrings[8]) && entryName.contains(knownStrings[10])
                                    && entryName.contains(knownStrings[2])) {
                                return SignatureType.ASICS_CADES_BES;
                            }
                            zipEntry = zipIs.getNextEntry();
                        }
                    } finally {
                        // Closing the ZipInputStream also closes bis and the caller's stream
                        // beneath it.
                        if (zipIs != null) {
                            zipIs.close();
                        }
                    }
                    // A ZIP-like start whose entries match neither set is still classed as
                    // XAdES_BES.
                    return SignatureType.XAdES_BES;
                }
                isXades = beginning.startsWith(knownStrings[13]);
            }
            if (force != null) {
                if (isXades) {
                    return SignatureType.PAdES;
                }
                // Uses the in-memory copy of the first 4096 bytes, so bis stays at its current
                // position until the reset below.
                isXades = SignedDataBuffer.isSmime(bais);
            }
            if (isXades) {
                return SignatureType.SMIME;
            }
            // Rewinds again because the text checks above consumed the buffered bytes; DER parsing
            // must start from the outer tag.
            bis.reset();
            ASN1Header asn1Input = new ASN1Header(bis);
            if (asn1Input.getTag().equals(SEQUENCE.TAG)) {
                try {
                    // Walk the DER structure up to the encapsulated content type
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bis);
                    // A different content type ends detection at the first guarded check below,
                    // before any further headers are read.
                    isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[0]));
                    if (force != null) {
                        if (!isXades) {
                            return SignatureType.XAdES_BES;
                        }
                        asn1Input = new ASN1Header(bis);
                        // The tag order checked from here, context tag 0, SEQUENCE, INTEGER, SET,
                        // SEQUENCE, identifier, optional NULL, then SEQUENCE, follows the start of
                        // a CMS SignedData structure.
                        isXades = asn1Input.getTag().equals(new Tag(0L));
                    }
                    if (force != null) {
                        if (!isXades) {
                            return SignatureType.XAdES_BES;
                        }
                        asn1Input = new ASN1Header(bis);
                        isXades = asn1Input.getTag().equals(SEQUENCE.TAG);
                    }
                    if (force != null) {
                        if (!isXades) {
                            return SignatureType.XAdES_BES;
                        }
                        ASN1Util.a(INTEGER.getTemplate(), bis);
                        asn1Input = new ASN1Header(bis);
                        isXades = asn1Input.getTag().equals(SET.TAG);
                    }
                    if (force != null) {
                        if (!isXades) {
                            return SignatureType.XAdES_BES;
                        }
                        asn1Input = new ASN1Header(bis);
                        isXades = asn1Input.getTag().equals(SEQUENCE.TAG);
                    }
                    if (force != null) {
                        if (!isXades) {
                            return SignatureType.XAdES_BES;
                        }
                        ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bis);
                        asn1Input = new ASN1Header(bis);
                        isXades = asn1Input.getTag().equals(NULL.TAG);
                    }
                    // When the NULL header was present it is a zero-length element, so the next
                    // header is read; when absent, the header already read is reused as the
                    // candidate SEQUENCE.
                    if (force != null) {
                        if (isXades) {
                            asn1Input = new ASN1Header(bis);
                        }
                        isXades = asn1Input.getTag().equals(SEQUENCE.TAG);
                    }
                    if (isXades) {
                        oid = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), bis);
                        // The inner identifier is compared against five table entries in turn, and
                        // the first match picks ELS, ELD, ELN, PKCS7 or TIMESTAMP_P7.
                        isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[12]));
                        if (force != null) {
                            if (isXades) {
                                return SignatureType.ELS;
                            }
                            isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[9]));
                        }
                        if (force != null) {
                            if (isXades) {
                                return SignatureType.ELD;
                            }
                            isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[17]));
                        }
                        if (force != null) {
                            if (isXades) {
                                return SignatureType.ELN;
                            }
                            isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[11]));
                        }
                        if (force != null) {
                            if (isXades) {
                                return SignatureType.PKCS7;
                            }
                            isXades = oid.equals(new OBJECT_IDENTIFIER(knownStrings[15]));
                        }
                        if (isXades) {
                            return SignatureType.TIMESTAMP_P7;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return SignatureType.XAdES_BES;
    }

    /**
     * Any exception from opening or detecting is rethrown as a TransportException with code 1300
     * that keeps only the original message.
     */
    public static SignatureType detectType(URI uri) throws TransportException, IOException {
        String force = SupportedDigestAlgorithm.getMode();
        InputStream is = null;
        try {
            is = DataReader.openStream(uri);
            return detectType(is);
        } catch (Exception ex) {
            throw new TransportException(ex.getMessage(), 1300);
        } finally {
            if (force == null || is != null) {
                is.close();
            }
        }
    }

    /**
     * Detection runs on an in-memory stream over the whole array.
     */
    public static SignatureType detectType(byte[] bytes) throws IOException {
        String force = SupportedDigestAlgorithm.getMode();
        InputStream is = null;
        SignatureType type;
        try {
            is = new ByteArrayInputStream(bytes);
            type = detectType(is);
        } finally {
            if (force == null || is != null) {
                is.close();
            }
        }
        // Setting the mode to an empty string makes later getMode calls return non-null, so the
        // guarded checks run on following detections.
        if (XmlElement.getModes() == null) {
            SupportedDigestAlgorithm.setMode("");
        }
        return type;
    }

    /**
     * Reads the file through an unbuffered FileInputStream that detectType wraps in its own
     * buffer.
     */
    public static SignatureType detectType(File file) throws IOException {
        String force = SupportedDigestAlgorithm.getMode();
        InputStream is = null;
        SignatureType type;
        try {
            is = new FileInputStream(file);
            type = detectType(is);
        } finally {
            if (force == null || is != null) {
                is.close();
            }
        }
        // Only when no mode was set at entry is XmlElement given a one-element modes array after
        // detection.
        if (force == null) {
            XmlElement.setModes(new String[1]);
        }
        return type;
    }

    static {
        // Decodes the XOR-obfuscated string table
        String[] bucket = new String[18];
        // The first call fills the table from index 0 and returns how many strings it stored, and
        // the second call appends from that index with its own first length and key.
        int count = decodeChunks("", 20, 65, bucket, 0);
        decodeChunks("", 9, 98, bucket, count);
        knownStrings = bucket;
    }

    /**
     * Splits the input into consecutive chunks, the first firstLength characters long and each
     * later one preceded by a character whose code gives its length, and XORs each chunk into one
     * bucket entry. It returns the next free bucket index.
     */
    private static int decodeChunks(String obfuscatedString, int firstLength, int key, String[] bucket, int count) {
        int len = obfuscatedString.length();
        int idx = 0;
        int chunkLength = firstLength;
        while (true) {
            char[] chars = obfuscatedString.substring(idx, idx + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                // The mask cycles with period seven and restarts for each chunk, so position 8 of
                // a chunk uses the same mask as position 1.
                switch (pos % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 87;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 94;
                        break;
                }
                // XOR with key ^ mask is its own inverse, and the key differs between the two
                // calls that share this mask cycle.
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                // The do-while touches chars[0] before testing the length, so every chunk must
                // hold at least one character.
                pos++;
            } while (pos < chars.length);
            // Interning makes every string held in knownStrings the canonical instance for its
            // value.
            bucket[count++] = new String(chars).intern();
            idx += chunkLength;
            if (idx >= len) {
                return count;
            }
            // The length character's own position is skipped by the increment below, so idx then
            // points at the first character of the next chunk.
            chunkLength = obfuscatedString.charAt(idx);
            idx++;
        }
    }

}
