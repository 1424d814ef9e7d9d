package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.d.c.d;

public class TripleMessage implements org.mozilla.jss.asn1.j {
   private d firstPart;
   private d secondPart;
   private d thirdPart;
   private org.mozilla.jss.asn1.aa body;
   
   public d getThirdPart() {
      return this.thirdPart;
   }
   
   public void setThirdPart(d thirdPart) {
      this.thirdPart = thirdPart;
   }
   
   public d getFirstPart() {
      return this.firstPart;
   }
   
   public void setFirstPart(d firstPart) {
      this.firstPart = firstPart;
   }
   
   public d getSecondPart() {
      return this.secondPart;
   }
   
   public void setSecondPart(d secondPart) {
      this.secondPart = secondPart;
   }
   
   public TripleMessage(d firstPart, d secondPart, d thirdPart) {
      this.body = new org.mozilla.jss.asn1.aa();
      this.firstPart = firstPart;
      this.secondPart = secondPart;
      this.thirdPart = thirdPart;
      this.body.a(firstPart);
      this.body.a(secondPart);
      this.body.a(thirdPart);
   }
   
   @Override
   public org.mozilla.jss.asn1.af a_3() {
      return TripleMessage.TAG;
   }
   
   @Override
   public void a(OutputStream outputStream) throws IOException {
      this.a(TripleMessage.TAG, outputStream);
   }
   
   @Override
   public void a(org.mozilla.jss.asn1.af tag, OutputStream outputStream) throws IOException {
      this.body.a(tag, outputStream);
   }
   
   static org.mozilla.jss.asn1.af TAG = org.mozilla.jss.asn1.aa.d;
}
