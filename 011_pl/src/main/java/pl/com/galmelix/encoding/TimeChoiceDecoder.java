package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.h;
import org.mozilla.jss.asn1.j;
import org.mozilla.jss.asn1.q;
import org.mozilla.jss.asn1.r;

public class TimeChoiceDecoder implements h {
  private r decoders;
  
  public TimeChoiceDecoder() {
    decoders = new r();
    decoders.a(ao.a_5());
    decoders.a(an.a_5());  
  }

  public boolean a(ai tag) {
    return decoders.a(tag);
  }

  public j a(InputStream istream) throws IOException,
      InvalidBERException {
    // The selected alternative decides the choice: ao gives TAG_ZERO and an gives TAG_ONE.
    q decoder = (q) decoders.a(istream);
    return (decoder.a_3().equals(ao.c))
        ? new TimeChoice(TimeChoice.TAG_ZERO, decoder.a_4())
        : (decoder.a_3().equals(an.c)) 
          ? new TimeChoice(TimeChoice.TAG_ONE, decoder.a_4())
          : null;
  }

  /**
   * The supplied tag is ignored because each alternative brings its own tag.
   */
  public j a(ai atg, InputStream istream) throws IOException,
      InvalidBERException {
    return a(istream);
  }

}
