package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.T;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;
import org.mozilla.jss.asn1.e;
import org.mozilla.jss.asn1.j;

public class TokenEntry implements j {
   private T label;
   private e value;
   private ad sequence = new ad();
   private static final ai TAG;
   private static final TokenEntryDecoder DECODER;

   public TokenEntry(T label, e value) {
      super();
      this.label = label;
      this.value = value;
      this.sequence.a(label);
      this.sequence.a(value);
   }

   public T getLabel() {
      return this.label;
   }

   public void setLabel(T label) {
      this.label = label;
   }

   public e getValue() {
      return this.value;
   }

   public void setValue(e value) {
      this.value = value;
   }

   public ai a_3() {
      return TAG;
   }

   public void a(OutputStream o) throws IOException {
      this.sequence.a(o);
   }

   public void a(ai tag, OutputStream o) throws IOException {
      this.sequence.a(tag, o);
   }

   public static TokenEntryDecoder getDecoder() {
      return DECODER;
   }

   static ai getTag() {
      return TAG;
   }

   static {
      TAG = ad.d;
      DECODER = new TokenEntryDecoder();
   }
}
