/*
 * Gathers static helpers for temporary files, timestamps, path and URI name splitting, hex and
 * Base64 text, and for rendering a DER-encoded X.509 certificate as a list of CertificateField
 * display entries. The static initializer runs first: it fills the lookupStrings table and the
 * scheme and marker constants through xorChars and xorString, then resolves tempDir from system
 * properties. Most other methods read patterns, time zone IDs, labels and suffixes from that table
 * by index. The create methods put each new file's URI into the shared tempFiles list, and
 * deleteTempFile and deleteTempFiles take entries out of it again.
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
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.Base64EncoderStream;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.StringUtil;

public class FileUtils
{
    public static final int     bufferSize = 4096;
    /**
     * Holds 40 entries, indices 0 to 39, set once in the static block; callers pick entries by
     * fixed index, so reordering the array changes what every caller receives.
     */
    private static final String lookupStrings[];
    /**
     * Compared case-insensitively with URI schemes by isExternalUri and getUriKey, together with
     * secondarySchemeName.
     */
    public static final String  primarySchemeName;
    public static final String  secondarySchemeName;
    /**
     * The only scheme besides a missing one that isLargeUri checks on disk.
     */
    public static final String  jarSchemeName;
    /**
     * Directory for every file made by the create methods; after static initialization it ends
     * with a separator unless it already ended with one of the two accepted literals.
     */
    static String               tempDir;
    /**
     * Raw list of java.net.URI values, one per created file, kept so deleteTempFiles can remove
     * leftovers later; it is a plain ArrayList with no locking.
     */
    private static ArrayList    tempFiles;
    /**
     * Entry comment that readMarkedZipName requires before it reports an archive's single entry
     * name.
     */
    public static final String  markerComment;
    /** The obfuscator's flag its callers test (never set: false). */
    public static boolean       debugFlag;

    /**
     * Order matters here: lookupStrings must be filled before the temp directory check, because
     * its failure message is entry 39.
     */
    static
    {
        secondarySchemeName = xorString(xorChars(""));
        primarySchemeName = xorString(xorChars(""));
        jarSchemeName = xorString(xorChars(""));
        markerComment = xorString(xorChars(""));

        lookupStrings = (new String[] { xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")), xorString(xorChars("")),
                xorString(xorChars("")), xorString(xorChars("")) });

        // temp directory comes from a system property, with a second property as fallback
        tempDir = System.getProperty(xorString(xorChars("")));

        // Falls back to a second property only when the first is unset or empty.
        if (StringUtil.isEmpty(tempDir))
        {
            tempDir = System.getProperty(xorString(xorChars("")));

            if (StringUtil.isEmpty(tempDir))
            {
                // Throwing from a static initializer surfaces as ExceptionInInitializerError, and
                // later uses of the class then fail with NoClassDefFoundError, so no method works
                // without a temp directory.
                throw new RuntimeException(FileUtils.lookupStrings[39]);
            }
        }

        // Appends the platform separator so code that concatenates tempDir with a file name lands
        // inside the directory.
        if (!tempDir.endsWith("") && !tempDir.endsWith(""))
        {
            tempDir = tempDir + File.separator;
        }

        tempFiles = new ArrayList();
    }

    /**
     * A URI with no scheme counts as external; it is internal only when its scheme matches the
     * primary or secondary name, ignoring case.
     */
    public static boolean isExternalUri(URI uri)
    {
        return (uri.getScheme() != null) ? (uri.getScheme().equalsIgnoreCase(FileUtils.primarySchemeName) ? false : (uri.getScheme().equalsIgnoreCase(FileUtils.secondarySchemeName) ? false : true))
                : true;
    }

    /**
     * 5242880 bytes is 5 × 1024 × 1024, the same threshold isLargeFile uses.
     */
    public static boolean isLargeStream(FileInputStream stream)
    {
        boolean large = false;

        try
        {
            // available() only estimates the bytes left from the current position, so a partly
            // read stream can look smaller than its file; any exception reports not large.
            large = stream.available() <= 5242880 ? false : true;
        }
        catch (Exception e)
        {
            large = false;
        }

        return large;
    }

    /**
     * File.length() yields 0 for a missing file, so a nonexistent path is never large.
     */
    public static boolean isLargeFile(File file)
    {
        return (file.length() <= 5242880) ? false : true;
    }

    public static boolean isLargeUri(URI uri) throws URISyntaxException
    {
        URI fileUri = uri;

        // Any scheme other than the jar scheme name is treated as not large without touching the
        // disk.
        if (uri.getScheme() != null)
        {
            if (!uri.getScheme().equalsIgnoreCase(FileUtils.jarSchemeName))
            {
                return false;
            }
        }

        // Rebuilds the URI from scheme, host and path only, dropping query and fragment before
        // converting it to a File.
        fileUri = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);

        return isLargeFile(new File(fileUri));
    }

    public static void deleteTempFile(File file)
    {
        // The URI is taken before deletion so it equals the one the create methods stored, letting
        // remove(Object) find it; the entry is dropped even if the delete fails.
        URI uri = file.toURI();
        file.delete();
        FileUtils.tempFiles.remove(uri);
    }

    public static void deleteTempFiles()
    {
        // The index advances only when a delete fails, because remove(i) shifts later entries
        // down; files that cannot be deleted stay listed for a later call.
        for (int i = 0; i < FileUtils.tempFiles.size();)
        {
            URI uri = (URI) FileUtils.tempFiles.get(i);
            File file = new File(uri);

            if (file.delete())
            {
                FileUtils.tempFiles.remove(i);
            }
            else
            {
                ++i;
            }
        }
    }

    public static File createTempFile()
    {
        File dir = new File(FileUtils.tempDir);
        File file = null;

        try
        {
            // Prefix and suffix are lookup entries 5 and 4; createTempFileWithPrefix uses the same
            // suffix with a caller-chosen prefix.
            file = File.createTempFile(FileUtils.lookupStrings[5], FileUtils.lookupStrings[4], dir);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Recording the URI lets deleteTempFiles remove this file later.
        FileUtils.tempFiles.add(file.toURI());

        return file;
    }

    public static File createNamedFile(String name)
    {
        File file = new File(FileUtils.tempDir, name);

        try
        {
            // An existing file of that name is not an error: the false result of createNewFile is
            // ignored and the file is still returned and tracked.
            file.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        FileUtils.tempFiles.add(file.toURI());

        return file;
    }

    public static File createTempFileWithPrefix(String prefix)
    {
        File dir = new File(FileUtils.tempDir);
        File file = null;

        try
        {
            file = File.createTempFile(prefix, FileUtils.lookupStrings[4], dir);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        FileUtils.tempFiles.add(file.toURI());

        return file;
    }

    /**
     * Builds a timestamp from two formatters, pattern entries 3 and 2, both in time zone entry 1,
     * and joins their outputs.
     */
    public static String currentTimestamp()
    {
        // The time is read once from this calendar so both halves describe the same instant.
        GregorianCalendar calendar = new GregorianCalendar();
        SimpleDateFormat firstFormat = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        firstFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String text = firstFormat.format(calendar.getTime()) + "";
        SimpleDateFormat secondFormat = new SimpleDateFormat(FileUtils.lookupStrings[2]);
        secondFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return text + secondFormat.format(calendar.getTime()) + "";
    }

    /**
     * Same two-part format as currentTimestamp, applied to the given date; formatTimestampAlt does
     * the same.
     */
    public static String formatTimestamp(Date date)
    {
        SimpleDateFormat firstFormat = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        firstFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String text = firstFormat.format(date) + "";
        SimpleDateFormat secondFormat = new SimpleDateFormat(FileUtils.lookupStrings[2]);
        secondFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return text + secondFormat.format(date) + "";
    }

    public static Date parseDate(String text) throws ParseException
    {
        // Keeps characters 0 to 9 and 11 to 18, skipping index 10 and ignoring anything after
        // index 18; text shorter than 19 characters throws StringIndexOutOfBoundsException. For a
        // 25-character input the 18 kept characters are parsed and the last 6 are dropped.
        String dateTime = text.substring(0, 10);

        dateTime += text.substring(11, 19);

        SimpleDateFormat format = new SimpleDateFormat(FileUtils.lookupStrings[0]);

        // The fixed zone from entry 1 applies, so any offset written after index 18 in the input
        // has no effect.
        format.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return format.parse(dateTime);
    }

    /**
     * Identical to parseDate, step for step.
     */
    public static Date parseDateAlt(String text) throws ParseException
    {
        String dateTime = text.substring(0, 10);

        dateTime += text.substring(11, 19);

        SimpleDateFormat format = new SimpleDateFormat(FileUtils.lookupStrings[0]);

        format.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return format.parse(dateTime);
    }

    /**
     * No time zone is set, so unlike the timestamp methods the result follows the JVM default
     * zone; formatDateIso behaves the same.
     */
    public static String formatDate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(FileUtils.lookupStrings[12]);

        return format.format(date);
    }

    public static String formatDateIso(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(FileUtils.lookupStrings[12]);

        return format.format(date);
    }

    public static String formatTimestampAlt(Date date)
    {
        SimpleDateFormat firstFormat = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        firstFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String text = firstFormat.format(date) + "";

        SimpleDateFormat secondFormat = new SimpleDateFormat(FileUtils.lookupStrings[2]);

        secondFormat.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return text + secondFormat.format(date) + "";
    }

    /**
     * Reduces the path to its last name via getFileName, then cuts before the last marker; the
     * whole name comes back when the marker is absent or at index 0.
     */
    public static String getParentDir(String path)
    {
        path = getFileName(path);

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return path;
        }
        else if (index != 0)
        {
            return path.substring(0, index);
        }

        return path;
    }

    /**
     * Returns text from the last marker, marker included, to the end of the file name, or an empty
     * string when there is none.
     */
    public static String getSuffix(String path)
    {
        path = getFileName(path);

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return "";
        }

        return path.substring(index, path.length());
    }

    /**
     * Returns the normalized prefix up to and including the last separator.
     */
    public static String getDirWithSeparator(String path)
    {
        String normalized = normalizeSeparators(path);

        int index = normalized.lastIndexOf("");

        if (index == -1)
        {
            // With no separator the original, un-normalized path is returned, unlike
            // getDirectoryPrefix, which returns an empty string.
            return path;
        }

        return normalized.substring(0, index + 1);
    }

    /**
     * Works on the whole URI string, so scheme, authority and any query before the last separator
     * stay in the result.
     */
    public static String getUriDirectory(URI uri)
    {
        String text = uri.toString();

        int index = text.lastIndexOf("");

        if (index == -1)
        {
            return text;
        }

        return text.substring(0, index + 1);
    }

    public static String getDirectoryPrefix(String path)
    {
        path = normalizeSeparators(path);

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return "";
        }

        return path.substring(0, index + 1);
    }

    /**
     * Uses the decoded path; getUriAsciiName uses the full ASCII form of the URI and getUriRawName
     * the still-encoded raw path, so the three can differ for escaped characters.
     */
    public static String getUriFileName(URI uri)
    {
        String path = normalizeSeparators(uri.getPath());

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return path;
        }

        return path.substring(index + 1);
    }

    public static String getUriAsciiName(URI uri)
    {
        String path = normalizeSeparators(uri.toASCIIString());

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return path;
        }

        return path.substring(index + 1);
    }

    public static String getUriRawName(URI uri)
    {
        String path = normalizeSeparators(uri.getRawPath());

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return path;
        }

        return path.substring(index + 1);
    }

    /**
     * Unlike getFileName, this does not normalize separators first.
     */
    public static String getBaseName(String path)
    {
        String text = path;

        int index = text.lastIndexOf("");

        if (index == -1)
        {
            return text;
        }

        return text.substring(index + 1);
    }

    /**
     * Suffix matching is case-insensitive through lowerName, but the cut is made on the original
     * name so its case is kept.
     */
    public static String getBaseNameWithoutExt(URI uri)
    {
        String name = new File(uri.getPath()).getName();
        String lowerName = name.toLowerCase();
        boolean hasExtension = lowerName.endsWith(FileUtils.lookupStrings[36]);

        if (hasExtension)
        {
            // Only names longer than 7 characters lose their last 6; for a 10-character match the
            // first 4 characters are returned. Shorter matches fall through to the second check.
            if (lowerName.length() > 7)
            {
                return name.substring(0, name.length() - 6);
            }
        }

        hasExtension = lowerName.endsWith(FileUtils.lookupStrings[37]);

        if (hasExtension)
        {
            // Names longer than 5 characters lose their last 4, so a 9-character match keeps its
            // first 5.
            if (lowerName.length() > 5)
            {
                name = name.substring(0, name.length() - 4);
            }
        }

        return name;
    }

    public static String getFileName(String path)
    {
        path = normalizeSeparators(path);

        int index = path.lastIndexOf("");

        if (index == -1)
        {
            return path;
        }

        return path.substring(index + 1);
    }

    public static String normalizeSeparators(String path)
    {
        return path.replace("", "");
    }

    /**
     * Character codes 38, 60, 62, 39 and 34 are the ASCII ampersand, less-than, greater-than,
     * apostrophe and double quote, each replaced by a lookup entry.
     */
    public static String escapeXml(String text)
    {
        StringBuffer buffer = new StringBuffer();

        // One pass over the input, so text inserted for one character is never scanned again and
        // cannot be escaped twice.
        for (int i = 0; i < text.length(); ++i)
        {
            char c = text.charAt(i);

            if (c == 38)
            {
                buffer.append(FileUtils.lookupStrings[7]);
            }
            else if (c == 60)
            {
                buffer.append(FileUtils.lookupStrings[11]);
            }
            else if (c == 62)
            {
                buffer.append(FileUtils.lookupStrings[8]);
            }
            else if (c == 39)
            {
                buffer.append(FileUtils.lookupStrings[10]);
            }
            else if (c == 34)
            {
                buffer.append(FileUtils.lookupStrings[9]);
            }
            else
            {
                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    public static URI toUri(String text) throws URISyntaxException
    {
        return new URI(text);
    }

    public static String ensureTrailingSlash(String path)
    {
        String normalized = normalizeSeparators(path);

        // Appends the separator only when its last occurrence is not already the final character.
        if (normalized.lastIndexOf("") != (normalized.length() - 1))
        {
            normalized += "";
        }

        return normalized;
    }

    public static boolean fileExists(String path)
    {
        File file = new File(path);
        boolean exists = file.exists();

        return exists;
    }

    // Decodes a DER certificate into displayable fields; on failure returns a single error field
    public static CertificateField[] parseCertificateFields(byte[] encoded)
    {
        // Fields are added in a fixed order: version, serial in hex, serial in decimal, signature
        // algorithm, issuer, validity start and end, subject, public key, up to five extensions, a
        // fixed entry and the SHA-1 fingerprint.
        try
        {
            ArrayList fields = new ArrayList();
            Certificate cert = (Certificate) ASN1Util.decode(Certificate.getTemplate(), encoded);
            CertificateField field = null;
            String rawValue = null;
            // X.509 stores version 1 as 0, so one is added to show the usual number.
            int version = cert.getInfo().getVersion().getNumber() + 1;

            String versionLabel = FileUtils.lookupStrings[31];
            String versionText = "" + version;
            field = new CertificateField(MessageManager.getMessage(versionLabel), versionText, versionText);
            fields.add(field);

            String value = "";
            byte[] serial = cert.getInfo().getSerialNumber().toByteArray();

            for (int i = 0; i < serial.length; i++)
            {
                int octet = serial[i];

                // Adding 256 turns a signed byte into its unsigned value, so -1 becomes 255 and
                // prints as ff; each byte is followed by a space, leaving one at the end.
                if (octet < 0)
                {
                    octet += 256;
                }

                String hex = Integer.toHexString(octet);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }

                value = value + hex + " ";
            }

            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[13]), value, value);
            fields.add(field);

            // The same serial is also shown as a decimal BigInteger string.
            value = cert.getInfo().getSerialNumber().toString();
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[28]), value, value);
            fields.add(field);

            value = "";
            OBJECT_IDENTIFIER signatureAlgOid = cert.getInfo().getSignatureAlgId().getOID();

            // A signature OID equal to entry 16 is shown as the fixed label from entry 34; any
            // other OID is shown in dotted form.
            if (signatureAlgOid.equals(new OBJECT_IDENTIFIER(FileUtils.lookupStrings[16])))
            {
                rawValue = FileUtils.lookupStrings[34];
            }
            else
            {
                signatureAlgOid = cert.getInfo().getSignatureAlgId().getOID();
                rawValue = signatureAlgOid.toDottedString();
            }

            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[23]), rawValue, rawValue);
            fields.add(field);

            // Issuer and subject use the RFC 1485 string as both displayed and raw value.
            String text = cert.getInfo().getIssuer().getRFC1485();
            rawValue = cert.getInfo().getIssuer().getRFC1485();
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[35]), text, rawValue);
            fields.add(field);

            // Validity dates go through formatDateIso, so they use the JVM default time zone.
            text = formatDateIso(cert.getInfo().getNotBefore());
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[15]), text, text);
            fields.add(field);
            text = formatDateIso(cert.getInfo().getNotAfter());
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[19]), text, text);
            fields.add(field);

            String subject = cert.getInfo().getSubject().getRFC1485();
            rawValue = cert.getInfo().getSubject().getRFC1485();
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[18]), subject, rawValue);
            fields.add(field);

            String keyAlgorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] publicKey = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

            // For algorithm entry 33 the SubjectPublicKeyInfo is decoded through KeyFactory and
            // the modulus bit length is appended to the shown text; the cast to RSAPublicKey needs
            // an RSA key.
            if (keyAlgorithm.equalsIgnoreCase(FileUtils.lookupStrings[33]))
            {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKey);
                KeyFactory keyFactory = KeyFactory.getInstance(FileUtils.lookupStrings[33]);
                RSAPublicKey rsaKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

                keyAlgorithm = keyAlgorithm + FileUtils.lookupStrings[25] + rsaKey.getModulus().bitLength() + "";
            }

            value = "";

            // The raw value of the key field is the hex of the whole encoded SubjectPublicKeyInfo,
            // not just the key bits.
            for (int i = 0; i < publicKey.length; i++)
            {
                int octet = publicKey[i];

                if (octet < 0)
                {
                    octet += 256;
                }

                String hex = Integer.toHexString(octet);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }

                value = value + hex + " ";
            }

            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[14]), keyAlgorithm, value);
            fields.add(field);

            // describeExtension returning null means no field, so an extension missing from the
            // certificate simply adds nothing.
            field = CertificateUtils.describeExtension(cert.getInfo(), FileUtils.lookupStrings[32]);
            if (field != null)
            {
                fields.add(field);
            }

            field = CertificateUtils.describeExtension(cert.getInfo(), FileUtils.lookupStrings[21]);
            if (field != null)
            {
                fields.add(field);
            }

            field = CertificateUtils.describeExtension(cert.getInfo(), FileUtils.lookupStrings[27]);
            if (field != null)
            {
                fields.add(field);
            }

            field = CertificateUtils.describeExtension(cert.getInfo(), FileUtils.lookupStrings[29]);
            if (field != null)
            {
                fields.add(field);
            }

            field = CertificateUtils.describeExtension(cert.getInfo(), FileUtils.lookupStrings[20]);
            if (field != null)
            {
                fields.add(field);
            }

            versionText = FileUtils.lookupStrings[24];
            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[22]), versionText, versionText);
            fields.add(field);

            value = "";

            PublicProvider provider = new PublicProvider();
            // The fingerprint is a SHA-1 hash over the exact input bytes passed in, not a
            // re-encoding of the decoded certificate.
            byte[] fingerprint = provider.hashMessage(encoded, SupportedDigestAlgorithm.SHA1);

            for (int i = 0; i < fingerprint.length; i++)
            {
                int octet = fingerprint[i];

                if (octet < 0)
                {
                    octet += 256;
                }

                String hex = Integer.toHexString(octet);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }

                value = value + hex + " ";
            }

            field = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[17]), value, value);
            // Only the fingerprint field gets LEVEL_HIGH; the others keep their default level.
            field.setLevel(CertificateField.LEVEL_HIGH);
            fields.add(field);

            return (CertificateField[]) fields.toArray(new CertificateField[fields.size()]);
        }
        catch (Exception e)
        {
            // Any failure, from decoding through hashing, yields a one-element array whose raw
            // value is the full stack trace text.
            ByteArrayOutputStream trace = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(trace));
            ArrayList errorFields = new ArrayList();

            try
            {
                // The trace bytes are decoded with charset entry 30, falling back to the platform
                // default if that charset is unsupported.
                errorFields.add(new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[26]), e.getMessage(), new String(trace.toByteArray(), FileUtils.lookupStrings[30])));
            }
            catch (UnsupportedEncodingException uee)
            {
                errorFields.add(new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[26]), e.getMessage(), new String(trace.toByteArray())));
            }

            return (CertificateField[]) errorFields.toArray(new CertificateField[errorFields.size()]);
        }
    }

    /**
     * Null on either side gives false, including both null; otherwise arrays are equal when
     * lengths and every byte match.
     */
    public static boolean equalBytes(byte[] first, byte[] second)
    {
        if (first == null)
        {
            return false;
        }
        else if (second == null)
        {
            return false;
        }
        else if (first.length != second.length)
        {
            return false;
        }
        else
        {
            for (int i = 0; i < first.length; ++i)
            {
                if (first[i] != second[i])
                {
                    return false;
                }
            }
        }

        return true;
    }

    public static String encodeBase64(byte[] data) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Base64EncoderStream encoder = new Base64EncoderStream(new PrintStream(out));

        encoder.write(data);
        // Flushing pushes buffered data to the byte stream before its contents are read back as
        // text.
        encoder.flush();

        return out.toString();
    }

    public static byte[] hexToBytes(String hex)
    {
        // BigInteger.toByteArray adds a leading zero byte when the top bit is set, which makes the
        // length check below fail.
        BigInteger number = new BigInteger(hex, 16);
        byte[] bytes = number.toByteArray();

        // For FF the number 255 gives bytes 00 FF, and 2 × 2 = 4 differs from 2, so a 1-byte array
        // is filled from index 1 onward, giving FF.
        if ((bytes.length * 2) != hex.length())
        {
            bytes = new byte[hex.length() / 2];

            for (int i = 0; i < bytes.length; ++i)
            {
                bytes[i] = number.toByteArray()[i + 1];
            }
        }

        return bytes;
    }

    public static String bytesToHex(byte[] bytes)
    {
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < bytes.length; ++i)
        {
            // Adding 0x100 always yields three hex digits, and substring(1) keeps the last two:
            // byte 0x0A becomes 10a, then 0a, then 0A.
            int value = 0x100 + (bytes[i] & 0xFF);
            String hex = Integer.toHexString(value).substring(1).toUpperCase();
            buffer.append(hex);
        }

        return buffer.toString();
    }

    public static String getUriKey(URI uri)
    {
        String key = "";

        if (uri.getScheme() != null)
        {
            // Only the primary and secondary schemes add scheme, entry 38 and authority to the
            // key; other schemes and scheme-less URIs contribute only path and query.
            if (uri.getScheme().equalsIgnoreCase(FileUtils.primarySchemeName) || uri.getScheme().equalsIgnoreCase(FileUtils.secondarySchemeName))
            {
                key = uri.getScheme() + FileUtils.lookupStrings[38] + uri.getAuthority();
            }
        }

        key += uri.getPath();

        // A null or empty query adds nothing, so URIs that differ only by an empty query give the
        // same key.
        if (uri.getQuery() != null)
        {
            if (uri.getQuery().length() > 0)
            {
                key += "" + uri.getQuery();
            }
        }

        // Drops a single leading character when the key starts with the marker literal.
        if (key.startsWith(""))
        {
            key = key.substring(1, key.length());
        }

        return key;
    }

    public static String readMarkedZipName(File file) throws IOException
    {
        String name = null;
        ZipFile zip = null;

        try
        {
            zip = new ZipFile(file);

            // Archives with any entry count other than exactly one return null; the finally block
            // still closes the file.
            if (zip.size() != 1)
            {
                return null;
            }

            ZipEntry entry = (ZipEntry) zip.entries().nextElement();

            // The entry name is reported only when its comment equals markerComment exactly.
            if (FileUtils.markerComment.equals(entry.getComment()))
            {
                name = entry.getName();
            }
            else
            {
                name = null;
            }
        }
        catch (ZipException e)
        {
            // not a zip archive: no marked entry
        }
        finally
        {
            if (zip != null)
            {
                zip.close();
            }
        }

        return name;
    }

    /**
     * Reads the file named by lookup entry 6 into a buffer of its length, renders it with
     * parseCertificateFields and prints each field's text on its own line.
     */
    public static void main(String[] args) throws Exception
    {
        File file = new File(FileUtils.lookupStrings[6]);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);

        in.read(data);
        in.close();

        CertificateField fields[] = parseCertificateFields(data);

        for (int i = 0; i < fields.length; i++)
        {
            System.out.println(fields[i].getText());
        }
    }

    // Single-character strings have their only char flipped before the main decoding pass
    private static char[] xorChars(String a1)
    {
        char[] v0 = a1.toCharArray();

        if (v0.length < 2)
        {
            v0[0] ^= 0x36;
        }

        return v0;
    }

    // Decodes an obfuscated literal with a five-byte rolling XOR key
    private static String xorString(char[] a1)
    {
        for (int v0 = 0; v0 < a1.length; v0++)
        {
            int v1;

            // The key value repeats every five characters: position 7 uses 7 % 5 = 2 and so the
            // value 10.
            switch (v0 % 5)
            {
                case 0:
                    v1 = 43;
                    break;
                case 1:
                    v1 = 66;
                    break;
                case 2:
                    v1 = 10;
                    break;
                case 3:
                    v1 = 24;
                    break;
                default:
                    v1 = 54;
                    break;
            }

            a1[v0] = (char) (a1[v0] ^ v1);
        }

        // intern() returns the pooled instance, so equal decoded results share one String object.
        return new String(a1).intern();
    }
}
