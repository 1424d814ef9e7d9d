/*
 * Decodes the collection that s writes. It accepts only the tag s.b and reads elements through the
 * template c. It rejects an empty result and wraps the rest in an s. The untagged read passes s.b
 * to the tagged one.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.af;
import org.mozilla.jss.asn1.ai;

public class t implements org.mozilla.jss.asn1.h {
   private static final String a;

   @Override
   public boolean a(ai tag) {
      return s.b.equals(tag);
   }

   @Override
   public org.mozilla.jss.asn1.j a(InputStream stream) throws IOException, InvalidBERException {
      return this.a(s.b, stream);
   }

   @Override
   public org.mozilla.jss.asn1.j a(ai tag, InputStream stream) throws IOException, InvalidBERException {
      // The caller chooses the tag, so the same path serves both the default tag and an implicit
      // one.
      c template = new c();
      af decoder = new af(template);
      ac elements = (ac)decoder.a(tag, stream);

      // the decoded collection must hold at least one element
      if (elements.a_4() < 1) {
         throw new InvalidBERException(a);
      }

      return new s(elements);
   }

   static {
      // Builds the message for the empty-collection error once, when the class loads.
      char[] chars = "".toCharArray();
      int i = 0;

      do {
         chars[i] = (char)(chars[i] ^ (107 ^ (i % 7 == 0 ? 86 : (i % 7 == 1 ? 16 : (i % 7 == 2 ? 105 : (i % 7 == 3 ? 108 : (i % 7 == 4 ? 112 : (i % 7 == 5 ? 55 : 54))))))));
         ++i;
      } while(i < chars.length);

      a = (new String(chars)).intern();
   }
}
