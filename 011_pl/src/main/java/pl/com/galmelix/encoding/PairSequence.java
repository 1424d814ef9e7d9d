/*
 * Holds two SEQUENCE values for encoding, normally produced by PairSequenceDecoder. Only the
 * sequence passed to the constructor goes into the encoded outer SEQUENCE. The second sequence is
 * kept only for the getter and setter.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

public class PairSequence implements ASN1Value {
  private SEQUENCE items = new SEQUENCE();
  private SEQUENCE first;
  private SEQUENCE second;
  private static final Tag tag = SEQUENCE.TAG;
  private static final PairSequenceDecoder decoder = new PairSequenceDecoder();
  
  public PairSequence(SEQUENCE elements) {
    // Nests the given sequence as the single element of items, so encoding writes SEQUENCE { first
    // }.
    this.items.addElement(elements);
    this.first = elements;
  }
  
  public SEQUENCE getFirst() {
    return first;
  }

  public void setFirst(SEQUENCE first) {
    this.first = first;
  }

  public SEQUENCE getSecond() {
    return second;
  }

  public void setSecond(SEQUENCE second) {
    this.second = second;
  }

  /**
   * Throws ClassCastException unless every element of first is a VersionedRecord.
   */
  public VersionedRecord[] getFirstItems() {
    VersionedRecord[] out = new VersionedRecord[first.size()];
    for (int i = 0; i < out.length; i++) {
      out[i] = (VersionedRecord) first.elementAt(i);
    }
    return out;
  }
  
  public Tag getTag() {
    return tag;
  }

  public void encode(OutputStream ostream) throws IOException {
    items.encode(ostream);
  }

  public void encode(Tag tag, OutputStream ostream) throws IOException {
    items.encode(tag, ostream);
  }

  public static PairSequenceDecoder getDecoder() {
    return decoder;
  }

  static Tag getDefaultTag() {
    return tag;
  }

}
