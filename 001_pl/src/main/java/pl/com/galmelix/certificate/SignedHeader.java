/*
 * Holds the fields of a signed header (version, wrapped element, time, CertificateInfo list and
 * optional extensions) and writes them back as a DER SEQUENCE. Instances come either from
 * EnvelopeDecoder, shared through getDecoder, or from the constructors. The main constructor,
 * encode and the count and entry accessors each read the String from ReportDecoder.getMode().
 * Whether that String is null decides how null versions and null arrays are treated.
 */
package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.EXPLICIT;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;

public class SignedHeader implements org.mozilla.jss.asn1.ASN1Value {
    private INTEGER version;
    private Wrapper element;
    private GeneralizedTime payload;
    private CertificateInfo[] extensions;
    private org.mozilla.jss.pkix.cert.Extension[] parameters;

    private static final INTEGER DEFAULT_VERSION = new INTEGER(0L);
    private static final Tag TAG = SEQUENCE.TAG;
    public byte[] encoded;
    
    /**
     * Shared decoder; EnvelopeDecoder in turn reads tag() and getDefaultVersion() from this class.
     */
    private static final EnvelopeDecoder DECODER = new EnvelopeDecoder();

    public byte[] getEncoded() {
        return encoded;
    }

    public SignedHeader(INTEGER version, Wrapper element, GeneralizedTime payload, CertificateInfo[] extensions, org.mozilla.jss.pkix.cert.Extension[] parameters) {
        super();
        this.element = null;
        this.payload = null;
        this.extensions = null;
        this.parameters = null;
        encoded = null;
        // With a mode, a null version becomes DEFAULT_VERSION; without one, the given value, null
        // included, is stored as it is.
        this.version = (ReportDecoder.getMode() == null) ? version : ((version != null) ? version : SignedHeader.DEFAULT_VERSION);
        this.element = element;
        this.payload = payload;
        this.extensions = extensions;
        this.parameters = parameters;
    }

    /**
     * Uses DEFAULT_VERSION and null parameters.
     */
    public SignedHeader(Wrapper element, GeneralizedTime payload, CertificateInfo[] extensions) {
        this(SignedHeader.DEFAULT_VERSION, element, payload, extensions, null);
    }
    public SignedHeader(Wrapper element, GeneralizedTime payload, CertificateInfo[] extensions, org.mozilla.jss.pkix.cert.Extension[] parameters) {
        this(SignedHeader.DEFAULT_VERSION, element, payload, extensions, parameters);
    }

    @Override
    public Tag getTag(){
        return SignedHeader.TAG;
    }

    @Override
    public void encode(OutputStream os) throws IOException {
        // A null tag makes encode use the SEQUENCE's own tag.
        encode(null, os);
    }

    @Override
    public void encode(Tag tag, OutputStream os) throws IOException {
        String mode = ReportDecoder.getMode();
        SEQUENCE sequence = new SEQUENCE();
        if (mode != null) {
            // Compared by reference: only the DEFAULT_VERSION object itself is left out, so a
            // decoded INTEGER 0 is still written under explicit tag 0.
            if (version != SignedHeader.DEFAULT_VERSION) {
                sequence.addElement(new EXPLICIT(Tag.get(0L), new INTEGER(version)));
            }
            // The element is wrapped in an explicit tag taken from the element itself.
            sequence.addElement(new EXPLICIT(this.element.getTag(), this.element));
            sequence.addElement(payload);
        }
        SEQUENCE extensionSet = new SEQUENCE();
        int l = 0;
        if (mode == null) {
            // without a mode the first entry is taken before any length check
            extensionSet.addElement(extensions[l]);
            l++;
        }
        // A null extensions array gives an empty list here.
        for (; extensions != null && l < extensions.length; l++) {
            extensionSet.addElement(extensions[l]);
        }
        if (mode == null) {
            // without a mode the parameters are added until the array runs out
            for (int i = 0; ; i++) {
                sequence.addElement(parameters[i]);
            }
        }
        sequence.addElement(extensionSet);
        // Parameters go under explicit tag 1 only when the array is non-null; an empty array still
        // writes an empty [1] list.
        if (parameters != null) {
            SEQUENCE parameterSet = new SEQUENCE();
            for (int i = 0; i < parameters.length; i++) {
                parameterSet.addElement(parameters[i]);
            }
            sequence.addElement(new EXPLICIT(Tag.get(1L), parameterSet));
        }
        if (tag == null) sequence.encode(os);
        else {
            sequence.encode(tag, os);
        }
    }

    public Wrapper getElement() {
        return element;
    }

    public GeneralizedTime getPayload() {
        return payload;
    }

    public int getExtensionCount() {
        // With a mode, a null array reads as count 0 and entry null; without one the array is used
        // directly. For example, a header decoded with a mode from an empty extension list has
        // null extensions and reports 0.
        return (ReportDecoder.getMode() != null && this.extensions == null) ? 0 : this.extensions.length;
    }

    public CertificateInfo getExtension(int nr) {
        return (ReportDecoder.getMode() != null && this.extensions == null) ? null : this.extensions[nr];
    }

    public int getParameterCount() {
        return (ReportDecoder.getMode() != null && this.parameters == null) ? 0 : this.parameters.length;
    }

    public org.mozilla.jss.pkix.cert.Extension getParameter(int nr) {
        return (ReportDecoder.getMode() != null && this.parameters == null) ? null : this.parameters[nr];
    }

    public static EnvelopeDecoder getDecoder() {
        return DECODER;
    }

    static Tag tag() {
        return SignedHeader.TAG;
    }

    /**
     * Starting version that EnvelopeDecoder uses when the [0] field is absent.
     */
    static INTEGER getDefaultVersion() {
        return SignedHeader.DEFAULT_VERSION;
    }
}
