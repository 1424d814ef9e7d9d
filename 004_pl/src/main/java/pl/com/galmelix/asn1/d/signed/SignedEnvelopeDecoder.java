package pl.com.galmelix.asn1.d.signed;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.Y;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ah;

import pl.com.galmelix.xml.NodeHolder;

public class SignedEnvelopeDecoder   implements org.mozilla.jss.asn1.h
{
  private Z decoder;

  public SignedEnvelopeDecoder()
  {
      decoder = new Z();
      decoder.a(new Y(new T()));
      decoder.a
          (new ah(0L), new Y(new Flags()));
      decoder.a
          (new ah(1L), new Y(new Flags()));
      if (NodeHolder.getInstances() == null)
          Flags.setValues(new String[5]);
  }


  @Override
  public boolean tagMatch(ah tag)
  {
	boolean bln = SignedEnvelope.TAG.equals(tag);
    return bln;
  }


  @Override
  public org.mozilla.jss.asn1.i decode(InputStream inputStream) throws IOException,InvalidBERException
  {
    return decode(SignedEnvelope.TAG, inputStream);
  }

    @Override
    public org.mozilla.jss.asn1.i decode(ah tag, InputStream inputStream) throws IOException, InvalidBERException {
        ac decoded = (ac) decoder.decode(tag, inputStream);
        ac sequence = (ac) decoded.a(0);
        return new SignedEnvelope(sequence,
                null,
                null);
    }
}
