package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.J;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

public class DocumentDecoder implements org.mozilla.jss.asn1.h {
    private Z template;

    public DocumentDecoder() {
        template = new Z();
        template.a(ExtensionBundle.getCodec());
        template.b(new K(new ah(0L), new CertificateChainDecoder()));
    }

    @Override
    public boolean tagMatch(ah tag) {
        return DocumentRecord.getDefaultTag().equals(tag);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(InputStream in) throws InvalidBERException, IOException {
        return decode(DocumentRecord.getDefaultTag(), in);
    }

    @Override
    public org.mozilla.jss.asn1.i decode(ah tag, InputStream in) throws InvalidBERException, IOException {
        ac seq = (ac) template.decode(in);
        CertificateChain attributes = null;
        if (seq.a(1) != null) {
            attributes = (CertificateChain) ((J) seq.a(1)).a();
        }
        return new DocumentRecord((ExtensionBundle) seq.a(0), attributes);
    }
}
