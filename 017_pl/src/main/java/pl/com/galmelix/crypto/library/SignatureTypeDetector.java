/*
 * Guesses which signature container a byte source holds by looking at its start. Text markers in
 * the first bytes pick XAdES, PAdES or S/MIME; otherwise the stream is rewound and its DER
 * structure is walked to tell ELS, PKCS#7 and time-stamp tokens apart. The public detectFromUri,
 * detectFromBytes and detectFromFile only open a stream and hand it to detectFromStream, which
 * falls back to XAdES_BES whenever no check matches or anything fails. The comparison constants
 * live in strings, filled once by the static block, and detectFromBytes and detectFromFile also
 * read and update the shared SupportedDigestAlgorithm.flowFlag and XmlNodeHolder.flowCounter.
 */
package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;

import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.INTEGER;

import pl.com.galmelix.smime.Pkcs7Container;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XmlNodeHolder;

public class SignatureTypeDetector {

    /**
     * Constants used by the checks below, addressed by index; class initialisation runs the static
     * block at the end of the class before any detect method can read them.
     */
    private static final String[] strings;

    /**
     * Never throws: every failure, including a stream too short for the checks, ends in the final
     * XAdES_BES return, so callers cannot tell unrecognised data from unreadable data.
     */
    private static SignatureType detectFromStream(InputStream is) {
        boolean flowFlag = SupportedDigestAlgorithm.flowFlag;
        BufferedInputStream bis = new BufferedInputStream(is);
        try {
            // Odczyt naglowka
            byte header[] = new byte[4096];
            // The mark limit of 5000 exceeds the 4096 bytes read next, so reset() below can still
            // rewind to the first byte for the DER walk.
            bis.mark(5000);
            // A single read may return fewer than 4096 bytes; the unused tail of header then stays
            // zero, and the count returned is not checked.
            bis.read(header, 0, header.length);
            // XAdES
            ByteArrayInputStream bais = new ByteArrayInputStream(header);
            String headerString = new String(header, strings[1]);
            // trim() drops leading and trailing characters up to space, including the zero padding
            // of a short read; if fewer than ten characters remain, substring(0, 10) throws and
            // the outer catch yields XAdES_BES.
            headerString = headerString.trim();
            // Two markers, each looked for case-insensitively within the first ten characters,
            // both lead to XAdES_BES; each later branch is tried only when all earlier ones fail.
            if (headerString.substring(0, 10).toLowerCase().contains(strings[7])) {
                return SignatureType.XAdES_BES;
            } else if (headerString.substring(0, 10).toLowerCase()
                .contains(strings[3])) {
                return SignatureType.XAdES_BES;
            } else if (headerString.regionMatches(true, 0, 
                strings[0], 0, 5)) {
                // Reached when the first five characters match the marker in strings[0], ignoring
                // case.
                return SignatureType.PAdES;
            } else if (Pkcs7Container.isSmime(bais)) {
                // The S/MIME check reads only bais, a copy of the header bytes, so it does not
                // move bis.
                return SignatureType.SMIME;
            } else {
                // Rewinds to the mark so the DER parser starts at the first byte rather than after
                // the bytes already read.
                bis.reset();
            }
            // PKCS#7, ELS lub TimeStamp
            {
                // ASN1Header consumes only the tag and length of the outer element, leaving the
                // stream at its contents; a start other than SEQUENCE ends detection with the
                // default.
                ASN1Header derReader = new ASN1Header(
                    bis);
                if (!derReader.getTag()
                    .equals(SEQUENCE.TAG)) {
                    return SignatureType.XAdES_BES;
                }
                // Dlugosc -1 oznacza dlugosc nieokreslona
                if (bis.available() < derReader.getContentLength()) {
                    // A definite length larger than what the stream reports as available marks
                    // truncated or foreign data; -1, the indefinite length, is let through because
                    // its size cannot be checked up front.
                    if (derReader.getContentLength() != -1) {
                        return SignatureType.XAdES_BES;
                    }
                }
                // Kolejne elementy struktury ASN.1 az do identyfikatora typu zawartosci
                try {
                    // Each ASN1Header read steps into a constructed element and each readFully
                    // consumes a whole element, so the checks follow the nesting: content type
                    // OID, tag number 0 holding the content, a SEQUENCE, a version INTEGER, a SET,
                    // and inside it a SEQUENCE with an algorithm OID and NULL parameters. Any
                    // element out of place returns XAdES_BES.
                    OBJECT_IDENTIFIER oid = (OBJECT_IDENTIFIER) ASN1Util.readFully(OBJECT_IDENTIFIER.getTemplate(),
                        bis);
                    // Only the content type held in strings[2] continues the walk; any other OID
                    // ends detection here.
                    if (!oid.equals(new OBJECT_IDENTIFIER(strings[2]))) {
                        return SignatureType.XAdES_BES;
                    }
                    derReader = new ASN1Header(bis);
                    if (!derReader.getTag()
                        .equals(new Tag(0L))) {
                        return SignatureType.XAdES_BES;
                    }
                    derReader = new ASN1Header(bis);
                    if (!derReader.getTag()
                        .equals(SEQUENCE.TAG)) {
                        return SignatureType.XAdES_BES;
                    }
                    // The INTEGER is read and discarded; only its presence at this position
                    // matters.
                    ASN1Util.readFully(INTEGER.getTemplate(),
                        bis);
                    derReader = new ASN1Header(bis);
                    if (!derReader.getTag()
                        .equals(SET.TAG)) {
                        return SignatureType.XAdES_BES;
                    }
                    derReader = new ASN1Header(bis);
                    if (!derReader.getTag()
                        .equals(SEQUENCE.TAG)) {
                        return SignatureType.XAdES_BES;
                    }
                    // The algorithm OID is skipped without comparison, so any algorithm passes,
                    // but it must be followed by an explicit NULL.
                    ASN1Util.readFully(OBJECT_IDENTIFIER.getTemplate(),
                        bis);
                    derReader = new ASN1Header(bis);
                    if (!derReader.getTag()
                        .equals(NULL.TAG)) {
                        return SignatureType.XAdES_BES;
                    }
                    // The next element must be a SEQUENCE whose leading OID picks the result, with
                    // the first of the three comparisons that matches winning; no match, or no
                    // SEQUENCE here, falls through to XAdES_BES.
                    derReader = new ASN1Header(bis);
                    if (derReader.getTag()
                        .equals(SEQUENCE.TAG)) {
                        oid = (OBJECT_IDENTIFIER) ASN1Util.readFully(OBJECT_IDENTIFIER.getTemplate(),
                            bis);
                        if (oid.equals(new OBJECT_IDENTIFIER(strings[6]))) {
                            return SignatureType.ELS;
                        }
                        if (oid.equals(new OBJECT_IDENTIFIER(strings[5]))) {
                            return SignatureType.PKCS7;
                        }
                        if (oid.equals(new OBJECT_IDENTIFIER(strings[4]))) {
                            return SignatureType.TIMESTAMP_P7;
                        }
                    }
                } catch (Exception e) {
                    // Parse errors in the walk are printed and then fall through to the XAdES_BES
                    // default instead of reaching the caller.
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
        }
        return SignatureType.XAdES_BES;
    }

    /**
     * Wykrywa rodzaj sygnatury na podstawie jej zawartosci. Publiczna
     * metoda klasy.
     * 
     * @param url Adres kontenera jednostki w sieci
     * @return Rodzaj sygnatury
     * @throws IOException Blad podczas dostepu do danych
     * @see SignatureType
     */
    public static SignatureType detectFromUri(URI url) throws TransportException, IOException {
        boolean flowFlag = SupportedDigestAlgorithm.flowFlag;
        InputStream is = null;
        HttpURLConnection helper = null;
        // A URI with a non-empty scheme other than the one in strings[8] is read through
        // DataReader's connection, which finally disconnects even when detection returns from
        // inside the try.
        if ((url.getScheme() != null) && (url.getScheme().length() != 0) 
                && !(url.getScheme().equalsIgnoreCase(strings[8]))) {
            try {
                helper = DataReader.openUriConnection(url);
                is = helper.getInputStream();
                return detectFromStream(is);
            } finally {
                if (helper != null) {
                    helper.disconnect();
                }
            }
        }
        // A missing or empty scheme, or the excluded one, treats only the path part as a local
        // file, so any query or fragment is ignored.
        return detectFromFile(new File(url.getPath()));
    }

    /**
     * Wykrywa rodzaj sygnatury na podstawie jej zawartosci. Publiczna
     * metoda klasy.
     * 
     * @param bytes Bajty kontenera z sygnatura
     * @return Rodzaj sygnatury
     * @throws IOException Blad podczas dostepu do danych
     * @see SignatureType
     */
    public static SignatureType detectFromBytes(byte[] bytes) 
            throws IOException {
        boolean flowFlag = SupportedDigestAlgorithm.flowFlag;
        InputStream is = null;
        SignatureType toret;
        try {
            is = new ByteArrayInputStream(bytes);
            toret = detectFromStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // When XmlNodeHolder.flowCounter is non-zero, the shared flag is set to the opposite of
        // the value read on entry, which changes what every later reader of that flag sees.
        if (XmlNodeHolder.flowCounter != 0) {
            SupportedDigestAlgorithm.flowFlag = !flowFlag;
        }
        return toret;
    }

    /**
     * Wykrywa rodzaj sygnatury na podstawie jej zawartosci. Publiczna
     * metoda klasy.
     * 
     * @param file Plik z danymi
     * @return Rodzaj sygnatury
     * @throws IOException Blad podczas dostepu do danych
     * @see SignatureType
     */
    public static SignatureType detectFromFile(File file) throws IOException {
        boolean flowFlag = SupportedDigestAlgorithm.flowFlag;
        InputStream is = null;
        SignatureType toret;
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            toret = detectFromStream(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // Each call made while the shared flag is set increments XmlNodeHolder.flowCounter, which
        // in turn enables the flag flip in detectFromBytes.
        if (flowFlag) {
            XmlNodeHolder.flowCounter++;
        }
        return toret;
    }

    // Odszyfrowanie stalych tekstowych
    static {
        // Each entry becomes a constant by XORing every character with a mask picked by its
        // position modulo 5; for example, the character at index 7 uses 94, because 7 % 5 = 2.
        String[] encoded = {
            "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] cs = encoded[n].toCharArray();
            for (int k = 0; k < cs.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    default:
                        mask = 41;
                        break;
                }
                cs[k] = (char) (cs[k] ^ mask);
            }
            // intern() returns the pooled instance, so equal constants share one String object.
            decoded[n] = new String(cs).intern();
        }
        strings = decoded;
    }
}
