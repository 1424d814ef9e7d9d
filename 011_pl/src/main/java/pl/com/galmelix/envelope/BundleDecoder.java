package pl.com.galmelix.envelope;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.ConfigSource;
import pl.com.galmelix.xml.XmlNodeBase;

public class BundleDecoder
    implements h
{
    private aa registry;
    
    public BundleDecoder() {
        this.registry = new aa();
        this.registry.a(new Z(ConfigSource.getElementTemplate()));
        this.registry.b(new HeaderDecoder());
    }
    
    @Override
    public boolean a(final ai candidate) {
        return Bundle.tag.equals(candidate);
    }
    
    @Override
    public j a(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.a(Bundle.tag, inputStream);
    }
    
    @Override
    public j a(final ai expectedTag, final InputStream inputStream) throws IOException, InvalidBERException {
        final XmlNodeBase[] nodes = Checks.getNodes();
        final ad sequence = (ad)this.registry.a(expectedTag, inputStream);
        Header header = null;
        final j headerElement = sequence.a(new ai(0L));
        if (nodes != null) {
            if (headerElement != null) {
                header = (Header)sequence.a(new ai(0L));
            }
        } else {
            header = (Header)headerElement;
        }
        PayloadEnvelope payloadEnvelope = null;
        final j payloadElement = sequence.a(new ai(1L));
        if (nodes != null) {
            if (payloadElement != null) {
                payloadEnvelope = (PayloadEnvelope)sequence.a(new ai(1L));
            }
        } else {
            payloadEnvelope = (PayloadEnvelope)payloadElement;
        }
        return new Bundle((ad)sequence.a(0), header, payloadEnvelope);
    }
}
