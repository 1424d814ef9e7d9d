/*
 * Holds a certificate-list body and builds its ASN.1 SEQUENCE again on each encode: an optional
 * [0] version, the signature, an issuer time, a SEQUENCE of revoked Document2 entries and optional
 * [1] extensions. The constructor and encode branch on MessageDecoder.getFlag(), and the getters
 * branch on getFlag() or getCode(). With flag zero, a null version becomes defaultVersion and
 * encode writes every field in order. The other branches add fewer elements, as noted inline.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;

/* TbsCertList ::= SEQUENCE
 * [0] version (omitted when default)
 * signature
 * issuer
 * SEQUENCE OF revoked entries
 * [1] extensions (optional)
 */
public class TbsCertList implements ASN1Value {
    // Constants
    private static final INTEGER defaultVersion = new INTEGER(0L);

    // Contents
    private INTEGER version;
    private Envelope2 signature = null;
    private GeneralizedTime issuer = null;
    private Document2[] revoked = null;
    private org.mozilla.jss.pkix.cert.Extension[] extensions = null;
    public byte[] encoded = null;

    private static final Tag tag;
    private static final TbsCertListTemplate template;

    /* Gets the byte sequence of the TbsCertList contents */
    public byte[] getEncoded() {
        return encoded;
    }

    /* Initializes the TbsCertList by its version, contents and extensions */
    public TbsCertList(INTEGER version, Envelope2 signature,
            GeneralizedTime issuer, Document2[] revoked,
            org.mozilla.jss.pkix.cert.Extension[] extensions) {
        int condition = MessageDecoder.getFlag();

        this.issuer = null;
        this.revoked = null;
        this.extensions = null;
        encoded = null;
        INTEGER version1 = version;
        if (condition == 0) {
            // Only with flag zero does a null version fall back to the shared default, so the
            // version field then always holds an INTEGER.
            if (version == null) {
                version1 = defaultVersion;
            }
        }
        this.version = version1;
        this.signature = signature;
        this.issuer = issuer;
        this.revoked = revoked;
        this.extensions = extensions;
    }

    /* Initializes the TbsCertList by the given contents */
    public TbsCertList(Envelope2 signature,
            GeneralizedTime issuer, Document2[] revoked) {
        // Both short constructors pass the shared defaultVersion instance, so their encoding
        // leaves out the [0] version element.
        this(defaultVersion, signature, issuer, revoked, null);
    }

    /* Initializes the TbsCertList by the given contents and extensions */
    public TbsCertList(Envelope2 signature,
            GeneralizedTime issuer, Document2[] revoked,
            org.mozilla.jss.pkix.cert.Extension[] extensions) {
        this(defaultVersion, signature, issuer, revoked, extensions);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(null, ostream);
    }

    @Override
    public void encode(Tag implicitTag, OutputStream ostream) throws IOException {
        int condition = MessageDecoder.getFlag();
        SEQUENCE a = new SEQUENCE();
        //Certificate list contents
        if (condition == 0) {
            // This checks identity, not value: only the shared defaultVersion object is left out,
            // and a separate INTEGER(0) is still written under [0].
            if (version != defaultVersion) {
                a.addElement(new EXPLICIT(Tag.get(0L),
                    new INTEGER(version)));
            }
            // The signature is wrapped in an EXPLICIT carrying its own tag.
            a.addElement(new EXPLICIT(signature.getTag(), signature));
            a.addElement(issuer);
        }
        // Revoked
        SEQUENCE b = new SEQUENCE();
        // revoked must be non-null here; an empty array gives an empty inner SEQUENCE. With a
        // nonzero flag only the first entry is added and b is never attached to a.
        for (int i = 0; i < revoked.length; i++) {
            b.addElement(revoked[i]);
            if (condition != 0) {
                break;
            }
        }
        if (condition == 0) {
            a.addElement(b);
        }
        // Extensions
        SEQUENCE extensions = null;
        // With a nonzero flag and no revoked entries, the extensions are added straight into the
        // outer SEQUENCE instead of a new one.
        if (condition != 0 && revoked.length == 0) {
            extensions = a;
        } else if (this.extensions != null) {
            extensions = new SEQUENCE();
        }
        if (extensions != null) {
            if (condition != 0 && this.extensions.length > 0) {
                extensions.addElement(this.extensions[0]);
            } else {
                // Flag-zero path: every extension is copied in order and the list is wrapped as
                // [1]. This runs only when an extensions SEQUENCE was created above, and that
                // requires a non-null array.
                for (int i = 0; i < this.extensions.length; i++) {
                    extensions.addElement(this.extensions[i]);
                }
                a.addElement(new EXPLICIT(Tag.get(1L),
                    extensions));
            }
        }
        // encode(OutputStream) passes null here, which writes with the SEQUENCE's own tag; with
        // flag zero that ends the call, and a non-null tag goes to the implicit encode below.
        if (implicitTag == null) {
            a.encode(ostream);
            if (condition == 0) {
                return;
            }
        }
        a.encode(implicitTag, ostream);
    }

    /* Gets the signature of the TbsCertList contents */
    public Envelope2 getSignature() {
        return signature;
    }

    /* Gets the issuer of the TbsCertList contents */
    public GeneralizedTime getIssuer() {
        return issuer;
    }

    /* Returns the length of revoked document list */
    public int getRevokedCount() {
        int condition = MessageDecoder.getFlag();
        Document2[] array = revoked;
        if (condition == 0) {
            // With flag zero a null revoked array counts as 0 entries.
            return array == null ? 0 : revoked.length;
        }
        return array.length;
    }

    /* Gets the revoked document at the given index */
    public Document2 getRevoked(int index) {
        int condition = MessageDecoder.getCode();
        Document2[] array = revoked;
        if (condition != 0) {
            // With a nonzero code a null array returns null; otherwise the index must lie in
            // 0..length-1 or the array access throws.
            return array == null ? null : revoked[index];
        }
        return array[index];
    }

    /* Gets the length of the extension list */
    public int getExtensionCount() {
        int condition = MessageDecoder.getCode();
        org.mozilla.jss.pkix.cert.Extension[] array = extensions;
        if (condition != 0) {
            // With a nonzero code a missing extension list counts as 0; with code zero the array
            // must be non-null.
            return array == null ? 0 : extensions.length;

        }
        return array.length;
    }

    /* Gets the extension at the given index */
    public org.mozilla.jss.pkix.cert.Extension getExtension(int index) {
        int condition = MessageDecoder.getCode();
        org.mozilla.jss.pkix.cert.Extension[] array = extensions;
        if (condition != 0) {
            // As in getRevoked, a null array gives null only when the code is nonzero.
            return array == null ? null : extensions[index];
        }
        return array[index];
    }

    /* Gets the record decoder of the TbsCertList */
    public static TbsCertListTemplate getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static INTEGER getDefaultVersion() {
        return defaultVersion;
    }

    static {
        tag = SEQUENCE.TAG;
        template = new TbsCertListTemplate();
    }
}
