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
    private static final String lookupStrings[];
    public static final String  primarySchemeName;
    public static final String  secondarySchemeName;
    public static final String  jarSchemeName;
    static String               tempDir;
    private static ArrayList    tempFiles;
    public static final String  markerComment;
    /** The obfuscator's flag its callers test (never set: false). */
    public static boolean       debugFlag;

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

        if (StringUtil.isEmpty(tempDir))
        {
            tempDir = System.getProperty(xorString(xorChars("")));

            if (StringUtil.isEmpty(tempDir))
            {
                throw new RuntimeException(FileUtils.lookupStrings[39]);
            }
        }

        if (!tempDir.endsWith("") && !tempDir.endsWith(""))
        {
            tempDir = tempDir + File.separator;
        }

        tempFiles = new ArrayList();
    }

    public static boolean isExternalUri(URI a1)
    {
        return (a1.getScheme() != null) ? (a1.getScheme().equalsIgnoreCase(FileUtils.primarySchemeName) ? false : (a1.getScheme().equalsIgnoreCase(FileUtils.secondarySchemeName) ? false : true))
                : true;
    }

    public static boolean isLargeStream(FileInputStream a1)
    {
        boolean v1 = false;

        try
        {
            v1 = a1.available() <= 5242880 ? false : true;
        }
        catch (Exception v0)
        {
            v1 = false;
        }

        return v1;
    }

    public static boolean isLargeFile(File a1)
    {
        return (a1.length() <= 5242880) ? false : true;
    }

    public static boolean isLargeUri(URI a1) throws URISyntaxException
    {
        URI v1 = a1;

        if (a1.getScheme() != null)
        {
            if (!a1.getScheme().equalsIgnoreCase(FileUtils.jarSchemeName))
            {
                return false;
            }
        }

        v1 = new URI(a1.getScheme(), a1.getHost(), a1.getPath(), null);

        return isLargeFile(new File(v1));
    }

    public static void deleteTempFile(File a1)
    {
        URI v0 = a1.toURI();
        a1.delete();
        FileUtils.tempFiles.remove(v0);
    }

    public static void deleteTempFiles()
    {
        for (int v0 = 0; v0 < FileUtils.tempFiles.size();)
        {
            URI v1 = (URI) FileUtils.tempFiles.get(v0);
            File v2 = new File(v1);

            if (v2.delete())
            {
                FileUtils.tempFiles.remove(v0);
            }
            else
            {
                ++v0;
            }
        }
    }

    public static File createTempFile()
    {
        File v0 = new File(FileUtils.tempDir);
        File v1 = null;

        try
        {
            v1 = File.createTempFile(FileUtils.lookupStrings[5], FileUtils.lookupStrings[4], v0);
        }
        catch (IOException v2)
        {
            v2.printStackTrace();
        }

        FileUtils.tempFiles.add(v1.toURI());

        return v1;
    }

    public static File createNamedFile(String a1)
    {
        File v0 = new File(FileUtils.tempDir, a1);

        try
        {
            v0.createNewFile();
        }
        catch (IOException v1)
        {
            v1.printStackTrace();
        }

        FileUtils.tempFiles.add(v0.toURI());

        return v0;
    }

    public static File createTempFileWithPrefix(String a1)
    {
        File v0 = new File(FileUtils.tempDir);
        File v1 = null;

        try
        {
            v1 = File.createTempFile(a1, FileUtils.lookupStrings[4], v0);
        }
        catch (IOException v2)
        {
            v2.printStackTrace();
        }

        FileUtils.tempFiles.add(v1.toURI());

        return v1;
    }

    public static String currentTimestamp()
    {
        GregorianCalendar v0 = new GregorianCalendar();
        SimpleDateFormat v1 = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        v1.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String v2 = v1.format(v0.getTime()) + "";
        SimpleDateFormat v3 = new SimpleDateFormat(FileUtils.lookupStrings[2]);
        v3.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return v2 + v3.format(v0.getTime()) + "";
    }

    public static String formatTimestamp(Date a1)
    {
        SimpleDateFormat v0 = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        v0.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String v1 = v0.format(a1) + "";
        SimpleDateFormat v2 = new SimpleDateFormat(FileUtils.lookupStrings[2]);
        v2.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return v1 + v2.format(a1) + "";
    }

    public static Date parseDate(String a1) throws ParseException
    {
        String v0 = a1.substring(0, 10);

        v0 += a1.substring(11, 19);

        SimpleDateFormat v1 = new SimpleDateFormat(FileUtils.lookupStrings[0]);

        v1.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return v1.parse(v0);
    }

    public static Date parseDateAlt(String a1) throws ParseException
    {
        String v0 = a1.substring(0, 10);

        v0 += a1.substring(11, 19);

        SimpleDateFormat v1 = new SimpleDateFormat(FileUtils.lookupStrings[0]);

        v1.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return v1.parse(v0);
    }

    public static String formatDate(Date a1)
    {
        SimpleDateFormat v0 = new SimpleDateFormat(FileUtils.lookupStrings[12]);

        return v0.format(a1);
    }

    public static String formatDateIso(Date a1)
    {
        SimpleDateFormat v0 = new SimpleDateFormat(FileUtils.lookupStrings[12]);

        return v0.format(a1);
    }

    public static String formatTimestampAlt(Date a1)
    {
        SimpleDateFormat v0 = new SimpleDateFormat(FileUtils.lookupStrings[3]);

        v0.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        String v1 = v0.format(a1) + "";

        SimpleDateFormat v2 = new SimpleDateFormat(FileUtils.lookupStrings[2]);

        v2.setTimeZone(TimeZone.getTimeZone(FileUtils.lookupStrings[1]));

        return v1 + v2.format(a1) + "";
    }

    public static String getParentDir(String a1)
    {
        a1 = getFileName(a1);

        int v0 = a1.lastIndexOf("");

        if (v0 == -1)
        {
            return a1;
        }
        else if (v0 != 0)
        {
            return a1.substring(0, v0);
        }

        return a1;
    }

    public static String getSuffix(String a1)
    {
        a1 = getFileName(a1);

        int v0 = a1.lastIndexOf("");

        if (v0 == -1)
        {
            return "";
        }

        return a1.substring(v0, a1.length());
    }

    public static String getDirWithSeparator(String a1)
    {
        String v1 = normalizeSeparators(a1);

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return a1;
        }

        return v1.substring(0, v0 + 1);
    }

    public static String getUriDirectory(URI a1)
    {
        String v1 = a1.toString();

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return v1;
        }

        return v1.substring(0, v0 + 1);
    }

    public static String getDirectoryPrefix(String a1)
    {
        a1 = normalizeSeparators(a1);

        int v0 = a1.lastIndexOf("");

        if (v0 == -1)
        {
            return "";
        }

        return a1.substring(0, v0 + 1);
    }

    public static String getUriFileName(URI a1)
    {
        String v1 = normalizeSeparators(a1.getPath());

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return v1;
        }

        return v1.substring(v0 + 1);
    }

    public static String getUriAsciiName(URI a1)
    {
        String v1 = normalizeSeparators(a1.toASCIIString());

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return v1;
        }

        return v1.substring(v0 + 1);
    }

    public static String getUriRawName(URI a1)
    {
        String v1 = normalizeSeparators(a1.getRawPath());

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return v1;
        }

        return v1.substring(v0 + 1);
    }

    public static String getBaseName(String a1)
    {
        String v1 = a1;

        int v0 = v1.lastIndexOf("");

        if (v0 == -1)
        {
            return v1;
        }

        return v1.substring(v0 + 1);
    }

    public static String getBaseNameWithoutExt(URI a1)
    {
        String v2 = new File(a1.getPath()).getName();
        String v1 = v2.toLowerCase();
        boolean v0 = v1.endsWith(FileUtils.lookupStrings[36]);

        if (v0)
        {
            if (v1.length() > 7)
            {
                return v2.substring(0, v2.length() - 6);
            }
        }

        v0 = v1.endsWith(FileUtils.lookupStrings[37]);

        if (v0)
        {
            if (v1.length() > 5)
            {
                v2 = v2.substring(0, v2.length() - 4);
            }
        }

        return v2;
    }

    public static String getFileName(String a1)
    {
        a1 = normalizeSeparators(a1);

        int v0 = a1.lastIndexOf("");

        if (v0 == -1)
        {
            return a1;
        }

        return a1.substring(v0 + 1);
    }

    public static String normalizeSeparators(String a1)
    {
        return a1.replace("", "");
    }

    public static String escapeXml(String a1)
    {
        StringBuffer v0 = new StringBuffer();

        for (int v1 = 0; v1 < a1.length(); ++v1)
        {
            char v2 = a1.charAt(v1);

            if (v2 == 38)
            {
                v0.append(FileUtils.lookupStrings[7]);
            }
            else if (v2 == 60)
            {
                v0.append(FileUtils.lookupStrings[11]);
            }
            else if (v2 == 62)
            {
                v0.append(FileUtils.lookupStrings[8]);
            }
            else if (v2 == 39)
            {
                v0.append(FileUtils.lookupStrings[10]);
            }
            else if (v2 == 34)
            {
                v0.append(FileUtils.lookupStrings[9]);
            }
            else
            {
                v0.append(v2);
            }
        }

        return v0.toString();
    }

    public static URI toUri(String a1) throws URISyntaxException
    {
        return new URI(a1);
    }

    public static String ensureTrailingSlash(String a1)
    {
        String v0 = normalizeSeparators(a1);

        if (v0.lastIndexOf("") != (v0.length() - 1))
        {
            v0 += "";
        }

        return v0;
    }

    public static boolean fileExists(String a1)
    {
        File v1 = new File(a1);
        boolean v2 = v1.exists();

        return v2;
    }

    // Decodes a DER certificate into displayable fields; on failure returns a single error field
    public static CertificateField[] parseCertificateFields(byte[] a1)
    {
        try
        {
            ArrayList v0 = new ArrayList();
            Certificate v4 = (Certificate) ASN1Util.decode(Certificate.getTemplate(), a1);
            CertificateField v5 = null;
            String v6 = null;
            int v10 = v4.getInfo().getVersion().getNumber() + 1;

            String v9 = FileUtils.lookupStrings[31];
            String v11 = "" + v10;
            v5 = new CertificateField(MessageManager.getMessage(v9), v11, v11);
            v0.add(v5);

            String v7 = "";
            byte[] v2 = v4.getInfo().getSerialNumber().toByteArray();

            for (int v1 = 0; v1 < v2.length; v1++)
            {
                int v8 = v2[v1];

                if (v8 < 0)
                {
                    v8 += 256;
                }

                String v3 = Integer.toHexString(v8);

                if (v3.length() < 2)
                {
                    v3 = "" + v3;
                }

                v7 = v7 + v3 + " ";
            }

            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[13]), v7, v7);
            v0.add(v5);

            v7 = v4.getInfo().getSerialNumber().toString();
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[28]), v7, v7);
            v0.add(v5);

            v7 = "";
            OBJECT_IDENTIFIER v13 = v4.getInfo().getSignatureAlgId().getOID();

            if (v13.equals(new OBJECT_IDENTIFIER(FileUtils.lookupStrings[16])))
            {
                v6 = FileUtils.lookupStrings[34];
            }
            else
            {
                v13 = v4.getInfo().getSignatureAlgId().getOID();
                v6 = v13.toDottedString();
            }

            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[23]), v6, v6);
            v0.add(v5);

            String v12 = v4.getInfo().getIssuer().getRFC1485();
            v6 = v4.getInfo().getIssuer().getRFC1485();
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[35]), v12, v6);
            v0.add(v5);

            v12 = formatDateIso(v4.getInfo().getNotBefore());
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[15]), v12, v12);
            v0.add(v5);
            v12 = formatDateIso(v4.getInfo().getNotAfter());
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[19]), v12, v12);
            v0.add(v5);

            String v15 = v4.getInfo().getSubject().getRFC1485();
            v6 = v4.getInfo().getSubject().getRFC1485();
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[18]), v15, v6);
            v0.add(v5);

            String v14 = v4.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] v3 = v4.getInfo().getSubjectPublicKeyInfo().getEncoded();

            if (v14.equalsIgnoreCase(FileUtils.lookupStrings[33]))
            {
                X509EncodedKeySpec v18 = new X509EncodedKeySpec(v3);
                KeyFactory v16 = KeyFactory.getInstance(FileUtils.lookupStrings[33]);
                RSAPublicKey v17 = (RSAPublicKey) v16.generatePublic(v18);

                v14 = v14 + FileUtils.lookupStrings[25] + v17.getModulus().bitLength() + "";
            }

            v7 = "";

            for (int v1 = 0; v1 < v3.length; v1++)
            {
                int v8 = v3[v1];

                if (v8 < 0)
                {
                    v8 += 256;
                }

                String v3a = Integer.toHexString(v8);

                if (v3a.length() < 2)
                {
                    v3a = "" + v3a;
                }

                v7 = v7 + v3a + " ";
            }

            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[14]), v14, v7);
            v0.add(v5);

            v5 = CertificateUtils.describeExtension(v4.getInfo(), FileUtils.lookupStrings[32]);
            if (v5 != null)
            {
                v0.add(v5);
            }

            v5 = CertificateUtils.describeExtension(v4.getInfo(), FileUtils.lookupStrings[21]);
            if (v5 != null)
            {
                v0.add(v5);
            }

            v5 = CertificateUtils.describeExtension(v4.getInfo(), FileUtils.lookupStrings[27]);
            if (v5 != null)
            {
                v0.add(v5);
            }

            v5 = CertificateUtils.describeExtension(v4.getInfo(), FileUtils.lookupStrings[29]);
            if (v5 != null)
            {
                v0.add(v5);
            }

            v5 = CertificateUtils.describeExtension(v4.getInfo(), FileUtils.lookupStrings[20]);
            if (v5 != null)
            {
                v0.add(v5);
            }

            v11 = FileUtils.lookupStrings[24];
            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[22]), v11, v11);
            v0.add(v5);

            v7 = "";

            PublicProvider v19 = new PublicProvider();
            byte[] v20 = v19.hashMessage(a1, SupportedDigestAlgorithm.SHA1);

            for (int v1 = 0; v1 < v20.length; v1++)
            {
                int v8 = v20[v1];

                if (v8 < 0)
                {
                    v8 += 256;
                }

                String v3a = Integer.toHexString(v8);

                if (v3a.length() < 2)
                {
                    v3a = "" + v3a;
                }

                v7 = v7 + v3a + " ";
            }

            v5 = new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[17]), v7, v7);
            v5.setLevel(3);
            v0.add(v5);

            return (CertificateField[]) v0.toArray(new CertificateField[v0.size()]);
        }
        catch (Exception v1b)
        {
            ByteArrayOutputStream v2 = new ByteArrayOutputStream();
            v1b.printStackTrace(new PrintStream(v2));
            ArrayList v3 = new ArrayList();

            try
            {
                v3.add(new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[26]), v1b.getMessage(), new String(v2.toByteArray(), FileUtils.lookupStrings[30])));
            }
            catch (UnsupportedEncodingException v5)
            {
                v3.add(new CertificateField(MessageManager.getMessage(FileUtils.lookupStrings[26]), v1b.getMessage(), new String(v2.toByteArray())));
            }

            return (CertificateField[]) v3.toArray(new CertificateField[v3.size()]);
        }
    }

    public static boolean equalBytes(byte[] a1, byte[] a2)
    {
        if (a1 == null)
        {
            return false;
        }
        else if (a2 == null)
        {
            return false;
        }
        else if (a1.length != a2.length)
        {
            return false;
        }
        else
        {
            for (int v0 = 0; v0 < a1.length; ++v0)
            {
                if (a1[v0] != a2[v0])
                {
                    return false;
                }
            }
        }

        return true;
    }

    public static String encodeBase64(byte[] a1) throws Exception
    {
        ByteArrayOutputStream v0 = new ByteArrayOutputStream();
        Base64EncoderStream v2 = new Base64EncoderStream(new PrintStream(v0));

        v2.write(a1);
        v2.flush();

        return v0.toString();
    }

    public static byte[] hexToBytes(String a1)
    {
        BigInteger v1 = new BigInteger(a1, 16);
        byte[] v0 = v1.toByteArray();

        if ((v0.length * 2) != a1.length())
        {
            v0 = new byte[a1.length() / 2];

            for (int v2 = 0; v2 < v0.length; ++v2)
            {
                v0[v2] = v1.toByteArray()[v2 + 1];
            }
        }

        return v0;
    }

    public static String bytesToHex(byte[] a1)
    {
        StringBuffer v0 = new StringBuffer();

        for (int v1 = 0; v1 < a1.length; ++v1)
        {
            int v2 = 0x100 + (a1[v1] & 0xFF);
            String v3 = Integer.toHexString(v2).substring(1).toUpperCase();
            v0.append(v3);
        }

        return v0.toString();
    }

    public static String getUriKey(URI a1)
    {
        String v0 = "";

        if (a1.getScheme() != null)
        {
            if (a1.getScheme().equalsIgnoreCase(FileUtils.primarySchemeName) || a1.getScheme().equalsIgnoreCase(FileUtils.secondarySchemeName))
            {
                v0 = a1.getScheme() + FileUtils.lookupStrings[38] + a1.getAuthority();
            }
        }

        v0 += a1.getPath();

        if (a1.getQuery() != null)
        {
            if (a1.getQuery().length() > 0)
            {
                v0 += "" + a1.getQuery();
            }
        }

        if (v0.startsWith(""))
        {
            v0 = v0.substring(1, v0.length());
        }

        return v0;
    }

    public static String readMarkedZipName(File a1) throws IOException
    {
        String v2 = null;
        ZipFile v3 = null;

        try
        {
            v3 = new ZipFile(a1);

            if (v3.size() != 1)
            {
                return null;
            }

            ZipEntry v5 = (ZipEntry) v3.entries().nextElement();

            if (FileUtils.markerComment.equals(v5.getComment()))
            {
                v2 = v5.getName();
            }
            else
            {
                v2 = null;
            }
        }
        catch (ZipException v6)
        {
            // not a zip archive: no marked entry
        }
        finally
        {
            if (v3 != null)
            {
                v3.close();
            }
        }

        return v2;
    }

    public static void main(String[] a1) throws Exception
    {
        File v1 = new File(FileUtils.lookupStrings[6]);
        byte[] v2 = new byte[(int) v1.length()];
        FileInputStream v5 = new FileInputStream(v1);

        v5.read(v2);
        v5.close();

        CertificateField v0[] = parseCertificateFields(v2);

        for (int v4 = 0; v4 < v0.length; v4++)
        {
            System.out.println(v0[v4].getText());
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

        return new String(a1).intern();
    }
}
