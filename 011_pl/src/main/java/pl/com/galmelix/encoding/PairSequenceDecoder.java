package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;

import pl.com.galmelix.asn1.choice.TaggedSequence;

/**
 * Decodes a required sequence of VersionedRecord followed by an optional TaggedSequence.
 */
public class PairSequenceDecoder implements h {
  private aa decoders = new aa();
  
  public PairSequenceDecoder() {
    Z firstTemplate = new Z(VersionedRecord.getTemplate());
    Z secondTemplate = new Z(TaggedSequence.getDecoder());
    decoders.a(firstTemplate);
    // b registers the second template as optional, matching the null check in decoding.
    decoders.b(secondTemplate);
  }

  public boolean a(ai tag) {
    return PairSequence.getTag().equals(tag);
  }

  public j a(InputStream istream) throws InvalidBERException, IOException {
    return a(PairSequence.getTag(), istream);
  }

  public j a(ai tag, InputStream istream) throws InvalidBERException, IOException {
    ad items = (ad) decoders.a(tag, istream);
    // Element 0 is always present because its template is required.
    PairSequence result = new PairSequence((ad) items.a(0));
    // the second element is optional
    j second = items.a(1);
    if (second != null) {
      result.setSecond((ad) items.a(1));
    }
    return result;
  }

}
