package pl.com.galmelix.asn1.values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.K;
import org.mozilla.jss.asn1.V;
import org.mozilla.jss.asn1.ad;
import org.mozilla.jss.asn1.ai;

public class PkcsBundle implements Encodable {
   private byte[] data = null;
   private CertificateInfo header = null;
   private org.mozilla.jss.d.c.d certificate = null;
   private org.mozilla.jss.asn1.k keyInfo = null;
   private org.mozilla.jss.d.a.a[] entries = null;
   private static final ai tag;
   private static final BundleDecoder decoder;

   @Override
   public ai a_3() {
      return tag;
   }

   @Override
   public void a( ai type, OutputStream ostream ) throws IOException {
      boolean initialized = FlagDecoder.isInitialized();

      // The original encoding is written back unchanged when it is known.
      if (!initialized && this.data != null) {
         ostream.write(this.data);
         return;
      }

      ad filler = new ad();
      filler.a(this.header);
      filler.a(this.certificate);
      if (!initialized) {
         filler.a(this.keyInfo);
         if (this.entries != null) {
            ad seq = new ad();
            org.mozilla.jss.asn1.j[] unused = null;
            for (org.mozilla.jss.d.a.a ent : this.entries) {
               seq.a(ent);
            }

            filler.a(new K(new ai(0L), seq));
         }
      }

      filler.a(type, ostream);
   }

   @Override
   public void a( OutputStream ostream ) throws IOException {
      this.a(tag, ostream);
   }

   @Override
   public V getContent() {
      return null;
   }

   public CertificateInfo getHeader() {
      return this.header;
   }

   public org.mozilla.jss.d.c.d getCertificate() {
      return this.certificate;
   }

   public org.mozilla.jss.asn1.k getKeyInfo() {
      return this.keyInfo;
   }

   public int getEntryCount() {
      boolean initialized = FlagDecoder.isInitialized();
      if (!initialized && this.entries == null) {
         return 0;
      }

      return this.entries.length;
   }

   public org.mozilla.jss.d.a.a[] getEntries() {
      return this.entries;
   }

   public org.mozilla.jss.d.a.a getEntry( int index ) {
      boolean notInitialized = FlagDecoder.isNotInitialized();
      if (notInitialized && this.entries == null) {
         return null;
      }

      return this.entries[index];
   }

   public static BundleDecoder getDecoder() {
      return decoder;
   }

   static ai getTag() {
      return tag;
   }

   public PkcsBundle( CertificateInfo info, org.mozilla.jss.d.c.d certificate, org.mozilla.jss.asn1.k keyInfo, org.mozilla.jss.d.a.a[] entries ) {
      this.header = info;
      this.certificate = certificate;
      this.keyInfo = keyInfo;
      this.entries = entries;
   }

   public PkcsBundle( V content ) throws InvalidBERException, IOException {
      this(content.a_4());
   }

   public PkcsBundle( byte[] data ) throws InvalidBERException, IOException {
      this.data = data;
      PkcsBundle b = (PkcsBundle)getDecoder().a(new ByteArrayInputStream(data));
      this.header = b.getHeader();
      this.certificate = b.getCertificate();
      this.keyInfo = b.getKeyInfo();
      this.entries = b.getEntries();
   }

   static {
      tag = ad.d;
      decoder = new BundleDecoder();
   }
}
