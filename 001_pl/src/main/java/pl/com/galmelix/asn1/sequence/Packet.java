/*
 * Holds the parts of an ASN.1 SEQUENCE and encodes them through a SEQUENCE filled in the
 * constructor. The first seven constructor arguments are added in parameter order with no check,
 * while signature and trailer are added only when non-null. Getters return the stored parts, and
 * encode writes the prebuilt SEQUENCE. toString builds text from labels and separators in a string
 * table that a static block fills, skipping fields that are null.
 */
package pl.com.galmelix.asn1.sequence;

import pl.com.galmelix.asn1.cert2.TypePair;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.INTEGER;

/**
 * Klasa odpowiedzialna za de/kodowanie struktur zawierających sekwencję.
 */
public class Packet implements org.mozilla.jss.asn1.ASN1Value {

    private ContextBlock digest;
    /**
     * The constructor replaces this initial instance with a new SEQUENCE.
     */
    private SEQUENCE encoder = new SEQUENCE();
    private INTEGER version;
    private EnvelopeValue signer;
    private org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate;
    private INTEGER serial;
    private TypePair extra;
    private SEQUENCE attributes;
    private org.mozilla.jss.asn1.BIT_STRING signature;
    private SEQUENCE trailer;
    private static final String[] strings;

    public Packet(INTEGER version, ContextBlock digest, EnvelopeValue signer, org.mozilla.jss.pkix.primitive.AlgorithmIdentifier certificate, INTEGER serial, TypePair extra, SEQUENCE attributes, org.mozilla.jss.asn1.BIT_STRING signature, SEQUENCE trailer) {
        encoder = new SEQUENCE();
        this.version = version;
        encoder.addElement(version);
        this.digest = digest;
        encoder.addElement(digest);
        this.signer = signer;
        encoder.addElement(signer);
        this.certificate = certificate;
        encoder.addElement(certificate);
        this.serial = serial;
        encoder.addElement(serial);
        this.extra = extra;
        encoder.addElement(extra);
        this.attributes = attributes;
        encoder.addElement(attributes);
        // Optional tail: with signature present and trailer null the SEQUENCE has eight elements,
        // and with both null it has seven; an omitted field stays null, so its getter returns
        // null.
        if (signature != null) {
            this.signature = signature;
            encoder.addElement(signature);
        }
        if (trailer != null) {
            this.trailer = trailer;
            encoder.addElement(trailer);
        }
    }

    public INTEGER getVersion() {
        return version;
    }

    public ContextBlock getDigest() {
        return digest;
    }

    public EnvelopeValue getSigner() {
        return signer;
    }

    public org.mozilla.jss.pkix.primitive.AlgorithmIdentifier getCertificate() {
        return certificate;
    }

    public INTEGER getSerial() {
        return serial;
    }

    public TypePair getExtra() {
        return extra;
    }

    public SEQUENCE getAttributes() {
        return attributes;
    }

    public org.mozilla.jss.asn1.BIT_STRING getSignature() {
        return signature;
    }

    public SEQUENCE getTrailer() {
        return trailer;
    }

    @Override
    public void encode(OutputStream outputStream) throws IOException {
        // Writes with the SEQUENCE's own tag, which equals TYPE.
        encoder.encode(outputStream);
    }

    @Override
    public void encode(Tag tag, OutputStream out) throws IOException {
        // Lets a caller apply an implicit tag in place of SEQUENCE.
        encoder.encode(tag, out);
    }


    /**
     * Typ przekazywany do de/kodera
     */
    public static final Tag TYPE;

    @Override
    public Tag getTag() {
        return TYPE;
    }

    @Override
    public String toString() {
        // strings[0] opens the text and strings[11] closes it. Each present field follows its own
        // label and, except trailer, is followed by a separator; version uses strings[3] as its
        // separator and the others use strings[2].
        StringBuilder sb = new StringBuilder();
        sb.append(strings[0]);
        if (version != null) sb.append(strings[12]).append(version).append(strings[3]);
        if (digest != null) sb.append(strings[6]).append(digest).append(strings[2]);
        if (signer != null) sb.append(strings[4]).append(signer).append(strings[2]);
        if (certificate != null) sb.append(strings[9]).append(certificate).append(strings[2]);
        if (serial != null) sb.append(strings[8]).append(serial).append(strings[2]);
        if (extra != null) sb.append(strings[5]).append(extra).append(strings[2]);
        if (attributes != null) sb.append(strings[10]).append(attributes).append(strings[2]);
        if (signature != null) sb.append(strings[7]).append(signature).append(strings[2]);
        if (trailer != null) sb.append(strings[1]).append(trailer);
        sb.append(strings[11]);
        return sb.toString();
    }

    static {
        // Odszyfrowanie tablicy napisów z dwóch bloków; każdy kolejny odcinek poprzedza znak z jego długością
        String[] array = new String[13];
        // Same scheme as in Envelope: each piece is XORed with key ^ mask cycling over j % 7 (for
        // j = 0, 119 ^ 8 = 127), and each later piece's length is the char after the previous
        // piece. The second blob starts with length 2 and key 70, and the 13 entries fill the
        // array in order.
        int count = 0;
        String blob = "";
        int n = blob.length();
        int sch = 28;
        int key = 119;
        boolean secondBlob = false;
        for (int i = -1; ; ) {
            i++;
            char[] keyword = blob.substring(i, i + sch).toCharArray();
            int j = 0;
            do {
                char value = keyword[j];
                int mask;
                switch (j % 7) {
                    case 0: mask = 8; break;
                    case 1: mask = 48; break;
                    case 2: mask = 14; break;
                    case 3: mask = 118; break;
                    case 4: mask = 21; break;
                    case 5: mask = 11; break;
                    default: mask = 105; break;
                }
                keyword[j] = (char) (value ^ (key ^ mask));
                j++;
            } while (j < keyword.length);
            array[count++] = new String(keyword).intern();
            if ((i += sch) < n) {
                sch = blob.charAt(i);
                continue;
            }
            if (secondBlob) {
                break;
            }
            secondBlob = true;
            blob = "";
            n = blob.length();
            sch = 2;
            key = 70;
            i = -1;
        }
        strings = array;
        // Assigned after the string table, and holds the universal SEQUENCE tag returned by
        // getTag.
        TYPE = org.mozilla.jss.asn1.SEQUENCE.TAG;
    }
}
