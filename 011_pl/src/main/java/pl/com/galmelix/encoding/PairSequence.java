package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * Only the first sequence is encoded. Second is held for callers but never written, even when it
 * has been set.
 */
public class PairSequence implements j {
  private ad items = new ad();
  private ad first;
  private ad second;
  private static final ai tag = ad.e;
  private static final PairSequenceDecoder decoder = new PairSequenceDecoder();
  
  public PairSequence(ad elements) {
    // Encoded content is fixed here; setFirst and setSecond do not change the output.
    this.items.a(elements);
    this.first = elements;
  }
  
  public ad getFirst() {
    return first;
  }

  public void setFirst(ad first) {
    this.first = first;
  }

  public ad getSecond() {
    return second;
  }

  public void setSecond(ad second) {
    this.second = second;
  }

  /**
   * Every element of first must be a VersionedRecord or the cast throws.
   */
  public VersionedRecord[] getFirstItems() {
    VersionedRecord[] out = new VersionedRecord[first.a_4()];
    for (int i = 0; i < out.length; i++) {
      out[i] = (VersionedRecord) first.a(i);
    }
    return out;
  }
  
  public ai a_3() {
    return tag;
  }

  public void a(OutputStream ostream) throws IOException {
    items.a(ostream);
  }

  public void a(ai tag, OutputStream ostream) throws IOException {
    items.a(tag, ostream);
  }

  public static PairSequenceDecoder getDecoder() {
    return decoder;
  }

  static ai getTag() {
    return tag;
  }

}
