/*
 * Holds a ContentRecord header, an Identity, a required and an optional GeneralizedTime, and an
 * optional SEQUENCE of Extension values, and writes them back as one SEQUENCE.
 * ExtendedCertInfoDecoder builds instances and attaches extensions afterwards through
 * setExtensions, because the constructor takes only the first four parts. findExtension looks up
 * an extension by object identifier. getDecodedExtension matches the dotted identifier against
 * extensionId and decodes the value as a GeneralizedTime. Several methods branch on whether
 * EnvelopeDecoder.getStrings() returns null.
 */
package pl.com.galmelix.asn1.cert;

import org.mozilla.jss.pkix.cert.Extension;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;

import pl.com.galmelix.asn1.ASN1Utils;

public class ExtendedCertInfo implements ASN1Value {

    private ContentRecord header = null;
    private Identity identity = null;
    private GeneralizedTime primaryKey = null;
    private GeneralizedTime secondaryKey = null;
    private SEQUENCE extensions;

    private final static Tag tag = SEQUENCE.TAG;
    private static final ExtendedCertInfoDecoder codec = new ExtendedCertInfoDecoder();
    /**
     * Compared with each extension's dotted object identifier in getDecodedExtension; it is built
     * once, when the class loads.
     */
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

    /**
     * Builds a fresh SEQUENCE on each call, always adding header, identity and the primary time in
     * that order. With a non-null vArr, it then adds the secondary time under explicit [0] and the
     * extensions under explicit [1], each only if present. E.g. with no secondary time and no
     * extensions, the output has three elements.
     */
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        String[] vArr = EnvelopeDecoder.getStrings();

        SEQUENCE concatSeq = new SEQUENCE();

        concatSeq.addElement(header);
        concatSeq.addElement(identity);
        concatSeq.addElement(primaryKey);
        if ((vArr != null) && (secondaryKey != null)) {
            concatSeq.addElement(new EXPLICIT(Tag.get(0L), secondaryKey));
        }
        if (vArr == null) {
            extensions.addElement(new EXPLICIT(Tag.get(1L), extensions));
        } else if (extensions != null) {
            concatSeq.addElement(new EXPLICIT(Tag.get(1L), extensions));
        }
        // A null implicitTag means the sequence's own tag; with a non-null vArr the method returns
        // after that single encode.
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

    public ExtendedCertInfo(ContentRecord contentRec, Identity identManager, GeneralizedTime keyData, GeneralizedTime policyData) {
        header = contentRec;
        identity = identManager;
        primaryKey = keyData;
        secondaryKey = policyData;
    }

    public Identity getIdentity() {
        return identity;
    }

    public GeneralizedTime getPrimaryKey() {
        return primaryKey;
    }

    public GeneralizedTime getSecondaryKey() {
        return secondaryKey;
    }

    /**
     * With a non-null vArr, count collapses to 1 or 0, so any non-empty list gives true; e.g.
     * three extensions give count 1 and the result true.
     */
    public boolean hasExtensions() {
        String[] vArr = EnvelopeDecoder.getStrings();
        int count = extensions == null ? 0 : extensions.size();
        if (vArr != null) {
            count = count > 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }

    public int countExtensions() {
        return 0;
    }

    public Extension getExtension(int index) {
        return null;
    }

    public SEQUENCE getExtensions() {
        return extensions;
    }

    public boolean hasExtension(OBJECT_IDENTIFIER target) {
        return findExtension(target) != null;
    }

    /**
     * Scans in list order; with a non-null vArr it returns the first entry whose extnId equals
     * target, and null when none matches or there is no list.
     */
    public Extension findExtension(OBJECT_IDENTIFIER target) {
        int count = extensions == null ? 0 : extensions.size();
        String[] vArr = EnvelopeDecoder.getStrings();
        int i = 0;
        while (i < count) {
            Extension entry = (Extension) extensions.elementAt(i);
            if (vArr == null) {
                break;
            }
            if (target.equals(entry.getExtnId())) {
                return entry;
            }
            i++;
        }
        return null;
    }

    /**
     * Replaces the list reference as given; the decoder calls this after construction.
     */
    public void setExtensions(SEQUENCE updatedExtensions) {
        this.extensions = updatedExtensions;
    }

    /**
     * Unlike findExtension, the loop does not stop at a match, so with several matching entries
     * the last one that decodes wins, and a value that fails to decode keeps the earlier result.
     */
    public GeneralizedTime getDecodedExtension() {
        GeneralizedTime result = null;
        String[] vArr = EnvelopeDecoder.getStrings();
        if (this.getExtensions() != null) {
            int i = 0;
            while (i < this.getExtensions().size()) {
                Extension extension = (Extension) this.getExtensions().elementAt(i);
                if (vArr == null) {
                    break;
                }
                if (extension.getExtnId().toDottedString().equals(extensionId)) {
                    try {
                        result = (GeneralizedTime) ASN1Utils.decode(GeneralizedTime.getTemplate(),
                                extension.getExtnValue().toByteArray());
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

    /**
     * Returns the key character for positions 0 to 6 and throws AssertionError for any other
     * index, so callers reduce the position modulo 7.
     */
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
