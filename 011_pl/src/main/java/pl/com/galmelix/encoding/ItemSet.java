package pl.com.galmelix.encoding;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.j;

/**
 * The encoding wraps the given sequence once more, so the output is a sequence containing that
 * sequence.
 */
public class ItemSet implements j {
  private ad items = new ad();
  private ad elements;
  private static final ai tag = ad.e;
  private static final ItemSetDecoder decoder = new ItemSetDecoder();
  
  public ItemSet(ad items) {
    // Fixed at construction; setItems later changes only what the getters return, not the
    // encoding.
    this.items.a(items);
    this.elements = items;
  }
  
  public ad getItems() {
    return elements;
  }

  public void setItems(ad items) {
    this.elements = items;
  }

  /**
   * Every element must be a FootnoteElement or the cast throws.
   */
  public FootnoteElement[] getElements() {
    FootnoteElement[] result = new FootnoteElement[elements.a_4()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (FootnoteElement) elements.a(i);
    }
    return result;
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

  public static ItemSetDecoder getDecoder() {
    return decoder;
  }

  static ai getTag() {
    return tag;
  }

}
