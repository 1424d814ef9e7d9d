package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.an;
import org.mozilla.jss.asn1.ao;
import org.mozilla.jss.asn1.j;

/**
 * Choice 0 holds an ao value and choice 1 an an value; any other choice number leaves both null.
 */
public class TimeChoice implements j {
  private int choice;
  
  public static final int TAG_ZERO = 0;
  public static final int TAG_ONE = 1;

  private ao zeroValue = null;
  private an oneValue = null;
  
  public TimeChoice(int choice, j value) {
    this.choice = choice;
    // The value must match the choice number or the cast throws ClassCastException.
    if (choice == 0) {
      zeroValue = (ao) value;
    } else if (choice == 1) {
      oneValue = (an) value;
    }
  }
  
  public int getChoice() {
    return choice;
  }

  public j getValue() {
    // Returns null when the choice was neither 0 nor 1, so encoding and getDate then throw
    // NullPointerException.
    return (zeroValue != null) ? zeroValue : oneValue;
  }

  public ai a_3() {
    return (zeroValue != null) ? ao.c : an.c;
  }

  public void a(OutputStream ostream) throws IOException {
    getValue().a(ostream);
  }

  /**
   * A CHOICE has no tag of its own, so the given tag is ignored and the value is written with its
   * own tag.
   */
  public void a(ai tag, OutputStream ostream) throws IOException {
    this.a(ostream);
  }

  public static TimeChoiceDecoder getDecoder() {
    return decoder;
  }

  public Date getDate() {
    return (zeroValue != null) ? zeroValue.a_4() : oneValue.a_4();
  }

  private static final TimeChoiceDecoder decoder = new TimeChoiceDecoder();
}
