/*
 * Turns DER-encoded X.509 certificate bytes into an ordered array of title/value/detail triples
 * for display. parse decodes the bytes with JSS ASN1Util, then appends version, serial number (hex
 * and decimal), signature algorithm, issuer, validity dates, subject, public key, up to four
 * optional attributes from AttributeBuilder, and a SHA-1 fingerprint. Titles come from
 * MessageManager, looked up by keys held in the static strings table, which the class initializer
 * fills before parse can run. Any failure returns a single error field instead of throwing, and
 * only the fingerprint field is given a raised level.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import pl.com.galmelix.certificate.AttributeBuilder;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Field for parsing and displaying X509 certificate's fields
 */
public class CertificateField{

    /**
     * Display emphasis levels; a field's level is stored as one of these plain ints.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    private  String title;
    private  String value;
    private  String detail;

    private int level = LEVEL_NONE;

    /**
     * Every new field starts at LEVEL_NONE, so callers raise the level afterwards with setLevel.
     */
    public CertificateField(String title, String value, String detail) {
        this.title = title;
        this.value = value;
        this.detail = detail;
        this.level = LEVEL_NONE;
    }

    /**
     * Gets the detial string
     * @return the detail string
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Sets the detail string
     * @param detail the detail to set
     */
    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * Gets the title string
     * @return the title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title string
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the value field
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value field
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Gets field level (LEVEL_NONE|LEVEL_LOW|LEVEL_MEDIUM|LEVEL_HIGH)
     * @return the field level
     */
    public int getLevel() {
        return level;
    }

    /**
     * Sets field level
     * @param level the level of the field to set
     */
    public void setLevel(int level) {
        // No range check is made, so any int is stored, not only the four LEVEL_ constants.
        this.level = level;
    }

    /**
     * Parse certificate to array of fields
     * @param data to parse
     * @return an array of field objects
     */
    public static CertificateField[] parse(byte[] data) {
        // Every exception from decoding, key handling or hashing is caught below, so callers
        // always get an array back and never an exception.
        try {
            ArrayList fields = new ArrayList();
            org.mozilla.jss.pkix.cert.Certificate cert = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), data);

            int versionInt = cert.getInfo().getVersion().getNumber();
            // X.509 stores the version zero-based, so an encoded 2 is shown as "3".
            versionInt++;

            String version = "" + versionInt;
            fields.add(new CertificateField(MessageManager.getMessage(strings[16]), version, version));

            byte[] snum = cert.getInfo().getSerialNumber().toByteArray();
            String snumhex = "";

            for(int i = 0; i < snum.length; i++)
            {
                int ch = snum[i];
                // Bytes are signed in Java, so negative values are shifted into 0..255; for
                // example -1 becomes 255 and prints as "ff".
                if (ch < 0) ch = ch + 256;

                String chHex = Integer.toHexString(ch);
                if (chHex.length() < 2) chHex = ""+chHex;
                // Each byte is followed by one space, so the string ends with a trailing space.
                snumhex += chHex + " ";
            }

            fields.add(new CertificateField(MessageManager.getMessage(strings[7]), snumhex, snumhex));
            // The same serial number is then shown in decimal through BigInteger.toString.
            snumhex = cert.getInfo().getSerialNumber().toString();
            fields.add(new CertificateField(MessageManager.getMessage(strings[3]), snumhex, snumhex));

            // The enum constant's name, not a formatted label, becomes both value and detail.
            snumhex = SupportedSignatureAlgorithm.fromAlgorithm(cert.b()).name();
            fields.add(new CertificateField(MessageManager.getMessage(strings[8]), snumhex, snumhex));

            String detail = cert.getInfo().getIssuer().d();
            String value = cert.getInfo().getIssuer().f();
            // The constructor takes value before detail, so the d() string becomes the field's
            // value and the f() string its detail.
            fields.add(new CertificateField(MessageManager.getMessage(strings[11]), detail, value));

            value = DateUtils.formatDate(cert.getInfo().getNotBefore());

            fields.add(new CertificateField(MessageManager.getMessage(strings[19]), value, value));
            value = DateUtils.formatDate(cert.getInfo().getNotAfter());

            fields.add(new CertificateField(MessageManager.getMessage(strings[14]), value, value));

            detail = cert.getInfo().getSubject().d();
            value = cert.getInfo().getSubject().f();
            CertificateField cf = new CertificateField(MessageManager.getMessage(strings[1]), detail, value);
            fields.add(cf);

            String algorithm = cert.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
            byte[] pkey = cert.getInfo().getSubjectPublicKeyInfo().getEncoded();

