/*
 * Classifies a signed document by its bytes, returning the first SignatureType whose test passes.
 * The tests run in this order: an XML parse, a scan of ZIP entry names, a signed-PDF check, an
 * S/MIME check, and finally a walk of PKCS#7 SignedData DER headers. The URI, byte-array and File
 * overloads only open a stream and hand it to detect(InputStream). STRINGS is filled once when the
 * class loads and supplies the prefixes, entry-name fragments, object identifiers and log messages
 * these tests use. Inside detect(InputStream), exceptions are printed and the result falls back to
 * UNDETERMINED.
 */
package pl.com.galmelix.crypto.library;

import com.sun.org.apache.xerces.internal.impl.io.MalformedByteSequenceException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;
import org.xml.sax.SAXParseException;

import pl.com.galmelix.crypto.common.utils.PdfDetector;
import pl.com.galmelix.smime.SmimeChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlUtils;

public class SignatureDetector {
    /**
     * Table of 20 slots, read only by fixed index, so the order in which the static block fills it
     * must match the indexes used below.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-encoded, length-prefixed string table in two parts.
    static {
        String[] decoded = new String[20];
        int count = 0;
        String data = "";
        int length = data.length();
        int chunkLength = 9;
        // Starting at -1 lets the increment at the top of the loop land on the first character;
        // after each chunk the same increment skips the length character that precedes the next
        // chunk.
        int position = -1;
        int salt = 53;
        boolean secondPart = false;
        while (true) {
            position++;
            // The chunk covers chunkLength characters; it is 9 for the first chunk of the first
            // part, 20 for the first chunk of the second part, and otherwise read from the data.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 52;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        key = 65;
                        break;
                    case 3:
                        key = 111;
                        break;
                    case 4:
                        key = 117;
                        break;
                    case 5:
                        key = 76;
                        break;
                    default:
                        key = 34;
                        break;
                }
                // The key repeats every 7 characters, so for index 8 the case is 8 % 7 = 1 and key
                // 64 is combined with the current salt.
                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                // The character right after a chunk gives the length of the next one, and decoding
                // goes on while it lies inside the current data.
                chunkLength = data.charAt(position);
                continue;
            }
            // When the first part is used up, the loop switches to the second part with its own
            // starting length and salt; when that part is used up, decoding stops.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            length = data.length();
            chunkLength = 20;
            position = -1;
            salt = 80;
        }
        STRINGS = decoded;
    }

    public static SignatureType detect(InputStream stream) {
        InputStream dataStream = null;
        BufferedInputStream bufferedStream = null;
        ByteArrayInputStream headerStream = null;
        ZipInputStream zipStream = null;
        try {
            // The whole input is read into memory, so later tests can reuse the same array or
            // rewind the buffered stream to its start.
            byte[] data = DataReader.readData(stream);
            dataStream = new ByteArrayInputStream(data);
            bufferedStream = new BufferedInputStream(dataStream);
            byte[] header = new byte[4096];
            // The mark limit of 5000 exceeds the 4096 bytes read next, so the later reset calls
            // can return to offset 0.
            bufferedStream.mark(5000);
            bufferedStream.read(header, 0, 4096);
            headerStream = new ByteArrayInputStream(header);
            // A short input leaves trailing zero bytes in header, which trim strips because they
            // decode to characters at or below space.
            String prefix = new String(header, StandardCharsets.UTF_8).trim();
            try {
                // Only the first 10 characters are matched. A shorter trimmed header makes
                // substring throw, and the outer catch turns that into UNDETERMINED.
                prefix = prefix.substring(0, 10);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(STRINGS[4] + prefix + "");
                throw e;
            }

            // The first two checks lowercase the prefix and search it anywhere in the text; the
            // third check is case-sensitive and anchored at the start.
            boolean matches = prefix.toLowerCase().contains(STRINGS[5]);
            if (!matches) {
                matches = prefix.toLowerCase().contains(STRINGS[0]);
            }
            if (!matches) {
                matches = prefix.startsWith("");
            }
            if (matches) {
                // A successful parse of the full data is enough to report XAdES-BES. Only the two
                // parse errors listed in the catch lead on to the next tests; any other exception
                // goes to the outer catch.
                try (InputStream xmlStream = new ByteArrayInputStream(data)) {
                    XmlUtils.getDocumentBuilderFactory().newDocumentBuilder().parse(xmlStream);
                    return SignatureType.XAdES_BES;
                } catch (SAXParseException | MalformedByteSequenceException e) {
                    System.err.println(STRINGS[18]);
                }
            }

            matches = prefix.startsWith(STRINGS[12]);
            if (matches) {
                // Rewinds past the 4096 header bytes already consumed, so the ZIP reader starts at
                // the first local header.
                bufferedStream.reset();
                try {
                    zipStream = new ZipInputStream(bufferedStream);
                    ZipEntry entry = zipStream.getNextEntry();
                    while (entry != null) {
                        String name = entry.getName();
                        // The first entry whose name contains all three fragments of either group
                        // decides the type, with the XAdES group tested before the CAdES group.
                        if (name.contains(STRINGS[8]) && name.contains(STRINGS[19]) && name.contains(STRINGS[14])) {
                            return SignatureType.ASICS_XADES_BES;
                        }
                        if (name.contains(STRINGS[9]) && name.contains(STRINGS[6]) && name.contains(STRINGS[15])) {
                            return SignatureType.ASICS_CADES_BES;
                        }
                        entry = zipStream.getNextEntry();
                    }
                } catch (Exception e) {
                    System.err.println(STRINGS[16]);
                }
            }

            if (prefix.startsWith(STRINGS[11]) && PdfDetector.isSignedPdf(data)) {
                return SignatureType.PAdES;
            }
            // The S/MIME test sees only the first 4096 bytes, not the full data.
            if (SmimeChecker.isSmime(headerStream)) {
                return SignatureType.SMIME;
            }
            // Rewinds again, because the ZIP scan may have consumed bytes, and the DER walk must
            // start at the outer SEQUENCE.
            bufferedStream.reset();
            SignatureType type = detectPkcs7Type(bufferedStream);
            if (type != null) {
                return type;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close is wrapped separately, so a failure in one close still lets the remaining
            // streams close.
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            if (bufferedStream != null) {
                try {
                    bufferedStream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            if (headerStream != null) {
                try {
                    headerStream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
            if (zipStream != null) {
                try {
                    zipStream.close();
                } catch (Exception e) {
                    // ignored
                }
            }
        }
        return SignatureType.UNDETERMINED;
    }

    // Walks the DER structure of a PKCS#7 SignedData and checks the encapsulated content type.
    private static SignatureType detectPkcs7Type(BufferedInputStream stream) throws InvalidBERException, IOException {
        ASN1Header header = new ASN1Header(stream);
        if (header.getTag().equals(SEQUENCE.TAG)) {
            try {
                OBJECT_IDENTIFIER contentType = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), stream);
                if (!contentType.equals(new OBJECT_IDENTIFIER(STRINGS[7]))) {
                    return null;
                }
                header = new ASN1Header(stream);
                // Tag 0 is the explicit context-specific wrapper around the SignedData content.
                if (!header.getTag().equals(new Tag(0L))) {
                    return null;
                }
                header = new ASN1Header(stream);
                if (!header.getTag().equals(SEQUENCE.TAG)) {
                    return null;
                }
                ASN1Util.a(INTEGER.getTemplate(), stream);
                header = new ASN1Header(stream);
                if (!header.getTag().equals(SET.TAG)) {
                    return null;
                }
                header = new ASN1Header(stream);
                if (!header.getTag().equals(SEQUENCE.TAG)) {
                    return null;
                }
                ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), stream);
                header = new ASN1Header(stream);

                // After the digest algorithm OID, an optional NULL parameter is stepped over. A
                // following SEQUENCE is then read as the encapsulated content info, and its OID is
                // matched against five table entries. The header only advances when it is NULL, so
                // each attempt steps over at most one NULL. An exception inside an attempt is
                // printed and the next attempt runs.
                for (int attempt = 0; attempt < 3; attempt++) {
                    if (header.getTag().equals(NULL.TAG)) {
                        header = new ASN1Header(stream);
                    }
                    try {
                        if (header.getTag().equals(SEQUENCE.TAG)) {
                            OBJECT_IDENTIFIER innerType = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(), stream);
                            if (innerType.equals(new OBJECT_IDENTIFIER(STRINGS[1]))) {
                                return SignatureType.ELS;
                            }
                            if (innerType.equals(new OBJECT_IDENTIFIER(STRINGS[2]))) {
                                return SignatureType.ELD;
                            }
                            if (innerType.equals(new OBJECT_IDENTIFIER(STRINGS[17]))) {
                                return SignatureType.ELN;
                            }
                            if (innerType.equals(new OBJECT_IDENTIFIER(STRINGS[10]))) {
                                return SignatureType.PKCS7;
                            }
                            if (innerType.equals(new OBJECT_IDENTIFIER(STRINGS[13]))) {
                                return SignatureType.TIMESTAMP_P7;
                            }
                        }
                    } catch (Exception e) {
                        System.out.println(STRINGS[3]);
                    }
                }
                // Null tells detect(InputStream) that no PKCS#7 type was recognised, so it returns
                // UNDETERMINED.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    public static SignatureType detect(URI uri) throws TransportException, IOException {
        // Any failure, whether opening the URI or raised inside detection, is rethrown as a
        // TransportException with the original message and code 1300.
        try (InputStream stream = DataReader.openStream(uri)) {
            return detect(stream);
        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        }
    }

    public static SignatureType detect(byte[] bytes) throws IOException {
        // Delegates to detect(InputStream), which reads the array back into its own copy before
        // testing it.
        try (InputStream stream = new ByteArrayInputStream(bytes)) {
            return detect(stream);
        }
    }

    public static SignatureType detect(File file) throws IOException {
        // Closes the file stream once detection returns, because detect(InputStream) leaves the
        // caller's stream open.
        try (InputStream stream = Files.newInputStream(file.toPath())) {
            return detect(stream);
        }
    }
}
