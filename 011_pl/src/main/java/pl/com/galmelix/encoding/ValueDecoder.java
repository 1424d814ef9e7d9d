package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;
import org.mozilla.jss.c.o;
import org.mozilla.jss.util.f;

public class ValueDecoder implements h {
  private r decoders = new r();
  
  public ValueDecoder() {
    decoders.a(o.c());
    decoders.a(new ai(0), V.d());
  }

  /**
   * True only for tags registered in the constructor: the one from o.c() and context tag 0.
   */
  public boolean a(ai tag) {
    return decoders.a(tag);
  }

  public j a(InputStream istream) throws IOException,
      InvalidBERException {
    q decoder = (q) decoders.a(istream);
    // A sequence tag maps to the o alternative and tag 0 maps to V; any other tag yields null.
    return (decoder.a_3().equals(ad.e))
        ? new ValueChoice((o) decoder.a_4())
        : (decoder.a_3().equals(ai.a(0))) 
          ? new ValueChoice((V) decoder.a_4())
          : null;
  }

  public j a(ai tag, InputStream istream) throws IOException,
      InvalidBERException {
    // Asserts that the tag is accepted, then ignores it and decodes from the stream.
    f.a(a(tag));
    return a(istream);
  }

}
