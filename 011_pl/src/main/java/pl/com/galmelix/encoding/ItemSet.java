/*
 * Wraps a SEQUENCE of EssCertId values for ASN.1 encoding. It nests the given sequence as the sole
 * element of an outer SEQUENCE, and that outer sequence is what it writes.
 */
package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.ASN1Value;

import pl.com.galmelix.asn1.EssCertId;

public class ItemSet implements ASN1Value {
  private SEQUENCE items = new SEQUENCE();
  private SEQUENCE elements;
  private static final Tag tag = SEQUENCE.TAG;
  private static final ItemSetDecoder decoder = new ItemSetDecoder();
  
  public ItemSet(SEQUENCE items) {
    // The outer sequence is built only here, so setItems later changes getItems and getElements
    // but not the encoding.
    this.items.addElement(items);
    this.elements = items;
  }
  
  public SEQUENCE getItems() {
    return elements;
  }

  public void setItems(SEQUENCE items) {
    this.elements = items;
  }

  /**
   * Every element must be an EssCertId or the cast throws.
   */
  public EssCertId[] getElements() {
    EssCertId[] result = new EssCertId[elements.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (EssCertId) elements.elementAt(i);
    }
    return result;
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

  public static ItemSetDecoder getDecoder() {
    return decoder;
  }

  static Tag getDefaultTag() {
    return tag;
  }

}
