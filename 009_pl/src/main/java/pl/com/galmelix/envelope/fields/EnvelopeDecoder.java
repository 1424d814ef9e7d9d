package pl.com.galmelix.envelope.fields;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.U;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.xml.AbstractXmlNode;

public class EnvelopeDecoder implements h
{
    private aa decoders;

    public EnvelopeDecoder()
    {
      decoders = new aa();
      decoders.a(new Z(new U()));
      decoders.a(new ai(0L), new Z(new DateRangeTemplate()));
      decoders.a(new ai(1L), new Z(new DateRangeTemplate()));
      if(AbstractXmlNode.getBaseUri() == null)
          DateRangeTemplate.setMarker("");
    }

    @Override
    public boolean a(ai tag)
    {
        return SignedEnvelope.berTag.equals(tag);
    }

    @Override
    public j a(InputStream istream)
        throws IOException, InvalidBERException
    {
        return a(SignedEnvelope.berTag, istream);
    }

    @Override
    public j a(ai tag, InputStream istream)
        throws IOException, InvalidBERException
    {
        ad encoded = (ad)
        decoders.a(tag, istream);
        return new SignedEnvelope((ad) encoded.a(0), null, null);
    }
}
