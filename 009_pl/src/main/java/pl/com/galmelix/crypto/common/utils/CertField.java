/*
 * Turns DER-encoded X.509 certificate bytes into an ordered array of labelled rows for display.
 * parseCertificate decodes the bytes with the JSS ASN.1 certificate template. It then appends one
 * CertField per property in a fixed order: version, serial in hex and decimal, signature
 * algorithm, issuer, validity dates, subject, public key, up to four extensions and a SHA-1
 * fingerprint. Row labels come from MessageManager using keys from the messageKeys table, which
 * the static initializer fills once at class load. Any exception during parsing replaces the whole
 * result with a single row holding the error message and stack trace.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.encoding.NameStrings;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.cert.CertificateUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Each row holds a label (name), the text shown to the user (value), a fuller raw form
 * (description) and a level.
 */
public class CertField {
    /**
     * Levels rank a row from 0 to 3; every row starts at LEVEL_NONE and parseCertificate raises
     * only the fingerprint row, to LEVEL_HIGH.
     */
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_LOW = 1;
    public static final int LEVEL_MEDIUM = 2;
    public static final int LEVEL_HIGH = 3;

    /**
     * m is what getName returns, v what getValue returns, and d the description, for example the
     * hex form of a name whose value is readable text.
     */
    private String m;
    private String v;
    private String d;
    private int l = LEVEL_NONE;

    public CertField(String m, String v, String d) {
        this.m = m;
        this.v = v;
        this.d = d;
    }

    public String getDescription() {
        return d;
    }

    public void setDescription(String d) {
        this.d = d;
    }

    public String getName() {
        return m;
    }

    public void setName(String n) {
        this.m = n;
    }

    public String getValue() {
        return v;
    }

    public void setValue(String v) {
        this.v = v;
    }

    public int getLevel() {
        return l;
    }

    public void setLevel(int l) {
        this.l = l;
    }

    /**
     * Filled once by the static block with 21 entries; each use below picks its entry by a fixed
     * index, so any change to the order of the encoded entries shifts every lookup.
     */
    private static final String[] messageKeys;

