package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.S;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.am;

import pl.com.galmelix.asn1.ASN1Utils;

public class ExtendedCertInfo implements ASN1Value {

    private ContentRecord header = null;
    private Identity identity = null;
    private am primaryKey = null;
    private am secondaryKey = null;
    private ac extensions;

    private final static Tag tag = ac.e;
    private static final ExtendedCertInfoDecoder codec = new ExtendedCertInfoDecoder();
    private static final String extensionId;
    static {
        // XOR-decodes the stored identifier with a repeating seven-value key
        char[] chars = "".toCharArray();
        int size = chars.length;
        int i = 0;
        do {
            chars[i] = (char) (chars[i] ^ (83 ^ keySeq(i % 7)));
            i++;
        } while (i < size);
        extensionId = new String(chars).intern();
    }

    public ContentRecord getHeader() {
        return header;
    }

    public Tag getTag() {
        return null;
    }

    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        String[] vArr = EnvelopeDecoder.getStrings();

        ac concatSeq = new ac();

        concatSeq.a(header);
        concatSeq.a(identity);
        concatSeq.a(primaryKey);
        if ((vArr != null) && (secondaryKey != null)) {
            concatSeq.a(new J(Tag.a(0L), secondaryKey));
        }
        if (vArr == null) {
            extensions.a(new J(Tag.a(1L), extensions));
        } else if (extensions != null) {
            concatSeq.a(new J(Tag.a(1L), extensions));
        }
        if (implicitTag == null) {
            concatSeq.encode(ostream);
            if (vArr != null) {
                return;
            }
        }
        concatSeq.encode(implicitTag, ostream);
    }

    public void encode(OutputStream ostream) throws IOException {
        encode((Tag) null, ostream);
    }

    public ExtendedCertInfo(ContentRecord contentRec, Identity identManager, am keyData, am policyData) {
        header = contentRec;
        identity = identManager;
        primaryKey = keyData;
        secondaryKey = policyData;
    }

    public Identity getIdentity() {
        return identity;
    }

    public am getPrimaryKey() {
        return primaryKey;
    }

    public am getSecondaryKey() {
        return secondaryKey;
    }

    public boolean hasExtensions() {
        String[] vArr = EnvelopeDecoder.getStrings();
        int count = extensions.a();
        if (vArr != null) {
            count = count > 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }

    public int countExtensions() {
        return 0;
    }

    public org.mozilla.jss.pkix.cert.a getExtension(int index) {
        return null;
    }

    public ac getExtensions() {
        return extensions;
    }

    public boolean hasExtension(S target) {
        return findExtension(target) != null;
    }

    public org.mozilla.jss.pkix.cert.a findExtension(S target) {
        int count = extensions.a();
        String[] vArr = EnvelopeDecoder.getStrings();
        int i = 0;
        while (i < count) {
            org.mozilla.jss.pkix.cert.a entry = (org.mozilla.jss.pkix.cert.a) extensions.a(i);
            if (vArr == null) {
                break;
            }
            if (target.equals(entry.a())) {
                return entry;
            }
            i++;
        }
        return null;
    }

    public void setExtensions(ac updatedExtensions) {
        this.extensions = updatedExtensions;
    }

    public am getDecodedExtension() {
        am result = null;
        String[] vArr = EnvelopeDecoder.getStrings();
        if (this.getExtensions() != null) {
            int i = 0;
            while (i < this.getExtensions().a()) {
                org.mozilla.jss.pkix.cert.a extension = (org.mozilla.jss.pkix.cert.a) this.getExtensions().a(i);
                if (vArr == null) {
                    break;
                }
                if (extension.a().b().equals(extensionId)) {
                    try {
                        result = (am) ASN1Utils.decode(am.a_3(),
                                extension.c().a());
                    } catch (Exception e) {
                        // an undecodable value leaves the result unchanged
                    }
                }
                i++;
            }
        }
        return result;
    }

    public static ExtendedCertInfoDecoder getCodec() {
        return codec;
    }

    static Tag getTagValue() {
        return tag;
    }

    private static char keySeq(int index) {
        switch (index) {
            case 0:
                return 'c';
            case 1:
                return 'U';
            case 2:
                return 't';
            case 3:
                return ']';
            case 4:
                return '0';
            case 5:
                return 'P';
            case 6:
                return 'x';
            default:
                throw new AssertionError();
        }
    }
}