            // Only for a key whose algorithm matches strings[9] is the encoded key rebuilt through
            // KeyFactory and cast to RSAPublicKey; any other algorithm keeps its plain name.
            if (algorithm.equalsIgnoreCase(strings[9]))
            {
                X509EncodedKeySpec pubKS = new X509EncodedKeySpec(pkey);
                KeyFactory factory = KeyFactory.getInstance(strings[15]);

                RSAPublicKey pubKey = (RSAPublicKey) factory.generatePublic(pubKS);
                // The modulus bit length is the key size; a 2048-bit modulus appends 2048 after
                // strings[17].
                int keyLength = pubKey.getModulus().bitLength();

                algorithm += strings[17] + keyLength + "";
            }
            detail = "";

            // The detail is the whole encoded SubjectPublicKeyInfo as space-separated hex, built
            // the same way as the serial number.
            for(int i = 0; i < pkey.length; i++)
            {
                int ch = pkey[i];
                if (ch < 0) ch +=256;
                String chHex = Integer.toHexString(ch);

                if (chHex.length() < 2) chHex = "" +chHex;
                detail += chHex + " ";
            }

            cf = new CertificateField(MessageManager.getMessage(strings[10]), algorithm, detail);
            fields.add(cf);

            // AttributeBuilder returns null when the certificate has no such attribute, and those
            // entries are simply left out, so the array length varies.
            cf = AttributeBuilder.build(cert.getInfo(), strings[13]);
            if (cf!=null) fields.add(cf);

            cf = AttributeBuilder.build(cert.getInfo(), strings[0]);
            if (cf!=null) fields.add(cf);

            cf = AttributeBuilder.build(cert.getInfo(), strings[5]);
            if (cf!=null) fields.add(cf);

            cf = AttributeBuilder.build(cert.getInfo(), strings[20]);
            if (cf!=null) fields.add(cf);

            value = SupportedDigestAlgorithm.SHA1.name();

            fields.add(new CertificateField(MessageManager.getMessage(strings[6]), value, value));

            detail = "";
            // The fingerprint is computed over the full input bytes, not over the decoded
            // certificate, so it matches a SHA-1 of the DER file.
            byte[] digest = new PublicProvider().hashMessage(data, SupportedDigestAlgorithm.SHA1);

            for(int i = 0; i < digest.length; i++){
                int ch = digest[i];
                if (ch < 0) ch = ch + 256;

                String chHex = Integer.toHexString(ch);

                if (chHex.length() < 2) chHex = "" +chHex;
                detail += chHex + " ";

            }

            cf = new CertificateField(MessageManager.getMessage(strings[12]), detail, detail);
            // 3 equals LEVEL_HIGH, which marks the fingerprint as the emphasised field.
            cf.setLevel(3);
            fields.add(cf);

            return (CertificateField[]) fields.toArray(new CertificateField[fields.size()]);

        } catch (Exception ex1) {
            // The stack trace is captured into memory so that it can be shown as the error field's
            // detail.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            ex1.printStackTrace(new PrintStream(bos));
            ArrayList fields = new ArrayList();

            try {
                // The trace bytes are decoded with the charset named by strings[4]; if that
                // charset is unsupported, the fallback below uses the platform default charset and
                // the strings[18] title.
                fields.add(new CertificateField(MessageManager.getMessage(strings[2]), ex1.getMessage(), new String(bos.toByteArray(), strings[4])));
            } catch (UnsupportedEncodingException ex) {
                fields.add(new CertificateField(MessageManager.getMessage(strings[18]), ex1.getMessage(), new String(bos.toByteArray())));
            }

            // The error path always returns exactly one field.
            return (CertificateField[]) fields.toArray(new CertificateField[fields.size()]);
        }
    }

    /**************************************************************************/
    /*******  STRINGS            **********************************************/
    /**************************************************************************/

    private static final String[] strings;
    static{
        // Two XOR-encoded blocks of length-prefixed chunks, each with its own key
        String[] decoded = new String[21];
        // count is the next free slot in decoded; more than 21 chunks would overflow the array.
        int count = 0;
        String blob = "";
        // The first chunk's length is given here, and each later chunk's length is read from the
        // character just before it.
        int chunkLength = '\t';
        int pos = -1;
        int key = 89;
        boolean lastBlob = false;
        while (true) {
            // pos starts at -1 or points at a length character, so this increment moves it to the
            // first character of the chunk.
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int i = 0;
            do {
                int mask;
                // The mask cycles through seven values by position, so characters 0 and 7 of a
                // chunk share a mask; each is combined with the current block's key.
                switch (i % 7) {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 91;
                        break;
                }
                // XOR with the same key ^ mask value is its own inverse, so one pass restores each
                // character.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            // After a chunk, pos lands on the next length character; when pos reaches the end, the
            // current block is exhausted.
            if ((pos += chunkLength) < blob.length()) {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob) {
                break;
            }
            // The second block restarts parsing with its own first length and key, and lastBlob
            // makes the loop stop after it.
            blob = "";
            chunkLength = '\n';
            pos = -1;
            key = 49;
            lastBlob = true;
        }
        strings = decoded;
    }

    /**************************************************************************/

}
