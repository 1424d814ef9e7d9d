package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;

/* TbsCertList ::= SEQUENCE
 * [0] version (omitted when default)
 * signature
 * issuer
 * SEQUENCE OF revoked entries
 * [1] extensions (optional)
 */
public class TbsCertList implements ASN1Value {
    // Constants
    private static final ay defaultVersion = new ay(0L);

    // Contents
    private ay version;
    private Signature2 signature = null;
    private an issuer = null;
    private Document2[] revoked = null;
    private org.mozilla.jss.d.a.f[] extensions = null;
    public byte[] encoded = null;

    private static final Tag tag;
    private static final RecordDecoder template;

    /* Gets the byte sequence of the TbsCertList contents */
    public byte[] getEncoded() {
        return encoded;
    }

    /* Initializes the TbsCertList by its version, contents and extensions */
    public TbsCertList(ay version, Signature2 signature,
            an issuer, Document2[] revoked,
            org.mozilla.jss.d.a.f[] extensions) {
        int condition = MessageDecoder.getFlag();

        this.issuer = null;
        this.revoked = null;
        this.extensions = null;
        encoded = null;
        ay version1 = version;
        if (condition == 0) {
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
    public TbsCertList(Signature2 signature,
            an issuer, Document2[] revoked) {
        this(defaultVersion, signature, issuer, revoked, null);
    }

    /* Initializes the TbsCertList by the given contents and extensions */
    public TbsCertList(Signature2 signature,
            an issuer, Document2[] revoked,
            org.mozilla.jss.d.a.f[] extensions) {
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
        ad a = new ad();
        //Certificate list contents
        if (condition == 0) {
            if (version != defaultVersion) {
                a.a(new EXPLICIT(Tag.get(0L),
                    new ay(version)));
            }
            a.a(new EXPLICIT(signature.getTag(), signature));
            a.a(issuer);
        }
        // Revoked
        ad b = new ad();
        for (int i = 0; i < revoked.length; i++) {
            b.a(revoked[i]);
            if (condition != 0) {
                break;
            }
        }
        if (condition == 0) {
            a.a(b);
        }
        // Extensions
        ad extensions = null;
        if (condition != 0 && revoked.length == 0) {
            extensions = a;
        } else if (this.extensions != null) {
            extensions = new ad();
        }
        if (extensions != null) {
            if (condition != 0 && this.extensions.length > 0) {
                extensions.a(this.extensions[0]);
            } else {
                for (int i = 0; i < this.extensions.length; i++) {
                    extensions.a(this.extensions[i]);
                }
                a.a(new EXPLICIT(Tag.get(1L),
                    extensions));
            }
        }
        if (implicitTag == null) {
            a.a(ostream);
            if (condition == 0) {
                return;
            }
        }
        a.a(implicitTag, ostream);
    }

    /* Gets the signature of the TbsCertList contents */
    public Signature2 getSignature() {
        return signature;
    }

    /* Gets the issuer of the TbsCertList contents */
    public an getIssuer() {
        return issuer;
    }

    /* Returns the length of revoked document list */
    public int getRevokedCount() {
        int condition = MessageDecoder.getFlag();
        Document2[] array = revoked;
        if (condition == 0) {
            return array == null ? 0 : revoked.length;
        }
        return array.length;
    }

    /* Gets the revoked document at the given index */
    public Document2 getRevoked(int index) {
        int condition = MessageDecoder.getCode();
        Document2[] array = revoked;
        if (condition != 0) {
            return array == null ? null : revoked[index];
        }
        return array[index];
    }

    /* Gets the length of the extension list */
    public int getExtensionCount() {
        int condition = MessageDecoder.getCode();
        org.mozilla.jss.d.a.f[] array = extensions;
        if (condition != 0) {
            return array == null ? 0 : extensions.length;

        }
        return array.length;
    }

    /* Gets the extension at the given index */
    public org.mozilla.jss.d.a.f getExtension(int index) {
        int condition = MessageDecoder.getCode();
        org.mozilla.jss.d.a.f[] array = extensions;
        if (condition != 0) {
            return array == null ? null : extensions[index];
        }
        return array[index];
    }

    /* Gets the record decoder of the TbsCertList */
    public static RecordDecoder getTemplate() {
        return template;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static ay getDefaultVersion() {
        return defaultVersion;
    }

    static {
        tag = ad.d;
        template = new RecordDecoder();
    }
}
