package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;

public class TbsCertificate implements ASN1Value
{
    public static final Tag TAG;
    private SEQUENCE sequence;
    private IssuerInfo version;
    private SEQUENCE algorithm;
    private Envelope extensions;
    private static final String[] labels;
    
    public TbsCertificate(final IssuerInfo version, final SEQUENCE algorithm, final Envelope extensions) {
        final String[] stringTable = TaggedValue.getStringTable();
        this.sequence = new SEQUENCE();
        if (stringTable == null || version != null) {
            if (stringTable != null) {
                this.version = version;
            }
            this.sequence.addElement(new Tag(0L), version);
        }
        SEQUENCE target = algorithm;
        if (stringTable == null || algorithm != null) {
            if (stringTable != null) {
                this.algorithm = algorithm;
                target = this.sequence;
            }
            target.addElement(new Tag(1L), algorithm);
        }
        if (extensions != null) {
            this.extensions = extensions;
            this.sequence.addElement(new Tag(2L), extensions);
        }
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
        return TbsCertificate.TAG;
    }
    
    public IssuerInfo getVersion() {
        return this.version;
    }
    
    public SEQUENCE getAlgorithm() {
        return this.algorithm;
    }
    
    public Envelope getExtensions() {
        return this.extensions;
    }
    
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final String[] stringTable = TaggedValue.getStringTable();
        sb.append(TbsCertificate.labels[2]);
        if (stringTable != null && this.version != null) {
            sb.append(TbsCertificate.labels[3]);
            sb.append(this.version);
            sb.append(TbsCertificate.labels[4]);
        }
        if (stringTable != null && this.algorithm != null) {
            sb.append(TbsCertificate.labels[0]);
            sb.append(this.algorithm);
            sb.append(TbsCertificate.labels[1]);
        }
        if (this.extensions != null) {
            sb.append(TbsCertificate.labels[5]);
            sb.append(this.extensions);
        }
        sb.append(TbsCertificate.labels[6]);
        return sb.toString();
    }
    
    // Decodes the label table from two length-prefixed, XOR-masked strings.
    static {
        final String[] table = new String[7];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u000b';
        int position = -1;
        int key = 80;
        boolean last = false;
        while (true) {
            final char[] charArray = s.substring(++position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 120;
                        break;
                    }
                    case 1: {
                        mask = 17;
                        break;
                    }
                    case 2: {
                        mask = 78;
                        break;
                    }
                    case 3: {
                        mask = 69;
                        break;
                    }
                    case 4: {
                        mask = 50;
                        break;
                    }
                    case 5: {
                        mask = 115;
                        break;
                    }
                    default: {
                        mask = 10;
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
            chunkLength = '\u0011';
            position = -1;
            key = 82;
            last = true;
        }
        labels = table;
        TAG = SEQUENCE.TAG;
    }
}
