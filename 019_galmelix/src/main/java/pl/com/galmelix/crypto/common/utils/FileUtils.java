/*
 * Gathers static helpers for a crypto application: temp-file creation and tracking, size checks
 * against a 5 MB limit, URI and path string splitting, timestamp formatting and parsing in a fixed
 * time zone, hex and byte conversion, and a certificate summarizer. Every string constant,
 * including URI schemes, date patterns, message keys and file suffixes, is built once in the
 * static initializer and held in the strings array and the public final fields, and the other
 * methods read them from there. Temp files made by createTempFile or createNamedTempFile stay
 * listed in tempUris until deleteFile or deleteTempFiles removes them. describeCertificate parses
 * DER bytes with JSS and returns one CertificateAttribute per displayed field.
 */
package pl.com.galmelix.crypto.common.utils;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.asn1.ASN1Util;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.asn1.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.NullSafeComparator;

public class FileUtils {

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the isLarge checks use a strict greater-than, so a file
     * of exactly this size counts as not large.
     */
    public static final int MAX_FILE_SIZE = 5 * 1024 * 1024; // 5 MB

    public static final String SCHEME_PRIMARY;
    public static final String SCHEME_SECONDARY;
    public static final String SCHEME_FILE;
    public static final String ZIP_COMMENT_MARKER;

    /**
     * Set once by the static initializer and always ends with a separator there, so createTempFile
     * can pass it straight to new File as the target directory.
     */
    static String tempDir;

    public static final int BUFFER_SIZE = 10 * 1024; // 10 KB

    /**
     * Raw list of the URIs of temp files created here and not yet deleted, in creation order;
     * deleteFile and deleteTempFiles remove entries by equals on URI.
     */
    private static ArrayList tempUris;

    public static int mode;

    /**
     * Thirty-six constants looked up by index; their roles show only through use, e.g. [0] and [1]
     * are the date and time patterns, [2] the time zone id, [6] and [7] the temp suffix and
     * prefix, [9] the key algorithm passed to KeyFactory, [22] a charset name.
     */
    private final static String[] strings;

    static {
        // Each constant is produced by running its literal through decodeStrings and then
        // xorChars; strings is assigned only after all 36 slots are filled.
        String[] decoded = new String[36];
        ZIP_COMMENT_MARKER = xorChars(decodeStrings(""));
        SCHEME_PRIMARY = xorChars(decodeStrings(""));
        SCHEME_FILE = xorChars(decodeStrings(""));
        SCHEME_SECONDARY = xorChars(decodeStrings(""));
        decoded[0] = xorChars(decodeStrings(""));
        decoded[1] = xorChars(decodeStrings(""));
        decoded[2] = xorChars(decodeStrings(""));
        decoded[3] = xorChars(decodeStrings(""));
        decoded[4] = xorChars(decodeStrings(""));
        decoded[5] = xorChars(decodeStrings(""));
        decoded[6] = xorChars(decodeStrings(""));
        decoded[7] = xorChars(decodeStrings(""));
        decoded[8] = xorChars(decodeStrings(""));
        decoded[9] = xorChars(decodeStrings(""));
        decoded[10] = xorChars(decodeStrings(""));
        decoded[11] = xorChars(decodeStrings(""));
        decoded[12] = xorChars(decodeStrings(""));
        decoded[13] = xorChars(decodeStrings(""));
        decoded[14] = xorChars(decodeStrings(""));
        decoded[15] = xorChars(decodeStrings(""));
        decoded[16] = xorChars(decodeStrings(""));
        decoded[17] = xorChars(decodeStrings(""));
        decoded[18] = xorChars(decodeStrings(""));
        decoded[19] = xorChars(decodeStrings(""));
        decoded[20] = xorChars(decodeStrings(""));
        decoded[21] = xorChars(decodeStrings(""));
        decoded[22] = xorChars(decodeStrings(""));
        decoded[23] = xorChars(decodeStrings(""));
        decoded[24] = xorChars(decodeStrings(""));
        decoded[25] = xorChars(decodeStrings(""));
        decoded[26] = xorChars(decodeStrings(""));
        decoded[27] = xorChars(decodeStrings(""));
        decoded[28] = xorChars(decodeStrings(""));
        decoded[29] = xorChars(decodeStrings(""));
        decoded[30] = xorChars(decodeStrings(""));
        decoded[31] = xorChars(decodeStrings(""));
        decoded[32] = xorChars(decodeStrings(""));
        decoded[33] = xorChars(decodeStrings(""));
        decoded[34] = xorChars(decodeStrings(""));
        decoded[35] = xorChars(decodeStrings(""));
        strings = decoded;

        // The temp directory comes from one system property, falling back to a second when the
        // first is null or empty; if both are empty the RuntimeException aborts class
        // initialization, so every later use of FileUtils fails with an initializer error.
        tempDir = System.getProperty(xorChars(decodeStrings("")));
        if (NullSafeComparator.isEmpty(tempDir)) {
            tempDir = System.getProperty(xorChars(decodeStrings("")));
            if (NullSafeComparator.isEmpty(tempDir)) {
                throw new RuntimeException(strings[35]);
            }
        }

        // Appends File.separator unless the path already ends with one of the two checked
        // suffixes, so later code can use tempDir as a directory prefix without adding one.
        if (!tempDir.endsWith("") && !tempDir.endsWith("")) {
            tempDir += File.separator;
        }

        tempUris = new ArrayList();
    }

