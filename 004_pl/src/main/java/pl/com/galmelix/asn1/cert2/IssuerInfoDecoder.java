package pl.com.galmelix.asn1.cert2;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.O;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ax;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.GeneralNameChoice;

public class IssuerInfoDecoder implements ASN1Template
{
    private Z encoder;
    
    public IssuerInfoDecoder() {
        this.encoder = new Z();
        this.encoder.a(new Y(GeneralNameChoice.getPool()));
        this.encoder.a(new O());
        this.encoder.b(new org.mozilla.jss.asn1.k());
    }
    
    @Override
    public boolean tagMatch(final Tag tag) {
        return IssuerInfo.TAG.equals(tag);
    }
    
    @Override
    public ASN1Value decode(final InputStream inputStream) throws IOException, InvalidBERException {
        return this.decode(IssuerInfo.TAG, inputStream);
    }
    
    @Override
    public ASN1Value decode(final Tag tag, final InputStream inputStream) throws IOException, InvalidBERException {
        final ac sequence = (ac)this.encoder.decode(tag, inputStream);
        final String[] stringTable = TaggedValue.getStringTable();
        j optional = null;
        if (stringTable == null || sequence.a(2) != null) {
            optional = (j)sequence.a(2);
        }
        return new IssuerInfo((ac)sequence.a(0), (ax)sequence.a(1), optional);
    }
}
