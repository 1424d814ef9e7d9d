package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;

import pl.com.galmelix.asn1.ChoiceDecoder2;

public class TbsCertificateDecoder implements ASN1Template
{
    private Z encoder;
    
    public TbsCertificateDecoder() {
        this.encoder = new Z();
        this.encoder.b(new Tag(0L), new IssuerInfoDecoder());
        this.encoder.b(new Tag(1L), new Y(new ChoiceDecoder2()));
        this.encoder.b(new Tag(2L), new ExtensionsDecoder());
    }
    
    @Override
    public boolean tagMatch(final Tag tag) {
        return TbsCertificate.TAG.equals(tag);
    }
    
    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(TbsCertificate.TAG, inputStream);
    }
    
    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
        final ac sequence = (ac)this.encoder.decode(tag, inputStream);
        IssuerInfo issuerInfo = null;
        ac algorithm = null;
        final String[] stringTable = TaggedValue.getStringTable();
        Envelope envelope = null;
        if (stringTable == null || sequence.a(0) != null) {
            issuerInfo = (IssuerInfo)sequence.a(0);
        }
        if (stringTable == null || sequence.a(1) != null) {
            algorithm = (ac)sequence.a(1);
        }
        if (stringTable == null || sequence.a(2) != null) {
            envelope = (Envelope)sequence.a(2);
        }
        return new TbsCertificate(issuerInfo, algorithm, envelope);
    }
}
