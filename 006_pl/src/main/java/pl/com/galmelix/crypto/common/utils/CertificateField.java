/*
 * Turns a DER-encoded X.509 certificate into a flat array of CertificateField display rows. Each
 * row has a localized label, a short value and a longer description. The static parseCertificate
 * decodes the bytes with the JSS Certificate template, then adds rows in a fixed order: version,
 * serial number in hex and in decimal, signature algorithm, issuer, validity dates, subject,
 * public key, up to four extensions and a SHA-1 fingerprint. Labels come from MessageManager,
 * keyed by entries of STRINGS, which the static initializer fills through decode before any
 * parsing can run. Any Exception is caught and returned as a single error row instead of being
 * thrown.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.mozilla.jss.pkix.cert.Certificate;
import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * One display row of a parsed certificate: a label, a short value, a longer description and a
 * level that tells the viewer how to present the row.
 */
public class CertificateField
{
    /**
     * Values for level; the shown code sets only KIND_NAME, the default, and KIND_OTHER, on the
     * fingerprint row.
     */
    public static final int KIND_NAME = 0;
    public static final int KIND_VALUE = 1;
    public static final int KIND_SECTION = 2;
    public static final int KIND_OTHER = 3;
    
    private String name;
    private String value;
    private String description;
    private int level = KIND_NAME;

    /**
     * Filled once by the static initializer; parseCertificate reads indices 0 to 20 as message
     * keys, algorithm names and a charset name.
     */
    private static final String[] STRINGS;

    static
    {
        String[] decoded = new String[21];
        // decode returns the next free index, so the second batch is written right after the
        // first. Together the two batches must fill all 21 slots.
        int count = decode(decoded, 0, "", '\u001b', 51);
        decode(decoded, count, "", '\u0015', 85);
        STRINGS = decoded;
    }