    /**
     * A URI without a scheme is a bare path and counts as local; otherwise it is local unless its
     * scheme matches SCHEME_PRIMARY or SCHEME_SECONDARY, ignoring case.
     */
    public static boolean isLocalUri(URI uri) {
        String scheme = uri.getScheme();

        if (scheme == (String)null) {
            return true;
        }

        return !(uri.getScheme().equalsIgnoreCase(SCHEME_PRIMARY) ||
            uri.getScheme().equalsIgnoreCase(SCHEME_SECONDARY));
    }

    /**
     * available() reports bytes readable without blocking, which is an estimate rather than the
     * full length; any exception makes the stream count as small.
     */
    public static boolean isLargeStream(FileInputStream fin) {
        try {
            return fin.available() > MAX_FILE_SIZE;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * File.length() returns 0 for a missing file, so a nonexistent path is never reported as
     * large.
     */
    public static boolean isLargeFile(File file) {
        return file.length() > MAX_FILE_SIZE;
    }

    /**
     * Only URIs with no scheme or with SCHEME_FILE reach the disk; any other scheme returns false
     * at once.
     */
    public static boolean isLargeUri(URI uri) throws URISyntaxException {
        URI u = uri;

        if (uri.getScheme() != (String)null) {
            if (! uri.getScheme().equalsIgnoreCase(SCHEME_FILE)) {
                return false;
            }
            // The URI is rebuilt from scheme, host and path alone, dropping query and fragment,
            // because new File(URI) rejects URIs that carry either.
            u = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), (String) null);
        } else {
            u = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), (String) null);
        }

        return isLargeFile(new File(u));
    }

    /**
     * The URI is taken before deletion and removed from tempUris whatever delete returns; since it
     * comes from the same File.toURI call used at creation, it equals the stored entry, and remove
     * is a no-op when the file was never tracked.
     */
    public static void deleteFile(File file) {
        URI uri = file.toURI();

        boolean result = file.delete();

        tempUris.remove(uri);
    }

    /**
     * Entries whose delete fails stay in tempUris, so a later call can try them again.
     */
    public static void deleteTempFiles() {
        for (int i = 0; i < tempUris.size(); i++) {
            URI uri = (URI) tempUris.get(i);
            File file = new File(uri);
            boolean result = file.delete();

            if (result) {
                tempUris.remove(i);
            }
        }
    }

    /**
     * File.createTempFile picks a unique name from prefix strings[7] and suffix strings[6] inside
     * tempDir; an IOException is only printed, not rethrown.
     */
    public static File createTempFile() {
        String temp = tempDir;
        String prefix = strings[7];
        File dir = new File(temp);
        File file = null;

        try {
            file = File.createTempFile(prefix, strings[6], dir);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // Recording the URI is what lets deleteTempFiles find this file later.
        tempUris.add(file.toURI());

        return file;
    }

    /**
     * Same steps as createTempFile but with the caller's prefix; File.createTempFile throws
     * IllegalArgumentException for a prefix under three characters, and only IOException is caught
     * here.
     */
    public static File createNamedTempFile(String prefix) {
        String temp = tempDir;
        File dir = new File(temp);
        File file = null;

        try {
            file = File.createTempFile(prefix, strings[6], dir);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        tempUris.add(file.toURI());

        return file;
    }


    /**
     * Reads the system property named by strings[34], parses at most its first two tokens as
     * integers and returns false when the first exceeds 1 or the second exceeds 4; e.g. tokens 1
     * and 4 give true, 1 and 5 give false, 2 gives false. A non-numeric token throws
     * NumberFormatException.
     */
    public static boolean isJavaVersionOk() {
        String version = System.getProperties().getProperty(strings[34]);
        StringTokenizer tokenizer = new StringTokenizer(version, "");
        int[] ver = new int[tokenizer.countTokens()];

        int i = 0;

        while (tokenizer.hasMoreElements()) {
            ver[i] = Integer.parseInt(tokenizer.nextToken());
            // Parsing stops after two tokens; any further slots in ver keep their default 0, and
            // the check loop below breaks at index 2 anyway.
            if (++i == 2)
                break;
        }
        boolean result = true;

        for (i = 0; i < ver.length; i++) {
            if (i == 0) {
                if (ver[i] > 1) {
                    result = false;
                    break;
                }
            } else if (i == 1) {
                if (ver[i] > 4) {
                    result = false;
                    break;
                }
            } else {
                break;
            }
        }

        return result;
    }

    /**
     * Formats the current moment with the date pattern and the time pattern, both in time zone
     * strings[2], and joins them; the result equals formatTimestamp(new Date()).
     */
    public static String getCurrentTimestamp() {
        GregorianCalendar calendar = new GregorianCalendar();

        SimpleDateFormat format = new SimpleDateFormat(strings[0]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String date = format.format(calendar.getTime()) + "";

        SimpleDateFormat format1 = new SimpleDateFormat(strings[1]);
        format1.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String time = format1.format(calendar.getTime());

        return date + time + "";
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance is ever shared
     * between threads.
     */
    public static String formatTimestamp(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[0]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String date1 = format.format(date) + "";

        SimpleDateFormat format1 = new SimpleDateFormat(strings[1]);
        format1.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String time = format1.format(date);

        return date1 + time + "";
    }

    /**
     * Returns false when either array is null, even if both are, and false on any length
     * difference before comparing bytes in order.
     */
    public static boolean bytesEqual(byte[] t1, byte[] t2) {
        if (t1 == null || t2 == null) return false;

        if (t1.length != t2.length) return false;

        for (int i = 0; i < t1.length; i++) {
            if ((t1[i]) != t2[i])
                return false;
        }
        return true;
    }

    /**
     * Writes the bytes through DumpOutputStream into an in-memory buffer and returns that buffer
     * as text in the platform default charset.
     */
    public static String dumpBytes(byte[] buffer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pl.com.galmelix.crypto.provider.DumpOutputStream dump = new pl.com.galmelix.crypto.provider.DumpOutputStream(new PrintStream(out));

        dump.write(buffer);
        dump.flush();

        return out.toString();
    }

    /**
     * BigInteger.toByteArray gives the minimal two's-complement form, which adds a leading zero
     * byte when the top bit is set; e.g. "FF" yields {0x00, 0xFF}, length 2 * 2 = 4 differs from
     * 2, so one byte is copied from offset 1, giving {0xFF}. "7F" yields {0x7F} and is returned as
     * is.
     */
    public static byte[] hexToBytes(String hex) {
        BigInteger b = new BigInteger(hex, 16);
        byte[] t1 = b.toByteArray();

        if (t1.length*2 != hex.length()) {
            t1 = new byte[hex.length()/2];
            // drops the leading sign byte added by BigInteger
            for (int i = 0; i < t1.length; i++) {
                t1[i] = b.toByteArray()[i+1];
            }

            return t1;
        }

        return t1;
    }

    /**
     * Adding 256 to the unsigned byte gives a value from 0x100 to 0x1FF, and substring(1) drops
     * the leading 1 so every byte yields exactly two digits; e.g. -1 becomes 255, then 511, "1ff",
     * and "FF", while 5 becomes "105" and then "05". An empty array gives "".
     */
    public static String bytesToHex(byte[] b) {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < b.length; i++) {
            sb.append(Integer.toHexString(256 + (b[i] & 0xff)).substring(1).toUpperCase());
        }

        return sb.toString();
    }

    /**
     * Keeps characters 0 to 9 and 11 to 18, drops the character at index 10 and anything after
     * index 18, then parses the joined text with pattern strings[3] in zone strings[2]; an input
     * shorter than 19 characters throws StringIndexOutOfBoundsException.
     */
    public static Date parseDateTime(String s) throws ParseException {
        Date date = null;

        String dateString = s.substring(0, 10);
        String timeString = dateString + s.substring(11, 19);

        SimpleDateFormat format = new SimpleDateFormat(strings[3]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));

        date = format.parse(timeString);

        return date;
    }

    /**
     * Unlike the timestamp helpers, no time zone is set, so the JVM default zone applies.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[4]);
        String date1 = format.format(date);


        return date1;
    }

    /**
     * Same steps and patterns as formatTimestamp, so both return equal text for the same Date.
     */
    public static String formatTimestampAlt(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[0]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String date1 = format.format(date) + "";

        SimpleDateFormat format1 = new SimpleDateFormat(strings[1]);
        format1.setTimeZone(TimeZone.getTimeZone(strings[2]));
        String time = format1.format(date);

        return date1 + time + "";
    }

    /**
     * Cuts the file name at the last occurrence of the searched literal, but only when it sits
     * past index 0; a name that starts with it or lacks it is returned whole.
     */
    public static String stripLastSegment(String s) {
        String filename = getFileName(s);
        int i = filename.lastIndexOf("");

        return ((i != -1) && (i > 0))
            ? filename.substring(0, i)
            : filename;
    }

    /**
     * The returned suffix includes the found literal itself; a name without it yields "".
     */
    public static String getExtension(String s) {
        String filename = getFileName(s);
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? ""
            : filename.substring(i, filename.length());
    }

    /**
     * Returns the normalized text up to and including the last match; with no match it returns the
     * caller's original string, not the normalized one, whereas getDirectoryPath returns "" in
     * that case.
     */
    public static String getParentPath(String s) {
        String filename = normalizePath(s);
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? s
            : filename.substring(0, i + 1);
    }

    /**
     * Works on the whole uri.toString(), so scheme and authority stay in the result, and no
     * normalization is applied.
     */
    public static String getParentUriPath(URI uri) {
        String filename = uri.toString();
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(0, i + 1);
    }

    public static String getDirectoryPath(String s) {
        String filename = normalizePath(s);
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? "" 
            : filename.substring(0, i + 1);
    }

    /**
     * Uses the decoded path, whereas getFileNameAscii works on the whole escaped URI string and
     * getRawFileName on the undecoded path.
     */
    public static String getFileNameFromUri(URI uri) {
        String filename = normalizePath(uri.getPath());
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(i + 1);
    }

    public static  String getFileNameAscii(URI uri) {
        String filename = normalizePath(uri.toASCIIString());
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(i + 1);
    }

    public static String getRawFileName(URI uri) {
        String filename = normalizePath(uri.getRawPath());
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(i + 1);
    }
    
    
    /**
     * Same split as getFileName but on the string as given, without normalizePath.
     */
    public static String getLastSegment(String filename) {
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(i + 1);
    }

    /**
     * File.getName keeps only the last path element; the suffix test runs on a lowercase copy so
     * it ignores case, and the length guards leave at least two characters, e.g. an 8-character
     * name ending in strings[33] yields its first 2 characters.
     */
    public static String getBaseFileName(URI uri) {
        String filename = new File(uri.getPath()).getName();
        String filenameLower = filename.toLowerCase();

        if (filenameLower.endsWith(strings[33]) && filenameLower.length() > 7) {
            return filename.substring(0, filename.length() - 6);
        }

        if (filenameLower.endsWith(strings[32]) && filenameLower.length() > 5) {
            return filename.substring(0, filename.length() - 4);
        }

        return filename;
    }
    
    public static String getFileName(String path) {
        String filename = normalizePath(path);
        int i = filename.lastIndexOf("");

        return (i == -1)
            ? filename
            : filename.substring(i + 1);
    }

    /**
     * Copies s one character at a time, replacing any character equal to the match literal with
     * the replacement literal; the path helpers call it first so their lastIndexOf searches all
     * run on the same normalized text.
     */
    public static String normalizePath(String s) {
        String filename = "";

        for (int i = 0; i < s.length(); i++) {
            String s1 = s.substring(i, i + 1);

            filename = (s1.equals(""))
                    ? filename + ""
                    : filename + s.substring(i, i + 1);
        }

        return filename;
    }
    
    /**
     * The URI constructor throws URISyntaxException for text that breaks URI syntax, such as an
     * unescaped space.
     */
    public static URI toUri(String path) throws URISyntaxException {
        return new URI(path);
    }

    /**
     * Appends the literal unless its last occurrence is already the final character of the
     * normalized path.
     */
    public static String ensureTrailingSeparator(String path) {
        String filename = normalizePath(path);
        int i = filename.lastIndexOf("");

        if (i != filename.length() - 1) {
            return filename + "";
        }

        return filename;
    }

    /**
     * Returns true for directories as well as files.
     */
    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Decodes the DER bytes with the JSS Certificate template and collects attributes in a fixed
     * order: version, serial in hex and decimal, signature algorithm, issuer, validity bounds,
     * subject, public key, up to five optional extensions, signature and SHA-1 thumbprint. Any
     * exception replaces the whole list with one error attribute, so the result is never null or
     * empty.
     */
    public static CertificateAttribute[] describeCertificate(byte[] certBytes) {
        ArrayList result = null;
        CertificateAttribute attrib = null;

        try {
            result = new ArrayList();
            Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certBytes);

            // X.509 stores the version zero-based, so a v3 certificate encodes 2 and is shown as
            // "3".
            int cv = cert.getInfo().getVersion().getNumber();
            attrib = new CertificateAttribute(MessageManager.getMessage(strings[23]),
                    "" + (cv + 1),
                    "" + (cv + 1)
            );
            result.add(attrib);

            byte[] serialNumBytes = cert.getInfo().getSerialNumber().toByteArray();
            String serialNum = "";

            // Negative bytes get 256 added so each prints as 0 to 255, e.g. -1 becomes "ff"; each
            // byte is followed by a space, and the sign byte that toByteArray may prepend is shown
            // too.
            for (int i = 0; i < serialNumBytes.length; i++) {
                int val = serialNumBytes[i];

                if (val < 0) {
                    val = 256 + serialNumBytes[i];
                }

                String s = Integer.toHexString(val);

                if (s.length() < 2) {
                    s = "" + s;
                }

                serialNum = serialNum + s + " ";
            }

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[19]), serialNum, serialNum);
            result.add(attrib);

            serialNum = cert.getInfo().getSerialNumber().toString();
            attrib = new CertificateAttribute(MessageManager.getMessage(strings[16]), serialNum, serialNum);
            result.add(attrib);

            String sigAlgorithm = "";
            OBJECT_IDENTIFIER sigAlgOID = cert.getInfo().getSignatureAlgId().getOID();
            
            // One known OID is shown by the name in strings[30]; every other algorithm appears as
            // its dotted OID.
            sigAlgorithm = (sigAlgOID.equals(new OBJECT_IDENTIFIER(strings[21]))) ? strings[30] : sigAlgOID.toDottedString();
            
            
            attrib = new CertificateAttribute(MessageManager.getMessage(strings[28]), sigAlgorithm, sigAlgorithm);
            result.add(attrib);

            // Both issuer values come from the same getRFC1485 call, so the full and readable
            // forms are identical; the subject below works the same way.
            String issuerFull = cert.getInfo().getIssuer().getRFC1485();
            String issuerReadable = cert.getInfo().getIssuer().getRFC1485();

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[27]), issuerFull, issuerReadable);
            result.add(attrib);

            // formatDateAlt uses the JVM default time zone, so the validity dates shift with the
            // host's zone.
            String notBefore = formatDateAlt(cert.getInfo().getNotBefore());

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[18]), notBefore, notBefore);
            result.add(attrib);

            String notAfter = formatDateAlt(cert.getInfo().getNotAfter());

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[24]), notAfter, notAfter);
            result.add(attrib);

            String subjectFull = cert.getInfo().getSubject().getRFC1485();
            String subjectReadable = cert.getInfo().getSubject().getRFC1485();

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[20]), subjectFull, subjectReadable);
            result.add(attrib);

            String keyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] keyBytes = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

            // For RSA keys the encoded SubjectPublicKeyInfo is fed back through KeyFactory to read
            // the modulus; e.g. a 2048-bit key shows as the algorithm, strings[17] and "2048".
            if (keyAlgorithm.equalsIgnoreCase(strings[9])) {
                X509EncodedKeySpec ks = new X509EncodedKeySpec(keyBytes);
                RSAPublicKey key =
                (RSAPublicKey) KeyFactory.getInstance(strings[9]).generatePublic(ks);

                keyAlgorithm += strings[17] + key.getModulus().bitLength() + "";
            }

            String pk = "";

            for (int i = 0; i < keyBytes.length; i++) {
                int b = keyBytes[i];

                if (b < 0) {
                    b = 256 + keyBytes[i];
                }
                String s = Integer.toHexString(b);


                if (s.length() < 2) {
                    s = "" + s;
                }

                pk = pk + s + " ";
            }

            // The attribute's value is the algorithm text and its detail the spaced hex of the
            // whole encoded key.
            attrib = new CertificateAttribute(MessageManager.getMessage(strings[12]), keyAlgorithm, pk);
            result.add(attrib);

            // CertificateUtils returns null when the certificate lacks the extension, and such
            // entries are simply left out.
            attrib = CertificateUtils.getAttributeValue(cert.getInfo(), strings[25]);

            if (attrib != (CertificateAttribute) null) {
                result.add(attrib);
            }

            attrib = CertificateUtils.getAttributeValue(cert.getInfo(), strings[8]);

            if (attrib != (CertificateAttribute) null) {
                result.add(attrib);
            }

            attrib = CertificateUtils.getAttributeValue(cert.getInfo(), strings[13]);

            if (attrib != (CertificateAttribute) null) {
                result.add(attrib);
            }

            attrib = CertificateUtils.getAttributeValue(cert.getInfo(), strings[29]);

            if (attrib != (CertificateAttribute) null) {
                result.add(attrib);
            }

            attrib = CertificateUtils.getAttributeValue(cert.getInfo(), strings[26]);

            if (attrib != (CertificateAttribute) null) {
                result.add(attrib);
            }

            // The signature entry carries the fixed text strings[14], not bytes taken from the
            // certificate.
            String sig = strings[14];

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[10]), sig, sig);
            result.add(attrib);

            String thumbprint = "";
            // The thumbprint is the SHA-1 digest of the input bytes exactly as passed, printed as
            // spaced hex like the serial; only this attribute gets type 3.
            byte[] fpb = new PublicProvider().hashMessage(certBytes, SupportedDigestAlgorithm.SHA1);

            for (int i = 0; i < fpb.length; i++) {
                int b = fpb[i];

                if (b < 0) {
                    b = 256 + fpb[i];
                }
                String s = Integer.toHexString(b);


                if (s.length() < 2) {
                    s = "" + s;
                }

                thumbprint = thumbprint + s + " ";
            }

            attrib = new CertificateAttribute(MessageManager.getMessage(strings[15]), thumbprint, thumbprint);
            attrib.setType(3);

            result.add(attrib);
        } catch (Exception e) {
            // The stack trace is captured in memory and decoded with the charset named by
            // strings[22], falling back to the default charset; e.getMessage() may be null.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(out));

            result = new ArrayList();

            try {
                attrib = new CertificateAttribute(MessageManager.getMessage(strings[11]), e.getMessage(), new String(out.toByteArray(), strings[22]));
            } catch (UnsupportedEncodingException uee) {
                attrib = new CertificateAttribute(MessageManager.getMessage(strings[11]), e.getMessage(), new String(out.toByteArray()));
            }

            result.add(attrib);
        }

        return (CertificateAttribute[]) result.toArray(new CertificateAttribute[result.size()]);
    }
    
    /**
     * For the two remote schemes the result starts with scheme, strings[5] and authority; then
     * path and any non-empty query follow, and one leading character is dropped when the result
     * starts with the checked literal.
     */
    public static String toPathWithQuery(URI uri) {
        String result = "";

        if (uri.getScheme() != (String) null) {
            if (uri.getScheme().equalsIgnoreCase(SCHEME_PRIMARY) ||
                uri.getScheme().equalsIgnoreCase(SCHEME_SECONDARY)) {
                result = uri.getScheme() + strings[5] + uri.getAuthority();
            }
        }

        result += uri.getPath();

        if (uri.getQuery() != (String) null) {
            if (uri.getQuery().length() > 0)
                result += "" + uri.getQuery();
        }

        boolean isStrip = result.startsWith("");

        return (isStrip) ? result.substring(1, result.length()) : result;
    }
    
    /**
     * Returns the entry name only when the archive holds exactly one entry whose comment equals
     * ZIP_COMMENT_MARKER; equals on the marker makes a null comment just a mismatch.
     */
    public static String readZipEntryComment(File f) throws IOException {
        ZipFile zipFile = null;
    
        try {
            try {
                zipFile = new ZipFile(f);
    
                if (zipFile.size() == 1) {
                    ZipEntry zipEntry = (ZipEntry) zipFile.entries().nextElement();
                    String comment = zipEntry.getComment();
    
                    return (ZIP_COMMENT_MARKER.equals(comment)) ? zipEntry.getName() : null;
                }
            } catch (ZipException ze) {
                // not a readable ZIP archive
            }
        } finally {
            if (zipFile != (ZipFile) null) {
                zipFile.close();
            }
        }
    
        return (String) null;
    }   
    
    /**
     * Reads the file named by strings[31] in one call, describes it as a certificate and prints
     * each attribute name.
     */
    public static void main(String[] args) throws Exception {
        String filename = strings[31];
        File f = new File(filename);
        byte[] bytes = new byte[(int) f.length()];
        FileInputStream fin = new FileInputStream(f);

        fin.read(bytes);
        fin.close();

        CertificateAttribute[] result = describeCertificate(bytes);

        for (int i = 0; i < result.length; i++) {
            System.out.println(result[i].getName());
        }
    }

    /**
     * Same pattern and default time zone as formatDate.
     */
    public static String formatDateAlt(Date date) {
        SimpleDateFormat format = new SimpleDateFormat(strings[4]);
        String date1 = format.format(date);

        return date1;
    }

    /**
     * Same slicing and parsing as parseDateTime.
     */
    public static Date parseDateTimeAlt(String s) throws ParseException {
        Date date = null;

        String dateString = s.substring(0, 10);
        String timeString = dateString + s.substring(11, 19);

        SimpleDateFormat format = new SimpleDateFormat(strings[3]);
        format.setTimeZone(TimeZone.getTimeZone(strings[2]));

        date = format.parse(timeString);

        return date;
    }

    // first step of the string decoding: a single character is XORed with ':'
    private static char[] decodeStrings(String plainText) {
        // Arrays of two or more characters come back unchanged, so for them only xorChars alters
        // the text; the returned array is the one from toCharArray, which xorChars then edits in
        // place.
        char[] text = plainText.toCharArray();
        int length;

        do {
            length = text.length;
            if (length >= 2) {
                return text;
            }
        } while (length == 0);

        text[0] ^= ':';
        return text;
    }
    
    // second step of the string decoding: XOR with a five-value cyclic key
    private static String xorChars(char[] text) {
        int i = 0;

        do {
            // The key cycles with i % 5 through 32, 104, 86, 118 and ':' (58); e.g. index 7 gives
            // 7 % 5 = 2 and is XORed with 86. XOR with the same key twice restores the original
            // character.
            text[i] ^= (char) ((i%5==0) ? 32 : ((i%5==1) ? 104 : ((i%5==2) ? 86 : ((i%5==3) ? 118 : ':'))));
            i++;
        } while (i < text.length);

        // Interning puts the result in the JVM string pool, so equal constants share one String
        // object.
        return new String(text).intern();
    }
    
}
