package pl.com.galmelix.asn1.values;

import java.io.IOException;
import java.io.InputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.L;
import org.mozilla.jss.asn1.Z;
import org.mozilla.jss.asn1.aa;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class BundleDecoder implements org.mozilla.jss.asn1.h {
   private aa template;

   @Override
   public boolean a( ai tag ) {
      return PkcsBundle.getTag().equals(tag);
   }

   @Override
   public org.mozilla.jss.asn1.j a( InputStream ins ) throws InvalidBERException, IOException {
      return this.a(PkcsBundle.getTag(), ins);
   }

   @Override
   public org.mozilla.jss.asn1.j a( ai tag, InputStream ins ) throws InvalidBERException, IOException {
      ad seq = (ad)this.template.a(tag, ins);
      CertificateInfo infoo = (CertificateInfo)seq.a(0);
      boolean initialized = FlagDecoder.isInitialized();
      org.mozilla.jss.d.c.d certs = (org.mozilla.jss.d.c.d)seq.a(1);
      org.mozilla.jss.asn1.k keys = (org.mozilla.jss.asn1.k)seq.a(2);
      org.mozilla.jss.d.a.a[] entries = null;

      // The optional [0] entry list is the fourth element of the sequence.
      org.mozilla.jss.asn1.j set = seq;
      if (initialized || seq.a_4() == 4) {
         if (!initialized) {
            set = seq.a(3);
         }

         ad enc = (ad)((K)set).a_4();
         if (initialized || enc != null) {
            entries = new org.mozilla.jss.d.a.a[enc.a_4()];

            for(int i = 0; i < enc.a_4(); ++i) {
               entries[i] = (org.mozilla.jss.d.a.a)enc.a(i);
               if (initialized) {
                  break;
               }
            }
         }
      }

      return new PkcsBundle(infoo, certs, keys, entries);
   }

   public BundleDecoder() {
      this.template = new aa();
      this.template.a(CertificateInfo.getHelper());
      this.template.a(org.mozilla.jss.d.c.d.c());
      this.template.a(org.mozilla.jss.asn1.k.f());
      this.template.b(new L(new ai(0L), new Z(org.mozilla.jss.d.a.a.f())));
   }
}
