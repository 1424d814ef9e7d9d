package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ay;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.d.a.f;

public class CertificateInfo implements j {
    private ay version;
    private EntityName name = null;
    private an algorithm = null;
    private ExtensionEntry[] extensions = null;
    private f[] attributes = null;
    public byte[] encoded = null;

    public byte[] getEncoded() {
        return encoded;
    }

    public CertificateInfo(ay version, EntityName name, an algorithm, ExtensionEntry[] extensions, f[] attributes) {
        int d = Flags.enabled();
        this.version = (d != 0 && version == null) ? DEFAULT_VERSION : version;
        this.name = (name);
        this.algorithm = (algorithm);
        this.extensions = (extensions);
        this.attributes = (attributes);
    }

    public CertificateInfo(EntityName name, an algorithm, ExtensionEntry[] extensions) {
        this(DEFAULT_VERSION, name, algorithm, extensions, null);
    }

    public CertificateInfo(EntityName name, an algorithm, ExtensionEntry[] extensions, f[] attributes) {
        this(DEFAULT_VERSION, name, algorithm, extensions, attributes);
    }

    @Override
    public ai a_3() {
        return tag;
    }

    @Override
    public void a(OutputStream o) throws IOException {
        a(null, o);
    }

    @Override
    public void a(ai t, OutputStream o) throws IOException {
        int d = Flags.enabled();
        ad encoder = new ad();
        if (d != 0) {
            if (!(this.version == CertificateInfo.DEFAULT_VERSION)) {
                encoder.a(new K(ai.a(0L), new ay(this.version)));
            }
            encoder.a(new K(name.a_3(), name));
            encoder.a(algorithm);
        }
        ad encoder2 = new ad();
        if (d != 0) {
            for (int i = 0; i < this.extensions.length; i++) {
                encoder2.a(this.extensions[i]);
            }
            encoder.a(encoder2);

            if (!(attributes == null)) {
                ad encoder3 = new ad();
                for (int i = 0; i < attributes.length; i++) {
                    encoder3.a(attributes[i]);
                }
                encoder.a(new K(ai.a(1L), encoder3));
            }
        } else {
            // Flag-off path: at most one entry of each list is written.
            ad encoder3 = encoder;
            boolean writeAttributes = true;
            if (0 < this.extensions.length) {
                encoder2.a(this.extensions[0]);
                if (attributes == null) {
                    writeAttributes = false;
                } else {
                    encoder3 = new ad();
                }
            }
            if (writeAttributes) {
                if (0 < attributes.length) {
                    encoder3.a(attributes[0]);
                }
                encoder.a(new K(ai.a(1L), encoder3));
            }
        }
        if (t == null) {
            encoder.a(o);
            if (d != 0) {
                return;
            }
        }
        encoder.a(t, o);
    }

    public EntityName getName() {
        return name;
    }

    public an getAlgorithm() {
        return algorithm;
    }

    public int getExtensionCount() {
        int d = Flags.disabled();
        if (d == 0 && extensions == null) {
            return 0;
        }
        return extensions.length;
    }

    public ExtensionEntry getExtension(int i) {
        int d = Flags.enabled();
        if (d != 0 && extensions == null) {
            return null;
        }
        return extensions[i];
    }

    public int getAttributeCount() {
        int d = Flags.enabled();
        if (d != 0 && attributes == null) {
            return 0;
        }
        return attributes.length;
    }

    public f getAttribute(int i) {
        int d = Flags.disabled();
        if (d == 0 && attributes == null) {
            return null;
        }
        return attributes[i];
    }

    private static final ay DEFAULT_VERSION = new ay(0L);
    private static final Environment converter;
    private static final ai tag;

    public static Environment getConverter() {
        return converter;
    }

    static ai getTag() {
        return tag;
    }

    static ay getDefaultVersion() {
        return DEFAULT_VERSION;
    }

    static {
        tag = ad.e;
        converter = new Environment();
    }
}
