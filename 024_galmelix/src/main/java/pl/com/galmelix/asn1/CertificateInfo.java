/*
 * Holds a version, a name, a GeneralizedTime, an extension array and an optional attribute array,
 * and writes them as an ASN.1 SEQUENCE built fresh on each encode call. The shorter constructors
 * pass the shared DEFAULT_VERSION, and in the enabled branch encode leaves the version out when
 * the field is that same instance. Behaviour branches on Flags.enabled() or Flags.disabled(): with
 * a nonzero enabled() result encode writes every extension and attribute, otherwise a shorter path
 * writes at most the first of each. The getters guard null arrays only in the branch their flag
 * check selects.
 */
package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.values.Envelope;

public class CertificateInfo implements ASN1Value {
    private INTEGER version;
    private Envelope2 name = null;
    private GeneralizedTime algorithm = null;
    private Envelope[] extensions = null;
    private Extension[] attributes = null;
    public byte[] encoded = null;

    public byte[] getEncoded() {
        return encoded;
    }

    public CertificateInfo(INTEGER version, Envelope2 name, GeneralizedTime algorithm, Envelope[] extensions, Extension[] attributes) {
        int d = Flags.enabled();
        // A null version becomes DEFAULT_VERSION only when enabled() is nonzero; otherwise it is
        // stored as null.
        this.version = (d != 0 && version == null) ? DEFAULT_VERSION : version;
        this.name = (name);
        this.algorithm = (algorithm);
        this.extensions = (extensions);
        this.attributes = (attributes);
    }

    public CertificateInfo(Envelope2 name, GeneralizedTime algorithm, Envelope[] extensions) {
        this(DEFAULT_VERSION, name, algorithm, extensions, null);
    }

    public CertificateInfo(Envelope2 name, GeneralizedTime algorithm, Envelope[] extensions, Extension[] attributes) {
        this(DEFAULT_VERSION, name, algorithm, extensions, attributes);
    }

    @Override
    public Tag getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream o) throws IOException {
        encode(null, o);
    }

    @Override
    public void encode(Tag t, OutputStream o) throws IOException {
        int d = Flags.enabled();
        SEQUENCE encoder = new SEQUENCE();
        if (d != 0) {
            // This is an identity test, not equals: an INTEGER of value 0 built elsewhere is still
            // written under explicit tag [0], while the shared default is omitted.
            if (!(this.version == CertificateInfo.DEFAULT_VERSION)) {
                encoder.addElement(new EXPLICIT(Tag.get(0L), new INTEGER(this.version)));
            }
            // The name is wrapped in an explicit tag taken from its own getTag().
            encoder.addElement(new EXPLICIT(name.getTag(), name));
            encoder.addElement(algorithm);
        }
        SEQUENCE encoder2 = new SEQUENCE();
        if (d != 0) {
            // extensions.length is read with no null check, so the extension array must be
            // non-null here.
            for (int i = 0; i < this.extensions.length; i++) {
                encoder2.addElement(this.extensions[i]);
            }
            encoder.addElement(encoder2);

            // The attribute block, wrapped in explicit tag [1], is written only when attributes is
            // non-null and is left out entirely otherwise.
            if (!(attributes == null)) {
                SEQUENCE encoder3 = new SEQUENCE();
                for (int i = 0; i < attributes.length; i++) {
                    encoder3.addElement(attributes[i]);
                }
                encoder.addElement(new EXPLICIT(Tag.get(1L), encoder3));
            }
        } else {
            // Flag-off path: at most one entry of each list is written.
            SEQUENCE encoder3 = encoder;
            boolean writeAttributes = true;
            // With at least one extension, only extensions[0] goes into encoder2; a null
            // attributes array then turns the attribute block off, and a non-null one gets its own
            // new SEQUENCE.
            if (0 < this.extensions.length) {
                encoder2.addElement(this.extensions[0]);
                if (attributes == null) {
                    writeAttributes = false;
                } else {
                    encoder3 = new SEQUENCE();
                }
            }
            if (writeAttributes) {
                // attributes.length is read here, so when extensions is empty the attributes array
                // must be non-null.
                if (0 < attributes.length) {
                    encoder3.addElement(attributes[0]);
                }
                encoder.addElement(new EXPLICIT(Tag.get(1L), encoder3));
            }
        }
        // encode(o) always passes null, which selects the SEQUENCE's own tag through the
        // one-argument encode; in the enabled branch the method returns there.
        if (t == null) {
            encoder.encode(o);
            if (d != 0) {
                return;
            }
        }
        encoder.encode(t, o);
    }

    public Envelope2 getName() {
        return name;
    }

    public GeneralizedTime getAlgorithm() {
        return algorithm;
    }

    public int getExtensionCount() {
        int d = Flags.disabled();
        // The null guard applies only when disabled() returns zero; in every other case
        // extensions.length is read directly.
        if (d == 0 && extensions == null) {
            return 0;
        }
        return extensions.length;
    }

    public Envelope getExtension(int i) {
        int d = Flags.enabled();
        if (d != 0 && extensions == null) {
            return null;
        }
        return extensions[i];
    }

    public int getAttributeCount() {
        int d = Flags.enabled();
        // Same guard as the extension count, but keyed to a nonzero enabled() result.
        if (d != 0 && attributes == null) {
            return 0;
        }
        return attributes.length;
    }

    public Extension getAttribute(int i) {
        int d = Flags.disabled();
        if (d == 0 && attributes == null) {
            return null;
        }
        return attributes[i];
    }

    /**
     * One shared instance; encode compares against it by reference, so passing this exact object
     * is what leaves the version out.
     */
    private static final INTEGER DEFAULT_VERSION = new INTEGER(0L);
    private static final Environment converter;
    private static final Tag tag;

    public static Environment getConverter() {
        return converter;
    }

    static Tag getDefaultTag() {
        return tag;
    }

    static INTEGER getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    static {
        // Tag and converter are set once when the class loads and are shared by every instance.
        tag = SEQUENCE.TAG;
        converter = new Environment();
    }
}
