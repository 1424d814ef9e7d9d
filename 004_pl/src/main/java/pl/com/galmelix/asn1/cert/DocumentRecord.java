package pl.com.galmelix.asn1.cert;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

public class DocumentRecord implements org.mozilla.jss.asn1.i {
    private ExtensionBundle record;
    private CertificateChain attributes;
    private ac encoder;
    private static final ah tag;
    private static final DocumentDecoder decoder;

    public ExtensionBundle getRecord() {
        return record;
    }

    public CertificateChain getAttributes() {
        return attributes;
    }

    public DocumentRecord(ExtensionBundle record, CertificateChain attributes) {
        encoder = new ac();
        this.record = record;
        encoder.a(record);
        this.attributes = attributes;
        if (attributes != null) {
            encoder.a(attributes);
        }
    }

    @Override
    public ah getTag() {
        return tag;
    }

    @Override
    public void encode(OutputStream ostream) throws IOException {
        encode(tag, ostream);
    }

    @Override
    public void encode(ah tag, OutputStream ostream) throws IOException {
        encoder.encode(tag, ostream);
    }

    public static DocumentDecoder getDecoder() {
        return decoder;
    }

    static ah getDefaultTag() {
        return tag;
    }

    static {
        tag = ac.e;
        decoder = new DocumentDecoder();
    }
}
