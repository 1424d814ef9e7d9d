/*
 * Decodes either a UTCTime or a GeneralizedTime into a TimeChoice. A CHOICE template tries both
 * alternatives, and the tag of the decoded alternative selects choice 0 or choice 1.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.CHOICE;

public class TimeChoiceDecoder implements ASN1Template {
  private CHOICE.Template decoders;
  
  public TimeChoiceDecoder() {
    decoders = new CHOICE.Template();
    decoders.addElement(UTCTime.getTemplate());
    decoders.addElement(GeneralizedTime.getTemplate());  
  }

  public boolean tagMatch(Tag tag) {
    // Matches either time tag, since the CHOICE template accepts both alternatives.
    return decoders.tagMatch(tag);
  }

  public ASN1Value decode(InputStream istream) throws IOException,
      InvalidBERException {
    CHOICE decoder = (CHOICE) decoders.decode(istream);
    // For example, a UTCTime in the input yields TimeChoice with TAG_ZERO. Any other tag gives
    // null.
    return (decoder.getTag().equals(UTCTime.TAG))
        ? new TimeChoice(TimeChoice.TAG_ZERO, decoder.getValue())
        : (decoder.getTag().equals(GeneralizedTime.TAG)) 
          ? new TimeChoice(TimeChoice.TAG_ONE, decoder.getValue())
          : null;
  }

  /**
   * The tag is ignored, because the decoded alternative carries its own tag.
   */
  public ASN1Value decode(Tag atg, InputStream istream) throws IOException,
      InvalidBERException {
    return decode(istream);
  }

}
