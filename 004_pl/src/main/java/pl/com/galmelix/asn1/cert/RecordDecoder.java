package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;
import org.mozilla.jss.asn1.ax;

public class RecordDecoder implements org.mozilla.jss.asn1.h {
    private Z template;
    
    public RecordDecoder() {
        template = new Z();
        template.a(new K(new ah(0L), new O()), new J(new ah(0L), new ax(0L)));
        template.b(new K(new ah(1L), new org.mozilla.jss.asn1.f()));
        template.a(new Y(new Signature2()));
        template.b(new K(new ah(2L), new Y(new org.mozilla.jss.pkix.cert.d())));
    }

    @Override
    public boolean tagMatch(ah tag) {
        return ExtensionBundle.tag.equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(InputStream in) throws InvalidBERException, IOException {
        return decode(ExtensionBundle.tag, in);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(ah tag, InputStream in) throws InvalidBERException, IOException {
        ac seq = (ac) template.decode(tag, in);
        // the version falls back to the default when the explicit field is absent
        ax version = ExtensionBundle.getDefaultVersion();
        J versionField = (J) seq.a(0);
        if (versionField != null) {
            version = (ax) versionField.a();
        }
        org.mozilla.jss.asn1.e explicitValue = null;
        J explicitField = (J) seq.a(1);
        if (explicitField != null) {
            explicitValue = (org.mozilla.jss.asn1.e) explicitField.a();
        }
        J extensionsField = (J) seq.a(3);
        ac extensions = null;
        if (extensionsField != null) {
            extensions = (ac) extensionsField.a();
        }
        return new ExtensionBundle(version, explicitValue, (ac) seq.a(2), extensions);
    }
}
