/*
 * Wraps an ASN.1 collection of b elements that starts with at least one element. Elements can be
 * added, read by index and removed. It encodes itself by delegating to the wrapped collection
 * under the tag ac.a.
 */
package org.mozilla.jss.d.c;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ac;
import org.mozilla.jss.asn1.ai;

public class s implements org.mozilla.jss.asn1.j {
   private ac a;
   public static final ai b;

   public s(b element) {
      this.a = new ac();
      this.a.a(element);
   }

   /**
    * Takes an already decoded collection as is; t uses it only after checking that the collection
    * is not empty.
    */
   s(ac elements) {
      this.a = elements;
   }

   public void a(b element) {
      this.a.a(element);
   }

   public b a(int index) {
      return (b)this.a.a(index);
   }

   /**
    * When the check runs, removing from a collection of one element throws a, so the last entry
    * cannot be removed.
    */
   public void b(int index) throws a {
      String[] flags = e.b();

      // a null result from e.b() skips the size check
      if (flags != null && this.a.a_4() <= 1) {
         throw new a();
      }

      this.a.c(index);
   }

   public int a_4() {
      return this.a.a_4();
   }

   @Override
   public ai a_3() {
      return b;
   }

   @Override
   public void a(OutputStream stream) throws IOException {
      this.a.a(stream);
   }

   @Override
   public void a(ai tag, OutputStream stream) throws IOException {
      this.a.a(tag, stream);
   }

   static {
      b = ac.a;
   }
}