    // Napisy zapisane są zaszyfrowane, kolejne poprzedzone swoją długością
    private static int decode(String[] target, int index, String data, int firstLength, int key)
    {
        // Each char is XORed with key ^ masks[i % 7], so the mask repeats every seven chars; char
        // 9 of a string uses masks[2].
        int[] masks = {40, 27, 117, 21, 59, 23, 45};
        int position = 0;
        int length = firstLength;
        while (true)
        {
            // The first string's length comes from firstLength. Each later string's length is the
            // single char just before it in data.
            char[] chars = data.substring(position, position + length).toCharArray();
            int i = 0;
            do
            {
                chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
                i++;
            }
            while (i < chars.length);
            // Interning lets equal decoded strings share one instance.
            target[index++] = new String(chars).intern();
            position += length;
            // Stops once position reaches the end of data and returns the index one past the last
            // slot written.
            if (position >= data.length())
            {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
    }
    
    /**
     * level is not set here, so a new row stays at KIND_NAME until setLevel is called.
     */
    public CertificateField(String name, String value, String description)
    {
        super();
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public String getValue()
    {
        return value;
    }
    
    public void setValue(String value)
    {
        this.value = value;
    }

    public int getLevel()
    {
        return level;
    }

    public void setLevel(int kind)
    {
        this.level = kind;
    }

    /**
     * Returns an array on both the success path and the error path; the caller tells them apart by
     * the label of the rows.
     */
    public static CertificateField[] parseCertificate(byte[] encodedCert)
    {
        try
        {
            String value = null;
            ArrayList<CertificateField> fields = new ArrayList<CertificateField>();
            // Malformed input makes this decode throw, which sends the whole parse to the catch
            // block below.
            Certificate certWrapper = (Certificate) org.mozilla.jss.asn1.ASN1Util.decode(Certificate.getTemplate(), encodedCert);

            CertificateField firstExtension = null;
            CertificateField thirdExtension = null;
            CertificateField secondExtension = null;

            int versionNumber = certWrapper.getInfo().getVersion().getNumber();
            // The version is stored zero-based, so an encoded 2 is shown as "3".
            value = "" + (versionNumber + 1);
            CertificateField version = new CertificateField(MessageManager.getMessage(STRINGS[8]), value, value);
            fields.add(version);

            byte[] serialArray = certWrapper.getInfo().getSerialNumber().toByteArray();

            String serialNumberHex = "";
            // Writes each byte of the serial number's byte array as hex followed by a space.
            for (int i = 0; i < serialArray.length; i++)
            {
                int value0 = serialArray[i];

                // Bytes are signed. Adding 256 turns -1 into 255, so toHexString gives "ff" rather
                // than "ffffffff".
                if (value0 < 0)
                {
                    value0 += 256;
                }
                String hex = Integer.toHexString(value0);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }
                serialNumberHex += hex + " ";
            }

            CertificateField serialNumber = new CertificateField(MessageManager.getMessage(STRINGS[10]), serialNumberHex, serialNumberHex);
            fields.add(serialNumber);

            String serialNumberDec = certWrapper.getInfo().getSerialNumber().toString();
            // The same serial number again, as a decimal string, in a second row.
            CertificateField serialNumber2 = new CertificateField(MessageManager.getMessage(STRINGS[16]), serialNumberDec, serialNumberDec);
            fields.add(serialNumber2);

            String signature = SupportedSignatureAlgorithm.fromAlgorithm(certWrapper.b()).name();
            CertificateField signatureAlgName = new CertificateField(MessageManager.getMessage(STRINGS[2]), signature, signature);
            fields.add(signatureAlgName);

            String issuer = certWrapper.getInfo().getIssuer().d();
            String issValue = certWrapper.getInfo().getIssuer().f();
            // The issuer row takes its value and its description from two different calls on the
            // name object.
            CertificateField issuerName = new CertificateField(MessageManager.getMessage(STRINGS[4]), issuer, issValue);
            fields.add(issuerName);

            String notBefore = DateUtils.formatDate(certWrapper.getInfo().getNotBefore());
            CertificateField validityFrom = new CertificateField(MessageManager.getMessage(STRINGS[3]), notBefore, notBefore);
            fields.add(validityFrom);

            String notAfter = DateUtils.formatDate(certWrapper.getInfo().getNotAfter());
            CertificateField validityTo = new CertificateField(MessageManager.getMessage(STRINGS[12]), notAfter, notAfter);
            fields.add(validityTo);

            String subject = certWrapper.getInfo().getSubject().d();
            String subValue = certWrapper.getInfo().getSubject().f();
            CertificateField subjectName = new CertificateField(MessageManager.getMessage(STRINGS[15]), subject, subValue);
            fields.add(subjectName);

            String algorithm = certWrapper.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] pubKeyEnc = certWrapper.getInfo().getSubjectPublicKeyInfo().getEncoded();

            String pubKeyHex = "";
            // Only when the algorithm equals STRINGS[13], ignoring case, is the modulus bit length
            // appended. Other algorithms keep their name unchanged.
            if (algorithm.equalsIgnoreCase(STRINGS[13]))
            {
                //Dlugosc modulu klucza odczytywana jest przez KeyFactory
                X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(pubKeyEnc);
                KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[1]);
                // generatePublic parses the whole SubjectPublicKeyInfo encoding. A key it cannot
                // parse throws, and the whole certificate then ends up as the error row.
                RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(pubKeySpec);

                // For a 2048-bit modulus this gives the algorithm name, then STRINGS[9], then
                // "2048".
                algorithm = algorithm + STRINGS[9] + pubKey.getModulus().bitLength() + "";
            }
            // The hex dump covers the whole encoded SubjectPublicKeyInfo, not only the key bits.
            for (int i = 0; i < pubKeyEnc.length; i++)
            {
                int value0 = pubKeyEnc[i];

                if (value0 < 0)
                {
                    value0 += 256;
                }
                String hex = Integer.toHexString(value0);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }
                pubKeyHex += hex + " ";
            }
            CertificateField pubKey = new CertificateField(MessageManager.getMessage(STRINGS[18]), algorithm, pubKeyHex);
            fields.add(pubKey);

            // A null result from decodeExtension is skipped. The rows that are present keep the
            // order of these four lookups.
            firstExtension = ASN1Utils.decodeExtension(certWrapper.getInfo(), STRINGS[17]);
            secondExtension = ASN1Utils.decodeExtension(certWrapper.getInfo(), STRINGS[6]);
            thirdExtension = ASN1Utils.decodeExtension(certWrapper.getInfo(), STRINGS[7]);
            CertificateField fourthExtension = ASN1Utils.decodeExtension(certWrapper.getInfo(), STRINGS[11]);

            if (firstExtension != null)
            {
                fields.add(firstExtension);
            }
            if (secondExtension != null)
            {
                fields.add(secondExtension);
            }
            if (thirdExtension != null)
            {
                fields.add(thirdExtension);
            }
            if (fourthExtension != null)
            {
                fields.add(fourthExtension);
            }

            value = SupportedDigestAlgorithm.SHA1.name();
            CertificateField shaAlg = new CertificateField(MessageManager.getMessage(STRINGS[19]), value, value);
            fields.add(shaAlg);

            value = "";

            PublicProvider pp = new PublicProvider();
            // The fingerprint is computed over encodedCert exactly as passed in, so it depends on
            // the exact input bytes.
            byte[] digestValue = pp.hashMessage(encodedCert, SupportedDigestAlgorithm.SHA1);

            for (int i = 0; i < digestValue.length; i++)
            {
                int value0 = digestValue[i];

                if (value0 < 0)
                {
                    value0 += 256;
                }
                String hex = Integer.toHexString(value0);

                if (hex.length() < 2)
                {
                    hex = "" + hex;
                }
                value += hex + " ";
            }
            CertificateField finger = new CertificateField(MessageManager.getMessage(STRINGS[5]), value, value);
            // The fingerprint is the only row marked KIND_OTHER.
            finger.setLevel(CertificateField.KIND_OTHER);
            fields.add(finger);

            return (CertificateField[]) fields.toArray(new CertificateField[fields.size()]);

        }
        catch (Exception e)
        {
            // dodaj informacje o wyjątku
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Captures the stack trace into memory so it can be shown as the row's description.
            e.printStackTrace(new PrintStream(baos));

            ArrayList<CertificateField> fields = new ArrayList<CertificateField>();
            try
            {
                // Decodes the trace with the charset named by STRINGS[20]. e.getMessage() may be
                // null, so the row's value can be null.
                String stackTrace = new String(baos.toByteArray(), STRINGS[20]);
                CertificateField err = new CertificateField(MessageManager.getMessage(STRINGS[14]), e.getMessage(), stackTrace);
                fields.add(err);
            }
            catch (UnsupportedEncodingException e1)
            {
                // If that charset is not supported, the row uses the STRINGS[0] label and the
                // platform default charset instead.
                CertificateField err = new CertificateField(MessageManager.getMessage(STRINGS[0]), e.getMessage(), new String(baos.toByteArray()));
                fields.add(err);
            }
            return (CertificateField[]) fields.toArray(new CertificateField[fields.size()]);
        }
    }
}
