/*
 * Classifies signed content by sniffing the start of a stream and returns a SignatureType.
 * detectType buffers and marks the stream and reads up to 4096 bytes. It tests a ten-character
 * text prefix against entries of a static string table to pick the XML, ZIP container, PDF or
 * S/MIME answers. Otherwise it rewinds and walks nested DER headers to read an inner object
 * identifier. The URI, byte-array and file methods each open a stream, delegate to detectType and
 * close the stream. Anything unrecognised or failing yields XAdES_BES.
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

import pl.com.galmelix.io.MimeTypeChecker;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

public class SignatureDetector {
    /**
     * Filled once by the static initializer below; detectType refers to entries only by index, so
     * the order of decoded entries must not change.
     */
    private static final String[] strings;
    public static SignatureType detectType(InputStream in) {
        BufferedInputStream bis = new BufferedInputStream(in);
        try {
            byte[] b = new byte[4096];
            // The mark limit of 5000 exceeds the 4096 bytes read, so the later resets still return
            // to the first byte.
            bis.mark(5000);
            // The byte count returned is ignored; on short input the rest of the buffer stays
            // zero.
            bis.read(b, 0, 4096);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            // The buffer is decoded with the charset named by strings[4], and trim drops leading
            // and trailing characters at or below the space character.
            String jaoTest = new String(b,strings[4]).trim();
            try {
                // All text tests use only these ten characters. A shorter text, say six
                // characters, throws here, is printed and rethrown, and the outer catch then
                // returns XAdES_BES.
                jaoTest = jaoTest.substring(0,10);
            } catch (IndexOutOfBoundsException e){
                System.out.println(strings[8]+jaoTest+"");
                throw e;
            }
            // This case-insensitive test runs before the ZIP and PDF tests, so a prefix matching
            // it wins over them.
            if (jaoTest.toLowerCase().contains(strings[15]) ||  jaoTest
                    .toLowerCase().contains(strings[11])) {
                return SignatureType.XAdES_BES;
            }
            if (jaoTest.startsWith(strings[7])) {
                // Rewinds so the ZIP reader sees the archive from its first byte.
                bis.reset();
                ZipInputStream zipStream = null;
                try {
                    zipStream = new ZipInputStream(bis);
                    ZipEntry ze = zipStream.getNextEntry();
                    while (ze != null) {
                        String entryName = ze.getName();
                        // An entry matches only if its name contains all three fragments. The
                        // XAdES test runs before the CAdES test for each entry, and the first
                        // matching entry in archive order decides.
                        if (entryName.contains(strings[3])
                                && entryName.contains(strings[9])
                                && entryName.contains(strings[13])) {
                            return SignatureType.ASICS_XADES_BES;
                        }
                        if (entryName.contains(strings[16])
                                && entryName.contains(strings[5])
                                && entryName.contains(strings[0])) {
                            return SignatureType.ASICS_CADES_BES;
                        }
                        ze = zipStream.getNextEntry();
                    }
                } finally {
                    if (zipStream != null) {
                        // Closing the ZIP reader also closes bis and the caller's stream beneath
                        // it.
                        zipStream.close();
                    }
                }
                // An archive with no matching entry name falls back to XAdES_BES.
                return SignatureType.XAdES_BES;
            }
            if (jaoTest.startsWith(strings[1])){
                return SignatureType.PAdES;
            } else{
                // Receives bais, a separate stream over the same 4096-byte buffer, so this check
                // does not consume bis.
                if (MimeTypeChecker.isSmime(bais)){
                    return SignatureType.SMIME;
                }
            }
            bis.reset();

            // walk the ASN.1 headers down to the encapsulated content type
            ASN1Header ar = new ASN1Header(bis);
            // Each ASN1Header reads one header, and each nested check continues inside the element
            // just entered; any tag mismatch drops through to the XAdES_BES default.
            if (ar.getTag().equals(SEQUENCE.TAG)){
                OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) ASN1Util.a(OBJECT_IDENTIFIER.getTemplate(),
                        bis);
                if (oid.equals(new OBJECT_IDENTIFIER(strings[17]))) {
                    ar = new ASN1Header(bis);
                    if (ar.getTag().equals(new Tag(0L))) {
                        ar = new ASN1Header(bis);
                        if (ar.getTag().equals(SEQUENCE.TAG)) {

                            // The returned value is discarded; only moving the stream past this
                            // element matters.
                            ASN1Util.a(
                                    INTEGER.getTemplate(),
                                    bis);
                            ar = new ASN1Header(bis);
                            if (ar.getTag().equals(SET.TAG)) {
                                // Only the first element of the set is inspected.
                                ar = new ASN1Header(bis);
                                if (ar.getTag().equals(SEQUENCE.TAG)) {

                                    ASN1Util.a(
                                            OBJECT_IDENTIFIER.getTemplate(),
                                            bis);
                                    ar = new ASN1Header(bis);
                                    // The NULL element is optional; when present the next header
                                    // is read, so the following test sees the same element either
                                    // way.
                                    if (ar.getTag().equals(NULL.TAG)) {
                                        ar = new ASN1Header(bis);
                                    }
                                    if (ar.getTag().equals(SEQUENCE.TAG)) {
                                        oid =
                                                (OBJECT_IDENTIFIER) ASN1Util
                                                        .a(OBJECT_IDENTIFIER.getTemplate(),
                                                                bis);
                                        // The identifier is compared against five table entries in
                                        // turn; no match falls through to the default.
                                        if (oid
                                                .equals(new OBJECT_IDENTIFIER(strings[2]))) {
                                            return SignatureType.ELS;
                                        }
                                        if (oid.equals(new OBJECT_IDENTIFIER(strings[14]))) {
                                            return SignatureType.ELD;
                                        }
                                        if (oid.equals(new OBJECT_IDENTIFIER(strings[10]))) {
                                            return SignatureType.ELN;
                                        }
                                        if (oid.equals(new OBJECT_IDENTIFIER(strings[6]))) {
                                            return SignatureType.PKCS7;
                                        }
                                        if (oid.equals(new OBJECT_IDENTIFIER(strings[12]))) {
                                            return SignatureType.TIMESTAMP_P7;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are printed, not rethrown, so callers of detectType only ever see the
            // default type.
            e.printStackTrace();
        }
        return SignatureType.XAdES_BES;
    }
    public static SignatureType detectUriType(URI uri) throws TransportException, IOException {
        InputStream uin = null;
        try {
            uin = DataReader.openStream(uri);
            return detectType(uin);
        }  catch (Exception ex) {
            // Any failure, including one from opening the stream, becomes a TransportException
            // with code 1300 that keeps only the message.
            throw new TransportException(ex.getMessage(),
                    1300);
        } finally {
            if (uin != null) {
                // When the ZIP path already closed the stream, this is a second close.
                uin.close();
            }
        }
    }
    public static SignatureType detectBytesType(byte[] bytes) throws IOException {
        InputStream is = null;
        try{
            is = new ByteArrayInputStream(bytes);
            return detectType(is);
        } finally {
            if (is != null){
                is.close();
            }
        }
    }
    public static SignatureType detectFileType(File file) throws IOException {
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return detectType(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    // decodes the string table: the first block uses key 12, the second key 114
    static{
        // Eighteen slots match the indices 0 to 17 used above.
        String[] decoded = new String[18];
        int index = 0;
        String raw = "";
        int rawLength = raw.length();
        // The first chunk's length is fixed; each later length is read from the text itself.
        int step = 3;
        int key = 12;
        // Starts at -1 because pos is incremented before each slice.
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            String chunk = raw.substring(pos, pos + step);
            char[] chars = chunk.toCharArray();
            int j = 0;
            do {
                char xorChar = chars[j];
                int maskVal;
                // The mask cycles through seven values by position within the chunk and is XORed
                // with the key and then with the character.
                switch (j % 7) {
                    case 0:
                        maskVal = 95;
                        break;
                    case 1:
                        maskVal = 120;
                        break;
                    case 2:
                        maskVal = 87;
                        break;
                    case 3:
                        maskVal = 54;
                        break;
                    case 4:
                        maskVal = 18;
                        break;
                    case 5:
                        maskVal = 61;
                        break;
                    default:
                        maskVal = 1;
                        break;
                }
                chars[j] = (char) (xorChar ^ (key ^ maskVal));
                j++;
            } while (j < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[index++] = new String(chars).intern();
            // Worked trace: with step 3 and pos 0, the chunk covers characters 0 to 2 and pos
            // becomes 3. The character there gives the next length, and the next pass increments
            // pos to 4, so that length character is skipped.
            pos += step;
            if (pos < rawLength) {
                // The character's numeric value becomes the next chunk length.
                step = raw.charAt(pos);
            } else if (secondBlock) {
                break;
            } else {
                // When the first block is used up, the second block starts with its own text,
                // first length, key and position.
                raw = "";
                rawLength = raw.length();
                step = 8;
                pos = -1;
                key = 114;
                secondBlock = true;
            }
        }
        strings = decoded;
    }
}
