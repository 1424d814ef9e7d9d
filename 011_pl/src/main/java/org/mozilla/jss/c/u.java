/*
 * Holds a record made of a number (the constant g unless one is passed in), a collection, a
 * required content object, two optional collections and a list of w elements. It writes them in
 * that order through an ad under the tag i, and it renders them as an HTML table. The six-argument
 * constructor rejects null required parts and calls a(this) on every element. The flag h copies
 * c.a_4() once, at construction.
 */
package org.mozilla.jss.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.ay;

import pl.com.galmelix.encoding.TaggedValue;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.html.HTMLTextAttributes;

public class u implements org.mozilla.jss.asn1.j {
  private ay a;
  private ac b;
  private c c;
  private ac d_2;
  private ac e;
  private ac f;
  /**
   * Default for field a, used by the five-argument constructor; the static block sets it to new
   * ay(1L).
   */
  private static final ay g;
  /**
   * Set only in the constructors, and only to true when the content's a_4() returns true; nothing
   * shown resets it.
   */
  private boolean h;
  static final ai i;
  private static final String[] j;

  public boolean a_4() {
    return h;
  }

  /**
   * Rejects a null required argument with IllegalArgumentException before any field that follows
   * is assigned.
   */
  private static void a(Object object) {
    if (object == null) {
      throw new IllegalArgumentException();
    }
  }

  public ay b() {
    return a;
  }

  public ac c() {
    return b;
  }

  public c d() {
    return c;
  }

  public ac e() {
    return d_2;
  }

  public void a(ac value) {
    d_2 = value;
  }

  public boolean f() {
    return d_2 != null;
  }

  public ac g() {
    return e;
  }

  public void b(ac value) {
    e = value;
  }

  public boolean h() {
    return e != null;
  }

  public ac i() {
    return f;
  }
  
  /**
   * Checks every item before assigning, so an item that is not a w leaves f unchanged; unlike the
   * six-argument constructor, it does not call a(this) on the items.
   */
  public void c(ac newItems) {
    for(int index = 0; index < newItems.a_4(); ++index) {
      // every element has to be a w
      if (!(newItems.a(index) instanceof w)) {
        throw new IllegalArgumentException();
      } 
    } 

    f = newItems;
  }

  /**
   * A null collection or element list becomes a new empty ac; null tagged0 or tagged1 stays null,
   * and the encoder then leaves it out.
   */
  public u(ac collection, c content, ac tagged0, ac tagged1, ac elements) {
    h = false;
    a = g;

    if (collection == null) {
      b = new ac();
    } else {
      b = collection;
    }

    a(content);
    c = content;

    if (c.a_4()) {
      h = true;
    } 

    d_2 = tagged0;
    e = tagged1;
    if (elements == null) {
      f = new ac();
    } else {
      f = elements;
    } 
  }

  /**
   * Only tagged0 and tagged1 may be null here; an element that is not a w throws
   * ClassCastException after all fields are already assigned.
   */
  public u(ay number, ac collection, c content, ac tagged0, ac tagged1, ac elements) {
    h = false;
    a(number);
    a = number;
    a((Object) collection);
    b = collection;
    a(content);
    c = content;

    if (c.a_4()) {
      h = true;
    } 

    d_2 = tagged0;
    e = tagged1;
    a((Object) elements);
    f = elements;

    // Calls a(this) on each element, in list order.
    for(int index = 0; index < elements.a_4(); ++index) {
      w element = (w)elements.a(index);
      element.a(this);
    } 

  }

  @Override
  public ai a_3() {
    return i;
  }

  @Override
  public void a(OutputStream outStream) throws IOException {
    a(a_3(), outStream);
  }

