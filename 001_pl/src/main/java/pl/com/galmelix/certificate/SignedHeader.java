package pl.com.galmelix.certificate;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.aj;
import org.mozilla.jss.asn1.ar;

/**
 * Encoded form, with a mode set: an optional explicit [0] version, the element under an explicit
 * tag equal to its own tag, the payload, the extension set, and an optional [1] parameter set.
 */
public class SignedHeader implements org.mozilla.jss.asn1.j {
    private ar version;
    private Wrapper element;
    private aj payload;
    private CertificateInfo[] extensions;
    private org.mozilla.jss.d.a.f[] parameters;

    private static final ar DEFAULT_VERSION = new ar(0L);
    private static final af TAG = aa.d;
    public byte[] encoded;
    
    private static final EnvelopeDecoder DECODER = new EnvelopeDecoder();

    public byte[] getEncoded() {
        return encoded;
    }

    public SignedHeader(ar version, Wrapper element, aj payload, CertificateInfo[] extensions, org.mozilla.jss.d.a.f[] parameters) {
        super();
        this.element = null;
        this.payload = null;
        this.extensions = null;
        this.parameters = null;
        encoded = null;
        // With a mode set, a null version becomes DEFAULT_VERSION; without a mode it is kept as
        // passed, null included.
        this.version = (ReportDecoder.getMode() == null) ? version : ((version != null) ? version : SignedHeader.DEFAULT_VERSION);
        this.element = element;
        this.payload = payload;
        this.extensions = extensions;
        this.parameters = parameters;
    }

    public SignedHeader(Wrapper element, aj payload, CertificateInfo[] extensions) {
        this(SignedHeader.DEFAULT_VERSION, element, payload, extensions, null);
    }
    public SignedHeader(Wrapper element, aj payload, CertificateInfo[] extensions, org.mozilla.jss.d.a.f[] parameters) {
        this(SignedHeader.DEFAULT_VERSION, element, payload, extensions, parameters);
    }

    @Override
    public af a_3(){
        return SignedHeader.TAG;
    }

    @Override
    public void a(OutputStream os) throws IOException {
        a(null, os);
    }

    @Override
    public void a(af tag, OutputStream os) throws IOException {
        String mode = ReportDecoder.getMode();
        aa sequence = new aa();
        if (mode != null) {
            // Compared by identity, so only the shared DEFAULT_VERSION instance is left out. A
            // decoded header that had no [0] field keeps that instance and re-encodes without one.
            if (version != SignedHeader.DEFAULT_VERSION) {
                sequence.a(new J(af.a(0L), new ar(version)));
            }
            sequence.a(new J(this.element.a_3(), this.element));
            sequence.a(payload);
        }
        aa extensionSet = new aa();
        int l = 0;
        if (mode == null) {
            // without a mode the first entry is taken before any length check
            extensionSet.a(extensions[l]);
            l++;
        }
        // A null extensions array still yields an empty set in the output.
        for (; extensions != null && l < extensions.length; l++) {
            extensionSet.a(extensions[l]);
        }
        if (mode == null) {
            // without a mode the parameters are added until the array runs out
            for (int i = 0; ; i++) {
                sequence.a(parameters[i]);
            }
        }
        sequence.a(extensionSet);
        // A non-null but empty array still writes an empty [1] set.
        if (parameters != null) {
            aa parameterSet = new aa();
            for (int i = 0; i < parameters.length; i++) {
                parameterSet.a(parameters[i]);
            }
            sequence.a(new J(af.a(1L), parameterSet));
        }
        if (tag == null) sequence.a(os);
        else {
            sequence.a(tag, os);
        }
    }

    public Wrapper getElement() {
        return element;
    }

    public aj getPayload() {
        return payload;
    }

    /**
     * With a mode set, a null array reads as count 0 and entry null. Without a mode it throws
     * NullPointerException.
     */
    public int getExtensionCount() {
        return (ReportDecoder.getMode() != null && this.extensions == null) ? 0 : this.extensions.length;
    }

    public CertificateInfo getExtension(int nr) {
        return (ReportDecoder.getMode() != null && this.extensions == null) ? null : this.extensions[nr];
    }

    public int getParameterCount() {
        return (ReportDecoder.getMode() != null && this.parameters == null) ? 0 : this.parameters.length;
    }

    public org.mozilla.jss.d.a.f getParameter(int nr) {
        return (ReportDecoder.getMode() != null && this.parameters == null) ? null : this.parameters[nr];
    }

    public static EnvelopeDecoder getDecoder() {
        return DECODER;
    }

    static af getTag() {
        return SignedHeader.TAG;
    }

    static ar getDefaultVersion() {
        return SignedHeader.DEFAULT_VERSION;
    }
}
