/*
 * Guesses which signature container format a document uses by looking at its first bytes and, for
 * some formats, reading further into the same stream. All the logic is in the stream method; the
 * URI, file and byte-array methods only open a stream, pass it to that method and close it. The
 * checks run in a fixed order: text markers in the first ten characters after leading whitespace
 * is trimmed, ZIP entry names, a leading PAdES marker, an S/MIME test on a copy of the header, and
 * last a walk through an ASN.1 structure. Every marker string and object identifier comes from a
 * table that a static initializer decodes once, when the class loads. Any input that is not
 * recognized, and any exception thrown inside the stream method, gives XAdES_BES.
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

import pl.com.galmelix.text.SignatureInput;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

/**
 * All methods are static and share only the decoded lookup table, so no state carries over between
 * calls.
 */
public class SignatureDetector {
    
    /**
     * Detect signature type of a stream
     * 
     * @param input
     * 
     * @return detected signature type, XAdES_BES if the format is not recognized
     */
    public static SignatureType detectFromStream(InputStream input) {
        // Buffering adds mark/reset support, so the header can be read and then rewound for the
        // ZIP and ASN.1 passes even when the caller's stream cannot rewind.
        BufferedInputStream bFis = new BufferedInputStream(input);

        SignatureType result;
        String startOfDocument;

        try {

            byte[] buffer = new byte[4096];

            // The read limit of 5000 is larger than the 4096 bytes read next, so reset still works
            // after the header read.
            bFis.mark(5000);

            bFis.read(buffer, 0, 4096);
            // Scan buffer for header information

            InputStream headerBufferInputStream = new ByteArrayInputStream(buffer);

            // The header bytes are decoded with a charset named by a lookup entry; trimming
            // removes leading and trailing whitespace before the ten-character cut.
            startOfDocument = new String(buffer, lookupStrings[2]).trim();
            try {
                // If fewer than ten characters remain after trimming, the exception is printed and
                // rethrown, and the outer catch turns it into XAdES_BES.
                startOfDocument = startOfDocument.substring(0, 10);
            } catch (IndexOutOfBoundsException e) {
                System.out.println(lookupStrings[8] + startOfDocument + "");
                throw e;
            }
            
            // Both XML markers are matched case-insensitively anywhere within the first ten
            // characters.
            boolean headerMatchesXades = startOfDocument.toLowerCase().contains(lookupStrings[16]);

            if (headerMatchesXades || startOfDocument.toLowerCase().contains(lookupStrings[11])) {
                result = SignatureType.XAdES_BES;
            } else if (startOfDocument.startsWith(lookupStrings[10])) {

                // Rewinds to the first byte so that ZipInputStream reads the archive from its
                // start.
                bFis.reset();
                ZipInputStream zip = null;
                try {
                    zip = new ZipInputStream(bFis);
                    ZipEntry entry = zip.getNextEntry();
                    // Entries are scanned in archive order, and the first name that contains all
                    // three strings of either group decides the result; if no entry matches,
                    // control leaves the chain and reaches the XAdES_BES default.
                    while (entry != null) {

                        String resourceFileName = entry.getName();

                        if (resourceFileName.contains(lookupStrings[4])) {
                            if (resourceFileName.contains(lookupStrings[7])) {
                                if (resourceFileName.contains(lookupStrings[14])) {
                                    return SignatureType.ASICS_XADES_BES;
                                }
                            }
                        }

                        if (resourceFileName.contains(lookupStrings[13])) {
                            if (resourceFileName.contains(lookupStrings[5])) {
                                if (resourceFileName.contains(lookupStrings[9])) {
                                    return SignatureType.ASICS_CADES_BES;
                                }
                            }
                        }

                        entry = zip.getNextEntry();
                    }
                } finally {
                    if (zip != null) {
                        // Closing the zip stream also closes bFis and the caller's stream beneath
                        // it.
                        zip.close();
                    }
                }
            }
            // PAdES
            else if (startOfDocument.startsWith(lookupStrings[12])) {
                // Matched only as a prefix, unlike the XML markers, which may appear anywhere in
                // the ten characters.
                return SignatureType.PAdES;
            }
            // scan for S/MIME
            else if (SignatureInput.isSmime(headerBufferInputStream)) {
                // isSmime reads the separate in-memory copy of the header, so this test does not
                // move the position of bFis.
                return SignatureType.SMIME;
            }
            //scan for a CMS
            else {

                // Rewinds again because the header read left the stream 4096 bytes in.
                bFis.reset();
                // pkcs7 begins with a sequence

                Object sequenceTag = new ASN1Header(bFis).getTag();

                // ASN1Header reads only an element's tag and length and leaves the stream at its
                // contents, so each header read below steps into that element, while each template
                // decode consumes a whole element.
                if (sequenceTag.equals(SEQUENCE.TAG)) {

                    try {
                        // The cast expects the next element to be an OID; any other element makes
                        // the decode or the cast throw, and the catch below turns that into the
                        // default.
                        OBJECT_IDENTIFIER contentTypeOid = (OBJECT_IDENTIFIER) OBJECT_IDENTIFIER.getTemplate().decode(bFis);

                        // The walk continues only if the first OID equals lookup entry 0; the next
                        // element must then carry the tag built from 0.
                        if (contentTypeOid.equals(new OBJECT_IDENTIFIER(lookupStrings[0]))) {

                            //read further
                            Object integerTag = new ASN1Header(bFis).getTag();

                            if (integerTag.equals(new Tag(0L))) {

                                sequenceTag = new ASN1Header(bFis).getTag();

                                if (sequenceTag.equals(SEQUENCE.TAG)) {

                                    // The integer is decoded only to move past it; its value is
                                    // not used.
                                    INTEGER.getTemplate().decode(bFis);

                                    sequenceTag = new ASN1Header(bFis).getTag();

                                    if (sequenceTag.equals(SET.TAG)) {

                                        sequenceTag = new ASN1Header(bFis).getTag();

                                        if (sequenceTag.equals(SEQUENCE.TAG)) {

                                            // This OID is skipped without being checked; an
                                            // optional NULL right after it is passed over, so both
                                            // encodings lead to the same SEQUENCE check.
                                            OBJECT_IDENTIFIER.getTemplate().decode(bFis);
                                            sequenceTag = new ASN1Header(bFis).getTag();
                                            if (sequenceTag.equals(NULL.TAG)) {

                                                sequenceTag = new ASN1Header(bFis).getTag();
                                            }
                                            if (sequenceTag.equals(SEQUENCE.TAG)) {

                                                // This OID picks the result: lookup entries 6, 15, 1
                                                // and 3 map to ELS, ELD, PKCS7 and TIMESTAMP_P7; any
                                                // other value, or a tag mismatch at any earlier
                                                // level, ends at the XAdES_BES default.
                                                OBJECT_IDENTIFIER objectIdentifier = (OBJECT_IDENTIFIER) OBJECT_IDENTIFIER.getTemplate().decode(bFis);
                                                
                                                if (objectIdentifier.equals(new OBJECT_IDENTIFIER(lookupStrings[6]))) {
                                                    result = SignatureType.ELS;
                                                    return result;
                                                } else if (objectIdentifier.equals(new OBJECT_IDENTIFIER(lookupStrings[15]))) {
                                                    result = SignatureType.ELD;
                                                    return result;
                                                } else if (objectIdentifier.equals(new OBJECT_IDENTIFIER(lookupStrings[1]))) {
                                                    result = SignatureType.PKCS7;
                                                    return result;
                                                } else if (objectIdentifier.equals(new OBJECT_IDENTIFIER(lookupStrings[3]))) {
                                                    result = SignatureType.TIMESTAMP_P7;
                                                    return result;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }                        
                    } catch (Exception e) {
                        // Decode errors are only printed; the method still returns the default
                        // below.
                        e.printStackTrace();
                    }
                }
            }

            // Signature format UNKNOWN
            result = SignatureType.XAdES_BES;
            // Reached after an XML match, an unmatched ZIP archive, and every CMS path that does
            // not return early.
            return result;

        } catch (Exception e) {
            // Catches failures from the header read, the ten-character cut, ZIP reading and header
            // parsing alike, so callers get XAdES_BES instead of an exception.
            e.printStackTrace();
            result = SignatureType.XAdES_BES;
            return result;
        }
    }
     /**
     * Detect signature type of a URI
     * 
     * @param uri
     * 
     * @return detected signature type, XAdES_BES if the format is not recognized
     * 
     * @throws TransportException
     * @throws IOException 
     *  
     */
    public static SignatureType detectFromUri(URI uri) throws TransportException, IOException {

        InputStream is = null;
        SignatureType result;

        // Any exception from opening or detection is wrapped in a TransportException with code
        // 1300 that keeps only the message; the stream is closed afterwards in every case, and a
        // failing close surfaces as an IOException.
        try {
            is = DataReader.openStream(uri);
            result = SignatureDetector.detectFromStream(is);

        } catch (Exception e) {
            throw new TransportException(e.getMessage(), 1300);
        } finally {
            if (is != null) {
                is.close();
            }
        }

        return result;
    }
    /**
     * Detect signature type of a file
     * 
     * @param file
     * 
     * @return detected signature type, XAdES_BES if the format is not recognized
     * 
     * @throws IOException 
     *  
     */
    public static SignatureType detectFromFile(File file) throws IOException {

        InputStream is = null;
        SignatureType result;

        // A missing or unreadable file throws from the FileInputStream constructor before
        // detection starts; the stream is closed here because detectFromStream leaves it open on
        // every path except the ZIP scan.
        try {
            is = new FileInputStream(file);
            result = SignatureDetector.detectFromStream(is);
        }
        finally {
            if (is != null)
            {
                is.close();
            }
        }
        return result;
    }
    
    /**
     * Detect signature type of a byte sequence
     * 
     * @param bytes
     * 
     * @return detected signature type, XAdES_BES if the format is not recognized
     * 
     * @throws IOException 
     *  
     */
    public static SignatureType detectFromBytes(byte[] bytes) throws IOException
    {
        // create new byte array input stream
        InputStream is = null;
        SignatureType result;

        // The array is read in place rather than copied; closing a ByteArrayInputStream has no
        // effect, so the finally block only matches the other methods.
        try {
            is = new ByteArrayInputStream(bytes);
            result = SignatureDetector.detectFromStream(is);
        }
        finally {
            if (is != null)
            {
                is.close();
            }
        }
        return result;
    }
    
    
    /**
     * Holds the 17 decoded strings that detectFromStream reads by position; it is filled once by
     * the static initializer below.
     */
    private static final String[] lookupStrings;
    
    // Decodes the lookup strings: the first block is XOR-ed with key 54, the second with key 42
    static
    {
        String[] decoded = new String[17];
        int count = 0;
        String encoded = "";
        int length = "".length();
        // Length of the first chunk; the length of each later chunk is read from the character
        // that follows the previous chunk.
        int chunkLength = 20;
        // Starts at -1 because the loop increments before slicing; the same increment skips each
        // length character after the first chunk.
        int position = -1;
        int key = 54;
        boolean secondBlock = false;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by position within the chunk; with key 54,
                // index 9 gives mask 12 and XOR value 54 ^ 12 = 58, and with key 42 the same index
                // gives 38.
                switch (index % 7)
                {
                    case 0:
                        mask = 85;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 12;
                        break;
                    case 3:
                        mask = 113;
                        break;
                    case 4:
                        mask = 119;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning makes each decoded string the shared canonical instance.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // If characters remain in the current block, another chunk follows, and its length is
            // the code of the character at this position.
            if (position < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // Once the second block is used up the table is complete; otherwise the state is reset
            // for the second block, with a first chunk length of 21 and key 42.
            if (secondBlock)
            {
                break;
            }
            encoded = "";
            length = "".length();
            chunkLength = 21;
            position = -1;
            key = 42;
            secondBlock = true;
        }
        // The field is assigned only after decoding finishes, so the final field is set exactly
        // once.
        lookupStrings = decoded;
    }
}