  @Override
  public void a(ai tag, OutputStream outStream) throws IOException {
    // Field order is a, b, c, d_2 under tag 0, e under tag 1, then f; a null d_2 or e is left out
    // rather than written as empty.
    ad sequence = new ad();
    sequence.a(a);
    sequence.a(b);
    sequence.a(c);
    ac taggedSet = null;

    if (d_2 != null) {
      sequence.a(new ai(0L), d_2);
    } 

    taggedSet = e;

    if (taggedSet != null) {
      sequence.a(new ai(1L), e);
    } 

    sequence.a(f);
    sequence.a(tag, outStream);
  }

  /**
   * Each entry of d_2 must be a TaggedValue and each entry of f a w, or the cast throws partway
   * through the table.
   */
  public void a(HTMLBuilder builder) throws InvalidBERException {
    String[] labels = j;
    builder.openTABLE(new HTMLTableAttributes(1, labels[7], null));
    builder.openTR();
    builder.addTD(labels[2], new HTMLTextAttributes(true));
    builder.addTD(a.toString());
    builder.closeTR();

    if (c.b().equals(new T(labels[0]))) {
      builder.openTR();
      builder.addTD(labels[3], new HTMLTextAttributes(true));

      try {
        // The return value is discarded; only whether the call throws chooses label 1 or label 6.
        c.d();
        builder.addTD(labels[1]);
      } catch (Exception exception) {
        builder.addTD(labels[6]);
      } 

      builder.closeTR();
    } 

    if (d_2 != null) {
      for (int index = 0; index < d_2.a_4(); index++) {
        TaggedValue taggedValue = (TaggedValue)d_2.a(index);
        org.mozilla.jss.asn1.j header = taggedValue.getHeader();

        if (header != null) {
          builder.openTR();
          builder.addTD(labels[4], new HTMLTextAttributes(true));
          builder.openTD();
          taggedValue.getHeader().e().a(builder);
          builder.closeTD();
          builder.closeTR();
        } 
      } 
    } 

    // Each element renders itself inside its own cell, after any header rows.
    for (int index = 0; index < f.a_4(); index++) {
      w node = (w)f.a(index);
      builder.openTR();
      builder.addTD(labels[5], new HTMLTextAttributes(true));
      builder.openTD();
      node.a(builder);
      builder.closeTD();
      builder.closeTR();
    }

    builder.closeTABLE();
  }

  static {
    // Decodes the label table: every chunk is XOR-encoded with the block key,
    // and the character in front of each following chunk gives its length.
    String[] decoded = new String[8];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    char chunkLength = '\u0014';
    int offset = -1;
    int key = 72;
    boolean lastBlock = false;

    while (true) {
      offset++;
      char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int length = chars.length;
      int index = 0;

      do {
        int mask;
        // The mask repeats every 7 characters, so index 7 uses the same mask as index 0; each mask
        // is XORed with the block key.
        switch (index % 7) {
        case 0:
          mask = 99;
          break;
        case 1:
          mask = 30;
          break;
        case 2:
          mask = 107;
          break;
        case 3:
          mask = 36;
          break;
        case 4:
          mask = 3;
          break;
        case 5:
          mask = 64;
          break;
        default:
          mask = 104;
          break;
        }

        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while (index < length);

      // The strings are decoded into the array in table order, which matches the labels[] indexes
      // used in the HTML method.
      decoded[count++] = new String(chars).intern();

      // The character that follows a chunk gives the next chunk's length; the offset++ at the top
      // of the loop then steps past it.
      if ((offset += chunkLength) < dataLength) {
        chunkLength = data.charAt(offset);
        continue;
      }

      if (lastBlock) {
        break;
      }

      // After the first block, a single second block is decoded with key 12 and a first chunk
      // length of 0x18; when it ends, the loop stops.
      data = "";
      dataLength = "".length();
      chunkLength = '\u0018';
      offset = -1;
      key = 12;
      lastBlock = true;
    }

    j = decoded;
    // These constants are assigned after the label table, in this block, before any constructor
    // can read g.
    g = new ay(1L);
    i = ad.e;
  }
}
