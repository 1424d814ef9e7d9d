package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.BIT_STRING;

public class IssuerInfo implements ASN1Value
{
    public static final Tag TAG;
    private SEQUENCE sequence;
    private SEQUENCE serial;
    private INTEGER issuer;
    private BIT_STRING optional;
    private static final String[] labels;
    
    public SEQUENCE getSerial() {
        return this.serial;
    }
    
    public INTEGER getIssuer() {
        return this.issuer;
    }
    
    public BIT_STRING getOptional() {
        return this.optional;
    }
    
    public IssuerInfo(final SEQUENCE serial, final INTEGER issuer, final BIT_STRING optional) {
        final String[] stringTable = TaggedValue.getStringTable();
        this.sequence = new SEQUENCE();
        this.serial = serial;
        this.issuer = issuer;
        this.sequence.addElement(serial);
        this.sequence.addElement(issuer);
        if (stringTable != null) {
            if (optional == null) {
                return;
            }
            this.optional = optional;
        }
        this.sequence.addElement(optional);
    }
    
    @Override
    public void encode(final OutputStream outputStream) throws IOException {
        this.sequence.encode(outputStream);
    }
    
    @Override
    public void encode(final Tag tag, final OutputStream outputStream) throws IOException {
        this.sequence.encode(tag, outputStream);
    }
    
    @Override
    public Tag getTag() {
        return IssuerInfo.TAG;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final String[] stringTable = TaggedValue.getStringTable();
        sb.append(IssuerInfo.labels[4]);
        if (stringTable != null && this.serial != null) {
            sb.append(IssuerInfo.labels[1]);
            sb.append(this.serial);
            sb.append(IssuerInfo.labels[0]);
        }
        if (stringTable != null && this.issuer != null) {
            sb.append(IssuerInfo.labels[3]);
            sb.append(this.issuer);
            sb.append(IssuerInfo.labels[6]);
        }
        if (this.optional != null) {
            sb.append(IssuerInfo.labels[5]);
            sb.append(this.optional);
        }
        sb.append(IssuerInfo.labels[2]);
        return sb.toString();
    }
    
    // Decodes the label table from two length-prefixed, XOR-masked strings.
    static {
        final String[] table = new String[7];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u0002';
        int position = -1;
        int key = 22;
        boolean last = false;
        while (true) {
            final char[] charArray = s.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 1;
                        break;
                    }
                    case 1: {
                        mask = 80;
                        break;
                    }
                    case 2: {
                        mask = 42;
                        break;
                    }
                    case 3: {
                        mask = 120;
                        break;
                    }
                    case 4: {
                        mask = 120;
                        break;
                    }
                    case 5: {
                        mask = 87;
                        break;
                    }
                    default: {
                        mask = 106;
                        break;
                    }
                }
                charArray[index] = (char)(charArray[index] ^ (key ^ mask));
                ++index;
            } while (index < charArray.length);
            table[count++] = new String(charArray).intern();
            if ((position += chunkLength) < length) {
                chunkLength = s.charAt(position);
                continue;
            }
            if (last) {
                break;
            }
            s = "";
            length = s.length();
            chunkLength = '\n';
            position = -1;
            key = 1;
            last = true;
        }
        labels = table;
        TAG = SEQUENCE.TAG;
    }
}
