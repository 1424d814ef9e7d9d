/*
 * Holds one time value that is either a UTCTime (choice 0) or a GeneralizedTime (choice 1), like
 * an ASN.1 CHOICE. It exposes that value, its tag and its Date form, and it encodes as that value
 * alone.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.asn1.ASN1Value;

public class TimeChoice implements ASN1Value {
  private int choice;
  
  public static final int TAG_ZERO = 0;
  public static final int TAG_ONE = 1;

  private UTCTime zeroValue = null;
  private GeneralizedTime oneValue = null;
  
  public TimeChoice(int choice, ASN1Value value) {
    this.choice = choice;
    // Any choice other than 0 or 1 stores nothing, which leaves getValue null. A value of the
    // wrong type for the choice throws ClassCastException.
    if (choice == 0) {
      zeroValue = (UTCTime) value;
    } else if (choice == 1) {
      oneValue = (GeneralizedTime) value;
    }
  }
  
  public int getChoice() {
    return choice;
  }

  public ASN1Value getValue() {
    return (zeroValue != null) ? zeroValue : oneValue;
  }

  public Tag getTag() {
    // Falls back to the GeneralizedTime tag whenever no UTCTime is stored.
    return (zeroValue != null) ? UTCTime.TAG : GeneralizedTime.TAG;
  }

  public void encode(OutputStream ostream) throws IOException {
    getValue().encode(ostream);
  }

  /**
   * The tag argument is ignored: a choice always encodes with the tag of its chosen alternative.
   */
  public void encode(Tag tag, OutputStream ostream) throws IOException {
    this.encode(ostream);
  }

  public static TimeChoiceDecoder getDecoder() {
    return decoder;
  }

  public Date getDate() {
    return (zeroValue != null) ? zeroValue.toDate() : oneValue.toDate();
  }

  /**
   * Declared after its use in getDecoder, which is fine because the static initializer runs before
   * any static call returns.
   */
  private static final TimeChoiceDecoder decoder = new TimeChoiceDecoder();
}