    static {
        // Two encoded blocks; each chunk is prefixed by its length and XOR-decoded
        // with the block key combined with a cycle of seven values.
        String[] keys = new String[21];
        // count is not reset between blocks, so the second block's entries continue in the array
        // after the first block's.
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 3;
        // pos starts at -1 because each pass increments it before reading; after a chunk, pos
        // rests on the next chunk's length char and the increment steps past it.
        int pos = -1;
        // The first block uses key 76 and the second 64; each char is XORed with this key combined
        // with its position mask.
        int xorKey = 76;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int k = 0;
            do {
                int mask;
                // k restarts at zero for every chunk, so the seven-value mask cycle restarts at
                // each chunk's first char.
                switch (k % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 31;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 10;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 15;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (xorKey ^ mask));
                k++;
            } while (k < chars.length);
            keys[count++] = new String(chars).intern();
            // While data remains, the char at pos is read as a number giving the next chunk's
            // length.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // Reaching the end of the first block switches to the second block with its own
            // first-chunk length and key; reaching the end of the second stops decoding.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 7;
            pos = -1;
            xorKey = 64;
            secondBlock = true;
        }
        messageKeys = keys;
    }

    // An extension row as the certificate utilities describe it (002's built CertificateField, the same
    // label, text and raw value).
    private static CertField fromField(CertificateField field) {
        // A null field maps to null, so callers can skip extensions the certificate lacks.
        return field == null ? null : new CertField(field.getLabel(), field.getText(), field.getRawValue());
    }

    /**
     * Takes the certificate's encoded bytes and does not throw: every failure is turned into a
     * one-row result by the catch block.
     */
    public static CertField[] parseCertificate(byte[] d) {
        try {
            List<CertField> r = new ArrayList<CertField>();
            org.mozilla.jss.pkix.cert.Certificate c = (org.mozilla.jss.pkix.cert.Certificate) org.mozilla.jss.asn1.ASN1Util.decode(org.mozilla.jss.pkix.cert.Certificate.getTemplate(), d);

            {
                // X.509 stores the version counting from zero, so an encoded 2 is shown as 3.
                int x = c.getInfo().getVersion().getNumber() + 1;
                r.add(new CertField(MessageManager.getMessage(messageKeys[19]), x + "", x + ""));
            }

            {
                String x = "";
                // BigInteger.toByteArray gives two's complement bytes, so a serial of 128 yields
                // 00 80 with a leading zero byte.
                byte[] y = c.getInfo().getSerialNumber().toByteArray();
                for (int i = 0; i < y.length; i++) {
                    // Java bytes are signed; adding 256 maps -1 to 255, shown as "ff". Every byte
                    // is followed by a space, so the text ends with one.
                    int b = y[i];
                    if (b < 0) {
                        b += 256;
                    }
                    String z = Integer.toHexString(b);
                    if (z.length() < 2) z = "" + z;
                    x += z + " ";
                }
                r.add(new CertField(MessageManager.getMessage(messageKeys[9]), x, x));
            }

            {
                // The same serial is also listed in decimal.
                String x = c.getInfo().getSerialNumber().toString();
                r.add(new CertField(MessageManager.getMessage(messageKeys[8]), x, x));
            }

            {
                String x = "";
                String y = SupportedSignatureAlgorithm.fromAlgorithm(c.getInfo().getSignatureAlgId()).name();
                r.add(new CertField(MessageManager.getMessage(messageKeys[12]), y, y));
            }

            {
                // The issuer's text form becomes the value and its hex form the description.
                String x = NameStrings.text(c.getInfo().getIssuer());
                String y = NameStrings.hex(c.getInfo().getIssuer());
                r.add(new CertField(MessageManager.getMessage(messageKeys[2]), x, y));
            }

            {
                String x = DateUtils.formatDate(c.getInfo().getNotBefore());
                r.add(new CertField(MessageManager.getMessage(messageKeys[13]), x, x));
            }

            {
                String x = DateUtils.formatDate(c.getInfo().getNotAfter());
                r.add(new CertField(MessageManager.getMessage(messageKeys[4]), x, x));
            }

            {
                String x = NameStrings.text(c.getInfo().getSubject());
                String y = NameStrings.hex(c.getInfo().getSubject());
                CertField field = new CertField(MessageManager.getMessage(messageKeys[11]), x, y);
                r.add(field);
            }

            CertField field = null;
            {
                String algorithm = c.getInfo().getSubjectPublicKeyInfo().getAlgorithm();
                byte[] encoded = c.getInfo().getSubjectPublicKeyInfo().getEncoded();
                String k = "";
                // When the key algorithm equals messageKeys[0], the key is rebuilt through
                // KeyFactory and cast to RSAPublicKey, and the modulus bit length is appended
                // after messageKeys[6]; a 2048-bit modulus adds "2048". A failed cast or key spec
                // sends control to the catch block, discarding all rows.
                if (algorithm.equalsIgnoreCase(messageKeys[0])) {
                    X509EncodedKeySpec ks = new X509EncodedKeySpec(encoded);
                    KeyFactory kf = KeyFactory.getInstance(messageKeys[15]);
                    RSAPublicKey re = (RSAPublicKey) kf.generatePublic(ks);
                    algorithm += messageKeys[6] + re.getModulus().bitLength() + "";
                }
                // The encoded key bytes, in hex, go into the description, while the value shows
                // only the algorithm text.
                for (int i = 0; i < encoded.length; i++) {
                    int b = encoded[i];
                    if (b < 0) {
                        b += 256;
                    }
                    String z = Integer.toHexString(b);
                    if (z.length() < 2) z = "" + z;
                    k += z + " ";
                }
                {
                    field = new CertField(MessageManager.getMessage(messageKeys[17]), algorithm, k);
                    r.add(field);
                }
            }

            {
                // Four extension lookups follow, each by an identifier from the table; absent
                // extensions add no row, so the row count varies between certificates.
                field = fromField(CertificateUtils.describeExtension(c.getInfo(), messageKeys[20]));
                if (field != null) r.add(field);
            }
            {
                field = fromField(CertificateUtils.describeExtension(c.getInfo(), messageKeys[5]));
                if (field != null) r.add(field);
            }
            {
                field = fromField(CertificateUtils.describeExtension(c.getInfo(), messageKeys[7]));
                if (field != null) r.add(field);
            }
            {
                field = fromField(CertificateUtils.describeExtension(c.getInfo(), messageKeys[1]));
                if (field != null) r.add(field);
            }
            {
                {
                    String x = SupportedDigestAlgorithm.SHA1.name();
                    r.add(new CertField(MessageManager.getMessage(messageKeys[14]), x, x));
                }
                {
                    String x = "";
                    // The fingerprint is computed over the input bytes exactly as given, not over
                    // a re-encoding of the parsed certificate.
                    byte[] y = new PublicProvider().hashMessage(d, SupportedDigestAlgorithm.SHA1);
                    for (int i = 0; i < y.length; i++) {
                        int b = y[i];
                        if (b < 0) {
                            b += 256;
                        }
                        String z = Integer.toHexString(b);
                        if (z.length() < 2) z = "" + z;
                        x += z + " ";
                    }
                    field = new CertField(MessageManager.getMessage(messageKeys[10]), x, x);
                    {
                        field.setLevel(LEVEL_HIGH);
                        r.add(field);
                    }
                }
            }

            return r.toArray(new CertField[r.size()]);
        } catch (Exception e) {
            // The stack trace is written into memory so it can be turned into the row's
            // description text.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            e.printStackTrace(new PrintStream(b));

            List<CertField> r = new ArrayList<CertField>();

            try {
                // The trace bytes are decoded using the encoding named by messageKeys[16].
                r.add(new CertField(MessageManager.getMessage(messageKeys[18]), e.getMessage(), new String(b.toByteArray(), messageKeys[16])));
            } catch (UnsupportedEncodingException e1) {
                // If that encoding name is unsupported, the platform default charset is used and
                // the row takes a different label key.
                r.add(new CertField(MessageManager.getMessage(messageKeys[3]), e.getMessage(), new String(b.toByteArray())));
            }
            return r.toArray(new CertField[r.size()]);
        }
    }
}
